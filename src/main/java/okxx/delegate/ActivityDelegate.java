/*
 * Declares the callbacks an activity-level delegate must supply: lifecycle hooks, permission
 * results, initialization with arbitrary data, a user id, and login, payment, start, activation
 * and exit events.
 */
package okxx.delegate;

import android.app.Activity;

public interface ActivityDelegate {
    void registerEvent(Activity activity);

    void onPause(Activity activity);

    void init(Object data);

    void setUserUniqueId(String uid);

    void loginEvent(Activity activity);

    void exit(Activity activity);

    void onResume(Activity activity);

    void payEvent(String price);

    void startApp(Activity activity);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    void activateApp(Activity activity);
}
