/*
 * Drives the example game's login through the SDK's own screens. Each test presses login, waits
 * for the page the SDK starts, finds the fragment on top, and types into and clicks its views on
 * the main thread. It then checks the game's callback, the requests BackendStub received and the
 * rows in the SDK's user table. The first group of tests walks one flow each; the second sets the
 * backend to refuse or interrupt and checks what the player is shown. Every test starts with
 * verified players, and game() launches and initialises the game lazily, so tests that seed the
 * database still get an initialised SDK first.
 */
package com.obmetro.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.obmetro.common.OkCommonSdk;
import com.obmetro.okgame.in.task.BOkBaseActivity;
import com.obmetro.sdk.callback.OkCallBackEcho;
import com.obmetro.sdk.entity.response.ResponseLoginData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okxx.accountlogin.AccountLoginFragment;
import okxx.login.LoginFragment;
import okxx.loginpages.AccountLoginView;
import okxx.loginpages.AccountSwitchPageView;
import okxx.loginpages.BasePageView;
import okxx.loginpages.LogoAgreementView;
import okxx.loginpages.PhoneLoginView;
import okxx.loginpages.RecyclerDialogView;
import okxx.loginpages.RegisterPageView;
import okxx.paydb.DatabaseHolder;
import okxx.paydb.UserEntity;
import okxx.paydb.UserRoomDao;
import okxx.phonebind.PhoneBindFragment;
import okxx.phonelogin.PhoneLoginFragment;
import okxx.protocol.ProtocolFragment;
import okxx.register.RegisterFragment;
import sdk.util.ResourceUtil;
import sdk.util.ToastUtils;

