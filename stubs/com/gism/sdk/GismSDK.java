// Stand-in for UC's Gism conversion SDK entry (com.gism.sdk.GismSDK), which OkUCActionSDKReflect reaches
// by reflection: only the members it calls; each records what it was told in `events`.
package com.gism.sdk;

import com.gism.sdk.callback.onOaidGetCallback;
import com.gism.sdk.event.IGismEvent;

import java.util.ArrayList;
import java.util.List;

public class GismSDK {

    public static final List<String> events = new ArrayList<>();
    /** The device id this stand-in hands getOaid's callback. */
    public static String oaid = "uc-oaid-1";

    private static synchronized void record(String event) {
        events.add(event);
    }

    public static void init(GismConfig config) {
        record("init " + config);
    }

    public static void getOaid(onOaidGetCallback callback) {
        record("getOaid");
        callback.onOaidGet(oaid);
    }

    public static void onLaunchApp() {
        record("onLaunchApp");
    }

    public static void onExitApp() {
        record("onExitApp");
    }

    public static void onEvent(IGismEvent event) {
        record("onEvent " + event);
    }
}
