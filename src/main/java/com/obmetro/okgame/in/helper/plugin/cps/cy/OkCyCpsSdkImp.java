/*
 * Bridges the host's channel callbacks to an optional CY SDK singleton that is found only at run
 * time. The constructor resolves the class and its getInstance result into shared fields. Each
 * forwarding method checks hadCpsSdk, cpsClass and cpsInstance, then looks up the CY method by
 * name and exact parameter types on every call. Lifecycle callbacks without arguments go through
 * callLifecycle, and role events go through callRoleMethod, which builds a CY HdRoleParam. Login,
 * register and pay pass a Map with string keys. Pay alone also sends an AdReportRequest through
 * RequestManager once a CY SDK is found, and that request carries the outcome of the pay call.
 */
package com.obmetro.okgame.in.helper.plugin.cps.cy;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.obmetro.sdk.entity.OkRoleEntity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import taltevel.channel.ChannelSdk;
import okxx.http.RequestManager;
import okxx.model.PayInfo;
import okxx.adreport.AdReportRequest;
import sdk.util.DeviceInfo;
import sdk.util.PrefsHelper;

/**
 * Forwards ChannelSdk callbacks to the CY SDK by reflection. Each forwarding method returns quietly
 * unless the constructor found the class and its instance. Reflection failures are printed and
 * swallowed, so a missing or changed CY method never reaches the caller. Callbacks map to CY
 * methods by the name in their log label: onRestart calls CY onRestart, and sendRoleLoginData calls
 * CY enterGame.
 */
public class OkCyCpsSdkImp implements ChannelSdk {

    /**
     * Set only after getInstance returns without throwing; it stays false when the CY class, its
     * getInstance method or the call itself fails.
     */
    public boolean hadCpsSdk = false;
    public Class cpsClass;
    /**
     * Result of CY getInstance, which can be null even when hadCpsSdk is true, so each forwarding
     * method checks it separately.
     */
    public Object cpsInstance;

