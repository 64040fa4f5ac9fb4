/*
 * Fills in and submits the login screen against the test server, then checks what a login stores:
 * the token and reply in RCache, and the admin id, api url and title in the Sqlite options. The
 * second test checks that empty fields stop at a local toast, and that a wrong password keeps the
 * screen open with the server's message and no saved token.
 */
package com.valvivia.xinhuoanew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.zenlenix.AA;
import com.zenlenix.Json;
import com.zenlenix.RCache;
import com.zenlenix.Rock;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The login screen, reaching the stand-in server through the loginserver screen. */
public class LoginTest extends AppTest {

    @Test
    public void rightPasswordSavesTheLogin() {
        XinhuActivity login = login("zhangsan", "123456");
        waitFor(login::isFinishing);
        assertEquals("login", shadowOf(login).getResultIntent().getStringExtra("result"));
        String token = RCache.get(app, AA.KEY_TOKEN);
        Map<String, String> reply = Json.getJsonObject(RCache.get(app, AA.LOGIN_KEYSTR));
        assertEquals(token, reply.get("token"));
        assertEquals("张三", reply.get("name"));
        assertEquals("2", Rock.Sqlite.getOption("adminid"));
        assertEquals(server.baseUrl(), Rock.Sqlite.getOption("apiurl"));
        assertEquals("移动办公", Rock.Sqlite.getOption("title"));
        // getApiUrls appends the saved admin id and token, which ties the stored options back to
        // the reply.
        assertTrue(Rock.getApiUrls("tonghua", "state").endsWith("&adminid=2&token=" + token));
    }

    @Test
    public void emptyFieldsSendNothingAndWrongPasswordShowsTheServersMessage() {
        login("", "123456");
        assertEquals("✗ 请输入用户名", ShadowToast.getTextOfLatestToast());
        login("admin", "");
        // Waits, then drains the main looper, so the second toast replaces the first before it is
        // read.
        Rock.Sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals("✗ 请输入密码", ShadowToast.getTextOfLatestToast());
        XinhuActivity login = login("admin", "654321");
        waitFor(() -> ShadowToast.getTextOfLatestToast().equals("✗ 用户名或密码错误"));
        assertFalse(login.isFinishing());
        assertEquals("", RCache.get(app, AA.KEY_TOKEN));
    }
}
