/*
 * Drives the call screen TonghuaActivity against the local test server. The app is logged in as
 * user 1, and user 2 is played by a raw WebSocket client plus direct API calls. Before each test,
 * peer logs in both users and waits until the server holds user 2's socket. peerGot collects every
 * frame user 2 receives, and the tests search it by calltype. Tests dial out, answer or refuse as
 * user 2 through peerDoes, and ring in. They check titles, the room and media fields of rtc, and
 * notifications. closes ends each case by destroying the screen and running pending service
 * intents.
 */
package com.valvivia.xinhuoanew;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.tencent.trtc.TRTCCloud;
import com.valvivia.xinhuoa.TonghuaActivity;
import com.valvivia.xinhuoa.XinhuService;
import com.zenlenix.*;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.InputStream;
import java.net.*;
import java.util.*;

/** Calls between user 1 (the app) and 2 (a socket client, API calls). */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the faces are decoded
public class CallTest extends AppTest {
    /**
     * Frames are appended from the WebSocket client's thread while the test thread reads them,
     * hence the synchronized list.
     */
    private final List<String> peerGot = Collections.synchronizedList(new ArrayList<>());
    /**
     * Token user 2 passes on every API call made in its name.
     */
    private String peerToken;
    private TRTCCloud rtc;

    @Before
    public void peer() throws Exception {
        // the speaker plays the ring tones
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Granted up front, since voice and video calls use the microphone and camera.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        login("admin");
        peerToken = api("m=login&a=check&user=zhangsan&pass=123456").getString("token");
        new WebSocketClient(URI.create(server.wsUrl())) {
            // The connect frame registers this socket as user 2 with the server.
            public void onOpen(ServerHandshake h) { send("{\"atype\":\"connect\",\"adminid\":\"2\"}"); }
            public void onMessage(String m) { peerGot.add(m); }
            public void onClose(int c, String r, boolean b) {}
            public void onError(Exception e) {}
        }.connectBlocking();
        // The connect frame is sent after the handshake, so the test waits until the server counts
        // user 2's socket before any call starts.
        waitFor(() -> server.connections("2") == 1);
        rtc = TRTCCloud.sharedInstance(app);
    }

    private JSONObject api(String q) throws Exception {
        try (InputStream in = new URL(server.baseUrl() + "api.php?" + q).openStream()) {
            // Returns only the "data" object of the JSON reply, or null when the reply has none.
            return new JSONObject(new String(in.readAllBytes(), "UTF-8")).optJSONObject("data");
        }
    }

    private void peerDoes(String a, String ch) throws Exception {
        // Acts as user 2 on channel ch toward user 1. Per the tests, "jietong" answers, "jie"
        // refuses, "jiesu" ends the call and "state" repeats the invitation.
        api("m=tonghua&a=" + a + "&adminid=2&token=" + peerToken + "&channel=" + ch + "&toid=1");
    }

    private boolean peerGot(String calltype) {
        // Matches on raw frame text, so any frame with that calltype counts, including earlier
        // ones, until closes clears the list.
        return peerGot.stream().anyMatch(m -> m.contains("\"calltype\":\"" + calltype + "\""));
    }

    private static String text(ActivityController<TonghuaActivity> c, String id) {
        return ((TextView) c.get().findViewById(AR.getID(id))).getText().toString();
    }

    private static String title(ActivityController<TonghuaActivity> c) {
        return text(c, "title");
    }

    private static void click(ActivityController<TonghuaActivity> c, String id) {
        c.get().findViewById(AR.getID(id)).performClick();
    }

    private ActivityController<TonghuaActivity> dialScreen(String toid) {
        // paramsstr names the callee toid, user 1 as myid, and a face image served by the local
        // server; setup brings the screen to resumed.
        return Robolectric.buildActivity(TonghuaActivity.class, new Intent(app, TonghuaActivity.class)
                .putExtra("name", "张三").putExtra("paramsstr", "{\"id\":\"" + toid
                        + "\",\"name\":\"张三\",\"face\":\"" + server.baseUrl() + "images/face2.png\",\"myid\":\"1\"}")).setup();
    }

    /** Dials user toid, runs the state polling. */
    private ActivityController<TonghuaActivity> dial(String toid, String button) {
        var c = dialScreen(toid);
        // The button chooses the call kind: "btn_yuyin" for voice, "btn_shipin" for video.
        click(c, button);
        // The wait ends either on the waiting counter or on the server reporting the user missing;
        // queued service intents run afterwards.
        waitFor(() -> title(c).contains("已等待") || title(c).equals("用户不存在"));
        runService(XinhuService.class);
        return c;
    }

