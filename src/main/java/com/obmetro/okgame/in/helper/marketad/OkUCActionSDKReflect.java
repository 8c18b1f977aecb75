/*
 * Forwards app launch, registration, login, payment and exit events to GismSDK by reflection,
 * naming its classes only as strings; each method catches the checked reflection exceptions,
 * prints them and skips the rest of its work. init builds a GismConfig from AdConfig values, calls
 * GismSDK.init, requests the OAID through a dynamic-proxy callback and records the setup as text
 * in registerInfo. activateApp appends each launch call to that text. registerEvent and loginEvent
 * share reportRegister, which sends the text once as a type "0" record; registerEvent also sends
 * type "1" records and payEvent type "2" records, all tagged "uc". Every record takes its context
 * from the Application saved in init, so init with an Application has to come first.
 */
package com.obmetro.okgame.in.helper.marketad;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import okxx.delegate.ActivityDelegate;
import sdk.util.AdConfig;
import okxx.adreport.AdReportRequest;
import okxx.http.RequestManager;

/**
 * UC信息流广告SDK(Gism)事件上报适配，通过反射调用
 */
public class OkUCActionSDKReflect implements ActivityDelegate {
    private String registerInfo = "";
    private boolean registered = false;
    private String oaid = "";

    /**
     * Set only in init. The registration, register and pay records all take their context from
     * here.
     */
    private Application application;

