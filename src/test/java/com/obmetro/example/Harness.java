/*
 * Gives each test a BackendStub on a fixed port, a main thread separate from the test thread, and
 * waiting helpers that check a condition on the main thread every 20 ms for up to 10 seconds.
 * startBackend runs before each test and stopBackend after it. stopBackend first lets the request
 * pools drain, then stops the backend and resets every static the SDK keeps, so one test's
 * sessions, timers, windows and recorded events cannot leak into the next. Subclasses drive the
 * game through launchGame, initGame and logInByPhone. These chain a button press, a permission
 * grant, a started-activity lookup and a fragment lookup in the order the SDK's screens appear.
 */
package com.obmetro.example;

import static org.robolectric.Shadows.shadowOf;

import android.animation.AnimationHandler;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import androidx.test.platform.app.InstrumentationRegistry;

import com.obmetro.common.OkCommonSdk;
import com.obmetro.okgame.in.task.BOkBaseActivity;
import com.obmetro.okgame.out.BOkApplication;
import com.baidu.mobads.action.BaiduAction;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bytedance.applog.AppLog;
import com.cy.data.CY;
import com.gism.sdk.GismSDK;
import com.kwai.monitor.log.TurboAgent;
import com.qq.gdt.action.GDTAction;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import app.floatwindow.FloatManager;
import okstub.BackendStub;
import okxx.floatwindow.FloatWindowManager;
import okxx.http.RequestManager;
import okxx.loginpages.PhoneLoginView;
import okxx.paydb.DatabaseHolder;
import okxx.okpackageb.ReportManager;
import okxx.phonebind.PhoneBindFragment;
import okxx.phonelogin.PhoneLoginFragment;
import okxx.poll.Poller;
import okxx.realname.RealNamePageView;
import okxx.socket.SocketClient;
import sdk.util.AdConfig;
import sdk.util.OrderManager;
import sdk.util.PrefsHelper;
import sdk.util.ToastUtils;
import taltevel.helper.OkReflectHelper;

/**
 * Test base: the backend stand-in on the port the example's manifest names, the SDK's singletons
 * cleared for each test (Robolectric makes a new Application per test, the statics stay), and
 * helpers for the main thread. The main looper runs on its own thread as on a device
 * (looperMode INSTRUMENTATION_TEST): BOkApplication's crash guard loops on it for good.
 */
public abstract class Harness {

    /**
     * Shared by every test: bound anew by each startBackend and released by each stopBackend.
     */
    public static final int PORT = 18080;
    /**
     * Replaced before every test; tests read SMS codes, account ids and recorded requests from it.
     */
    protected BackendStub backend;

    @Before
    public void startBackend() throws Exception {
        // Boolean.getBoolean reads the system property sdk.log, so running with -Dsdk.log=true
        // sends Robolectric's captured log output to stdout; any other value leaves it off.
        if (Boolean.getBoolean("sdk.log")) {
            ShadowLog.stream = System.out;
        }
        backend = new BackendStub().start(PORT);
        // The main looper's thread outlives the test, and Robolectric clears only the test thread's AnimationHandler: drop the
        // main thread's, whose frame callback went with the last test's Choreographer, or no new animation gets frames.
        onMain(() -> ReflectionHelpers.<ThreadLocal<?>>getStaticField(AnimationHandler.class, "sAnimatorHandler").remove());
    }

