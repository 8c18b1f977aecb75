package okxx.delegate;

import android.app.Activity;

public interface ActivityDelegate {
    void onCreateLoading(Activity activity);

    void onStart(Activity activity);

    void onData(Object data);

    void onMessage(String message);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onError(String message);

    void onDestroy(Activity activity);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    void onCancel(Activity activity);
}
