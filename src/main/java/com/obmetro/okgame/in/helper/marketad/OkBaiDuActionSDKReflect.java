/*
 * Adapts the ActivityDelegate events to the Baidu action SDK without linking it. Every call looks
 * up com.baidu.mobads.action.BaiduAction by name and invokes its static methods, so a build
 * without that SDK only prints stack traces. init must run first with the Application, because the
 * register and payment records take their context from the stored application. Each SDK call is
 * matched by an AdReportRequest tagged "baidu": "0" once with the init text, "1" for each register
 * and "2" for each purchase.
 */
package com.obmetro.okgame.in.helper.marketad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import okxx.adreport.AdReportRequest;
import okxx.delegate.ActivityDelegate;
import okxx.http.RequestManager;
import sdk.util.AdConfig;

/**
 * 百度(oCPC)行为数据上报适配，通过反射调用 com.baidu.mobads.action.BaiduAction
 */
public class OkBaiDuActionSDKReflect implements ActivityDelegate {
    /**
     * Text of the BaiduAction.init call with the values used; payload of the one-time "0" record.
     */
    private String registerInfo = "";
    /**
     * Set once the "0" record has been sent, so it goes out at most once per instance.
     */
    private boolean registered = false;
    /**
     * Set only in init; every record takes its context from here.
     */
    private Application application;

    /**
     * Reads a public static String constant of a Baidu class, e.g. ActionType.REGISTER.
     */
    private static String constant(String className, String fieldName) throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException {
        // getField finds only public fields, and get(null) works because the field is static; a
        // missing class or field surfaces as the checked exceptions the callers catch.
        return (String) Class.forName(className).getField(fieldName).get(null);
    }

