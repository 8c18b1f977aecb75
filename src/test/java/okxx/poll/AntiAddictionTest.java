/*
 * Runs the Harness's game against its backend with anti-addiction switched on by
 * setAntiAddiction("1"), then logs a player in by phone and lands on the real-name page. setAnti
 * primes what the time check and the polls answer for that player's rid. Each test closes or
 * submits the real-name page, then follows the CustomDialog that appears and what the backend
 * received. backend.last(path) is asserted null to show that a call to that path never happened.
 * Poller.getInstance().timer being null shows that polling is not running.
 */
package okxx.poll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;

import com.obmetro.example.GameActivity;
import com.obmetro.example.Harness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import okxx.dialog.CustomDialog;
import okxx.realname.RealNamePageView;
import sdk.util.OrderManager;

/** Anti-addiction: with anti-addiction on, a login is followed by the online verify, the time check and the polling. */
@RunWith(RobolectricTestRunner.class)
public class AntiAddictionTest extends Harness {

    static final String PHONE = "13800000001";

    /** Logs in; the real-name page for the not yet verified player follows. */
    private RealNamePageView logInToRealNamePage(GameActivity game) {
        logInByPhone(game, PHONE);
        return realNamePage(game);
    }

    /**
     * Waits until the latest dialog is a showing CustomDialog with exactly this content, then
     * fetches it on the main thread.
     */
    private CustomDialog dialog(String text) {
        waitFor("the dialog " + text, () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog instanceof CustomDialog && dialog.isShowing() && text.equals(((CustomDialog) dialog).content);
        });
        return onMain(() -> (CustomDialog) ShadowDialog.getLatestDialog());
    }

    @Test
    public void noticeThenPollingEndsInOfflineDialogAndLogoutNotice() {
        backend.setAntiAddiction("1");
        GameActivity game = initGame();
        RealNamePageView realName = logInToRealNamePage(game);
        String rid = backend.ridOf(PHONE);
        // Primed before the real-name page closes, since closing it leads on to the time check.
        backend.setAnti(rid, 0, 1, "您今日已累计游戏1小时，请注意休息");
        onMain(() -> realName.closeButton.performClick());
        callback(game, "login onSuccess");

        CustomDialog notice = dialog("您今日已累计游戏1小时，请注意休息");
        assertEquals(rid, backend.last("anti/time_new.php").get("rid"));
        assertNull("polling waits for the notice to be confirmed", backend.last("anti/index_new.php"));
        // Changed before the confirm, so the first poll, which starts only after it, answers with
        // the offline message.
        backend.setAnti(rid, 1, 0, "今日游戏时间已用完");
        onMain(() -> notice.confirmButton.performClick());

        CustomDialog offline = dialog("今日游戏时间已用完");
        assertNotNull(backend.last("anti/index_new.php"));
        // An offline answer from a poll ends the polling.
        assertNull("polling stopped", Poller.getInstance().timer);
        onMain(() -> offline.confirmButton.performClick());
        // Confirming the offline dialog leads to the logout notice, after which no user is
        // current.
        callback(game, "logoutNotice onSuccess");
        assertNull(OrderManager.getInstance().getCurrentUser());
    }

    @Test
    public void offlineAtTheTimeCheckLogsOutWithoutPolling() {
        backend.setAntiAddiction("1");
        GameActivity game = initGame();
        RealNamePageView realName = logInToRealNamePage(game);
        backend.setAnti(backend.ridOf(PHONE), 1, 0, "当前时段无法为未成年人提供游戏服务");
        onMain(() -> realName.closeButton.performClick());

        CustomDialog offline = dialog("当前时段无法为未成年人提供游戏服务");
        // At the time check the offline dialog's button reads 切换账号.
        assertEquals("切换账号", offline.confirmText);
        onMain(() -> offline.confirmButton.performClick());
        callback(game, "logoutNotice onSuccess");
        // An offline answer at the time check means polling never starts.
        assertNull(backend.last("anti/index_new.php"));
    }

    @Test
    public void logoutStopsPolling() {
        backend.setAntiAddiction("1");
        GameActivity game = initGame();
        RealNamePageView realName = logInToRealNamePage(game);
        onMain(() -> realName.closeButton.performClick());
        // Closing the page without verifying leads to polling; its first request proves the timer
        // has started.
        waitFor("the first poll", () -> backend.last("anti/index_new.php") != null);
        assertNotNull(Poller.getInstance().timer);

        // Logging out must clear the timer that the first poll started.
        onMain(() -> game.press("logout"));
        callback(game, "logout onSuccess");
        assertNull(Poller.getInstance().timer);
    }

    @Test
    public void adultIsNotPolled() {
        backend.setAntiAddiction("1");
        GameActivity game = initGame();
        RealNamePageView realName = logInToRealNamePage(game);
        // Submits the real-name form with an ID that this test treats as an adult's.
        onMain(() -> {
            realName.realNameInput.setText("张三");
            realName.idCardInput.setText("110101199001011234");
            realName.verifyButton.performClick();
        });
        callback(game, "login onSuccess");
        // The socket report shows that login has finished, so the nulls below mean the calls never
        // happened, not that they have not happened yet.
        waitFor("the presence report", () -> !backend.socket().frames().isEmpty());
        assertNull(backend.last("user/onlineVerify"));
        assertNull(Poller.getInstance().timer);
    }
}
