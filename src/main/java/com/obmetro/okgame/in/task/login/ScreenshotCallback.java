/*
 * Handles the register response. On success it first asks for write-storage permission with a
 * rationale and passes the response to ScreenshotPermissionCallback, which decides whether to
 * capture the screen before finishing the login. On failure it skips the permission step and
 * reports the error the same way the login routes do.
 */
package com.obmetro.okgame.in.task.login;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;

import sdk.util.OrderManager;
import sdk.util.PermissionUtil;
import okxx.model.ResultCallback;

/**
 * Handles the result of a login operation by requesting
 * storage permission (needed for saving a screenshot)
 * then delegating to the ViewModel to finalize the login process.
 */
public class ScreenshotCallback implements ResultCallback<String> {

    /**
     * ScreenshotPermissionCallback reads these fields directly to call back into the ViewModel
     * with the same activity and credentials.
     */
    public final BOkBaseLoginViewModel viewModel;
    public final Activity activity;
    public final String username;
    public final String password;

    public ScreenshotCallback(BOkBaseLoginViewModel viewModel,
                              Activity activity,
                              String username,
                              String password) {
        this.viewModel = viewModel;
        this.activity = activity;
        this.username = username;
        this.password = password;
    }

    @Override
    public void onResult(String response) {

        // The login does not finish here; it continues only once the permission request reports
        // back.
        PermissionUtil.requestPermissionWithRationale(
                activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                "需要授予存储权限，方便保存您的账号密码截图到手机中，以免丢失",
                new ScreenshotPermissionCallback(this, response)
        );
    }

    @Override
    public void onExtras(Bundle extras) {
        OrderManager.getInstance().getLoginCallback().onExtras(extras);
        viewModel.showErrorToast(activity, extras);
    }
}