    @Override
    public void init(Object param) {
        Log.i("OkBaiDuActionSDKReflect", "init: call");
        // Any other argument, including null, leaves application null and registerInfo empty.
        if (param instanceof Application) {
            this.application = (Application) param;
            // Both values are read through AdConfig with the application context; the set id is
            // parsed to a long below, so null, empty or non-numeric text throws
            // NumberFormatException.
            String actionSetId = AdConfig.getBaiduActionSetId(application.getApplicationContext());
            String secretKey = AdConfig.getBaiduSecretKey(application.getApplicationContext());
            try {
                Class baiduActionClass = Class.forName("com.baidu.mobads.action.BaiduAction");
                // The lookup names the exact parameter list (Context, long, String); invoke
                // unboxes the Long from parseLong into the primitive long.
                Method init = baiduActionClass.getDeclaredMethod("init", Context.class, long.class, String.class);
                // The action set id is numeric; parse errors are caught below like a missing SDK.
                init.invoke(null, application.getApplicationContext(), Long.parseLong(actionSetId), secretKey);
                // Written only if init succeeded. A failure keeps the previous value.
                registerInfo = String.format("BaiduAction.init(context, userActionSetId=%s, appSecretKey=%s);", actionSetId, secretKey);
            } catch (ClassNotFoundException | NoSuchMethodException | NumberFormatException e) {
                // Every failure is only printed, so init returns normally, and application stays
                // set because it was assigned before the try.
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            Class baiduActionClass = Class.forName("com.baidu.mobads.action.BaiduAction");
            Method onRequestPermissionsResult = baiduActionClass.getDeclaredMethod("onRequestPermissionsResult", int.class, String[].class, int[].class);
            onRequestPermissionsResult.invoke(null, requestCode, permissions, grantResults);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only logs; the user ID is not passed to the Baidu SDK.
     */
    @Override
    public void setUserUniqueId(String message) {
        Log.i("OkBaiDuActionSDKReflect", "setUserUniqueID: call");
    }

    @Override
    public void activateApp(Activity activity) {
        // 百度SDK在 init 后自行上报激活
        Log.i("OkBaiDuActionSDKReflect", "activateApp: call");
    }

    //loading事件直接进行注册上报
    @Override
    public void registerEvent(Activity activity) {
        // The "0" record goes out only the first time; the register action and its "1" record on
        // every call.
        reportRegister();
        try {
            Log.i("OkBaiDuActionSDKReflect", "registerEvent: BaiduAction.logAction(REGISTER)");
            Class baiduActionClass = Class.forName("com.baidu.mobads.action.BaiduAction");
            Method logAction = baiduActionClass.getDeclaredMethod("logAction", String.class);
            // The action name is read from ActionType.REGISTER at run time, so the string always
            // matches the loaded SDK's constant.
            logAction.invoke(null, constant("com.baidu.mobads.action.ActionType", "REGISTER"));
            // Sent only after logAction returned; if the SDK call throws, no "1" record goes out
            // for this call.
            RequestManager.request(new AdReportRequest(application.getApplicationContext(), "baidu",
                    "1", "BaiduAction.logAction(ActionType.REGISTER);"), null, false);
        } catch (ClassNotFoundException | NoSuchMethodException | NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause(Activity activity) {
        Log.i("OkBaiDuActionSDKReflect", "onPause: call");
    }

    @Override
    public void onResume(Activity activity) {
        Log.i("OkBaiDuActionSDKReflect", "onResume: call");
    }

    /**
     * Login sends only the one-time "0" record shared with registerEvent: whichever of the two
     * runs first sends it.
     */
    @Override
    public void loginEvent(Activity activity) {
        reportRegister();
    }

    @Override
    public void exit(Activity activity) {
        Log.i("OkBaiDuActionSDKReflect", "exit: call");
    }

    @Override
    public void startApp(Activity activity) {
        Log.i("OkBaiDuActionSDKReflect", "startApp: call");
    }

    /**
     * The price arrives in whole yuan; Baidu takes the purchase money in fen, multiplied by the
     * configured BAIDU_PAY_WEIGHTS.
     */
    @Override
    public void payEvent(String message) {
        try {
            Log.i("OkBaiDuActionSDKReflect", "payEvent: BaiduAction.logAction(PURCHASE) , price -> " + message);
            // Empty or unparsable text, e.g. "6.5", leaves value at 0, and the purchase is still
            // logged and reported with money 0.
            int value = 0;
            try {
                if (!TextUtils.isEmpty(message)) {
                    value = Integer.parseInt(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Example: price "6" with a weight of 2 gives 6 * 100 * 2 = 1200.
            int money = value * 100 * AdConfig.getBaiduPayWeight(application);
            JSONObject actionParam = new JSONObject();
            // ActionParam$Key is the binary name of the nested Key class, which Class.forName
            // needs for nested classes.
            actionParam.put(constant("com.baidu.mobads.action.ActionParam$Key", "PURCHASE_MONEY"), money);

            Class baiduActionClass = Class.forName("com.baidu.mobads.action.BaiduAction");
            // This is the two-argument overload that takes the parameter JSON, distinct from the
            // one-argument logAction used for REGISTER.
            Method logAction = baiduActionClass.getDeclaredMethod("logAction", String.class, JSONObject.class);
            logAction.invoke(null, constant("com.baidu.mobads.action.ActionType", "PURCHASE"), actionParam);

            String eventInfo = String.format("BaiduAction.logAction(ActionType.PURCHASE, {PURCHASE_MONEY=%s});", money);
            RequestManager.request(new AdReportRequest(application.getApplicationContext(), "baidu", "2", eventInfo), null, false);
        } catch (ClassNotFoundException | NoSuchMethodException | NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //注册上报
    private synchronized void reportRegister() {
        // synchronized makes the check and the flag update one step, so registerEvent and
        // loginEvent racing still send one record. The flag is set before the request, so a failed
        // send is not retried, and registerInfo is taken as it stands at that first call.
        if (!registered) {
            registered = true;
            RequestManager.request(new AdReportRequest(application.getApplicationContext(),
                    "baidu", "0", registerInfo), null, false);
        }
    }
}
