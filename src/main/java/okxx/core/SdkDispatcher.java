/*
 * Routes each game-facing SDK call to either the bundled game SDK or a channel SDK chosen from the
 * configured platform name. Each SDK is created by reflection and cached by name. Most lifecycle
 * and account calls go to exactly one SDK, picked by useChannelSdk, while sendRole always reaches
 * the game SDK. Init runs the game SDK first, then the channel SDK when used, then possibly a
 * one-time video page, and only then reports success. A login requested before init completes is
 * stored in pendingClickListener and run once, right after the success notification. The video
 * page is started from the activity stored by onActivityCreate.
 */
package okxx.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.obmetro.okgame.in.task.BOkVideoActivity;
import com.obmetro.okgame.out.BOkApplication;

import java.util.HashMap;
import java.util.Map;

import taltevel.helper.OkReflectHelper;
import okxx.model.PayInfo;
import okxx.model.UserInfo;
import okxx.model.ResultCallback;
import okxx.model.RoleInfo;
import sdk.util.AdConfig;
import sdk.util.OrderManager;

/**
 * SDK调度类，具体SDK的工作都由它转交给具体的SDK去完成
 */
public class SdkDispatcher implements ActivityProxy {

    //游戏SDK的缓存
    public final Map<String, ActivityProxy> sdkCache = new HashMap<String, ActivityProxy>();
    //各个渠道SDK的全路径类名对应
    public final Map<String, String> sdkClassNames = new HashMap<String, String>();

    /**
     * Set in onActivityCreate. checkVideoThenNotify starts the video page from it, so init must
     * finish only after onActivityCreate has run.
     */
    public Activity activity;

    /**
     * Loaded once in the constructor from the platform name. On the game path this is the same
     * cached instance that getGameSdk returns.
     */
    public ActivityProxy channelSdk = null; //当前平台对应的SDK
    /**
     * True for a platform other than "okgame" (case-insensitive) that has a channel SDK class
     * mapped. Every forwarding method sends the call to exactly one SDK based on this flag.
     */
    public boolean useChannelSdk = false; //当前是否使用渠道SDK
    /**
     * Becomes true only after channelSdk.init succeeds. Until then, login on the
     * channel path defers the login.
     */
    public boolean channelInitialized = false; //渠道SDK是否已初始化过
    /**
     * Set once the video page's result arrives in onActivityResult; after that,
     * checkVideoThenNotify notifies immediately on any later init.
     */
    public boolean videoShown = false; //视频是否已展示过

    /**
     * The init success callback held while the video page is showing; onActivityResult with
     * request code 1028 delivers it.
     */
    public ResultCallback<Void> pendingVoidCallback;
    /**
     * Deferred login, run with a null View by notifyVoidCallback or notifyBundleCallback after the
     * game has been told of success. Only one is kept, so a second login before init replaces the
     * first.
     */
    public View.OnClickListener pendingClickListener;

    /**
     * Order matters here: the okgame mapping must be registered before the platform check and
     * before getGameSdk looks up its class name. The MDID SDK is initialised only on the game
     * path, and only when the reflection helper returns an instance.
     */
    public SdkDispatcher(Context context) {
        Log.i("xqx-test", "SdkDispatcher: constructor");

        //各SDK的类名映射
        // 游戏SDK
        sdkClassNames.put("okgame", "com.obmetro.okgame.in.BTalteVel");


        //1. 初始化 当前渠道
        String curChannel = AdConfig.getPlatform(context);
        // 如果当前平台SDK不是okgame,且映射了联运SDK类名,则认为要切换到联运SDK
        useChannelSdk = !curChannel.equalsIgnoreCase("okgame") && sdkClassNames.containsKey(curChannel);
        if (!useChannelSdk) {
            // 2. 使用游戏SDK时初始化 MDID SDK
            if (null != OkReflectHelper.getMdidSdk()) {
                OkReflectHelper.getMdidSdk().InitSdk(context);
            }
        }

        //加载当前平台对应的SDK
        channelSdk = useChannelSdk ? getOrLoadSdk(curChannel, sdkClassNames.get(curChannel)) : getGameSdk();
    }

