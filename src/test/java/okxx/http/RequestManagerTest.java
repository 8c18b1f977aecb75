package okxx.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;

import okxx.init.InitRequest;
import okxx.model.ResultCallback;
import okxx.request.RequestParams;
import okxx.okpackageaaaaaa.BaseRequest;
import sdk.util.OrderManager;

/** The request layer as the SDK calls it, against a loopback server this test answers for. */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

    private HttpServer server;
    /**
     * Body the handler sends back; it must be set before a request arrives, since the handler
     * calls getBytes on it.
     */
    private volatile String answer;
    /**
     * URI of the last request, a space, then its body decoded as UTF-8.
     */
    private volatile String received;
    private volatile Activity activity;
    private volatile String result;
    private volatile Bundle extras;
    private volatile boolean onMainThread;
    /** When set, each answer waits for a permit. */
    private volatile Semaphore gate;

    @Before
    public void setUp() throws Exception {
        // Fixed port: if another server still holds it, create throws a BindException, so
        // tearDown's stop(0) has to free it between tests.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
        server.createContext("/", exchange -> {
            if (gate != null) {
                // Keeps the server thread, and so the SDK's request, waiting until the test
                // releases a permit.
                gate.acquireUninterruptibly();
            }
            received = exchange.getRequestURI() + " " + new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            // A positive length sends a Content-Length; an empty answer would give 0, which
            // HttpServer treats as a chunked body.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Builds the activity on the main thread, where every request in these tests is also
        // started.
        InstrumentationRegistry.getInstrumentation().runOnMainSync(
                () -> activity = Robolectric.buildActivity(Activity.class).setup().get());
    }

    @After
    public void tearDown() {
        if (gate != null) {
            // Hands out spare permits so that any handler still blocked on the gate can finish
            // before the server stops.
            gate.release(10);
        }
        server.stop(0);
    }

    private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // read gives -1 at end of stream, which ends the loop.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private void send() {
        // The third argument is false here; the third test passes true and sees one loading dialog
        // per request.
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> RequestManager.request(new InitRequest(activity), new ResultCallback<String>() {
            @Override
            public void onResult(String data) {
                onMainThread = Looper.myLooper() == Looper.getMainLooper();
                result = data;
            }

            @Override
            public void onExtras(Bundle bundle) {
                extras = bundle;
            }
        }, false));
        // Callbacks arrive through the main looper, so idling it lets them run; on timeout the
        // caller's asserts fail and print whichever field was set.
        long end = System.currentTimeMillis() + 10000;
        while (result == null && extras == null && System.currentTimeMillis() < end) {
            InstrumentationRegistry.getInstrumentation().waitForIdleSync();
        }
    }

    /**
     * The sign is computed over every data field read as a string, before "sign" itself is added.
     * code and state go in unquoted, and msg is quoted without escaping.
     */
    private static String signed(String code, String state, String msg, String dataFields) throws Exception {
        JSONObject data = new JSONObject(dataFields);
        RequestParams values = new RequestParams();
        for (java.util.Iterator<String> it = data.keys(); it.hasNext(); ) {
            String key = it.next();
            values.put(key, data.getString(key));
        }
        data.put("sign", BaseRequest.sign(values));
        return "{\"code\":" + code + ",\"state\":" + state + ",\"msg\":\"" + msg + "\",\"data\":" + data + "}";
    }

    @Test
    public void signedDataReachesOnResultOnTheMainThread() throws Exception {
        // Gives {"code":200,"state":1,"msg":"ok","data":{…,"sign":…}}, with the sign taken over
        // initstatus and isantiaddiction.
        answer = signed("200", "1", "ok", "{\"initstatus\":\"1\",\"isantiaddiction\":\"0\"}");
        send();
        assertNotNull("no result: " + extras, result);
        assertTrue(onMainThread);
        JSONObject data = new JSONObject(result);
        assertEquals("1", data.getString("initstatus"));
        // The envelope's msg shows up inside the data handed to onResult.
        assertEquals("ok", data.getString("msg"));
        // The init route, the game id and a sign must appear in the URI or the body.
        assertTrue(received, received.contains("ct=system&ac=init") && received.contains("gameid=1001") && received.contains("sign="));
    }

    @Test
    public void badSignServerErrorAndTransportErrorReachOnExtras() throws Exception {
        // Changes initstatus after signing, so the sign no longer matches the data.
        answer = signed("200", "1", "ok", "{\"initstatus\":\"1\"}").replace("\"initstatus\":\"1\"", "\"initstatus\":\"0\"");
        send();
        assertEquals(-1, extras.getInt("code"));
        assertEquals(-1, extras.getInt("state"));
        assertTrue(extras.getString("errorMessage").startsWith("数据验证失败"));

        // Cleared so that send() waits for the next answer's extras, not this one's.
        extras = null;
        // An unsigned error reply: its code and state pass through unchanged, and its msg becomes
        // errorMessage.
        answer = "{\"code\":2001,\"state\":0,\"msg\":\"账号或密码错误\"}";
        send();
        assertEquals(2001, extras.getInt("code"));
        assertEquals(0, extras.getInt("state"));
        assertEquals("账号或密码错误", extras.getString("errorMessage"));

        extras = null;
        // With the server gone the connection itself fails, giving -1/-1 and the network message.
        server.stop(0);
        send();
        assertEquals(-1, extras.getInt("code"));
        assertEquals(-1, extras.getInt("state"));
        assertEquals("连接失败，请检查设备网络连接状态", extras.getString("errorMessage"));
    }

    @Test
    public void eachRequestClosesItsOwnLoadingAndTheSdkRunsUntilTheLastAnswers() throws Exception {
        answer = signed("200", "1", "ok", "{\"initstatus\":\"1\"}");
        // Zero permits, so both answers wait until the test releases them.
        gate = new Semaphore(0);
        List<String> results = Collections.synchronizedList(new ArrayList<>());
        ResultCallback<String> callback = new ResultCallback<String>() {
            @Override
            public void onResult(String data) {
                results.add(data);
            }

            @Override
            public void onExtras(Bundle bundle) {
                results.add("extras " + bundle);
            }
        };
        // Both requests start in one main-thread run, so both loading dialogs are up before either
        // answer.
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
            RequestManager.request(new InitRequest(activity), callback, true);
            RequestManager.request(new InitRequest(activity), callback, true);
        });
        assertEquals(2, showingLoadings());

        // One permit lets exactly one answer through.
        gate.release();
        awaitResults(results, 1);
        // The SDK keeps running while the other request is outstanding, and only the answered
        // request's loading closes.
        assertTrue(OrderManager.getInstance().isRunning());
        assertEquals(1, showingLoadings());

        gate.release();
        awaitResults(results, 2);
        assertFalse(OrderManager.getInstance().isRunning());
        assertEquals(0, showingLoadings());
    }

    /**
     * Counts the dialogs that are still showing, read on the main thread; the one-element array
     * lets the lambda write the count.
     */
    private static int showingLoadings() {
        int[] showing = {0};
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                showing[0] += dialog.isShowing() ? 1 : 0;
            }
        });
        return showing[0];
    }

    /**
     * Pumps the main looper until `count` callbacks have arrived or 10 s pass, then asserts that
     * exact count.
     */
    private static void awaitResults(List<String> results, int count) {
        long end = System.currentTimeMillis() + 10000;
        while (results.size() < count && System.currentTimeMillis() < end) {
            InstrumentationRegistry.getInstrumentation().waitForIdleSync();
        }
        assertEquals(results.toString(), count, results.size());
    }
}
