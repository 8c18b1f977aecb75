package taltevel.mdid;

import android.content.Context;

/**
 * 移动安全联盟（MSA）设备标识插件接口，实现类由 OkReflectHelper 按类名加载
 */
public interface MdidSdk {
    /**
     * 在 Application.attachBaseContext 中调用
     */
    void InitEntry(Context context);

    /**
     * 获取 OAID 等设备标识，返回 SDK 的结果码
     */
    int InitSdk(Context context);
}
