/*
 * Checks the socket, reader and web screens through open and the local test server, by what they
 * show or toast; the socket test's steps run in order, from login through a first connection to a
 * reconnect from the saved value.
 */
package com.valvivia.xinhuoanew;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.valvivia.xinhuoa.Xinhu;
import com.valvivia.xinhuoa.XinhuService;
import com.zenlenix.RCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Socket state (with its state words), file reader and web page screens. */
public class ScreensTest extends AppTest {

    /**
     * Joins the connection word of the socket screen and of the cog screen, so one assertion
     * checks that both agree, e.g. "未连接/未连接".
     */
    private String states() {
        return ((TextView) open("socket", "").findViewById(R.id.socketmsg)).getText() + "/"
                + ((TextView) open("cog", "").findViewById(R.id.socketmsg)).getText();
    }

    @Test
    public void socketScreenShowsTheStateAndReconnectsWithTheSavedParams() {
        assertEquals("未登录/未登录", states());
        waitFor(login("admin", "123456")::isFinishing);
        assertEquals("未连接/未连接", states());
        open("socket", "").findViewById(R.id.button).performClick();
        // No connection params are saved yet, so the reconnect button only toasts.
        assertEquals("✗ 没有连接信息，请重新登录", ShadowToast.getTextOfLatestToast());
        Robolectric.buildActivity(XinhuMain.class).setup();
        runNextSocketIntent();
        waitFor(() -> XinhuService.getState() == 1);
        assertEquals("已连接/已连接", states());
        String saved = RCache.get(app, Xinhu.SERVICETYPE_WEBSOCKET);
        stopSocket();
        // Waits until the server holds no connection for uid 1 (admin), so the count of 1 below is
        // the reconnect alone.
        waitFor(() -> server.connections("1") == 0);
        RCache.save(app, Xinhu.SERVICETYPE_WEBSOCKET, saved); // as a process that died connected leaves it
        open("socket", "").findViewById(R.id.button).performClick();
        // Checked before runNextSocketIntent, so it reports the click, not the connection result.
        assertEquals("✓ 正在重新连接", ShadowToast.getTextOfLatestToast());
        runNextSocketIntent();
        waitFor(() -> XinhuService.getState() == 1 && server.connections("1") == 1);
        stopSocket();
    }

    @Test
    public void fileReaderDownloadsOnceAndWebPageLoadsItsUrl() {
        server.addFile("/files/note.txt", "第一版".getBytes(UTF_8));
        String params = "{\"url\":\"" + server.baseUrl() + "files/note.txt\"}";
        XinhuActivity reader = open("readerfile", params);
        waitFor(() -> screen(reader).contains("[第一版]"));
        server.addFile("/files/note.txt", "第二版".getBytes(UTF_8));
        // The server now serves "第二版", yet the reader shows "第一版" with no wait: the first download
        // is reused.
        assertTrue(screen(open("readerfile", params)).contains("[第一版]"));
        server.addFile("/other/note.txt", "另一份".getBytes(UTF_8));
        // The same file name under another path still downloads, so the reuse is per URL, not per
        // name.
        XinhuActivity other = open("readerfile", "{\"url\":\"" + server.baseUrl() + "other/note.txt\"}");
        waitFor(() -> screen(other).contains("[另一份]"));
        open("readerfile", "{\"url\":\"" + server.baseUrl() + "files/none.txt\"}");
        waitFor(() -> "✗ 文件下载失败".equals(ShadowToast.getTextOfLatestToast()));
        open("readerfile", "");
        assertEquals("✗ 没有文件地址", ShadowToast.getTextOfLatestToast());
        // Same url param, but the webview loads the address itself.
        WebView web = open("webview", params).findViewById(R.id.webview);
        assertEquals(server.baseUrl() + "files/note.txt", shadowOf(web).getLastLoadedUrl());
    }
}
