package okxx.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import okxx.model.PayInfo;
import okxx.model.RoleInfo;
import okxx.model.ResultCallback;
import okxx.model.UserInfo;

/**
 * Hooks a host activity forwards to the SDK. Most take the activity. onActivityResult,
 * onRequestPermissionsResult and onNewIntent take none, so the implementation must track the
 * current activity itself.
 */
public interface ActivityProxy {

    void logout(Context context,ResultCallback<Void> callback);

    void setLogoutCallback(Context context,ResultCallback<Void> callback);

    void getRealNameInfo(Activity activity, ResultCallback<Bundle> callback);

    /**
     * @param requestCode  请求码
     * @param resultCode   响应结果状态码
     * @param data         响应数据
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onActivityBackPressed(android.app.Activity activity);

    void onActivityCreate(Activity activity, Bundle savedInstanceState);

    void onActivityRestart(Activity activity);

    void onActivityPause(Activity activity);

    void onActivityStart(Activity activity);

    void onActivityDestroy(Activity activity);

    void openCustomerService(Activity activity);

    void pay(android.app.Activity activity, PayInfo payInfo);

    void sendRole(android.app.Activity activity, RoleInfo role);

    void init(android.app.Activity activity, ResultCallback<Void> callback);

    void login(Activity activity, ResultCallback<UserInfo> callback);

    void h5Init(Activity activity, ResultCallback<Bundle> callback);

    /**
     * @param requestCode  申请码
     * @param permissions  权限数组
     * @param grantResults 回调结果数组
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onActivityResume(Activity activity);

    void onActivityStop(Activity activity);

    void onNewIntent(Intent intent);

    void openUserCenter(Activity activity);

    void showExitGameDialog(Activity activity);

    boolean hasExitGameDialog(Activity activity);
}
