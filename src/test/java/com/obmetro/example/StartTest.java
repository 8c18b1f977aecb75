/*
 * Robolectric tests that drive the SDK the way the example game does: they launch GameActivity,
 * press its buttons or call OkCommonSdk directly, grant or refuse the permission requests that
 * follow, and then read the game's callback strings, the requests the backend recorded, and the
 * singletons the SDK fills (BOkApplication, OrderManager, ReportManager). Several tests replace
 * static state: the ad API, ReportManager's cpsSdk, the SdkDispatcher, OkCommonSdk.instance, the
 * toast throttle and Build.VERSION.SDK_INT. Of these, only SDK_INT is restored, in a finally
 * block. Dialogs are found through ShadowDialog.getLatestDialog, and started activities through
 * the shadow of the game activity.
 */
package com.obmetro.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.obmetro.common.OkCommonSdk;
import com.obmetro.okgame.in.BTalteVel;
import com.obmetro.okgame.in.helper.marketad.TouTiaoActionSDKReflect;
import com.obmetro.okgame.in.helper.plugin.cps.cy.OkCyCpsSdkImp;
import com.obmetro.okgame.in.task.BOkVideoActivity;
import com.obmetro.okgame.in.widget.loading.CustomLoadingView;
import com.obmetro.okgame.out.BOkApplication;
import com.obmetro.sdk.callback.OkCallBackEcho;
import com.obmetro.sdk.entity.OkInitEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okxx.core.CrashHandler;
import okxx.core.SdkDispatcher;
import okxx.delegate.ActivityDelegate;
import okxx.dialog.CustomDialog;
import okxx.http.RequestManager;
import okxx.okpackageb.ReportManager;
import okxx.paydb.DatabaseHolder;
import sdk.util.FileUtils;
import sdk.util.OrderManager;
import sdk.util.ResourceUtil;
import sdk.util.ToastUtils;
import taltevel.channel.ChannelSdk;

