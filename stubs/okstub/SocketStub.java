/*
 * Stand-in for the SDK's WebSocket end (not part of the SDK), started by BackendStub on
 * 127.0.0.1. It keeps every text frame the SDK sends (the "type=report&..." and
 * "type=heartbeat&..." presence frames of okxx.socket.MessageRequest) for a test to read.
 */
package okstub;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SocketStub extends WebSocketServer {

    private final List<String> frames = new ArrayList<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private int opened;

    public SocketStub(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
    }

    /** start() binds on its own thread; this waits until it listens. */
    void startAndWait() throws InterruptedException {
        start();
        if (!started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("socket stand-in did not start");
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public synchronized void onOpen(WebSocket conn, ClientHandshake handshake) {
        opened++;
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public synchronized void onMessage(WebSocket conn, String message) {
        frames.add(message);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            // an error of the server itself (e.g. the port is taken)
            started.countDown();
        }
        ex.printStackTrace();
    }

    /** The text frames received so far, in order. */
    public synchronized List<String> frames() {
        return new ArrayList<>(frames);
    }

    /** How many connections were opened so far. */
    public synchronized int opened() {
        return opened;
    }
}
