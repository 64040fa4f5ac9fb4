/*
 * Tests the WebSocket connection that XinhuService keeps after login. It covers the connect frame
 * sent, the "opensocket" broadcasts relayed to the app, and notifications from pushed messages. It
 * also covers call invitations relayed as "tonghuaaction", reconnection after a dropped socket,
 * and no reconnection after a stop. sent reads back the broadcasts' content extras by action, and
 * settings renders a fresh cog screen to read the shown connection status.
 */
package com.valvivia.xinhuoanew;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.valvivia.xinhuoa.Xinhu;
import com.valvivia.xinhuoa.XinhuService;
import com.zenlenix.*;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** The realtime connection XinhuService, started by the main screen after login. */
public class ConnectionTest extends AppTest {

    private List<String> sent(String action) {
        // Broadcast intents are kept in order, so the list holds every content sent with that
        // action since the test began.
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction()))
                .map(i -> i.getStringExtra("content")).toList();
    }

    private String settings() {
        // Each call builds a new settings screen, so its status text reflects the current
        // connection state.
        return screen(Robolectric.buildActivity(XinhuActivity.class,
                new Intent(app, XinhuActivity.class).putExtra("type", "cog")).setup().get());
    }

    @Test
    public void connectsRelaysReconnectsAndStops() {
        login("admin");
        Robolectric.buildActivity(XinhuMain.class).setup();
        runService(XinhuService.class);
        // getState is 1 while connected; the later checks show 2 after a close or a stop.
        waitFor(() -> server.connections("1") == 1 && XinhuService.getState() == 1);
        assertTrue(server.received().contains(
                "{\"from\":\"rec_app\",\"adminid\":\"1\",\"sendname\":\"管理员\",\"atype\":\"connect\"}"));
        waitFor(() -> sent("opensocket").contains("{name:'opensocket',stype:'websocket',sockettype:'open',socketdata:{}}"));
        assertTrue(settings().contains("[已连接]"));

        // restart: a heartbeat, its echo swallowed
        Xinhu.startService(app, Xinhu.SERVICETYPE_RESTART, "alarm");
        runService(XinhuService.class);
        waitFor(() -> server.received().stream().anyMatch(m -> m.contains("rocksystembeat")));

        String msg = "{\"title\":\"新消息\",\"content\":\""
                + Jiami.base64encode("你好") + "\",\"channel\":\"" + Jiami.base64encode("工作通知") + "\"}";
        server.push("1", msg);
        var nm = shadowOf(app.getSystemService(NotificationManager.class));
        waitFor(() -> nm.getAllNotifications().size() == 1);
        Notification n = nm.getAllNotifications().get(0);
        assertEquals("新消息 你好 工作通知", n.extras.getString(Notification.EXTRA_TITLE)
                + " " + n.extras.getString(Notification.EXTRA_TEXT) + " " + n.getChannelId());
        waitFor(() -> sent("opensocket").contains("{name:'opensocket',stype:'websocket',sockettype:'message',socketdata:" + msg + "}"));
        // The heartbeat's echo must not be relayed as an opensocket broadcast.
        assertFalse(sent("opensocket").stream().anyMatch(c -> c.contains("rocksystembeat")));

        String call = "{\"type\":\"calltonghua\",\"calltype\":\"call\",\"adminid\":\"2\",\"adminname\":\"张三\","
                + "\"adminface\":\"images/face2.png\",\"th_type\":\"0\",\"th_channel\":\"ch9\"}";
        server.push("1", call);
        waitFor(() -> sent("tonghuaaction").contains(call));
        // Besides the broadcast, the invitation sets RCall.isOpen to 1.
        assertEquals(1, RCall.isOpen);

        // an abnormal close reconnects after 5 s, a stop does not
        server.drop("1");
        waitFor(() -> sent("opensocket").stream().anyMatch(c -> c.contains("sockettype:'close'")));
        assertEquals(2, XinhuService.getState());
        assertTrue(settings().contains("[未连接]"));
        waitFor(() -> server.connections("1") == 1 && XinhuService.getState() == 1);
        Xinhu.startService(app, Xinhu.SERVICETYPE_STOP, "");
        runService(XinhuService.class);
        // Sleeping past the 5 s reconnect delay shows that no new connection appears after a stop.
        Rock.Sleep(5500);
        assertEquals(0, server.connections("1"));
        assertEquals(2, XinhuService.getState());
    }
}
