/*
 * WebSocket client owned by the SocketManager that OrderManager holds. On open it sends a report
 * message; on a close with a retryable code, or on any error, it tears down the manager's
 * connection and asks the manager to connect again. Callbacks from a client the manager has
 * already replaced are ignored, so a stale socket cannot close its successor. A static counter
 * shared by all clients caps retries and is reset on every successful open.
 */
package okxx.socket;

import android.text.TextUtils;
import android.util.Log;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import sdk.util.OrderManager;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

public class SocketClient extends WebSocketClient {
    /**
     * Static so the count survives the new client each reconnect creates; with the > 3 check, four
     * reconnects in a row are allowed, then retries stop until an open resets it.
     */
    public static int reconnectCount = 0;

    public final List<Integer> reconnectCodes = new ArrayList<>();

    public SocketClient(URI serverUri) {
        super(serverUri, new Draft_6455());

        // RFC 6455 close codes treated as temporary, for example 1006 abnormal closure and 1013
        // try again later; a normal close, 1000, is not listed and so never reconnects.
        reconnectCodes.add(1006);
        reconnectCodes.add(1008);
        reconnectCodes.add(1009);
        reconnectCodes.add(1011);
        reconnectCodes.add(1012);
        reconnectCodes.add(1013);
        reconnectCodes.add(1015);
    }

    /**
     * A client the manager has already replaced leaves the manager's connection alone.
     */
    public final boolean isCurrentClient() {
        return OrderManager.getInstance().getSocketManager() != null && OrderManager.getInstance().getSocketManager().socket == this;
    }

    public final void releaseConnection() {
        if ( OrderManager.getInstance().getSocketManager() != null) {
             OrderManager.getInstance().getSocketManager().close();
        }
    }

    public final void reconnect() {
        // With no current user the connection is not restored and the counter is left as is.
        if ( OrderManager.getInstance().getCurrentUser() == null) {
            return;
        }

        if (reconnectCount > 3) {
            return;
        }

        // The counter rises before connect(), which replaces the manager's socket with a fresh
        // client.
        if ( OrderManager.getInstance().getSocketManager() != null) {
            reconnectCount++;
             OrderManager.getInstance().getSocketManager().connect();
        }
    }

    @Override
    public void onOpen(ServerHandshake handshakeData) {
        Log.i("dev-test", "onOpen: connect success ...");

        // 建立连接成功就立刻上报
        String s = new MessageRequest("report").buildQuery();
        Log.i("dev-test", "send message -> " + s);
        send(s);

        // Reset only after an open, so a run of failed attempts keeps counting toward the limit.
        reconnectCount = 0;
    }

    @Override
    public void onMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            Log.i("dev-test", "onMessage: " + message);
        } else {
            Log.i("dev-test", "onMessage: message is empty ...");
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        Log.i("dev-test", "onClose: connect close, code = " + code + ", reason = " + reason
                + ", remote = " + remote);
        if (!isCurrentClient()) {
            return;
        }
        // Release first so connect() starts from a cleared manager and builds a new timer and
        // task.
        releaseConnection();

        if (reconnectCodes.contains(code)) {
            reconnect();
        } else {
            Log.i("dev-test", "onClose: connect close normal ...");
        }
    }

    @Override
    public void onError(Exception exception) {
        Log.e("dev-test", "connect onError: " + exception.getLocalizedMessage());
        if (!isCurrentClient()) {
            return;
        }
        releaseConnection();

        // Errors retry whatever caused them, still bounded by reconnectCount.
        reconnect();
    }
}
