// Stand-in for Baidu's user-action SDK entry (com.baidu.mobads.action.BaiduAction), which
// OkBaiDuActionSDKReflect reaches by reflection: only the members it calls; each records what it was
// told in `events`.
package com.baidu.mobads.action;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BaiduAction {

    public static final List<String> events = new ArrayList<>();

    private static synchronized void record(String event) {
        events.add(event);
    }

    public static void init(Context context, long userActionSetId, String appSecretKey) {
        record("init " + userActionSetId + " " + appSecretKey);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        record("onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions));
    }

    /**
     * Only records the call; Baidu's SDK reports the action to its service.
     */
    public static void logAction(String actionType) {
        record("logAction " + actionType);
    }

    public static void logAction(String actionType, JSONObject actionParam) {
        record("logAction " + actionType + " " + actionParam);
    }
}
