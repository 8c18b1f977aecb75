package com.obmetro.okgame.in;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.obmetro.okgame.in.task.BOkBaseActivity;

import okxx.paydb.DatabaseHolder;
import okxx.http.RequestManager;
import okxx.model.UserInfo;
import okxx.model.ResultCallback;
import okxx.realname2.RealNameInfo;
import sdk.util.PrefsHelper;
import sdk.util.OrderManager;
import sdk.util.ToastUtils;

/**
 * Decides whether the verification page comes before the login result is delivered.
 */
public class BTalteVel$RealNameCallback implements ResultCallback<String> {

    public final UserInfo loginResult;
    public final Activity activity;
    public final ResultCallback callback;
    public final BTalteVel sdk;

    public BTalteVel$RealNameCallback(BTalteVel sdk, Activity activity, ResultCallback callback, UserInfo loginResult) {
        this.sdk = sdk;
        this.activity = activity;
        this.callback = callback;
        this.loginResult = loginResult;
    }

    @Override
    public void onResult(String json) {
        RealNameInfo realNameInfo = RequestManager.gson.fromJson(json, RealNameInfo.class);
        // A null body delivers nothing, and the caller is never called back.
        if (realNameInfo != null) {
            int state = realNameInfo.getState();

            // A nonzero state opens page 4; the login result is delivered only when that page
            // invokes this listener.
            if (state != 0) {
                String username = PrefsHelper.getUsername(activity);

                // findByName must return a record for the stored username. The page flag is true
                // only for state 2 with a nonzero count.
                int count = DatabaseHolder.getInstance().getUserDao().findByName(username).getCount();

                BOkBaseActivity.startPageWithCallback(activity, 4, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sdk.checkRealName(activity);

                        callback.onResult(loginResult);

                        sdk.tryExit(activity);
                    }
                }, state == 2 && count != 0);
                return;
            }

            callback.onResult(loginResult);

            sdk.tryExit(activity);

            // The adult flag is set before checkRealName reads it through isAdult.
            int initStatus = realNameInfo.getAdult();
            OrderManager.getInstance().setAdult(initStatus == 1);

            sdk.checkRealName(activity);

        }
    }

    @Override
    public void onExtras(Bundle extras) {
        // A failed check still delivers the login result, so it never blocks login.
        ToastUtils.showToast(activity, extras.getString("errorMessage"));

        callback.onResult(loginResult);

        sdk.tryExit(activity);

    }
}
