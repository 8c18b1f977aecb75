/*
 * OkPayOrderStatusHandler uses it with Integer, passing either a paid amount or an OkError.
 */
package com.obmetro.sdk.callback;

import com.obmetro.sdk.entity.OkError;

/**
 * 回调给游戏的结果：成功带结果，失败带错误码和错误信息
 */
public interface OkCallback<T> {
    void onSuccess(T t);

    void onFail(OkError okError);
}
