/*
 * Request parameters as a HashMap; putNotEmpty leaves a key absent instead of sending an empty
 * value, and any value already held for that key stays.
 */
package okxx.request;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * Request parameters, key to value.
 */
public class RequestParams extends HashMap<String, String> {

    /**
     * Puts the value only when it is neither null nor empty.
     */
    public void putNotEmpty(String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            put(key, value);
        }
    }
}
