/*
 * Base for backend requests. Subclasses supply url() and may extend buildParams(); HttpExecutor
 * then reads method() and buildPostBody(), which signs the parameter map and form-encodes it.
 * activity is the Context itself when that is an Activity, and null otherwise. commonUrl and
 * rebateUrl turn the configured base addresses into prefixes that query text can follow.
 */
package okxx.okpackageaaaaaa;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okxx.http.HttpExecutor;
import okxx.http.RequestManager;
import okxx.request.RequestParams;
import sdk.util.AdConfig;
import sdk.util.DeviceInfo;
import sdk.util.HexDigest;
import sdk.util.PrefsHelper;

/**
 * Base of every backend request: the address, the common parameters and the signed form body.
 */
public abstract class BaseRequest {

    public final Context context;
    public final Activity activity;

    public BaseRequest(Context ctx) {
        context = ctx;
        activity = ctx instanceof Activity ? (Activity) ctx : null;
    }

    public abstract String url();

    /**
     * The parameters every request sends; subclasses add their own to these.
     */
    public RequestParams buildParams() {
        RequestParams params = new RequestParams();
        params.putNotEmpty("gameid", AdConfig.getGameId(context));
        params.putNotEmpty("adid", AdConfig.getAdId(context));
        params.putNotEmpty("platform", AdConfig.getPlatform(context));
        params.putNotEmpty("oaid", PrefsHelper.getOaid(context));
        params.putNotEmpty("deviceid", DeviceInfo.getOrCreateDeviceId(context));
        params.putNotEmpty("imei", DeviceInfo.getImei(context));
        params.putNotEmpty("androidid", DeviceInfo.getAndroidId(context));
        params.putNotEmpty("version", DeviceInfo.getVersionCode(context));
        params.putNotEmpty("sdkversion", "v4.5");
        // Seconds since the epoch, e.g. 1700000000999 ms becomes "1700000000"; each buildParams
        // call reads the clock again.
        params.putNotEmpty("time", String.valueOf(System.currentTimeMillis() / 1000));
        return params;
    }

    /**
     * Form body of buildParams() plus its sign: md5 of the non-empty values sorted by key, then the salt,
     * the same way RequestManager checks a response's sign.
     */
    public String buildPostBody() {
        RequestParams params = buildParams();
        // sign is computed before it is put, and sign() skips any "sign" key as well, so the
        // signature never covers itself.
        params.put("sign", sign(params));
        return HttpExecutor.buildQuery(params, true);
    }

    public static String sign(RequestParams params) {
        // Values are joined in sorted key order, not insertion order: {time=5, gameid=7} yields
        // "7" then "5", because "gameid" sorts before "time".
        List<String> keys = new ArrayList<>(params.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            // Null or empty values add nothing, so a key holding "" signs the same as an absent
            // key.
            if (!"sign".equals(key) && !TextUtils.isEmpty(params.get(key))) {
                sb.append(params.get(key));
            }
        }
        // The salt goes after all the values, and then the whole string is hashed.
        return HexDigest.md5HexOfString(sb + RequestManager.SIGN_SALT);
    }

    /**
     * Subclasses may return "GET" or "POST_ANTI", the only other values HttpExecutor
     * distinguishes.
     */
    public String method() {
        return "POST";
    }

    /**
     * The backend address (meta-data OK_BASE_URL) ready for "ct=..&ac=.." to be appended.
     */
    public String commonUrl() {
        return withQueryStart(AdConfig.getBaseUrl(context));
    }

    /**
     * The rebate backend address (meta-data OK_REBATE_URL).
     */
    public String rebateUrl() {
        return withQueryStart(AdConfig.getRebateUrl(context));
    }

    /**
     * "host/api" becomes "host/api?", "host/api?a=1" becomes "host/api?a=1&", and "host/api?" or
     * "host/api?a=1&" are returned unchanged.
     */
    public static String withQueryStart(String url) {
        if (!url.contains("?")) {
            return url + "?";
        }
        if (url.endsWith("?") || url.endsWith("&")) {
            return url;
        }
        return url + "&";
    }

    public String brand() {
        return DeviceInfo.getBrandModel();
    }

    public String osVersion() {
        return DeviceInfo.getOsVersion();
    }
}
