/*
 * Covers what follows a login. That means role reports to the backend and to the CY event list,
 * the float button's window with its drag, snap and fade, the age-rating badge with its dialog,
 * and the customer-service window. loggedIn builds the session through the account page.
 * windowViews lists the views added to an activity's WindowManager, so a test can tell which
 * window a floating view hangs on. FloatWindowManager and FloatManager keep their view and layout
 * params in static fields that outlive single activities, so tests check those statics after
 * lifecycle calls. lettingTimeRun also lets wall time pass, for timers that are not driven by the
 * looper clock.
 */
package com.obmetro.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.cy.data.CY;
import com.obmetro.okgame.in.task.BOkBaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import app.floatwindow.FloatManager;
import app.floatwindow.FloatView;
import okxx.accountlogin.AccountLoginFragment;
import okxx.dialog.CustomDialog;
import okxx.floatwindow.FloatButtonView;
import okxx.floatwindow.FloatWindowManager;
import okxx.payweb.PayWebFragment;
import okxx.phonebind.PhoneBindFragment;
import sdk.util.OrderManager;
import sdk.util.ResourceUtil;

/** Role reports, the float button, the age-rating badge and customer service: each after a login. */
@RunWith(RobolectricTestRunner.class)
public class RoleFloatServiceTest extends Harness {

    /** Init, then log in on the account page as a player would (closing the minor-policy notice first if one comes). */
    private GameActivity loggedIn(boolean minorPolicyNotice) {
        backend.addAccount("player1", "secret123");
        backend.setRealNameState(0);
        GameActivity game = launchGame();
        onMain(() -> game.press("init"));
        grantRequestedPermissions(game);
        callback(game, "init ");
        onMain(() -> game.press("login"));
        // When a minor policy is set, its CustomDialog shows up after pressing login. It is
        // confirmed here before the login page is taken.
        if (minorPolicyNotice) {
            waitFor("the minor-policy notice", () -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
            onMain(() -> ((CustomDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick());
        }
        BOkBaseActivity page = startedActivity(game);
        onMain(() -> {
            ((PhoneBindFragment) page.getCachedFragmentManager().getFragments().get(0)).view.accountLoginLabel.performClick();
            page.getCachedFragmentManager().executePendingTransactions();
            AccountLoginFragment account = (AccountLoginFragment) page.getCachedFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof AccountLoginFragment).findFirst().get();
            account.loginView.accountInput.setText("player1");
            account.loginView.passwordInput.setText("secret123");
            account.loginView.loginButton.performClick();
        });
        String login = callback(game, "login ");
        assertTrue(login, login.startsWith("login onSuccess"));
        return game;
    }

    private List<View> windowViews(Activity activity) {
        // Robolectric's shadow of the activity's WindowManager records every view added through
        // it, which is where the floating windows go.
        return onMain(() -> ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(WindowManager.class))).getViews());
    }

