/*
 * Drives runtime permission requests for an Activity. Every prompt goes through requestPermission,
 * which asks via ActivityCompat with REQUEST_CODE and keeps the callback in one static field. The
 * host must forward its onRequestPermissionsResult here so that callback gets the first grant
 * result. requestPhoneStateThen chains a phone state request and a storage request before running
 * a Runnable. requestPermissionWithRationale follows a denial with an explanation dialog or a
 * dialog pointing to the app settings page. Only one request can be pending at a time, because
 * each new request replaces the stored callback.
 */
package sdk.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import okxx.dialog.CustomDialog;

public class PermissionUtil {
    /** 权限请求码 */
    public static int REQUEST_CODE = 10;

    /**
     * 权限回调接口
     */
    public interface PermissionCallback {
        void onPermissionGranted();
        void onPermissionDenied();
    }

    /**
     * 默认权限回调接口的简易实现
     */
    public abstract static class PermissionCallbackAdapter
            implements PermissionCallback {
        @Override
        public void onPermissionDenied() {}
    }

    /**
     * Holds only the most recent request's callback. It is never cleared here, so a later result
     * carrying REQUEST_CODE reaches the same callback again.
     */
    public static PermissionCallback callback;

    /**
     * 跳到应用程序的设置页面
     *
     * @param activity 上下文
     */
    public static void openSettingsPage(Activity activity) {
        openAppSettings(activity);
    }

