/*
 * Waits delayMs on the main thread, then requests the current real-name state. When the parsed
 * state is non-zero, it calls show() on the attached OkRealNameDialog, so attachDialog must run
 * before such a response can arrive. uid and user appear only in the log; the request itself is
 * built from the Activity alone.
 */
package com.obmetro.sdk.present.realname;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obmetro.sdk.dialog.OkRealNameDialog;

import okxx.http.RequestManager;
import okxx.model.ResultCallback;
import okxx.realname2.RealNameInfo;
import okxx.realname2.RealNameStateRequest;

/**
 * 延时查询当前用户的实名状态，未实名（state 不为 0）时弹出实名认证
 */
public class OkQueryRealnameStatePresent {

    public final Activity activity;
    public OkRealNameDialog dialog;

    public OkQueryRealnameStatePresent(Activity activity) {
        this.activity = activity;
    }

    public void attachDialog(OkRealNameDialog dialog) {
        this.dialog = dialog;
    }

    public void doQueryRealnameState(int delayMs, final String uid, final String user) {
        // A delay of 0 or less posts the query for the next pass of the main loop.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                RequestManager.request(new RealNameStateRequest(activity), new ResultCallback<String>() {
                    @Override
                    public void onResult(String json) {
                        RealNameInfo realNameInfo = RequestManager.gson.fromJson(json, RealNameInfo.class);
                        Log.i("xqx-test", "realNameState: uid=" + uid + ", user=" + user);
                        // A null parse result or state 0 leaves the page closed; any other value,
                        // e.g. 1 or -1, opens it.
                        if (realNameInfo != null && realNameInfo.getState() != 0) {
                            dialog.show();
                        }
                    }

                    @Override
                    public void onExtras(Bundle bundle) {
                        // Failures are only logged: there is no retry and no callback.
                        Log.i("xqx-test", "realNameState failed: " + bundle.getString("errorMessage"));
                    }
                }, false);
            }
        }, delayMs);
    }
}
