/*
 * Bridges a game host to backend services by implementing ActivityProxy: lifecycle forwarding,
 * init, login, role reporting, payment, real-name queries and logout. Init runs a network check,
 * then a permission step, then realInitStart, which caches InitInfo in OrderManager. Login runs a
 * notice on the first call, then a force-update check, then loginFlow, which fires the age and
 * content requests and hands a LoginRunnable to the content callback. The login result passes
 * through RealNameCallback before the caller is notified. Most shared state lives in the
 * OrderManager singleton and BOkApplication.commonAdApi, and pay only proceeds after init has
 * cached InitInfo.
 */
package com.obmetro.okgame.in;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.obmetro.okgame.in.task.BOkBaseActivity;
import com.obmetro.okgame.out.BOkApplication;

import okxx.activate.ActivateRequest;
import okxx.delegate.ActivityDelegate;
import okxx.gameextends.AgeInfo;
import okxx.gameextends.GameExtendsRequest;
import app.floatwindow.FloatManager;
import okxx.sdkcontent.SdkContentRequest;
import okxx.dialog.CustomDialog;
import okxx.floatwindow.FloatWindowManager;
import okxx.http.RequestManager;
import okxx.paydb.DatabaseHolder;
import okxx.init.InitInfo;
import okxx.init.InitRequest;
import okxx.model.UserInfo;
import okxx.model.PayInfo;
import okxx.model.ResultCallback;
import okxx.model.RoleInfo;
import okxx.okpackageb.ReportManager;
import okxx.notice.NoticeRequest;
import okxx.notice.NoticeResponse;
import okxx.poll.PollListener;
import okxx.poll.Poller;
import okxx.core.ActivityProxy;
import okxx.realname2.RealNameInfo;
import okxx.realname2.RealNameStateRequest;
import okxx.rebateparams.RebateInfo;
import okxx.rebateparams.RebateParamsRequest;
import okxx.register.RegisterReportRequest;
import okxx.role.RoleRequest;
import taltevel.helper.OkReflectHelper;
import okxx.forceupdate.UpdateInfo;
import okxx.forceupdate.ForceUpdateRequest;
import sdk.util.ActivateLoginFlagUtil;
import sdk.util.AdConfig;
import sdk.util.AppExitUtil;
import sdk.util.LogUtil;
import okxx.util.NetworkHelper;
import sdk.util.PermissionUtil;
import sdk.util.PrefsHelper;
import sdk.util.OrderManager;
import sdk.util.ToastUtils;

/**
 * One instance holds only the activity and three flags; every callback built here reads
 * OrderManager and commonAdApi when it runs, not when it was created.
 */
public class BTalteVel implements ActivityProxy {

    /**
     * Set on create; start and resume fill it only while it is still null.
     * showAntiAddictionNotice and the Qiyu new-intent call use this field, not the caller's
     * activity.
     */
    public Activity activity;
    /**
     * Holds at most one queued role report; a later setPendingRoleReport overwrites it, and the
     * queued listener nulls the field before sending so it runs once.
     */
    public View.OnClickListener pendingRoleReport; //角色信息上报结束后执行的回调
    /**
     * Never cleared here, so only the first login requests the notice; later calls go
     * straight to checkForceUpdate.
     */
    public boolean noticeRequested = false; //公告请求已发起，避免重复请求
    /**
     * Reset to false only when a forced update with a URL is shown, so the next login
     * checks again.
     */
    public boolean forceUpdateChecked = false; //标识强制更新检查的完成状态，避免重复检查
    /**
     * sendRole toggles this; a call while it is true queues the role in pendingRoleReport and clears
     * it.
     */
    public boolean roleCheckPending = false; //角色信息上报中

    @Override
    public void openUserCenter(Activity activity) {
        if (activity == null) return;

        FloatWindowManager.showFloatViewOnUiThread(activity);
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
    }

    @Override
    public void onActivityPause(Activity activity) {
        // Each lifecycle hook forwards to commonAdApi only when BOkApplication has set it and the
        // activity is non-null; otherwise the call is skipped.
        if(BOkApplication.commonAdApi != null && activity != null){
            BOkApplication.commonAdApi.onPause(activity);
        }
    }

    @Override
    public void onActivityRestart(Activity activity) {

    }

    @Override
    public void onActivityStart(Activity activity) {
        if (this.activity == null) {
            this.activity = activity;
        }
    }

    @Override
    public void openCustomerService(Activity activity) {
        if (activity == null) return;

        // Customer service is routed through FloatWindowManager.queryTotalPay rather than a
        // separate page.
        FloatWindowManager.queryTotalPay(activity);
    }

