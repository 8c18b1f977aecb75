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
 * onRequestPermissionsResult and handleIntent take none, so the implementation must track the
 * current activity itself.
 */
public interface ActivityProxy {

    void initialize(Context context,ResultCallback<Void> callback);

    void initSdk(Context context,ResultCallback<Void> callback);

    void loadSavedState(Activity activity, ResultCallback<Bundle> callback);

    /**
     * @param requestCode  请求码
     * @param resultCode   响应结果状态码
     * @param data         响应数据
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onActivityWindowFocus(android.app.Activity activity);

    void onActivityCreate(Activity activity, Bundle savedInstanceState);

    void onActivityStart(Activity activity);

    void onActivityResume(Activity activity);

    void onActivityPause(Activity activity);

    void onActivityDestroy(Activity activity);

    void onActivityStop(Activity activity);

    void attachListener(android.app.Activity activity, PayInfo callback);

    void attachHook(android.app.Activity activity, RoleInfo data);

    void requestLogin(android.app.Activity activity, ResultCallback<Void> callback);

    void fetchAccount(Activity activity, ResultCallback<UserInfo> callback);

    void restoreState(Activity activity, ResultCallback<Bundle> callback);

    /**
     * @param requestCode  申请码
     * @param permissions  权限数组
     * @param grantResults 回调结果数组
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onActivityNewIntent(Activity activity);

    void onActivityCompose(Activity activity);

    void handleIntent(Intent intent);

    void onActivityRestart(Activity activity);

    void onActivityNewConfig(Activity activity);

    boolean onActivityBackPressed(Activity activity);
}
