package taltevel.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obmetro.sdk.entity.OkRoleEntity;

import okxx.model.PayInfo;

/**
 * Adapter each distribution channel implements; the host forwards its Activity lifecycle callbacks
 * and role events to the matching methods here.
 */
public interface ChannelSdk {
    /**
     * The first parameter is typed Context although named activity, so callers may pass a
     * non-Activity context.
     */
    void initSdk(Context activity, PayInfo callback, String version, String name);

    void enterGame(Activity activity, OkRoleEntity action);
    void createRole(Activity activity, OkRoleEntity action);
    void submitRoleInfo(Activity activity, OkRoleEntity action);
    void notifyEvent(Object object, Context activity);

    void handleEvent(Object object);

    void onCreate(Activity activity, Bundle savedInstanceState);

    void onStart(Activity activity);
    void onResume(final Activity activity);
    void onSaveState(Activity activity);
    void onNewIntent(final Intent intent);
    void onBackPressed(final Activity activity);

    void onExit(final Activity activity);

    void onWindowFocus(final Activity activity);


    void onStop(Activity activity);
    void onPause(final Activity activity);
    void onDestroy(Activity activity);
    void onRestart(final Activity activity);
    void onActivityResult(final int requestCode, final int resultCode, final Intent data);
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