    private String peerChannel() throws Exception {
        waitFor(() -> peerGot("call"));
        // The last frame is the newest invitation, and its th_channel is the channel later passed
        // to peerDoes.
        return new JSONObject(peerGot.get(peerGot.size() - 1)).getString("th_channel");
    }

    /** The screen closes, Android destroys it. */
    private void closes(ActivityController<TonghuaActivity> c) {
        waitFor(c.get()::isFinishing);
        // The screen finishes itself, then the controller takes it through pause, stop and destroy
        // as Android would. Clearing peerGot afterwards keeps old frames out of the next case.
        c.pause().stop().destroy();
        runService(XinhuService.class);
        peerGot.clear();
    }

    @Test
    public void voiceCallIsAnsweredTogglesAndHangsUp() throws Exception {
        var c = dial("2", "btn_yuyin");
        waitFor(() -> title(c).equals("语音拨号中...已等待1秒"));
        String ch = peerChannel();
        peerDoes("jietong", ch);
        waitFor(() -> title(c).startsWith("语音通话中("));
        // The app joins the room named by the call channel as user "rock1".
        assertEquals("rock1 " + ch, rtc.room.userId + " " + rtc.room.strRoomId);
        assertTrue(rtc.localAudio);

        click(c, "btn_maike");
        assertEquals("麦克风已关" + AR.getString("icon_maikfx"), text(c, "btn_maikemsg") + text(c, "btn_maikeicon"));
        assertTrue(rtc.audioMuted);
        click(c, "btn_maike");
        assertFalse(rtc.audioMuted);
        click(c, "btn_yangsq");
        assertEquals("扬声器已关" + AR.getString("icon_shengx"), text(c, "btn_yangsqmsg") + text(c, "btn_yangsqicon"));
        // The first speaker toggle sets audio route 1, and the second restores route 0.
        assertEquals(1, rtc.audioRoute);
        click(c, "btn_yangsq");
        assertEquals(0, rtc.audioRoute);

        click(c, "btn_callcancal");
        waitFor(() -> peerGot("jiesu"));
        closes(c);
        // The final title is still readable after the screen has been destroyed.
        assertEquals("通话已结束", title(c));
        assertNull(rtc.room);
        assertFalse(rtc.localAudio);
    }

    @Test
    public void videoCallSwitchesAndStopsTheCamera() throws Exception {
        var c = dial("2", "btn_shipin");
        peerDoes("jietong", peerChannel());
        waitFor(() -> title(c).startsWith("视频通话中("));
        assertNotNull(rtc.remoteViews.get("rock2"));
        assertNotNull(rtc.localView);
        assertTrue(rtc.frontCamera);
        click(c, "btn_zhuan");
        assertFalse(rtc.frontCamera);
        click(c, "btn_vadio");
        assertEquals("摄像头已关" + AR.getString("icon_vadiox"), text(c, "btn_vadiomsg") + text(c, "btn_vadioicon"));
        assertNull(rtc.localView);
        // Switching with the camera off must not bring the local preview back.
        click(c, "btn_zhuan"); // no camera to switch
        assertNull(rtc.localView);
        click(c, "btn_vadio");
        assertNotNull(rtc.localView);
        // The back camera chosen earlier stays selected once the camera is turned on again.
        assertFalse(rtc.frontCamera);
        click(c, "btn_callcancal");
        closes(c);
    }

    @Test
    public void refusedCancelledUnansweredAndFailedCallsClose() throws Exception {
        var c = dial("2", "btn_yuyin");
        peerDoes("jie", peerChannel());
        waitFor(() -> title(c).equals("对方拒绝通话"));
        closes(c);

        var c2 = dial("2", "btn_yuyin");
        click(c2, "btn_quxiao");
        waitFor(() -> title(c2).equals("已取消呼叫") && peerGot("cancel"));
        closes(c2);

        // cancelled before the dial's init answered: the channel it then gives is cancelled
        var c5 = dialScreen("2");
        click(c5, "btn_yuyin");
        click(c5, "btn_quxiao");
        waitFor(() -> peerGot("cancel"));
        closes(c5);

        // nobody answers: 31 ticks of the waiting timer cancel the call
        var c3 = dial("2", "btn_yuyin");
        // Each manual message 2 stands for one timer tick, so no real seconds pass. waitFor with a
        // constant true just drains the main looper once per tick.
        while (!title(c3).contains("无人接听")) {
            Rock.sendHandler(c3.get().getHandlers(), 2, "", 0);
            waitFor(() -> true);
        }
        waitFor(() -> title(c3).equals("已取消呼叫") && peerGot("cancel"));
        closes(c3);

        // User 9 is unknown to the server, so dial returns at the "用户不存在" title without a ring.
        var c4 = dial("9", "btn_yuyin");
        assertEquals("用户不存在", title(c4));
        // The back key is what closes this screen.
        c4.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        closes(c4);
    }

