/*
 * Stand-in for the SDK's backend (not part of the SDK): a plain HTTP server on 127.0.0.1 for the
 * example and the tests. It answers the request classes' "ct=..&ac=.." calls in the envelope
 * RequestManager reads ({code, state, msg, data} with data signed the way validateSign checks it),
 * the anti-addiction services (JSON POST, unsigned), the pay pages, and starts the WebSocket end
 * (SocketStub). Every answer is computed from what was sent and what it holds; a test reads and
 * steers it through the test-side calls at the bottom.
 *
 * Layout (P = HTTP port):  OK_BASE_URL   http://127.0.0.1:P/api/
 *                          OK_REBATE_URL http://127.0.0.1:P/rebate/
 *                          OK_ANTI_URL   http://127.0.0.1:P/anti/      (+ index_new.php / time_new.php)
 *                          OK_PAY_URL    http://127.0.0.1:P/pay/       (+ "?" + query)
 *                          OK_SOCKET_URL ws://127.0.0.1:<socket port>
 */
package okstub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class BackendStub {

    /** The salt okxx.http.RequestManager checks a data sign with (RequestManager.SIGN_SALT). */
    public static final String SALT = "SIGN_SALT_PLACEHOLDER";

    /** A refused call: answered as state 0 with this code and msg. */
    public static class Refusal extends RuntimeException {
        public final int code;

        public Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One received call: "ct/ac" (or "anti/index_new.php") and the parameters sent. */
    public static class Call {
        public final String name;
        public final Map<String, String> params;

        Call(String name, Map<String, String> params) {
            this.name = name;
            this.params = params;
        }

        @Override
        public String toString() {
            return name + " " + params;
        }
    }

    static final Gson GSON = new Gson();

    final Accounts accounts = new Accounts();
    final Shop shop = new Shop(this);
    private final List<Call> calls = new ArrayList<>();
    private final List<String> crashes = new ArrayList<>();
    private final List<Map<String, String>> adReports = new ArrayList<>();
    private final Map<String, JsonObject> anti = new HashMap<>();
    private String initStatus = "1";
    private String antiAddiction = "0";
    private String ageType = "0";
    private String notice = "";
    private String updateUrl = "";
    private String minorPolicy = "";

    private HttpServer http;
    private SocketStub socket;

    // ------------------------------------------------------------------ start / stop, addresses

    /** Starts the HTTP server on port (0 = any) and the socket end on port + 1 (0 = any). */
    public synchronized BackendStub start(int port) throws IOException, InterruptedException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
        socket = new SocketStub(port == 0 ? 0 : port + 1);
        socket.startAndWait();
        return this;
    }

    public synchronized void stop() throws InterruptedException {
        if (http != null) {
            http.stop(0);
        }
        if (socket != null) {
            socket.stop(1000);
        }
    }

    public String root() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public String payUrl() {
        return root() + "pay/";
    }

    public SocketStub socket() {
        return socket;
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> params = parseForm(ex.getRequestURI().getRawQuery());
        String body = readBody(ex.getRequestBody());
        if (body.trim().startsWith("{")) {
            Map<String, String> json = GSON.fromJson(body, new TypeToken<Map<String, String>>() { }.getType());
            params.putAll(json);
        } else {
            params.putAll(parseForm(body));
        }
        String reply;
        String type = "application/json; charset=utf-8";
        synchronized (this) {
            if (path.startsWith("/anti/")) {
                String name = "anti/" + path.substring(path.lastIndexOf('/') + 1);
                calls.add(new Call(name, params));
                reply = antiAnswer(name, params);
            } else if (params.containsKey("ct") && params.containsKey("ac")) {
                String name = params.remove("ct") + "/" + params.remove("ac");
                calls.add(new Call(name, params));
                reply = apiAnswer(name, params);
            } else {
                type = "text/html; charset=utf-8";
                reply = shop.page(path, params);
            }
        }
        if (reply == null) {
            send(ex, 404, "text/plain", "Not Found");
        } else {
            send(ex, 200, type, reply);
        }
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (Exception e) {
                map.put(key, value);
            }
        }
        return map;
    }

    // ------------------------------------------------------------------ envelope and sign

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** md5 of the non-empty values sorted by key (sign skipped) + salt, as RequestManager.validateSign reads them. */
    static String sign(Map<String, String> values) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(values).entrySet()) {
            if (!"sign".equals(e.getKey()) && e.getValue() != null && !e.getValue().isEmpty()) {
                sb.append(e.getValue());
            }
        }
        return md5(sb + SALT);
    }

    /** Signs data: a string value counts as itself, a number or nested object as its JSON text (org.json's optString). */
    static JsonObject signed(JsonObject data) {
        Map<String, String> values = new HashMap<>();
        for (Map.Entry<String, JsonElement> e : data.entrySet()) {
            JsonElement v = e.getValue();
            values.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
        data.addProperty("sign", sign(values));
        return data;
    }

    static String ok(JsonObject data, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.addProperty("state", 1);
        o.addProperty("msg", msg);
        o.add("data", data);
        return o.toString();
    }

    static String refused(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("state", 0);
        o.addProperty("msg", msg);
        return o.toString();
    }

    static String need(Map<String, String> p, String key, String what) {
        String v = p.get(key);
        if (v == null || v.trim().isEmpty()) {
            throw new Refusal(1002, "请输入" + what);
        }
        return v.trim();
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof Number) {
                o.addProperty((String) kv[i], (Number) v);
            } else if (v instanceof JsonElement) {
                o.add((String) kv[i], (JsonElement) v);
            } else if (v != null) {
                o.addProperty((String) kv[i], String.valueOf(v));
            }
        }
        return o;
    }

    // ------------------------------------------------------------------ the API ("ct/ac")

    private String apiAnswer(String name, Map<String, String> p) {
        String sent = p.get("sign");
        if (sent == null || !sent.equals(sign(p))) {
            return refused(1001, "签名错误");
        }
        try {
            String msg = "成功";
            JsonObject data;
            switch (name) {
                case "system/init":
                    data = obj("initstatus", initStatus,
                            "initstatusmsg", "0".equals(initStatus) ? "游戏维护中，暂时无法登录" : "",
                            "isantiaddiction", antiAddiction, "h5LoginLink", root() + "h5/login");
                    break;
                case "system/activate":
                case "system/activateLogin":
                    data = obj("deviceid", p.get("deviceid"), "activated", 1);
                    break;
                case "system/crash":
                    crashes.add(need(p, "message", "异常信息"));
                    data = obj("count", crashes.size());
                    break;
                case "system/adReport":
                    adReports.add(p);
                    data = obj("adtype", p.get("adtype"), "eventtype", p.get("eventtype"));
                    break;
                case "system/gameExtends":
                    data = obj("agetype", ageType);
                    break;
                case "info/notice":
                    data = obj("hasnotice", notice.isEmpty() ? "0" : "1", "content", notice);
                    break;
                case "info/forceUpdate":
                    data = obj("isforceupdate", updateUrl.isEmpty() ? 0 : 1,
                            "content", updateUrl.isEmpty() ? "" : "发现新版本，请更新后再进入游戏", "url", updateUrl);
                    break;
                case "info/sdkContent":
                    List<JsonObject> items = new ArrayList<>();
                    if (!minorPolicy.isEmpty()) {
                        items.add(obj("site", "login_before_minor_policy", "content", minorPolicy));
                    }
                    data = obj("content", GSON.toJson(items));
                    break;
                case "info/protocol":
                    data = obj("content", "<html><body><h3>用户注册协议</h3><p>欢迎使用本游戏平台。注册即表示您同意遵守本协议及隐私政策。</p></body></html>");
                    break;
                case "info/rebateParams":
                    data = shop.rebateParams();
                    break;
                default:
                    if (name.startsWith("user/") || name.startsWith("sms/") || name.startsWith("role/")) {
                        data = accounts.answer(name, p);
                    } else if (name.startsWith("pay/") || name.startsWith("rebate/")) {
                        data = shop.answer(name, p);
                    } else {
                        return refused(404, "未知接口 " + name);
                    }
            }
            if (data.has("msg")) {
                msg = data.remove("msg").getAsString();
            }
            return ok(signed(data), msg);
        } catch (Refusal r) {
            return refused(r.code, r.getMessage());
        }
    }

    // ------------------------------------------------------------------ anti-addiction (JSON, unsigned)

    private String antiAnswer(String name, Map<String, String> p) {
        if (!name.endsWith("index_new.php") && !name.endsWith("time_new.php")) {
            return null;
        }
        String rid = p.get("rid");
        if (rid == null || !accounts.verifyIssued(rid, p.get("verify"))) {
            return refused(3001, "防沉迷验证失败，请重新登录");
        }
        JsonObject state = anti.get(rid);
        int offline = state == null ? 0 : state.get("offline").getAsInt();
        int show = state == null ? 0 : state.get("show").getAsInt();
        String msg = state == null ? "" : state.get("msg").getAsString();
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.addProperty("state", 1);
        o.addProperty("msg", msg);
        o.add("data", obj("offline", offline, "show", show, "real", p.get("real"), "adult", p.get("adult")));
        return o.toString();
    }

    // ------------------------------------------------------------------ test-side calls

    /** Every call received so far, in order. */
    public synchronized List<Call> requests() {
        return new ArrayList<>(calls);
    }

    /** The parameters of the last call named "ct/ac", or null. */
    public synchronized Map<String, String> last(String name) {
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).name.equals(name)) {
                return calls.get(i).params;
            }
        }
        return null;
    }

    /** The last SMS code sent to phone (any type), or null. */
    public synchronized String lastSmsCode(String phone) {
        return accounts.lastCode.get(phone);
    }

    /** Marks an order paid (the only way an order becomes paid); false if there is no such order. */
    public synchronized boolean markPaid(String orderNo) {
        return shop.markPaid(orderNo);
    }

    /** system/init's initstatus: "1" lets the game in, "0" blocks it. */
    public synchronized void setInitStatus(String status) {
        initStatus = status;
    }

    /** system/init's isantiaddiction ("1" turns the anti-addiction checks on; default "0"). */
    public synchronized void setAntiAddiction(String flag) {
        antiAddiction = flag;
    }

    /** system/gameExtends' agetype (default "0"). */
    public synchronized void setAgeType(String type) {
        ageType = type;
    }

    /** info/notice's content; empty = no notice. */
    public synchronized void setNotice(String content) {
        notice = content == null ? "" : content;
    }

    /** info/forceUpdate's download url; empty = no forced update. */
    public synchronized void setForceUpdate(String url) {
        updateUrl = url == null ? "" : url;
    }

    /** The "login_before_minor_policy" text of info/sdkContent; empty = none. */
    public synchronized void setMinorPolicy(String text) {
        minorPolicy = text == null ? "" : text;
    }

    /** What the anti-addiction services answer for player rid: offline (1 = must leave), show (1 = prompt), msg. */
    public synchronized void setAnti(String rid, int offline, int show, String msg) {
        anti.put(rid, obj("offline", offline, "show", show, "msg", msg == null ? "" : msg));
    }

    /** The state user/realNameState reports for a player not yet verified: 1 optional (default), 2 forced. */
    public synchronized void setRealNameState(int state) {
        accounts.unverifiedState = state;
    }

    public synchronized List<String> crashes() {
        return new ArrayList<>(crashes);
    }

    public synchronized List<Map<String, String>> adReports() {
        return new ArrayList<>(adReports);
    }

    /** Opens an account as user/register would; returns its rid. */
    public synchronized String addAccount(String username, String password) {
        Map<String, String> p = new HashMap<>();
        p.put("username", username);
        p.put("password", password);
        return accounts.answer("user/register", p).get("rid").getAsString();
    }

    /** The rid of the account named username (or bound to that phone), or null. */
    public synchronized String ridOf(String username) {
        Accounts.Account a = accounts.find(username);
        return a == null ? null : a.rid;
    }

    /** Gives player rid an adult's real name and a bound phone, as the real-name and bind pages would. */
    public synchronized void verifyPlayer(String rid, String phone) {
        Accounts.Account a = accounts.byRid.get(rid);
        a.cname = "张三";
        a.idcard = "110101199001011234";
        a.age = Accounts.ageOf(a.idcard);
        a.phone = phone;
    }
}
