/*
 * Stand-in for the app's server, used by tests and the start command. Protocol derived from the
 * app code only: GET /api.php (login, tonghua), a few static files, and a WebSocket relay
 * (connect / send / sends) for pushes and heartbeats.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import javax.imageio.ImageIO;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;

public class XinhuStubServer {
    /** {uid, user, pass, name, face} */
    private static final String[][] USERS = {
        {"1", "admin", "123456", "管理员", "images/face1.png"},
        {"2", "zhangsan", "123456", "张三", "images/face2.png"},
        {"3", "lisi", "123456", "李四", "images/face3.png"},
    };

    private final Map<String, String> tokens = new ConcurrentHashMap<>();          // token -> uid
    private final Map<String, Map<String, String>> channels = new ConcurrentHashMap<>();
    private final Map<String, Set<WebSocket>> sockets = new ConcurrentHashMap<>(); // uid -> conns
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private final AtomicInteger counter = new AtomicInteger();
    private HttpServer http;
    private WebSocketServer ws;
    private ExecutorService pool;
    private byte[] png;

    public static XinhuStubServer start() {
        XinhuStubServer s = new XinhuStubServer();
        try {
            s.begin();
        } catch (Exception e) {
            s.stop();
            throw new IllegalStateException("stub server failed to start", e);
        }
        return s;
    }

    private void begin() throws Exception {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++) for (int y = 0; y < 48; y++) img.setRGB(x, y, 0x3366CC);
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bo);
        png = bo.toByteArray();

        CountDownLatch started = new CountDownLatch(1);
        ws = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            public void onStart() { started.countDown(); }
            public void onOpen(WebSocket c, ClientHandshake h) {}
            public void onClose(WebSocket c, int code, String r, boolean remote) { forget(c); }
            public void onError(WebSocket c, Exception e) { if (c != null) forget(c); }
            public void onMessage(WebSocket c, String msg) { onSocketMessage(c, msg); }
        };
        ws.setReuseAddr(true);
        ws.start();
        if (!started.await(10, TimeUnit.SECONDS)) throw new IOException("websocket did not start");

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public String wsUrl() { return "ws://127.0.0.1:" + ws.getPort() + "/"; }

    public void stop() {
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
        try { if (ws != null) ws.stop(1000); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }

    /** Publishes a file at path (e.g. "/files/readme.txt"), served with 200. */
    public void addFile(String path, byte[] body) { files.put(path.startsWith("/") ? path : "/" + path, body); }

    /** Sends json to every WebSocket connection registered for uid. */
    public void push(String uid, String json) {
        Set<WebSocket> set = sockets.get(uid);
        if (set == null) return;
        for (WebSocket c : set) if (c.isOpen()) c.send(json);
    }

    /** Cuts uid's connections without a close handshake, as a lost network does (code 1006). */
    public void drop(String uid) {
        Set<WebSocket> set = sockets.get(uid);
        if (set != null) for (WebSocket c : set) c.closeConnection(1006, "connection lost");
    }

    public int connections(String uid) {
        Set<WebSocket> set = sockets.get(uid);
        return set == null ? 0 : set.size();
    }

    /** All text messages received over WebSocket, in arrival order (a snapshot). */
    public List<String> received() {
        synchronized (received) { return new ArrayList<>(received); }
    }

    // ---- WebSocket ----

    private void onSocketMessage(WebSocket c, String msg) {
        received.add(msg);
        JSONObject o;
        try { o = new JSONObject(msg); } catch (Exception e) { return; }
        String atype = o.optString("atype");
        if (atype.equals("connect")) {
            String uid = o.optString("adminid");
            if (!uid.isEmpty()) sockets.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet()).add(c);
        } else if (atype.equals("send") || atype.equals("sends")) {
            for (String uid : o.optString("receid").split(",")) if (!uid.trim().isEmpty()) push(uid.trim(), msg);
        }
    }

    private void forget(WebSocket c) {
        for (Set<WebSocket> set : sockets.values()) set.remove(c);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/api.php")) {
                reply(ex, 200, "application/json; charset=utf-8", api(query(ex.getRequestURI().getRawQuery())));
            } else if (files.containsKey(path)) {
                reply(ex, 200, "application/octet-stream", files.get(path));
            } else if (path.startsWith("/web/res/sound/") && path.endsWith(".mp3")) {
                byte[] b = new byte[400];
                b[0] = 'I'; b[1] = 'D'; b[2] = '3'; b[3] = 3;
                reply(ex, 200, "audio/mpeg", b);
            } else if (path.startsWith("/images/") && path.endsWith(".png")) {
                reply(ex, 200, "image/png", png);
            } else {
                reply(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            if (!k.isEmpty()) q.put(dec(k), dec(v));
        }
        return q;
    }

    private static String dec(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
    }

    private byte[] api(Map<String, String> q) {
        String m = q.getOrDefault("m", ""), a = q.getOrDefault("a", "");
        String out;
        if (m.equals("login") && a.equals("check")) out = login(q);
        else if (m.equals("tonghua")) out = tonghua(a, q);
        else out = fail("无效请求");
        return out.getBytes(StandardCharsets.UTF_8);
    }

    private String login(Map<String, String> q) {
        String user = q.getOrDefault("user", ""), pass = q.getOrDefault("pass", "");
        if (user.isEmpty() || pass.isEmpty()) return fail("请输入用户名和密码");
        for (String[] u : USERS) {
            if (u[1].equals(user) && u[2].equals(pass)) {
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, u[0]);
                String wsurl = Base64.getEncoder().encodeToString(wsUrl().getBytes(StandardCharsets.UTF_8));
                return ok(obj("uid", u[0], "name", u[3], "token", token, "title", "移动办公",
                        "recid", "rec", "face", u[4], "wsurl", wsurl));
            }
        }
        return fail("用户名或密码错误");
    }

    private String tonghua(String a, Map<String, String> q) {
        String me = q.getOrDefault("adminid", "");
        if (!me.equals(tokens.get(q.getOrDefault("token", ""))) || user(me) == null) return fail("请先登录");
        if (a.equals("thinit")) {
            String to = q.getOrDefault("id", ""), type = q.getOrDefault("type", "0");
            if (user(to) == null) return fail("用户不存在");
            String ch = "ch" + counter.incrementAndGet();
            Map<String, String> c = new ConcurrentHashMap<>();
            c.put("state", "call"); c.put("caller", me); c.put("callee", to); c.put("type", type);
            channels.put(ch, c);
            invite(ch, c);
            return ok(obj("channel", ch, "token", rtcToken(me), "appid", "1400000000"));
        }
        if (!Arrays.asList("cancel", "jie", "jietong", "jiesu", "state").contains(a)) return fail("无效请求");
        String ch = q.getOrDefault("channel", "");
        Map<String, String> c = channels.get(ch);
        if (c == null) return fail("通话不存在");
        String caller = c.get("caller"), callee = c.get("callee");
        switch (a) {
            case "cancel":
                c.put("state", "cancel");
                notify(ch, "cancel", me, callee);
                return ok("{}");
            case "jie":
                c.put("state", "jujue");
                notify(ch, "jujue", me, caller, callee);
                return ok("{}");
            case "jietong":
                c.put("state", "tongyi");
                notify(ch, "tongyi", me, caller, callee);
                return ok(obj("token", rtcToken(me), "appid", "1400000000"));
            case "jiesu":
                c.put("state", "jiesu");
                notify(ch, "jiesu", me, q.getOrDefault("toid", ""));
                return ok("{}");
            default: // state; the callee is invited again while it rings
                if (me.equals(caller) && c.get("state").equals("call")) invite(ch, c);
                return ok(obj("state", c.get("state"), "channel", ch));
        }
    }

    private void invite(String ch, Map<String, String> c) {
        String[] u = user(c.get("caller"));
        push(c.get("callee"), obj("type", "calltonghua", "calltype", "call", "adminid", u[0], "adminname", u[3],
                "adminface", u[4], "th_type", c.get("type"), "th_channel", ch));
    }

    private void notify(String ch, String calltype, String from, String... to) {
        String[] u = user(from);
        String msg = obj("type", "calltonghua", "calltype", calltype, "th_channel", ch,
                "adminid", from, "adminname", u == null ? "" : u[3]);
        for (String uid : new LinkedHashSet<>(Arrays.asList(to))) push(uid, msg);
    }

    private static String rtcToken(String uid) { return "rtc-" + uid + "-" + UUID.randomUUID().toString().substring(0, 8); }

    private static String[] user(String uid) {
        for (String[] u : USERS) if (u[0].equals(uid)) return u;
        return null;
    }

    // ---- JSON building ----

    private static String ok(String data) { return "{\"success\":true,\"data\":" + data + "}"; }

    private static String fail(String msg) { return "{\"success\":false,\"msg\":" + str(msg) + "}"; }

    private static String obj(String... kv) {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) b.append(i == 0 ? "" : ",").append(str(kv[i])).append(':').append(str(kv[i + 1]));
        return b.append('}').toString();
    }

    private static String str(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') b.append('\\').append(ch);
            else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
            else b.append(ch);
        }
        return b.append('"').toString();
    }
}