    private String peerDials() throws Exception {
        // User 2 starts a voice call (type=0) to user 1 through the API, and the returned channel
        // is used afterwards.
        return api("m=tonghua&a=thinit&adminid=2&token=" + peerToken + "&id=1&type=0").getString("channel");
    }

    /** User 2 dials; the app, in front, opens the call screen. */
    private ActivityController<TonghuaActivity> ring() throws Exception {
        peerDials();
        return callScreen();
    }

    private ActivityController<TonghuaActivity> callScreen() {
        // The one-element array lets the lambda hand the started intent out of the wait.
        Intent[] i = new Intent[1];
        waitFor(() -> (i[0] = shadowOf(app).getNextStartedActivity()) != null);
        var c = Robolectric.buildActivity(TonghuaActivity.class, i[0]).setup();
        // An incoming call must open with the invitation title.
        assertEquals("邀请与您语音通话", title(c));
        runService(XinhuService.class);
        return c;
    }

    @Test
    public void incomingCallNotifiesOrRingsAndIsAnsweredRefusedOrTakenElsewhere() throws Exception {
        var main = Robolectric.buildActivity(XinhuMain.class).setup();
        runService(XinhuService.class);
        waitFor(() -> server.connections("1") == 1);
        // With the main screen paused the app is in the background, so the invitation must produce
        // a notification and no activity.
        main.pause(); // behind: a notification
        String ch = peerDials();
        var nm = shadowOf(app.getSystemService(NotificationManager.class));
        waitFor(() -> nm.getAllNotifications().size() == 1);
        Notification n = nm.getAllNotifications().get(0);
        assertEquals("邀请语音通话 张三邀请与您语音通话.. 音视频通话来电", n.extras.getString(Notification.EXTRA_TITLE)
                + " " + n.extras.getString(Notification.EXTRA_TEXT) + " " + n.getChannelId());
        assertNull(shadowOf(app).getNextStartedActivity());
        // its tap opens the main screen; the invitation repeated while the caller waits opens the call screen
        assertEquals(XinhuMain.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        main.resume();
        peerDoes("state", ch);
        var c = callScreen();
        click(c, "btn_tongyi");
        waitFor(() -> title(c).startsWith("语音通话中("));
        // After answering, the app is in the room named by the caller's channel, just as when it
        // dials.
        assertEquals("rock1 " + ch, rtc.room.userId + " " + rtc.room.strRoomId);
        peerDoes("jiesu", ch);
        closes(c);
        assertEquals("通话已结束", title(c));
        assertNull(rtc.room);

        // refused; caller cancels; answered / refused on user 1's other device
        String other = api("m=login&a=check&user=admin&pass=123456").getString("token");
        String[][] cases = {{"", "已拒绝通话"}, {"adminid=2&token=" + peerToken + "&a=cancel", "对方已取消"},
                {"adminid=1&token=" + other + "&a=jietong", "已在另端接听"}, {"adminid=1&token=" + other + "&a=jie", "已在另端拒绝"}};
        for (String[] k : cases) {
            // Each case starts with the main screen resumed, so the invitation opens the call
            // screen instead of a notification.
            main.pause().resume();
            var r = ring();
            if (k[0].isEmpty()) click(r, "btn_jujue");
            else api("m=tonghua&channel=" + Json.getJsonObject(r.getIntent().getStringExtra("paramsstr")).get("channel") + "&" + k[0]);
            // Only the locally refused case also requires user 2 to receive a "jujue" frame.
            waitFor(() -> title(r).equals(k[1]) && (!k[0].isEmpty() || peerGot("jujue")));
            closes(r);
        }
    }
}
