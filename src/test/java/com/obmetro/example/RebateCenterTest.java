/*
 * Tests the rebate centre. openRebateCentre builds a full session: an account on the backend,
 * init, account login, a role report and the user centre. It leaves the game, the user-centre
 * activity and the rebate fragment in fields that every test then drives. List rows are reached
 * through row, which forces a measure and layout pass so view holders exist. balance and text read
 * view text on the main thread. Each step is checked twice: against the UI text, and against the
 * parameters the backend received for rebate/show, receive, exchange and share.
 */
package com.obmetro.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.obmetro.okgame.in.task.BOkBaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

import okxx.account.RebatePopupView;
import okxx.accountlogin.AccountLoginFragment;
import okxx.bindphonepage.BindPhonePageView;
import okxx.dialog.RebateShareDialog;
import okxx.fragment.RebateCenterFragment;
import okxx.phonebind.PhoneBindFragment;
import okxx.realname.RealNamePageView;
import rebate.content.ContentAdapter;

/** The rebate centre from the user centre after a login and a role report. */
@RunWith(RobolectricTestRunner.class)
public class RebateCenterTest extends Harness {

    /**
     * These three fields are set by openRebateCentre and read by every helper, so each test has to
     * call it first.
     */
    GameActivity game;
    BOkBaseActivity center;
    RebateCenterFragment rebate;

    /** Init, log in on the account page, report the role, open the user centre and tap its rebate icon. */
    private void openRebateCentre(boolean verified) {
        String rid = backend.addAccount("player1", "secret123");
        // The real-name state is reset. Only with verified true does the player also get a
        // verified phone; otherwise claims hit the real-name and phone checks.
        backend.setRealNameState(0);
        if (verified) {
            backend.verifyPlayer(rid, "13800138000");
        }
        game = launchGame();
        onMain(() -> game.press("init"));
        grantRequestedPermissions(game);
        callback(game, "init ");
        // Drains every activity started during init, so the startedActivity call below returns the
        // login page and not one queued earlier.
        onMain(() -> {
            while (shadowOf(game).getNextStartedActivity() != null) { }
        });
        onMain(() -> game.press("login"));
        waitFor("login page", () -> shadowOf(game).peekNextStartedActivity() != null);
        BOkBaseActivity page = startedActivity(game);
        onMain(() -> {
            ((PhoneBindFragment) page.getCachedFragmentManager().getFragments().get(0)).view.accountLoginLabel.performClick();
            page.getCachedFragmentManager().executePendingTransactions();
            AccountLoginFragment f = (AccountLoginFragment) page.getCachedFragmentManager().getFragments().stream()
                    .filter(x -> x instanceof AccountLoginFragment).findFirst().get();
            f.loginView.accountInput.setText("player1");
            f.loginView.passwordInput.setText("secret123");
            f.loginView.loginButton.performClick();
        });
        assertTrue(callback(game, "login ").startsWith("login onSuccess"));
        // The role report and the user centre only follow once OrderManager reports the rebate as
        // active.
        waitFor("rebate params", () -> sdk.util.OrderManager.getInstance().isRebateActive());
        onMain(() -> game.press("roleLogin"));
        // Drains activities started by the role login before the user centre is opened.
        onMain(() -> {
            while (shadowOf(game).getNextStartedActivity() != null) { }
        });
        onMain(() -> game.press("userCenter"));
        center = startedActivity(game);
        onMain(() -> {
            center.centerButton.performClick();
            // Executing the pending transactions right after the click is what lets rebateFragment
            // be read on the next line.
            center.getCachedFragmentManager().executePendingTransactions();
        });
        rebate = center.rebateFragment;
        // The centre counts as ready once the first tab's adapter exists and the balance text is
        // non-empty, meaning both answers have arrived.
        waitFor("the first tab's rebates and the balance", () -> rebate.contentAdapter != null
                && rebate.viewHolder.getLogoBar().amountText.getText().length() > 0);
    }

