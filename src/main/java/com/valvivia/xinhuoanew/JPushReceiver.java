/*
 * Push and reconnect entry points: regJPush passes three vendor push keys to RockPush.init and
 * returns true, and regRJPush restarts the websocket service from cached parameters when a token
 * is saved and the service state is 2.
 */
package com.valvivia.xinhuoanew;

import android.content.Context;

import com.zenlenix.AA;
import com.zenlenix.RCache;
import com.zenlenix.Rock;
import com.valvivia.rockpush.RockPush;
import com.valvivia.xinhuoa.Xinhu;
import com.valvivia.xinhuoa.XinhuService;

public class JPushReceiver {
    //注册推送
    public static boolean regJPush(Context context) {
        RockPush.init(context, Rock.getMap(new String[]{
                "xiaomi_appid", AA.XIAOMI_APPID,
                "xiaomi_appkey", AA.XIAOMI_APPKEY,
                "huawei_appid", AA.HUAWEI_APPID}));
        return true;
    }

    /**
     * 已登录时，长连接断开则用保存的参数重连
     */
    public static boolean regRJPush(Context context) {
        // Returns false only when no login token is saved.
        if (Rock.isEmpt(RCache.get(context, AA.KEY_TOKEN))) return false;
        String params = RCache.get(context, Xinhu.SERVICETYPE_WEBSOCKET);
        // Only state 2 with cached parameters reconnects; any other state leaves the service alone
        // and still returns true.
        if (XinhuService.getState() == 2 && !Rock.isEmpt(params)) {
            Xinhu.startService(context, Xinhu.SERVICETYPE_WEBSOCKET, params);
        }
        return true;
    }
}
