// Stand-in for Tencent GDT's user-action SDK entry (com.qq.gdt.action.GDTAction), which
// OkGDTActionSDKReflect reaches by reflection: only the members it calls; each records what it was
// told in `events`.
package com.qq.gdt.action;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GDTAction {

    public static final List<String> events = new ArrayList<>();

    private static synchronized void record(String event) {
        events.add(event);
    }

    public static void init(Context context, String userActionSetId, String appSecretKey) {
        record("init " + userActionSetId + " " + appSecretKey);
    }

    public static void setUserUniqueId(String id) {
        record("setUserUniqueId " + id);
    }

    public static void logAction(String actionType) {
        record("logAction " + actionType);
    }

    public static void logAction(String actionType, JSONObject actionParam) {
        record("logAction " + actionType + " " + actionParam);
    }
}