    @Override
    public void init(Object param) {
        Log.i("OkUCActionSDKReflect", "init: call");
        // Any other argument skips all setup and leaves application null.
        if (param instanceof Application) {
            this.application = (Application) param;
            // The three values are read before any reflection, so they are fetched even when
            // GismSDK is absent.
            String ucAdAppId = AdConfig.getUcAdAppId(application.getApplicationContext());
            String ucAdAppName = AdConfig.getUcAdAppName(application.getApplicationContext());
            String okAdId = AdConfig.getAdId(application.getApplicationContext());
            try {
                Class gismConfigClass = Class.forName("com.gism.sdk.GismConfig");
                // Static factory on GismConfig that takes the Application itself; it is invoked
                // with a null receiver.
                Method gismConfigNewBuilder =
                        gismConfigClass.getDeclaredMethod("newBuilder", Application.class);
                Object builderObject = gismConfigNewBuilder.invoke(null, application);

                // getDeclaredMethod searches only the methods declared in the builder's own
                // runtime class, not inherited ones.
                Method gismBuilderAppId =
                        builderObject.getClass().getDeclaredMethod("appID", String.class);
                Method gismBuilderAppName =
                        builderObject.getClass().getDeclaredMethod("appName", String.class);
                Method gismBuilderAppChannel =
                        builderObject.getClass().getDeclaredMethod("appChannel", String.class);

                // Return values are ignored, and the same builderObject is built below. The ad id
                // is passed as the app channel.
                gismBuilderAppId.invoke(builderObject, ucAdAppId);
                gismBuilderAppName.invoke(builderObject, ucAdAppName);
                gismBuilderAppChannel.invoke(builderObject, okAdId);

                Method gismBuilderBuild =
                        builderObject.getClass().getDeclaredMethod("build");

                Object ucConfig = gismBuilderBuild.invoke(builderObject);

                Class gismSdkClass = Class.forName("com.gism.sdk.GismSDK");
                Method gismSdkInit = gismSdkClass.getDeclaredMethod("init", gismConfigClass);
                // GismSDK.init runs before the OAID request below, so a failure here also skips
                // that request.
                gismSdkInit.invoke(null, ucConfig);

                // 通过动态代理实现OAID获取回调
                Class gismOaidClass = Class.forName("com.gism.sdk.callback.onOaidGetCallback");
                Object oaidCallback = Proxy.newProxyInstance(OkUCActionSDKReflect.class.getClassLoader(), new Class[]{gismOaidClass}, new InvocationHandler() {
                    // Each one-argument call on the proxy is taken as the OAID result: the
                    // argument is cast to String and stored, replacing any earlier value. Null is
                    // always returned.
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (args.length == 1) {
                            OkUCActionSDKReflect.this.oaid = (String) args[0];
                            if (TextUtils.isEmpty(OkUCActionSDKReflect.this.oaid)) {
                                Log.i("OkUCActionSDKReflect", "invoke: currentOaidValue is empty");
                            } else {
                                Log.i("OkUCActionSDKReflect", "invoke: currentOaidValue = " + OkUCActionSDKReflect.this.oaid);
                            }
                        }
                        return null;
                    }
                });
                Method gismGetOaidMethod = gismSdkClass.getDeclaredMethod("getOaid", gismOaidClass);
                // The proxy is handed to getOaid, and the value arrives whenever GismSDK calls it.
                // reportRegister appends the OAID only if it has already been stored.
                gismGetOaidMethod.invoke(null, oaidCallback);

                // Reached only when all calls above returned. It replaces registerInfo rather than
                // appending to it, so launch lines added by an earlier activateApp are dropped.
                this.registerInfo = String.format("GismSDK.init(GismConfig.newBuilder(application)" +
                        ".appID(ucAdAppId=%s)" +
                        ".appName(ucAdAppName=%s)" +
                        ".appChannel(okAdId=%s)" +
                        ".build());", ucAdAppId, ucAdAppName, okAdId);
            } catch (ClassNotFoundException | NoSuchMethodException e) {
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

    }
    @Override
    public void setUserUniqueId(String message) {
        // Only logs; the id is not passed to GismSDK.
        Log.i("OkUCActionSDKReflect", "setUserUniqueID: call");
    }

    @Override
    public void activateApp(Activity activity) {
        try {
            Log.i("OkUCActionSDKReflect", "activateApp: call");
            Class gismSdkClass = Class.forName("com.gism.sdk.GismSDK");
            // Static no-argument method, invoked with a null receiver.
            Method gismLaunchAppMethod = gismSdkClass.getDeclaredMethod("onLaunchApp");

            gismLaunchAppMethod.invoke(null);
            // Appended on every call, and only after onLaunchApp returned; for example, two
            // launches add two "GismSDK.onLaunchApp();" lines. Because the type "0" record is sent
            // only once, only launches before the first reportRegister reach it.
            registerInfo = String.format("%s\nGismSDK.onLaunchApp();", registerInfo);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    //loading事件直接进行注册上报
    @Override
    public void registerEvent(Activity activity) {
        // Sends the type "0" record at most once; the register event and the type "1" record below
        // are sent on every call.
        reportRegister();
        try {
            //UC注册事件上报，代表用户注册成功
            Log.i("OkUCActionSDKReflect", "registerEvent:GismSDK onEvent onRegisterEvent ");
            Class gismSdkClass = Class.forName("com.gism.sdk.GismSDK");
            Class<?> gismBuilderClass = Class.forName("com.gism.sdk.GismEventBuilder");
            Class<?> gismEventClass = Class.forName("com.gism.sdk.event.IGismEvent");
            //首先创建注册事件builder对象
            Method gismOnRegisterEvent = gismBuilderClass.getDeclaredMethod("onRegisterEvent");
            // onRegisterEvent is a static factory that returns the event builder.
            Object builderObject = gismOnRegisterEvent.invoke(null);

            // getMethod, unlike the getDeclaredMethod calls in init, also finds public inherited
            // methods of the builder.
            Method gismIsRegisterSuccess = builderObject.getClass().getMethod("isRegisterSuccess", boolean.class);
            gismIsRegisterSuccess.invoke(builderObject, true);
            Method gismRegisterType =
                    builderObject.getClass().getMethod("registerType", String.class);
            gismRegisterType.invoke(builderObject, "register");
            Method gismBuilderBuild = builderObject.getClass().getMethod("build");
            Object eventObject = gismBuilderBuild.invoke(builderObject);

            Method gismSdkOnEvent = gismSdkClass.getDeclaredMethod("onEvent", gismEventClass);
            // The built event is passed to onEvent(IGismEvent). The type "1" record below is sent
            // only if this call returned.
            gismSdkOnEvent.invoke(null, eventObject);
            //上报回传记录
            RequestManager.request(new AdReportRequest(application.getApplicationContext(), "uc",
                    "1", "GismSDK.onEvent(GismEventBuilder.onRegisterEvent()" +
                    ".isRegisterSuccess(true)" +
                    ".registerType(\"register\")" +
                    ".build());"), null, false);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause(Activity activity) {
        // Only logs; GismSDK is not told about page pause or resume.
        Log.i("OkUCActionSDKReflect", "onPause: call");
    }

    @Override
    public void onResume(Activity activity) {
        Log.i("OkUCActionSDKReflect", "onResume: call");
    }

    @Override
    public void loginEvent(Activity activity) {
        // Sends only the one-time registration record, without a register event.
        reportRegister();
    }

    @Override
    public void exit(Activity activity) {
        try {
            Class gismSdkClass = Class.forName("com.gism.sdk.GismSDK");
            Method gismExitAppMethod = gismSdkClass.getDeclaredMethod("onExitApp");
            // Static no-argument onExitApp; the activity is not used.
            gismExitAppMethod.invoke(null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startApp(Activity activity) {
        // Only logs; launches are reported by activateApp instead.
        Log.i("OkUCActionSDKReflect", "startApp: call");
    }

    @Override
    public void payEvent(String message) {
        try {
            Log.i("OkUCActionSDKReflect", "payEvent: GismSDK onEvent onPayEvent , price -> " + message);
            // Stays 0 when message is null, empty or not an integer. For example, "30" gives 30,
            // while "9.99" makes parseInt throw and the payment is still reported as 0.
            int value = 0;
            try {
                if (!TextUtils.isEmpty(message)) {
                    value = Integer.parseInt(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reads the ad id through the Application saved by init, and that id becomes the pay
            // channel name.
            String okAdId = AdConfig.getAdId(application);
            Class gismSdkClass = Class.forName("com.gism.sdk.GismSDK");
            Class<?> gismEventClass = Class.forName("com.gism.sdk.event.IGismEvent");
            Class<?> gismBuilderClass = Class.forName("com.gism.sdk.GismEventBuilder");
            Method gismOnPayEvent = gismBuilderClass.getDeclaredMethod("onPayEvent");

            Object builderObject = gismOnPayEvent.invoke(null);
            Method gismIsPaySuccess = builderObject.getClass().getMethod("isPaySuccess", boolean.class);
            Method gismPayAmount = builderObject.getClass().getMethod("payAmount", float.class);
            Method gismPayChannelName = builderObject.getClass().getMethod("payChannelName", String.class);

            gismIsPaySuccess.invoke(builderObject, true);
            // The int is turned into a float through its text, matching payAmount(float); for
            // example, 30 becomes "30" and then 30.0f.
            gismPayAmount.invoke(builderObject, Float.parseFloat(String.valueOf(value)));
            gismPayChannelName.invoke(builderObject, okAdId);

            Method gismBuilderBuild = builderObject.getClass().getMethod("build");
            Object eventObject = gismBuilderBuild.invoke(builderObject);

            Method gismSdkOnEvent = gismSdkClass.getDeclaredMethod("onEvent", gismEventClass);
            gismSdkOnEvent.invoke(null, eventObject);
            // For value 30 and ad id "7", the text ends
            // ".payAmount(value=30).payChannelName(okAdId=7).build());".
            String eventInfo = String.format("GismSDK.onEvent(GismEventBuilder.onPayEvent()" +
                    ".isPaySuccess(true)" +
                    ".payAmount(value=%s)" +
                    ".payChannelName(okAdId=%s)" +
                    ".build());", value, okAdId);
            // Sent only when onEvent returned; payEvent is the only method that sends type "2".
            RequestManager.request(new AdReportRequest(application.getApplicationContext(), "uc", "2", eventInfo), null, false);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    //注册上报
    private synchronized void reportRegister() {
        // Synchronized check-and-set, so registerEvent and loginEvent together send the type "0"
        // record only once. The OAID is appended only if it has already arrived, e.g. registerInfo
        // "X" with oaid "o1" gives "X, ucOaid=o1".
        if (!registered) {
            // Set before the request is built, so each instance attempts the registration record
            // at most once.
            registered = true;
            if (!TextUtils.isEmpty(oaid)) {
                registerInfo =
                        String.format("%s, ucOaid=%s", registerInfo, oaid);
            }
            // Sends registerInfo, now including any OAID, with the context of the Application
            // saved in init.
            RequestManager.request(new AdReportRequest(application.getApplicationContext(),
                    "uc", "0", registerInfo), null, false);
        }
    }
}
