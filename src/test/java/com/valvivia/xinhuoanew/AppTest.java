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

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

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
        // Each test starts from fresh statics, since they survive between tests in the same JVM.
        restart();
    }

    @After
    public void stopServer() {
        // Started intents are only queued here, so the stop intent must be run through the service
        // by hand.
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
        // FileProvider keeps the first data dir it saw; each test has a new one
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(androidx.core.content.FileProvider.class, "sCache").clear();
        Rock.admintoken = Rock.APIURL = Rock.nowtheme = "";
        while (shadowOf(app).getNextStartedActivity() != null || shadowOf(app).getNextStartedService() != null) ;
        RCall.isOpen = 0;
        Xinhu.start(app);
    }

    /** Points the app at the stand-in server as the loginserver screen does. */
    protected void useServer() {
        Rock.Sqlite.setOption("apiurl", server.baseUrl());
        Rock.APIURL = server.baseUrl();
    }

    /** Logs in through the login screen, first pointing it at the stand-in server through loginserver. */
    protected XinhuActivity login(Intent intent, String user, String pass) {
        XinhuActivity login = Robolectric.buildActivity(XinhuActivity.class, intent).setup().get();
        login.findViewById(R.id.btn_server).performClick();
        ShadowActivity.IntentForResult open = shadowOf(login).getNextStartedActivityForResult();
        XinhuActivity set = Robolectric.buildActivity(XinhuActivity.class, open.intent).setup().get();
        String url = server.baseUrl();
        ((TextView) set.findViewById(R.id.apiurl)).setText(url.substring(0, url.length() - 1));
        set.findViewById(R.id.button).performClick();
        // Hands the settings screen's result back to the login screen, as Android would for a
        // started-for-result activity.
        shadowOf(login).receiveResult(open.intent, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
        assertTrue(screen(login).contains(url));
        ((TextView) login.findViewById(R.id.user)).setText(user);
        ((TextView) login.findViewById(R.id.pass)).setText(pass);
        login.findViewById(R.id.button).performClick();
        return login;
    }

    protected XinhuActivity login(String user, String pass) {
        return login(new Intent(app, XinhuActivity.class).putExtra("type", "login"), user, pass);
    }

    /** Opens a XinhuActivity screen of that type as BaseActivity.openXinhu does. */
    protected XinhuActivity open(String type, String params) {
        Intent i = new Intent(app, XinhuActivity.class).putExtra("type", type).putExtra("params", params);
        return Robolectric.buildActivity(XinhuActivity.class, i).setup().get();
    }

    /** Runs the next XinhuService intent the app started (skipping other services). */
    protected void runNextSocketIntent() {
        // startCommand with flags 0 and start id 1.
        Robolectric.buildService(XinhuService.class, nextService(XinhuService.class)).create().startCommand(0, 1);
    }

    protected void stopSocket() {
        Xinhu.startService(app, Xinhu.SERVICETYPE_STOP, "");
        runNextSocketIntent();
    }

    /** Logs in on the login screen (password 123456). */
    protected void login(String user) {
        // Waits until the login screen finishes, then drops the activities it started.
        waitFor(login(user, "123456")::isFinishing);
        while (shadowOf(app).getNextStartedActivity() != null) ;
    }

    /** The next intent started for the service cls (others before it dropped). */
    protected Intent nextService(Class<?> cls) {
        Intent i;
        // Intents for other services are taken off the queue and lost.
        do i = shadowOf(app).getNextStartedService();
        while (i != null && !i.getComponent().getClassName().equals(cls.getName()));
        return i;
    }

    /** Runs the service cls on each intent started for it, as Android would. */
    protected void runService(Class<? extends android.app.Service> cls) {
        // Keeps going until none are left, so intents started while the service runs are run too.
        for (Intent i; (i = nextService(cls)) != null; ) Robolectric.buildService(cls, i).create().startCommand(0, 1);
    }

    /** Runs the main looper until the condition holds (background HTTP and socket work). */
    protected static void waitFor(java.util.function.BooleanSupplier done) {
        // 10 s limit in real time; background threads need it, so each idle is followed by a 20 ms
        // sleep.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            Rock.Sleep(20);
        }
        // One more idle runs what the finished work posted.
        ShadowLooper.idleMainLooper();
    }

    /** The texts of the visible text views, in layout order. */
    protected static String screen(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // An invisible view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons extend TextView, so their labels are collected too.
        if (view instanceof TextView) sb.append('[').append(((TextView) view).getText()).append("] ");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), sb);
        }
    }
}
