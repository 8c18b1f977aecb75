/*
 * The only state is userId: showCustomerServiceWindow writes it from OrderManager's current user,
 * getUserId reads it back, and logout empties it. init and onNewIntent do nothing.
 */
package com.obmetro.okgame.in.helper.plugin.qiyu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import okxx.model.UserInfo;
import sdk.util.OrderManager;
import taltevel.service.OkCustomerServiceSdk;

/**
 * Customer-service plugin that OkReflectHelper loads by this class name: its window shows the
 * current user's ID and the total paid that the caller hands in. logout clears the user it was
 * last opened for.
 */
public class OkQiyuSdkImp implements OkCustomerServiceSdk {

    /** The user the window was last opened for; cleared by logout. */
    private String userId = "";

    @Override
    public void init(Activity activity) {
    }

    @Override
    public String getUserId() {
        // Empty until the window has been shown once, and again after logout.
        return userId;
    }

    @Override
    public void logout(Context context) {
        userId = "";
    }

    @Override
    public void onNewIntent(Intent intent, Activity activity) {
    }

    @Override
    public void showCustomerServiceWindow(Activity activity, String totalPay) {
        UserInfo user = OrderManager.getInstance().getCurrentUser();
        // With no current user the ID is empty and the dialog shows it empty.
        userId = user == null ? "" : user.getUserId();
        // totalPay is printed as passed, with no formatting; the 关闭 button has no listener, so it
        // only closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle("在线客服")
                .setMessage("用户ID：" + userId + "\n累计充值：" + totalPay)
                .setPositiveButton("关闭", null)
                .show();
    }
}
