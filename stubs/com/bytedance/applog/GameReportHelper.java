// Stand-in for ByteDance's game report helper (com.bytedance.applog.GameReportHelper), which
// TouTiaoActionSDKReflect reaches by reflection: only the members it calls; each records into AppLog.events.
package com.bytedance.applog;

public class GameReportHelper {

    public static void onEventRegister(String method, boolean success) {
        AppLog.record("onEventRegister " + method + " " + success);
    }

    /**
     * Only records; ByteDance's helper reports the purchase.
     */
    public static void onEventPurchase(String type, String name, String id, int num, String channel,
                                       String currency, boolean success, int amount) {
        AppLog.record("onEventPurchase " + type + " " + name + " " + id + " " + num + " " + channel + " "
                + currency + " " + success + " " + amount);
    }
}
