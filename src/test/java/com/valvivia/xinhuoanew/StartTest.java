/*
 * Starts XinhuMain as the launcher does, first with no saved login and then with one; the second
 * test logs in, stops the socket and calls restart before launching again, so its later checks
 * cover only what was kept.
 */
package com.valvivia.xinhuoanew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.valvivia.xinhuoa.XinhuService;

import com.zenlenix.Rock;
import com.zenlenix.RockFile;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The README's start command: the launcher as Android starts it. */
public class StartTest extends AppTest {

    @Test
    public void withoutLoginOpensTheLoginScreen() {
        XinhuMain main = Robolectric.buildActivity(XinhuMain.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(XinhuActivity.class.getName(), next.getComponent().getClassName());
        // With no login the launcher starts the login screen, an XinhuActivity of type "login".
        assertEquals("login", next.getStringExtra("type"));
        XinhuActivity login = Robolectric.buildActivity(XinhuActivity.class, next).setup().get();
        System.out.println("first screen: " + screen(login));
        assertTrue(screen(login).contains(Rock.APIURL));
    }

    @Test
    public void savedLoginLoadsTheMainPageAndConnects() {
        XinhuMain first = Robolectric.buildActivity(XinhuMain.class).setup().get();
        Intent open = shadowOf(first).getNextStartedActivity();
        XinhuActivity login = login(open, "admin", "123456");
        waitFor(login::isFinishing);
        // Robolectric does not pass results between activities, so the login result is handed to
        // the first launcher by hand.
        shadowOf(first).receiveResult(open, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        runNextSocketIntent();
        waitFor(() -> XinhuService.getState() == 1 && server.connections("1") == 1);
        stopSocket();
        // The first session must be closed so that the count of 1 below is the restarted app's
        // connection.
        waitFor(() -> server.connections("1") == 0);
        restart();
        assertEquals(server.baseUrl(), Rock.APIURL);
        assertEquals("1", Rock.adminid);
        assertFalse(Rock.isEmpt(Rock.admintoken));
        XinhuMain main = Robolectric.buildActivity(XinhuMain.class).setup().get();
        // With a saved login the launcher starts no other screen.
        assertNull(shadowOf(main).getNextStartedActivity());
        System.out.println("after login, next start: " + screen(main) + shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(Rock.getAppHtml(), shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl());
        assertTrue(RockFile.getFromAssets(app, "web/index.html").contains("xinhu."));
        runNextSocketIntent();
        waitFor(() -> XinhuService.getState() == 1 && server.connections("1") == 1);
        // received() holds every message since the server started; index 1 is expected to be this
        // session's connect, after the first session's.
        assertTrue(server.received().get(1).contains("\"atype\":\"connect\""));
        stopSocket();
    }
}
