/*
 * Runs anti requests one at a time on a single background thread. Each raw response becomes either
 * a data JSON string or an error Bundle, and both are delivered on the main thread through a
 * ResultCallback. Transport failures arrive as text starting with "Exception:" and are mapped to a
 * user-facing message. A response counts as success only when state is 1 and a data object exists.
 * The shared loading dialog is dismissed on success, and on error only when the callback is
 * non-null.
 */
package okxx.anti;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.hjq.gson.factory.GsonFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okxx.http.HttpExecutor;
import okxx.model.ResultCallback;
import okxx.dialog.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class AntiRequestManager {

    /**
     * Has one worker thread, so queued requests run strictly in submission order and never
     * overlap.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static Gson gson = GsonFactory.getSingletonGson();

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * While this is null, dismissLoading does nothing.
     */
    public static LoadingDialog loadingDialog = null;

    public static String getErrorMessage(String exceptionMsg) {
        return translateErrorMessage(exceptionMsg);
    }

    public static void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    public static void hideLoading() {
        dismissLoading();
    }

    public static void sendError(ResultCallback callback, int code, int state, String msg) {
        postCallback(callback, code, state, msg);
    }

    public static void executeRequest(final AntiRequest request, final ResultCallback<String> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The call returns its result directly, so the worker thread waits for it. An
                // empty string skips the exception check, fails JSON parsing and is reported as a
                // data error.
                String rawData = HttpExecutor.execute(request);
                if (!TextUtils.isEmpty(rawData)) {
                    if (rawData.startsWith("Exception:")) {
                        int index = rawData.indexOf("Exception:");
                        // skip the "Exception:" prefix
                        String failMsg = rawData.substring(10 + index);
                        // For "Exception: java.net.SocketTimeoutException" the remainder contains
                        // SocketTimeoutException and is turned into the timeout message.
                        String tipMsg = getErrorMessage(failMsg);
                        sendError(callback, -1, -1, tipMsg);
                        return;
                    }
                }
                JSONObject responseBody = null;
                try {
                    responseBody = new JSONObject(rawData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (responseBody == null) {
                    sendError(callback, -1, -1, "请求返回数据错误=" + rawData);
                    return;
                }
                // A missing code or state reads as 0, so a body without state is treated as an
                // error.
                int code = responseBody.optInt("code", 0);
                int state = responseBody.optInt("state", 0);
                String msg = responseBody.optString("msg", "");
                JSONObject data = responseBody.optJSONObject("data");
                if (state == 1 && data != null) {
                    try {
                        // Copies the top-level msg into data so the success callback receives it
                        // in the same JSON string.
                        data.put("msg", msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (callback != null) {
                        getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(data.toString());
                            }
                        });
                    }
                    // Dismisses the dialog even when callback is null, unlike the error path.
                    hideLoading();
                    return;
                }
                // Reached when state is not 1 or data is absent; the server's own code, state and
                // msg are passed through unchanged.
                sendError(callback, code, state, msg);
            }
        });
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static void request(AntiRequest request, ResultCallback<String> callback) {
        executeRequest(request, callback);
    }

    /**
     * Returns before dismissing the dialog when callback is null. Otherwise it packs code, state
     * and message into a Bundle delivered through onExtras on the main thread.
     */
    public static void postCallback(final ResultCallback<String> callback, int code, int state, String errorMessage) {
        if (callback == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("code", code);
        bundle.putInt("state", state);
        bundle.putString("errorMessage", errorMessage);
        dismissLoading();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onExtras(bundle);
            }
        });
    }

    /**
     * Matches substrings in order, so the first hit wins. For example, "ConnectException: ...
     * timeout" gets the timeout wording, because the timeout check comes before the
     * ConnectException check. Null or empty input gets a fixed fallback, and unmatched text is
     * returned unchanged.
     */
    public static String translateErrorMessage(String message) {
        String error = "";
        if (TextUtils.isEmpty(message)) {
            error = "无法获取异常数据，请稍后再试";
        } else if (message.contains("SocketTimeoutException")) {
            error = "请求连接超时，请稍后再试";
        } else if (message.contains("JsonSyntaxException")) {
            error = "数据格式出错，请稍后再试";
        } else if (message.contains("IllegalStateException")) {
            error = "非法数据，请稍后再试";
        } else if (message.contains("timeout")) {
            error = "请求连接超时，请稍后再试";
        } else if (message.contains("HTTP 404 Not Found")) {
            error = "请求失败，请稍后再试";
        } else if (message.contains("No address associated with hostname")) {
            error = "请检查设备网络连接状态";
        } else if (message.contains("ConnectException")) {
            error = "连接失败，请检查设备网络连接状态";
        } else if (message.contains("Internal Server Error")) {
            error = "500，内部服务器错误";
        } else {
            error = message;
        }
        return error;
    }
}
