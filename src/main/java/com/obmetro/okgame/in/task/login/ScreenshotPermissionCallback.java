/*
 * Finishes the register flow once the storage permission request answers. Every path calls the
 * ViewModel exactly once with the saved response and ScreenshotCallback's activity and
 * credentials. saveScreenshotAndLogin runs when writing to storage is allowed, plain
 * handleLoginResult runs otherwise, and both end in handleLoginResult with no local user.
 */
package com.obmetro.okgame.in.task.login;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import sdk.util.PermissionUtil;

/**
 * Handles the result of storage permission request after a login.
 */
public class ScreenshotPermissionCallback implements PermissionUtil.PermissionCallback {

    public final ScreenshotCallback screenshotCallback;
    public final String response;

    public ScreenshotPermissionCallback(ScreenshotCallback screenshotCallback,
                                        String response) {
        this.screenshotCallback = screenshotCallback;
        this.response = response;
    }

    @Override
    public void onPermissionGranted() {
        screenshotCallback.viewModel.saveScreenshotAndLogin(
                response,
                screenshotCallback.activity,
                screenshotCallback.username,
                screenshotCallback.password
        );
    }

    @Override
    public void onPermissionDenied() {
        // Before API 23 there are no runtime permissions, so a denial report still goes on to the
        // screenshot; saveScreenshotAndLogin catches its own failures.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Rechecks the real grant state and still takes the screenshot if the permission is
            // held. Activity.checkSelfPermission only exists from API 23, which is why this check
            // sits behind the version test.
            if (screenshotCallback.activity.checkSelfPermission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {

                screenshotCallback.viewModel.saveScreenshotAndLogin(
                        response,
                        screenshotCallback.activity,
                        screenshotCallback.username,
                        screenshotCallback.password
                );

            } else {
                // Without the permission the screenshot is skipped, but the login still completes.
                screenshotCallback.viewModel.handleLoginResult(
                        response,
                        null,
                        -1,
                        screenshotCallback.username,
                        screenshotCallback.password,
                        false
                );
            }

        } else {
            screenshotCallback.viewModel.saveScreenshotAndLogin(
                    response,
                    screenshotCallback.activity,
                    screenshotCallback.username,
                    screenshotCallback.password
            );
        }
    }
}
