/*
 * Routes the game's lifecycle and reporting events to one channel SDK object, chosen once at first
 * use by whether a particular class can be loaded. Every call goes through the singleton from
 * getInstance, so that choice holds for the whole process. Callers only need to forward the
 * Application, Activity and result callbacks in the order Android delivers them.
 */
package okxx.okpackageb;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obmetro.okgame.in.helper.plugin.cps.OkEmptyCpsSdkImp;
import com.obmetro.okgame.in.helper.plugin.cps.cy.OkCyCpsSdkImp;
import com.obmetro.sdk.entity.OkRoleEntity;

import okxx.model.PayInfo;
import taltevel.channel.ChannelSdk;

/**
 * CPS 渠道上报：有创亿 SDK（com.cy.data.CY）时用 OkCyCpsSdkImp，否则用 OkEmptyCpsSdkImp。
 * 每个方法转给 ChannelSdk 中对应的方法。
 */
public class ReportManager {

    /**
     * Set once by getInstance and null until its first call.
     */
    public static ReportManager instance;

    /**
     * Final, so the implementation picked in the constructor can't change afterwards.
     */
    public final ChannelSdk cpsSdk;

    public ReportManager() {
        ChannelSdk sdk;
        try {
            // Only checks whether the class is on the classpath and discards the result. A missing
            // class falls through to the empty implementation instead of failing.
            Class.forName("com.cy.data.CY");
            sdk = new OkCyCpsSdkImp();
        } catch (ClassNotFoundException e) {
            sdk = new OkEmptyCpsSdkImp();
        }
        cpsSdk = sdk;
        // Logs the chosen class's simple name, the quickest way to see which path a build took.
        Log.d("ReportManager", "cps sdk = " + cpsSdk.getClass().getSimpleName());
    }

    /**
     * Double-checked creation: the lock is taken only while instance is still null, so later calls
     * return without synchronizing.
     */
    public static ReportManager getInstance() {
        if (instance == null) {
            synchronized (ReportManager.class) {
                if (instance == null) {
                    instance = new ReportManager();
                }
            }
        }
        return instance;
    }

    /**
     * Android calls Application.attachBaseContext before Application.onCreate, so forwarding from
     * there reaches the channel SDK ahead of onApplicationCreate.
     */
    public void attachBaseContext(Application application, Context base) {
        cpsSdk.attachBaseContext(application, base);
    }

    public void onApplicationCreate(Application application) {
        cpsSdk.onApplicationCreate(application);
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        cpsSdk.onCreate(activity, savedInstanceState);
    }

    // 初始化成功
    public void onInit(Activity activity) {
        cpsSdk.init(activity);
    }

    // 登录成功
    public void onLogin(Activity activity) {
        cpsSdk.login(activity);
    }

    // 新用户注册
    public void onRegister(Activity activity) {
        cpsSdk.register(activity);
    }

    public void onStart(Activity activity) {
        cpsSdk.onStart(activity);
    }

    public void onRestart(Activity activity) {
        cpsSdk.onRestart(activity);
    }

    public void onResume(Activity activity) {
        cpsSdk.onResume(activity);
    }

    public void onPause(Activity activity) {
        cpsSdk.onPause(activity);
    }

    public void onStop(Activity activity) {
        cpsSdk.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        cpsSdk.onDestroy(activity);
    }

    public void onBackPressed(Activity activity) {
        cpsSdk.onBackPressed(activity);
    }

    public void onNewIntent(Intent intent) {
        cpsSdk.onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        cpsSdk.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        cpsSdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void sendRoleCreateData(Activity activity, OkRoleEntity roleEntity) {
        cpsSdk.sendRoleCreateData(activity, roleEntity);
    }

    public void sendRoleLoginData(Activity activity, OkRoleEntity roleEntity) {
        cpsSdk.sendRoleLoginData(activity, roleEntity);
    }

    public void sendRoleLevelUpdateData(Activity activity, OkRoleEntity roleEntity) {
        cpsSdk.sendRoleLevelUpdateData(activity, roleEntity);
    }

    // 支付成功
    public void reportPayment(Context context, PayInfo payInfo, String orderId, String price) {
        // orderId and price are passed on as given, and price stays a String, so no rounding or
        // unit conversion happens here.
        cpsSdk.pay(context, payInfo, orderId, price);
    }
}
