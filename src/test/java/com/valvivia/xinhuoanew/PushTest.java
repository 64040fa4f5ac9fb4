/*
 * Sets Build.BRAND by reflection and reruns push registration, checking which push path each brand
 * takes. Reports sent through RockPush's handler are collected in got as "pushstate:pushmsg"
 * strings. The brand and handler are both static, so they are restored in finally and do not leak
 * into other tests.
 */
package com.valvivia.xinhuoanew;

import static org.junit.Assert.*;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valvivia.rockpush.HwPushService;
import com.valvivia.rockpush.RockPush;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.zenlenix.AA;
import com.zenlenix.Rock;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Push registration per phone brand, the system's token, unregister and alias. */
public class PushTest extends AppTest {
    private final List<String> got = new ArrayList<>();

    /**
     * Sets the brand and registers, then sleeps 300 ms so the token thread can run before queued
     * main-thread work is drained.
     */
    private void brand(String brand) {
        ReflectionHelpers.setStaticField(Build.class, "BRAND", brand);
        JPushReceiver.regJPush(app);
        Rock.Sleep(300); // the Huawei token thread
        waitFor(() -> true);
    }

    @Test
    public void registersPerBrand() {
        String real = Build.BRAND;
        RockPush.setmyHandler(new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message m) {
                got.add(m.getData().getString("pushstate") + ":" + m.getData().getString("pushmsg"));
            }
        });
        try {
            // The first brand registers MiPushClient with the app id and key from AA; setAlias and
            // unreg act on that client.
            brand("Xiaomi");
            assertTrue(MiPushClient.registered);
            assertEquals(AA.XIAOMI_APPID, MiPushClient.appId);
            assertEquals(AA.XIAOMI_APPKEY, MiPushClient.appKey);
            RockPush.setAlias(app, "1");
            assertEquals("1", MiPushClient.alias);
            RockPush.unreg(app);
            assertFalse(MiPushClient.registered);

            // no HMS Core: the token comes from the system
            brand("HUAWEI");
            // Under this brand nothing is reported until onNewToken delivers a token, which
            // arrives as hwreg:hwtoken1.
            assertTrue(got.isEmpty());
            Robolectric.buildService(HwPushService.class).create().get().onNewToken("hwtoken1", new Bundle());
            waitFor(() -> got.contains("hwreg:hwtoken1"));
            RockPush.setAlias(app, "2");
            // The alias set under the second brand does not reach MiPushClient, which keeps alias
            // 1.
            assertEquals("1", MiPushClient.alias);

            brand("samsung");
            // A brand with no push path reports notpush, with the brand in the message.
            assertTrue(got.contains("notpush:samsung不支持推送"));
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "BRAND", real);
            RockPush.setmyHandler(null);
        }
    }
}
