package com.valvivia.xinhuoanew;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvivia.xinhuoa.Xinhu;
import com.valvivia.xinhuoa.XinhuService;
import com.zenlenix.RCall;
import com.zenlenix.AR;
import com.zenlenix.Rock;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.XinhuStubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a fresh start of the app (the statics a new process would not have)
 * beside the stand-in server on 127.0.0.1, reached through the "apiurl" option as the
 * loginserver screen saves it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;
    protected XinhuStubServer server;

    @Before
    public void startApp() {
        server = XinhuStubServer.start();
        app = RuntimeEnvironment.getApplication();
        restart();
    }

    @After
    public void stopServer() {
        Xinhu.startService(app, Xinhu.SERVICETYPE_STOP, "");
        runService(XinhuService.class);
        server.stop();
    }

    /** What a new process does: empty statics, then XinhuApplication's Xinhu.start. */
    protected void restart() {
        Rock.Sqlite = null;
        AR.loadBo = 0;
        Rock.fontsize = 0;
        Rock.adminid = "0";
        RCall.isOpen = 0;
        Xinhu.start(app);
    }

    /** Points the app at the stand-in server as the loginserver screen does. */
    protected void useServer() {
        Rock.Sqlite.setOption("apiurl", server.baseUrl());
        Rock.APIURL = server.baseUrl();
    }

    /** Logs in on the login screen (password 123456). */
    protected void login(String user) {
        useServer();
        var a = Robolectric.buildActivity(XinhuActivity.class,
                new Intent(app, XinhuActivity.class).putExtra("type", "login")).setup().get();
        ((TextView) a.findViewById(AR.getID("user"))).setText(user);
        ((TextView) a.findViewById(AR.getID("pass"))).setText("123456");
        a.findViewById(AR.getID("button")).performClick();
        waitFor(a::isFinishing);
    }

    /** The next intent started for the service cls (others before it dropped). */
    protected Intent nextService(Class<?> cls) {
        Intent i;
        do i = shadowOf(app).getNextStartedService();
        while (i != null && !i.getComponent().getClassName().equals(cls.getName()));
        return i;
    }

    /** Runs the service cls on each intent started for it, as Android would. */
    protected void runService(Class<? extends android.app.Service> cls) {
        for (Intent i; (i = nextService(cls)) != null; ) Robolectric.buildService(cls, i).create().startCommand(0, 1);
    }

    /** Runs the main looper until the condition holds (background HTTP and socket work). */
    protected static void waitFor(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            Rock.Sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** The texts of the visible text views, in layout order. */
    protected static String screen(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) sb.append('[').append(((TextView) view).getText()).append("] ");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), sb);
        }
    }
}