    private void touch(View view, float... xy) {
        onMain(() -> {
            long t = SystemClock.uptimeMillis();
            // Reads the values as x,y pairs: the first pair is ACTION_DOWN, the last ACTION_UP,
            // and any pairs between are ACTION_MOVE. For example, 5,5,5,5 is a tap, and
            // 10,10,150,120,250,200 is a down, one move and an up. A single pair sends only a
            // down. All events share one timestamp.
            for (int i = 0; i < xy.length; i += 2) {
                int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, xy[i], xy[i + 1], 0));
            }
        });
    }

    /** Lets the clock run on (animations) while real time passes (the idle timer), until the condition holds. */
    private void lettingTimeRun(String what, java.util.function.BooleanSupplier condition) {
        // Fails after 8 s of wall time. Each turn advances the looper 100 ms and sleeps 20 ms, so
        // both clocks move.
        long end = System.currentTimeMillis() + 8000;
        while (!onMain(condition::getAsBoolean)) {
            assertTrue("timed out waiting until " + what, System.currentTimeMillis() < end);
            passTime(Duration.ofMillis(100));
            SystemClock.sleep(20);
        }
    }

    @Test
    public void roleReportsReachTheBackendAndTheCpsReporter() {
        GameActivity game = loggedIn(false);
        // Each row holds the press name, the backend endpoint, and the event prefix CY must
        // record.
        String[][] jobs = {{"roleCreate", "role/create", "createRole"},
                {"roleLogin", "role/login", "enterGame"}, {"roleLevel", "role/level", "roleUpLevel"}};
        for (String[] job : jobs) {
            onMain(() -> game.press(job[0]));
            waitFor(job[1], () -> backend.last(job[1]) != null);
            Map<String, String> sent = backend.last(job[1]);
            assertEquals(backend.ridOf("player1"), sent.get("rid"));
            assertEquals("r1", sent.get("roleid"));
            assertEquals("10", sent.get("rolelevel"));
            assertTrue(CY.events.toString(), onMain(() -> CY.events.stream().anyMatch(m -> m.startsWith(job[2] + " roleId=r1"))));
            // The role_info_tag log grows by one for each answered report: 1, 2 and then 3.
            // Waiting here keeps the next report from being held behind an unanswered one.
            waitFor("report answered", () -> ShadowLog.getLogsForTag("role_info_tag").size() == 1 + List.of(jobs).indexOf(job));
        }
    }

    @Test
    public void aSecondRoleReportWaitsUntilTheFirstIsAnswered() {
        GameActivity game = loggedIn(false);
        onMain(() -> {
            game.press("roleCreate");
            game.press("roleLevel");
            // The main thread is held, so the first answer can't be handled yet: the second waits.
            long end = System.currentTimeMillis() + 5000;
            // Spins up to 5 s for the first request, then waits 300 ms more so that a second
            // request would have time to show up if it were sent.
            while (backend.last("role/create") == null && System.currentTimeMillis() < end) {
                SystemClock.sleep(20);
            }
            SystemClock.sleep(300);
            assertTrue(backend.last("role/create") != null);
            assertNull(backend.last("role/level"));
        });
        // Once the main thread is let go, the first answer is handled and the report that was
        // waiting goes out.
        waitFor("the waiting report", () -> backend.last("role/level") != null);
    }

    @Test
    public void aRoleReportedBeforeLoginDoesNotHoldBackTheNextOne() {
        GameActivity game = initGame();
        onMain(() -> game.press("roleCreate")); // no player yet: nothing is sent
        backend.setRealNameState(0);
        logInByPhone(game, "13800138000");
        assertTrue(callback(game, "login ").startsWith("login onSuccess"));
        // The report made before login is not sent again after it.
        assertNull(backend.last("role/create"));
        onMain(() -> game.press("roleLogin"));
        waitFor("the role login report", () -> backend.last("role/login") != null);
    }

    @Test
    public void floatButtonDragsSnapsFadesAndOpensTheUserCentre() {
        GameActivity game = loggedIn(false);
        FloatButtonView button = FloatWindowManager.floatView;
        assertTrue(windowViews(game).contains(button));
        assertSame(game, button.getContext());
        // right is the right edge of the window's safe area. Snapping puts x at right minus
        // viewWidth.
        int right = button.getWindowSafeArea().right;

        touch(button, 10, 10, 150, 120, 250, 200);
        // snapped to the edge, or already tucked past it if the 3 s idle timer came first
        lettingTimeRun("snapped to the right edge", () -> button.getParams().x >= right - FloatButtonView.viewWidth);
        // When idle, the button fades to alpha 0.5 and moves half a width further. For example,
        // with right 1080 and width 100, x goes from 980 to 1030, half off screen.
        lettingTimeRun("faded half off screen", () -> button.getAlpha() == 0.5f
                && button.getParams().x == right - FloatButtonView.viewWidth / 2);

        // A tap starts the user centre with showPageType 3 and takes the button out of the window.
        touch(button, 5, 5, 5, 5);
        InstrumentationRegistry.getInstrumentation().waitForIdleSync();
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(3, page.getIntExtra("showPageType", 0));
        waitFor("button hidden", () -> !windowViews(game).contains(button));
    }

    @Test
    public void floatButtonIsHiddenOnDestroyShownOnResumeAndDestroyedOnLogout() {
        GameActivity game = loggedIn(false);
        FloatButtonView button = FloatWindowManager.floatView;
        // Destroy removes the view but keeps layoutParams, so a later resume can add the same
        // static button again.
        onMain(() -> InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(game));
        waitFor("hidden", () -> !windowViews(game).contains(button));
        assertTrue(FloatWindowManager.layoutParams != null);

        onMain(() -> InstrumentationRegistry.getInstrumentation().callActivityOnResume(game));
        assertTrue(windowViews(game).contains(FloatWindowManager.floatView));

        // Logout clears both statics. A resume after that must not create a new button.
        onMain(() -> game.press("logout"));
        waitFor("destroyed", () -> FloatWindowManager.floatView == null && FloatWindowManager.layoutParams == null);
        assertFalse(windowViews(game).stream().anyMatch(v -> v instanceof FloatButtonView));
        onMain(() -> InstrumentationRegistry.getInstrumentation().callActivityOnResume(game));
        assertNull(FloatWindowManager.floatView);
    }

    @Test
    public void aLaterActivityShowsTheButtonInItsOwnWindow() {
        GameActivity first = loggedIn(false);
        onMain(() -> InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(first));
        // After destroy, the static view is null again.
        waitFor("hidden", () -> FloatWindowManager.floatView == null);

        // The next game activity; the player opens the user centre from the button and comes back.
        GameActivity second = launchGame();
        touch(FloatWindowManager.floatView, 5, 5, 5, 5);
        waitFor("hidden for the user centre", () -> FloatWindowManager.floatView == null);
        onMain(() -> InstrumentationRegistry.getInstrumentation().callActivityOnResume(second));

        // The button must be re-added with the second activity's window token, not the first
        // one's.
        FloatButtonView button = FloatWindowManager.floatView;
        assertTrue(windowViews(second).contains(button));
        assertSame(onMain(() -> second.getWindow().getDecorView().getWindowToken()), button.getParams().token);
    }

    @Test
    public void aTapWithNoCurrentUserOnlyTellsThePlayer() {
        GameActivity game = loggedIn(false);
        // With no current user, a tap only shows a toast and starts nothing.
        onMain(() -> OrderManager.getInstance().setCurrentUser(null));
        touch(FloatWindowManager.floatView, 5, 5, 5, 5);
        InstrumentationRegistry.getInstrumentation().waitForIdleSync();
        assertEquals("账号已退出，请重新登录游戏", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void ageBadgeShowsTheRatingAndThePolicyAndARoleLoginUpdatesIt() {
        backend.setAgeType("2");
        backend.setMinorPolicy("本游戏适合12岁以上的玩家进入。");
        GameActivity game = loggedIn(true);
        waitFor("badge", () -> FloatManager.floatView != null);
        FloatView badge = FloatManager.floatView;
        assertTrue(windowViews(game).contains(badge));
        ImageView icon = badge.findViewById(ResourceUtil.getViewId(game, "id_bok_float_view_icon"));
        // The icon must come from the drawable resource bok_png_age_twelve_plus, which goes with
        // age type 2.
        assertEquals(ResourceUtil.getDrawableId(game, "bok_png_age_twelve_plus"), shadowOf(icon.getDrawable()).getCreatedFromResId());

        touch(badge, 5, 5, 5, 5);
        CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
        assertEquals("适龄提示", dialog.title);
        assertEquals("本游戏适合12岁以上的玩家进入。", dialog.content);
        onMain(() -> dialog.findViewById(ResourceUtil.getViewId(game, "bok_id_dialog_custom_cancel")).performClick()); // 不再提示
        // Dismissing the dialog removes the badge and clears FloatManager's static view.
        waitFor("badge removed", () -> FloatManager.floatView == null && !windowViews(game).contains(badge));

        // A role login shows the badge again as a new instance, added to the window.
        onMain(() -> game.press("roleLogin"));
        waitFor("badge again", () -> FloatManager.floatView != null);
        assertNotSame(badge, FloatManager.floatView);
        assertTrue(windowViews(game).contains(FloatManager.floatView));
    }

    @Test
    public void anAgeTypeOfZeroShowsNoBadgeEvenAfterARoleLogin() {
        GameActivity game = loggedIn(false);
        onMain(() -> game.press("roleLogin"));
        // Waiting for the report's log entry makes sure the badge decision has been made before
        // asserting there is none.
        waitFor("report answered", () -> !ShadowLog.getLogsForTag("role_info_tag").isEmpty());
        assertNull(FloatManager.floatView);
        assertFalse(windowViews(game).stream().anyMatch(v -> v instanceof FloatView));
    }

    @Test
    public void anAgeTypeWithNoBadgeLeavesNoBadgeBehindForARoleLogin() {
        // An age type with no badge image: a role login must leave no badge and add no crash
        // report.
        backend.setAgeType("4");
        GameActivity game = loggedIn(false);
        onMain(() -> game.press("roleLogin"));
        waitFor("report answered", () -> !ShadowLog.getLogsForTag("role_info_tag").isEmpty());
        InstrumentationRegistry.getInstrumentation().waitForIdleSync();
        assertNull(FloatManager.floatView);
        assertFalse(windowViews(game).stream().anyMatch(v -> v instanceof FloatView));
        assertTrue(backend.crashes().toString(), backend.crashes().isEmpty());
    }

    @Test
    public void aBadgeShownAgainFromAnotherActivityHangsOnThatActivitysWindow() {
        backend.setAgeType("2");
        backend.setMinorPolicy("本游戏适合12岁以上的玩家进入。");
        loggedIn(true);
        waitFor("badge", () -> FloatManager.floatView != null);
        GameActivity next = launchGame();
        onMain(() -> next.press("roleLogin"));
        waitFor("report answered", () -> !ShadowLog.getLogsForTag("role_info_tag").isEmpty());
        InstrumentationRegistry.getInstrumentation().waitForIdleSync();
        // The badge shown after the newer activity's role login uses that activity as its context
        // and that activity's window token.
        assertSame(next, FloatManager.floatView.getContext());
        assertSame(onMain(() -> next.getWindow().getDecorView().getWindowToken()), FloatManager.layoutParams.token);
    }

    @Test
    public void customerServiceOpensWithTheTotalPaid() {
        GameActivity game = loggedIn(false);
        onMain(() -> game.press("pay")); // 60元宝, paid on the pay page
        BOkBaseActivity payPage = startedActivity(game);
        PayWebFragment web = (PayWebFragment) payPage.getCachedFragmentManager().getFragments().get(0);
        onMain(() -> shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, "okgamepay:alipay"));
        waitFor("order", () -> web.orderId != null);
        // The order is marked paid on the backend, so the total that gets reported includes it.
        assertTrue(backend.markPaid(web.orderId));

        onMain(() -> game.press("customerService"));
        waitFor("service window", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The service window requests pay/totalPay for the player's rid and shows the returned
        // total in its message.
        assertEquals(backend.ridOf("player1"), backend.last("pay/totalPay").get("rid"));
        assertTrue(serviceText(), serviceText().contains("累计充值：6"));

        // Clearing the shadow's latest dialog makes the next wait pass only for a newly shown
        // window.
        ShadowAlertDialog.reset();
        onMain(() -> game.press("userCenter"));
        BOkBaseActivity centre = startedActivity(game);
        // The icon in the user centre opens the same service window.
        onMain(() -> centre.pageView.getViewHolder().getIconView().performClick());
        waitFor("service window from the user centre", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    private String serviceText() {
        // The dialog is taken from the shadow first, and its message TextView is then read on the
        // main thread.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return onMain(() -> ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
