/*
 * Android service that keeps one shared WebSocket connection and a call-status poll running,
 * driven by the type extra of each start intent: websocket connects from JSON params, stop cancels
 * timers and closes, restart sends a heartbeat, tonghua and tonghuae start and stop polling.
 * Connection state lives in static fields shared across service instances. Callbacks set
 * websocketOpen, count opens in websocketLoad and schedule reconnects through
 * restartWebsocket(int). Incoming messages become broadcasts and, while mainOpenBool is false,
 * notifications.
 */
package com.valvivia.xinhuoa;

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
import com.zenlenix.RCache;
import com.zenlenix.RCall;
import com.zenlenix.Rock;
import com.zenlenix.RockHttp;
import com.garnebex.ClientWebsocket;
import com.garnebex.ClientWebsocketCallBack;

import org.json.JSONObject;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class XinhuService extends Service {

	public static Boolean mainOpenBool;
	/**
	 * Both flags start false; when mainOpenBool is false, broadWebsocket raises notifications.
	 */
	private static Boolean websocketOpen = mainOpenBool = false;
	/**
	 * websocketparams holds the last start JSON; while it is empty, no reconnect or heartbeat is
	 * attempted.
	 */
	private static String websocketparams = "", tonghuaparams = "";
	private static ClientWebsocket webSockets;
	private static Timer callTimer,reconnectTimer;
	/**
	 * Counts successful opens; onError and the restart intent act only once this is above zero, so
	 * a failure before the first open is not retried from onError.
	 */
	private static int websocketLoad = 0;
	private static int websocketBeat = 0;
	
	private Context mContext = null;
	@Override
    public void onCreate() { super.onCreate(); }
	
	@Override
	public 	IBinder onBind(Intent intent) {
		return null;
	}

	@Override
    public int onStartCommand(Intent intent, int flags, int startId)  {
		mContext = getApplicationContext();
		// A null intent carries no type, so nothing is started.
		if (intent == null) {
			CLog.error("服务没有Intent");
			return super.onStartCommand(intent, flags, startId);
		}
		Bundle extra = intent.getExtras();
		String type  = extra.getString(Xinhu.SERVICETYPE);
		String params= extra.getString(Xinhu.SERVICETYPE_PARAMS);
		// Each type is tested separately; the runtime type has an empty branch.
		if(Rock.equals(type, Xinhu.SERVICETYPE_RUNTIME)){
		}
		if(Rock.equals(type, Xinhu.SERVICETYPE_WEBSOCKET)){
			startWebsocket(params);					//启动websocket
		}
		if(Rock.equals(type, Xinhu.SERVICETYPE_STOP)){
			if(callTimer!=null)callTimer.cancel();
			if(reconnectTimer!=null)reconnectTimer.cancel();
			// Clearing params and the open count before closing makes the reconnect paths in
			// onClose and the timers return early.
			websocketparams = "";
			websocketLoad = 0;
			RCache.del(mContext, Xinhu.SERVICETYPE_WEBSOCKET);
			stopWebsocket();					//关闭websocket
		}
		if(Rock.equals(type, Xinhu.SERVICETYPE_RESTART)){
			if(websocketLoad>0) {
				// Only resends a heartbeat; it does not reconnect.
				restartWebsocket(true);		//重启
			}
		}
		if(Rock.equals(type, Xinhu.SERVICETYPE_TONGHUA)){
			tonghuaparams = params;
			startCallRunTimer();			//电话事件
		}
		if(Rock.equals(type, Xinhu.SERVICETYPE_TONGHUAE)){
			stopCallRunTimer();				//停止电话
		}
        return super.onStartCommand(intent, flags, startId);
    }
	
	@Override  
	public void onDestroy() {  
	    super.onDestroy();  
	    CLog.error("webService卸载服务");
	}
	public static int getState(){
		// 0 without a login token, 1 while connected, 2 otherwise.
		if(Rock.isEmpt(Rock.admintoken)) return 0;
		return websocketOpen?1:2;
	}
	
	//状态运行
	protected void startCallRunTimer(){
		// One-shot timer: each poll schedules the next after its HTTP reply, so polling runs in a
		// loop with 2-second gaps until stopCallRunTimer cancels it or the params are cleared.
		if(callTimer!=null) callTimer.cancel();
		callTimer = new Timer();
		callTimer.schedule(new TimerTask() {
			public void run() {
				startCallRunTimers();
			}
		}, 2000);
	}
	protected void stopCallRunTimer(){
		if(callTimer!=null) callTimer.cancel();
		callTimer = null;
		tonghuaparams = "";
	}
	protected void startCallRunTimers(){
		// Returning here ends the loop because no new timer is scheduled.
		if(Rock.isEmpt(tonghuaparams)) return;
		RockHttp.get(tonghuaparams,null,1,"",new CallBack(){
			public void backhttp(int code,int what,String msg){
				Json.strParse(code, msg, new CallBack(){
					public void backMap(Map<String,String> map){
						String state = Rock.getMapString(map, "state");
						// Copies the reply's state into calltype before forwarding the whole map
						// as JSON.
						map.put("calltype", state);
						Xinhu.sendBroadcast(mContext, AA.TONGHUA_ACTION, Json.getJsonString(map));
					}
				},null);
				// Scheduled after the parse call whatever its outcome, so the next poll starts 2
				// seconds after this reply.
				startCallRunTimer();
			}
		});
	}
	
	//重启websocket：发送心跳包
	protected void restartWebsocket(Boolean html5) {
		if(!Rock.isEmpt(websocketparams)){
			if(webSockets != null){
				webSockets.sendBeat();
				websocketBeat = 0;
			}
		}
	}
	protected void restartWebsocket() {
		// Does nothing if a connection is already open, so a late timer after a successful
		// reconnect is harmless.
		if(!Rock.isEmpt(websocketparams) && !websocketOpen) {
			startWebsocket(websocketparams);	//重新连接
			CLog.error("重新链接了websocket");
		}
	}
	/**
	 * Schedules one reconnect after the given seconds, replacing any pending one; e.g. 5 waits 5000
	 * ms.
	 */
	protected void restartWebsocket(int seconds) {
		if(reconnectTimer!=null) reconnectTimer.cancel();
		// Because the cancel comes first, empty params also drop any pending reconnect.
		if(Rock.isEmpt(websocketparams)) return;
		CLog.debug("登等待"+seconds);
		reconnectTimer = new Timer();
		reconnectTimer.schedule(new TimerTask() {
			public void run() { restartWebsocket();}
		}, seconds*1000);
	}
	
	protected void startWebsocket(String params) {
		websocketparams = params;
		Map<String,String> m = Json.getJsonObject(params);
		// The recid gets _app appended, e.g. 12 becomes 12_app, which is used both in the connect
		// message and as the heartbeat sender.
		String recid = m.get("recid") + "_app";
		String adminid = m.get("adminid");
		String actionname = m.get("actionname");
		String wsurl = m.get("wsurl");
		// The URL arrives base64-encoded in the params.
		wsurl = Jiami.base64decode(wsurl);
		
		// The name is quoted as JSON; the ids are concatenated as they are.
		String sconts = "{\"from\":\"" + recid + "\"";
		sconts +=",\"adminid\":\""+ adminid+"\"";
		sconts +=",\"sendname\":"+ JSONObject.quote(m.get("adminname"));
		sconts +=",\"atype\":\"connect\"}";
		
		final String action = actionname;
		final String sconts2 = sconts;
		final String wsurl2 = wsurl;
		// An open connection is reused and the caller only gets an open broadcast, though the new
		// params are still stored.
		if(websocketOpen){
			broadWebsocket(actionname,"open","");
		}else{
			stopWebsocket();	//关闭还在连接的旧客户端
			webSockets = ClientWebsocket.create(wsurl);
			webSockets.setRecidAndmyid(recid,adminid);
			ClientWebsocketCallBack wmsg = new ClientWebsocketCallBack(){
				public void onOpen(){
					// The identifying connect message is sent first on every open.
					webSockets.send(sconts2);
					websocketOpen = true;
					websocketLoad ++;
					CLog.error("websocket启动"+websocketLoad+"次","websocket");
					broadWebsocket(action,"open","");
					// Stores the params under the websocket key; the stop intent deletes them.
					RCache.save(mContext, Xinhu.SERVICETYPE_WEBSOCKET, websocketparams);
				}
				public void onMessage(String msg){
					websocketOpen = true;
					// Heartbeat echoes are matched by substring and kept out of broadcasts.
					boolean bs = Rock.contain(msg, "rocksystembeat");
					if(bs){
						websocketBeat = 1;
						CLog.error("收到心跳包onMessage："+msg,"websocket");
					}else{
						broadWebsocket(action,"message",msg);
					}
				}
				public void onError(int ei, String em){
					websocketOpen = false;
					CLog.error("错误websocket服务("+ei+")："+wsurl2+"："+em);
					// Send failures (499) retry after 2 seconds and other errors after 5; e.g.
					// library error 500 maps to 5.
					ei = ei == 499 ? 2 : 5;
					if(websocketLoad>0) {
						restartWebsocket(ei);		//连接失败。重新连接
					}
				}
				public void onClose(int ei, String em){
					websocketOpen = false;
					CLog.debug("关闭websocket服务：("+ei+")"+em);
					broadWebsocket(action,"close","");
					// Code 1000 is a normal close; any other code schedules a reconnect in 5
					// seconds if params are still set.
					if(ei!= 1000) restartWebsocket(5);		//非正常关闭。重新连接
				}
			};
			webSockets.setClientWebsocketCallBack(wmsg);
			webSockets.connect();
		}
	}
	protected void stopWebsocket() {
		// The flag is cleared before closing so getState and the callbacks see the change at once.
		websocketOpen = false;
		if(webSockets!=null){
			webSockets.close();	//关闭
			webSockets = null;
		}
	}
	
	protected void broadWebsocket(String actionname, String stype,String socketdata){
		// Empty data becomes {} so the payload built below still has an object to embed.
		if(Rock.isEmpt(socketdata)) socketdata = "{}";
		Boolean boo = false;
		if(stype.equals("message") && !mainOpenBool){
			
			Map<String,String> m = Json.getJsonObject(socketdata);
			final String title = m.get("title");
			final String content = m.get("content");
			String channel = Rock.getMapString(m, "channel");
			if(!Rock.isEmpt(channel)) channel = Jiami.base64decode(channel);
			
			// Messages containing calltonghua go to RCall instead of producing a notification.
			boo = Rock.contain(socketdata,"calltonghua");
			if(boo) RCall.message(mContext, socketdata);

			// Both title and content must be present; content and channel are base64-decoded
			// before display.
			if(!boo&&!Rock.isEmpt(title) && !Rock.isEmpt(content))
				Xinhu.Notification(mContext,title,Jiami.base64decode(content),channel,0,0);
		}
		// Call messages are also broadcast on the call action, whether or not mainOpenBool
		// suppressed notifications.
		if(stype.equals("message")&&Rock.contain(socketdata, "calltonghua")) Xinhu.sendBroadcast(mContext, AA.TONGHUA_ACTION, socketdata);
		if(!Rock.isEmpt(actionname)){
			// The payload is a script-style object literal with single-quoted strings and the raw
			// socket data embedded.
			Xinhu.sendBroadcast(mContext, actionname, "{name:'"+ actionname +"',stype:'websocket',sockettype:'"+stype+"',socketdata:"+socketdata+"}");
		}
	}
}