/** The start: app start, lifecycle forwarding, init and its branches, H5 init, exit dialog, permissions, crash reports. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends Harness {

    @Test
    public void appStartSetsUpTheSdk() {
        // Launching alone is enough for every assertion below: nothing here presses init, so all
        // of this state is built by the application start and the launcher activity.
        GameActivity game = launchGame();
        assertNotNull(BOkApplication.context);
        assertTrue(BOkApplication.sdkDispatcher.getGameSdk() instanceof BTalteVel);
        assertFalse(BOkApplication.sdkDispatcher.useChannelSdk);
        assertTrue(BOkApplication.commonAdApi instanceof TouTiaoActionSDKReflect);
        assertTrue(ReportManager.getInstance().cpsSdk instanceof OkCyCpsSdkImp);
        assertNotNull(DatabaseHolder.getInstance().getUserDao());
        // The launcher activity is landscape.
        assertEquals(Boolean.FALSE, OrderManager.getInstance().getPortrait());
        // The game SDK must hold the very activity that launched, not just an activity of the same
        // class, so assertSame is used.
        assertSame(game, ((BTalteVel) BOkApplication.sdkDispatcher.getGameSdk()).activity);
    }

    @Test
    public void lifecycleReachesTheAdSdkAndTheCpsReporter() throws Exception {
        // Both lists collect method names in call order through recorder proxies, so the
        // assertions below check both which callbacks arrive and their sequence.
        List<String> ad = new ArrayList<>();
        List<String> cps = new ArrayList<>();
        BOkApplication.commonAdApi = recorder(ActivityDelegate.class, ad);
        // The field is replaced by reflection so that everything ReportManager forwards to its CPS
        // SDK lands in the cps list instead of the real OkCyCpsSdkImp.
        Field field = ReportManager.class.getField("cpsSdk");
        field.setAccessible(true);
        field.set(ReportManager.getInstance(), recorder(ChannelSdk.class, cps));

        // setup() runs create, start, postCreate and resume, which gives the first onCreate,
        // onStart, onResume in cps and the first startApp, onResume in ad.
        ActivityController<GameActivity> controller = onMain(() -> Robolectric.buildActivity(GameActivity.class).setup());
        // This chain produces the second half of each resume sequence: onRestart is followed by
        // onStart and onResume, and then onNewIntent.
        onMain(() -> controller.pause().stop().restart().resume().newIntent(new Intent("x")));
        // onActivityResult reaches only the CPS side; it has no entry in the expected ad list.
        onMain(() -> controller.get().onActivityResult(1, Activity.RESULT_OK, null));
        // Empty arrays are enough: the call is still forwarded to both recorders by name.
        onMain(() -> controller.get().onRequestPermissionsResult(1, new String[0], new int[0]));
        onMain(() -> controller.get().onBackPressed());
        // Destroy shows up as onDestroy on the CPS side and as exit on the ad side, after a last
        // pause; stop has no ad counterpart.
        onMain(() -> controller.pause().stop().destroy());

        // Resume = startApp + page resume, pause = page pause, destroy = exit.
        assertEquals(List.of("startApp", "onResume", "onPause", "startApp", "onResume", "onRequestPermissionsResult", "onPause", "exit"), ad);
        // Each game callback goes to the CPS method of the same name.
        assertEquals(List.of("onCreate", "onStart", "onResume", "onPause", "onStop", "onRestart", "onStart",
                "onResume", "onNewIntent", "onActivityResult", "onRequestPermissionsResult", "onBackPressed", "onPause", "onStop",
                "onDestroy"), cps);
    }

    @Test
    public void theLoadingSpinnerTurns() {
        GameActivity game = launchGame();
        // The view is built with null attributes; 600 ms of simulated time must move its animation
        // so that rotateAngle ends up above zero.
        CustomLoadingView spinner = onMain(() -> new CustomLoadingView(game, null));
        passTime(Duration.ofMillis(600));
        assertTrue(onMain(() -> spinner.rotateAngle) > 0);
    }

    @SuppressWarnings("unchecked")
    private static <T> T recorder(Class<T> type, List<String> calls) {
        // The handler appends the method name for every call, whatever its arguments, and returns
        // null. It therefore suits only interfaces whose recorded methods return void or an object
        // type: a primitive return such as hashCode would fail on unboxing null.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            calls.add(method.getName());
            return null;
        });
    }

    @Test
    public void initReachesTheGame() {
        GameActivity game = launchGame();
        onMain(() -> game.press("init"));
        // Init asks for permissions before it contacts the backend, so nothing arrives until the
        // request is granted.
        grantRequestedPermissions(game);
        // A successful init reports a Void value, so its callback string ends in null.
        assertEquals("init onSuccess null", callback(game, "init "));
        assertNotNull(backend.last("system/init"));
        assertNotNull(OrderManager.getInstance().getInitInfo());

        // Once initialised, init and H5 init answer from what system/init gave, without asking again.
        onMain(() -> OkCommonSdk.getInstance().h5Init(game, new OkInitEntity(), game.callback("h5Init")));
        assertTrue(callback(game, "h5Init ").contains("h5LoginLink=" + backend.root() + "h5/login"));
        // Counting every system/init request across both calls proves that the second one sent
        // none: 1 means only init reached the backend.
        long inits = backend.requests().stream().filter(call -> call.name.equals("system/init")).count();
        assertEquals(1, inits);
    }

    @Test
    public void initGoesOnWhenThePlayerRefuses() {
        GameActivity game = launchGame();
        // The list is synchronized because waitFor polls it while the SDK adds to it.
        List<String> echo = Collections.synchronizedList(new ArrayList<>());
        onMain(() -> OkCommonSdk.getInstance().init(game, new OkInitEntity(), new OkCallBackEcho<Void>() {
            @Override
            public void onSuccess(Void v) {
                echo.add("onSuccess");
            }

            @Override
            public void onFail() {
                echo.add("onFail");
            }
        }));
        onMain(() -> {
            ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
            // The last permission request is answered with a single denial; init must still report
            // success, not failure.
            game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        });
        waitFor("init", () -> !echo.isEmpty());
        assertEquals(List.of("onSuccess"), echo);
    }

    @Test
    public void initAsksForPhoneStateBeforeAndroid10() {
        // The real level is saved so the finally block can put it back, because SDK_INT is a
        // static field shared by every later test.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            GameActivity game = launchGame();
            onMain(() -> game.press("init"));
            // At API 28 two requests come one after the other: phone state first, then, once
            // granted, external storage. Each needs its own grant before the success callback
            // arrives.
            assertEquals(Manifest.permission.READ_PHONE_STATE, onMain(() -> shadowOf(game).getLastRequestedPermission().requestedPermissions[0]));
            grantRequestedPermissions(game);
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, onMain(() -> shadowOf(game).getLastRequestedPermission().requestedPermissions[0]));
            grantRequestedPermissions(game);
            assertEquals("init onSuccess null", callback(game, "init "));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void initBlockedByStatusZeroShowsOnlyTheDialog() {
        // The backend answers system/init with status "0", which blocks the game: a dialog the
        // player cannot cancel is shown, no callback reaches the game, and no init info is stored.
        backend.setInitStatus("0");
        GameActivity game = launchGame();
        onMain(() -> game.press("init"));
        grantRequestedPermissions(game);
        waitFor("the blocking dialog", () -> ShadowDialog.getLatestDialog() != null);
        CustomDialog dialog = onMain(() -> (CustomDialog) ShadowDialog.getLatestDialog());
        assertEquals("游戏维护中，暂时无法登录", dialog.content);
        assertFalse(shadowOf(dialog).isCancelable());
        assertTrue(game.callbacks.isEmpty());
        assertNull(OrderManager.getInstance().getInitInfo());
    }

    @Test
    public void initOfflineShowsTheDialogAndRetries() {
        // The current network info is kept so that it can be restored later; with none active,
        // pressing init shows the offline dialog at once, before any permission request.
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        GameActivity game = launchGame();
        onMain(() -> game.press("init"));
        Dialog offline = onMain(ShadowDialog::getLatestDialog);
        assertEquals("无法连接到网络，请检查网络设置", ((CustomDialog) offline).content);

        // "设置" opens the settings and keeps the dialog; "重试" while still offline shows another.
        onMain(() -> ((CustomDialog) offline).confirmButton.performClick());
        assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, shadowOf(game).getNextStartedActivity().getAction());
        assertTrue(offline.isShowing());
        // Cancel is the retry button here. While still offline it shows a fresh dialog object, so
        // the test compares identities.
        onMain(() -> cancel(offline));
        Dialog again = onMain(ShadowDialog::getLatestDialog);
        assertTrue(again != offline && again.isShowing());

        // With the network back, the same retry button lets init go on to its permission request
        // and then success.
        shadowOf(manager).setActiveNetworkInfo(online);
        onMain(() -> cancel(again));
        grantRequestedPermissions(game);
        assertEquals("init onSuccess null", callback(game, "init "));
    }

    private static void cancel(Dialog dialog) {
        // The dialog's cancel view is looked up by resource name through ResourceUtil rather than
        // by an R constant. The same helper closes the offline dialog and the exit dialog.
        dialog.findViewById(ResourceUtil.getViewId(dialog.getContext(), "bok_id_dialog_custom_cancel")).performClick();
    }

    @Test
    public void initFailureReachesTheGame() throws Exception {
        // With the backend stopped, system/init fails, so the game gets onFail (with error detail
        // after it) and no init info is stored.
        backend.stop();
        GameActivity game = launchGame();
        onMain(() -> game.press("init"));
        grantRequestedPermissions(game);
        assertTrue(callback(game, "init ").startsWith("init onFail"));
        assertNull(OrderManager.getInstance().getInitInfo());
    }

    @Test
    public void videoPageReturnsToTheDispatcher() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The video path is put into the manifest metadata before launch, so init plays the video
        // page and holds back its success callback until that page returns.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("OK_VIDEO_PATH", "file:///android_asset/splash.mp4");
        GameActivity game = launchGame();
        onMain(() -> game.press("init"));
        grantRequestedPermissions(game);
        // The permission request is a started activity too: the video page is the one with a component.
        AtomicReference<Intent> started = new AtomicReference<>();
        waitFor("the video page", () -> {
            // The loop drains every queued started intent and keeps the last one that names a
            // component; a single poll could return the permission intent first.
            for (Intent intent; (intent = shadowOf(game).getNextStartedActivity()) != null; ) {
                if (intent.getComponent() != null) {
                    started.set(intent);
                }
            }
            return started.get() != null;
        });
        BOkVideoActivity video = onMain(() -> Robolectric.buildActivity(BOkVideoActivity.class, started.get()).setup().get());
        // While the video page is open, the game has received nothing yet.
        assertTrue(game.callbacks.isEmpty());

        onMain(() -> video.splashView.skipButton.performClick());
        assertTrue(video.isFinishing());
        // The skip click only finishes the video page. Init completes, and videoShown is set, only
        // when the game activity receives the result for that intent.
        onMain(() -> shadowOf(game).receiveResult(started.get(), Activity.RESULT_OK, null));
        assertEquals("init onSuccess null", callback(game, "init "));
        assertTrue(BOkApplication.sdkDispatcher.videoShown);
    }

    @Test
    public void aPlatformWithNoChannelSdkRunsOnTheGameSdk() {
        Context app = RuntimeEnvironment.getApplication();
        // "OKGAME" is the game SDK's name in other case; "hw" is a platform no channel SDK is mapped for.
        for (String platform : new String[]{"OKGAME", "hw"}) {
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                    .applicationInfo.metaData.putString("OK_PLATFORM", "_" + platform);
            // Each round starts over: a new dispatcher reads the changed OK_PLATFORM, clearing
            // OkCommonSdk.instance makes getInstance build a new one, and resetting lastToastTime
            // and ShadowToast lets this round's toast through and makes it the latest.
            BOkApplication.sdkDispatcher = new SdkDispatcher(app);
            OkCommonSdk.instance = null;
            ToastUtils.lastToastTime = 0;
            ShadowToast.reset();
            GameActivity game = launchGame();
            // Paying before init reaches the game SDK, which asks for a fresh start.
            onMain(() -> game.press("pay"));
            // The toast is the game SDK's answer to a pay request made before init; seeing it for
            // both platforms shows that neither ran on a channel SDK.
            waitFor(platform + " pay answered", () -> "初始化信息已失效，请重新打开游戏".equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void aLoginPressedBeforeInitRunsOnceInitIsDone() {
        GameActivity game = launchGame();
        onMain(() -> game.press("login"));
        // Before init, the login press starts no page; it is held until init succeeds.
        assertNull(onMain(() -> shadowOf(game).getNextStartedActivity()));
        onMain(() -> game.press("init"));
        grantRequestedPermissions(game);
        callback(game, "init onSuccess");
        assertNotNull(startedActivity(game));
        // A second init, as when the game's activity is made again, opens no second login page.
        onMain(() -> game.callbacks.clear());
        onMain(() -> game.press("init"));
        callback(game, "init onSuccess");
        // Waiting until both request pools are idle gives any late login page time to start before
        // the final check that none did.
        waitFor("the SDK's requests to come back", () -> !busy(RequestManager.fixedThreadPool) && !busy(RequestManager.cachedThreadPool));
        assertNull(onMain(() -> shadowOf(game).getNextStartedActivity()));
    }

    @Test
    public void h5InitHandsOnTheLoginLink() {
        GameActivity game = launchGame();
        onMain(() -> OkCommonSdk.getInstance().h5Init(game, new OkInitEntity(), game.callback("h5Init")));
        // Unlike the h5Init inside initReachesTheGame, this one runs on a fresh game and so goes
        // through the permission request itself.
        grantRequestedPermissions(game);
        String h5 = callback(game, "h5Init ");
        assertTrue(h5, h5.contains("h5LoginLink=" + backend.root() + "h5/login"));
    }

    @Test
    public void exitDialogAsksFirst() {
        GameActivity game = launchGame();
        // Exit first asks for confirmation; choosing cancel closes the dialog and leaves the game
        // activity running.
        onMain(() -> game.press("exit"));
        Dialog dialog = onMain(ShadowDialog::getLatestDialog);
        assertEquals("是否退出游戏", ((CustomDialog) dialog).content);
        onMain(() -> cancel(dialog));
        assertFalse(dialog.isShowing());
        assertFalse(game.isFinishing());
    }

    @Test
    public void permissionsAnswerOncePerPermission() {
        GameActivity game = launchGame();
        List<String> answers = new ArrayList<>();
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        // The SDK's callback fires once for each result delivered with its request code 10,
        // whether that result grants (0) or denies (-1), so two single-permission results give two
        // answers.
        onMain(() -> OkCommonSdk.getInstance().requestPermissions(game, asked, () -> answers.add("answer")));
        onMain(() -> game.onRequestPermissionsResult(10, new String[]{asked[0]}, new int[]{0}));
        onMain(() -> game.onRequestPermissionsResult(10, new String[]{asked[1]}, new int[]{-1}));
        assertEquals(2, answers.size());
        // the answer to a request the game made itself is not the SDK's
        onMain(() -> game.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{0}));
        assertEquals(2, answers.size());
    }

    @Test
    public void textOnSharedStorageReadsBackWhole() {
        GameActivity game = launchGame();
        // Writing to shared storage needs the storage permission and mounted external storage;
        // without both, writeFile would not get as far as the file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // In UTF-8 the text is 1 + 200 × 3 = 601 bytes. The 171st of the three-byte characters
        // takes bytes 511 to 513 (counting from 0), so it spans the 512-byte boundary, and a
        // reader that decoded each chunk separately would break it.
        String text = "a" + "适龄提示".repeat(50); // characters of three bytes, one across the 512th byte
        assertTrue(FileUtils.writeFile(game, "okgame/notice.txt", text));
        assertEquals(text, FileUtils.readFile(game, "okgame/notice.txt"));
    }

    /*
     * On a device an exception thrown by a main-thread message leaves Looper.loop() into the guard's
     * catch; Robolectric's main looper keeps it to itself (ShadowPausedLooper.loop, a final shadow), so
     * the test checks the two halves: the guard loops on the main thread, and what it catches is reported.
     */
    @Test
    public void aCrashOnTheMainThreadReachesTheBackend() {
        launchGame();
        boolean guarded = false;
        for (StackTraceElement frame : Looper.getMainLooper().getThread().getStackTrace()) {
            // startsWith also matches CrashHandler's inner and lambda classes, which is where a
            // guarding loop's frames would come from.
            guarded |= frame.getClassName().startsWith(CrashHandler.class.getName());
        }
        assertTrue("the crash guard loops on the main thread", guarded);

        // The handler is called directly with a known message, so the report can be found by its
        // text.
        onMain(() -> CrashHandler.handleException(new IllegalStateException("游戏崩溃测试")));
        waitFor("the crash report", () -> !backend.crashes().isEmpty());
        String report = backend.crashes().get(0);
        assertTrue(report, report.contains("java.lang.IllegalStateException: 游戏崩溃测试"));
        // Besides the stack trace, the report must carry the game ID and the sub-package ID,
        // written under their own labels.
        assertTrue(report, report.contains("游戏ID = 1001") && report.contains("子包ID = 2001"));
    }
}
