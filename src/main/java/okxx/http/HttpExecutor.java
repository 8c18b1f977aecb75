/*
 * Performs one blocking HTTP exchange per call: the request's method() picks GET or POST,
 * buildPostBody() supplies the body, and the response text is returned. Failures never throw. A
 * non-2xx status or any exception comes back as a string starting with "Exception:", so callers
 * must check that prefix before parsing. buildQuery produces the form body that BaseRequest posts.
 */
package okxx.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import okxx.okpackageaaaaaa.BaseRequest;
import sdk.util.LogUtil;

/**
 * Sends a request over HttpURLConnection and gives back the response body, or "Exception:" and the
 * failure ("HTTP <code> <reason>" for an HTTP error).
 */
public class HttpExecutor {

    public static final int TIMEOUT = 15000;

    public static String execute(BaseRequest request) {
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            String method = request.method();
            // Built and logged for every method but written only for non-GET requests, so a GET
            // carries only request.url().
            String body = request.buildPostBody();
            LogUtil.logDebug("request url : " + request.url() + " , body : " + body);
            connection = (HttpURLConnection) new URL(request.url()).openConnection();
            // 15000 ms applies to connecting and separately to each read call, so a slowly
            // trickling response can take longer than 15 s overall.
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setUseCaches(false);
            if ("GET".equals(method)) {
                connection.setRequestMethod("GET");
            } else {
                // "POST_ANTI" is a POST whose body is JSON
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "POST_ANTI".equals(method)
                        ? "application/json; charset=UTF-8" : "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.flush();
                CloseUtils.closeQuietly(out);
            }
            int code = connection.getResponseCode();
            // Only 2xx responses are read; e.g. a 404 returns "Exception:HTTP 404 " plus the
            // server's reason text, and the error body is not read.
            if (code < 200 || code >= 300) {
                return "Exception:HTTP " + code + " " + connection.getResponseMessage();
            }
            in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // All bytes are collected before decoding, so a UTF-8 character split across two
            // 4096-byte reads still decodes correctly.
            while ((len = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
            String response = bytes.toString("UTF-8");
            LogUtil.logDebug("response : " + response);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return "Exception:" + e;
        } finally {
            // Also runs after the early HTTP-error return, so the stream is closed and the
            // connection dropped on every path.
            CloseUtils.closeQuietly(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * "k1=v1&k2=v2", values URL-encoded (UTF-8) when encode is true.
     */
    public static String buildQuery(Map<String, String> params, boolean encode) {
        // Follows the map's iteration order, and a null value becomes empty: iterating {a=null,
        // b="x y"} with encode gives "a=&b=x+y", since URLEncoder turns spaces into '+'.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String value = entry.getValue() == null ? "" : entry.getValue();
            if (sb.length() > 0) {
                sb.append("&");
            }
            try {
                sb.append(encode ? URLEncoder.encode(entry.getKey(), "UTF-8") : entry.getKey()).append("=")
                        .append(encode ? URLEncoder.encode(value, "UTF-8") : value);
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return sb.toString();
    }
}
