/*
 * Forwards app activation, user ID, register and payment events to the ActivityDelegate held in
 * BOkApplication.commonAdApi, through one shared, lazily created instance. The delegate is read
 * anew on each call, so one set later is picked up by the next event. While it is null, every
 * method returns without doing anything.
 */
package com.obmetro.common.plugin.adstatistics;

import android.app.Activity;

import com.obmetro.okgame.out.BOkApplication;

import org.json.JSONException;
import org.json.JSONObject;

import okxx.delegate.ActivityDelegate;

/**
 * 广告回传入口：按事件名转给 BOkApplication 中配置的广告SDK（未配置时不做任何事）
 */
public class CommonOkAdSdk {

    public static CommonOkAdSdk instance;

    /**
     * Double-checked locking: the lock is taken only while instance is still null, so the object
     * is created once.
     */
    public static CommonOkAdSdk getInstance() {
        if (instance == null) {
            synchronized (CommonOkAdSdk.class) {
                if (instance == null) {
                    instance = new CommonOkAdSdk();
                }
            }
        }
        return instance;
    }

    public void activateApp(Activity activity) {
        ActivityDelegate api = BOkApplication.commonAdApi;
        if (api != null) {
            api.activateApp(activity);
        }
    }

    public void setUserUniqueID(String uid) {
        ActivityDelegate api = BOkApplication.commonAdApi;
        if (api != null) {
            api.setUserUniqueId(uid);
        }
    }

    public void registerEvent(Activity activity) {
        ActivityDelegate api = BOkApplication.commonAdApi;
        if (api != null) {
            api.registerEvent(activity);
        }
    }

    /**
     * json 形如 {"price":6}，取出 price 交给广告SDK的支付上报
     */
    public void payEvent(Activity activity, String json) {
        ActivityDelegate api = BOkApplication.commonAdApi;
        if (api == null) {
            return;
        }
        String price = "";
        try {
            // optString gives "" for a missing key and the text of a number otherwise, so
            // {"price":6} yields "6".
            price = new JSONObject(json).optString("price");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even after a parse error, passing the empty price on.
        api.payEvent(price);
    }
}
