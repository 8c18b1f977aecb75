/*
 * Adapts the ActivityDelegate events to the GDT action SDK by reflection on
 * com.qq.gdt.action.GDTAction, so the app runs without that SDK and failures end as printed stack
 * traces. init must come first with the Application, whose context every report uses. Each SDK
 * call is matched by an AdReportRequest tagged "gdt": "0" once with the init text, "1" per
 * register and "2" per purchase. Unlike the Baidu adapter, activation and the user ID also reach
 * the SDK.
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
 * 广点通(GDT)用户行为数据源上报适配，通过反射调用 com.qq.gdt.action.GDTAction
 */
public class OkGDTActionSDKReflect implements ActivityDelegate {
    /**
     * Text of the GDTAction.init call with the values used; payload of the one-time "0" record.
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
     * Reads a public static String constant of a GDT class, e.g. ActionType.REGISTER.
     */
    private static String constant(String className, String fieldName) throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException {
        // Only public static fields can be read this way; get(null) relies on the field being
        // static.
        return (String) Class.forName(className).getField(fieldName).get(null);
    }

    @Override
    public void init(Object param) {
        Log.i("OkGDTActionSDKReflect", "init: call");
        // Any other argument, including null, leaves application null and registerInfo as it was.
        if (param instanceof Application) {
            this.application = (Application) param;
            String userActionSetId = AdConfig.getGdtUserActionSetId(application.getApplicationContext());
            String appSecretKey = AdConfig.getGdtAppSecretKey(application.getApplicationContext());
            try {
                Class gdtActionClass = Class.forName("com.qq.gdt.action.GDTAction");
                // Both ids are passed on as strings unchanged, so there is no number parsing here
                // and no NumberFormatException to catch.
                Method init = gdtActionClass.getDeclaredMethod("init", Context.class, String.class, String.class);
                init.invoke(null, application.getApplicationContext(), userActionSetId, appSecretKey);
                // Written only if init succeeded. A failure keeps the previous value.
                registerInfo = String.format("GDTAction.init(context, userActionSetId=%s, appSecretKey=%s);", userActionSetId, appSecretKey);
            } catch (ClassNotFoundException | NoSuchMethodException e) {
                // Failures are only printed, so later events still run; application stays set
                // because it was assigned before the try.
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Left empty: permission results are not forwarded to GDT.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void setUserUniqueId(String message) {
        try {
            Log.i("OkGDTActionSDKReflect", "setUserUniqueID: call");
            Class gdtActionClass = Class.forName("com.qq.gdt.action.GDTAction");
            Method setUserUniqueId = gdtActionClass.getDeclaredMethod("setUserUniqueId", String.class);
            // The ID is handed to the SDK as given; the class and method are looked up again on
            // every call.
            setUserUniqueId.invoke(null, message);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void activateApp(Activity activity) {
        try {
            Log.i("OkGDTActionSDKReflect", "activateApp: call");
            Class gdtActionClass = Class.forName("com.qq.gdt.action.GDTAction");
            Method logAction = gdtActionClass.getDeclaredMethod("logAction", String.class);
            // START_APP is logged on every activation, not only the first.
            logAction.invoke(null, constant("com.qq.gdt.action.ActionType", "START_APP"));
            // The activation line lands in the one-time "0" record only if activation ran before
            // the first register or login. Each activation appends another line, e.g. two give the
            // init line followed by two START_APP lines.
            registerInfo = String.format("%s\nGDTAction.logAction(ActionType.START_APP);", registerInfo);
        } catch (ClassNotFoundException | NoSuchMethodException | NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    //loading事件直接进行注册上报
    @Override
    public void registerEvent(Activity activity) {
        // The "0" record goes out only the first time; the register action and its "1" record on
        // every call.
        reportRegister();
        try {
            Log.i("OkGDTActionSDKReflect", "registerEvent: GDTAction.logAction(REGISTER)");
            Class gdtActionClass = Class.forName("com.qq.gdt.action.GDTAction");
            Method logAction = gdtActionClass.getDeclaredMethod("logAction", String.class);
            // Reads ActionType.REGISTER from the loaded SDK, so the action string matches its
            // constant.
            logAction.invoke(null, constant("com.qq.gdt.action.ActionType", "REGISTER"));
            // Sent only after logAction returned; if the SDK call throws, no "1" record goes out
            // for this call.
            RequestManager.request(new AdReportRequest(application.getApplicationContext(), "gdt",
                    "1", "GDTAction.logAction(ActionType.REGISTER);"), null, false);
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
        Log.i("OkGDTActionSDKReflect", "onPause: call");
    }

    @Override
    public void onResume(Activity activity) {
        Log.i("OkGDTActionSDKReflect", "onResume: call");
    }

    @Override
    public void loginEvent(Activity activity) {
        // Login sends only the one-time "0" record shared with registerEvent: whichever of the two
        // runs first sends it.
        reportRegister();
    }

    @Override
    public void exit(Activity activity) {
        Log.i("OkGDTActionSDKReflect", "exit: call");
    }

    @Override
    public void startApp(Activity activity) {
        Log.i("OkGDTActionSDKReflect", "startApp: call");
    }

    /**
     * The price arrives in whole yuan; GDT takes the purchase money in fen, multiplied by the
     * configured GDT_PAY_WEIGHTS.
     */
    @Override
    public void payEvent(String message) {
        try {
            Log.i("OkGDTActionSDKReflect", "payEvent: GDTAction.logAction(PURCHASE) , price -> " + message);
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
            // Example: price "30" with a weight of 1 gives 30 * 100 * 1 = 3000.
            int money = value * 100 * AdConfig.getGdtPayWeight(application);
            JSONObject actionParam = new JSONObject();
            // ActionParam$Key is the binary name of the nested Key class, the form Class.forName
            // needs.
            actionParam.put(constant("com.qq.gdt.action.ActionParam$Key", "PURCHASE_MONEY"), money);

            Class gdtActionClass = Class.forName("com.qq.gdt.action.GDTAction");
            // This is the two-argument overload that takes the parameter JSON, not the
            // one-argument form used for REGISTER and START_APP.
            Method logAction = gdtActionClass.getDeclaredMethod("logAction", String.class, JSONObject.class);
            logAction.invoke(null, constant("com.qq.gdt.action.ActionType", "PURCHASE"), actionParam);

            String eventInfo = String.format("GDTAction.logAction(ActionType.PURCHASE, {PURCHASE_MONEY=%s});", money);
            // Record "2" carries the same money figure that went to the SDK.
            RequestManager.request(new AdReportRequest(application.getApplicationContext(), "gdt", "2", eventInfo), null, false);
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
        // synchronized makes the check and the flag update one step, so concurrent register and
        // login calls still send one record. The flag is set before the request, so a failed send
        // is not retried.
        if (!registered) {
            registered = true;
            RequestManager.request(new AdReportRequest(application.getApplicationContext(),
                    "gdt", "0", registerInfo), null, false);
        }
    }
}
