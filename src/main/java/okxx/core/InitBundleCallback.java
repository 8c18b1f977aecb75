/*
 * Forwards the game SDK's h5Init result. On the channel path it starts the channel SDK's init,
 * using ChannelInitBundleCallback to carry the bundle until that init succeeds. Otherwise it hands
 * the bundle to the dispatcher, which also runs any deferred login. Failures from the game SDK go
 * straight to the outer callback's onExtras.
 */
package okxx.core;

import android.app.Activity;
import android.os.Bundle;

import okxx.model.ResultCallback;

/**
 * 游戏SDK的回调，使用渠道SDK时继续初始化渠道SDK
 */
public class InitBundleCallback implements ResultCallback<Bundle> {

    public final SdkDispatcher dispatcher;
    public final ResultCallback callback;
    public final Activity activity;

    public InitBundleCallback(SdkDispatcher dispatcher, Activity activity, ResultCallback callback) {
        this.dispatcher = dispatcher;
        this.callback = callback;
        this.activity = activity;
    }

    /**
     * On the channel path, the game SDK's bundle is held until the channel SDK's init
     * succeeds, then delivered.
     */
    @Override
    public void onResult(Bundle bundle) {
        if (dispatcher.useChannelSdk) {
            dispatcher.channelSdk
                    .init(activity, new ChannelInitBundleCallback(this, bundle));
        } else {
            dispatcher.notifyBundleCallback(bundle, callback);
        }
    }

    @Override
    public void onExtras(Bundle bundle) {
        callback.onExtras(bundle);
    }
}
