/*
 * Delivers a T value on success; every failure reaches onFail the same way, so a listener can't
 * tell one cause from another.
 */
package com.obmetro.sdk.callback;

/**
 * 简化的回调：失败时不带错误信息
 */
public interface OkCallBackEcho<T> {
    void onSuccess(T t);

    void onFail();
}
