package com.xiaomi.mipush.sdk;

import android.content.Context;

/**
 * Stand-in for Xiaomi push's client (a push service, not served here): it records what the app
 * registers, unregisters and names as its alias.
 */
public class MiPushClient {
    public static String appId = "", appKey = "", alias = "";
    public static boolean registered;

    public static void registerPush(Context context, String id, String key) {
        appId = id;
        appKey = key;
        registered = true;
    }

    public static void unregisterPush(Context context) {
        registered = false;
    }

    public static void setAlias(Context context, String name, String category) {
        alias = name;
    }
}
