/*
 * Runs HTTP requests on background thread pools and delivers the outcome to a ResultCallback on
 * the main thread. executeRequest counts the request as running, may show a loading dialog, and
 * hands the request to HttpExecutor on a pool thread. The worker then closes that dialog and
 * decrements the count through dismissLoading, which keeps OrderManager's running flag true until
 * every outstanding request has returned. It next parses the JSON envelope, checks the sign inside
 * "data", and calls onResult with the data, or onExtras with code, state and message for any
 * failure.
 */
package okxx.http;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.hjq.gson.factory.GsonFactory;

import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okxx.model.ResultCallback;
import sdk.util.LogUtil;
import okxx.okpackageaaaaaa.BaseRequest;
import okxx.request.RequestParams;
import sdk.util.OrderManager;
import sdk.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestManager {
    //限定5个线程的线程池
    public static final ExecutorService fixedThreadPool = Executors.newFixedThreadPool(5);
    //根据需要的变化大小的线程池，会自动回收空闲线程，优先使用空闲线程，一般用于大量的小任务的场景
    public static final ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
    public static Gson gson = GsonFactory.getSingletonGson();
    /**
     * Every callback is posted through this handler, so ResultCallback methods always run on the
     * main thread even though requests finish on pool threads.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the most recently created dialog and is shared by all requests, which is why
     * executeRequest copies it into a per-request local before starting the worker.
     */
    public static okxx.dialog.LoadingDialog loadingDialog = null;
    // 尚未返回的请求数，全部返回后才结束运行状态
    public static int runningRequests = 0;
    public static final String SIGN_SALT = "SIGN_SALT_PLACEHOLDER";

    public static void hideLoading(okxx.dialog.LoadingDialog loadingDialog) {
        dismissLoading(loadingDialog);
    }

    /**
     * The counter is decremented even when the dialog is null or not showing, so requests without
     * a dialog still release their count. Example: with two requests in flight the count is 2; the
     * first return leaves 1 and running stays true, and the second leaves 0 and sets running
     * false.
     */
    public static void dismissLoading(okxx.dialog.LoadingDialog loadingDialog) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            LogUtil.logDebug( "loading dismiss-> " + loadingDialog.toString());
            loadingDialog.dismiss();
        }

        // Locked on the class because the count is incremented on the caller's thread and
        // decremented on pool threads.
        synchronized (RequestManager.class) {
            OrderManager.getInstance().setRunning(--runningRequests > 0);
        }
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static String getFriendlyError(String errorStr) {
        return mapErrorMessage(errorStr);
    }

    public static void postError(final ResultCallback callback, int resultCode, int internalStatus, String message) {
        postResult(callback, resultCode, internalStatus, message);
    }

    /**
     * Packs the values under "code", "state" and "errorMessage" and delivers them through
     * onExtras; a null callback makes this a no-op. Successful responses go through onResult
     * instead.
     */
    public static void postResult(final ResultCallback<String> callback, int resultCode, int internalStatus, String message) {
        if (callback != null) {
            final Bundle bundle = new Bundle();
            bundle.putInt("code", resultCode);
            bundle.putInt("state", internalStatus);
            bundle.putString("errorMessage", message);
            RequestManager.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    callback.onExtras(bundle);
                }
            });
        }
    }

    /**
     * Uses the fixed pool, and shows a loading dialog unless false is passed as the first flag.
     */
    public static void request(BaseRequest request, ResultCallback<String> callback, boolean... isShowLoading) {
        executeRequest(0, request, callback, isShowLoading);
    }

    /**
     * Uses the cached pool and never shows a dialog.
     */
    public static void requestSilently(BaseRequest request, final ResultCallback<String> callback) {
        executeRequest(1, request, callback, false);
    }

    public static void executeRequest(int poolType, final BaseRequest request, final ResultCallback<String> callback, boolean... isShowLoading) {
        // Counted before anything else so that the single dismissLoading call made by the worker
        // balances it.
        synchronized (RequestManager.class) {
            runningRequests++;
            OrderManager.getInstance().setRunning(true);
        }
        // Only the first flag is read; with no flags the dialog defaults to shown.
        boolean needLoading = true;
        if (isShowLoading.length > 0) {
            needLoading = isShowLoading[0];
        }

        // A dialog is only built when an activity is present. If that activity is finishing, the
        // dialog is created but not shown, and dismissLoading later skips it because isShowing is
        // false.
        if (needLoading && request.activity != null) {
            loadingDialog = new okxx.dialog.LoadingDialog(request.activity);
            if (!request.activity.isFinishing()) {
                loadingDialog.show();
                LogUtil.logDebug("loading show -> " + loadingDialog.toString());
            }
        }
        // 每个请求只关闭自己的加载框
        final okxx.dialog.LoadingDialog requestLoading = needLoading && request.activity != null ? loadingDialog : null;

        // Any poolType other than 0 selects the cached pool.
        ExecutorService executorService = (poolType == 0) ? fixedThreadPool : cachedThreadPool;
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                final String response = HttpExecutor.execute(request);
                // Runs before any parsing, so the dialog is closed and the count released on every
                // path, including the early returns below.
                RequestManager.hideLoading(requestLoading);

                // 处理异常检测
                if (!TextUtils.isEmpty(response) && response.startsWith("Exception:")) {
                    Log.e("xqx-test", "exception happen with:" + response);
                    // 跳过 "Exception:" 前缀（10个字符）
                    String errorText = response.substring(response.indexOf("Exception:") + 10);
                    String message = getFriendlyError(errorText);
                    postError(callback, -1, -1, message);
                    return;
                }

                // 解析返回的数据
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A body that is not a JSON object lands here, and the raw response is appended to
                // the error text.
                if (jsonObject == null) {
                    postError(callback, -1, -1, "请求返回数据错误=" + response);
                    return;
                }

                // 解析返回数据
                int errorCode = jsonObject.optInt("code", 0);
                int internalStatus = jsonObject.optInt("state", 0);
                final String message = jsonObject.optString("msg", "");
                final JSONObject data = jsonObject.optJSONObject("data");

                // sign验证
                if (!RequestManager.validateSign(data)) {
                    postError(callback, -1, -1, "数据验证失败" + response);
                    return;
                }

                // Any state other than 1, or a missing data object, forwards the server's code,
                // state and msg through onExtras.
                if (internalStatus != 1 || data==null) {
                    postError(callback, errorCode, internalStatus, message);
                }else {
                    if (callback != null) {
                        //确保在主线程里执行
                        RequestManager.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The envelope's msg is copied into data under "msg",
                                    // replacing any existing value. This happens after the sign
                                    // check, so it does not affect validation.
                                    data.put("msg",message);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                String dataStr=data.toString();
                                if (TextUtils.isEmpty(dataStr)) {
                                    Log.e("xqx-test", "return response Data --> " + response);
                                    ToastUtils.showToast(request.context, "请求返回data数据为空，请重新尝试");
                                    return;
                                }
                                // The callback receives only the data object's JSON text, not the
                                // whole envelope.
                                callback.onResult(dataStr);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * The first matching substring wins, in the order listed; text that matches nothing is
     * returned unchanged, and null or empty input gets a generic message. A
     * "SocketTimeoutException" message hits the first branch before the broader "timeout" check.
     */
    public static String mapErrorMessage(String errorStr) {
        if (TextUtils.isEmpty(errorStr)) {
            return "无法获取异常数据，请稍后再试";
        }

        if (errorStr.contains("SocketTimeoutException")) {
            errorStr = "请求连接超时，请稍后再试";
        } else if (errorStr.contains("JsonSyntaxException")) {
            errorStr = "数据格式出错，请稍后再试";
        } else if (errorStr.contains("IllegalStateException")) {
            errorStr = "非法数据，请稍后再试";
        } else if (errorStr.contains("timeout")) {
            errorStr = "请求连接超时，请稍后再试";
        } else if (errorStr.contains("HTTP 404 Not Found")) {
            errorStr = "请求404失败，请稍后再试";
        } else if (errorStr.contains("No address associated with hostname")) {
            errorStr = "请检查设备网络连接状态";
        } else if (errorStr.contains("ConnectException")) {
            errorStr = "连接失败，请检查设备网络连接状态";
        } else if (errorStr.contains("Internal Server Error")) {
            errorStr = "请求500失败，请稍后再试";
        }
        return errorStr;
    }

    /* 有没有sign
       有：
               1、sign能否通过验证
               2、通过：返回
               3、失败，错误消息
       无：
              1、data是否为null
              2、data是null直接返回成功
              3、data不是null，错误消息
     */
    public static boolean validateSign(JSONObject dataJsonObject) {
        if (dataJsonObject == null) {
            LogUtil.logError("the data of response is null, so no need to validate sign");
            return true;
        }

        String sign = dataJsonObject.optString("sign", "");
        // Data that is present but has a missing or empty sign always fails.
        if (TextUtils.isEmpty(sign)) {
            return false;
        }

        // Rebuilds the signed parameters from every key except "sign", with each value read as a
        // string through optString and added with putNotEmpty. The result of BaseRequest.sign on
        // that set must equal the received sign exactly, case included.
        Iterator<String> keyIterator = dataJsonObject.keys();
        RequestParams data = new RequestParams();
        String key;
        while (keyIterator.hasNext()) {
            key = keyIterator.next();
            if ("sign".equals(key)) {
                continue;
            }
            data.putNotEmpty(key, dataJsonObject.optString(key, ""));
        }
        boolean result = sign.equals(BaseRequest.sign(data));
        if (result) {
            LogUtil.logDebug("validate sign successfully");
        } else {
            LogUtil.logDebug("validate sign failed");
        }
        return result;
    }
}
