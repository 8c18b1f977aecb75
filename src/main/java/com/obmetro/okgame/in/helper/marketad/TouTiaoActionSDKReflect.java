/*
 * Connects the host's activity lifecycle and game-event callbacks to the AppLog library, which it
 * reaches only by reflection. A missing class or method is caught and printed instead of stopping
 * the host. init stores the Application, builds and applies an InitConfig, starts AppLog and
 * registers a dynamic-proxy observer that writes the OAID into the oaid field. The log string is
 * shared state: init sets it, startApp and activateApp append to it, and reportOnce sends it with
 * the single "0" report. registerEvent and payEvent send their own "1" and "2" reports through
 * RequestManager, so init must run before reportOnce or payEvent.
 */
package com.obmetro.okgame.in.helper.marketad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import sdk.util.AdConfig;
import okxx.delegate.ActivityDelegate;
import okxx.http.RequestManager;
import okxx.adreport.AdReportRequest;

public class TouTiaoActionSDKReflect implements ActivityDelegate {
    /**
     * Set only inside reportOnce, under its lock, so loginEvent and registerEvent together send at
     * most one "0" report per instance.
     */
    public boolean reported = false;
    /**
     * Sends the "0" report at most once per instance. The flag is set before the request, so a
     * later call never retries, even if this one fails. Needs init to have stored the
     * Application first.
     */
    public final synchronized void reportOnce() {
        if (reported) {
            return;
        }
        reported = true;
        // The OAID is added only if the observer has already delivered it; for example, log
        // "AppLog.init(...)" with oaid "abc" becomes "AppLog.init(...), ttOaid=abc".
        if (!TextUtils.isEmpty(oaid)) {
            log = String.format("%s, ttOaid=%s", log, oaid);
        }
        RequestManager.request(new AdReportRequest(application.getApplicationContext(), "jrtt", "0", log), null, false);
    }

    /**
     * Stays null until init receives an Application.
     */
    public Application application;
    /**
     * init replaces this text rather than appending to it, so anything startApp or activateApp
     * appended before init is lost.
     */
    public String log = "";
    @Override
    public void init(Object data) {
        // Any other argument, null included, is ignored, and AppLog is then never initialised.
        if (!(data instanceof Application)) {
            return;
        }
        application = (Application) data;
        Log.i("TouTiaoActionSDKReflect", "TouTiaoActionSDKReflect init is called");
        try {
            Class<?> initConfig = Class.forName("com.bytedance.applog.InitConfig");

            String channelId = AdConfig.getAdId(application.getApplicationContext());
            // The channel is the platform and the ad id joined by an underscore; platform "p" with
            // ad id "7" gives "p_7".
            String channel = String.format("%s_%s", AdConfig.getPlatform(application.getApplicationContext()), channelId);
            String touTiaoAppId = AdConfig.getTouTiaoAppId(application.getApplicationContext());

            Log.i("TouTiaoActionSDKReflect", String.format("toutiao_appId = %s ，toutiao_channel = %s", touTiaoAppId, channel));
            // The two-String constructor is matched by exact parameter types; if it is absent, the
            // NoSuchMethodException is caught below and no later step of init runs.
            Constructor<?> con = initConfig.getConstructor(new Class[] {String.class, String.class});
            Object config = con.newInstance(touTiaoAppId, channel);
            // All setters act on the config object before it is passed to AppLog.init below.
            Method setUriConfig = initConfig.getMethod("setUriConfig", int.class);
            setUriConfig.invoke(config, 0);
            Method enablePlay = initConfig.getMethod("setEnablePlay", boolean.class);
            enablePlay.invoke(config, true);
            Method abEnable = initConfig.getMethod("setAbEnable", boolean.class);
            abEnable.invoke(config, false);

            Method autoStart = initConfig.getMethod("setAutoStart", boolean.class);
            autoStart.invoke(config, true);
            Class<?> applog = Class.forName("com.bytedance.applog.AppLog");
            // The method is static, so it is invoked with a null receiver.
            Method init = applog.getDeclaredMethod("init", new Class[] {Context.class, initConfig});
            init.invoke(null, application.getApplicationContext(), config);


            // The observer interface cannot be named at compile time without the library, so a
            // dynamic proxy implements it.
            Class<?> oaidObserverClass = Class.forName("com.bytedance.applog.IOaidObserver");
            // Stores the OAID delivered by the SDK so it can be attached to the first report
            Object oaidObserverProxy = Proxy.newProxyInstance(TouTiaoActionSDKReflect.class.getClassLoader(),
                    new Class[] { oaidObserverClass }, new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            // Any call on the proxy with a different argument count is ignored:
                            // Object's own methods (hashCode, toString) are answered by this
                            // handler, the rest return null.
                            if (args == null || args.length != 1) {
                                return method.getDeclaringClass() == Object.class ? method.invoke(this, args) : null;
                            }
                            // getField finds a public field named id on the argument's runtime
                            // class; its value is cast to String and replaces any earlier OAID.
                            Object oaidData = args[0];
                            oaidData.getClass().getField("id").setAccessible(true);
                            // This writes the outer oaid field that reportOnce reads when it
                            // builds its report.
                            setOaid((String) oaidData.getClass().getField("id").get(oaidData));
                            if (TextUtils.isEmpty(getOaid())) {
                                Log.i("TouTiaoActionSDKReflect","invoke: currentOaidValue is empty");
                            } else {
                                Log.i("TouTiaoActionSDKReflect","invoke: currentOaidValue = " + getOaid());
                            }
                            return null;
                        }
                    });

