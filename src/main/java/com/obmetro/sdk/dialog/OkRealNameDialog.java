/*
 * Wraps an Activity and, when show() is called, opens BOkBaseActivity's real-name page instead of
 * drawing a dialog itself; OkQueryRealnameStatePresent is the caller of show().
 */
package com.obmetro.sdk.dialog;

import android.app.Activity;

import com.obmetro.okgame.in.task.BOkBaseActivity;

/**
 * 实名认证提示：打开实名认证页（页面类型 4）
 */
public class OkRealNameDialog {

    public final Activity activity;

    public OkRealNameDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        BOkBaseActivity.startPage(activity, BOkBaseActivity.CONST_PAGE_WITH_REAL_NAME);
    }
}
