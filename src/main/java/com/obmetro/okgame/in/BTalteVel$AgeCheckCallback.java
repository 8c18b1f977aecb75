package com.obmetro.okgame.in;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.Iterator;

import okxx.content.ContentItem;
import okxx.content.ContentResponse;
import okxx.dialog.CustomDialog;
import okxx.okpackageaaaaaa.HttpRequestHelper;
import okxx.model.ResultCallback;
import okxx.util.SdkState;

/**
 * Shows the first "login_before_minor_policy" text, matched case-insensitively, as a dialog, then
 * runs the login runnable. Empty text, either dialog button, and a failed request all run it.
 */
public class BTalteVel$AgeCheckCallback implements ResultCallback<String> {
    public final Runnable runnable;
    public final Activity activity;

    /**
     * sdk is not kept.
     */
    public BTalteVel$AgeCheckCallback(BTalteVel sdk, Runnable runnable, Activity activity) {
        this.runnable = runnable;
        this.activity = activity;
    }

    @Override
    public void onResult(String json) {
        ContentResponse infoResponse = HttpRequestHelper.gson.fromJson(json, ContentResponse.class);
        JsonParser parser = new JsonParser();
        // The content field must be a JSON array string, or getAsJsonArray throws.
        JsonArray array = parser.parse(infoResponse.getContent()).getAsJsonArray();
        Iterator iterator = array.iterator();
        String channel = "";//内容
        while (iterator.hasNext()) {
            JsonElement json1 = (JsonElement) iterator.next();
            ContentItem ageInfo = HttpRequestHelper.gson.fromJson(json1, ContentItem.class);
            if ("login_before_minor_policy".equalsIgnoreCase(ageInfo.getSite())) {// 防沉迷
                channel = ageInfo.getContent();
                break;
            }
        }
        //如果为空，则跳过弹窗
        if (TextUtils.isEmpty(channel)) {
            runnable.run();
            return;
        }
        //有内容则保存到字段内
        SdkState.getInstance().setChannel(channel);
        new CustomDialog(true, activity, channel, "",
                "", "适龄提示", new CustomDialog.ButtonListener() {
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
