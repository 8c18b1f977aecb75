/*
 * Tests that log the player in by phone through the SDK's own pages and then work the user centre,
 * the real-name page, logout and the real-name query. The helpers at the bottom chain together:
 * login builds on loginUntilRealNamePage, which inits and logs in by phone, and openUserCenter
 * waits until the footer shows the account. The user centre fragment shows one panel at a time in
 * its content container, which panel() reads as child 0, while top() reads the last fragment of
 * the page. The backend records requests and SMS codes, and the tests read these back to fill the
 * forms.
 */
package com.obmetro.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.obmetro.okgame.in.task.BOkBaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import okxx.bindphone.BindPhoneView;
import okxx.center.CenterPageLayout;
import okxx.dialog.CustomDialog;
import okxx.floatwindow.FloatWindowManager;
import okxx.login.LoginFragment;
import okxx.modifypassword.ModifyPasswordView;
import okxx.realname.RealNamePageView;
import okxx.realname.RealNameFormView;
import okxx.usercenter.UserCenterFragment;
import sdk.util.OrderManager;
import sdk.util.ToastUtils;

/**
 * The user centre (page 3), the real-name page (page 4), logout and the real-name info, each
 * reached as the example game reaches it after a phone login through the SDK's own pages.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest extends Harness {

    /**
     * The login phone: the backend's ridOf and lastSmsCode look up this account by it.
     */
    static final String PHONE = "13800001234";
    /**
     * In this ID number, digits 7 to 14 give the birth date 1990-03-07, which
     * realNameInfoGivesAgeOnceVerified uses to compute the expected age.
     */
    static final String ID_CARD = "110101199003071234";

    // ------------------------------------------------------------------ jobs

    @Test
    public void userCenterShowsAccountHeader() {
        // login(false) closes the real-name page, so the account stays unverified.
        GameActivity game = login(false);
        BOkBaseActivity page = openUserCenter(game);
        String rid = backend.ridOf(PHONE);
        assertTrue(page.pageView instanceof CenterPageLayout);   // the game runs in landscape
        assertEquals("用户中心", page.pageView.getViewHolder().getTitleView().getText().toString());
        // The message view shows a label and the rid; clicking it copies only the rid to the
        // clipboard.
        assertEquals("编号: " + rid, page.pageView.getViewHolder().getMessageView().getText().toString());
        onMain(() -> page.pageView.getViewHolder().getMessageView().performClick());
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(rid, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        onMain(() -> page.pageView.getViewHolder().getCloseButton().performClick());
        assertTrue(page.isFinishing());
    }

    @Test
    public void phonePanelUnbindsThenBinds() {
        GameActivity game = login(false);
        UserCenterFragment center = center(openUserCenter(game));
        // With a phone already bound, the security button opens the phone panel in unbind mode,
        // prefilled with that phone.
        onMain(() -> center.securityButton.performClick());
        BindPhoneView unbind = panel(center);
        assertEquals("解绑", unbind.bindButton.getText().toString());
        assertEquals(PHONE, unbind.phoneInput.getText().toString());
        onMain(() -> unbind.getCodeButton.performClick());
        // After a code is requested, the button shows a countdown and stops taking clicks.
        waitFor("countdown", () -> unbind.getCodeButton.getText().toString().startsWith("发送中("));
        assertFalse(unbind.getCodeButton.isClickable());
        onMain(() -> {
            unbind.verifyCodeInput.setText(backend.lastSmsCode(PHONE));
            unbind.bindButton.performClick();
        });
        waitFor("phone unbound", () -> TextUtils.isEmpty(center.userCenterViewModel.getPhone()));
        // A successful unbind clears the phone in the view model and removes the panel, leaving
        // the container empty.
        assertEquals(0, center.layout.getContentContainer().getChildCount());

        // With no phone bound, the same button now opens the panel in bind mode.
        onMain(() -> center.securityButton.performClick());
        BindPhoneView bind = panel(center);
        assertEquals("绑定", bind.bindButton.getText().toString());
        String phone = "13900005678";
        onMain(() -> {
            bind.phoneInput.setText(phone);
            bind.getCodeButton.performClick();
        });
        waitFor("code", () -> backend.lastSmsCode(phone) != null);
        onMain(() -> {
            bind.verifyCodeInput.setText(backend.lastSmsCode(phone));
            bind.bindButton.performClick();
        });
        waitFor("phone bound", () -> phone.equals(center.userCenterViewModel.getPhone()));
        // The code for binding is requested with type "bind".
        assertEquals("bind", backend.last("sms/send").get("type"));
    }

    @Test
    public void changePasswordEndsInRelogin() {
        GameActivity game = login(false);
        BOkBaseActivity page = openUserCenter(game);
        UserCenterFragment center = center(page);
        // Here bindButton opens the password form, whose title shows the bound phone.
        onMain(() -> center.bindButton.performClick());
        ModifyPasswordView first = panel(center);
        assertEquals("手机号:" + PHONE, first.titleView.getText().toString());
        // The count so far includes the code sent for the login, so the check below expects
        // exactly one more.
        long sent = backend.requests().stream().filter(c -> c.name.equals("sms/send")).count();   // the login's code too
        onMain(() -> first.getCodeButton.performClick());
        waitFor("countdown", () -> first.getCodeButton.getText().toString().startsWith("发送中("));
        assertEquals(sent + 1, backend.requests().stream().filter(c -> c.name.equals("sms/send")).count());
        assertEquals("find", backend.last("sms/send").get("type"));
        // a second visit builds a new panel: its code button waits out the countdown too
        onMain(() -> center.profileButton.performClick());
        onMain(() -> center.bindButton.performClick());
        ModifyPasswordView form = panel(center);
        assertTrue(form != first);
        assertTrue(form.getCodeButton.getText().toString().startsWith("发送中("));
        assertFalse(form.getCodeButton.isClickable());
        onMain(() -> {
            form.passwordInput.setText("abc12345");
            form.confirmPasswordInput.setText("abc12345");
            form.verifyCodeInput.setText(backend.lastSmsCode(PHONE));
            form.modifyButton.performClick();
        });
        // A successful change asks the player to log in again; confirming notifies the game
        // exactly once, closes the page and clears the current user.
        confirmDialog();
        assertEquals("logoutNotice onSuccess null", callback(game, "logoutNotice "));
        assertEquals(1, onMain(() -> game.callbacks.stream().filter(c -> c.startsWith("logoutNotice ")).count()).longValue());
        assertTrue(page.isFinishing());
        assertNull(OrderManager.getInstance().getCurrentUser());
        assertEquals("abc12345", backend.last("user/editPassword").get("password"));
    }

    @Test
    public void switchAccountNotifiesGameAndNextLoginOpensAccountList() {
        GameActivity game = login(false);
        BOkBaseActivity page = openUserCenter(game);
        // Switching account, once confirmed, logs the player out like a password change does, and
        // the next login press opens the SDK page with LoginFragment on top.
        onMain(() -> center(page).switchAccountButton.performClick());
        confirmDialog();
        assertEquals("logoutNotice onSuccess null", callback(game, "logoutNotice "));
        assertTrue(page.isFinishing());
        onMain(() -> game.press("login"));
        assertTrue(top(startedActivity(game)) instanceof LoginFragment);
    }

    @Test
    public void logOutTellsGameAndTearsDown() {
        GameActivity game = login(false);
        // While logged in, one socket connection is open and the float window is showing; logout
        // must close both as well as clear the user and the token.
        waitFor("online", () -> backend.socket().getConnections().size() == 1);
        assertTrue(FloatWindowManager.isFloatViewShowing());
        onMain(() -> game.press("logout"));
        assertEquals("logout onSuccess null", callback(game, "logout "));
        assertNull(OrderManager.getInstance().getCurrentUser());
        assertTrue(TextUtils.isEmpty(OrderManager.getInstance().getToken()));
        assertFalse(FloatWindowManager.isFloatViewShowing());
        waitFor("offline", () -> backend.socket().getConnections().isEmpty());
    }

    @Test
    public void realNamePageFromLoginVerifiesThenDeliversLogin() {
        // The login is driven by hand here rather than through login(), because the verification
        // happens on this page itself.
        GameActivity game = launchGame();
        BOkBaseActivity page = loginUntilRealNamePage(game);
        RealNamePageView form = (RealNamePageView) top(page).getView();
        // When real-name verification is optional, the close button is visible; the forced case
        // shows it INVISIBLE.
        assertEquals(View.VISIBLE, form.closeButton.getVisibility());
        onMain(() -> {
            form.realNameInput.setText("张三");
            form.idCardInput.setText(ID_CARD);
            form.verifyButton.performClick();
        });
        assertTrue(callback(game, "login ").startsWith("login onSuccess"));
        assertTrue(page.isFinishing());
        assertEquals(ID_CARD, backend.last("user/realName").get("idcard"));
    }

    @Test
    public void realNameInfoGivesAgeOnceVerified() {
        GameActivity game = login(false);
        onMain(() -> game.press("realNameInfo"));   // answered before the player verifies
        // An unverified account gets onFail with code 1.
        assertEquals("realNameInfo onFail OkError{code=1, msg='您的账号还未实名认证'}", callback(game, "realNameInfo "));

        UserCenterFragment center = center(openUserCenter(game));
        onMain(() -> center.profileButton.performClick());
        RealNameFormView form = panel(center);
        onMain(() -> {
            form.realNameInput.setText("张三");
            form.idCardInput.setText(ID_CARD);
            form.verifyButton.performClick();
        });
        // Once verification succeeds, the verify button is hidden, so its GONE state marks the end
        // of the request.
        waitFor("verified", () -> form.verifyButton.getVisibility() == View.GONE);
        onMain(() -> game.press("realNameInfo"));
        // Period.getYears counts only completed years, so the expected age rises on the birthday
        // itself, matching a query answered today.
        int age = java.time.Period.between(java.time.LocalDate.of(1990, 3, 7), java.time.LocalDate.now()).getYears();
        assertTrue(callback(game, "realNameInfo onSuccess").endsWith("Bundle[{Age=" + age + "}]"));
        // Exactly two realNameInfo callbacks arrive, one for each press: the failure and then the
        // success.
        assertEquals(2, game.callbacks.stream().filter(c -> c.startsWith("realNameInfo")).count());
    }

    @Test
    @Config(qualifiers = "land")   // the user centre's half-width dialog
    public void panelFrameTakesThePanelsHeight() {
        GameActivity game = login(false);
        UserCenterFragment center = center(openUserCenter(game));
        onMain(() -> center.bindButton.performClick());
        ModifyPasswordView form = panel(center);
        View frame = center.layout.getContentContainer();
        // The frame's height has to settle at the panel's content height with no layout still
        // pending, since a height read mid-layout could match only by chance.
        waitFor("the frame laid out at the panel's height", () -> frame.getHeight() == form.getContentHeight() && !frame.isLayoutRequested());
    }

    // ------------------------------------------------------------------ rules the jobs rest on

    @Test
    public void forcedRealNamePageHasNoCloseAndRefusesBadInput() {
        // Real-name state 2 forces the real-name page: page type 4, realNameEnabled set, and the
        // rebate and register-report requests already made during login.
        backend.setRealNameState(2);
        GameActivity game = launchGame();
        BOkBaseActivity page = loginUntilRealNamePage(game);
        assertEquals(4, page.pageType);
        assertTrue(BOkBaseActivity.realNameEnabled);
        assertNotNull(backend.last("info/rebateParams"));
        assertNotNull(backend.last("user/registerReport"));
        RealNamePageView form = (RealNamePageView) top(page).getView();
        assertEquals(View.INVISIBLE, form.closeButton.getVisibility());
        // Back is refused with a toast while verification is forced.
        assertEquals("请先完成实名认证", toastOf(() -> page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))));
        assertEquals("请输入真实姓名", toastOf(() -> form.verifyButton.performClick()));
        onMain(() -> form.realNameInput.setText("张三"));
        assertEquals("请输入身份证号码", toastOf(() -> form.verifyButton.performClick()));
        // Empty fields are caught locally, so no real-name request is sent.
        assertNull(backend.last("user/realName"));
        onMain(() -> form.idCardInput.setText("12345"));
        // The throttle is cleared by hand because this refusal toast follows the server's reply,
        // so it is waited for rather than read through toastOf.
        ToastUtils.lastToastTime = 0;
        onMain(() -> form.verifyButton.performClick());
        waitFor("refusal", () -> "姓名或身份证号码有误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(page.isFinishing());
        assertFalse(game.callbacks.stream().anyMatch(c -> c.startsWith("login")));
    }

    @Test
    public void phoneFormRefusesEmptyAndMalformedInput() {
        GameActivity game = login(false);
        UserCenterFragment center = center(openUserCenter(game));
        onMain(() -> center.securityButton.performClick());
        BindPhoneView form = panel(center);
        // Each check is made against both buttons, and none of them sends a request: only the
        // login's SMS is on record.
        onMain(() -> form.phoneInput.setText(""));
        assertEquals("请输入手机号", toastOf(() -> form.getCodeButton.performClick()));
        assertEquals("请输入手机号", toastOf(() -> form.bindButton.performClick()));
        onMain(() -> form.phoneInput.setText("1380000"));
        assertEquals("手机号格式不正确", toastOf(() -> form.getCodeButton.performClick()));
        assertEquals("手机号格式不正确", toastOf(() -> form.bindButton.performClick()));
        onMain(() -> form.phoneInput.setText(PHONE));
        assertEquals("请输入验证码", toastOf(() -> form.bindButton.performClick()));
        assertNull(backend.last("user/unbind"));
        assertEquals(1, backend.requests().stream().filter(c -> c.name.equals("sms/send")).count());   // the login's
    }

    @Test
    public void changePasswordRefusesBadPasswordsAndNeedsABoundPhone() {
        GameActivity game = login(false);
        UserCenterFragment center = center(openUserCenter(game));
        onMain(() -> center.bindButton.performClick());
        ModifyPasswordView form = panel(center);
        onMain(() -> form.passwordInput.setText("abc12"));
        // "abc12" has 5 characters, one under the 6 to 20 range.
        assertEquals("密码长度需为6-20位", toastOf(() -> form.modifyButton.performClick()));
        // a longer one is cut to 20, and the empty confirm field asks for the password again
        onMain(() -> form.passwordInput.setText("abcdefghij0123456789x"));
        assertEquals("请再次输入密码", toastOf(() -> form.modifyButton.performClick()));
        // a pasted password over 20 characters with a space in it keeps its first letters and digits
        onMain(() -> form.passwordInput.setText("abc 12345678901234567890"));
        assertEquals("abc1234567890123456", form.passwordInput.getText().toString());
        onMain(() -> {
            form.passwordInput.setText("abc12345");
            form.confirmPasswordInput.setText("abc12346");
        });
        assertEquals("两次输入的密码不一致", toastOf(() -> form.modifyButton.performClick()));
        onMain(() -> form.confirmPasswordInput.setText("abc12345"));
        assertEquals("请输入验证码", toastOf(() -> form.modifyButton.performClick()));
        assertNull(backend.last("user/editPassword"));

        // without a bound phone the same button opens the bind form instead
        onMain(() -> center.profileButton.performClick());
        onMain(() -> center.securityButton.performClick());
        BindPhoneView unbind = panel(center);
        onMain(() -> unbind.getCodeButton.performClick());
        // The unbind code is also requested with type "bind".
        waitFor("code", () -> backend.last("sms/send").get("type").equals("bind"));
        onMain(() -> {
            unbind.verifyCodeInput.setText(backend.lastSmsCode(PHONE));
            unbind.bindButton.performClick();
        });
        waitFor("phone unbound", () -> TextUtils.isEmpty(center.userCenterViewModel.getPhone()));
        ToastUtils.lastToastTime = 0;
        // With no bound phone, the password button shows a toast and switches the fragment to the
        // bind panel, state 102.
        assertEquals("请先绑定手机号", toastOf(() -> center.bindButton.performClick()));
        BindPhoneView bind = panel(center);
        assertEquals("绑定", bind.bindButton.getText().toString());
        assertEquals(102, center.currentState);
    }

    // ------------------------------------------------------------------ the player's steps

    /** Init, login with phone + SMS code on page 1, until the optional real-name page opens. */
    BOkBaseActivity loginUntilRealNamePage(GameActivity game) {
        // Waits for the init callback before logging in, then for the SDK page's top view to show
        // and OrderManager to stop running, so the real-name state has been decided when this
        // returns.
        onMain(() -> game.press("init"));
        grantRequestedPermissions(game);
        callback(game, "init ");
        logInByPhone(game, PHONE);
        BOkBaseActivity page = startedActivity(game);
        waitFor("real-name state", () -> top(page).getView().getVisibility() == View.VISIBLE && !OrderManager.getInstance().isRunning());
        return page;
    }

    /** Logs in; the real-name page that follows is either filled in or closed. */
    GameActivity login(boolean verify) {
        GameActivity game = launchGame();
        BOkBaseActivity page = loginUntilRealNamePage(game);
        RealNamePageView form = (RealNamePageView) top(page).getView();
        onMain(() -> {
            if (verify) {
                form.realNameInput.setText("张三");
                form.idCardInput.setText(ID_CARD);
                form.verifyButton.performClick();
            } else {
                form.closeButton.performClick();
            }
        });
        assertTrue(callback(game, "login ").startsWith("login onSuccess"));
        return game;
    }

    BOkBaseActivity openUserCenter(GameActivity game) {
        onMain(() -> game.press("userCenter"));
        // The page counts as loaded when the footer shows the account's phone, which proves the
        // user info has arrived.
        BOkBaseActivity page = startedActivity(game);
        waitFor("user info", () -> page.pageView.getViewHolder().getFooterView().getText().toString().equals("账号: " + PHONE));
        return page;
    }

    static Fragment top(BOkBaseActivity page) {
        // Takes the last fragment in the page's cached manager; an empty list makes get(-1) throw.
        List<Fragment> fragments = page.getCachedFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    static UserCenterFragment center(BOkBaseActivity page) {
        // The cast holds only while the user centre fragment is on top.
        return (UserCenterFragment) top(page);
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T panel(UserCenterFragment center) {
        // The cast is unchecked and takes the caller's type; getChildAt returns null when the
        // container is empty, for example after an unbind.
        return (T) center.layout.getContentContainer().getChildAt(0);
    }

    void confirmDialog() {
        // Clicks confirm on whichever dialog was shown last.
        onMain(() -> ((CustomDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick());
    }

    /** The toast this action shows (ToastUtils lets one toast through a second). */
    String toastOf(Runnable action) {
        // Both resets make the returned text come from this action; if the action shows no toast,
        // the result is null.
        ToastUtils.lastToastTime = 0;
        ShadowToast.reset();
        onMain(action);
        return ShadowToast.getTextOfLatestToast();
    }
}