    /**
     * Like the lifecycle forwards below, this picks exactly one SDK from useChannelSdk. On the
     * game path channelSdk holds the same cached instance that getGameSdk returns, so both
     * branches reach the same object.
     */
    @Override
    public boolean hasExitGameDialog(Activity activity) {
        Log.i("xqx-test", "SdkDispatcher: hasExitGameDialog");
        return (!useChannelSdk) ? getGameSdk().hasExitGameDialog(activity) : channelSdk.hasExitGameDialog(activity);
    }

    @Override
    public void onActivityRestart(Activity activity) {
        Log.i("xqx-test", "SdkDispatcher: onRestart");
        if (!useChannelSdk)
            getGameSdk().onActivityRestart(activity);
        else
            channelSdk.onActivityRestart(activity);
    }

    @Override
    public void openCustomerService(Activity activity) {
        Log.i("xqx-test", "SdkDispatcher: openCustomerService");
        if (!useChannelSdk)
            getGameSdk().openCustomerService(activity);
        else
            channelSdk.openCustomerService(activity);
    }

    @Override
    public void onActivityStart(Activity activity) {
        Log.i("xqx-test", "SdkDispatcher: onStart");
        if (!useChannelSdk)
            getGameSdk().onActivityStart(activity);
        else
            channelSdk.onActivityStart(activity);
    }

    @Override
    public void openUserCenter(Activity activity) {
        Log.i("xqx-test", "SdkDispatcher: openUserCenter");
        if (!useChannelSdk)
            getGameSdk().openUserCenter(activity);
        else
            channelSdk.openUserCenter(activity);
    }

