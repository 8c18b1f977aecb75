/*
 * Forwards lifecycle, registration, login and payment events to the TurboAgent library by
 * reflection, naming its classes only as strings; each method catches the checked reflection
 * exceptions, prints them and skips the rest of its work. init registers a dynamic-proxy OAID
 * listener, builds the TurboAgent configuration and records a text copy of that setup in
 * registerInfo. registerEvent and loginEvent share reportRegister, which sends that text, plus any
 * OAID already received, once as a type "0" record. registerEvent also sends type "1" records and
 * payEvent sends type "2" records, all tagged "kuaishou" through RequestManager. payEvent uses the
 * activity stored by activateApp, so activateApp has to run first.
 */
package com.obmetro.okgame.in.helper.marketad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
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
 * 快手信息流广告sdk事件上报适配，通过反射调用
 */
public class OkKuaiShouActionSDKReflect implements ActivityDelegate {
    private String registerInfo = "";
    private boolean registered = false;
    private String oaid = "";
    /**
     * True only after TurboAgent.init returned without an exception. Both init and activateApp
     * check it before initializing.
     */
    private boolean initialized = false;
    private Application application;
    /**
     * Set only by activateApp. payEvent takes the context for its record from this activity.
     */
    private Activity currentActivity;

    /**
     * A non-Application argument skips all setup and only logs. Otherwise the OAID listener is
     * registered again on every call, while TurboAgent.init runs only while initialized is false.
     */
    @Override
    public void init(Object param) {
        if (param instanceof Application) {
            this.application = (Application) param;
            try {
                // Class.forName throws ClassNotFoundException when the library is absent, and the
                // catch below turns that into a printed stack trace.
                Class turboAgentClass = Class.forName("com.kwai.monitor.log.TurboAgent");
                Class oaidListenerClass = Class.forName("com.kwai.monitor.log.OAIDListener");
                // 通过动态代理实现OAIDListener回调
                Object oaidListener = Proxy.newProxyInstance(OkKuaiShouActionSDKReflect.class.getClassLoader(), new Class[]{oaidListenerClass}, new InvocationHandler() {
                    // Handles every call made on the proxy. A call with exactly one argument is
                    // taken as the OAID callback, and its argument is cast to String and stored,
                    // replacing any earlier value. The return value is always null.
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (args.length == 1) {
                            OkKuaiShouActionSDKReflect.this.oaid = (String) args[0];
                            if (TextUtils.isEmpty(OkKuaiShouActionSDKReflect.this.oaid)) {
                                Log.i("OkKuaiShouActionSdk", "invoke: currentOaidValue is empty");
                            } else {
                                Log.i("OkKuaiShouActionSdk", "invoke: currentOaidValue = " + OkKuaiShouActionSDKReflect.this.oaid);
                            }
                        }
                        return null;
                    }
                });
                // getDeclaredMethod needs the exact parameter types (Context, OAIDListener); the
                // static method is then called with a null receiver.
                Method turboAgentRegisterOaidListener = turboAgentClass.getDeclaredMethod("registerOAIDListener", Context.class, oaidListenerClass);
                // If this call throws, control jumps to the catches and initTurboAgent is skipped
                // here; activateApp can still initialize later.
                turboAgentRegisterOaidListener.invoke(null, application.getApplicationContext(), oaidListener);

                // Guards against a second TurboAgent.init when init is called again after a
                // success.
                if (!initialized) {
                    initTurboAgent(application.getApplicationContext(), turboAgentClass);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        Log.i("OkKuaiShouActionSdk", "init: call");
    }

    /**
     * Builds a TurboConfig from AdConfig values and calls TurboAgent.init. A null context returns
     * without doing anything. Any reflection failure leaves initialized false, so a later init
     * or activateApp tries again.
     */
    private void initTurboAgent(Context context, Class<?> turboAgentClass) {
        // Leaves initialized false, so activateApp or another init can retry.
        if (context == null) {
            return;
        }
        try {
            // The ad id from AdConfig is passed to TurboAgent as the app channel.
            String ksAppId = AdConfig.getKsAppId(context);
            String ksAppName = AdConfig.getKsAppName(context);
            String okAdId = AdConfig.getAdId(context);
            Class turboConfigClass = Class.forName("com.kwai.monitor.log.TurboConfig");
            // The builder is a nested class, so its binary name joins the outer and inner names
            // with '$'.
            Class turboConfigBuilderClass = Class.forName("com.kwai.monitor.log.TurboConfig$TurboConfigBuilder");
            Method turboConfigBuilderCreate = turboConfigBuilderClass.getDeclaredMethod("create", Context.class);
            Object turboConfigBuilder = turboConfigBuilderCreate.invoke(null, context);

            // getMethod finds public methods, including inherited ones, on the builder's runtime
            // class. Each setter's return value is ignored, and the same builder object is built
            // afterwards.
            Method ksBuilderAppId = turboConfigBuilder.getClass().getMethod("setAppId", String.class);
            ksBuilderAppId.invoke(turboConfigBuilder, ksAppId);
            Method ksAppBuilderAppName = turboConfigBuilder.getClass().getMethod("setAppName", String.class);
            ksAppBuilderAppName.invoke(turboConfigBuilder, ksAppName);
            Method ksAppBuilderAppChannel = turboConfigBuilder.getClass().getMethod("setAppChannel", String.class);
            ksAppBuilderAppChannel.invoke(turboConfigBuilder, okAdId);

            // Debug mode is passed as true unconditionally, and the registerInfo text records it
            // the same way.
            Method ksAppBuilderEnableDebug = turboConfigBuilder.getClass().getMethod("setEnableDebug", boolean.class);
            ksAppBuilderEnableDebug.invoke(turboConfigBuilder, true);

            Method ksBuilderBuild = turboConfigBuilder.getClass().getMethod("build");
            Object ksTurboConfig = ksBuilderBuild.invoke(turboConfigBuilder);

            Method turboAgentInit = turboAgentClass.getDeclaredMethod("init", turboConfigClass);
            turboAgentInit.invoke(null, ksTurboConfig);

            // Replaces registerInfo with a readable copy of the init call. For example, app id
            // "1", name "N" and ad id "7" give lines ".setAppId(ksAppId=1)",
            // ".setAppName(ksAppName=N)" and ".setAppChannel(okAdId=7)". reportRegister later
            // sends this text, so if this point is never reached the registration record carries
            // registerInfo's initial value plus any OAID.
            registerInfo = String.format("TurboAgent.init(TurboConfig.TurboConfigBuilder.create(context)\n" +
                    ".setAppId(ksAppId=%s)\n" +
                    ".setAppName(ksAppName=%s)\n" +
                    ".setAppChannel(okAdId=%s)\n" +
                    ".setEnableDebug(true)\n" +
                    ".build());", ksAppId, ksAppName, okAdId);
            // Set last, so it becomes true only when every reflective call above returned.
            initialized = true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }
    /**
     * Only logs; the id is not passed on to TurboAgent.
     */
    @Override
    public void setUserUniqueId(String message) {
        Log.i("OkKuaiShouActionSdk", "setUserUniqueID: call");
    }

    /**
     * Initializes on demand if init did not manage to. Also stores the activity that payEvent
     * later uses.
     */
    @Override
    public void activateApp(Activity activity) {
        // Stored before the initialization check, so payEvent gets the latest activity even when
        // TurboAgent is already set up.
        currentActivity = activity;
        Log.i("OkKuaiShouActionSdk", "activateApp: call ");
        // Retries initialization after an earlier failure on the Application path, such as a null
        // context or a failed reflective call there.
        if (!initialized) {
            try {
                Class turboAgentClass = Class.forName("com.kwai.monitor.log.TurboAgent");
                initTurboAgent(activity.getApplicationContext(), turboAgentClass);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    //loading事件直接进行注册事件上报
    @Override
    public void registerEvent(Activity activity) {
        // Runs first and sends the type "0" record at most once; the onRegister call and the type
        // "1" record below happen on every call.
        reportRegister(activity);
        try {
            Log.i("OkKuaiShouActionSdk", "registerEvent: TurboAgent.onRegister()");
            Class turboAgentClass = Class.forName("com.kwai.monitor.log.TurboAgent");
            Method onRegister = turboAgentClass.getDeclaredMethod("onRegister");
            onRegister.invoke(null);

            // Reached only if onRegister returned, so a failed SDK call sends no type "1" record.
            RequestManager.request(new AdReportRequest(activity.getApplicationContext(), "kuaishou",
                    "1", "TurboAgent.onRegister();"), null, false);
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
        try {
            Log.i("OkKuaiShouActionSdk", "onPause: TurboAgent.onPagePause()");
            Class turboAgentClass = Class.forName("com.kwai.monitor.log.TurboAgent");
            // The class and method are looked up again on each call; nothing is cached between
            // lifecycle callbacks.
            Method pagePause = turboAgentClass.getDeclaredMethod("onPagePause", Activity.class);
            pagePause.invoke(null, activity);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume(Activity activity) {
        try {
            Log.i("OkKuaiShouActionSdk", "onResume: TurboAgent.onPageResume()");
            Class turboAgentClass = Class.forName("com.kwai.monitor.log.TurboAgent");
            // Same lookup as onPause, but it targets onPageResume with the resumed activity.
            Method pageResume = turboAgentClass.getDeclaredMethod("onPageResume", Activity.class);
            pageResume.invoke(null, activity);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loginEvent(Activity activity) {
        // Sends only the one-time registration record; unlike registerEvent, it calls no
        // TurboAgent method.
        reportRegister(activity);
    }

    /**
     * Unregisters the OAID listener added in init.
     */
    @Override
    public void exit(Activity activity) {
        try {
            Class turboAgentClass = Class.forName("com.kwai.monitor.log.TurboAgent");
            // Static no-argument method, invoked with a null receiver.
            Method unRegisterOaidListener = turboAgentClass.getDeclaredMethod("unRegisterOAIDListener");
            unRegisterOaidListener.invoke(null);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startApp(Activity activity) {
        try {
            Log.i("OkKuaiShouActionSdk", "startApp: call");
            Class turboAgentClass = Class.forName("com.kwai.monitor.log.TurboAgent");
            // Calls TurboAgent.onAppActive with no arguments; the activity is not used.
            Method appActive = turboAgentClass.getDeclaredMethod("onAppActive");
            appActive.invoke(null);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void payEvent(String message) {
        try {
            Log.i("OkKuaiShouActionSdk", "payEvent: TurboAgent.onPay , price -> " + message);
            // Stays 0 when message is null, empty or not an integer. For example, "30" gives 30,
            // while "9.99" makes parseInt throw and the payment is still reported with 0.
            int value = 0;
            try {
                if (!TextUtils.isEmpty(message)) {
                    value = Integer.parseInt(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Class turboAgentClass = Class.forName("com.kwai.monitor.log.TurboAgent");
            Method onPay = turboAgentClass.getDeclaredMethod("onPay", double.class);
            // The int is turned into a double through its text, matching the onPay(double)
            // signature; for example, 30 becomes "30" and then 30.0.
            onPay.invoke(null, Double.parseDouble(String.valueOf(value)));

            // For value 30 this gives "TurboAgent.onPay(value=30);".
            String eventInfo = String.format("TurboAgent.onPay(value=%s);", "" + value);
            // Record type "2", built with the context of the activity stored by activateApp.
            RequestManager.request(new AdReportRequest(currentActivity.getApplicationContext(),
                    "kuaishou", "2", eventInfo), null, false);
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
    private synchronized void reportRegister(Activity activity) {
        // Synchronized check-and-set, so registerEvent and loginEvent together send the type "0"
        // record only once. The OAID is appended only if it has already arrived, e.g. registerInfo
        // "X" with oaid "o1" gives "X, kuaiShouOaid=o1".
        if (!registered) {
            // Set before the request is built, so each instance attempts the registration record
            // at most once.
            registered = true;
            if (!TextUtils.isEmpty(oaid)) {
                // Overwrites the field itself, so the OAID stays part of registerInfo.
                registerInfo =
                        String.format("%s, kuaiShouOaid=%s", registerInfo, oaid);
            }
            RequestManager.request(new AdReportRequest(activity.getApplicationContext(),
                    "kuaishou", "0", registerInfo), null, false);
        }
    }
}
