/*
 * Handles the reply of a content request made before login. It picks the minor-policy text out of
 * the content array, keeps it in OrderManager and shows it in a dialog titled 适龄提示, and then lets
 * login go on through the runnable. The caller's runnable is the only continuation, so every path
 * ends by running it.
 */
package com.obmetro.okgame.in;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.Iterator;

import okxx.sdkcontent.SdkContentInnerData;
import okxx.sdkcontent.SdkContentResult;
import okxx.dialog.CustomDialog;
import okxx.http.RequestManager;
import okxx.model.ResultCallback;
import sdk.util.OrderManager;

/**
 * Shows the first "login_before_minor_policy" text, matched case-insensitively, as a dialog, then
 * runs the login runnable. Empty text, either dialog button, and a failed request all run it.
 */
public class AgeNoticeCallback implements ResultCallback<String> {
    public final Runnable runnable;
    public final Activity activity;

    public AgeNoticeCallback(Runnable runnable, Activity activity) {
        this.runnable = runnable;
        this.activity = activity;
    }

    @Override
    public void onResult(String json) {
        // The outer reply is parsed with the shared Gson; its content field holds a second,
        // JSON-encoded array of site/content items.
        SdkContentResult infoResponse = RequestManager.gson.fromJson(json, SdkContentResult.class);
        JsonParser parser = new JsonParser();
        // The content field must be a JSON array string, or getAsJsonArray throws.
        JsonArray array = parser.parse(infoResponse.getContent()).getAsJsonArray();
        Iterator<JsonElement> iterator = array.iterator();
        String content = "";//内容
        while (iterator.hasNext()) {
            JsonElement element = iterator.next();
            SdkContentInnerData item = RequestManager.gson.fromJson(element, SdkContentInnerData.class);
            // Items are checked in array order and the loop stops at the first match, so later
            // entries with the same site are ignored.
            if ("login_before_minor_policy".equalsIgnoreCase(item.getSite())) {// 防沉迷
                content = item.getContent();
                break;
            }
        }
        //如果为空，则跳过弹窗
        if (TextUtils.isEmpty(content)) {
            runnable.run();
            return;
        }
        //有内容则保存到字段内
        OrderManager.getInstance().setMinorPolicy(content);
        // The text is stored before the dialog is shown, so it is kept even if the dialog is never
        // answered.
        new CustomDialog(true, activity, content, "",
                "", "适龄提示", new CustomDialog.DialogListener() {
            @Override
            public void onCancel(View v) {
                runnable.run();
            }

            @Override
            public void onConfirm(View v) {
                runnable.run();
            }
        }, true).show();
    }

    @Override
    public void onExtras(Bundle extras) {
        runnable.run();
    }
}
