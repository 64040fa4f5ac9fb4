/*
 * Checks the shared helpers: JSON parsing and the success or failure split of server replies,
 * string and URL helpers, the per-key cache, photo shrinking, the websocket client and HTTP
 * transfers. Results from a Handler and from CallBack are appended to got as strings, so a test
 * can wait on the list's size and then compare the collected text. The list is synchronized
 * because callbacks may add to it from other threads while the test thread polls.
 */
package com.valvivia.xinhuoanew;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.*;

import com.garnebex.*;
import com.zenlenix.*;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.*;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.*;

/** Json, Rock, RCache, Image, ClientWebsocket, RockHttp. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest extends AppTest {
    private final List<String> got = Collections.synchronizedList(new ArrayList<>());
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        // Each message becomes "what arg1 arg2 result", for example "1 200 0 <path>" for the
        // download with request code 1.
        @Override public void handleMessage(Message m) { got.add(m.what + " " + m.arg1 + " " + m.arg2 + " " + m.getData().getString("result")); }
    };
    private final CallBack parsed = new CallBack() {
        // Maps are copied into a TreeMap, so key order, and with it the compared string, is
        // stable.
        @Override public void backMap(Map<String, String> m) { got.add("map " + new TreeMap<>(m)); }
        @Override public void backstr(String s) { got.add("str " + s); }
    };

    @Test
    public void jsonRules() {
        // Keys named in the second argument are added as empty when missing, and null values
        // become empty, as in {a=, b=2}.
        List<Map<String, String>> list = Json.getJsonArray("[{\"a\":\"1\",\"n\":null},{\"b\":2}]", new String[]{"a"});
        assertEquals("[{a=1, n=}, {a=, b=2}]", list.toString());
        // An object given where an array is asked for, or an array where an object is asked for,
        // gives an empty result.
        assertTrue(Json.getJsonArray("{\"a\":1}").isEmpty());
        assertEquals("{a=1}", Json.getJsonObject("{\"a\":1}").toString());
        assertTrue(Json.getJsonObject("[1]").isEmpty());
        Map<String, String> one = Rock.getMap(new String[]{"k", "v"});
        assertEquals("{\"k\":\"v\"}", Json.getJsonString(one));
        // An empty map gives an empty string, not {}. isJson accepts {x}, which is not valid JSON,
        // and rejects {x and the empty string.
        assertEquals("", Json.getJsonString(new HashMap<>()));
        assertEquals("k=v", Json.getJsonParams(one));
        assertTrue(Json.isJson("[]") && Json.isJson("{x}"));
        assertFalse(Json.isJson("{x") || Json.isJson(""));

        // Under AA.HTTPB_SUCCESS, a success reply passes its data to backMap, and so does a
        // failure that has data. A failure without data passes msg to backstr, and text that is
        // not JSON gives a parse-error string. Any other code passes the raw body to backstr.
        Json.strParse(AA.HTTPB_SUCCESS, "{\"success\":true,\"data\":{\"id\":\"7\"}}", parsed, parsed);
        Json.strParse(AA.HTTPB_SUCCESS, "{\"success\":false,\"data\":{\"why\":\"x\"},\"msg\":\"m\"}", parsed, parsed);
        Json.strParse(AA.HTTPB_SUCCESS, "{\"success\":false,\"msg\":\"错了\"}", parsed, parsed);
        Json.strParse(AA.HTTPB_SUCCESS, "<html>", parsed, parsed);
        Json.strParse(404, "not found", parsed, parsed);
        assertEquals("[map {id=7}, map {why=x}, str 错了, str json解析错误, str not found]", got.toString());
    }

    @Test
    public void rockRules() {
        // isEmpt treats null, the empty string and the text "null" as empty, but not a space.
        assertTrue(Rock.isEmpt(null) && Rock.isEmpt("") && Rock.isEmpt("null"));
        assertFalse(Rock.isEmpt(" "));
        assertTrue(Rock.equals(null, "") && !Rock.equals("a", "b"));
        assertTrue(Rock.contain("abc", "bc") && !Rock.contain("abc", "") && !Rock.contain("abc", "x"));
        // A trailing key with no value is dropped.
        assertEquals("{a=1, b=2}", new TreeMap<>(Rock.getMap(new String[]{"a", "1", "b", "2", "c"})).toString());

        // An empty APIURL falls back to a built-in address.
        Rock.APIURL = "";
        assertEquals("http://demo.example/", Rock.getApiUrl());
        Rock.APIURL = "http://h/";
        Rock.adminid = "3";
        Rock.admintoken = "t";
        // An empty module returns the base alone. getApiUrls adds the module, the action, cfrom,
        // and the admin id and token set above.
        assertEquals("http://h/", Rock.getApiUrl("", "check"));
        assertEquals("http://h/api.php?m=login&a=check&cfrom=nppandroid&adminid=3&token=t", Rock.getApiUrls("login", "check"));
        assertEquals("http://h/images/f.png", Rock.getFace("images/f.png"));
        // getFace leaves absolute urls as they are, prefixes relative ones with the base, and
        // returns the base for an empty face.
        assertEquals("https://x/f.png", Rock.getFace("https://x/f.png", "http://h/"));
        assertEquals("http://h/", Rock.getFace("", "http://h/"));
        assertEquals("", Rock.getcopy(app));

        Bundle b = new Bundle();
        assertEquals("", Rock.printBundle(b));
        b.putString("a", "1");
        b.putString("b", "2");
        assertEquals("'a':'1','b':'2'", Rock.printBundle(b));

        // Both timers are due after 30 ms with their what code. The second is cancelled at once,
        // so after an extra 100 ms only message 5 is in got.
        Rock.runTimer(5, 30, handler);
        Rock.runTimer(6, 30, handler).cancel();
        waitFor(() -> got.size() == 1);
        Rock.Sleep(100);
        ShadowLooper.idleMainLooper();
        assertEquals("[5 0 0 ]", got.toString());
    }

    @Test
    public void cacheKeepsTheFirstLineAndEmptyDeletes() {
        // Only the first line of a saved value is read back, and saving an empty value removes the
        // key's file, leaving the dir empty.
        File dir = new File(RockFile.getCachedir(app, "cache"));
        RCache.save(app, "k", "第一行\n第二行");
        assertEquals("第一行", RCache.get(app, "k"));
        RCache.save(app, "k", "");
        assertEquals(0, dir.list().length);
        RCache.save(app, "k", "v");
        RCache.del(app, "k");
        assertEquals("", RCache.get(app, "k"));
    }

    @Test
    public void squashSizeShrinksBigPhotos() throws Exception {
        String dir = RockFile.getCachedir(app, "img");
        // An 800x2500 PNG is halved to 400x1250 and written beside it with an _s suffix. A 500x300
        // JPEG keeps its size, and a text file comes back as its own path.
        assertEquals(dir + "/y_s.png", squash(dir + "/y.png", 800, 2500, "400x1250"));
        squash(dir + "/z.jpg", 500, 300, "500x300");
        File text = new File(dir, "note.txt");
        Files.write(text.toPath(), "x".getBytes());
        assertEquals(text.getPath(), Image.squashSize(text.getPath()));
    }

    private static String squash(String path, int w, int h, String size) throws Exception {
        // Writes a blank bitmap in the format the extension names, then shrinks it and checks the
        // decoded size of the result.
        try (FileOutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(
                    path.endsWith("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        String small = Image.squashSize(path);
        Bitmap b = BitmapFactory.decodeFile(small);
        assertEquals(size, b.getWidth() + "x" + b.getHeight());
        return small;
    }

    @Test
    public void websocketConnectsSendsBeatsAndReportsErrors() {
        ClientWebsocket ws = ClientWebsocket.create(server.wsUrl());
        ClientWebsocketCallBack events = new ClientWebsocketCallBack() {
            @Override public void onOpen() { got.add("open"); }
            @Override public void onMessage(String m) { got.add(m); }
            @Override public void onError(int e, String m) { got.add("error " + e); }
            @Override public void onClose(int e, String m) { got.add("close"); }
        };
        ws.setClientWebsocketCallBack(events);
        ws.connect();
        waitFor(() -> got.contains("open"));
        // send returns true while open. The connect message registers admin 1 with the server,
        // whose connection count for "1" becomes 1.
        assertTrue(ws.send("{\"atype\":\"connect\",\"adminid\":\"1\"}"));
        waitFor(() -> server.connections("1") == 1);
        ws.setRecidAndmyid("xinhu", "1");
        // After setRecidAndmyid a beat can be sent, and the reply containing rocksystembeat
        // becomes the second entry in got.
        assertTrue(ws.sendBeat());
        waitFor(() -> got.size() == 2);
        assertTrue(got.get(1).contains("rocksystembeat"));
        ws.close();
        waitFor(() -> got.contains("close"));
        // After close, send fails and isOpen is false; closing also reports error 499 alongside
        // close.
        assertFalse(ws.send("x") || ws.isOpen());
        assertTrue(got.contains("error 499"));

        // Connecting to a port that was just opened and released gives error 500.
        ClientWebsocket down = ClientWebsocket.create("ws://127.0.0.1:" + closedPort() + "/");
        down.setClientWebsocketCallBack(events);
        down.connect();
        waitFor(() -> got.contains("error 500"));
    }

    /**
     * Binding port 0 lets the system pick a free port, and closing the socket at once leaves that
     * port with nothing listening.
     */
    private static int closedPort() {
        try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); } catch (Exception e) { throw new AssertionError(e); }
    }

    /** The timeout case (AA.HTTPG_* = 30 s and more) is left out: too slow for a test. */
    @Test
    public void httpDownloadsUploadsAndReportsFailures() throws Exception {
        server.addFile("/f/a.txt", "你好".getBytes("UTF-8"));
        String save = RockFile.getCachedir(app, "d") + "/a.txt";
        RockHttp.down(server.baseUrl() + "f/a.txt", save, handler, 1);
        waitFor(() -> got.size() == 1);
        // The download message carries what 1, arg1 200, arg2 0 and the saved path.
        assertEquals("1 200 0 " + save, got.get(0));
        assertEquals("你好", new String(Files.readAllBytes(new File(save).toPath()), "UTF-8"));

        RockHttp.upload(server.baseUrl() + "api.php", save, handler, 2, null);
        RockHttp.upload(server.baseUrl() + "api.php", save + ".none", handler, 3, null);
        RockHttp.get(server.baseUrl() + "none?a=1", handler, 4, "", null);
        RockHttp.get("http://127.0.0.1:" + closedPort() + "/?a=1", handler, 5, "b=2", null);
        waitFor(() -> got.size() == 5);
        // Replies arrive in any order, so they are sorted by their leading request code; index 0
        // is the download.
        Collections.sort(got);
        // An upload gives 200 with arg2 1 and the server's JSON. A missing local file gives 301,
        // an unknown path gives 303 with the body, and an unreachable host gives 302 with a
        // network message.
        assertTrue(got.get(1), got.get(1).startsWith("2 200 1 {\"success\":false"));
        assertTrue(got.get(2), got.get(2).startsWith("3 301 1 "));
        assertEquals("4 303 0 not found", got.get(3));
        assertEquals("5 302 0 无法连接网络", got.get(4));
    }
}
