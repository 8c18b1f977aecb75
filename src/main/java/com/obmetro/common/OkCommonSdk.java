/*
 * Bridges a game's calls to the SDK stack through a lazily created singleton. Each Activity
 * lifecycle event goes first to the shared SdkDispatcher taken from BOkApplication and then to
 * ReportManager. Dispatcher ResultCallback results are turned into OkCallback or OkCallBackEcho
 * results for the game. Login results are copied into OrderManager, a ResponseLoginData and the ad
 * API, and role events build a RoleInfo while also storing the role in OrderManager. Payment first
 * stores the game's callback in OrderManager, then looks up the product on the server, builds the
 * pay query and only then hands a PayInfo to the dispatcher. The inner callback classes add
 * follow-up steps: a retry dialog on failed init, a real-name query after login and paid-amount
 * reporting after payment.
 */
package com.obmetro.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.obmetro.common.plugin.adstatistics.CommonOkAdSdk;
import com.obmetro.okgame.out.BOkApplication;
import com.obmetro.sdk.callback.OkCallBackEcho;
import com.obmetro.sdk.callback.OkCallback;
import com.obmetro.sdk.callback.OkPermsCallback;
import com.obmetro.sdk.dialog.OkRealNameDialog;
import com.obmetro.sdk.entity.OkError;
import com.obmetro.sdk.entity.OkInitEntity;
import com.obmetro.sdk.entity.OkPayEntity;
import com.obmetro.sdk.entity.OkRoleEntity;
import com.obmetro.sdk.entity.response.ResponseLoginData;
import com.obmetro.sdk.handler.DataCacheHandler;
import com.obmetro.sdk.handler.OkPayOrderStatusHandler;
import com.obmetro.sdk.present.realname.OkQueryRealnameStatePresent;

import java.util.HashMap;
import java.util.Map;

