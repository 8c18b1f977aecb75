package com.obmetro.okgame.in;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import okxx.dialog.CustomDialog;
import okxx.http.RequestManager;
import okxx.model.UserInfo;
import okxx.model.ResultCallback;
import okxx.notice.NoticeResponse;

/**
 * Used only on the first login: shows the notice if there is one, then always continues to
 * checkForceUpdate.
 */
public class BTalteVel$NoticeCallback implements ResultCallback<String> {

    public final Activity activity;
    public final ResultCallback<UserInfo> callback;
    public final BTalteVel sdk;

    public BTalteVel$NoticeCallback(BTalteVel sdk, Activity activity, ResultCallback<UserInfo> callback) {
        this.sdk = sdk;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onResult(String json) {
        NoticeResponse noticeInfo = RequestManager.gson.fromJson(json, NoticeResponse.class);
        String hasNotice = noticeInfo.getHasNotice();
        // Requires hasNotice "1" and non-empty content. The update check then waits for the
        // confirm button.
        if ("1".equals(hasNotice)&&!TextUtils.isEmpty(noticeInfo.getContent())) {
            new CustomDialog(activity, noticeInfo.getContent(), "确定", new CustomDialog.DialogListener() {
                @Override
                public void onConfirm(View v) {
                    sdk.checkForceUpdate(activity, callback);
                }
            }, false).show();
        } else {
            sdk.checkForceUpdate(activity, callback);
        }
    }

    @Override
    public void onExtras(Bundle extras) {
        // A failure skips the notice and continues the flow; extras must be non-null.
        String msg = extras.getString("errorMessage");
        Log.i("xqx-test", "onNegative: notice --> " + msg);
        sdk.checkForceUpdate(activity, callback);
    }
}
