/*
 * Checks the custom views and media helpers against the local test server and Robolectric's
 * shadows. A cache hit shows as a result present at once with the file's modification time
 * unchanged, and a download as a result that only appears after waitFor. Media players are caught
 * through a create listener, and drawing is read back as pixels.
 */
package com.valvivia.xinhuoanew;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.util.*;
import android.view.View;
import android.view.WindowManager;

import com.view.*;
import com.zenlenix.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.*;

/** RockImageView, the Rock text views, RPlay, RFloat. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewMediaTest extends AppTest {

    @Test
    public void ringtoneDownloadsOncePlaysLoopsAndStops() {
        useServer();
        RPlay.stop();
        String url = Rock.APIURL + "web/res/sound/mi.mp3";
        // The ringtone is cached in the "amr" cache folder, named by the MD5 of its URL.
        File file = new File(RockFile.getCachedir(app, "amr"), Jiami.md5(url) + ".mp3");
        // A 3000 ms duration for the shadow player, which getTime reports as 3.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(mp));

        RCall.playCallIn(app);
        // No player yet: the sound is downloaded first, and playing waits for that.
        assertTrue(players.isEmpty());
        waitFor(RPlay::isPlay);
        MediaPlayer first = players.get(0);
        assertTrue(first.isPlaying() && first.isLooping());
        assertEquals(3, RPlay.getTime());

        file.setLastModified(1000);
        RCall.play(app, "mi.mp3", false);
        // The second play makes its player at once and the file time stays 1000, so the cached
        // file is reused; the first, looping player is stopped and released.
        assertEquals(2, players.size());
        assertEquals(1000, file.lastModified());
        assertFalse(first.isPlaying());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        MediaPlayer second = players.get(1);
        assertTrue(second.isPlaying() && !second.isLooping());

        RPlay.stop();
        assertFalse(RPlay.isPlay() || second.isPlaying());
    }

    @Test
    public void imageViewDownloadsOnceThenCachesAndRoundsByItsRadius() {
        useServer();
        String url = server.baseUrl() + "images/logo.png";
        RockImageView first = new RockImageView(app);
        first.setPath(url);
        assertNull(first.getDrawable());
        waitFor(() -> first.getDrawable() != null);
        File cached = new File(first.getsdPath());
        cached.setLastModified(1000);
        RockImageView again = new RockImageView(app);
        again.setPath(url);
        // Same URL in a second view: the image is there at once and the file time is still 1000,
        // so there is no new download.
        assertNotNull(again.getDrawable());
        assertEquals(1000, cached.lastModified());
        // a download that ends after the view was given another, cached, path is not shown
        again.setPath(server.baseUrl() + "images/face2.png");
        File late = new File(again.getsdPath());
        again.setPath(url);
        var shown = again.getDrawable();
        waitFor(() -> late.length() > 0);
        // Gives the face2 download time to finish, then runs the main looper so any late result is
        // applied before the check.
        Rock.Sleep(300);
        ShadowLooper.idleMainLooper();
        assertSame(shown, again.getDrawable());

        AttributeSet round = Robolectric.buildAttributeSet().addAttribute(R.attr.radius, "30").build();
        // With radius 30 the pixel at (1,1) falls outside the rounded corner and stays
        // transparent; with no radius the square corner stays red.
        assertEquals(Color.TRANSPARENT, corner(new RockImageView(app, round)));
        assertEquals(Color.RED, corner(new RockImageView(app, Robolectric.buildAttributeSet().build())));
    }

    /**
     * Draws a red fill at 100×100; a red centre proves the view drew, and the top-left pixel tells
     * whether the corner was cut.
     */
    private static int corner(RockImageView v) {
        v.setImageDrawable(new ColorDrawable(Color.RED));
        v.layout(0, 0, 100, 100);
        Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        assertEquals(Color.RED, b.getPixel(50, 50));
        return b.getPixel(1, 1);
    }

    @Test
    public void textViewsFollowTheFontSizeAndTheIconViewUsesTheAssetFont() {
        AttributeSet attrs = Robolectric.buildAttributeSet().build();
        // Font size index 0, 1 and 2 give 18, 20 and 22 sp, converted to pixels with the app's
        // display metrics.
        int[] sp = {18, 20, 22};
        for (int size = 0; size < 3; size++) {
            Rock.fontsize = size;
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp[size], app.getResources().getDisplayMetrics());
            assertEquals(px, new RockTextView(app, attrs).getTextSize(), 0.01);
            // RockEditText and RockRadioButton are read after a layout and draw, RockTextView
            // straight after construction.
            assertEquals(px, drawn(new RockEditText(app)).getTextSize(), 0.01);
            assertEquals(px, drawn(new RockRadioButton(app)).getTextSize(), 0.01);
        }
        Typeface icon = new RockTextViewIcon(app, attrs).getTypeface();
        assertNotNull(icon);
        // The one-argument constructor ends with a different typeface from the attribute-set one.
        assertNotEquals(new RockTextViewIcon(app).getTypeface(), icon);
    }

    private static <T extends View> T drawn(T v) {
        v.layout(0, 0, 200, 60);
        v.draw(new Canvas(Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888)));
        return v;
    }

    @Test
    public void floatingViewNeedsTheOverlayGrant() {
        ShadowSettings.setCanDrawOverlays(false);
        // Without the overlay grant isAuth returns the settings intent that asks for it; with the
        // grant it returns null.
        Intent ask = RFloat.isAuth(app);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        assertEquals("package:" + app.getPackageName(), ask.getDataString());
        ShadowSettings.setCanDrawOverlays(true);
        assertNull(RFloat.isAuth(app));

        RFloat.FloatWindowManager(app);
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) shadowOf(wm)).getViews();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) views.get(views.size() - 1).getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, lp.type);
        assertEquals(100, lp.x);
    }
}
