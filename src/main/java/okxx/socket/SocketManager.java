/*
 * Owns one WebSocket connection and a heartbeat timer that waits 10 s, then sends a heartbeat
 * every 10 s. connect() creates a new SocketClient for the configured URL and schedules the
 * heartbeat; close() cancels the timer and task, clears the cached message, and closes and drops
 * the socket. The socket callbacks and the timer thread both call in, and recovery goes back
 * through the instance OrderManager returns.
 */
package okxx.socket;

import android.text.TextUtils;
import android.util.Log;

import java.net.URI;
import java.util.Timer;
import java.util.TimerTask;

import com.obmetro.okgame.out.BOkApplication;

import sdk.util.AdConfig;
import sdk.util.OrderManager;

import org.java_websocket.exceptions.WebsocketNotConnectedException;

public class SocketManager {

    public SocketClient socket;
    public Timer heartbeatTimer;
    public HeartbeatTask heartbeatTask;
    public String heartbeatMessage;

    public void close() {
        // Clearing the cache makes the next heartbeat rebuild its query and pick up the user id
        // current at that time.
        heartbeatMessage = null;

        if (heartbeatTimer != null) {
            // A cancelled Timer, or a TimerTask once scheduled, cannot be scheduled again, so both
            // are dropped here and recreated in connect().
            heartbeatTimer.cancel();
            heartbeatTimer = null;
        }

        if (heartbeatTask != null) {
            heartbeatTask.cancel();
            heartbeatTask = null;
        }

        if (socket == null) {
            return;
        }

        socket.close();

        socket = null;
    }

    public void sendHeartbeat() {
        try {
            // Built lazily on the timer thread and reused until close() clears it.
            if (TextUtils.isEmpty(heartbeatMessage)) {
                heartbeatMessage = new MessageRequest("heartbeat").buildQuery();
            }
            Log.i("dev-test", "send message ... ");
            // Read once: close() on the socket's thread may set the field to null meanwhile.
            SocketClient client = socket;
            if (client != null && client.isOpen()) {
                client.send(heartbeatMessage);
            } else {
                Log.i("dev-test", "client is null or client is close");
            }

        } catch (WebsocketNotConnectedException e) {
            // If the send fails because the socket is not connected, the manager held by
            // OrderManager is closed and reconnected; this path does not touch reconnectCount.
            try {
                if ( OrderManager.getInstance().getSocketManager() != null) {
                     OrderManager.getInstance().getSocketManager().close();
                     OrderManager.getInstance().getSocketManager().connect();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    public void connect() {
        URI uri = URI.create(AdConfig.getSocketUrl(BOkApplication.context));
        // Assigned before connect() so isCurrentClient() already holds for callbacks from the new
        // client.
        socket = new SocketClient(uri);
        socket.connect();

        try {
            if (heartbeatTimer == null) {
                heartbeatTimer = new Timer();
            }
            if (heartbeatTask == null) {
                heartbeatTask = new HeartbeatTask();
            }
            // Both delay and period are 10 * 1000 ms; if scheduling fails, the error is printed
            // and the socket stays up without a heartbeat.
            heartbeatTimer.schedule(heartbeatTask, 10 * 1000, 10 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final class HeartbeatTask extends TimerTask {

        @Override
        public void run() {
            sendHeartbeat();
        }
    }
}
