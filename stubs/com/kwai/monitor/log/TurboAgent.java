// Stand-in for Kuaishou's conversion SDK entry (com.kwai.monitor.log.TurboAgent), which
// OkKuaiShouActionSDKReflect reaches by reflection: only the members it calls; each records what it was
// told in `events`.
package com.kwai.monitor.log;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TurboAgent {

    public static final List<String> events = new ArrayList<>();
    /** The device id this stand-in hands a registered OAID listener. */
    public static String oaid = "kuaishou-oaid-1";

    private static synchronized void record(String event) {
        events.add(event);
    }

    public static void registerOAIDListener(Context context, OAIDListener listener) {
        record("registerOAIDListener");
        listener.OnOAIDValid(oaid);
    }

    public static void unRegisterOAIDListener() {
        record("unRegisterOAIDListener");
    }

    public static void init(TurboConfig config) {
        record("init " + config);
    }

    public static void onAppActive() {
        record("onAppActive");
    }

    public static void onPageResume(Activity activity) {
        record("onPageResume " + activity.getClass().getSimpleName());
    }

    public static void onPagePause(Activity activity) {
        record("onPagePause " + activity.getClass().getSimpleName());
    }

    public static void onRegister() {
        record("onRegister");
    }

    public static void onPay(double amount) {
        record("onPay " + amount);
    }
}
