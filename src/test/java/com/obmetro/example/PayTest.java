package com.obmetro.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import okxx.loginpages.PhoneLoginView;
import okxx.payweb.PayWebFragment;
import okxx.phonebind.PhoneBindFragment;
import okxx.phonelogin.PhoneLoginFragment;
import okxx.realname.LoginPageView;
import okxx.realname2.RealNameFragment;

/** J8: pay from OkCommonSdk.pay through the pay page's links to the game's callback. */
@RunWith(RobolectricTestRunner.class)
public class PayTest extends Harness {

    static final String PHONE = "13800138000";

    /** init, then log in on the login page with a phone and the SMS code the stand-in sent; the optional real-name page is closed. */
    GameActivity loggedInGame() {
        GameActivity game = launchGame();
        onMain(() -> game.press("init"));
        grantRequestedPermissions(game);
        callback(game, "init ");
        onMain(() -> game.press("login"));
        FragmentActivity login = page(game);
        PhoneBindFragment phone = fragment(login, PhoneBindFragment.class);
        onMain(() -> {
            phone.view.phoneInput.setText(PHONE);
            phone.view.getCodeButton.performClick();
        });
        waitFor("sms code", () -> backend.lastSmsCode(PHONE) != null);
        PhoneLoginView code = (PhoneLoginView) fragment(login, PhoneLoginFragment.class).getView();
        onMain(() -> {
            code.verifyCodeInput.setText(backend.lastSmsCode(PHONE));
            code.agreementCheckBox.setChecked(true);
            code.loginButton.performClick();
        });
        LoginPageView realName = (LoginPageView) fragment(page(game), RealNameFragment.class).getView();
        onMain(() -> realName.closeButton.performClick());
        callback(game, "login ");
        return game;
    }

    /** The next SDK page the game started, once it is started (requests run first). */
    FragmentActivity page(Activity from) {
        waitFor("a page", () -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                shadowOf(from).getNextStartedActivity();
                return false;
            }
            return next != null;
        });
        return startedActivity(from);
    }

    <T extends Fragment> T fragment(FragmentActivity page, Class<T> type) {
        waitFor(type.getSimpleName(), () -> find(page, type) != null && find(page, type).getView() != null);
        return onMain(() -> find(page, type));
    }

    static <T extends Fragment> T find(FragmentActivity page, Class<T> type) {
        page.getSupportFragmentManager().executePendingTransactions();
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** The pay page plays its part: the link it opens is handed to the fragment's WebViewClient. */
    void open(PayWebFragment pay, String url) {
        onMain(() -> shadowOf(pay.webView).getWebViewClient().shouldOverrideUrlLoading(pay.webView, url));
    }

    @Test
    public void payReachesTheGameOnceTheOrderIsPaid() {
        GameActivity game = loggedInGame();
        onMain(() -> game.press("pay"));
        FragmentActivity payPage = page(game);
        PayWebFragment pay = fragment(payPage, PayWebFragment.class);
        String loaded = onMain(() -> shadowOf(pay.webView).getLastLoadedUrl());
        assertTrue(loaded, loaded.startsWith(backend.payUrl() + "?"));
        open(pay, "okgamepay:alipay");
        waitFor("order", () -> pay.orderId != null);
        String orderNo = pay.orderId;
        assertEquals(backend.payUrl() + "order?cno=" + orderNo, onMain(() -> shadowOf(pay.webView).getLastLoadedUrl()));
        open(pay, "okgamepayover:success");
        waitFor("pay page closed", payPage::isFinishing);
        onMain(() -> passTime(Duration.ofSeconds(30)));
        waitFor("status asked", () -> backend.last("pay/status") != null);
        assertTrue(game.callbacks.toString(), game.callbacks.stream().noneMatch(c -> c.startsWith("pay ")));
        assertTrue(backend.markPaid(orderNo));
        onMain(() -> passTime(Duration.ofMinutes(5)));
        assertEquals("pay onSuccess null", callback(game, "pay "));
    }
}
