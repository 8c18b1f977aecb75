/*
 * Drives the pay flow end to end under Robolectric. A logged-in game starts the pay activity. The
 * code then plays the web page by handing custom-scheme links to the PayWebFragment's
 * WebViewClient, and checks both what the backend logged and what reached the game's callback
 * list. The backend request log and the game's callbacks build up across the steps of one test.
 * Count assertions such as statusCalls therefore depend on the exact order of presses and clock
 * advances. Status queries only run when passTime or passTimeUntil moves the main looper's clock.
 */
package com.obmetro.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import com.obmetro.common.OkCommonSdk;
import com.obmetro.sdk.callback.OkCallBackEcho;
import com.obmetro.sdk.entity.OkPayEntity;

import org.robolectric.shadows.ShadowToast;

import okxx.paydb.DatabaseHolder;
import okxx.view.CenterPageView;
import okxx.payweb.PayWebFragment;
import okxx.realname.RealNamePageView;
import okxx.realname2.RealNameFragment;

/** Pay from OkCommonSdk.pay through the pay page's links to the game's callback. */
@RunWith(RobolectricTestRunner.class)
public class PayTest extends Harness {

    static final String PHONE = "13800138000";

    /** init, then log in on the login page with a phone and the SMS code the stand-in sent; the optional real-name page is closed. */
    GameActivity loggedInGame() {
        GameActivity game = initGame();
        logInByPhone(game, PHONE);
        // The real-name page follows the login. Waiting for its fragment's view makes sure the
        // page is attached before its close button is clicked.
        RealNamePageView realName = (RealNamePageView) fragment(startedActivity(game), RealNameFragment.class).getView();
        onMain(() -> realName.closeButton.performClick());
        // The login callback is awaited only after the real-name page is closed, so the game
        // returned has finished logging in.
        callback(game, "login ");
        return game;
    }

    <T extends Fragment> T fragment(FragmentActivity page, Class<T> type) {
        // Polls until the fragment is both attached and has built its view; a fragment that is
        // added but has no view yet would make getView return null. Each poll runs find twice, and
        // each run flushes pending transactions.
        waitFor(type.getSimpleName(), () -> find(page, type) != null && find(page, type).getView() != null);
        // The fragment is looked up once more on the main thread, so the instance returned is read
        // there.
        return onMain(() -> find(page, type));
    }