    @Override
    public void onActivityBackPressed(Activity activity) {
        Log.i("xqx-test", "SdkDispatcher: onBackPressed");
        if (!useChannelSdk)
            getGameSdk().onActivityBackPressed(activity);
        else
            channelSdk.onActivityBackPressed(activity);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i("xqx-test", "SdkDispatcher: onRequestPermissionsResult");
        if (!useChannelSdk)
            getGameSdk().onRequestPermissionsResult(requestCode, permissions, grantResults);
        else
            channelSdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void showExitGameDialog(Activity activity) {
        Log.i("xqx-test", "SdkDispatcher: exit");
        if (!useChannelSdk)
            getGameSdk().showExitGameDialog(activity);
        else
            channelSdk.showExitGameDialog(activity);
    }

    @Override
    public void onActivityStop(Activity activity) {
        Log.i("xqx-test", "SdkDispatcher: onStop");
        if (!useChannelSdk)
            getGameSdk().onActivityStop(activity);
        else
            channelSdk.onActivityStop(activity);
    }

    /**
     * The activity parameter goes to the SDKs' init calls, but the video page in
     * checkVideoThenNotify uses the activity field instead. That field must already be set by
     * onActivityCreate.
     */
    @Override
    public void init(Activity activity, ResultCallback<Void> callback) {
        //方法入口具体SDK的接口
        Log.i("xqx-test", "SdkDispatcher: init");
        // A null callback fails immediately, before either SDK is touched.
        if (null == callback) {
            throw new RuntimeException("初始化需要传入ICallback对象");
        }

        // okgame 初始化
        // 失败和取消 回调游戏层
        getGameSdk().init(activity, new ResultCallback<Void>() {
            @Override
            public void onResult(Void data) {
                //成功，继续后续步骤
                Log.i("xqx-test", "SdkDispatcher: init  onPositive");
                // The channel SDK initialises only after the game SDK succeeds. A failure from either
                // SDK goes straight to callback.onExtras, with no video and no deferred login.
                if (useChannelSdk) {
                    channelSdk.init(activity, new ResultCallback<Void>() {
                        @Override
                        public void onResult(Void data) {
                            // This is set before notifying, so login calls made from the
                            // success callback go directly to the channel SDK instead of being
                            // deferred.
                            channelInitialized = true;
                            // The Void result is always null, so null is what the game finally
                            // receives, whether now or after the video.
                            checkVideoThenNotify(data, callback);
                        }

                        @Override
                        public void onExtras(Bundle extras) {
                            callback.onExtras(extras);
                        }
                    });
                } else {
                    checkVideoThenNotify(data, callback);
                }
            }

            @Override
            public void onExtras(Bundle extras) {//不成功，直接触发callback
                Log.i("xqx-test", "SdkDispatcher: init  onNegative");
                callback.onExtras(extras);
            }
        });
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.i("xqx-test", "SdkDispatcher: onNewIntent");
        if (!useChannelSdk)
            getGameSdk().onNewIntent(intent);
        else
            channelSdk.onNewIntent(intent);
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        Log.i("xqx-test", "SdkDispatcher: onCreate");

        // Stored before forwarding, so checkVideoThenNotify has an Activity to launch the video
        // page from when init succeeds later.
        this.activity = activity;
        if (!useChannelSdk)
            getGameSdk().onActivityCreate(activity, savedInstanceState);
        else
            channelSdk.onActivityCreate(activity, savedInstanceState);
    }

    @Override
    public void logout(Context context, ResultCallback<Void> callback) {
        Log.i("xqx-test", "SdkDispatcher: logout");
        if (!useChannelSdk) {
            getGameSdk().logout(context, callback);
        } else {
            channelSdk.logout(context, callback);
        }
    }

    @Override
    public void onActivityPause(Activity activity) {
        Log.i("xqx-test", "SdkDispatcher: onPause");
        if (!useChannelSdk)
            getGameSdk().onActivityPause(activity);
        else
            channelSdk.onActivityPause(activity);

    }

    @Override
    public void onActivityDestroy(Activity activity) {
        Log.i("xqx-test", "SdkDispatcher: onDestroy");
        if (!useChannelSdk) {
            getGameSdk().onActivityDestroy(activity);
        } else {
            channelSdk.onActivityDestroy(activity);
        }
    }

    @Override
    public void onActivityResume(Activity activity) {
        Log.i("xqx-test", "SdkDispatcher: onResume");
        if (!useChannelSdk)
            getGameSdk().onActivityResume(activity);
        else
            channelSdk.onActivityResume(activity);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("xqx-test", "SdkDispatcher: onActivityResult");

        // 1028 为视频页面的请求码
        if (requestCode == 1028) {
            notifyVoidCallback(null, pendingVoidCallback);
            // Set after notifying, so any later checkVideoThenNotify call goes straight to
            // notifyVoidCallback and skips the video.
            videoShown = true;
        }
        if (!useChannelSdk)
            getGameSdk().onActivityResult(requestCode, resultCode, data);
        else
            channelSdk.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void sendRole(Activity activity, RoleInfo role) {
        // Unlike the other forwards, the role always goes to the game SDK, and also to the channel
        // SDK on the channel path.
        getGameSdk().sendRole(activity, role);
        if (useChannelSdk) {
            channelSdk.sendRole(activity, role);
        }
    }

    /**
     * 来自外部的登录请求
     *
     * @param activity 当前Activity对象
     * @param callback 回调接口
     */
    @Override
    public void login(final Activity activity, final ResultCallback<UserInfo> callback) {
        Log.i("xqx-test", "SdkDispatcher: login , isChannelSdk = " + useChannelSdk);

        // On the game path, a null init info in OrderManager means not yet initialized, so the login
        // waits until a success notification runs pendingClickListener.
        if (!useChannelSdk) {
            //判断是否初始化过，没初始化过将登录请求缓存起来，初始化后再进行登录
            if (OrderManager.getInstance().getInitInfo() == null) {
                // The login runs after the next success notification from either init or h5Init,
                // and at most once.
                setPendingClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getGameSdk().login(activity, new LoginCallbackWrapper(callback));
                    }
                });
            } else {
                // Already initialised, so the login goes through immediately, with the same
                // wrapper the deferred path uses.
                getGameSdk().login(activity, new LoginCallbackWrapper(callback));
            }
        } else {
            // channelInitialized is set before the success notification, so a login made from
            // inside the game's success callback takes this direct branch.
            if (channelInitialized) {
                channelSdk.login(activity, callback);
            } else {
                setPendingClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        channelSdk.login(activity, callback);
                    }
                });
            }
        }
    }

    @Override
    public void pay(Activity activity, PayInfo payInfo) {
        Log.i("xqx-test", "SdkDispatcher: pay");

        // There is no branch here because channelSdk already holds the game SDK instance on the
        // game path.
        channelSdk.pay(activity, payInfo);
    }

    @Override
    public void setLogoutCallback(Context context, ResultCallback<Void> callback) {
        Log.i("xqx-test", "SdkDispatcher: setLogoutCallback");
        if (!useChannelSdk)
            getGameSdk().setLogoutCallback(context, callback);
        else
            channelSdk.setLogoutCallback(context, callback);
    }

    /**
     * Same null check as init. The bundle result passes through InitBundleCallback instead, which
     * chains the channel init and delivers the bundle without the video step.
     */
    @Override
    public void h5Init(Activity activity, ResultCallback<Bundle> callback) {
        if (null == callback) {
            throw new RuntimeException("初始化需要传入ICallback对象");
        }
        getGameSdk().h5Init(activity, new InitBundleCallback(this, activity, callback));
    }

    @Override
    public void getRealNameInfo(Activity activity, ResultCallback<Bundle> callback) {
        Log.i("xqx-test", "SdkDispatcher: getRealNameInfo");

        if (!useChannelSdk)
            getGameSdk().getRealNameInfo(activity, callback);
        else
            channelSdk.getRealNameInfo(activity, callback);

    }

    /**
     * Returns the cached instance for sdkName, or else creates sdkClassName through its public
     * no-argument constructor. Any failure, including a null or unknown class name, is printed and
     * leaves sdk null. Example: the first getGameSdk() call loads the okgame class, and every
     * later call returns that one instance.
     */
    public final <T extends ActivityProxy> T getOrLoadSdk(String sdkName, String sdkClassName) {
        ActivityProxy sdk = sdkCache.get(sdkName);
        if (null == sdk) {
            try {
                sdk = (ActivityProxy) Class.forName(sdkClassName).newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A null result is cached too, so later calls for this name return null without trying
            // to load again.
            sdkCache.put(sdkName, sdk);
        }
        return (T) sdk;
    }

    public final ActivityProxy getGameSdk() {
        // Uses the class name registered in the constructor under the same key used for the cache.
        return getOrLoadSdk("okgame", sdkClassNames.get("okgame"));
    }

    /**
     * The game is notified of success first, and any deferred login runs after that, once.
     */
    public final void notifyVoidCallback(final Void result, final ResultCallback<Void> callback) {
        callback.onResult(result);
        if (pendingClickListener != null) {
            // Taken off first, so a later init or h5Init does not log in again.
            View.OnClickListener listener = pendingClickListener;
            pendingClickListener = null;
            listener.onClick(null);
        }
    }

    /**
     * The bundle counterpart of notifyVoidCallback, used on the h5Init path. It follows the same
     * order: success is reported first, then the deferred login is taken off and run.
     */
    public final void notifyBundleCallback(final Bundle bundle, final ResultCallback<Bundle> pCallBackListener) {
        pCallBackListener.onResult(bundle);
        if (pendingClickListener != null) {
            // Taken off first, so a later init or h5Init does not log in again.
            View.OnClickListener listener = pendingClickListener;
            pendingClickListener = null;
            listener.onClick(null);
        }
    }

    /**
     * With a video path configured and the video not yet shown, the callback is held and the video
     * page is started with request code 1028. Otherwise the game is notified at once. On the video
     * branch, the later notification comes from onActivityResult with a null result.
     */
    public final void checkVideoThenNotify(Void result, ResultCallback<Void> callback) {
        //如果是有视频的渠道包，并且视频没有展示过
        if (AdConfig.hasVideoPath(BOkApplication.context)
                && !videoShown) {

            pendingVoidCallback = callback;
            // This uses the activity field from onActivityCreate, not the activity given to init.
            activity.startActivityForResult(new Intent(activity, BOkVideoActivity.class), 1028);
        } else {
            notifyVoidCallback(result, callback);
        }
    }

    /**
     * Overwrites any earlier deferred login, so only the latest request runs after init.
     */
    public void setPendingClickListener(View.OnClickListener listener) {
        pendingClickListener = listener;
    }

    /**
     * Passes both the user info and the extras through unchanged to the wrapped callback. The game
     * path uses it for both direct and deferred logins.
     */
    public static final class LoginCallbackWrapper implements ResultCallback<UserInfo> {
        public final ResultCallback<UserInfo> callback;

        public LoginCallbackWrapper(ResultCallback<UserInfo> callback) {
            this.callback = callback;
        }

        @Override
        public void onResult(UserInfo result) {
            this.callback.onResult(result);
        }

        @Override
        public void onExtras(Bundle extras) {
            this.callback.onExtras(extras);
        }
    }

}