    private RecyclerView.ViewHolder row(RecyclerView list, int position) {
        waitFor("row " + position, () -> {
            // Each poll measures and lays out the list at exactly 1080 by 1920. Without a layout
            // pass the RecyclerView binds no holders, so findViewHolderForAdapterPosition would
            // stay null.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return onMain(() -> list.findViewHolderForAdapterPosition(position));
    }

    private String text(View view) {
        // The view is cast to TextView, so this only works for text views and their subclasses
        // such as buttons.
        return onMain(() -> ((android.widget.TextView) view).getText().toString());
    }

    private String balance() {
        return text(rebate.viewHolder.getLogoBar().amountText);
    }

    /** Taps the claim button of the first tab's first rebate (角色等级达到10级, 1.00元). */
    private void receiveFirst() {
        ContentAdapter.ContentHolder first = (ContentAdapter.ContentHolder) row(rebate.recyclerView, 0);
        onMain(() -> first.actionButton.performClick());
    }

    /** Opens the exchange popup from the balance card and ticks the first quota (1元). */
    private RebatePopupView exchangePopupWithFirstQuota() {
        onMain(() -> rebate.viewHolder.getLogoBar().exchangeButton.performClick());
        assertTrue(onMain(() -> rebate.exchangePopup.isShowing()));
        // The popup's content view is the RebatePopupView, and the first row of its list is the
        // first quota.
        RebatePopupView popup = (RebatePopupView) rebate.exchangePopup.getContentView();
        RecyclerView.ViewHolder quota = row(popup.rebateList, 0);
        onMain(() -> quota.itemView.performClick());
        return popup;
    }

    @Test
    public void rebateCentreFromTheUserCentre() throws Exception {
        openRebateCentre(true);
        assertEquals("剑客", text(rebate.viewHolder.getInfoView().roleNameText));
        assertEquals("0.00", balance());
        assertEquals("请绑定支付宝兑换", text(rebate.viewHolder.getInfoView().extraText));
        // Opening the centre requests typeid 1 for the first tab.
        assertEquals("1", backend.last("rebate/show").get("typeid"));

        receiveFirst();
        // Claiming the rebate raises the balance from 0.00 to 1.00 and sends confid 101. The same
        // row's button then shows the received state.
        waitFor("the rebate received", () -> "1.00".equals(balance()));
        assertEquals("101", backend.last("rebate/receive").get("confid"));
        ContentAdapter.ContentHolder received = (ContentAdapter.ContentHolder) row(rebate.recyclerView, 0);
        assertEquals("已领取", text(received.actionButton));

        // Tapping the grid's second entry selects it, so getSelected becomes 1, and requests
        // typeid 2.
        RecyclerView.ViewHolder secondTab = row(rebate.gridRecyclerView, 1);
        onMain(() -> secondTab.itemView.performClick());
        waitFor("the second tab", () -> rebate.rebateTypeItems.get(1).getSelected() == 1);
        assertEquals("2", backend.last("rebate/show").get("typeid"));
        assertEquals("累计充值满6元", text(((ContentAdapter.ContentHolder) row(rebate.recyclerView, 0)).descriptionView));

        // Alipay: the bind button opens the authorisation link in the Alipay app; the player
        // authorises (the stand-in's page binds it) and comes back to the game.
        onMain(() -> rebate.viewHolder.getInfoView().bindButton.performClick());
        waitFor("the Alipay link", () -> shadowOf(center).peekNextStartedActivity() != null);
        // The bind button starts an activity whose data URI has the alipays scheme; its url
        // parameter holds the authorisation page.
        Uri alipay = shadowOf(center).getNextStartedActivity().getData();
        assertEquals("alipays", alipay.getScheme());
        // Fetching that page binds the account on the backend. The body is read to the end so the
        // request completes.
        try (InputStream in = new URL(alipay.getQueryParameter("url")).openStream()) {
            in.readAllBytes();
        }
        Instrumentation player = InstrumentationRegistry.getInstrumentation();
        // Pause, stop, restart, start and resume act out leaving for the other app and coming
        // back. The bound state is only picked up after this return.
        onMain(() -> {
            player.callActivityOnPause(center);
            player.callActivityOnStop(center);
            player.callActivityOnRestart(center);
            player.callActivityOnStart(center);
            player.callActivityOnResume(center);
        });
        waitFor("Alipay bound", () -> rebate.zfbBound);
        assertEquals("您已绑定支付宝", text(rebate.viewHolder.getInfoView().extraText));

        RebatePopupView popup = exchangePopupWithFirstQuota();
        onMain(() -> popup.exchangeButton.performClick());
        // Exchanging the 1元 quota spends the whole 1.00 balance, sends amount 1 and closes the
        // popup.
        waitFor("the exchange", () -> "0.00".equals(balance()));
        assertEquals("1", backend.last("rebate/exchange").get("amount"));
        assertEquals("兑换成功，请留意支付宝到账", ShadowToast.getTextOfLatestToast());
        assertTrue(onMain(() -> !rebate.exchangePopup.isShowing()));
    }

    @Test
    public void receivingWithoutRealNameOrPhoneOpensThosePopups() {
        openRebateCentre(false);
        receiveFirst();
        // With nothing verified, the first claim opens the real-name popup. Verifying sends the
        // entered name as cname.
        waitFor("the real-name popup (5005)", () -> rebate.realNamePopup != null && rebate.realNamePopup.isShowing());
        RealNamePageView realName = (RealNamePageView) rebate.realNamePopup.getContentView();
        onMain(() -> {
            realName.realNameInput.setText("李四");
            realName.idCardInput.setText("110101199203045678");
            realName.verifyButton.performClick();
        });
        waitFor("the real-name popup closed", () -> !rebate.realNamePopup.isShowing());
        assertEquals("李四", backend.last("user/realName").get("cname"));

        // The second claim now stops on the missing phone. The SMS code entered below is read back
        // from the backend's log.
        receiveFirst();
        waitFor("the phone popup (7001)", () -> rebate.phoneBindPopup != null && rebate.phoneBindPopup.isShowing());
        BindPhonePageView phone = (BindPhonePageView) rebate.phoneBindPopup.getContentView();
        onMain(() -> {
            phone.phoneInput.setText("13900139000");
            phone.getCodeButton.performClick();
        });
        waitFor("the SMS code", () -> backend.lastSmsCode("13900139000") != null);
        onMain(() -> {
            phone.verifyCodeInput.setText(backend.lastSmsCode("13900139000"));
            phone.bindButton.performClick();
        });
        waitFor("the phone popup closed", () -> !rebate.phoneBindPopup.isShowing());

        // With both real name and phone in place, the third claim goes through.
        receiveFirst();
        waitFor("the rebate received", () -> "1.00".equals(balance()));
    }

    @Test
    public void exchangeNeedsAQuotaAndABoundPhone() throws Exception {
        openRebateCentre(false);
        // No quota is chosen, so the exchange is refused with a toast before any request is sent.
        onMain(() -> rebate.viewHolder.getLogoBar().exchangeButton.performClick());
        RebatePopupView popup = (RebatePopupView) rebate.exchangePopup.getContentView();
        onMain(() -> popup.exchangeButton.performClick());
        assertEquals("请选择兑换金额", ShadowToast.getTextOfLatestToast());

        Thread.sleep(1100); // ToastUtils drops a second toast within a second
        // Now a quota is chosen but no phone is bound. The exchange is refused again, the phone
        // popup opens, and no exchange request is logged.
        RebatePopupView chosen = exchangePopupWithFirstQuota();
        onMain(() -> chosen.exchangeButton.performClick());
        assertEquals("请先绑定手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(onMain(() -> rebate.phoneBindPopup.isShowing()));
        assertNull(backend.last("rebate/exchange"));
    }

    @Test
    public void shareCopiesTheLinkToTheClipboard() {
        openRebateCentre(true);
        onMain(() -> rebate.viewHolder.getInfoView().shareButton.performClick());
        // The share button shows a RebateShareDialog, taken here as the latest dialog.
        RebateShareDialog dialog = onMain(() -> (RebateShareDialog) ShadowDialog.getLatestDialog());
        onMain(() -> dialog.copyButton.performClick());
        ClipboardManager clipboard = (ClipboardManager) center.getSystemService(Context.CLIPBOARD_SERVICE);
        String link = onMain(() -> clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The copied link is the backend root plus the share path and the player's rid; the dialog
        // closes after copying.
        assertEquals(backend.root() + "rebate/share?rid=" + backend.ridOf("player1"), link);
        assertEquals("分享信息已复制至剪切板", ShadowToast.getTextOfLatestToast());
        assertTrue(onMain(() -> !dialog.isShowing()));
    }
}