    static <T extends Fragment> T find(FragmentActivity page, Class<T> type) {
        // Pending transactions are flushed first, because a fragment that is committed but not yet
        // executed is missing from getFragments.
        page.getSupportFragmentManager().executePendingTransactions();
        // Returns the first fragment in the manager's list that is an instance of type, subclasses
        // included. Returns null when none matches, which fragment treats as not ready yet.
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** The pay page plays its part: the link it opens is handed to the fragment's WebViewClient. */
    void open(PayWebFragment pay, String url) {
        // The link is given to the client's shouldOverrideUrlLoading directly instead of being
        // loaded, and the boolean it returns is ignored.
        onMain(() -> shadowOf(pay.webView).getWebViewClient().shouldOverrideUrlLoading(pay.webView, url));
    }

    @Test
    public void payReachesTheGameOnceTheOrderIsPaid() {
        GameActivity game = loggedInGame();
        onMain(() -> game.press("pay"));
        FragmentActivity payPage = startedActivity(game);
        PayWebFragment pay = fragment(payPage, PayWebFragment.class);
        String loaded = onMain(() -> shadowOf(pay.webView).getLastLoadedUrl());
        // The first page loaded must be the backend pay URL followed by a query string; the actual
        // URL is the failure message.
        assertTrue(loaded, loaded.startsWith(backend.payUrl() + "?"));
        // Choosing a pay type sends a pay/order request. The order id reaches the fragment
        // asynchronously, hence the wait that follows.
        open(pay, "okgamepay:alipay");
        waitFor("order", () -> pay.orderId != null);
        String orderNo = pay.orderId;
        assertEquals("alipay", backend.last("pay/order").get("paytype"));
        assertEquals("r1", backend.last("pay/order").get("roleid"));
        // Once the order exists, the web view is moved to the backend's order page, keyed by the
        // returned order number as cno.
        assertEquals(backend.payUrl() + "order?cno=" + orderNo, onMain(() -> shadowOf(pay.webView).getLastLoadedUrl()));
        // A success link only closes the page; the game gets no pay callback from it.
        open(pay, "okgamepayover:success");
        waitFor("pay page closed", payPage::isFinishing);
        // The clock runs until the first status query. The order is still unpaid at that point, so
        // no pay callback may have arrived.
        passTimeUntil("status asked", () -> statusCalls() == 1);
        assertTrue(game.callbacks.toString(), game.callbacks.stream().noneMatch(c -> c.startsWith("pay ")));
        // markPaid must return true for the order just created. Only after that can a status query
        // find the order paid.
        assertTrue(backend.markPaid(orderNo));
        // The second status query sees the order paid and delivers onSuccess. Exactly two queries
        // means polling stops once the order is paid.
        passTimeUntil("pay callback", () -> game.callbacks.contains("pay onSuccess null"));
        assertEquals(2, statusCalls());
    }

    @Test
    public void closingThePageBeforeAnOrderIsACancel() {
        GameActivity game = loggedInGame();
        // Pays through an anonymous callback that records plain strings, so the exact text pay
        // onFail can be compared.
        onMain(() -> OkCommonSdk.getInstance().pay(game, game.payEntity(), new OkCallBackEcho<Void>() {
            @Override
            public void onSuccess(Void result) {
                game.callbacks.add("pay onSuccess");
            }

            @Override
            public void onFail() {
                game.callbacks.add("pay onFail");
            }
        }));
        FragmentActivity payPage = startedActivity(game);
        PayWebFragment pay = fragment(payPage, PayWebFragment.class);
        // The page is closed with its own close button before any pay link has been opened.
        onMain(() -> ((CenterPageView) pay.getView()).closeButton.performClick());
        assertEquals("pay onFail", callback(game, "pay "));
        assertTrue(payPage.isFinishing());
        // No order request was sent, so nothing is left to poll.
        assertNull(backend.last("pay/order"));
    }

    @Test
    public void anOrderStillUnpaidAfterItsRetryIsDropped() {
        GameActivity game = loggedInGame();
        onMain(() -> game.press("pay"));
        PayWebFragment pay = fragment(startedActivity(game), PayWebFragment.class);
        open(pay, "okgamepay:wechat");
        waitFor("order", () -> pay.orderId != null);
        // A fail link still leaves the created order stored in the local pay database, as exactly
        // one row.
        open(pay, "okgamepayover:fail");
        assertEquals(1, onMain(() -> DatabaseHolder.getInstance().getPayDao().getAll().size()).intValue());
        // The unpaid order is queried twice, once plus one retry. After the second query its row
        // is removed.
        passTimeUntil("order asked twice and dropped",
                () -> statusCalls() == 2 && DatabaseHolder.getInstance().getPayDao().getAll().isEmpty());
        // The order is marked paid only after it was dropped. Ten more minutes of clock must bring
        // no third query and no pay callback.
        backend.markPaid(pay.orderId);
        onMain(() -> passTime(Duration.ofMinutes(10)));
        assertEquals(2, statusCalls());
        assertTrue(game.callbacks.toString(), game.callbacks.stream().noneMatch(c -> c.startsWith("pay ")));
    }

    /** Lets the main looper's clock run on, half a minute at a time, until the condition holds. */
    void passTimeUntil(String what, BooleanSupplier condition) {
        // Each poll first advances the clock 30 s, so the condition is always checked after at
        // least one step.
        waitFor(what, () -> {
            passTime(Duration.ofSeconds(30));
            return condition.getAsBoolean();
        });
    }

    long statusCalls() {
        // Counts every pay/status request logged in this test, whichever order it was for.
        return backend.requests().stream().filter(c -> c.name.equals("pay/status")).count();
    }

    @Test
    public void withoutInitInfoNoPayPageOpens() {
        // The game is launched without init.
        GameActivity game = launchGame();
        onMain(() -> game.press("pay"));
        // Pressing pay still looks up the product; the refusal toast comes after that, and no
        // activity is started.
        waitFor("product looked up", () -> backend.last("pay/product") != null);
        waitFor("toast", () -> "初始化信息已失效，请重新打开游戏".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(onMain(() -> shadowOf(game).getNextStartedActivity()));
    }

    @Test
    public void aProductTheBackendDoesNotHoldIsRefused() {
        GameActivity game = loggedInGame();
        OkPayEntity entity = game.payEntity();
        // With a product id the backend does not know, only a toast is shown: no page opens and no
        // order is created.
        entity.setProductId("999");
        onMain(() -> OkCommonSdk.getInstance().pay(game, entity, game.callback("pay")));
        waitFor("toast", () -> "商品不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(onMain(() -> shadowOf(game).getNextStartedActivity()));
        assertNull(backend.last("pay/order"));
    }

    @Test
    public void withAntiAddictionAPayNeedsRealNameFirst() {
        // Anti-addiction is switched on before login, which makes a pay demand real-name
        // verification first.
        backend.setAntiAddiction("1");
        GameActivity game = loggedInGame();
        onMain(() -> game.press("pay"));
        FragmentActivity realNamePage = startedActivity(game);
        RealNamePageView realName = (RealNamePageView) fragment(realNamePage, RealNameFragment.class).getView();
        // The toast is checked as soon as the real-name page is up, so it is shown no later than
        // the page.
        assertEquals("您的账号还未实名认证，请认证后再试", ShadowToast.getTextOfLatestToast());
        onMain(() -> {
            realName.realNameInput.setText("张三");
            realName.idCardInput.setText("110101199003071234");
            realName.verifyButton.performClick();
        });
        waitFor("real name done", realNamePage::isFinishing);
        // Verifying does not go on with the pay. No order is sent, and a second press is needed
        // before the pay page opens.
        assertNull(backend.last("pay/order"));
        onMain(() -> game.press("pay"));
        fragment(startedActivity(game), PayWebFragment.class);
    }
}
