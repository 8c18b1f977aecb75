/*
 * onPermissions takes no arguments, so it signals that a result arrived but not which permission
 * it concerns.
 */
package com.obmetro.sdk.callback;

/**
 * 权限申请回调，每个权限有结果时回调一次
 */
public interface OkPermsCallback {
    void onPermissions();
}
