/*
 * Shows short toasts, either from a literal message or from a string resource looked up by name.
 * Both methods share one throttle.
 */
package sdk.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

public class ToastUtils {
    /**
     * Shared by both methods, so a toast from either one suppresses the other for the next 1000
     * ms.
     */
    public static long lastToastTime = 0;

    public static void showToastByKey(Context context, String str) {
        if (context == null || TextUtils.isEmpty(str)) {
            return;
        }
        if (lastToastTime > 0) {
            // Example: the last toast was at 5000 ms and a call comes at 5800; the gap is 800 ≤
            // 1000, so it is dropped without updating the time, and a call at 6001 is shown.
            if (System.currentTimeMillis() - lastToastTime <= 1000) {
                Log.i("xqx-test", "一秒内重复点击");
                return;
            }
            lastToastTime = System.currentTimeMillis();
            // The resource id comes from ResourceUtil using str as the resource name.
            int strId = ResourceUtil.getStringResId(context, str);
            Toast.makeText(context, context.getResources().getString(strId), Toast.LENGTH_SHORT).show();
        } else {
            lastToastTime = System.currentTimeMillis();
            int strId = ResourceUtil.getStringResId(context, str);
            Toast.makeText(context, context.getResources().getString(strId), Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast(Context context, String str) {
        if (context == null || TextUtils.isEmpty(str)) {
            return;
        }
        if (lastToastTime > 0) {
            if (System.currentTimeMillis() - lastToastTime <= 1000) {
                return;
            }
            lastToastTime = System.currentTimeMillis();
            Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
        } else {
            lastToastTime = System.currentTimeMillis();
            Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
        }
    }
}
