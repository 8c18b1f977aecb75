package com.obmetro.okgame.in;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.obmetro.okgame.in.task.BOkBaseActivity;

import okxx.model.UserInfo;
import okxx.model.ResultCallback;
import okxx.okpackageb.ReportManager;
import sdk.util.PrefsHelper;
import sdk.util.OrderManager;

/**
 * Last step of loginFlow: registers the order callback, then opens the login page.
 */
public class BTalteVel$LoginRunnable implements Runnable {

    public final BTalteVel sdk;
    public final Activity activity;
    public final ResultCallback callback;

    public BTalteVel$LoginRunnable(BTalteVel sdk, Activity activity, ResultCallback callback) {
        this.sdk = sdk;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run() {
        Log.i("xqx-test", "login: " + Thread.currentThread().getName());
        sdk.activateLogin(activity);

        // Set before startPage, so the callback is in place when the login page reports.
        OrderManager.getInstance().setLoginCallback(new ResultCallback<UserInfo>() {
            @Override
            public void onResult(UserInfo loginResult) {
                // With a null caller callback, the user id and name are not saved and no follow-up
                // requests run.
                if (callback == null) return;

                // 保存用户id和用户名
                PrefsHelper.setUserId(activity, loginResult.getUserId());
                PrefsHelper.setUsername(activity, loginResult.getUserName());

                // checkAgeAndSave delivers loginResult later. The rebate, register and new-user
                // reports run without waiting for it.
                sdk.checkAgeAndSave(activity, callback, loginResult);
                sdk.fetchRebateInfo(activity);

                sdk.registerReport(activity);

                // getIsNew must be non-null.
                if (loginResult.getIsNew().equalsIgnoreCase("1")) {
                    ReportManager.getInstance().reportLogin(activity);
                }

            }

            @Override
            public void onExtras(Bundle extras) {
                if (callback == null) return;

                callback.onExtras(extras);
            }
        });

        // 启动用户登录
        int typeLogin = 1;
        // Page type is 1 normally and 5 when isFinished is true.
        if (OrderManager.getInstance().isFinished()) typeLogin = 5;

        Log.i("xqx-test", "login: typeLogin" + typeLogin);

        BOkBaseActivity.startPage(activity, typeLogin, true);
    }
}
