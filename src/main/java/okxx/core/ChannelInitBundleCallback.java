package okxx.core;

import android.os.Bundle;

import okxx.model.ResultCallback;

/**
 * 渠道SDK初始化的回调
 */
public class ChannelInitBundleCallback implements ResultCallback<Void> {

    public final InitBundleCallback parent;
    public final Bundle bundle;

    public ChannelInitBundleCallback(InitBundleCallback parent, Bundle bundle) {
        this.parent = parent;
        this.bundle = bundle;
    }

    @Override
    public void onResult(Void data) {
        // Set before notifying, so the deferred login and later login calls go directly to
        // the channel SDK.
        parent.dispatcher.channelInitialized = true;
        parent.dispatcher.notifyBundleCallback(bundle, parent.callback);
    }

    @Override
    public void onExtras(Bundle bundle) {
        // The game receives the channel's failure extras, not the held bundle.
        parent.callback.onExtras(bundle);
    }
}
