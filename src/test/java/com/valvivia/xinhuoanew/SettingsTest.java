/*
 * Opens the settings screen ("cog") and the screens it leads to, and checks the intents they
 * start, their toasts and dialogs, and what is kept after restart. Each getNextStartedActivity
 * call takes one started intent off the queue, so each read matches the click just before it.
 */
package com.valvivia.xinhuoanew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.widget.TextView;

import com.view.RockImageView;
import com.zenlenix.AA;
import com.zenlenix.Jiami;
import com.zenlenix.Rock;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** Settings, font size, theme and about screens. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest extends AppTest {

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Clicks v and returns the newest dialog Robolectric recorded in this test, or null if none
     * was shown.
     */
    private static AlertDialog click(android.view.View v) {
        v.performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void settingsShowVersionAndTheFontSizeWordUpdatesOnReturn() {
        Robolectric.buildActivity(XinhuMain.class).setup();
        XinhuActivity cog = open("cog", "");
        assertEquals("V" + BuildConfig.VERSION_NAME, text(cog, R.id.version));
        assertEquals("正常", text(cog, R.id.fontsize));
        cog.findViewById(R.id.btn03).performClick();
        // Robolectric does not run started activities, so the test builds the font size screen
        // itself from the captured intent.
        IntentForResult f = shadowOf(cog).getNextStartedActivityForResult();
        XinhuActivity size = Robolectric.buildActivity(XinhuActivity.class, f.intent).setup().get();
        size.findViewById(R.id.radioGroupButton2).performClick();
        size.findViewById(R.id.button).performClick();
        size.findViewById(R.id.back).performClick();
        // After the second radio button is saved and its result handed back, the settings screen
        // shows "大号".
        shadowOf(cog).receiveResult(f.intent, shadowOf(size).getResultCode(), shadowOf(size).getResultIntent());
        assertEquals("大号", text(cog, R.id.fontsize));
    }

    @Test
    public void settingsButtons() throws Exception {
        XinhuActivity cog = open("cog", "");
        cog.findViewById(R.id.btn01).performClick();
        Intent i = shadowOf(cog).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, i.getAction());
        assertEquals(app.getPackageName(), i.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        cog.findViewById(R.id.btn02).performClick();
        assertEquals("theme", shadowOf(cog).getNextStartedActivity().getStringExtra("type"));
        cog.findViewById(R.id.btn06).performClick();
        assertEquals("about", shadowOf(cog).getNextStartedActivity().getStringExtra("type"));
        // Gives the cache clear something to delete; the check after it wants the whole cache
        // directory empty.
        assertTrue(new File(app.getCacheDir(), "x.tmp").createNewFile());
        cog.findViewById(R.id.btn04).performClick();
        assertEquals(0, app.getCacheDir().list().length);
        cog.findViewById(R.id.btn07).performClick();
        assertEquals("✓ 已是最新版本了", ShadowToast.getTextOfLatestToast());
        cog.findViewById(R.id.btn08).performClick();
        // btn08 needs a login: without one it shows only this toast and no dialog.
        assertEquals("✗ 请先登录", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void desktopShortcutUsesTheServerLogo() {
        waitFor(login("admin", "123456")::isFinishing);
        AlertDialog ask = click(open("cog", "").findViewById(R.id.btn08));
        File logo = new File(((RockImageView) ask.findViewById(R.id.images)).getsdPath());
        // The dialog's image view downloads the logo to a file; confirming only once it has bytes
        // keeps the download from racing the shortcut.
        waitFor(() -> logo.length() > 0);
        ask.findViewById(R.id.btn_comfirm).performClick();
        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        // The label is the title in the test server's login reply; "apiurl" carries the server
        // address Base64-encoded.
        assertEquals("移动办公", pinned.get(0).getShortLabel());
        assertEquals(Jiami.base64encode(server.baseUrl()), pinned.get(0).getIntent().getStringExtra("apiurl"));
        // Pinning also broadcasts AA.ACTION_SHORTCUT to XinhuReceiver; the test waits for it
        // rather than expecting it when the click returns.
        waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(b -> AA.ACTION_SHORTCUT.equals(b.getAction())
                && b.getComponent().getClassName().equals(XinhuReceiver.class.getName())));
    }

    @Test
    public void fontSizeAndThemeTakeEffectInLaterScreens() {
        XinhuActivity size = open("fontsize", "");
        // The first radio button and save set font size index 1, which the about screen later
        // draws as 20sp.
        size.findViewById(R.id.radioGroupButton1).performClick();
        size.findViewById(R.id.button).performClick();
        XinhuActivity theme = open("theme", "");
        theme.findViewById(R.id.theme2).performClick();
        assertTrue(theme.isFinishing());
        // Everything after restart reads what was kept, not what the screens held in memory.
        restart();
        assertEquals(1, Rock.fontsize);
        XinhuActivity about = open("about", "");
        float sp = about.getResources().getDisplayMetrics().scaledDensity;
        // 20sp is 20 × scaledDensity pixels, compared within 0.1.
        assertEquals(20 * sp, ((TextView) about.findViewById(R.id.btn01)).getTextSize(), 0.1f);
        assertEquals(Color.parseColor("#D9534F"), ((ColorDrawable) about.findViewById(R.id.headertop).getBackground()).getColor());
    }

    @Test
    public void aboutScreens() {
        XinhuActivity about = open("about", "");
        AlertDialog d = click(about.findViewById(R.id.btn01));
        assertEquals("感谢您的使用，我们会越做越好的。", ((TextView) d.findViewById(R.id.content)).getText().toString());
        // Confirming the feedback dialog with nothing typed gives no toast; with text typed below,
        // it thanks the user.
        click(about.findViewById(R.id.btn02)).findViewById(R.id.btn_comfirm).performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
        d = click(about.findViewById(R.id.btn02));
        ((TextView) d.findViewById(R.id.contentedit)).setText("很好用");
        d.findViewById(R.id.btn_comfirm).performClick();
        assertEquals("✓ 感谢您的支持！", ShadowToast.getTextOfLatestToast());
        about.findViewById(R.id.btn03).performClick();
        Intent xieyi = shadowOf(about).getNextStartedActivity();
        // The xieyi intent is built into a screen by hand to read its text.
        assertTrue(screen(Robolectric.buildActivity(XinhuActivity.class, xieyi).setup().get()).contains("本应用由开发团队提供"));
        assertTrue(screen(open("aboutyinsi", "")).contains("我们重视您的个人信息保护"));
        about.findViewById(R.id.btn04).performClick();
        // btn04 hands off to another app with ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, shadowOf(about).getNextStartedActivity().getAction());
        about.findViewById(R.id.btn06).performClick();
        Intent s = shadowOf(about).getNextStartedActivity();
        // btn06 opens the system page for this app, named by a package: URI.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, s.getAction());
        assertEquals("package:" + app.getPackageName(), s.getDataString());
    }
}