    @After
    public void stopBackend() throws Exception {
        // Requests still in flight would answer into the next test's SDK state: let them come back here first.
        long end = System.currentTimeMillis() + 10000;
        // Polls every 20 ms for at most 10 seconds; on timeout the teardown carries on instead of
        // failing, so a stuck request only delays it.
        while ((busy(RequestManager.fixedThreadPool) || busy(RequestManager.cachedThreadPool)) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Runs whatever the main looper already has queued, so those tasks see this test's SDK
        // state rather than the reset one.
        InstrumentationRegistry.getInstrumentation().waitForIdleSync();
        // Stopped after the wait, so requests that finished within it had a backend to answer
        // them.
        backend.stop();
        // From here the statics are reset by hand; owners such as OrderManager and Poller are shut
        // down through their instance before the reference is dropped, since nulling first would
        // lose the handle to their timers.
        OkCommonSdk.instance = null;
        if (OrderManager.instance != null && OrderManager.instance.socketManager != null) {
            OrderManager.instance.socketManager.close(); // the presence socket and its heartbeat timer
        }
        OrderManager.instance = null;
        // Zeroed so the next test's socket starts its count afresh.
        SocketClient.reconnectCount = 0;
        ReportManager.instance = null;
        if (Poller.instance != null) {
            Poller.instance.cancel(); // its timer thread would poll on in the next test
        }
        Poller.instance = null;
        OkReflectHelper.cache.clear();
        AdConfig.cachedAdId = "";
        PrefsHelper.prefs = null;
        // Zero so no time set here holds back the next test's first toast; LoginTest's toast
        // helper resets it before every action for the same reason.
        ToastUtils.lastToastTime = 0;
        if (FloatWindowManager.floatView != null) { // its animations would outlive the test's windows
            // removeFloatView works on views and the window manager, so it runs on the main
            // thread; the fields below are nulled whether or not it ran.
            onMain(() -> FloatWindowManager.removeFloatView(RuntimeEnvironment.getApplication(), true));
        }
        FloatWindowManager.floatView = null;
        FloatWindowManager.windowManager = null;
        FloatWindowManager.layoutParams = null;
        FloatManager.floatView = null;
        FloatManager.windowManager = null;
        FloatManager.layoutParams = null;
        BOkBaseActivity.realNameCallback = null;
        BOkBaseActivity.realNameEnabled = false;
        // Closed before being nulled, so the next test's SDK opens its own connection rather than
        // reusing this one.
        if (DatabaseHolder.getInstance().database != null) {
            DatabaseHolder.getInstance().database.close();
            DatabaseHolder.getInstance().database = null;
        }
        BOkApplication.commonAdApi = null;
        // These events lists are static and would otherwise pile up across tests.
        for (List<String> told : Arrays.asList(AppLog.events, TurboAgent.events, GismSDK.events, GDTAction.events,
                BaiduAction.events, CY.events, MdidSdkHelper.events)) {
            told.clear();
        }
    }

    /**
     * Counts both running and queued tasks, so a pool between tasks with work still waiting reads
     * as busy. The cast fails with ClassCastException for any ExecutorService that is not a
     * ThreadPoolExecutor.
     */
    protected static boolean busy(ExecutorService pool) {
        ThreadPoolExecutor executor = (ThreadPoolExecutor) pool;
        return executor.getActiveCount() > 0 || !executor.getQueue().isEmpty();
    }

    /** Starts the example game as its launcher would. */
    protected GameActivity launchGame() {
        // setup() drives create, start, resume and visible; onMain keeps those lifecycle calls on
        // the looper's thread rather than the test thread.
        return onMain(() -> Robolectric.buildActivity(GameActivity.class).setup().get());
    }

    /** Runs this on the main thread and waits for it. */
    protected void onMain(Runnable runnable) {
        // Blocks the test thread until the runnable has finished on the main looper's thread.
        InstrumentationRegistry.getInstrumentation().runOnMainSync(runnable);
    }

    /**
     * The AtomicReference carries the value across threads; runOnMainSync returns only after the
     * write, so result.get() sees it.
     */
    protected <T> T onMain(Supplier<T> supplier) {
        AtomicReference<T> result = new AtomicReference<>();
        onMain(() -> result.set(supplier.get()));
        return result.get();
    }

    /** Waits until the condition holds on the main thread (requests run on other threads), or fails. */
    protected void waitFor(String what, BooleanSupplier condition) {
        // Each check runs on the main thread, so the condition reads views and fields without
        // racing the SDK's UI updates. With a 10-second budget and 20 ms sleeps, this makes at
        // most about 500 tries before the AssertionError that names what.
        long end = System.currentTimeMillis() + 10000;
        while (!onMain(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure, since this method declares no checked
                // exceptions.
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the main looper's clock run on, for the SDK's delayed tasks. */
    protected void passTime(Duration duration) {
        // idleFor moves the main looper's clock forward and runs the tasks that come due;
        // LoginTest wraps it in onMain so it runs on the looper's own thread.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Waits for the game's callback that starts with this text and returns it. */
    protected String callback(GameActivity game, String prefix) {
        // Polls through find, then looks the line up again on the main thread to return it; if
        // several callbacks share the prefix, the first one recorded wins both times.
        waitFor(prefix, () -> find(game, prefix) != null);
        return onMain(() -> find(game, prefix));
    }

    /**
     * Scans game.callbacks in recorded order and returns null when none match, which waitFor
     * treats as not yet.
     */
    private static String find(GameActivity game, String prefix) {
        for (String line : game.callbacks) {
            if (line.startsWith(prefix)) {
                return line;
            }
        }
        return null;
    }

    /** The player allows what the SDK last asked this activity for. */
    protected void grantRequestedPermissions(Activity activity) {
        onMain(() -> {
            // Only the most recent request is answered, so a later request hides an earlier one.
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request == null) {
                throw new AssertionError("no permission was asked for");
            }
            // Permissions are granted on the shadow application before the callback, so checks the
            // SDK makes in response see them as held.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            // A new int array is all zeros, and zero is PackageManager.PERMISSION_GRANTED, so
            // every requested permission reads as granted.
            int[] results = new int[request.requestedPermissions.length];
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        });
    }

    /** The next activity the SDK started (from the game or the application), created and resumed. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T startedActivity(Activity from) {
        // Set inside the polled condition, so the intent found on the main thread is available
        // after waitFor returns.
        AtomicReference<Intent> next = new AtomicReference<>();
        waitFor("an activity to be started", () -> {
            Intent intent = shadowOf(from).getNextStartedActivity();
            while (intent != null && intent.getComponent() == null) { // a permission request, not a page
                intent = shadowOf(from).getNextStartedActivity();
            }
            // The activity's queue is checked first; only when it yields nothing does the
            // application's queue get a turn, which covers pages started through the application
            // context.
            next.set(intent != null ? intent : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            return next.get() != null;
        });
        try {
            // The class is loaded from the intent's component name, so the result is whatever the
            // SDK started; a caller expecting another type gets a ClassCastException at its own
            // assignment.
            Class<T> type = (Class<T>) Class.forName(next.get().getComponent().getClassName());
            // Building with the intent hands the new activity its extras; setup() resumes it on
            // the main thread.
            return onMain(() -> Robolectric.buildActivity(type, next.get()).setup().get());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The game is launched and initialised, the player allowing what init asks for. */
    protected GameActivity initGame() {
        // The order matters: init asks for permissions, and the helper expects init onSuccess only
        // after they are granted.
        GameActivity game = launchGame();
        onMain(() -> game.press("init"));
        grantRequestedPermissions(game);
        callback(game, "init onSuccess");
        return game;
    }

    /** The player presses login and logs in on the login page with phone and the SMS code sent to it. */
    protected void logInByPhone(GameActivity game, String phone) {
        onMain(() -> game.press("login"));
        // The cast assumes the login page the SDK starts is a BOkBaseActivity.
        logInByPhone((BOkBaseActivity) startedActivity(game), phone);
    }

    /** The player logs in on this login page with phone and the SMS code sent to it. */
    protected void logInByPhone(BOkBaseActivity page, String phone) {
        // The phone field and code button belong to the PhoneBindFragment on top when the page
        // opens; both casts fail if another fragment is showing.
        onMain(() -> {
            ((PhoneBindFragment) top(page)).view.phoneInput.setText(phone);
            ((PhoneBindFragment) top(page)).view.getCodeButton.performClick();
        });
        // The code button brings in PhoneLoginFragment later, so the next step waits for it.
        waitFor("the phone login page", () -> top(page) instanceof PhoneLoginFragment);
        onMain(() -> {
            PhoneLoginView view = (PhoneLoginView) top(page).getView();
            // The code is whatever the backend last sent to this number, so the send request must
            // have reached it first.
            view.verifyCodeInput.setText(backend.lastSmsCode(phone));
            // Ticked here so the login is not refused for an unaccepted agreement.
            view.agreementCheckBox.setChecked(true);
            view.loginButton.performClick();
        });
    }

    /** The real-name page that follows the login of a player not yet verified. */
    protected RealNamePageView realNamePage(GameActivity game) {
        BOkBaseActivity page = startedActivity(game);
        // Unlike LoginTest's top, this one reads the support fragment manager.
        return onMain(() -> (RealNamePageView) top(page).getView());
    }

    /**
     * Takes the last fragment in the list, whether added or not; an empty list throws
     * IndexOutOfBoundsException.
     */
    private static Fragment top(BOkBaseActivity page) {
        List<Fragment> fragments = page.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }
}