import okxx.core.SdkDispatcher;
import sdk.util.OrderManager;
import sdk.util.AppExitUtil;
import sdk.util.LogUtil;
import sdk.util.PermissionUtil;
import sdk.util.PrefsHelper;
import sdk.util.ToastUtils;
import okxx.activate.ActivateLoginRequest;
import okxx.delegate.ActivityDelegate;
import okxx.floatwindow.FloatWindowManager;
import okxx.http.HttpExecutor;
import okxx.http.RequestManager;
import okxx.okpackageb.ReportManager;
import okxx.pay.product.ProductRequest;
import okxx.pay.product.ProductResponse;
import okxx.model.UserInfo;
import okxx.model.PayInfo;
import okxx.model.ResultCallback;
import okxx.model.RoleInfo;
import taltevel.helper.OkReflectHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class OkCommonSdk{
    // type: 1 创建角色，2 角色登录，3 角色升级
    private RoleInfo getBOkRole(int type, OkRoleEntity roleEntity) {
        OrderManager.getInstance().setRole(roleEntity);
        RoleInfo roleInfo = new RoleInfo();
        roleInfo.setReportType(type);
        roleInfo.setRoleId(roleEntity.getRoleId());
        roleInfo.setRoleName(roleEntity.getRoleName());
        roleInfo.setRoleCreateTime(roleEntity.getRoleCreateTime());
        roleInfo.setServerId(roleEntity.getServerId());
        roleInfo.setServerName(roleEntity.getServerName());
        roleInfo.setLevel(roleEntity.getRoleLevel());
        roleInfo.setVip(roleEntity.getVipLevel());
        roleInfo.setPower(roleEntity.getPower());
        roleInfo.setBalance(roleEntity.getBalance());
        roleInfo.setCurrency(roleEntity.getCurrency());
        return roleInfo;
    }

    /**
     * Read from the static BOkApplication.sdkDispatcher when the instance is constructed, so
     * BOkApplication must set it before the first getInstance call. A later change to the static
     * field is not seen by this instance.
     */
    public SdkDispatcher sdkDispatcher = BOkApplication.sdkDispatcher;

    public static OkCommonSdk instance;

    /**
     * Creates the instance on the first call. It checks again inside the class lock so that a
     * thread which waited on the lock reuses the instance made by the thread ahead of it.
     */
    public static OkCommonSdk getInstance(){
        if(instance == null){
            synchronized (OkCommonSdk.class){
                if(instance == null){
                    instance = new OkCommonSdk();
                }
            }
        }
        return instance;
    }

    /**
     * Same as the two-argument form with no saved state.
     */
    public void onCreate(Activity activity){
        onCreate(activity,null);
    }
    /**
     * This method and each lifecycle method below pass the event to the dispatcher first and to
     * ReportManager second.
     */
    public void onCreate(Activity activity, Bundle savedInstanceState){
        sdkDispatcher.onActivityCreate(activity,savedInstanceState);
        ReportManager.getInstance().onCreate(activity,savedInstanceState);
    }

    public void onResume(Activity activity){
        sdkDispatcher.onActivityResume(activity);
        ReportManager.getInstance().onResume(activity);
    }
    public void onPause(Activity activity){
        sdkDispatcher.onActivityPause(activity);
        ReportManager.getInstance().onPause(activity);
    }
    public void onStop(Activity activity){
        sdkDispatcher.onActivityStop(activity);
        ReportManager.getInstance().onStop(activity);
    }
    public void onDestroy(Activity activity){
        sdkDispatcher.onActivityDestroy(activity);
        ReportManager.getInstance().onDestroy(activity);
    }
    /**
     * The activity argument is not passed on; only the request code, result code and data reach
     * the dispatcher and ReportManager.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data,Activity activity){
        sdkDispatcher.onActivityResult(requestCode, resultCode, data);
        ReportManager.getInstance().onActivityResult(requestCode,resultCode,data);
    }
    /**
     * As with onActivityResult, the activity is dropped and only the request code and arrays are
     * forwarded.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults){
        sdkDispatcher.onRequestPermissionsResult(requestCode,permissions,grantResults);
        ReportManager.getInstance().onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    public void onRestart(Activity activity){
        sdkDispatcher.onActivityRestart(activity);
        ReportManager.getInstance().onRestart(activity);
    }

    public void onStart(Activity activity){
        sdkDispatcher.onActivityStart(activity);
        ReportManager.getInstance().onStart(activity);
    }

    /**
     * Private; games reach it through handleIntent.
     */
    private void onNewIntent(Intent intent){
        sdkDispatcher.onNewIntent(intent);
        ReportManager.getInstance().onNewIntent(intent);
    }

    public void onBackPressed(Activity activity){
        sdkDispatcher.onActivityBackPressed(activity);
        ReportManager.getInstance().onBackPressed(activity);
    }


    /**
     * Adapts an OkCallBackEcho to the OkCallback form. Success forwards the value, but failure
     * calls onFail() without the OkError, so the echo caller never sees the code or message. The
     * callback must be non-null, since both branches dereference it.
     */
    public void logOut(final Context context, OkCallBackEcho<Void> callback){
        logOut(context, new OkCallback<Void>(){
            @Override
            public void onSuccess(Void aVoid) {
                callback.onSuccess(aVoid);
            }

            @Override
            public void onFail(OkError okError) {
                callback.onFail();
            }
        });
    }

    /**
     * Uses report type 1; the dispatcher receives the built RoleInfo before ReportManager receives
     * the raw entity.
     */
    public void sendRoleCreateData(Activity activity, OkRoleEntity okRoleEntity){
        RoleInfo roleInfo = getBOkRole(1,okRoleEntity);
        sendRole(activity,roleInfo);
        ReportManager.getInstance().sendRoleCreateData(activity,okRoleEntity);
    }
    /**
     * Uses report type 2, in the same order as role creation.
     */
    public void sendRoleLoginData(Activity activity, OkRoleEntity okRoleEntity){
        RoleInfo roleInfo = getBOkRole(2,okRoleEntity);
        sendRole(activity,roleInfo);
        ReportManager.getInstance().sendRoleLoginData(activity,okRoleEntity);
    }
    /**
     * Uses report type 3, in the same order as role creation.
     */
    public void sendRoleLevelUpdateData(Activity activity, OkRoleEntity okRoleEntity){
        RoleInfo roleInfo = getBOkRole(3,okRoleEntity);
        sendRole(activity,roleInfo);
        ReportManager.getInstance().sendRoleLevelUpdateData(activity,okRoleEntity);
    }
    private void sendRole(final Activity activity, RoleInfo roleInfo){
        sdkDispatcher.sendRole(activity,roleInfo);
    }

    /**
     * The answer comes straight from the dispatcher for this activity.
     */
    public boolean hasExitGameDialog(Activity activity) {
        return sdkDispatcher.hasExitGameDialog(activity);
    }

    public void showExitGameDialog(Activity activity) {
        sdkDispatcher.showExitGameDialog(activity);
    }

    /**
     * Requests each permission separately and calls callback.onPermissions() for every grant or
     * denial that PermissionUtil reports. A three-permission array can therefore produce three
     * calls, and the callback cannot tell which permissions were granted. An empty array requests
     * nothing and never calls back.
     */
    public void requestPermissions(Activity activity, String[] permissions, OkPermsCallback callback){
        for (int i = 0; i < permissions.length; i++) {
            PermissionUtil.requestPermission(activity, permissions[i], new PermissionUtil.PermissionCallback() {
                @Override
                public void onPermissionGranted() {
                    callback.onPermissions();
                }

                @Override
                public void onPermissionDenied() {
                    callback.onPermissions();
                }
            });
        }
    }

    /**
     * okInitEntity is not passed to the dispatcher. On success, the dispatcher's Bundle goes to
     * onSuccess. On failure, an OkError is built from the extras' "code" int and "errorMessage"
     * string, so the extras must be non-null there. Unlike init, no ReportManager init event is
     * sent.
     */
    public void h5Init(final Activity activity, final OkInitEntity okInitEntity, final OkCallback<Bundle> callback) {
        sdkDispatcher.h5Init(activity,new ResultCallback<Bundle>() {
            @Override
            public void onResult(Bundle bundle) {
                if(callback != null){
                    callback.onSuccess(bundle);
                }
            }

            @Override
            public void onExtras(Bundle extras) {
                if (callback != null) {
                    callback.onFail(new OkError(extras.getInt("code"), extras.getString("errorMessage")));
                }
            }
        });
    }

    /**
     * On success, ReportManager.onInit runs before the game's onSuccess, so reporting is
     * initialised even when callback is null. okInitEntity is not forwarded. A failure Bundle is
     * read with the keys "code" and "errorMessage"; a missing "code" reads as 0 through
     * Bundle.getInt.
     */
    public void init(Activity activity, OkInitEntity okInitEntity, OkCallback<Void> callback) {
        sdkDispatcher.init(activity,new ResultCallback<Void>() {
            @Override
            public void onResult(Void aVoid) {
                ReportManager.getInstance().onInit(activity);
                if (callback != null) {
                    callback.onSuccess(aVoid);
                }
            }

            @Override
            public void onExtras(Bundle extras) {
                if (callback != null) {
                    callback.onFail(new OkError(extras.getInt("code"), extras.getString("errorMessage")));
                }
            }
        });
    }

    /**
     * Echo adapter for init; as with logOut, a failure reaches the echo callback without its
     * OkError.
     */
    public void init(final Activity activity, OkInitEntity okInitEntity, OkCallBackEcho<Void> callback){
        init(activity,okInitEntity,new OkCallback<Void>(){
            @Override
            public void onSuccess(Void aVoid) {
                callback.onSuccess(aVoid);
            }

            @Override
            public void onFail(OkError okError) {
                callback.onFail();
            }
        });
    }


    /**
     * Set true only by CommonInitCallback, when init finishes without the channel step. No method
     * in this class resets it.
     */
    public boolean isInit;
    /**
     * Filled by CommonLoginCallback on login success, then used for the ad user id and the
     * real-name query.
     */
    private String uid;
    /**
     * Shared Bundle that login fills with the account age under "age". It is never replaced, so
     * each later login overwrites the same key.
     */
    public Bundle realNameInfo = new Bundle();

    /**
     * Wraps the game's init callback. Success sends an activate event to the ad SDK, then either
     * runs init again for the channel path or marks init done and replays a parked login. Failure
     * shows a modal dialog whose button either exits the app or retries init.
     */
    public class CommonInitCallback implements OkCallback<Void>{

        public final Activity activity;
        public final OkInitEntity entity;
        public final OkCallback<Void> callback;

        public CommonInitCallback(Activity activity, OkInitEntity entity, OkCallback<Void> callback) {
            this.activity = activity;
            this.entity = entity;
            this.callback = callback;
        }

        @Override
        public void onSuccess(Void aVoid) {
            CommonOkAdSdk.getInstance().activateApp(activity);
            // When the dispatcher's useChannelSdk flag is set, getLegacyInitializer returns this
            // same object, so init runs again with the game's own callback instead of this
            // wrapper. On that path isInit stays unchanged and the parked login is not replayed
            // here.
            if(needsLegacyInit(activity)) {
                getLegacyInitializer(activity).init(activity, entity, callback);
            }else {
                // The flag is set and the game is told before the parked login is replayed.
                isInit = true;
                callback.onSuccess(aVoid);
                runPendingLogin();
            }
        }

        @Override
        public void onFail(OkError okError) {
            LogUtil.logDebug(okError.getMsg());
            String msg = okError.getMsg();
            // TextUtils.isEmpty already covers null, so a null or empty message falls back to the
            // default network-failure text.
            if (msg == null||TextUtils.isEmpty(msg)) {
                msg = "初始化失败，请检查网络再次尝试。";
            }
            // The dialog is built on the activity given to init, so that activity must still be
            // showing when the failure arrives.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("提示");
            builder.setMessage(msg);
            // Copied to a final local because the anonymous listener can only capture effectively
            // final values, and msg may be reassigned above.
            final String finalMsg = msg;
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // A message containing 模拟器 exits the app instead of retrying. Any other text
                    // retries init with the game's own callback, not this wrapper, so a second
                    // failure reaches the game's onFail instead of showing another dialog.
                    if (finalMsg.contains("模拟器")) {
                        AppExitUtil.exitApp(activity);
                    } else {
                        init(activity, entity, callback);
                    }
                }
            });
            AlertDialog dialog = builder.create();
            // With both flags off, the dialog can only be closed through its button, which forces
            // the exit-or-retry choice.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * The channel (joint-operation) SDK, when in use, continues the init after the game SDK.
     */
    private boolean needsLegacyInit(Activity activity) {
        // The activity is ignored; only the dispatcher's flag decides.
        return sdkDispatcher.useChannelSdk;
    }

    /**
     * Returns this instance whatever the activity, so the continued init runs through this class's
     * own init.
     */
    private OkCommonSdk getLegacyInitializer(Activity activity) {
        return this;
    }

    /**
     * Runs the login parked before init finished.
     */
    private void runPendingLogin() {
        // The listener is called with a null View, so it must not rely on the view it receives.
        // The field is not cleared here, so each call replays the login again.
        if (sdkDispatcher.pendingClickListener != null) {
            sdkDispatcher.pendingClickListener.onClick(null);
        }
    }


    /**
     * Registers a standing logout callback with the dispatcher. Unlike logOut, success here does
     * not clear the ad API's user id. The failure code is read from the "state" key, and a null
     * Bundle becomes code 0 with a default message.
     */
    public void setLogoutListener(Context applicationContext, OkCallback<Void> callback){
        sdkDispatcher.setLogoutCallback(applicationContext,new ResultCallback<Void>() {
            @Override
            public void onResult(Void aVoid) {
                if(callback != null){
                    callback.onSuccess(aVoid);
                }
            }

            @Override
            public void onExtras(Bundle bundle) {
                if(callback != null){
                    if(bundle != null){
                        callback.onFail(new OkError(bundle.getInt("state"),bundle.getString("errorMessage")));
                    }else{
                        callback.onFail(new OkError(0,"暂无错误信息"));
                    }
                }
            }
        });
    }

    /**
     * On success, the ad API's user id is set to null before the game is told, when that API is
     * present. Failure handling matches setLogoutListener: the "state" key is used, or code 0 with
     * a default message when the Bundle is null.
     */
    public void logOut(Context applicationContext,OkCallback<Void> callback) {
        sdkDispatcher.logout(applicationContext, new ResultCallback<Void>() {
            @Override
            public void onResult(final Void aVoid) {
                ActivityDelegate api = BOkApplication.commonAdApi;
                if(api != null){
                    api.setUserUniqueId(null);
                }
                if(callback != null){
                    callback.onSuccess(aVoid);
                }
            }

            @Override
            public void onExtras(final Bundle bundle) {
                if(callback != null){
                    if(bundle != null){
                        callback.onFail(new OkError(bundle.getInt("state"),bundle.getString("errorMessage")));
                    }else{
                        callback.onFail(new OkError(0,"暂无错误信息"));
                    }
                }
            }
        });
    }

    /**
     * Turns a success from an earlier step into a real logOut using the stored context and
     * callback; a failure goes to the callback unchanged. getRegCallback returns the wrapped
     * callback.
     */
    public class CommonLogoutCallback implements OkCallback<Void>{

        public OkCallback<Void> callback;
        public Context context;

        public CommonLogoutCallback(OkCallback<Void> callback, Context context) {
            this.callback = callback;
            this.context = context;
        }


        public OkCallback<Void> getRegCallback() {
            return callback;
        }

        @Override
        public void onSuccess(Void aVoid) {
            // The game's callback is told only once logOut itself finishes, not for this first
            // success.
            logOut(context, callback);
        }

        @Override
        public void onFail(OkError okError) {
            callback.onFail(okError);
        }
    }


    public void openUserCenter(Activity activity) {
        sdkDispatcher.openUserCenter(activity);
    }

    /**
     * Echo adapter; a failure reaches the echo callback without its OkError.
     */
    public void getRealNameInfo(Activity activity, final OkCallBackEcho<Bundle> callback){
        getRealNameInfo(activity, new OkCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle bundle) {
                callback.onSuccess(bundle);
            }

            @Override
            public void onFail(OkError okError) {
                callback.onFail();
            }
        });
    }

    /**
     * The dispatcher's Bundle goes straight to the game. The failure Bundle must be non-null, and
     * its "state" int becomes the error code.
     */
    public void getRealNameInfo(Activity activity, final OkCallback<Bundle> callback){
        sdkDispatcher.getRealNameInfo(activity, new ResultCallback<Bundle>() {
            @Override
            public void onResult(Bundle bundle) {
                if(callback != null){
                    callback.onSuccess(bundle);
                }
            }

            @Override
            public void onExtras(Bundle bundle) {
                if(callback != null){
                    callback.onFail(new OkError(bundle.getInt("state"),bundle.getString("errorMessage")));
                }
            }
        });
    }

    public void openCustomerService(Activity activity){
        sdkDispatcher.openCustomerService(activity);
    }

    /**
     * The activity is unused; the intent goes through the private onNewIntent to the dispatcher
     * and ReportManager.
     */
    public void handleIntent(Intent intent, Activity activity){
        onNewIntent(intent);
    }

    /**
     * Echo adapter; a failure reaches the echo callback without its OkError.
     */
    public void login(Activity activity, final OkCallBackEcho<ResponseLoginData> callback){
        login(activity, new OkCallback<ResponseLoginData>(){

            @Override
            public void onSuccess(ResponseLoginData okAccountInfo) {
                callback.onSuccess(okAccountInfo);
            }
            @Override
            public void onFail(OkError okError) {
                callback.onFail();
            }
        });

    }
    /**
     * Maps the dispatcher's UserInfo to a ResponseLoginData. The game is told first. Then
     * ReportManager logs the login, the age is stored in realNameInfo, and the ad API receives the
     * user id followed by a register or login event.
     */
    public void login(Activity activity, final OkCallback<ResponseLoginData> callback){
        sdkDispatcher.login(activity, new ResultCallback<UserInfo>() {
            @Override
            public void onResult(UserInfo loginResult) {
                // With no callback, nothing is recorded: OrderManager is not updated and no
                // report or ad event is sent.
                if (callback == null) {
                    return;
                }
                // A null UserInfo returns without calling either callback method, so the game gets
                // no answer for that result.
                if(loginResult != null){
                    OrderManager.getInstance().setCurrentUser(loginResult);
                    String uid = loginResult.getUserId();
                    String vsign = loginResult.getSign();
                    String username = loginResult.getUserName();
                    ResponseLoginData loginData = new ResponseLoginData();
                    // getSign ends up in the vsign field and getUserName in the username field;
                    // the two types use different names.
                    loginData.setmUid(uid);
                    loginData.setmUsername(username);
                    loginData.setmIsNew(loginResult.getIsNew());
                    loginData.setmAge(loginResult.getAge());
                    loginData.setmVsign(vsign);
                    loginData.setTime(loginResult.getTime());
                    callback.onSuccess(loginData);
                    ReportManager.getInstance().onLogin(activity);
                    realNameInfo.putInt("age",loginResult.getAge());

                    // Each ad call re-reads the static BOkApplication.commonAdApi and skips the
                    // call when it is null.
                    ActivityDelegate api = BOkApplication.commonAdApi;
                    if(api != null){
                        api.setUserUniqueId(uid);
                    }

                    // getIsNew() must be non-null here. "1" marks a new account and triggers
                    // registerEvent on the ad API; any other value is treated as a returning
                    // user and triggers loginEvent.
                    if(loginResult.getIsNew().equalsIgnoreCase("1")){
                        api = BOkApplication.commonAdApi;
                        if(api != null){
                            api.registerEvent(activity);
                        }
                    }else{
                        api = BOkApplication.commonAdApi;
                        if(api != null){
                            api.loginEvent(activity);
                        }
                    }
                }
            }

            @Override
            public void onExtras(Bundle bundle) {
                if (callback == null) {
                    return;
                }
                if(callback != null){
                    // Login failures use the "code" key, like init, while logout and real-name
                    // failures use "state".
                    if(bundle != null){
                        callback.onFail(new OkError(bundle.getInt("code"),bundle.getString("errorMessage")));
                    }else {
                        callback.onFail(new OkError(0, "暂无错误信息"));
                    }
                }
            }
        });
    }

    /**
     * One-shot wrapper: after the first success or failure the stored callback is set to null, so
     * any later result is ignored.
     */
    public class CommonLoginCallback implements OkCallback<ResponseLoginData>{

        public OkCallback<ResponseLoginData> callback;
        public Activity activity;

        public CommonLoginCallback(OkCallback<ResponseLoginData> callback, Activity activity) {
            this.callback = callback;
            this.activity = activity;
        }

        @Override
        public void onSuccess(ResponseLoginData okAccountInfo) {
            if (callback == null) {
                return;
            }
            // The float window is shown and the outer uid field is set before the game's onSuccess
            // runs.
            FloatWindowManager.showFloatView(activity);
            uid = okAccountInfo.getUid();
            callback.onSuccess(okAccountInfo);
            DataCacheHandler.userLoginSuccess();
            // Cleared right after use, so a repeated success or a late failure cannot reach the
            // game a second time.
            callback = null;
            CommonOkAdSdk.getInstance().setUserUniqueID(uid);
            // Here the register event depends on isNew() of the ResponseLoginData, while login()
            // above decides from the "1" string in UserInfo.
            if (okAccountInfo.isNew()) {
                CommonOkAdSdk.getInstance().registerEvent(activity);
            }

            //查询实名认证状态
            String user = PrefsHelper.getUsername(activity);
            // The presenter gets an OkRealNameDialog attached before the query starts. The query
            // passes 3000, the uid and the username stored in PrefsHelper.
            OkQueryRealnameStatePresent queryRealnamePresent = new OkQueryRealnameStatePresent(activity);
            queryRealnamePresent.attachDialog(new OkRealNameDialog(activity));
            queryRealnamePresent.doQueryRealnameState(3000,uid,user);

            // Sent with no result callback, so its outcome is not observed here.
            RequestManager.request(new ActivateLoginRequest(activity), null);

            //七鱼账号与当前用户不一致时退出七鱼登录
            if(OkReflectHelper.getQiyuSdk() != null){
                String qyUserId = OkReflectHelper.getQiyuSdk().getUserId();
                // An empty id on that SDK is left alone; only a non-empty id that differs from uid
                // leads to its logout.
                if(!TextUtils.isEmpty(qyUserId)&&!qyUserId.equals(uid)){
                    LogUtil.logDebug("qiyu -- SDK    logout");
                    OkReflectHelper.getQiyuSdk().logout(activity);

                }
            }
        }

        @Override
        public void onFail(OkError okError) {
            if (callback == null) {
                return;
            }
            callback.onFail(okError);
            callback = null;
        }
    }

    /**
     * Looks up the product by id and overwrites the PayInfo's name, id and price with the server's
     * values. It then builds the web-pay query into OrderManager before calling the dispatcher's
     * pay. A null parsed response or an error Bundle only shows a toast and never reaches the
     * dispatcher. Nothing here calls the stored pay callback on those paths.
     */
    private void payInner(final Activity activity,final PayInfo payInfo){
        Log.i("xqx-test","payInfo --> "+payInfo.toString());
        RequestManager.request(new ProductRequest(activity, payInfo.getProductId()), new ResultCallback<String>() {
            @Override
            public void onResult(String result) {
                // Parsed with the shared Gson from RequestManager; a null result takes the toast
                // branch below.
                ProductResponse response = RequestManager.gson.fromJson(result,ProductResponse.class);
                if(response != null){
                    String price = response.getPrice();
                    String productId = response.getProductId();
                    String productName =response.getProductName();
                    String param = response.getParam();

                    payInfo.setProductName(productName);
                    payInfo.setProductId(productId);
                    payInfo.setPrice(price);
                    // The application context, not the activity, is stored in the PayInfo.
                    payInfo.setContext(activity.getApplicationContext());

                    Map<String,String> params = new HashMap<String, String>();
                    params.put("s","PayApi.webPayViewNew");

                    params.put("productName",productName);
                    // Uses the game's description when non-empty; otherwise 充值 is sent.
                    if(!TextUtils.isEmpty(payInfo.getProductDesc())){
                        params.put("productDesc",payInfo.getProductDesc());
                    }else{
                        params.put("productDesc","充值");
                    }
                    params.put("param",param);
                    params.put("price",price);
                    params.put("clineVersion", "v4.5");
                    // If buildQuery or buildPayUrl throws, the stack trace is printed,
                    // OrderManager does not get this query, and the dispatcher's pay still runs.
                    try{
                        String qs = HttpExecutor.buildQuery(params,true);
                        OrderManager.getInstance().buildPayUrl(qs);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    sdkDispatcher.pay(activity,payInfo);
                }else{
                    ToastUtils.showToast(activity,"商品查询返回信息有误");
                }
            }

            @Override
            public void onExtras(Bundle bundle) {
                if(bundle != null){
                    ToastUtils.showToast(activity,bundle.getString("errorMessage"));
                }
            }
        });
    }

    /**
     * Echo adapter; a failure reaches the echo callback without its OkError.
     */
    public void pay(final Activity activity,OkPayEntity payEntity,final OkCallBackEcho<Void> callback){
        pay(activity, payEntity, new OkCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                callback.onSuccess(aVoid);
            }

            @Override
            public void onFail(OkError okError) {
                callback.onFail();
            }
        });
    }

    /**
     * Copies role and product fields into a new PayInfo. The game's order number comes from
     * getGamecno. When the product lookup succeeds, payInner replaces the name and id set here
     * with the server's values.
     */
    public void pay(final Activity activity, OkPayEntity payEntity,OkCallback<Void> callback){

        PayInfo payInfo = new PayInfo();
        payInfo.setRoleId(payEntity.getRoleId());
        payInfo.setRoleName(payEntity.getRoleName());
        payInfo.setServerId(payEntity.getServerId());
        payInfo.setServerName(payEntity.getServerName());
        payInfo.setLevel(payEntity.getRoleLevel());
        payInfo.setVip(payEntity.getVipLevel());
        payInfo.setBalance(payEntity.getBalance());
        payInfo.setCurrency(payEntity.getCurrency());

        payInfo.setProductId(payEntity.getProductId());
        payInfo.setProductName(payEntity.getProductName());
        payInfo.setProductDesc(payEntity.getProductDesc());
        payInfo.setOrderId(payEntity.getGamecno());
        payInfo.setExtraData(payEntity.getExtraData());

        // The callback must be stored before payInner starts, because the result is delivered
        // through OrderManager, not through payInner.
        OrderManager.getInstance().setPayCallback(callback);
        payInner(activity,payInfo);


    }

    /**
     * On success, the game is told with null first. Then a paid-amount listener is installed on
     * the order-status handler before work() starts it. The listener's own failure only logs, so
     * no ad pay event is sent.
     */
    public class CommonPayCallBack implements OkCallback<Void>{

        public OkCallback<Void> callback;
        public Activity activity;
        public CommonPayCallBack(Activity activity,OkCallback<Void> callback){
            this.activity = activity;
            this.callback = callback;
        }
        @Override
        public void onSuccess(Void aVoid) {
            callback.onSuccess(null);
            LogUtil.logDebug("test: 支付成功");
            OkPayOrderStatusHandler.getInstance(activity).setPaidAmountCallback(new OkCallback<Integer>() {
                @Override
                public void onSuccess(Integer integer) {
                    LogUtil.logDebug("test: 支付上报成功");
                    // A reported amount of 600 yields {"price":600}. If the put throws, strJson
                    // stays empty and payEvent still runs with an empty string.
                    JSONObject jsonObject = new JSONObject();
                    String strJson = "";
                    try {
                        jsonObject.put("price",integer.intValue());
                        strJson = jsonObject.toString();
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                    CommonOkAdSdk.getInstance().payEvent(activity,strJson);

                }

                @Override
                public void onFail(OkError okError) {
                    LogUtil.logDebug("test: 查询订单支付失败==》不上报");
                }
            });
            OkPayOrderStatusHandler.getInstance(activity).work();
        }

        @Override
        public void onFail(OkError okError) {
            LogUtil.logDebug("test: 支付失败");
            // Failure passes the OkError on unchanged and skips the order-status query.
            callback.onFail(okError);
        }
    }

}