    public OkCyCpsSdkImp() {
        Log.d("OkCyCpsSdkImp", "OkCyCpsSdkImp: OkCyCpsSdkImp()");
        try {
            // The CY SDK is optional, so it is looked up by reflection
            cpsClass = Class.forName("com.cy.data.CY");
            // getDeclaredMethod finds only methods declared on CY itself, not inherited ones, and
            // invoke is given a null receiver, so getInstance is called as a static method.
            Method getInstanceMethod = cpsClass.getDeclaredMethod("getInstance");
            cpsInstance = getInstanceMethod.invoke(null);
            hadCpsSdk = true;
            Log.d("OkCyCpsSdkImp", "OkCyCpsSdkImp: hadCpsSdk = true");
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        // Runs even when the first block failed, so HDLogUtil debug output is switched on whenever
        // that class and its setDebug(boolean) exist.
        try {
            Class hdLogUtilClass = Class.forName("com.cy.data.util.HDLogUtil");
            Method setDebugMethod = hdLogUtilClass.getDeclaredMethod("setDebug", boolean.class);
            setDebugMethod.invoke(null, true);
            Log.d("OkCyCpsSdkImp", "OkCyCpsSdkImp: setDebug = true");
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void init(Activity activity) {
        Log.d("OkCyCpsSdkImp", "init: ");
        if (!hadCpsSdk) {
            return;
        }
        if (cpsClass == null) {
            return;
        }
        if (cpsInstance == null) {
            return;
        }
        try {
            // Both IDs come from host helpers and are only logged and passed through, and the
            // activity itself serves as the Context argument of CY start.
            String imei = DeviceInfo.getImei(activity.getApplicationContext());
            String oaid = PrefsHelper.getOaid(activity.getApplicationContext());
            Log.d("OkCyCpsSdkImp", "init: imei = " + imei);
            Log.d("OkCyCpsSdkImp", "init: oaid = " + oaid);

            // getMethod needs a public CY method with exactly (Context, String, String); any other
            // signature ends in a printed NoSuchMethodException and no start call.
            Method methodStart = cpsClass.getMethod("start", Context.class, String.class, String.class);
            methodStart.invoke(cpsInstance, activity, imei, oaid);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestart(Activity activity) {
        Log.d("OkCyCpsSdkImp", "onRestart: ");
        callLifecycle("onRestart");
    }

    @Override
    public void onApplicationCreate(Object application) {
        Log.d("OkCyCpsSdkImp", "Application onCreate: ");
        if (!hadCpsSdk) {
            return;
        }
        if (cpsClass == null) {
            return;
        }
        if (cpsInstance == null) {
            return;
        }
        try {
            Method methodApplicationOnCreate = cpsClass.getMethod("applicationOnCreate", Application.class);
            // A non-Application object fails this cast with ClassCastException, which none of the
            // catch clauses covers, so it reaches the caller.
            methodApplicationOnCreate.invoke(cpsInstance, (Application) application);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart(Activity activity) {
        Log.d("OkCyCpsSdkImp", "onStart: ");
        callLifecycle("onStart");
    }

    @Override
    public void onDestroy(Activity activity) {
        Log.d("OkCyCpsSdkImp", "onDestroy: ");
        callLifecycle("onDestroy");
    }

    @Override
    public void login(Activity activity) {
        // Login and register send the same one-entry map, partner_uid mapped to the stored user
        // ID, and differ only in the CY method name.
        Log.d("OkCyCpsSdkImp", "login: ");

        if (!hadCpsSdk) {
            return;
        }
        if (cpsClass == null) {
            return;
        }
        if (cpsInstance == null) {
            return;
        }
        try {
            Map<String, Object> params = new HashMap<>();
            String uid = PrefsHelper.getUserId(activity.getApplicationContext());
            Log.d("OkCyCpsSdkImp", "login: userId = " + uid);
            params.put("partner_uid", uid);
            Method methodLogin = cpsClass.getMethod("login", Map.class, Context.class);
            methodLogin.invoke(cpsInstance, params, activity);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume(Activity activity) {
        Log.d("OkCyCpsSdkImp", "onResume: ");
        callLifecycle("onResume");
    }

    /**
     * This callback, like the permission-result, new-intent and activity-result callbacks, is only
     * logged and never forwarded to CY.
     */
    @Override
    public void onBackPressed(Activity activity) {
        Log.d("OkCyCpsSdkImp", "onBackPressed: ");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("OkCyCpsSdkImp", "onRequestPermissionsResult: ");
    }

    @Override
    public void register(Activity activity) {
        Log.d("OkCyCpsSdkImp", "register: ");

        if (!hadCpsSdk) {
            return;
        }
        if (cpsClass == null) {
            return;
        }
        if (cpsInstance == null) {
            return;
        }
        try {
            Map<String, Object> params = new HashMap<>();
            String uid = PrefsHelper.getUserId(activity.getApplicationContext());
            Log.d("OkCyCpsSdkImp", "register: userId = " + uid);
            params.put("partner_uid", uid);
            Method methodRegister = cpsClass.getMethod("register", Map.class, Context.class);
            methodRegister.invoke(cpsInstance, params, activity);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop(Activity activity) {
        Log.d("OkCyCpsSdkImp", "onStop: ");
        callLifecycle("onStop");
    }

    @Override
    public void sendRoleCreateData(Activity activity, OkRoleEntity roleEntity) {
        // A null roleEntity throws NullPointerException in toString before any CY call, and the
        // same holds for the other two role callbacks.
        Log.d("OkCyCpsSdkImp", "sendRoleCreateData: " + roleEntity.toString());
        callRoleMethod("createRole", roleEntity);
    }

    @Override
    public void sendRoleLevelUpdateData(Activity activity, OkRoleEntity roleEntity) {
        Log.d("OkCyCpsSdkImp", "sendRoleLevelUpdateData: " + roleEntity.toString());
        callRoleMethod("roleUpLevel", roleEntity);
    }

    @Override
    public void attachBaseContext(Object application, Context base) {
        // The base context is never used; CY attachBaseContext receives only the application,
        // under the same cast rule as onApplicationCreate.
        Log.d("OkCyCpsSdkImp", "Application attachBaseContext: ");

        if (!hadCpsSdk) {
            return;
        }
        if (cpsClass == null) {
            return;
        }
        if (cpsInstance == null) {
            return;
        }
        try {
            Method methodAttachBaseContext = cpsClass.getMethod("attachBaseContext", Application.class);
            methodAttachBaseContext.invoke(cpsInstance, (Application) application);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        Log.d("OkCyCpsSdkImp", "onCreate: ");
        if (!hadCpsSdk) {
            return;
        }
        if (cpsClass == null) {
            return;
        }
        if (cpsInstance == null) {
            return;
        }
        try {
            // CY takes the Bundle before the Activity, the reverse of this callback's parameters,
            // and getMethod must match that order exactly.
            Method methodOnCreate = cpsClass.getMethod("onCreate", Bundle.class, Activity.class);
            methodOnCreate.invoke(cpsInstance, savedInstanceState, activity);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    // Invokes a no-argument method of the CY SDK by name
    public final void callLifecycle(String methodName) {
        // Looks up a public method with no parameters, so the callback's Activity is never passed;
        // onRestart, onStart, onResume, onPause, onStop and onDestroy each route here with their
        // own names.
        if (!hadCpsSdk) {
            return;
        }
        if (cpsClass == null) {
            return;
        }
        if (cpsInstance == null) {
            return;
        }
        try {
            Method method = cpsClass.getMethod(methodName);
            method.invoke(cpsInstance);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause(Activity activity) {
        Log.d("OkCyCpsSdkImp", "onPause: ");
        callLifecycle("onPause");
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.d("OkCyCpsSdkImp", "onNewIntent: ");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("OkCyCpsSdkImp", "onActivityResult: ");
    }

    // Builds an HdRoleParam from the role entity and passes it to the named CY SDK method
    public final void callRoleMethod(String methodName, OkRoleEntity roleEntity) {
        // A fresh HdRoleParam is created and its setters are looked up on every call, and if any
        // lookup or setter call fails, the CY role method is skipped.
        if (!hadCpsSdk) {
            return;
        }
        if (cpsClass == null) {
            return;
        }
        if (cpsInstance == null) {
            return;
        }
        try {
            Class hdRoleParamClass = Class.forName("com.cy.data.model.HdRoleParam");
            Object hdRoleParamInstance = hdRoleParamClass.getConstructor().newInstance();

            Method methodSetRoleId = hdRoleParamClass.getMethod("setRoleId", String.class);
            methodSetRoleId.invoke(hdRoleParamInstance, roleEntity.getRoleId());

            Method methodSetRoleName = hdRoleParamClass.getMethod("setRoleName", String.class);
            methodSetRoleName.invoke(hdRoleParamInstance, roleEntity.getRoleName());

            // An empty or non-numeric level is sent as 0
            String roleLevel = roleEntity.getRoleLevel();
            int roleLevelInt = 0;
            if (!TextUtils.isEmpty(roleLevel)) {
                // "12" is sent as 12; a non-numeric level such as "Lv5", like null or "", as 0.
                try {
                    // A value beyond int range, such as "3000000000", also throws
                    // NumberFormatException and is sent as 0.
                    roleLevelInt = Integer.parseInt(roleLevel);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // int.class asks for the primitive parameter, and invoke unboxes the Integer argument
            // back to int.
            Method methodSetRoleLevel = hdRoleParamClass.getMethod("setRoleLevel", int.class);
            methodSetRoleLevel.invoke(hdRoleParamInstance, roleLevelInt);

            Method methodSetServerId = hdRoleParamClass.getMethod("setServerId", String.class);
            methodSetServerId.invoke(hdRoleParamInstance, roleEntity.getServerId());

            Method methodSetServerName = hdRoleParamClass.getMethod("setServerName", String.class);
            methodSetServerName.invoke(hdRoleParamInstance, roleEntity.getServerName());

            // The lookup uses HdRoleParam as the exact parameter type; createRole, roleUpLevel and
            // enterGame are the names passed in by the three role callbacks.
            Method methodRoleMethod = cpsClass.getMethod(methodName, hdRoleParamClass);
            methodRoleMethod.invoke(cpsInstance, hdRoleParamInstance);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendRoleLoginData(Activity activity, OkRoleEntity roleEntity) {
        Log.d("OkCyCpsSdkImp", "sendRoleLoginData: " + roleEntity.toString());
        callRoleMethod("enterGame", roleEntity);
    }

    @Override
    public void pay(Context context, PayInfo payInfo, String orderId, String realPrice) {
        // A null payInfo throws NullPointerException here, before any CY check or report.
        Log.d("OkCyCpsSdkImp", "pay: " + payInfo.toString());
        Log.d("OkCyCpsSdkImp", "pay: orderId = " + orderId);
        Log.d("OkCyCpsSdkImp", "pay: realPrice = " + realPrice);

        // The user ID and log text are built before the SDK checks, so a null context throws
        // NullPointerException even when no CY SDK is present.
        String uid = PrefsHelper.getUserId(context.getApplicationContext());
        String log = String.format("创亿支付上报调用,uid=%s, orderId=%s, realPrice=%s", uid, orderId, realPrice);

        // Without a CY SDK the method returns here, so no report is sent in that case.
        if (!hadCpsSdk) {
            return;
        }
        if (cpsClass == null) {
            return;
        }
        if (cpsInstance == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();

        // Values go in unconverted, and a null getter result is stored as a null value, which
        // HashMap accepts.
        params.put("server_id", payInfo.getServerId());
        params.put("role_id", payInfo.getRoleId());
        params.put("partner_uid", uid);
        params.put("product_id", payInfo.getProductId());
        params.put("product_name", payInfo.getProductName());
        params.put("product_desc", payInfo.getProductDesc());
        params.put("role_level", payInfo.getLevel());
        params.put("role_name", payInfo.getRoleName());
        // orderId is sent twice, as partner_order_id and under the extendsion key, and realPrice
        // goes as money without conversion.
        params.put("partner_order_id", orderId);
        params.put("money", realPrice);
        params.put("extendsion", orderId);

        try {
            Method methodPay = cpsClass.getMethod("pay", Map.class, Context.class);
            methodPay.invoke(cpsInstance, params, context);
        } catch (Exception e) {
            e.printStackTrace();
            log += ", Exception:" + e.getMessage();
        }
        // The call is reported whether or not it succeeded
        AdReportRequest httpRequestParams =
                new AdReportRequest(context.getApplicationContext(), "okplatform", "2", log);
        // The request goes out after the pay attempt, with the fixed values "okplatform" and "2"
        // and the built log text.
        RequestManager.request(httpRequestParams, null, false);
    }
}
