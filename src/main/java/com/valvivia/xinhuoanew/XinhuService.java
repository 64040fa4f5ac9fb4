/*
 * Keeps one websocket connection and a polling loop alive across commands sent by startService.
 * onStartCommand reads the SERVICETYPE extra and starts, stops or beats the socket, or starts and
 * stops polling of the tonghuaparams URL. All connection state is held in static fields, so every
 * command and callback works on the same socket and counters. broadWebsocket turns socket events
 * into broadcasts. Unexpected closes and errors schedule a reconnect through reconnectTimer, which
 * retries only while websocketparams is set and the socket is not open.
 */
package com.valvivia.xinhuoanew;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.zenlenix.AA;
import com.zenlenix.CLog;
import com.zenlenix.CallBack;
import com.zenlenix.Jiami;
import com.zenlenix.Json;
import com.zenlenix.RCall;
import com.zenlenix.Rock;
import com.zenlenix.RockHttp;
import com.garnebex.ClientWebsocket;
import com.garnebex.ClientWebsocketCallBack;
import com.valvivia.xinhuoa.Xinhu;

import org.json.JSONObject;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class XinhuService extends Service {
    private Context mContext = null;
    /**
     * Fields are static so state outlives a recreated service instance; callTimer drives call
     * polling, reconnectTimer drives reconnects.
     */
    private static Timer callTimer;
    private static Timer reconnectTimer;
    private static Boolean websocketOpen = false;//是否已启动长连接
    private static String websocketparams = "";//websocket连接参数
    private static String tonghuaparams = "";//保存通话参数
    private static int websocketLoad = 0;//记录启动的总次数,如果大于0则需重连
    private static int websocketBeat = 0;//记录是否已接收过心跳包
    private static ClientWebsocket webSockets;
    /**
     * Set from outside this class. While it is false, incoming messages also go through the
     * notification or RCall branch of broadWebsocket.
     */
    public static Boolean mainOpenBool = false;
    @Override
    public void onCreate() {
        super.onCreate();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mContext = getApplicationContext();
        // The platform may pass a null intent when it restarts a service, and reading extras from
        // it would then fail.
        if(intent==null) {
            CLog.error("服务没有Intent");
            return super.onStartCommand(intent, flags, startId);
        }
        Bundle bundle = intent.getExtras();
        String stype = bundle.getString(Xinhu.SERVICETYPE);
        String params = bundle.getString(Xinhu.SERVICETYPE_PARAMS);

        if(Rock.equals(stype, Xinhu.SERVICETYPE_RUNTIME)){
        }
        if(Rock.equals(stype, Xinhu.SERVICETYPE_WEBSOCKET)){
            startWebsocket(params);
        }
        // A stop clears websocketparams and resets websocketLoad, so later restart commands and
        // any reconnect still pending find nothing to reopen.
        if(Rock.equals(stype, Xinhu.SERVICETYPE_STOP)){
            if(callTimer!=null) callTimer.cancel();
            if(reconnectTimer!=null) reconnectTimer.cancel();
            websocketparams = "";
            websocketLoad = 0;
            stopWebsocket();
        }
        if(Rock.equals(stype, Xinhu.SERVICETYPE_RESTART)){
            // A websocketLoad above zero means the socket has opened at least once since the last
            // stop; only then does the periodic restart from the alarm service send a beat.
            if(websocketLoad>0) //如果服务已开启过，则定时都坚持服务
                restartWebsocket(true);
        }
        //通话相应
        if(Rock.equals(stype, Xinhu.SERVICETYPE_TONGHUA)){
            tonghuaparams = params;
            startCallRunTimer();
        }
        if(Rock.equals(stype, Xinhu.SERVICETYPE_TONGHUAE)){
            stopCallRunTimer();
        }
        return super.onStartCommand(intent, flags, startId);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        CLog.error("webService卸载服务");
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    //0表示未登录，1表示在线，2表示不在线
    public static int getState() {
        if(Rock.isEmpt(Rock.admintoken)){
            return 0;
        }
        return websocketOpen?1:2;
    }
    /**
     * Each call replaces the previous timer, so at most one poll is pending. The poll fires once
     * after 2000 ms and is rescheduled from the HTTP callback.
     */
    protected void startCallRunTimer() {
        if(callTimer!=null) callTimer.cancel();
        callTimer = new Timer();
        callTimer.schedule(new TimerTask() {
            public void run() {
                startCallRunTimers();
            }
        }, 2000);
    }
    protected void stopCallRunTimer() {
        if(callTimer!=null) callTimer.cancel();
        callTimer = null;
        // Clearing tonghuaparams ends the loop even while a request is in flight: its callback
        // schedules one more run, and that run returns at the empty check.
        tonghuaparams = "";
    }
    protected void startCallRunTimers() {
        if(Rock.isEmpt(tonghuaparams)) return;
        RockHttp.get(tonghuaparams,null,1,"", new CallBack() {
            public void backhttp(int code, int what, String content) {
                Json.strParse(code, content, new CallBack() {
                    public void backMap(Map<String, String> dataMap) {
                        // The "state" value is copied under "calltype" before the map is broadcast
                        // as JSON.
                        dataMap.put("calltype",Rock.getMapString(dataMap,"state"));
                        Xinhu.sendBroadcast(mContext, AA.TONGHUA_ACTION,Json.getJsonString(dataMap));
                    }
                }, null);
                // Rescheduling after every response, whatever its code, keeps the polling going at
                // 2 s plus the request time until it is stopped.
                startCallRunTimer();//启动定时
            }
        });
    }
    /**
     * This overload sends a beat on the current socket and resets websocketBeat to 0; the next
     * heartbeat message sets it back to 1.
     */
    protected void restartWebsocket(Boolean isreg){
        if(!Rock.isEmpt(websocketparams) && webSockets!=null){
            webSockets.sendBeat();
            websocketBeat = 0;
        }
    }
    protected void restartWebsocket(){
        if(Rock.isEmpt(websocketparams)) return;
        // Returning on an open socket means a reconnect timer that fires after the link has come
        // back does nothing.
        if(websocketOpen) return;//已连接则不重新启动
        startWebsocket(websocketparams);// 重新连接
        CLog.error("重新链接了websocket");
    }
    protected void restartWebsocket(int seconds){
        // Cancelling first keeps only the latest delay when closes or errors repeat; for example,
        // two code-499 errors leave a single 2-second wait.
        if(reconnectTimer!=null) reconnectTimer.cancel();
        if(Rock.isEmpt(websocketparams)) return;
        CLog.debug("登等待"+seconds);
        reconnectTimer = new Timer();
        reconnectTimer.schedule(new TimerTask() {
            public void run() {
                restartWebsocket();
            }
        }, seconds * 1000);
    }
    protected void startWebsocket(String params) {
        websocketparams = params;
        Map<String, String> dataMap = Json.getJsonObject(params);
        // The previous socket is closed before a new one is created, so webSockets always refers
        // to a single connection.
        stopWebsocket();
        // Missing map keys are concatenated as the text "null"; the name is quoted as JSON.
        String recid = dataMap.get("recid")+"_app";
        String myid = dataMap.get("adminid");
        // For recid 5, adminid 7 and adminname "A", the message is
        // {"from":"5_app","adminid":"7","sendname":"A","atype":"connect"}.
        String json = "{\"from\":\""+recid+"\"";
        json+=",\"adminid\":\""+myid+"\"";
        json+=",\"sendname\":"+JSONObject.quote(dataMap.get("adminname"));
        json+=",\"atype\":\"connect\"}";
        final String connectMsg = json;
        final String action = dataMap.get("actionname");
        final String wsurl = Jiami.base64decode(dataMap.get("wsurl"));
        webSockets = ClientWebsocket.create(wsurl);
        webSockets.setRecidAndmyid(recid,myid);
        ClientWebsocketCallBack cwcallback = new ClientWebsocketCallBack() {
            public void onOpen() {
                // The connect message is sent on every open, reconnects included, and each open
                // adds one to websocketLoad.
                webSockets.send(connectMsg);
                websocketOpen = true;
                websocketLoad ++;
                CLog.error("websocket启动"+websocketLoad+"次","websocket");
                broadWebsocket(action, "open","");
            }
            public void onMessage(String message) {
                websocketOpen = true;
                // Heartbeat messages only set websocketBeat and are not broadcast.
                if (Rock.contain(message,"rocksystembeat")) {//判断是不是心跳包
                    websocketBeat = 1;
                    CLog.error("收到心跳包onMessage："+message,"websocket");
                    return;
                }
                broadWebsocket(action, "message",message);
            }
            public void onClose(int code, String reason) {
                websocketOpen = false;
                CLog.debug("关闭websocket服务："+"("+code+")"+reason);
                broadWebsocket(action, "close","");
                // Code 1000 is the normal WebSocket close; any other code schedules a reconnect in
                // 10 seconds.
                if(code!=1000){
                    restartWebsocket(10);//意外断开，重新启动
                }
            }
            public void onError(int code,String reason) {
                CLog.error("错误websocket服务("+code+")："+wsurl+"："+reason);
                // Code 499 waits 2 seconds and any other code waits 10. Before the first
                // successful open, no reconnect is scheduled.
                int putime = code==499?2:10;//出错后等待秒数再重连
                if(websocketLoad>0) {//已启动过了，则要发送重连
                    restartWebsocket(putime);
                }
                websocketOpen = false;
            }
        };
        webSockets.setClientWebsocketCallBack(cwcallback);
        webSockets.connect();
    }
    protected void stopWebsocket() {
        websocketOpen = false;
        if(null != webSockets){
            webSockets.close();
            webSockets = null;
        }
    }
    protected void broadWebsocket(String action,String type,String jsonString){
        // An empty payload becomes "{}", so the socketdata field of the broadcast below is always
        // an object.
        if(Rock.isEmpt(jsonString)) jsonString = "{}";
        Boolean isopentonghua = false;
        // While mainOpenBool is false, a message containing "calltonghua" goes to RCall.message.
        // Any other message with both a title and content becomes a notification.
        if(type.equals("message") && !mainOpenBool){//后台开启通知
            Map<String, String> jsonMap = Json.getJsonObject(jsonString);
            String title = jsonMap.get("title");
            String content = jsonMap.get("content");
            if(Rock.contain(jsonString,"calltonghua")){
                RCall.message(mContext,jsonString);
                isopentonghua = true;
            }
            if(!isopentonghua){
                if(!Rock.isEmpt(title) && !Rock.isEmpt(content)){
                    Xinhu.Notification(mContext,title,Jiami.base64decode(content),"",0,0);
                }
            }
        }
        // Messages containing "calltonghua" are also sent on AA.TONGHUA_ACTION, whether or not
        // mainOpenBool is set.
        if(type.equals("message") && Rock.contain(jsonString,"calltonghua")){
            Xinhu.sendBroadcast(mContext,AA.TONGHUA_ACTION, jsonString);
        }
        if(!Rock.isEmpt(action)) {
            // For action "a" and type "open", this sends
            // {name:'a',stype:'websocket',sockettype:'open',socketdata:{}}.
            Xinhu.sendBroadcast(mContext, action, "{name:'" + action + "',stype:'websocket',sockettype:'" + type + "',socketdata:" + jsonString + "}");
        }
    }

}
