/*
 * Checks the payment status of every order saved in the local pay database, sending one server
 * request per order. A status of 2 reports the order's price, truncated to whole units, through
 * paidAmountCallback. Any other status, or a request error, reports an OkError instead. Each
 * response reads the callback only when it arrives, so set the callback before calling work().
 */
package com.obmetro.sdk.handler;

import android.app.Activity;
import android.os.Bundle;

import com.obmetro.sdk.callback.OkCallback;
import com.obmetro.sdk.entity.OkError;

import java.util.List;

import okxx.http.RequestManager;
import okxx.model.ResultCallback;
import okxx.pay.status.PayStatusRequest;
import okxx.pay.status.PayStatusResponse;
import okxx.paydb.BOkPayEntity;
import okxx.paydb.DatabaseHolder;

/**
 * 查询本地保存的订单的支付状态：已支付（status 2）的订单回调其金额（元，取整数部分）
 */
public class OkPayOrderStatusHandler {

    public static OkPayOrderStatusHandler instance;

    public Activity activity;
    public OkCallback<Integer> paidAmountCallback;

    /**
     * Creates the single instance lazily and overwrites activity on every call, so requests use
     * whichever Activity was passed last.
     */
    public static OkPayOrderStatusHandler getInstance(Activity activity) {
        if (instance == null) {
            instance = new OkPayOrderStatusHandler();
        }
        instance.activity = activity;
        return instance;
    }

    public void setPaidAmountCallback(OkCallback<Integer> paidAmountCallback) {
        this.paidAmountCallback = paidAmountCallback;
    }

    public void work() {
        List<BOkPayEntity> orders = DatabaseHolder.getInstance().getPayDao().getAll();
        // A null list ends the method quietly; an empty list also produces no callback.
        if (orders == null) {
            return;
        }
        for (final BOkPayEntity order : orders) {
            // One request per saved order, so the callback can fire once for each order.
            RequestManager.request(new PayStatusRequest(activity, order.getOrderId()), new ResultCallback<String>() {
                @Override
                public void onResult(String data) {
                    PayStatusResponse response = RequestManager.gson.fromJson(data, PayStatusResponse.class);
                    if (paidAmountCallback == null) {
                        return;
                    }
                    if (response != null && response.getStatus() == 2) {
                        String price = order.getPrice();
                        // Truncates, never rounds: "6.00" and "6.99" both give 6, and "30" passes
                        // through unchanged.
                        if (price.contains(".")) {
                            price = price.substring(0, price.indexOf("."));
                        }
                        paidAmountCallback.onSuccess(Integer.parseInt(price));
                    } else {
                        // The code carries the server status, or 0 when parsing gave null; e.g.
                        // status 1 gives OkError{code=1, msg='订单未支付'}.
                        paidAmountCallback.onFail(new OkError(response == null ? 0 : response.getStatus(), "订单未支付"));
                    }
                }

                @Override
                public void onExtras(Bundle bundle) {
                    if (paidAmountCallback != null) {
                        // Request-level failure: the code and message come from the Bundle keys
                        // "code" and "errorMessage".
                        paidAmountCallback.onFail(new OkError(bundle.getInt("code"), bundle.getString("errorMessage")));
                    }
                }
            }, false);
        }
    }
}
