/*
 * Sends Log.e and Log.d output under the tag "ok_sdk_cn" only while a static flag is set. The flag
 * starts true and is replaced by AdConfig.isDebugMode once initDebugFlag runs.
 */
package sdk.util;

import android.content.Context;
import android.util.Log;

public class LogUtil {
    public static boolean debugEnabled = true;

    public static void initDebugFlag(Context context) {
        debugEnabled = AdConfig.isDebugMode(context);
    }

    public static void logError(String log) {
        if (debugEnabled) {
            Log.e("ok_sdk_cn", log);
        }
    }

    public static void logDebug(String log) {
        if (debugEnabled) {
            Log.d("ok_sdk_cn", log);
        }
    }
}