    /**
     * 判断当前手机的操作系统是否为Android 10.0及以上（兼容处理）
     *
     * @param activity 上下文
     * @return true：满足，false：不满足
     */
    public static boolean isAboveAndroidTen(Activity activity) {
        // Needs a non-null activity as well as API level Q or higher; a null activity gives false.
        return null != activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * 判断是否需要向用户申请权限
     *
     * @param activity 上下文
     * @return true：表示需要；false：表示不需要
     */
    public static boolean isNeedToRequestPermission(Activity activity) {
        // Runtime prompts apply only when both the device and the app's target SDK are at M or
        // above. Otherwise callers skip asking and proceed as if granted.
        return null != activity
                && activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * 跳转到设置-权限-页面
     *
     * @param activity 上下文
     */
    public static void openAppSettings(Activity activity) {
        try {
            // Opens this app's own details screen, built from its package uri. Failures such as no
            // matching activity are caught and printed.
            final Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            final Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
            intent.setData(uri);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void ensureStoragePermission(final Activity activity, final Runnable runnable) {
        runWithStoragePermission(activity, runnable);
    }

    /**
     * 请求读取手机号权限和文件读写权限
     *
     * @param activity 上下文
     */
    public static void requestPhoneStateThen(final Activity activity, final Runnable runnable) {
        Log.i("xqx-test", "PermissionUtil init ...");
        // If runtime prompts don't apply, the runnable runs at once. On Q and above, phone state
        // is not asked and only storage is ensured. Below Q, phone state is asked first.
        if (isNeedToRequestPermission(activity)) {
            Log.i("xqx-test", "PermissionUtil isNeedToRequestPermission ...");
            if (isAboveAndroidTen(activity)) {
                Log.i("xqx-test", "PermissionUtil isPhoneVersionAboveTen ...");
                runWithStoragePermission(activity, runnable);
            } else {
                Log.i("xqx-test", "PermissionUtil isPhoneVersionAboveTen else ...");
                if (hasPermission(activity, Manifest.permission.READ_PHONE_STATE)) {
                    runWithStoragePermission(activity, runnable);
                } else {
                    // If phone state is denied, the runnable runs without asking for storage. If
                    // it is granted, storage is ensured and the runnable runs once that answer
                    // arrives, whichever it is.
                    requestPermission(activity, Manifest.permission.READ_PHONE_STATE, new PermissionCallback() {
                        @Override
                        public void onPermissionGranted() {
                            ensureStoragePermission(activity, runnable);
                        }

                        @Override
                        public void onPermissionDenied() {
                            runnable.run();
                        }
                    });
                }
            }
        } else {
            runnable.run();
        }
    }

    /**
     * 用户申请权限结果的回调函数
     *
     * @param requestCode  权限请求码
     * @param permissions  用户授权的权限列表
     * @param grantResults 用户授权的结果列表
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                  int[] grantResults) {
        Log.i("xqx-test", "PermissionUtil onRequestPermissionsResult: ...." +
                "requestCode = " + requestCode);
        // A result for a request the SDK did not make is not an answer to the pending callback.
        if (requestCode != REQUEST_CODE) {
            return;
        }
        if (null != callback) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callback.onPermissionGranted();
                } else {
                    callback.onPermissionDenied();
                }
            }
        } else {
            Log.i("PermissionsUtil", "PermissionUtil onRequestPermissionsResult: mOnPermissionCallback == null");
        }
    }

    /**
     * 统一处理权限申请
     *
     * @param activity   上下文
     * @param permission 需要申请的权限
     * @param desc       权限使用的记录
     * @param callback   权限回调监听
     */
    public static void requestPermissionWithRationale(final Activity activity, final String permission,
                                                      final String desc, final PermissionCallback callback) {
        // If any argument is null or empty, nothing happens and the callback is never invoked.
        if (null != activity
                && null != callback && !TextUtils.isEmpty(permission)
                && !TextUtils.isEmpty(desc)) {
            // Both shortcuts report granted synchronously, before this method returns.
            if (!isNeedToRequestPermission(activity)) {
                callback.onPermissionGranted();
                return;
            }
            if (hasPermission(activity, permission)) {
                callback.onPermissionGranted();
                return;
            }
            requestPermission(activity, permission, new PermissionCallback() {
                @Override
                public void onPermissionGranted() {
                    if (null != callback) {
                        callback.onPermissionGranted();
                    }
                }

                @Override
                public void onPermissionDenied() {
                    // A denial gives the user a second chance through a dialog, and the dialog's
                    // final outcome is passed on to the original callback.
                    showRationaleOrSettingsDialog(activity, desc, permission, new PermissionCallback() {
                        @Override
                        public void onPermissionGranted() {
                            callback.onPermissionGranted();
                        }

                        @Override
                        public void onPermissionDenied() {
                            callback.onPermissionDenied();
                        }
                    });
                }
            });
        }
    }

    public static void requestStoragePermission(final Activity activity, final Runnable runnable) {
        Log.i("xqx-test", "请求存储权限...");
        // Both outcomes run the runnable, so this only waits for the user's answer and never
        // blocks the caller's work on a denial.
        requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                Log.i("xqx-test", "请求存储权限...onPermissionGranted");
                runnable.run();
            }

            @Override
            public void onPermissionDenied() {
                Log.i("xqx-test", "请求存储权限...onPermissionDenied");
                runnable.run();
            }
        });
    }

    public static void requestPermission(Activity activity, String permission, PermissionCallback permissionCallback) {
        Log.i("xqx-test", "PermissionUtil onRequestPermissionsResult: requestPermission");
        // Storing the new callback replaces any callback still waiting from an earlier request,
        // and that earlier callback is then never answered.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE);
        callback = permissionCallback;
    }

    /**
     * 显示权限使用的解释
     *
     * @param activity   上下文
     * @param desc       权限使用的记录
     * @param permission 权限申请权限
     * @param callback   权限回调监听
     */
    public static void showRationaleOrSettingsDialog(Activity activity, String desc, String permission,
                                                     PermissionCallback callback) {
        if (activity != null &&
                !TextUtils.isEmpty(permission) &&
                !TextUtils.isEmpty(desc) && callback != null) {
            // True when the user denied before without blocking further prompts. In that case the
            // explanation dialog offers to ask again; otherwise the user is pointed to the
            // settings page.
            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            if (showRationale) {
                new CustomDialog(activity, desc, "获取", false, new CustomDialog.DialogListener() {
                    @Override
                    public void onConfirm(View v) {
                        // Re-requesting with the same callback means a second denial comes back
                        // through this method again.
                        requestPermission(activity, permission, callback);
                    }

                    @Override
                    public void onCancel(View v) {
                        callback.onPermissionDenied();
                    }
                }).show();
            } else {
                String message = "";
                // Only these three permissions have a settings message. For any other permission
                // no dialog is shown and the callback is not called.
                if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
                    message = "您已禁止手机状态权限授权，请前往应用权限中勾选允许电话权限后再试";
                } else if (permission.equals(Manifest.permission.CALL_PHONE)) {
                    message = "您已禁止打电话，请先到手机应用中勾选允许权限后再试";
                } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    message = "您已禁止存储，请先到手机应用中勾选允许权限后再试";
                }
                if (!TextUtils.isEmpty(message)) {
                    CustomDialog dialog = new CustomDialog(activity, message, "设置", "完成", false, new CustomDialog.DialogListener() {
                        @Override
                        public void onConfirm(View v) {
                            // Confirming opens the settings page without calling the callback, so
                            // a grant made there is not reported.
                            openSettingsPage(activity);
                        }

                        @Override
                        public void onCancel(View v) {
                            callback.onPermissionDenied();
                        }
                    });
                    dialog.show();
                }
            }
        }
    }

    public static void runWithStoragePermission(Activity activity, final Runnable runnable) {
        // Runs the runnable immediately when storage is already held; otherwise it runs after the
        // request is answered, whatever the answer.
        if (hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            runnable.run();
        } else {
            requestStoragePermission(activity, runnable);
        }
    }

    public static boolean hasPermission(Activity activity, String permission) {
        if (activity != null && !TextUtils.isEmpty(permission)) {
            // Any result other than PERMISSION_DENIED counts as held. A null activity or an empty
            // name gives false.
            return ContextCompat.checkSelfPermission(activity, permission)
                    != PackageManager.PERMISSION_DENIED;
        }
        return false;
    }

    /**
     * Unlike hasPermission, this takes any Context, logs the result, and returns true only for an
     * exact PERMISSION_GRANTED. An empty name gives false.
     */
    public static boolean checkPermission(Context cxt, String permission) {
        if (TextUtils.isEmpty(permission))
            return false;
        int hasPermission = ContextCompat.checkSelfPermission(cxt, permission);  //-1 denied, 0 granted
        if (PackageManager.PERMISSION_DENIED == hasPermission) {
            LogUtil.logDebug(permission + "is denied");
        } else if (PackageManager.PERMISSION_GRANTED == hasPermission) {
            LogUtil.logDebug(permission + "is granted");
        }
        if(hasPermission == PackageManager.PERMISSION_GRANTED){
            return true;
        }else {
            return false;
        }
    }

    public static boolean hasStoragePermission(Context context) {
        return checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

}
