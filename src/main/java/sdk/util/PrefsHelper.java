/*
 * Stores user strings in the SharedPreferences file "r2cn_sp". Every setter and getter goes
 * through putPref or getPref.
 */
package sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    /**
     * Created on the first putPref or getPref call from that call's context and reused afterwards,
     * so later contexts are ignored.
     */
    public static SharedPreferences prefs;

    public static void setUsername(Context context, String username) {
        putPref(context, "username", username);
    }

    public static String getUsername(Context context) {
        return getPref(context, "username");
    }

    public static void setUserId(Context context, String user_id) {
        putPref(context, "userid", user_id);
    }

    public static String getUserId(Context context) {
        return getPref(context, "userid");
    }

    public static void setOaid(Context context, String oaid) {
        putPref(context, "oaid", oaid);
    }

    public static String getOaid(Context context) {
        return getPref(context, "oaid");
    }

    public static void setYsfForeignId(Context context, String ysf_foreign_id) {
        putPref(context, "YSF_FOREIGN_ID", ysf_foreign_id);
    }

    public static void putPref(Context context, String key, String value) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(
                    "r2cn_sp", Context.MODE_PRIVATE);
        }
        // commit writes synchronously on the calling thread before returning.
        prefs.edit().putString(key, value).commit();
    }

    public static String getPref(Context context, String key) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(
                    "r2cn_sp", Context.MODE_PRIVATE);
        }
        // A key that was never written reads as "", the same value as a stored empty string.
        return prefs.getString(key, "");
    }
}
