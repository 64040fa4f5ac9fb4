/*
 * Calls the JavaScript interface that the main screen's WebView exposes as "xinhu" directly, and
 * reads the script evaluated back into the page. openMain puts a login into the caches, starts the
 * main screen and takes the interface from the WebView's shadow. Each bridge call that starts a
 * screen is followed by building that screen from the recorded intent and driving it. answer then
 * feeds its result back and returns the object passed to the page's show callback. The fields
 * carry the current controller, screen, web view, interface and pending request between these
 * helpers.
 */
package com.valvivia.xinhuoanew;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.valvivia.xinhuoa.*;
import com.valvivia.xinhuoa.TonghuaActivity;
import com.zenlenix.*;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.Random;

/** The main page's "xinhu" object, called as the page calls it; results reach the page's callback. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainBridgeTest extends AppTest {
    private ActivityController<XinhuMain> ctl;
    private XinhuMain main;
    private WebView web;
    private MainActivity.XinhuJs js;
    /**
     * The request started by the last camera call; send passes it to answer, so the result is
     * matched to that request.
     */
    private IntentForResult req;

    /** The launcher after a login (what the login screen saves), holding the given permissions. */
    private void openMain(String... granted) {
        // The same token goes into the key cache and the login reply, with admin id 1, so the main
        // screen starts logged in without the login screen.
        RCache.save(app, AA.KEY_TOKEN, "tok");
        RCache.save(app, AA.LOGIN_KEYSTR, "{uid:'1',name:'管理员',recid:'xinhu',token:'tok'}");
        Rock.Sqlite.setOption("adminid", "1");
        useServer();
        restart();
        // Permissions are granted before the screen is built, so any check made while it starts
        // sees them.
        shadowOf(app).grantPermissions(granted);
        ctl = Robolectric.buildActivity(XinhuMain.class).setup();
        main = ctl.get();
        web = main.findViewById(AR.getID("webview"));
        js = (MainActivity.XinhuJs) shadowOf(web).getJavascriptInterface("xinhu");
        for (Method m : MainActivity.XinhuJs.class.getDeclaredMethods()) // the page sees only these
            if (Modifier.isPublic(m.getModifiers())) assertNotNull(m.getAnnotation(JavascriptInterface.class));
    }

    /** The last script run in the page (message 401). */
    private String page() {
        // Returns null until some script has been evaluated, which the location test waits on.
        ShadowLooper.idleMainLooper();
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    /** The argument the page's callback "show" was last called with. */
    private JSONObject shown() throws Exception {
        String s = page();
        // The prefix "if(show)show(" is 13 characters, so substring(13, length - 1) keeps only the
        // argument: "if(show)show({a:1})" gives "{a:1}".
        assertTrue(s, s.startsWith("if(show)show("));
        return new JSONObject(s.substring(13, s.length() - 1));
    }

    /** The started screen's answer handed back to the main page. */
    private JSONObject answer(IntentForResult req, Activity done) throws Exception {
        assertTrue(done.isFinishing());
        // Passes the finished screen's result code and intent to the main screen as if the system
        // returned them for req, then reads what this produced in the page.
        shadowOf(main).receiveResult(req.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        return shown();
    }

    /** The system camera: writes the photo where EXTRA_OUTPUT points and answers OK. */
    private void shoot(Activity a, Bitmap photo) throws Exception {
        IntentForResult shot = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The photo is written through the content resolver to the URI that the screen supplied,
        // and the result intent is null, as for a camera that only writes to EXTRA_OUTPUT.
        Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream os = app.getContentResolver().openOutputStream(out)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, os);
        }
        shadowOf(a).receiveResult(shot.intent, Activity.RESULT_OK, null);
    }

    private static Bitmap noise(int w, int h) {
        int[] px = new int[w * h];
        Random r = new Random(1);
        // OR-ing 0xff000000 forces full alpha on random colours. Noise compresses poorly, so files
        // come out large, and seed 1 gives the same bitmap on every run.
        for (int i = 0; i < px.length; i++) px[i] = 0xff000000 | r.nextInt();
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }

    private CameraActivity camera(String sourceType) {
        // The first argument names the page callback, so every result appears as a show(...) call.
        js.startCamera("show", sourceType);
        req = shadowOf(main).getNextStartedActivityForResult();
        return Robolectric.buildActivity(CameraActivity.class, req.intent).setup().get();
    }

    /**
     * Ticks yuanbtn to send the original photo rather than the shrunk copy, then presses send.
     */
    private JSONObject send(CameraActivity cam, boolean original) throws Exception {
        ((CheckBox) cam.findViewById(AR.getID("yuanbtn"))).setChecked(original);
        cam.findViewById(AR.getID("sendbtn")).performClick();
        return answer(req, cam);
    }

    @Test
    public void cameraAndAlbumPhotos() throws Exception {
        openMain(CAMERA);
        // Each pass takes a fresh 1300x700 photo; the first sends the shrunk copy and the second
        // sends the original.
        for (boolean original : new boolean[]{false, true}) {
            CameraActivity cam = camera("camera");
            shoot(cam, noise(1300, 700));
            JSONObject r = send(cam, original);
            // filepaths is the shrunk copy with an _s suffix, and dropping the suffix gives the
            // taken photo, which is over 500 KB. filepath must be that photo when original is
            // ticked and the copy otherwise, and filesize must match whichever was sent.
            String taken = r.getString("filepath").replace("_s.", ".");
            assertEquals("camera", r.getString("sourceType"));
            assertTrue(r.getString("filepaths").endsWith("_s.jpg"));
            assertTrue(new File(taken).length() > 500 * 1024);
            assertEquals(original ? taken : r.getString("filepaths"), r.getString("filepath"));
            assertEquals("" + new File(r.getString("filepath")).length(), r.getString("filesize"));
        }
        // album: a photo over 5 MB is shrunk as soon as it is picked
        File big = new File(app.getFilesDir(), "big.png");
        try (OutputStream os = new FileOutputStream(big)) {
            noise(1500, 1300).compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        // 5 << 20 is 5,242,880 bytes; the 1500x1300 noise PNG must exceed it, so the
        // shrink-on-pick branch runs.
        assertTrue(big.length() > 5 << 20);
        CameraActivity cam = camera("album");
        IntentForResult pick = shadowOf(cam).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(cam).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(big)));
        ImageView shown = cam.findViewById(AR.getID("ImageControl"));
        // The preview is 750 pixels wide for the 1500-pixel picked image.
        assertEquals(750, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        JSONObject r = send(cam, true);
        assertEquals("album", r.getString("sourceType"));
        // The reported paths sit under a camera folder and keep the picked name, while filesize is
        // still that of the picked file.
        assertTrue(r.getString("filepath").endsWith("/camera/big.png"));
        assertTrue(r.getString("filepaths").endsWith("/camera/big_s.png"));
        assertEquals("" + big.length(), r.getString("filesize"));
        // camera refused
        shadowOf(app).denyPermissions(CAMERA);
        // With the permission denied, the camera screen asks for it under AA.PERMISSION_CAMERA,
        // and a denied answer ends in a toast.
        cam = camera("camera");
        assertEquals(AA.PERMISSION_CAMERA, shadowOf(cam).getLastRequestedPermission().requestCode);
        cam.onRequestPermissionsResult(AA.PERMISSION_CAMERA, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("拒绝了权限，无法使用拍照功能", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scanReadsTheCode() throws Exception {
        openMain(CAMERA);
        // Encodes the text into a 300x300 QR bitmap, black for set modules and white otherwise, to
        // serve as the camera photo.
        BitMatrix m = new QRCodeWriter().encode("xinhu:user/2", BarcodeFormat.QR_CODE, 300, 300);
        Bitmap qr = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) for (int y = 0; y < 300; y++) qr.setPixel(x, y, m.get(x, y) ? 0xff000000 : 0xffffffff);
        // The second pass uses noise with no code. The screen still closes, but the page's last
        // script stays the one from the first pass, so the same result is read.
        for (Bitmap photo : new Bitmap[]{qr, noise(300, 300)}) {
            js.openScan("show", "将二维码放入框内");
            req = shadowOf(main).getNextStartedActivityForResult();
            ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, req.intent).setup().get();
            assertTrue(screen(scan).contains("[将二维码放入框内]"));
            shoot(scan, photo);
            // no code: a message, and the page hears nothing new
            if (photo != qr) assertEquals("未识别到二维码", ShadowToast.getTextOfLatestToast());
            assertEquals("xinhu:user/2", answer(req, scan).getString("result"));
        }
    }

    @Test
    public void locationAsksPermissionFirst() throws Exception {
        openMain();
        js.startLocation("show");
        // The first call asks for location permission under AA.PERMISSION_LOCATION.
        assertEquals(AA.PERMISSION_LOCATION, shadowOf(main).getLastRequestedPermission().requestCode);
        main.onRequestPermissionsResult(AA.PERMISSION_LOCATION, new String[0], new int[0]); // interrupted
        main.onRequestPermissionsResult(AA.PERMISSION_LOCATION, new String[]{ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("拒绝了权限，无法使用定位功能", ShadowToast.getTextOfLatestToast());
        // Granting the permission and enabling GPS before the granted answer lets the simulated
        // fix below reach the screen.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        LocationManager lm = main.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        main.onRequestPermissionsResult(AA.PERMISSION_LOCATION, new String[]{ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(24.48);
        fix.setLongitude(118.09);
        fix.setAccuracy(12f);
        // On Android a fix without time and elapsed-realtime stamps counts as incomplete, so both
        // are set.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(fix);
        waitFor(() -> page() != null);
        JSONObject r = shown();
        assertEquals(24.48, r.getDouble("latitude"), 1e-9);
        assertEquals(118.09, r.getDouble("longitude"), 1e-9);
        assertEquals(12.0, r.getDouble("accuracy"), 1e-9);
        assertEquals("gps", r.getString("provider"));
        assertEquals("", r.getString("address"));
    }

    /** Presses the recording button, holds it ms, releases it at dy above the press. */
    private JSONObject record(long ms, int dy) throws Exception {
        js.startRecord("show");
        View btn = ShadowAlertDialog.getLatestAlertDialog().findViewById(AR.getID("bottomlinear"));
        // Presses at (10, 500). The press alone must already report code 0 to the page.
        btn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 500, 0));
        assertEquals(0, shown().getInt("code"));
        // Runs the main looper clock forward by ms, so the hold is measured on the looper's time
        // rather than by sleeping.
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
        // A move is sent only for a slide, so the release lands dy pixels above the press.
        if (dy > 0) btn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 500 - dy, 0));
        btn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 500 - dy, 0));
        // Waits until the last script no longer carries code 0, so the release has made its final
        // report, and the dialog must then be closed.
        waitFor(() -> !page().contains("code:0,"));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return shown();
    }

    @Test
    public void recordingGivesTheFileUnlessShortOrCancelled() throws Exception {
        openMain(RECORD_AUDIO);
        JSONObject r = record(1500, 0);
        // A 1500 ms hold reports a code from 1500 up to 1999, and msg is an .amr file under
        // cache/audio named by digits.
        assertTrue(r.getInt("code") >= 1500 && r.getInt("code") < 2000);
        assertTrue(r.getString("msg"), r.getString("msg").matches(".*/cache/audio/\\d+\\.amr"));
        // A 600 ms hold is reported as too short, and a 200-pixel upward slide before release as
        // cancelled, both through msg.
        assertEquals("录音时间太短", record(600, 0).getString("msg"));
        assertEquals("录音已取消", record(1500, 200).getString("msg"));
    }

    @Test
    public void pageEventsTitleLabelAndKeyboard() throws Exception {
        openMain();
        // The main screen must not start another screen by itself after a login.
        assertNull(shadowOf(main).getNextStartedActivity());
        js.addEventListener("opensocket", "show");
        // sendEvent reaches the callback registered for the event name. Pausing and resuming the
        // screen reuse that registration, with stype onstop and onresume.
        js.sendEvent("opensocket", "{name:'opensocket',stype:'test'}");
        assertEquals("test", shown().getString("stype"));
        ctl.pause();
        assertEquals("{\"name\":\"opensocket\",\"stype\":\"onstop\"}", shown().toString());
        ctl.resume();
        assertEquals("onresume", shown().getString("stype"));
        // The label turns visible with the given text once the main looper is drained.
        js.setTitlelabel("{label:'新',labelbgcolor:'#D9534F'}");
        ShadowLooper.idleMainLooper();
        TextView label = main.findViewById(AR.getID("title_label"));
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals("新", label.getText().toString());
        InputMethodManager imm = main.getSystemService(InputMethodManager.class);
        // The keyboard is shown first, so hideKeyboard has something to close.
        imm.showSoftInput(web, 0);
        js.hideKeyboard();
        ShadowLooper.idleMainLooper();
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void screensOpenFromThePage() {
        openMain();
        js.openXinhu("设置", "cog", "");
        // openXinhu starts a screen whose type extra is its second argument.
        assertEquals("cog", shadowOf(main).getNextStartedActivity().getStringExtra("type"));
        js.openCall("{id:'2',name:'张三',face:'images/face2.png'}");
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(TonghuaActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("张三", call.getStringExtra("name"));
        Map<String, String> p = Json.getJsonObject(call.getStringExtra("paramsstr"));
        // The params join the callee id, the logged-in id 1 from openMain, and the face path made
        // absolute against the server url.
        assertEquals("2 1 " + server.baseUrl() + "images/face2.png", p.get("id") + " " + p.get("myid") + " " + p.get("face"));
        // The call screen must show the callee's name; it is destroyed at the end.
        ActivityController<TonghuaActivity> t = Robolectric.buildActivity(TonghuaActivity.class, call).setup();
        assertTrue(screen(t.get()).contains("[张三]"));
        t.destroy();
    }
}
