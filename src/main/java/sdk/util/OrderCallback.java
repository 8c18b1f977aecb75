/*
 * Handles the reply to an order-status query sent by OrderManager.queryOrder. Status 2 counts as
 * paid: the payment is reported, the local order record is deleted, and payCallback is told of
 * success unless the round has finished. Any other status schedules one retry on OrderManager's
 * main handler, and a failed retry deletes the order. The class reads OrderManager's payInfo,
 * mainHandler, payCallback and finished state directly.
 */
package sdk.util;

import android.os.Bundle;
import android.util.Log;

import com.obmetro.okgame.out.BOkApplication;

import okxx.model.ResultCallback;
import okxx.delegate.ActivityDelegate;
import okxx.http.RequestManager;
import okxx.okpackageb.ReportManager;
import okxx.pay.status.PayStatusResponse;
import okxx.paydb.DatabaseHolder;
import okxx.paydb.BOkPayEntity;

public class OrderCallback implements ResultCallback<String> {

    private final OrderManager orderManager;

    private final String orderId;

    /**
     * False for the first query and true for the scheduled retry; a retry never schedules another,
     * so a chain started here stops after its second failed query.
     */
    private final boolean isRetry;

    public OrderCallback(final OrderManager orderManager, final String orderId, final boolean isRetry) {
        this.orderManager = orderManager;
        this.orderId = orderId;
        this.isRetry = isRetry;
    }

    @Override
    public void onResult(String data) {
        // A null reply parses to null, and the method then returns with nothing retried or
        // deleted.
        PayStatusResponse response = RequestManager.gson.fromJson(data, PayStatusResponse.class);
        if (response == null) {
            return;
        }
        if (response.getStatus() == 2) {

            BOkPayEntity deleteOrder = DatabaseHolder.getInstance().getPayDao().getByOrderId(orderId);
            if (deleteOrder != null) {
                String price = deleteOrder.getPrice();
                // Keeps only the whole part of the stored price, e.g. "12.99" becomes "12" and "6"
                // stays "6".
                if (price.contains(".")) {
                    price = price.substring(0, price.indexOf("."));
                }
                ActivityDelegate commonAdApi = BOkApplication.commonAdApi;
                if (commonAdApi != null) {
                    commonAdApi.payEvent(price);
                }
                // The report takes its context from payInfo, so payInfo must still be set when a
                // paid status arrives.
                ReportManager.getInstance()
                        .reportPayment(orderManager.getPayInfo().getContext(), orderManager.getPayInfo(), orderId, price);
            }

            // Runs even when no record was found above; deleteOrder then looks the order up again
            // and does nothing.
            deleteOrder(orderId);

            // After setCurrentUser(null) ends the round, the payment is still reported and removed
            // from the database, but payCallback is not called.
            if (orderManager.isFinished()) { // 已清除本轮订单
                return;
            }
            if (orderManager.payCallback != null) {
                orderManager.payCallback.onSuccess(null);
            }
            return;
        }

        // 状态不是成功
        if (!isRetry) { // 若不为重试
            // 300000 ms is five minutes; RetryTask then queries again with isRetry true.
            orderManager.mainHandler.postDelayed(new RetryTask(this), 300000L);
        } else { // 轮询订单状态出错则删除该笔订单
            deleteOrder(orderId);
            if (orderManager.isFinished()) { // 已清除本轮订单
            }
        }
    }

    @Override
    public void onExtras(Bundle bundle) {
        // Only the context is checked, so getPayInfo() must not be null here.
        if (orderManager.getPayInfo().getContext() != null && bundle != null) {
            ToastUtils.showToast(orderManager.getPayInfo().getContext(), bundle.getString("errorMessage"));
        }
    }

    // 从数据库删除订单
    public final void deleteOrder(String orderId) {
        // 删除此笔订单号
        BOkPayEntity deleteOrder = DatabaseHolder.getInstance().getPayDao().getByOrderId(orderId);
        // An order id with no stored record is skipped silently, so deleting twice is harmless.
        if (deleteOrder != null) {
            Log.i("xqx-test", "deleteOrderFromDb: " + deleteOrder.toString());
            DatabaseHolder.getInstance().getPayDao().delete(deleteOrder);
        }
    }

    /**
     * Posted to the main handler; as a nested class it reads the callback's private orderManager
     * and orderId to rebuild the query.
     */
    static class RetryTask implements Runnable {

        private final OrderCallback orderCallback;

        public RetryTask(final OrderCallback orderCallback) {
            this.orderCallback = orderCallback;
        }

        @Override
        public void run() {
            orderCallback.orderManager.queryOrder(orderCallback.orderId, true);
        }
    }
}
