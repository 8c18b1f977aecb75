// Stand-in for ByteDance's AppLog (com.bytedance.applog.AppLog), which TouTiaoActionSDKReflect reaches by
// reflection: only the members it calls; each records what it was told in `events`.
package com.bytedance.applog;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AppLog {

    /** What the SDK was told, in order (also GameReportHelper's events). */
    public static final List<String> events = new ArrayList<>();
    /** The device id this stand-in hands the OAID observer. */
    public static String oaid = "bytedance-oaid-1";

    public static synchronized void record(String event) {
        events.add(event);
    }

    public static void init(Context context, InitConfig config) {
        record("init " + config);
    }

    public static void setOaidObserver(IOaidObserver observer) {
        record("setOaidObserver");
        observer.onOaidLoaded(new IOaidObserver.Oaid(oaid));
    }

    public static void onResume(Context context) {
        record("onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        record("onPause " + context.getClass().getSimpleName());
    }

    /**
     * Only records the event; ByteDance's AppLog also uploads it.
     */
    public static void onEventV3(String event) {
        record("onEventV3 " + event);
    }

    public static void setUserUniqueID(String id) {
        record("setUserUniqueID " + id);
    }
}
