/*
 * Logs a player in through the Harness (skipping the real-name page) and checks the WebSocket
 * frames that the backend's socket server records. Frames are form-encoded strings starting
 * "type=<type>&" and carry the player's rid as userid and the game id. framesOf waits for a frame
 * count of one type, then filters the recorded frames down to that type. The tests cover a single
 * report and heartbeat, closing on logout, reconnecting after a drop or a manual close and reopen,
 * and a capped number of retries when the socket server cannot be reached.
 */
package okxx.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obmetro.example.GameActivity;
import com.obmetro.example.Harness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import okxx.realname.RealNamePageView;
import sdk.util.OrderManager;

/** Online presence: while a player is logged in, the SDK reports and beats over the WebSocket. */
@RunWith(RobolectricTestRunner.class)
public class PresenceSocketTest extends Harness {

    static final String PHONE = "13800000002";

    /** Logs in, skipping the optional real-name page; gives the player's rid. */
    private String logIn(GameActivity game) {
        logInByPhone(game, PHONE);
        RealNamePageView realName = realNamePage(game);
        onMain(() -> realName.closeButton.performClick());
        callback(game, "login onSuccess");
        return backend.ridOf(PHONE);
    }

    /**
     * Checks every 50 ms until at least `atLeast` frames of the type exist or `millis` runs out.
     * It can return fewer, so callers assert the size.
     */
    private List<String> framesOf(String type, int atLeast, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (count(type) < atLeast && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        List<String> frames = backend.socket().frames();
        // The "&" after the type keeps a type name from matching a longer one that starts with it.
        frames.removeIf(frame -> !frame.startsWith("type=" + type + "&"));
        return frames;
    }

    private int count(String type) {
        int n = 0;
        for (String frame : backend.socket().frames()) {
            if (frame.startsWith("type=" + type + "&")) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void reportAndHeartbeatWhileLoggedInClosedOnLogout() throws Exception {
        GameActivity game = initGame();
        String rid = logIn(game);

        List<String> reports = framesOf("report", 1, 5000);
        // Exactly one report after login, not one per reconnect or heartbeat.
        assertEquals(1, reports.size());
        assertTrue(reports.get(0), reports.get(0).contains("&userid=" + rid));
        assertTrue(reports.get(0), reports.get(0).contains("&gameid=1001"));
        // Returns as soon as one beat exists, so a size of 1 also shows that the report and the
        // beat are separate frames.
        List<String> beats = framesOf("heartbeat", 1, 12000);
        assertEquals(1, beats.size());
        assertTrue(beats.get(0), beats.get(0).contains("&userid=" + rid));

        onMain(() -> game.press("logout"));
        callback(game, "logout onSuccess");
        waitFor("the socket to close", () -> backend.socket().getConnections().isEmpty());
    }

    @Test
    public void droppedConnectionReconnects() throws Exception {
        GameActivity game = initGame();
        logIn(game);
        framesOf("report", 1, 5000);

        // 1006 is the WebSocket code for an abnormal closure; the client must open a second
        // connection and report again.
        backend.socket().getConnections().forEach(connection -> connection.closeConnection(1006, "掉线"));
        assertEquals(2, framesOf("report", 2, 5000).size());
        assertEquals(2, backend.socket().opened());
    }

    @Test
    public void theOldClientsCloseLeavesItsReplacementOpen() throws Exception {
        GameActivity game = initGame();
        logIn(game);
        framesOf("report", 1, 5000);

        // As the heartbeat does when its send fails: close the connection and open a new one at once.
        SocketManager manager = OrderManager.getInstance().getSocketManager();
        SocketClient old = manager.socket;
        manager.close();
        manager.connect();
        assertEquals(2, framesOf("report", 2, 5000).size());
        // The old client finishes closing after the new one has opened.
        waitFor("the old client to close", () -> old.isClosed());
        // Gives the old client's close time to act, showing that it does not tear down the
        // replacement.
        Thread.sleep(500);
        assertTrue(manager.socket != null && manager.socket.isOpen());
        assertEquals(1, backend.socket().getConnections().size());
    }

    @Test
    public void unreachableSocketEndIsRetriedFourTimesThenLeft() throws Exception {
        // With the socket server stopped, every connect attempt fails.
        backend.socket().stop(1000);
        GameActivity game = initGame();
        logIn(game);

        waitFor("the retries", () -> failedConnects() >= 5);
        // Waits past the fifth failure to show that no sixth attempt follows.
        Thread.sleep(1000);
        assertEquals("the first connect and four retries", 5, failedConnects());
    }

    private static long failedConnects() {
        // Counts failed attempts from the SDK's "dev-test" log lines that begin "connect onError".
        return ShadowLog.getLogsForTag("dev-test").stream().filter(log -> log.msg.startsWith("connect onError")).count();
    }
}