            Method setOaidObserver = applog.getDeclaredMethod("setOaidObserver", new Class[]{oaidObserverClass});
            // setOaidObserver is invoked on a fresh instance made by newInstance, which needs an
            // accessible no-argument constructor; failures are caught by the handlers below.
            setOaidObserver.invoke(applog.newInstance(), oaidObserverProxy);
            // This is reached only if every reflective step above succeeded, so after a failure
            // log keeps its earlier value, which is empty at first.
            log = String.format("AppLog.init(application.getApplicationContext(), config=InitConfig(appId=%s, channel=%s));", touTiaoAppId, channel);

        } catch (ClassNotFoundException e) {
            // Each handler only prints; init returns normally, and later callbacks then fail their
            // own lookups the same way.
            e.printStackTrace();
            Log.i("TouTiaoActionSDKReflect", "TouTiaoActionSDKReflect there is no com.bytedance.applog.InitConfig exist");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause(Activity context) {
        try {
            Log.i("TouTiaoActionSDKReflect", "onPause is called");
            Class<?> applog = Class.forName("com.bytedance.applog.AppLog");
            Method onPause = applog.getDeclaredMethod("onPause", Context.class);
            onPause.invoke(null, context);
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
    public void onResume(Activity context) {
        try {
            Log.i("TouTiaoActionSDKReflect", "onResume is called");
            Class<?> applog = Class.forName("com.bytedance.applog.AppLog");
            Method onResume = applog.getDeclaredMethod("onResume", Context.class);
            onResume.invoke(null, context);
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

    /**
     * Nothing is forwarded to AppLog on exit.
     */
    @Override
    public void exit(Activity context) {

    }

    @Override
    public void loginEvent(Activity context) {
        reportOnce();
    }

    @Override
    public void startApp(Activity context) {
        try {
            Log.i("TouTiaoActionSDKReflect", "TouTiaoActionSDKReflect startApp is called");
            Class<?> appLog = Class.forName("com.bytedance.applog.AppLog");
            Method onEventV3 = appLog.getDeclaredMethod("onEventV3", new Class[] {String.class});
            // The line appended below is added only if this invocation returned without an
            // exception.
            onEventV3.invoke(null, "startApp");
            log = String.format("%s\nAppLog.onEventV3(\"active_app\");", log);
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
    public void activateApp(Activity context) {
        try {
            Log.i("TouTiaoActionSDKReflect", "TouTiaoActionSDKReflect activateApp is called");
            Class<?> appLog = Class.forName("com.bytedance.applog.AppLog");
            Method onEventV3 = appLog.getDeclaredMethod("onEventV3", new Class[] {String.class});
            onEventV3.invoke(null, "active_app");
            log = String.format("%s\nAppLog.onEventV3(\"active_app\");", log);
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
    public void setUserUniqueId(String message) {
        try {
            Log.i("TouTiaoActionSDKReflect", "setUserUniqueID is called");
            Class<?> appLog = Class.forName("com.bytedance.applog.AppLog");
            Method setUserUniqueID = appLog.getDeclaredMethod("setUserUniqueID", String.class);
            setUserUniqueID.invoke(null, message);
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
    public void registerEvent(Activity context) {
        // This runs first, so the "0" report is requested before the SDK register event and the
        // "1" report.
        reportOnce();
        try {
            Log.i("TouTiaoActionSDKReflect", "TouTiaoActionSDKReflect registerEvent is called");
            Class<?> gameReportHelper = Class.forName("com.bytedance.applog.GameReportHelper");
            Method onEventRegister = gameReportHelper.getDeclaredMethod("onEventRegister", String.class, boolean.class);
            onEventRegister.invoke(null, "acmeplay", true);
            // This uses the Activity's application context, and it is sent only if onEventRegister
            // returned normally, because an exception skips straight to the catch blocks.
            RequestManager.request(new AdReportRequest(context.getApplicationContext(), "jrtt", "1", "GameReportHelper.onEventRegister(\"acmeplay\", true)"), null, false);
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
    public void payEvent(String message) {
        try {
            Log.i("TouTiaoActionSDKReflect", "TouTiaoActionSDKReflect payEvent is called");

            // value stays 0 for a null, empty or non-integer message; "600" gives 600, while "6.5"
            // or "3000000000" throw NumberFormatException, which is caught, leaving 0.
            int value = 0;
            if (!TextUtils.isEmpty(message)) {
                try {
                    value = Integer.parseInt(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Class<?> gameReportHelper = Class.forName("com.bytedance.applog.GameReportHelper");
            // The lookup needs the exact eight parameter types, with int and boolean as
            // primitives; the boxed arguments passed below are unboxed by invoke.
            Method onEventPurchase = gameReportHelper.getDeclaredMethod("onEventPurchase", new Class[]{String.class, String.class, String.class, int.class, String.class, String.class, boolean.class, int.class});
            // The five String parameters get null, and value is passed last, after the constants 1
            // and true.
            onEventPurchase.invoke(null, null, null, null, 1, null, null,true, value);

            // The "2" report is requested only after the SDK call returns without an exception.
            String eventInfo = String.format("GameReportHelper.onEventPurchase(null, null, null, 1, null, null, true, value=%s);", value);
            // Uses the Application from init, not the Activity, so init must already have run.
            RequestManager.request(new AdReportRequest(application.getApplicationContext(), "jrtt", "2", eventInfo), null, false);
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }


    /**
     * Starts empty and is changed only by the observer proxy set up in init.
     */
    public String oaid = "";
    private String getOaid() {
        return oaid;
    }
    /**
     * Returns its argument, which the handler ignores.
     */
    private String setOaid(String id) {
        oaid = id;
        return id;
    }
}
