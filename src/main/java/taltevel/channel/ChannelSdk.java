/*
 * Contract a channel implementation fulfils. The host forwards Activity and Application lifecycle
 * callbacks, permission and activity results, and login and pay requests to it, together with role
 * create, level-update and login events. attachBaseContext and onApplicationCreate take the
 * application as a plain Object rather than a typed Application.
 */
package taltevel.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obmetro.sdk.entity.OkRoleEntity;

import okxx.model.PayInfo;

public interface ChannelSdk {
    /**
     * The order id and price arrive as separate Strings alongside the PayInfo, and price stays a
     * String as in BOkPayEntity.
     */
    void pay(Context context, PayInfo payInfo, String orderId, String price);

    void sendRoleCreateData(Activity activity, OkRoleEntity roleEntity);
    void sendRoleLevelUpdateData(Activity activity, OkRoleEntity roleEntity);
    void sendRoleLoginData(Activity activity, OkRoleEntity roleEntity);
    void attachBaseContext(Object application, Context base);

    void onApplicationCreate(Object application);

    void onCreate(Activity activity, Bundle savedInstanceState);

    void init(Activity activity);
    void onRestart(final Activity activity);
    void register(Activity activity);
    void onNewIntent(final Intent intent);
    void onResume(final Activity activity);

    void onStop(final Activity activity);

    void onBackPressed(final Activity activity);


    void onStart(Activity activity);
    void login(final Activity activity);
    void onPause(Activity activity);
    void onDestroy(final Activity activity);
    void onActivityResult(final int requestCode, final int resultCode, final Intent data);
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
