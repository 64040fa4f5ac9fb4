/*
 * Picks a device push backend from the lower-cased build brand and reports results to one host
 * Handler. init stores the app ids from the config map. It then registers with MiPush for brands
 * containing "mi", fetches an HMS token on a worker thread for brands containing "huawei", or
 * reports PUSH_UNKOWN otherwise; unreg and setAlias use the same brand tests. Every result goes
 * through back, so setmyHandler must run before init or results are dropped.
 */
package com.valvivia.rockpush;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.Map;

public class RockPush {
    public static final Boolean DEBUG         = true;
    /**
     * Receives every Message built by back; stays null until setmyHandler is called.
     */
    protected static Handler myHandler        = null;

    private static String xiaomi_appid        = "";
    private static String xiaomi_appkey       = "";
    private static String huawei_appid        = "";

    public static final int PUSH_UNKOWN         = 104;    //未知
    public static final int PUSH_HUAWEI_REGOK   = 105;    //华为注册ok
    public static final int PUSH_XIAOMI_SETALIAS= 103;    //小米设定别名了
    public static final int PUSH_XIAOMI_REGER   = 102;    //小米注册错误
    public static final int PUSH_XIAOMI_REGOK   = 101;    //小米注册ok

    public static final String APPPAGE          = "xinhuoanew2023";

    public static void setmyHandler(Handler myhandler){
        myHandler = myhandler;
    }

    public static void debug(String msg){
        Log.e(APPPAGE, msg);
    }

    /**
     * An "honor" brand becomes "honorhuawei" only when the HMS core package is installed, so
     * ishuawei then matches it; e.g. "HONOR" with it installed gives "honorhuawei", without it
     * "honor", which matches neither brand test.
     */
    public static String getbrand(Context context){
        String brand = Build.BRAND.toLowerCase();
        if(brand.equals("honor")){
            if(isHmsInstalled(context)){
                brand = brand + "huawei";
            }
        }
        return brand;
    }
    /**
     * 判断华为SmartHms是否安装<br>
     * com.huawei.hwid是华为Hms core的包名，有这个包名代表华为核心服务是存在的
     */
    public static boolean isHmsInstalled(Context context) {
        // getPackageInfo throws NameNotFoundException rather than returning null for an absent
        // package, so the catch is the usual false path.
        if (context == null) return false;
        PackageManager packageManager = context.getPackageManager();
        try {
            if (packageManager.getPackageInfo("com.huawei.hwid", 0) != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return false;
    }

    /**
     * what carries the raw code and the bundle carries a short label: e.g. PUSH_XIAOMI_REGER gives
     * "regerr", and codes not listed keep "unkown". The second argument goes under "pushmsg"
     * whether it is a token or an error text. This may be called from the token worker thread; the
     * message is handled on the Handler's own looper.
     */
    public static void back(int push_state,String error){
        if(myHandler == null) return;
        String pushstate = "unkown";
        if(push_state == RockPush.PUSH_HUAWEI_REGOK){
            pushstate = "hwreg";
        } else if(push_state == RockPush.PUSH_XIAOMI_SETALIAS){
            pushstate = "alias";
        } else if(push_state == RockPush.PUSH_XIAOMI_REGER){
            pushstate = "regerr";
        } else if(push_state == RockPush.PUSH_XIAOMI_REGOK){
            pushstate = "regok";
        } else if(push_state == RockPush.PUSH_UNKOWN){
            pushstate = "notpush";
        }
        Message msg = new Message();
        msg.what = push_state;
        Bundle bundle = new Bundle();
        bundle.putString("pushstate",pushstate);
        bundle.putString("pushmsg",error);
        msg.setData(bundle);
        myHandler.sendMessage(msg);
    }

    public static Boolean isxiaomi(Context context){
        // True when "mi" appears anywhere in the brand string; init and unreg test this before
        // ishuawei.
        return getbrand(context).indexOf("mi") > -1;
    }

    public static Boolean ishuawei(Context context){
        return getbrand(context).indexOf("huawei") > -1;
    }

    /**
     * A missing config key yields null, which TextUtils.isEmpty treats as empty, so that backend
     * is then skipped without any callback.
     */
    public static void init(Context context,Map<String,String> config){
        xiaomi_appid = config.get("xiaomi_appid");
        xiaomi_appkey= config.get("xiaomi_appkey");
        huawei_appid= config.get("huawei_appid");
        if(isxiaomi(context)){
            xiaomiPush(context,0);
        } else if(ishuawei(context)){
            huaweiToken(context,0);
        } else {
            back(RockPush.PUSH_UNKOWN,getbrand(context) + "不支持推送");
        }
    }

    /**
     * 华为推送
     * @param context
     * type 0注册，1删除
     */
    private static void huaweiToken(Context context,int type) {
        String hwappid = huawei_appid;
        // With an empty or missing app id no thread is started and no callback is sent.
        if (TextUtils.isEmpty(hwappid)) return;
        //启动线程
        new Thread() {
            @Override
            public void run() {
                // The token call runs off the calling thread; an ApiException is only printed, so
                // the host receives no result on failure.
                try {
                    if(type == 0) {
                        String token = HmsInstanceId.getInstance(context).getToken(hwappid, APPPAGE);
                        if (!TextUtils.isEmpty(token)) {
                            back(RockPush.PUSH_HUAWEI_REGOK, token);
                        }
                        debug("获取华为token：" + token);
                    }
                    if(type == 1) {
                        HmsInstanceId.getInstance(context).deleteToken(hwappid, APPPAGE);
                        debug("删除华为token");
                    }
                } catch (ApiException e) {
                  e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 取消推送设备
     * @param context
     */
    public static void unreg(Context context)    {
        // Brands matching neither test do nothing.
        if(isxiaomi(context)){
            xiaomiPush(context,1);
        } else if(ishuawei(context)){
            huaweiToken(context,1);
        }
    }
    /**
     * 设定账户别名
     * @param context
     * @param alias //别名
     */
    public static void setAlias(Context context,String alias){
        // Only applied on MiPush brands; the alias value is also passed as the third argument.
        if(isxiaomi(context)) {
            MiPushClient.setAlias(context, alias, alias);
        }
    }

    /**小米推送
     * @param context
     * type 0注册，1删除
     */
    private static void xiaomiPush(Context context,int type){
        String appid    = xiaomi_appid;
        String appkey   = xiaomi_appkey;
        // Both id and key must be non-empty; no result is reported through back from here.
        if(!TextUtils.isEmpty(appid) && !TextUtils.isEmpty(appkey)) {
            if(type == 0) {
                MiPushClient.registerPush(context, appid, appkey);
            }
            if(type == 1) {
                MiPushClient.unregisterPush(context);
            }
        }
    }


}