    @Override
    public void onActivityDestroy(Activity activity) {
        if(BOkApplication.commonAdApi != null && activity != null){
            BOkApplication.commonAdApi.exit(activity);
        }
        // The float view is hidden only while a current user exists.
        if (OrderManager.getInstance().getCurrentUser() != null && activity != null) {
            FloatWindowManager.hideFloatView(activity);
        }
    }

    @Override
    public void onActivityResume(Activity activity) {
        if (this.activity == null) {
            this.activity = activity;
        }
        if(BOkApplication.commonAdApi != null && activity != null){
            BOkApplication.commonAdApi.startApp(activity);
            BOkApplication.commonAdApi.onResume(activity);
        }
        // After login, meaning a current user exists, resume shows the float view again unless the
        // activity is finishing or the view is already showing, so a second show is not issued.
        if (OrderManager.getInstance().getCurrentUser() != null && activity != null && !activity.isFinishing() && !FloatWindowManager.isFloatViewShowing()) {
            FloatWindowManager.showFloatView(activity);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The intent is forwarded with the stored activity field, which can be a different
        // activity from the one that received the intent.
        if (OkReflectHelper.getQiyuSdk() != null) {
            OkReflectHelper.getQiyuSdk().onNewIntent(intent, activity);
        }
    }

    @Override
    public void showExitGameDialog(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            // Confirming closes OrderManager's socket manager, if one exists, before the app
            // exits.
            new CustomDialog(activity, "是否退出游戏", new CustomDialog.DialogListener() {
                @Override
                public void onConfirm(View v) {
                    if (OrderManager.getInstance().getSocketManager() != null) {
                        OrderManager.getInstance().getSocketManager().close();
                    }
                    AppExitUtil.exitApp(activity);
                }
            }).show();
        }
    }

    @Override
    public boolean hasExitGameDialog(Activity activity) {
        // Returning true tells the host that this proxy supplies its own exit dialog through
        // showExitGameDialog.
        return true;
    }

    @Override
    public void onActivityBackPressed(Activity activity) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i("xqx-test", "BTalteVel onRequestPermissionsResult ...");
        // PermissionUtil gets the result first because it owns the request started in
        // requirePermission; the ad API gets the same arguments afterwards.
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ActivityDelegate commonAdApi = BOkApplication.commonAdApi;
        if(commonAdApi != null) commonAdApi.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onActivityStop(Activity activity) {

    }

    @Override
    public void init(Activity activity, ResultCallback<Void> result) {
        // init passes only the Void callback and h5Init only the Bundle callback, which is why
        // every later step null-checks both callbacks.
        checkNetworkAndInit(activity, result, null);
    }

    @Override
    public void setLogoutCallback(Context context, ResultCallback<Void> callback) {
        // Starts no request; it only registers the callback OrderManager invokes later, for example
        // from the anti-addiction dialog. That path clears the order and tears down before
        // notifying the caller.
        OrderManager.getInstance().setLogoutCallback(new ResultCallback<Void>() {
            @Override
            public void onResult(Void value) {
                OrderManager.getInstance().setCurrentUser(null);
                tearDown(context);
                callback.onResult(value);
            }

            @Override
            public void onExtras(Bundle extras) {
                callback.onExtras(null);
            }
        });
    }

    @Override
    public void logout(Context context, ResultCallback<Void> callback) {
        // The caller is notified before teardown, the reverse of the order in the setLogoutCallback
        // callback.
        OrderManager.getInstance().setCurrentUser(null);
        callback.onResult(null);
        tearDown(context);
    }

    public final void tearDown(Context context) {
        // A null context skips all teardown, including clearing the ad user id.
        if (context == null) return;

        // Both callers clear the current user before this runs; teardown then removes the float
        // view, logs out the customer-service SDK if present and resets the ad user id.
        FloatWindowManager.destroyFloatView(context);

        if (OkReflectHelper.getQiyuSdk() != null) {
            OkReflectHelper.getQiyuSdk().logout(context);
        }

        ActivityDelegate commonAdApi = BOkApplication.commonAdApi;
        if(commonAdApi != null) commonAdApi.setUserUniqueId(null);
    }

