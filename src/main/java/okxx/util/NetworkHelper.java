/*
 * Answers connectivity questions from the ConnectivityManager's active network. Both callers treat
 * a null active network as no network.
 */
package okxx.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkHelper {

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * "WIFI", "MOBILE" and so on; "" when there is no network.
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null) {
            return "";
        }
        // Upper-cased, so callers compare a single spelling whatever case the type name came in.
        return info.getTypeName().toUpperCase();
    }

    public static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }
}