/**
 * Log in: OkCommonSdk.login from the example game, the login pages as a player uses
 * them, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends Harness {

    /**
     * Valid eleven-digit numbers; the refusal test drops one digit from PHONE to hit the format
     * check.
     */
    static final String PHONE = "13800138000";
    static final String OTHER_PHONE = "13900139000";
    /**
     * Set by game() and null until then, so helpers reading it directly, such as id and
     * startedActivity(game), rely on game() or loginPage() having run.
     */
    GameActivity game;

    // ------------------------------------------------------------------ the screens

    @Test
    public void phoneAndSmsCodeLogin() {
        BOkBaseActivity page = loginPage();
        LogoAgreementView landing = shown(page, PhoneBindFragment.class);
        type(landing.phoneInput, PHONE);
        click(landing.getCodeButton);
        click(this.<PhoneLoginView>shown(page, PhoneLoginFragment.class).backButton);
        // back on the first page: the code button counts down before it can send again
        LogoAgreementView again = shown(page, PhoneBindFragment.class);
        // Matched by pattern because the count depends on how much time has passed; (5?\d) accepts
        // 50 to 59 or a single digit.
        assertTrue(text(again.getCodeButton).matches("发送中\\(5?\\d\\)"));
        assertFalse(onMain(again.getCodeButton::isClickable));
        // Sixty seconds of looper time run the countdown out without waiting in real time.
        onMain(() -> passTime(Duration.ofSeconds(60)));
        assertEquals("获取验证码", text(again.getCodeButton));
        click(again.getCodeButton);
        PhoneLoginView phone = shown(page, PhoneLoginFragment.class);
        assertEquals(PHONE, text(phone.phoneInput));
        type(phone.verifyCodeInput, backend.lastSmsCode(PHONE));
        click(phone.agreementCheckBox);
        click(phone.loginButton);
        // loggedIn waits for the first login callback and fails unless it is a success; the
        // username is matched inside the line the game recorded.
        assertTrue(loggedIn().contains("username='" + PHONE + "'"));
        assertTrue(page.isFinishing());
        assertEquals(PHONE, saved().get(0).getUserName());
        // 2 is the loginType a phone login stores; pickAndDeleteSavedAccounts seeds phone rows
        // with the same value and account rows with 1.
        assertEquals(2, saved().get(0).getLoginType());
    }

    @Test
    public void accountAndPasswordLogin() {
        // The account has to exist on the backend before the page sends it.
        backend.addAccount("player01", "secret01");
        BOkBaseActivity page = loginPage();
        click(this.<LogoAgreementView>shown(page, PhoneBindFragment.class).accountLoginLabel);
        AccountLoginView account = shown(page, AccountLoginFragment.class);
        type(account.accountInput, "player01");
        type(account.passwordInput, "secret01");
        click(account.loginButton);
        assertTrue(loggedIn().contains("username='player01', isNew='0'"));
        // The realNameState request must carry the rid the backend assigned to this account.
        assertEquals(backend.ridOf("player01"), backend.last("user/realNameState").get("rid"));
        assertNotNull(backend.last("user/registerReport"));
        assertNotNull(backend.last("info/rebateParams"));
        // Password logins keep the password in the saved row, which later fills in the password
        // page.
        assertEquals("secret01", saved().get(0).getPassword());
    }

    @Test
    public void quickLoginOfTheLastUserWithItsToken() {
        // The first phone login leaves a saved row with a token, which makes the next login a
        // quick one.
        loginByPhone();
        // the game's other overload this time
        List<String> echo = new ArrayList<>();
        // This overload reports to the callback object, not to game.callbacks, so the result is
        // read from echo.
        onMain(() -> OkCommonSdk.getInstance().login(game, new OkCallBackEcho<ResponseLoginData>() {
            @Override
            public void onSuccess(ResponseLoginData data) {
                echo.add(data.getUsername());
            }

            @Override
            public void onFail() {
                echo.add("onFail");
            }
        }));
        BOkBaseActivity page = startedActivity(game);
        Dialog dialog = autoLoginDialog();
        // The quick-login dialog names the account it will use.
        assertEquals(PHONE, text(dialog.findViewById(id("bok_id_auto_login_account_name"))));
        // Nothing is pressed: the dialog completes the login on its own.
        waitFor("the quick login", () -> !echo.isEmpty());
        assertEquals(Arrays.asList(PHONE), echo);
        assertEquals(PHONE, backend.last("user/tokenLogin").get("username"));
        assertTrue(page.isFinishing());
        // The token login updates the existing row instead of adding one.
        assertEquals(1, saved().size());
    }

    @Test
    public void switchLinkOfTheQuickLoginLeadsToTheAccountList() {
        loginByPhone();
        BOkBaseActivity page = loginPage();
        // Tapping switch leaves the quick login for the saved-account list.
        click(autoLoginDialog().findViewById(id("bok_id_auto_login_switch")));
        AccountSwitchPageView list = shown(page, LoginFragment.class);
        waitFor("the saved account chosen", () -> PHONE.equals(text(list.hintText)));
        try {
            Thread.sleep(2500); // past the dialog's own 2-second timer
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Null means no token login reached the backend, so the switch stopped the dialog's timer.
        assertNull(backend.last("user/tokenLogin"));
    }

    @Test
    public void pickAndDeleteSavedAccounts() {
        // updateTime 100 and 200 set the order: saved() lists newest first, so PHONE is row 0 and
        // player02 row 1. The null tokens mean no quick-login dialog appears.
        save("player02", "secret02", 1, 100, null);
        save(PHONE, "", 2, 200, null);
        BOkBaseActivity page = loginPage();
        // saved accounts without a token: the password page, the last one's name filled in
        AccountLoginView account = shown(page, AccountLoginFragment.class);
        assertEquals(PHONE, text(account.accountInput));
        AccountLoginFragment fragment = (AccountLoginFragment) top(page);
        // The popup is created after the page shows, so its field is polled rather than read at
        // once.
        waitFor("the saved accounts", () -> fragment.popupWindow != null);
        // Clicking the preview icon opens the popup listing the saved accounts.
        click(account.previewCloseIcon);
        RecyclerView rows = rows(fragment.popupWindow);
        // Row 1 is player02, seeded with loginType 1, so its description is the label for that
        // type.
        assertEquals("普通账号", text(rows.getChildAt(1).findViewById(id("id_bok_item_account_desc"))));
        click(rows.getChildAt(1).findViewById(id("id_bok_item_account_name")));
        assertEquals("player02", text(account.accountInput));
        assertEquals("secret02", text(account.passwordInput));
        // Picking a row fills both fields and hides the popup.
        assertFalse(fragment.popupWindow.isShowing());

        // The popup is reopened, and the earlier rows reference is used again.
        click(account.previewCloseIcon);
        click(rows.getChildAt(0).findViewById(id("id_bok_item_account_delete")));
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The text names the phone account, so deleting row 0 targets PHONE, the newest row.
        assertEquals("是否删除手机账号:(" + PHONE + ")?", text(confirm.findViewById(id("bok_id_dialog_custom_content"))));
        click(confirm.findViewById(id("bok_id_dialog_custom_ensure")));
        assertEquals(1, saved().size());
        assertEquals("player02", saved().get(0).getUserName());
        // The open list loses the row as well as the table.
        assertEquals(1, rows.getAdapter().getItemCount());
    }

    @Test
    public void pickAndDeleteOnTheAccountSwitchPage() {
        // Both rows carry tokens this time, so the quick-login dialog appears and its switch link
        // reaches the list.
        save("player02", "secret02", 1, 100, "t2");
        save(PHONE, "", 2, 200, "t1");
        BOkBaseActivity page = loginPage();
        click(autoLoginDialog().findViewById(id("bok_id_auto_login_switch")));
        AccountSwitchPageView list = shown(page, LoginFragment.class);
        LoginFragment fragment = (LoginFragment) top(page);
        // The list first selects the newest saved account, PHONE, with updateTime 200.
        waitFor("the saved account chosen", () -> PHONE.equals(text(list.hintText)));
        click(list.hintText);
        RecyclerView rows = rows(fragment.mAccountPopupWindow);
        click(rows.getChildAt(0).findViewById(id("id_bok_item_account_delete")));
        confirm("是否删除手机账号:(" + PHONE + ")?");
        assertEquals(Arrays.asList("player02"), names(saved()));
        // After the selected account is deleted, the list moves to the one left.
        waitFor("the other account chosen", () -> "player02".equals(text(list.hintText)));
        click(rows(fragment.mAccountPopupWindow).getChildAt(0).findViewById(id("id_bok_item_account_name")));
        assertEquals("player02", text(list.hintText));
        // This page's agreement box has not been ticked, so even with an account chosen the login
        // is refused with the agreement toast.
        assertEquals("请先阅读并同意《用户注册协议》", toast(() -> list.loginButton.performClick()));
    }

    @Test
    public void registerANewAccount() {
        BOkBaseActivity page = loginPage();
        click(this.<LogoAgreementView>shown(page, PhoneBindFragment.class).accountLoginLabel);
        click(this.<AccountLoginView>shown(page, AccountLoginFragment.class).registerButton);
        RegisterPageView register = shown(page, RegisterFragment.class);
        click(register.randomAccountButton);
        String name = text(register.accountInput);
        assertTrue(name, name.matches("ok\\d{9}"));
        assertTrue(text(register.passwordInput).matches("\\d{8}"));
        click(register.agreeCheckBox);
        click(register.registerButton);
        assertTrue(loggedIn().contains("username='" + name + "', isNew='1'"));
        assertEquals("注册界面已截屏，图片保存到手机相册里", ShadowToast.getTextOfLatestToast());
        assertEquals(name, saved().get(0).getUserName());
        assertNotNull(backend.ridOf(name));
    }

    @Test
    public void agreementPageFromEachLoginPageAndTheSharedCheckbox() {
        BOkBaseActivity page = loginPage();
        LogoAgreementView landing = shown(page, PhoneBindFragment.class);
        // The box is one shared state across pages: ticked here, it shows ticked on the register
        // page, and once unticked there the phone code page shows it unticked.
        click(landing.agreementCheckBox);
        click(landing.protocolText);
        agreementShown(page);
        click(this.<LogoAgreementView>shown(page, PhoneBindFragment.class).accountLoginLabel);
        click(this.<AccountLoginView>shown(page, AccountLoginFragment.class).registerButton);
        RegisterPageView register = shown(page, RegisterFragment.class);
        assertTrue(register.agreeCheckBox.isChecked());
        click(register.protocolText);
        agreementShown(page);
        click(this.<RegisterPageView>shown(page, RegisterFragment.class).agreeCheckBox);
        // Two pops leave the register and account pages and return to the landing page; shown
        // waits for the pops to take effect.
        onMain(() -> page.getCachedFragmentManager().popBackStack());
        onMain(() -> page.getCachedFragmentManager().popBackStack());
        type(this.<LogoAgreementView>shown(page, PhoneBindFragment.class).phoneInput, PHONE);
        click(this.<LogoAgreementView>shown(page, PhoneBindFragment.class).getCodeButton);
        PhoneLoginView phone = shown(page, PhoneLoginFragment.class);
        assertFalse(phone.agreementCheckBox.isChecked());
        type(phone.verifyCodeInput, backend.lastSmsCode(PHONE));
        assertEquals("请先阅读并同意《用户注册协议》", toast(() -> phone.loginButton.performClick()));
        click(phone.protocolText);
        agreementShown(page);
        // The agreement page was shown three times but its text was fetched only once.
        assertEquals(1, backend.requests().stream().filter(c -> c.name.equals("info/protocol")).count());
    }

    @Test
    public void agreementTappedTwiceOpensOnePage() {
        BOkBaseActivity page = loginPage();
        LogoAgreementView landing = shown(page, PhoneBindFragment.class);
        onMain(() -> {
            // Both clicks run in one main-thread task, before any fragment transaction commits, so
            // a double tap could stack two pages.
            landing.protocolText.performClick();
            landing.protocolText.performClick();
        });
        agreementShown(page);
        shown(page, PhoneBindFragment.class);
        // No back stack entries after backing out means only one agreement page was pushed.
        assertEquals(0, onMain(() -> page.getCachedFragmentManager().getBackStackEntryCount()).intValue());
    }

    @Test
    public void accountSwitchPageAfterALogout() {
        loginByPhone();
        onMain(() -> game.press("logout"));
        callback(game, "logout onSuccess");
        UserEntity user = saved().get(0);
        // Replaced with a token the backend refuses, so the next login cannot go through quickly.
        user.setToken("expired");
        DatabaseHolder.getInstance().getUserDao().updateEntity(user);
        BOkBaseActivity page = loginPage();
        // After the logout the SDK opens the account list rather than the quick-login dialog.
        AccountSwitchPageView list = shown(page, LoginFragment.class);
        waitFor("the saved account chosen", () -> PHONE.equals(text(list.hintText)));
        assertEquals("请先阅读并同意《用户注册协议》", toast(() -> list.loginButton.performClick()));
        click(list.agreeCheckBox);
        // the saved phone account's token is refused: the phone page, with its number
        click(list.loginButton);
        assertEquals(PHONE, text(this.<LogoAgreementView>shown(page, PhoneBindFragment.class).phoneInput));
        // Back to the list to try its phone link.
        onMain(() -> page.getCachedFragmentManager().popBackStack());
        // the phone link: a number not saved gets a code and logs in
        click(this.<AccountSwitchPageView>shown(page, LoginFragment.class).phoneLoginText);
        LogoAgreementView phonePage = shown(page, PhoneBindFragment.class);
        type(phonePage.phoneInput, OTHER_PHONE);
        click(phonePage.getCodeButton);
        PhoneLoginView phone = shown(page, PhoneLoginFragment.class);
        assertEquals(OTHER_PHONE, text(phone.phoneInput));
        type(phone.verifyCodeInput, backend.lastSmsCode(OTHER_PHONE));
        // The agreement box is not clicked here; it was ticked on the list page and carries over.
        click(phone.loginButton);
        // Counts successes, because the first login's success is still in game.callbacks and
        // callback() would return it.
        waitFor("the second login", () -> game.callbacks.stream().filter(c -> c.startsWith("login onSuccess")).count() == 2);
        // reduce keeps the last matching line, which belongs to the second login.
        assertTrue(onMain(() -> game.callbacks.stream().filter(c -> c.startsWith("login onSuccess")).reduce((a, b) -> b).get())
                .contains("username='" + OTHER_PHONE + "'"));
        assertTrue(page.isFinishing());
    }

    // ------------------------------------------------------------------ the rules they rest on

    @Test
    public void noticeAndMinorPolicyComeBeforeTheLoginPage() {
        // Both dialogs must be confirmed, in this order, before the login page opens.
        backend.setNotice("今晚十点停服维护");
        backend.setMinorPolicy("本游戏适合12岁以上玩家");
        onMain(() -> game().press("login"));
        confirm("今晚十点停服维护");
        confirm("本游戏适合12岁以上玩家");
        BOkBaseActivity page = startedActivity(game);
        shown(page, PhoneBindFragment.class);
        assertNotNull(backend.last("system/activate"));
    }

    @Test
    public void aForcedUpdateStopsTheLogin() {
        // The link points at the backend's own port.
        backend.setForceUpdate("http://127.0.0.1:18080/download/game.apk");
        onMain(() -> game().press("login"));
        confirm("发现新版本，请更新后再进入游戏");
        // No sdkContent request means the login stopped at the update dialog.
        assertNull(backend.last("info/sdkContent"));
        // Drains every started intent; any with a component would be a page.
        for (Intent next = shadowOf(game).getNextStartedActivity(); next != null; next = shadowOf(game).getNextStartedActivity()) {
            assertNull(next.getComponent()); // no login page
        }
    }


    @Test
    public void emptyFieldsAndABadPhoneNumberAreRefused() {
        BOkBaseActivity page = loginPage();
        LogoAgreementView landing = shown(page, PhoneBindFragment.class);
        // Each refusal is a toast with no request: the empty check comes before the format check,
        // and a ten-digit number fails the format check.
        assertEquals("请输入手机号", toast(() -> landing.getCodeButton.performClick()));
        type(landing.phoneInput, "1380013800");
        assertEquals("手机号格式不正确", toast(() -> landing.getCodeButton.performClick()));
        assertNull(backend.last("sms/send"));

        click(landing.accountLoginLabel);
        AccountLoginView account = shown(page, AccountLoginFragment.class);
        assertEquals("请输入账号", toast(() -> account.loginButton.performClick()));
        type(account.accountInput, "player03");
        assertEquals("请输入密码", toast(() -> account.loginButton.performClick()));
        assertNull(backend.last("user/login"));
    }

    @Test
    public void wrongPasswordFromTheBackendIsShown() {
        backend.addAccount("player04", "secret04");
        BOkBaseActivity page = loginPage();
        click(this.<LogoAgreementView>shown(page, PhoneBindFragment.class).accountLoginLabel);
        AccountLoginView account = shown(page, AccountLoginFragment.class);
        type(account.accountInput, "player04");
        type(account.passwordInput, "wrong04");
        // The backend's error reaches the player as a toast, and the page stays open with nothing
        // saved.
        assertEquals("账号或密码错误", toast(() -> account.loginButton.performClick()));
        assertFalse(page.isFinishing());
        assertTrue(saved().isEmpty());
    }

    @Test
    public void refusedTokenFallsBackToPasswordLogin() {
        backend.addAccount("player05", "secret05");
        // Saves player05 with a token, which is then swapped for one the backend refuses.
        accountLogin("player05", "secret05");
        UserEntity user = saved().get(0);
        user.setToken("expired");
        DatabaseHolder.getInstance().getUserDao().updateEntity(user);
        BOkBaseActivity page = loginPage();
        // The dialog still appears for the saved token; only after the refusal does the password
        // page open with the name filled in.
        autoLoginDialog();
        AccountLoginView account = shown(page, AccountLoginFragment.class);
        assertEquals("player05", text(account.accountInput));
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        backend.addAccount("player06", "secret06");
        type(account.accountInput, "player06");
        type(account.passwordInput, "secret06");
        click(account.loginButton);
        waitFor("the page closed", page::isFinishing);
        // The new login is the newest row and player05's row stays, so a refused token does not
        // remove the account.
        assertEquals("player06", saved().get(0).getUserName());
        assertEquals("player05", saved().get(1).getUserName());
        assertEquals(2, saved().size());
    }

    // ------------------------------------------------------------------ the player's part

    @Before
    public void playersAreVerified() {
        // JUnit runs Harness's @Before first, so backend is already started here.
        backend.setRealNameState(0);
    }

    /**
     * Lazy, so the game is launched at most once per test, and tests that seed the database get an
     * initialised SDK through save. It waits on the prefix "init " so success and failure both end
     * the wait, unlike initGame, which needs success.
     */
    GameActivity game() {
        if (game == null) {
            game = launchGame();
            onMain(() -> game.press("init"));
            grantRequestedPermissions(game);
            callback(game, "init ");
        }
        return game;
    }

    /** The login button (after init): the login page the SDK opened. */
    BOkBaseActivity loginPage() {
        onMain(() -> game().press("login"));
        // The page is whatever activity the SDK starts next from the game.
        return startedActivity(game);
    }

    /** The game's login callback, which must be a success. */
    String loggedIn() {
        // The prefix matches success and failure lines alike; the assertion message shows the line
        // when it is not a success.
        String line = callback(game, "login ");
        assertTrue(line, line.startsWith("login onSuccess"));
        return line;
    }

    void loginByPhone() {
        BOkBaseActivity page = loginPage();
        LogoAgreementView landing = shown(page, PhoneBindFragment.class);
        type(landing.phoneInput, PHONE);
        click(landing.getCodeButton);
        PhoneLoginView phone = shown(page, PhoneLoginFragment.class);
        type(phone.verifyCodeInput, backend.lastSmsCode(PHONE));
        click(phone.agreementCheckBox);
        click(phone.loginButton);
        loggedIn();
        // Waits for the page to finish, so later steps do not find it still open.
        waitFor("the page closed", page::isFinishing);
    }

    void accountLogin(String name, String password) {
        BOkBaseActivity page = loginPage();
        click(this.<LogoAgreementView>shown(page, PhoneBindFragment.class).accountLoginLabel);
        AccountLoginView account = shown(page, AccountLoginFragment.class);
        type(account.accountInput, name);
        type(account.passwordInput, password);
        click(account.loginButton);
        loggedIn();
    }

    /** Waits for the dialog with this text and presses its confirm button. */
    void confirm(String content) {
        // Matched by content, so an older dialog still showing is not confirmed by mistake.
        waitFor(content, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && content.equals(text(ShadowDialog.getLatestDialog().findViewById(id("bok_id_dialog_custom_content")))));
        click(ShadowDialog.getLatestDialog().findViewById(id("bok_id_dialog_custom_ensure")));
    }

    Dialog autoLoginDialog() {
        // Takes the newest showing dialog; callers rely on it being the quick-login one.
        waitFor("the quick-login dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    void agreementShown(BOkBaseActivity page) {
        BasePageView agreement = shown(page, ProtocolFragment.class);
        // The web view's content arrives later, so the check waits for the load call.
        waitFor("the agreement text", () -> shadowOf(agreement.webView).getLastLoadDataWithBaseURL() != null);
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(agreement.webView).getLastLoadDataWithBaseURL();
        assertTrue(loaded.data, loaded.data.contains("用户注册协议"));
        click(agreement.backButton);
    }

    /** The page of the fragment on show, once it is of this type. */
    @SuppressWarnings("unchecked")
    <V extends View> V shown(BOkBaseActivity page, Class<? extends Fragment> type) {
        // Needs the right type, resumed and visible, so a fragment still being replaced or hidden
        // does not count.
        waitFor(type.getSimpleName(), () -> type.isInstance(top(page)) && top(page).isResumed()
                && top(page).getView().getVisibility() == View.VISIBLE);
        return (V) onMain(() -> top(page).getView());
    }

    /**
     * Walks back from the end and skips fragments that are not added or have no view, so a popped
     * fragment still listed is not taken; null means none, and callers' instanceof checks read
     * that as not shown.
     */
    static Fragment top(BOkBaseActivity page) {
        List<Fragment> fragments = page.getCachedFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i).isAdded() && fragments.get(i).getView() != null) {
                return fragments.get(i);
            }
        }
        return null;
    }

    /** The rows of a saved-accounts popup, once it shows them. */
    RecyclerView rows(PopupWindow popup) {
        // The content view is cast to RecyclerDialogView, and its children are waited for because
        // rows are laid out after the popup shows.
        RecyclerView rows = ((RecyclerDialogView) popup.getContentView()).recyclerView;
        waitFor("the saved accounts", () -> popup.isShowing() && rows.getChildCount() > 0);
        return rows;
    }

    /** An account saved on this device earlier. */
    void save(String name, String password, int loginType, int time, String token) {
        // Every seeded row gets autoLogin 1; game() runs first so the SDK is initialised before
        // the insert.
        UserEntity user = new UserEntity();
        user.setUserName(name);
        user.setPassword(password);
        user.setLoginType(loginType);
        user.setAutoLogin(1);
        user.setUpdateTime(time);
        user.setToken(token);
        game();
        onMain(() -> DatabaseHolder.getInstance().getUserDao().insertEntity(user));
    }

    /** The accounts saved on the device, the last used first. */
    List<UserEntity> saved() {
        return onMain(() -> {
            List<UserEntity> users = new ArrayList<>();
            // Reads the table directly, newest first, so index 0 is the account used last.
            Cursor c = DatabaseHolder.getInstance().database.query("select * from BOkUserTable order by updateTime desc", null);
            while (c.moveToNext()) {
                users.add(UserRoomDao.readEntity(c));
            }
            c.close();
            return users;
        });
    }

    static List<String> names(List<UserEntity> users) {
        List<String> names = new ArrayList<>();
        users.forEach(u -> names.add(u.getUserName()));
        return names;
    }

    int id(String name) {
        // Resolves a view id by name through the game's resources, so game must already be set.
        return ResourceUtil.getViewId(game, name);
    }

    String toast(Runnable action) {
        // Counts toasts before the action, so an older toast is not taken for the new one.
        int before = ShadowToast.shownToastCount();
        onMain(() -> {
            // Clearing ToastUtils' last time keeps a toast shown moments before from holding this
            // one back.
            ToastUtils.lastToastTime = 0;
            action.run();
        });
        waitFor("a toast", () -> ShadowToast.shownToastCount() > before);
        return ShadowToast.getTextOfLatestToast();
    }

    void click(View view) {
        // performClick returns false for a view with no click listener; CompoundButtons are let
        // through because the toggle itself is the click.
        onMain(() -> assertTrue(view.performClick() || view instanceof CompoundButton));
    }

    void type(EditText input, String text) {
        onMain(() -> input.setText(text));
    }

    String text(View view) {
        // Casts to TextView, which covers EditText and Button views; any other view throws
        // ClassCastException.
        return onMain(() -> ((android.widget.TextView) view).getText().toString());
    }
}