    public final void checkNetworkAndInit(Activity activity, ResultCallback<Void> voidCallback, ResultCallback<Bundle> bundleCallback) {
        // With no network, Retry (onCancel) re-runs this method, so init goes on only once a
        // network is found. Settings only opens a settings screen and does not retry by itself.
        if (NetworkHelper.isNetworkAvailable(activity.getApplicationContext())) {
            requirePermission(activity, voidCallback, bundleCallback);
        } else {
            new CustomDialog(activity, "无法连接到网络，请检查网络设置", "设置", "重试", false, new CustomDialog.DialogListener() {
                @Override
                public void onCancel(View v) {
                    checkNetworkAndInit(activity, voidCallback, bundleCallback);
                }

                @Override
                public void onConfirm(View v) {
                    // Relies on getNetworkType returning a non-null string. A type containing WIFI
                    // opens Wi-Fi settings, and any other type opens data roaming settings.
                    String networkType = NetworkHelper.getNetworkType(activity);
                    if (networkType.contains("WIFI")) {
                        activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    } else {
                        activity.startActivity(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));
                    }
                }
            }).show();
        }
    }

    public final void requirePermission(final Activity activity, final ResultCallback<Void> voidCallback, final ResultCallback<Bundle> bundleCallback) {
        Log.i("xqx-test","BTalteVel  requirePermission: ...");
        // Init waits for the phone-state permission step; realInitStart runs only when
        // PermissionUtil invokes this runnable.
        PermissionUtil.requestPhoneStateThen(activity, new Runnable() {
            @Override
            public void run() {
                realInitStart(activity, voidCallback, bundleCallback);
            }
        });
    }

    public final void realInitStart(final Activity activity, final ResultCallback<Void> voidCallback, final ResultCallback<Bundle> bundleCallback) {
        Log.i("xqx-test","BTalteVel  realInitStart: ...");
        // Cached init info short-circuits: both callbacks fire at once and no request is made
        // while OrderManager holds it.
        InitInfo cachedInfo = OrderManager.getInstance().getInitInfo();
        if (cachedInfo != null) {
            if (voidCallback != null) {
                voidCallback.onResult(null);
            }

            if (bundleCallback != null) {
                String h5LoginLink = cachedInfo.getH5LoginLink();
                Bundle data = new Bundle();
                data.putString("h5LoginLink", h5LoginLink);
                bundleCallback.onResult(data);
            }
            return;
        }
        Log.i("xqx-test","BTalteVel  realInitStart: execute ...");
        // The request is made only when nothing is cached. Its JSON becomes InitInfo, and the init
        // status decides between blocking the game and caching the info.
        RequestManager.request(new InitRequest(activity), new ResultCallback<String>() {
            @Override
            public void onResult(String json) {
                Log.i("xqx-test","BTalteVel  realInitStart: onPositive ...");
                InitInfo initInfo = RequestManager.gson.fromJson(json, InitInfo.class);
                String initStatus = initInfo.getInitStatus();
                // Status "0" bans login: a dialog shows the server message, or a default, and
                // confirming exits the app. Neither callback fires and nothing is cached.
                if ("0".equals(initStatus)) {
                    String message = initInfo.getInitStatusMsg();

                    if (TextUtils.isEmpty(message)) {
                        message = "游戏已禁止登陆";
                    }
                    new CustomDialog(activity, message, "确定", true, new CustomDialog.DialogListener() {
                        @Override
                        public void onConfirm(View v) {
                            AppExitUtil.exitApp(activity);
                        }
                    }, false).show();
                    return;
                }

                // The info is cached before the callbacks run, so anything they trigger, such as
                // pay or checkRealName, can already find InitInfo. Later init calls then take the
                // cached path.
                OrderManager.getInstance().setInitInfo(initInfo);

                // Ad activation happens only after a fresh successful request, never on the cached
                // path.
                if(BOkApplication.commonAdApi != null && activity != null){
                    BOkApplication.commonAdApi.activateApp(activity);
                }

                if (voidCallback != null) {
                    voidCallback.onResult(null);
                }

                if (bundleCallback != null) {
                    String h5LoginLink = initInfo.getH5LoginLink();
                    Bundle data = new Bundle();
                    data.putString("h5LoginLink", h5LoginLink);
                    bundleCallback.onResult(data);
                }

                // The customer-service SDK is initialized after the caller is notified, and the
                // anti-addiction poll listener is installed last.
                if (OkReflectHelper.getQiyuSdk() != null) {
                    OkReflectHelper.getQiyuSdk().init(activity);
                }

                showAntiAddictionNotice(); //防沉迷时，显示公告
            }

            @Override
            public void onExtras(Bundle extras) {
                // extras is dereferenced for logging, so the request layer must pass a non-null
                // bundle on failure. Both callbacks receive the same bundle.
                Log.e("xqx-test", "初始化错误返回->" + extras.toString());
                if (voidCallback != null) {
                    voidCallback.onExtras(extras);
                }

                if (bundleCallback != null) {
                    bundleCallback.onExtras(extras);
                }
            }
        }, false);
    }

    public final void showAntiAddictionNotice() {
        InitInfo initInfo = OrderManager.getInstance().getInitInfo();
        // Returns unless InitInfo is cached with isAntiAddiction "1"; when InitInfo exists,
        // getIsAntiAddiction must be non-null.
        if (initInfo == null || !initInfo.getIsAntiAddiction().equals("1")) return;

        OrderManager.getInstance().setPollListener(new PollListener() {
            @Override
            public void onResult(final String result, final boolean isAntiAddiction) {
                // Poll results are shown on the stored activity through runOnUiThread; with no
                // stored activity the result is dropped.
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new CustomDialog(activity, result, "确定", true, new CustomDialog.DialogListener() {
                                @Override
                                public void onConfirm(View v) {
                                    // Only an anti-addiction result runs the setLogoutCallback callback,
                                    // which clears the order and logs out.
                                    if (!isAntiAddiction) return;

                                    ResultCallback<Void> callback = OrderManager.getInstance().getLogoutCallback();
                                    if (callback != null) {
                                        callback.onResult(null);
                                    }
                                }
                            }, false).show();
                        }
                    });
                }
            }
        });

    }

    @Override
    public void h5Init(Activity activity, ResultCallback<Bundle> callback) {
        // Shares the init path; the Bundle result carries h5LoginLink from InitInfo, whether
        // cached or freshly fetched.
        checkNetworkAndInit(activity, null, callback);
    }

    @Override
    public void login(Activity activity, ResultCallback<UserInfo> callback) {
        // Closes OrderManager's socket manager, if one exists, before the login chain starts.
        dismissWaitingDialog();
        if (noticeRequested) {
            checkForceUpdate(activity, callback);
        } else {
            noticeRequested = true;
            RequestManager.request(new NoticeRequest(activity), new NoticeCallback(this, activity, callback), false);
        }
    }

    public final void checkForceUpdate(final Activity activity, final ResultCallback<UserInfo> callback) {
        // The flag is set before the request, so a login made while this check is in flight skips
        // the check and goes straight to loginFlow.
        if (forceUpdateChecked) {
            loginFlow(activity, callback);
        } else {
            forceUpdateChecked = true;
            RequestManager.request(new ForceUpdateRequest(activity), new ResultCallback<String>() {
                @Override
                public void onResult(String json) {
                    UpdateInfo updateInfo = RequestManager.gson.fromJson(json, UpdateInfo.class);
                    int forceUpdate = updateInfo.getForceUpdate();
                    // Only forceUpdate 1 with a non-empty URL blocks login. For example,
                    // forceUpdate 1 with url "host/a.apk" shows the download dialog and never
                    // calls loginFlow or the callback. forceUpdate 1 with an empty url, or any
                    // other value, continues to login.
                    if (forceUpdate == 1) {
                        String content = updateInfo.getContent();
                        String url = updateInfo.getUrl();

                        if (TextUtils.isEmpty(url)) {
                            loginFlow(activity, callback);

                        } else {
                            // Reset so the next login checks again instead of logging in
                            // past a required update.
                            forceUpdateChecked = false;
                            openDownloadPage(content, url, activity);
                        }
                    } else {
                        loginFlow(activity, callback);
                    }
                }

                @Override
                public void onExtras(Bundle extras) {
                    // A failed check shows the error as a toast and still logs in, so errors here
                    // never block login.
                    String msg = extras.getString("errorMessage");

                    Log.i("xqx-test", "onNegative: forceUpdate --> " + msg);

                    ToastUtils.showToast(activity, msg);

                    loginFlow(activity, callback);
                }
            }, false);

        }
    }

    public final void loginFlow(final Activity activity, final ResultCallback<UserInfo> callback) {
        // The LoginRunnable is not run here; fetchNotices passes it to AgeNoticeCallback along
        // with the content request.
        fetchNotices(activity, new LoginRunnable(this, activity, callback));
    }

    public final void openDownloadPage(String content, final String url, final Activity activity) {
        new CustomDialog(activity, content, "确定", new CustomDialog.DialogListener() {
            @Override
            public void onConfirm(View v) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(!url.startsWith("http://") && !url.startsWith("https://") ? "http://".concat(url) : url));
                // The chooser is shown only when some activity can handle the VIEW intent;
                // otherwise a toast asks the user to install a browser.
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    Log.d("xqx-test", "componentName = " + intent.resolveActivity(activity.getPackageManager()).getClassName());
                    activity.startActivity(Intent.createChooser(intent, "请选择下载包的浏览器"));
                } else {
                    ToastUtils.showToast(activity, "请下载浏览器后再试");
                }
            }
        }).show();
    }

    /**
     * Uses the same checks as onActivityResume. RealNameCallback calls it after the caller has
     * received the login result.
     */
    public final void showFloatViewIfLoggedIn(Activity activity) {
        if (OrderManager.getInstance().getCurrentUser() != null && activity != null && !activity.isFinishing() && !FloatWindowManager.isFloatViewShowing()) {
            FloatWindowManager.showFloatView(activity);
        }
    }

    public final void checkAgeAndSave(Activity activity, ResultCallback<UserInfo> callback, UserInfo loginResult) {
        // The login result is held until the real-name state is known; RealNameCallback decides
        // whether the real-name page opens before the caller is notified.
        RequestManager.request(new RealNameStateRequest(activity), new RealNameCallback(this, activity, callback, loginResult), false);
    }

    public final void fetchNotices(Activity activity, Runnable loginStep) {
        RequestManager.request(new GameExtendsRequest(activity), new ResultCallback<String>() {
            @Override
            public void onResult(String json) {
                // A non-empty age type is stored in OrderManager, and any value other than "0"
                // shows the FloatManager view. checkRoleInfo reads the same stored value later.
                AgeInfo ageInfo = RequestManager.gson.fromJson(json, AgeInfo.class);

                if (ageInfo != null) {
                    String ageType = ageInfo.getAgeType();
                    if (!TextUtils.isEmpty(ageType)) {
                        OrderManager.getInstance().setAgeType(ageType);

                        if (!"0".equals(ageType)) {
                            FloatManager.show(activity);
                        }
                    }
                }
            }

            // A failed age request is ignored, and it does not hold up login because it runs
            // independently of the content request.
            @Override
            public void onExtras(Bundle extras) {

            }
        }, false);

        // The content request starts right after the age request without waiting for it, so login
        // can open before the age type has been stored.
        RequestManager.request(new SdkContentRequest(activity), new AgeNoticeCallback(loginStep, activity), false);
    }

    public final void dismissWaitingDialog() {
        if (OrderManager.getInstance().getSocketManager() != null) {
            OrderManager.getInstance().getSocketManager().close();
        }
    }

    public final void registerReport(Activity activity) {
        LogUtil.logDebug("registerReport is called");
        Log.d("xqx-test","registerReport is called");
        // The register report is sent once for each combination of game id, ad id and user id; the
        // key saved on success is compared on later logins.
        if (isSameAccount(activity.getApplicationContext())) {
            LogUtil.logDebug("this account had registerReport");
            Log.d("xqx-test","this account had registerReport");
        } else {
            RequestManager.request(new RegisterReportRequest(activity), new ResultCallback<String>() {
                @Override
                public void onResult(String s) {
                    LogUtil.logDebug("registerReport successfully");
                    Log.d("xqx-test","registerReport successfully");
                    // The flag is saved only on success, so a failed report is tried again on the
                    // next login.
                    ActivateLoginFlagUtil.saveRegisterReportFlag(activity.getApplicationContext());
                }

                @Override
                public void onExtras(Bundle bundle) {
                    LogUtil.logDebug("registerReport failed:" + bundle.toString());
                    Log.d("xqx-test","registerReport failed:" + bundle.toString());
                }
            }, false);
        }
    }

    public final boolean isSameAccount(Context context) {
        String savedAccount = ActivateLoginFlagUtil.getRegisterReportFlag(context);
        String userId = PrefsHelper.getUserId(context);
        // The three parts are joined with no separator. For example, game "12", ad "3" and user
        // "45" give "12345".
        String currentAccount = String.format("%s%s%s", AdConfig.getGameId(context), AdConfig.getAdId(context), userId);
        // A blank combined key returns false, so the report is sent.
        if (currentAccount != null && !"".equals(currentAccount.trim())) {
            return currentAccount.equals(savedAccount);
        }
        return false;
    }

    public final void activateLogin(Activity activity) {
        LogUtil.logDebug("ActivateLoginFlagHelper activate() is called");
        // Activation is keyed on the game id and ad id only, so it is sent once per pair
        // regardless of which user logs in.
        if (isActivated(activity.getApplicationContext())) {
            LogUtil.logDebug("The device was already activated");
        } else {
            LogUtil.logDebug("The device is not activated");
            RequestManager.request(new ActivateRequest(activity), new ResultCallback<String>() {

                @Override
                public void onResult(String s) {
                    LogUtil.logDebug("Activate Login successfully");
                    // The flag is stored only on success, so a failed activation is retried on the
                    // next login.
                    ActivateLoginFlagUtil.saveLoginFlag(activity.getApplicationContext());
                }

                @Override
                public void onExtras(Bundle bundle) {
                    LogUtil.logDebug("Activate failed:" + bundle.toString());
                }
            }, false);
        }
    }

    @SuppressWarnings("all")
    public final boolean isActivated(Context context) {
        String savedAccount = ActivateLoginFlagUtil.getLoginFlag(context);
        String adId = AdConfig.getAdId(context);
        String currentAccount = String.format("%s%s", AdConfig.getGameId(context), adId);
        return currentAccount.equals(savedAccount);
    }

    public final void fetchRebateInfo(final Activity activity) {
        //查询返利信息，保存到字段内
        if (TextUtils.isEmpty(OrderManager.getInstance().getToken())) {
            RequestManager.request(new RebateParamsRequest(activity), new ResultCallback<String>() {
                @Override
                public void onResult(String json) {
                    RebateInfo rebateInfo = RequestManager.gson.fromJson(json, RebateInfo.class);
                    String rebateStatus = rebateInfo.getRebateStatus();
                    // rebateStatus must be a decimal integer string, or parseInt throws inside the
                    // callback.
                    OrderManager.getInstance().setRebateActive(Integer.parseInt(rebateStatus));
                    if ("1".equals(rebateStatus)) {
                        OrderManager.getInstance().setToken(rebateInfo.getHid());
                    } else {
                        OrderManager.getInstance().setToken("");
                    }
                }

                @Override
                public void onExtras(Bundle extras) {
                    if (extras != null) {
                        String message = extras.getString("errorMessage", "");
                        Log.i("xqx-test", "rebate init is onNegative , and errorMessage=" + message);
                    }
                }
            }, false);
        }
    }

    /**
     * 防沉迷时，已成年则取消轮询，否则加载验证
     */
    public final void checkRealName(final Activity activity) {
        InitInfo initInfo = OrderManager.getInstance().getInitInfo();
        if (initInfo == null) return;

        // isAdult holds getAdult() == 1 as set in RealNameCallback. getIsAntiAddiction must
        // be non-null.
        if (initInfo.getIsAntiAddiction().equals("1")) {
            if (OrderManager.getInstance().isAdult()) {
                Poller.getInstance().cancel();
            } else {
                Poller.loadVerify(activity);
            }
        }
    }

    @Override
    public void sendRole(Activity activity, RoleInfo role) {
        // A null activity or role drops the report without touching either flag.
        if (activity == null || role == null) return;

        // Example: roles A, B and C are sent quickly. A sets the flag and is sent. B finds the
        // flag set, is queued and clears the flag. C finds it clear and is sent at once. When A's
        // request ends, B is sent from the queue.
        if (roleCheckPending) {
            setPendingRoleReport(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pendingRoleReport = null;

                    checkRoleInfo(activity, role);
                }
            });

            roleCheckPending = false;
        } else {
            roleCheckPending = true;
            checkRoleInfo(activity, role);
        }
    }

    public final void checkRoleInfo(Activity activity, RoleInfo role) {
        // Only types 1, 2 and 3 are sent, and only with a current user. Otherwise nothing is sent
        // and roleCheckPending is cleared, so the next role is sent instead of queued.
        if (role.getReportType() == 1 || role.getReportType() == 2 || role.getReportType() == 3) {
            if (OrderManager.getInstance().getCurrentUser() == null) {
                roleCheckPending = false;
                return;
            }

            //上传用户角色自定义信息
            RequestManager.request(new RoleRequest(activity, role), new ResultCallback<String>() {
                @Override
                public void onResult(String result) {
                    Log.i("role_info_tag", result);
                    roleCheckPending = false;
                    if (pendingRoleReport != null) {
                        // The queued listener calls checkRoleInfo directly, bypassing sendRole's
                        // flag check, after the flag has just been cleared.
                        pendingRoleReport.onClick(null);
                    }
                    // A type 2 report refreshes the FloatManager view when the stored age type is
                    // not "0"; a null age type also counts as not "0".
                    if (role.getReportType() == 2 && !"0".equals(OrderManager.getInstance().getAgeType())) {
                        FloatManager.update(activity);
                    }
                }

                @Override
                public void onExtras(Bundle extras) {
                    // A failure is logged and treated like success for the queue: the flag is
                    // cleared and any queued report is sent.
                    if (extras != null) {
                        Log.e("role_info_tag", extras.toString());
                    }
                    roleCheckPending = false;
                    if (pendingRoleReport != null) {
                        pendingRoleReport.onClick(null);
                    }
                }
            }, false);
        } else {
            roleCheckPending = false;
        }
    }

    @Override
    public void pay(final Activity activity, final PayInfo payInfo) {
        // Payment requires init; with no cached InitInfo it only shows a toast and stops.
        InitInfo initInfo = OrderManager.getInstance().getInitInfo();
        if (initInfo == null) {
            ToastUtils.showToast(activity,"初始化信息已失效，请重新打开游戏");
            return;
        }

        String isAntiAddiction = initInfo.getIsAntiAddiction();
        // With anti-addiction on and isRealNamed false, payment is refused and page 4 opens. Its
        // listener re-runs checkRealName only if isRealNamed has become true. payInfo is not kept, so
        // the payment must be requested again.
        if ("1".equals(isAntiAddiction) && !OrderManager.getInstance().isRealNamed()) {
            ToastUtils.showToast(activity, "您的账号还未实名认证，请认证后再试");

            BOkBaseActivity.startPageWithCallback(activity, BOkBaseActivity.CONST_PAGE_WITH_REAL_NAME, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (OrderManager.getInstance().isRealNamed()) {
                        checkRealName(activity);
                    }
                }
            }, false);

        } else {
            // payInfo is handed over through OrderManager before the payment page opens.
            OrderManager.getInstance().setPayInfo(payInfo);
            BOkBaseActivity.startPage(activity, BOkBaseActivity.CONST_PAGE_WITH_P_CENTER);
        }

    }

    @Override
    public void getRealNameInfo(Activity activity, ResultCallback<Bundle> callback) {
        // Nothing is reported, not even a failure, when either argument is null.
        if (activity == null || callback == null) return;

        RequestManager.request(new RealNameStateRequest(activity), new ResultCallback<String>() {
            @Override
            public void onResult(String json) {
                Bundle bundle = new Bundle();
                RealNameInfo realNameInfo = RequestManager.gson.fromJson(json, RealNameInfo.class);
                // A null body (state -1) or any state other than 0 goes to the failure path with
                // its state.
                if (realNameInfo == null || realNameInfo.getState() != 0) {
                    bundle.putInt("state", realNameInfo == null ? -1 : realNameInfo.getState());
                    bundle.putString("errorMessage", realNameInfo == null ? "实名信息查询失败" : "您的账号还未实名认证");
                    // The failure path reuses this callback's own onExtras, so the caller also
                    // gets Age 0. For example, state 1 yields state 1, the not-verified message
                    // and Age 0.
                    onExtras(bundle);
                    return;
                }

                bundle.putInt("Age", realNameInfo.getAge());
                callback.onResult(bundle);
            }

            @Override
            public void onExtras(Bundle extras) {
                // extras must be non-null, and Age 0 is added to every failure bundle.
                extras.putInt("Age", 0);
                callback.onExtras(extras);
            }
        });

    }

    @SuppressWarnings("all")
    public final void setPendingRoleReport(View.OnClickListener listener) {
        pendingRoleReport = listener;
    }

    /**
     * Used only on the first login: shows the notice if there is one, then always continues to
     * checkForceUpdate.
     */
    public static class NoticeCallback implements ResultCallback<String> {

        public final Activity activity;
        public final ResultCallback<UserInfo> callback;
        public final BTalteVel sdk;

        public NoticeCallback(BTalteVel sdk, Activity activity, ResultCallback<UserInfo> callback) {
            this.sdk = sdk;
            this.activity = activity;
            this.callback = callback;
        }

        @Override
        public void onResult(String json) {
            NoticeResponse noticeInfo = RequestManager.gson.fromJson(json, NoticeResponse.class);
            String hasNotice = noticeInfo.getHasNotice();
            // A dialog appears only when hasNotice is "1" and the content is non-empty, and
            // confirming it continues the chain. Any other response continues at once.
            if ("1".equals(hasNotice)&&!TextUtils.isEmpty(noticeInfo.getContent())) {
                new CustomDialog(activity, noticeInfo.getContent(), "确定", new CustomDialog.DialogListener() {
                    @Override
                    public void onConfirm(View v) {
                        sdk.checkForceUpdate(activity, callback);
                    }
                }, false).show();
            } else {
                sdk.checkForceUpdate(activity, callback);
            }
        }

        @Override
        public void onExtras(Bundle extras) {
            // extras is dereferenced, so failure bundles must be non-null; a notice failure never
            // stops login.
            String msg = extras.getString("errorMessage");
            Log.i("xqx-test", "onNegative: notice --> " + msg);
            sdk.checkForceUpdate(activity, callback);
        }
    }

    /**
     * Last step of loginFlow: registers the login callback, then opens the login page.
     */
    public static class LoginRunnable implements Runnable {

        public final BTalteVel sdk;
        public final Activity activity;
        public final ResultCallback callback;

        public LoginRunnable(BTalteVel sdk, Activity activity, ResultCallback callback) {
            this.sdk = sdk;
            this.activity = activity;
            this.callback = callback;
        }

        @Override
        public void run() {
            Log.i("xqx-test", "login: " + Thread.currentThread().getName());
            // activateLogin is called on every login run, and isActivated limits it to one
            // successful send per game and ad id pair.
            sdk.activateLogin(activity);

            // The callback is registered before the login page starts, so it is already in place
            // when a login result arrives.
            OrderManager.getInstance().setLoginCallback(new ResultCallback<UserInfo>() {
                @Override
                public void onResult(UserInfo loginResult) {
                    // A null caller callback skips every post-login step, including saving the
                    // user and all reports.
                    if (callback == null) return;

                    // 保存用户id和用户名
                    PrefsHelper.setUserId(activity, loginResult.getUserId());
                    PrefsHelper.setUsername(activity, loginResult.getUserName());

                    sdk.checkAgeAndSave(activity, callback, loginResult);
                    sdk.fetchRebateInfo(activity);

                    sdk.registerReport(activity);

                    // getIsNew must be non-null; "1", in any letter case, triggers the register
                    // event.
                    if (loginResult.getIsNew().equalsIgnoreCase("1")) {
                        ReportManager.getInstance().onRegister(activity);
                    }

                }

                @Override
                public void onExtras(Bundle extras) {
                    if (callback == null) return;

                    callback.onExtras(extras);
                }
            });

            // 启动用户登录
            int typeLogin = BOkBaseActivity.CONST_PAGE_WITH_LOGIN;
            // When OrderManager.isFinished is true, the optimized login page opens instead of the
            // plain one.
            if (OrderManager.getInstance().isFinished()) typeLogin = BOkBaseActivity.CONST_PAGE_WITH_LOGIN_OPTIMIZATION;

            Log.i("xqx-test", "login: typeLogin" + typeLogin);

            BOkBaseActivity.startPage(activity, typeLogin, true);
        }
    }

    public static class RealNameCallback implements ResultCallback<String> {

        public final UserInfo loginResult;
        public final Activity activity;
        public final ResultCallback callback;
        public final BTalteVel sdk;

        public RealNameCallback(BTalteVel sdk, Activity activity, ResultCallback callback, UserInfo loginResult) {
            this.sdk = sdk;
            this.activity = activity;
            this.callback = callback;
            this.loginResult = loginResult;
        }

        @Override
        public void onResult(String json) {
            RealNameInfo realNameInfo = RequestManager.gson.fromJson(json, RealNameInfo.class);
            // A null parse result falls through without notifying the caller or showing the float
            // view.
            if (realNameInfo != null) {
                int state = realNameInfo.getState();

                // Any state other than 0 opens the real-name page. The caller gets the login
                // result only when the page's listener runs, which also runs checkRealName and
                // shows the float view.
                if (state != 0) {
                    String username = PrefsHelper.getUsername(activity);

                    // findByName must return non-null; its count is the number of stored rows for
                    // the saved username.
                    int count = DatabaseHolder.getInstance().getUserDao().findByName(username).getCount();

                    BOkBaseActivity.startPageWithCallback(activity, BOkBaseActivity.CONST_PAGE_WITH_REAL_NAME, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sdk.checkRealName(activity);

                            callback.onResult(loginResult);

                            sdk.showFloatViewIfLoggedIn(activity);
                        }
                    }, state == 2 && count != 0);
                    return;
                }

                // For state 0 the caller is notified and the float view shown before the adult
                // flag is stored. checkRealName then either cancels the poller or loads
                // verification.
                callback.onResult(loginResult);

                sdk.showFloatViewIfLoggedIn(activity);

                // The adult flag is set before checkRealName reads it through isAdult.
                int adult = realNameInfo.getAdult();
                OrderManager.getInstance().setAdult(adult == 1);

                sdk.checkRealName(activity);

            }
        }

        @Override
        public void onExtras(Bundle extras) {
            // On failure the error is shown as a toast and login still completes. checkRealName is
            // not called, so the adult flag keeps its previous value.
            ToastUtils.showToast(activity, extras.getString("errorMessage"));

            callback.onResult(loginResult);

            sdk.showFloatViewIfLoggedIn(activity);

        }
    }
}
