/*
 * Runs a one-to-one voice or video call screen, either as caller or as callee, and routes every
 * server reply, timer tick and delayed close through myhandler to onhandleCallback by a what code.
 * A caller taps a call button, and startCall requests thinit. initOkback then stores the channel,
 * token and appid and starts the dial timer. When the peer agrees, via a broadcast to callMessage
 * or an RTC ROOM_IN in onCallBack, startCallOk builds the RTC session. A callee gets a channel in
 * the extras and answers or declines through HTTP requests. The flags isHUtype, isJIETONG,
 * allQuxiao and callOk are shared by all paths, and most endings pass through cancelYan, which
 * closes the screen a second later.
 */
package com.valvivia.xinhuoanew;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.zenlenix.AA;
import com.zenlenix.AR;
import com.zenlenix.CLog;
import com.zenlenix.CallBack;
import com.zenlenix.Json;
import com.zenlenix.RCall;
import com.zenlenix.RPlay;
import com.zenlenix.Rock;
import com.zenlenix.RockHttp;
import com.dialog.Dialog;
import com.valvivia.xinhuoa.BaseActivity;
import com.valvivia.xinhuoa.Xinhu;
import com.valvivia.xinhuRtc.TencentRTC;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.view.RockImageView;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 语音/视频通话
 */
public class TonghuaActivity extends BaseActivity {
	/**
	 * Every status text goes to both title views through setTishi, as the name and face are also
	 * set on paired views.
	 */
	private TextView titletv, titletvs;
	
	/**
	 * startCallcancel finishes at once in state 2 instead of asking the server, and onKeyBack only
	 * cancels a caller screen in state 0 or 2.
	 */
	private int isHUtype = 0; //0初始化，1已点击，2有错误
	/**
	 * One repeating timer serves both the dial countdown (mode 0) and the call clock (mode 1), so
	 * it must be stopped before it is restarted in the other mode.
	 */
	private Timer sTimer = null;
	/**
	 * startStimer sets this to -1 because the first tick fires at once and increments it to 0.
	 */
	private int calltime = 0;
	/**
	 * callOk turns true only at the end of createRTC and gates the mic, speaker and camera
	 * toggles. isCall is false when the extras carry a channel. allQuxiao marks this side as
	 * settled, so later tongyi or jujue broadcasts are ignored on the callee side.
	 */
	private Boolean callOk = false, isCall = true, isJIETONG = false, authBool = false, allQuxiao = false;
	/**
	 * 0 is voice and 1 is video, as getTypes maps it.
	 */
	private int calltype = 0;
	private String toid = "", toname = "", myid = "";
	private String channel = "", channeltoken = "", sdkappid = "";
	/**
	 * Each HTTP request, timer and delayed close passes one of these codes, and onhandleCallback
	 * dispatches on it.
	 */
	private int what_init = 1, what_time = 2, what_jujue=3, what_jieting=4, what_close=5, what_cancel=6, what_guan=7;
	/**
	 * isJujue stops startCalljujue from running twice. vadioBool records whether the local camera
	 * is on and is read by zhuanlocalRomet.
	 */
	private Boolean isJujue = false, vadioBool = true;
	/**
	 * Both views exist only for video calls, as created in createRTC, and zhuanlocalRomet swaps
	 * which field points to which view.
	 */
	private TXCloudVideoView remoteView, localView = null;
	protected BroadcastReceiver tonghuaReceiver;
	
	/**
	 * The paramsstr extra is a JSON string read into a map.
	 */
	@Override
	protected void initCreate(){
		setContentView(R.layout.activity_tonghua);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setNavigationBarColor(Color.parseColor("#555555"));
		}
		Bundle bundle = getIntent().getExtras();

		Map<String, String> da = Json.getJsonObject(bundle.getString("paramsstr"));
		String face = Rock.getMapString(da, "face");
		if(!Rock.isEmpt(face)){
			((RockImageView)findViewById(R.id.face)).setPath(face);
			((RockImageView)findViewById(R.id.faces)).setPath(face);
		}
		toid = Rock.getMapString(da, "id");
	    myid  = Rock.getMapString(da, "myid");
	    toname = Rock.getMapString(da, "name");
	    titletv = findViewById(R.id.title);
	    titletvs = findViewById(R.id.titles);

	    String channels = Rock.getMapString(da, "channel");
	    String type = Rock.getMapString(da, "type");
	    // A non-empty channel means an invitation was received, so this screen is the callee.
	    // Integer.parseInt throws if type is empty or not numeric.
	    if(!Rock.isEmpt(channels)){
	    	isCall = false;
	     	channel = channels;
	     	calltype = Integer.parseInt(type);
		}
	    // The screen closes before registering if RCall.isOpen rules it out: 2 for a caller, 0 for
	    // a callee.
	    if(isCall){
	    	if(RCall.isOpen==2){
	    		cancel();
	    		return;
			}
		}else{
	    	if(RCall.isOpen==0){
	    		cancel();
	    		return;
			}
		}
	    // Paired with RCall.unregCall in onDestroy.
	    RCall.regCall(this);
	    ((TextView)findViewById(R.id.name)).setText(toname);
	    ((TextView)findViewById(R.id.names)).setText(toname);
	    
	    // All buttons share one listener, and onViewClick dispatches on the view id.
	    findViewById(R.id.btn_yuyin).setOnClickListener(OnViewClickListener);
	    findViewById(R.id.btn_shipin).setOnClickListener(OnViewClickListener);
	    findViewById(R.id.back).setOnClickListener(OnViewClickListener);
	    
	    findViewById(R.id.btn_cancel).setOnClickListener(OnViewClickListener);
	    findViewById(R.id.btn_maike).setOnClickListener(OnViewClickListener);
	    findViewById(R.id.btn_yangsq).setOnClickListener(OnViewClickListener);
	    findViewById(R.id.btn_vadio).setOnClickListener(OnViewClickListener);
	    findViewById(R.id.btn_zhuan).setOnClickListener(OnViewClickListener);
	    findViewById(R.id.btn_quxiao).setOnClickListener(OnViewClickListener);
	    findViewById(R.id.btn_tongyi).setOnClickListener(OnViewClickListener);
	    findViewById(R.id.btn_jujue).setOnClickListener(OnViewClickListener);
	    findViewById(R.id.zongmain).setOnClickListener(OnViewClickListener);
		findViewById(R.id.btn_callcancal).setOnClickListener(OnViewClickListener);
	    
	    Rock.setBackground(findViewById(R.id.btn_yuyin), 180,"#ff6600");
	    Rock.setBackground(findViewById(R.id.btn_shipin), 180,"#339933");
	    Rock.setBackground(findViewById(R.id.btn_tongyi), 180,"#339933");
		Rock.setBackground(findViewById(R.id.btn_cancel), 180,"#D9534F");
	    Rock.setBackground(findViewById(R.id.btn_quxiao), 180,"#D9534F");
	    Rock.setBackground(findViewById(R.id.btn_jujue), 180,"#D9534F");
	    Rock.setBackground(findViewById(R.id.btn_callcancal), 180,"#D9534F");

	    Rock.setBackground(findViewById(R.id.btn_maike), 180,"#666666");
		Rock.setBackground(findViewById(R.id.btn_yangsq), 180,"#666666");
		Rock.setBackground(findViewById(R.id.btn_vadio), 180,"#666666");
		
		// authBool stays false until both grants arrive, so dialing or accepting shows an alert
		// meanwhile.
		checkPermission();
 		
	    Xinhu.NotificationcancelAll(this);
	    if(!isCall){
	    	beiCall();
		}
	    // Messages for this action reach onBroadcastReceiver and are parsed by callMessage.
	    addEventListener(AA.TONGHUA_ACTION, "");
	}

	/**
	 * Stopping the timer keeps ticks from posting to the handler after the screen is gone.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		stopStimer();
		RCall.unregCall(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		CLog.debug("打开？");
	}


	/**
	 * The notification appears only while connected, and onResume clears it again.
	 */
	@Override//最小化时发送通知
	protected void onPause() {
		super.onPause();
		if(isJIETONG){
			Xinhu.Notification(this, "正在"+getTypes()+"通话","正在与"+toname+getTypes()+"通话...","",-1,0);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Xinhu.NotificationcancelAll(this);
	}
	
	/**
	 * what_time carries the timer mode in code. what_init is split by Json.strParse into a success
	 * map for initOkback or an error string for initError.
	 */
	@Override
	protected void onhandleCallback(int what, int code, String data) {
		super.onhandleCallback(what, code, data);
		if(what==what_time){
			startStimers(code);
			return;
		}
		if(what==what_init){
			Json.strParse(code, data, new CallBack() {
				@Override
				public void backMap(Map<String, String> da) {
					initOkback(da);
				}
			}, new CallBack() {
				@Override
				public void backstr(String str) {
					initError(str);
				}
			});
		}
		if(what==what_jujue){
			beiJujueb(data, code);
		}
		if(what==what_close){
			cancel();
		}
		if(what==what_cancel){
			startCallcancels();
		}
		if(what==what_guan){
			startCallguans();
		}
		if(what==what_jieting){
			beiTongyis(data, code);
		}
	}
	
	/**
	 * Setting state 2 lets the next cancel finish the screen directly.
	 */
	private void initError(String msg){
		setTishi(msg);
		RPlay.stop();
		isHUtype = 2;
	}
	
	private void stopStimer(){
		if(sTimer!=null){
			sTimer.cancel();
		}
		sTimer = null;
	}
	
	private String getTypes(){
		return calltype==0 ? "语音" : "视频";
	}
	
	
	/**
	 * The mode is captured in the task, and the first tick runs immediately, then one runs every
	 * 1000 ms. A cancelled Timer cannot schedule again, which is why stopStimer nulls the field
	 * before a new Timer is made here.
	 */
	private void startStimer(final int code){
		if(sTimer==null) {
			sTimer = new Timer();
		}
		calltime = -1;
        sTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            	Rock.sendHandler(myhandler, what_time, "", code);
            }
        }, 0, 1000);
	}
	
	/**
	 * In mode 0, calltime reaches 31 on the 32nd tick, about 31 seconds in, and
	 * startCallcancel(false) stops the timer and cancels. In mode 1 the clock shows
	 * minutes:seconds, so calltime 125 gives h=2, s=5 and "02:05". At 100 minutes and beyond, the
	 * first field grows past two digits.
	 */
	private void startStimers(int code){
		calltime++;
		if(code==0){
			setTishi(getTypes()+"拨号中...已等待"+calltime+"秒");
			if(calltime>30){
				startCallcancel(false);
			}
		}
		if(code==1){//计时
			int h = calltime/60;
			int s = calltime-h*60;
			String hms = "";
			if(h<10){
				hms="0"+h+"";
			}else{
				hms = h+"";
			}
			String sms = "";
			if(s<10){
				sms="0"+s;
			}else{
				sms = s+"";
			}
			setTishi(getTypes() +"通话中(" +hms+":" +sms+")");
		}
	}
	
	private void setTishi(String msg){
		titletv.setText(msg);
		titletvs.setText(msg);
	}


	private void cancelCall(){
		setTishi("对方无应答，已取消");
		Rock.Toast(this,"对方无应答，已取消");
		cancel();
	}
	
	/**
	 * Each id is tested separately. Back finishes without telling the server, and the three cancel
	 * buttons share startCallcancel(true). txcvv_main_localv gets a listener only in video calls.
	 */
	@Override
	protected void onViewClick(View v) {
		int id = v.getId();
		if(id==R.id.back){
			finish();
		}
		if(id==R.id.btn_quxiao||id==R.id.btn_cancel||id==R.id.btn_callcancal){
			startCallcancel(true);
		}
		if(id==R.id.btn_yuyin){
			startCall(0);
		}
		if(id==R.id.btn_shipin){
			startCall(1);
		}
		if(id==R.id.btn_maike){
			changemaike();
		}
		if(id==R.id.btn_yangsq){
			changeyangsq();
		}
		if(id==R.id.btn_vadio){
			changevadio();
		}

		if(id==R.id.btn_jujue){
			beiJujue();
		}
		if(id==R.id.btn_tongyi){
			beiTongyi();
		}
		if(id==R.id.zongmain){
			hideBtn();
		}
		if(id==R.id.btn_zhuan){//翻转摄像头
			zhuanCarme();
		}
		if(id==R.id.txcvv_main_localv){
			zhuanlocalRomet();
		}
	}
	
	/**
	 * stopServer pairs with startServer and calls the same service with another type and an empty
	 * URL.
	 */
	private void allStop(){
		stopStimer();
		RPlay.stop();
		stopServer();
	}
	
	/**
	 * The RTC session is stopped only when still connected. startCallguan clears isJIETONG first,
	 * so startCallguans stops RTC itself.
	 */
	private void cancel(){
		allStop();
		if(isJIETONG){
			TencentRTC.stop();
		}
		isJIETONG = false;
		finish();
	}

	private void stopServer(){
		Xinhu.startService(this,Xinhu.SERVICETYPE_TONGHUAE,"");
	}

	//拨号，type： 0语音：1视频
	private void startCall(int types){
		// A request goes out with the peer id, call type and rtctype=1, and its reply returns as
		// what_init. Hiding back leaves the cancel buttons and onKeyBack as the exits while
		// dialing.
		if(!authBool){
			Dialog.alert(this, "未开启相应权限，无法使用");
			return;
		}
		calltype = types;
		isHUtype = 1;
		setTishi((types==0 ? "语音" : "视频")+"拨号初始化中...");
		RockHttp.get(Rock.getApiUrls("tonghua","thinit"), myhandler, what_init, "id="+toid+"&type="+types+"&rtctype=1" ,null);
		
		findViewById(R.id.back).setVisibility(View.GONE);
		findViewById(R.id.btn_callstart).setVisibility(View.GONE);
		findViewById(R.id.btn_callcancals).setVisibility(View.VISIBLE);
	}
	
	//已接通，显示通话中按钮
    private void btnShow(){
    	// For voice the video controls stay hidden. For video the name block is swapped for the
    	// alternate one.
    	findViewById(R.id.btn_callcancals).setVisibility(View.GONE);
    	findViewById(R.id.btn_callone).setVisibility(View.VISIBLE);
    	
    	if(calltype==0){
    		findViewById(R.id.btn_vadiom).setVisibility(View.GONE);
    		findViewById(R.id.btn_quxiaom).setVisibility(View.VISIBLE);
    	}else {
    		findViewById(R.id.btn_shipinm).setVisibility(View.VISIBLE);
    		findViewById(R.id.namediv).setVisibility(View.GONE);
    		findViewById(R.id.namedivs).setVisibility(View.VISIBLE);
    	}
    }

	/**
	 * RTC events go to onCallBack. For video, local preview fills txcvv_main_localv, and remote
	 * video for "rock"+toid fills zongmain. The join uses the appid, token and channel from the
	 * init or jietong reply.
	 */
	private void createRTC(){
		TencentRTC.create(this, new CallBack() {
			@Override
			public void back(int code, String msg) {
				onCallBack(code, msg);
			}
		});
		TencentRTC.startlocalAudio();
		
		if(calltype==1){//视频
			localView = new TXCloudVideoView(this);
			localView.setLayoutParams(new ViewGroup.LayoutParams(-1,-1));
            LinearLayout localVadio = (LinearLayout)findViewById(R.id.txcvv_main_localv);
            localVadio.addView(localView);
			TencentRTC.startlocalVideo(localView,true);
			
			remoteView = new TXCloudVideoView(this);
			remoteView.setLayoutParams(new ViewGroup.LayoutParams(-1,-1));
            ((LinearLayout) findViewById(R.id.zongmain)).addView(remoteView);
            TencentRTC.startRemoteVideo(remoteView, "rock"+toid);
			findViewById(R.id.txcvv_main_localv).setOnClickListener(OnViewClickListener);
		}
		
		TencentRTC.joinChannel(sdkappid,myid,channel,channeltoken);
		callOk = true;
	}

	/**
	 * Each view is restarted with the other stream, then the fields are swapped so later camera
	 * toggles target the view now showing the local stream. With the camera off, only the remote
	 * stream moves.
	 */
	private void zhuanlocalRomet(){
		if(vadioBool){//摄像头已开时
			TencentRTC.startlocalVideo(remoteView,TencentRTC.isqianVideo);
		}
		TencentRTC.startRemoteVideo(localView,"rock"+toid);
		TXCloudVideoView vw = localView;
		localView = remoteView;
		remoteView = vw;
	}
	
	//初始化成功，获取sdkappid等信息
	private void initOkback(Map<String, String> da){
		channel = da.get("channel");
		channeltoken = da.get("token");
		sdkappid = da.get("appid");
		// Cancel was tapped while init was pending: cancel the channel now given.
		if(allQuxiao){
			startCallcancel(true);
			return;
		}
		// The dial timer runs in mode 0 alongside a looping ring, and startServer is given the
		// channel just received.
		startStimer(0);
		RCall.play(this,"call.mp3", true);
		startServer();
	}
	
	@Override
	protected void onBroadcastReceiver(String msg) {
		CLog.error("收到电话："+msg);
		callMessage(Json.getJsonObject(msg));
	}
	
	/**
	 * cancel ends either side and closes after one second. For a caller, tongyi and jujue are the
	 * peer's answer. For a callee, they mean another device answered first, unless this side
	 * already acted. jiesu ends a connected call. call closes a caller screen only while nothing
	 * has been dialed.
	 */
	private void callMessage(Map<String,String> da){
		String calltypes = Rock.getMapString(da,"calltype");
		if(Rock.equals(calltypes,"cancel")){//cancel取消，都有
			setTishi("对方已取消");
			allStop();
			findViewById(R.id.btn_calljie).setVisibility(View.GONE);
			allQuxiao = true;
			cancelYan();
		}
		if(isCall){//主动拨号时，会有
			if(Rock.equals(calltypes,"tongyi")){
				startCallOk();
			}
			if(Rock.equals(calltypes,"jujue")){
				startCalljujue();
			}
		}else{//被动时，另端接听
			if(!allQuxiao&&Rock.equals(calltypes,"tongyi")){
				allStop();
				cancelYan();
				findViewById(R.id.btn_calljie).setVisibility(View.GONE);
				setTishi("已在另端接听");
			}
			if(!allQuxiao&&Rock.equals(calltypes,"jujue")){
				allStop();
				cancelYan();
				findViewById(R.id.btn_calljie).setVisibility(View.GONE);
				setTishi("已在另端拒绝");
			}
		}
		if(Rock.equals(calltypes,"jiesu")){
			findViewById(R.id.btn_callone).setVisibility(View.GONE);
			startCalljiesu(false);
		}
		if(Rock.equals(calltypes,"call")&&isCall){
			if(isHUtype==0){
				cancel();
			}
		}
	}
	
	//点击取消
	private void startCallcancel(Boolean biaos){
		// When cancel is tapped before init replies, channel is still empty here. allQuxiao makes
		// initOkback repeat the cancel with the real channel. biaos false adds the no-answer
		// prefix used by the timeout. state=3 is sent, and a connected call hangs up instead.
		if(isHUtype==2){//初始化出错时直接取消
			cancel();
			return;
		}
		stopStimer();
		if(!isJIETONG){
			allQuxiao = true;
			setTishi((biaos ? "" : "无人接听")+"取消呼叫中...");
			RPlay.stop();
			RockHttp.get(Rock.getApiUrls("tonghua","cancel"), myhandler, what_cancel, "channel="+channel+"&state=3" ,null);
		}else{
			startCallguan();
		}
	}
	
	//取消成功
	private void startCallcancels(){
		// Reply to the cancel request, and the screen closes one second later.
		setTishi("已取消呼叫");
		cancelYan();
	}
	
	/**
	 * ROOM_IN may arrive after a tongyi broadcast, and the isJIETONG guard in startCallOk absorbs
	 * the duplicate.
	 */
	private void onCallBack(int code, String msg){
		if(code==RCall.ROOM_IN){
			startCallOk();
		}
		if(code==RCall.ROOM_OUT){
			startCalljiesu(false);
		}
	}
	
	/**
	 * Tapping the main area toggles the in-call bar, but only while connected.
	 */
	private void hideBtn(){
		if(isJIETONG){
			View v = findViewById(R.id.btn_callone);
			if(v.getVisibility()==View.VISIBLE){
				v.setVisibility(View.GONE);
			}else{
				v.setVisibility(View.VISIBLE);
			}
		}
	}
	
	//已接通
	private void startCallOk(){
		// Returns early if already connected. Otherwise it builds the UI and RTC, swaps the dial
		// timer for the call clock and re-reports the channel through startServer.
		if(isJIETONG){
			return;
		}
		btnShow();
		createRTC();
		setTishi("已接通，通话中...");
		stopStimer();
		RPlay.stop();
		startStimer(1);
		isJIETONG = true;
		startServer();
	}
	
	private void startServer(){
		String url = Rock.getApiUrls("tonghua","state")+"&channel="+channel;
		Xinhu.startService(this,Xinhu.SERVICETYPE_TONGHUA,url);
	}
	
	//被结束
	private void startCalljiesu(Boolean biaos){
		// It does nothing unless connected. Every shown caller passes false, so the screen closes
		// after one second.
		if(!isJIETONG){
			return;
		}
		setTishi("通话已结束");
		isJIETONG = false;
		TencentRTC.stop();
		stopStimer();
		if(!biaos){
			cancelYan();
		}
	}
	
	//被拒绝
	private void startCalljujue(){
		// The guard keeps a repeated jujue from scheduling a second close.
		if(isJujue){
			return;
		}
		setTishi("对方拒绝通话");
		isJujue = true;
		stopStimer();
		cancelYan();
	}
	
	/**
	 * The current state is read from the label text rather than a field, so label and mute state
	 * must change together.
	 */
	private void changemaike(){
		if(!callOk){
			return;
		}
		TextView msg = (TextView)findViewById(R.id.btn_maikemsg);
		TextView icon = (TextView)findViewById(R.id.btn_maikeicon);
		if(Rock.contain(msg.getText().toString(),"已开")){
			msg.setText("麦克风已关");
			icon.setText(AR.getString("icon_maikfx"));
			TencentRTC.mTRTCCloud.muteLocalAudio(true);
		}else{
			msg.setText("麦克风已开");
			icon.setText(AR.getString("icon_maikf"));
			TencentRTC.mTRTCCloud.muteLocalAudio(false);
		}
	}
	
	private void changeyangsq(){
		if(!callOk){
			return;
		}
		TextView msg = (TextView)findViewById(R.id.btn_yangsqmsg);
		TextView icon = (TextView)findViewById(R.id.btn_yangsqicon);
		if(Rock.contain(msg.getText().toString(),"已开")){
			msg.setText("扬声器已关");
			icon.setText(AR.getString("icon_shengx"));
			TencentRTC.setAudioRoute(1); //设置为听筒播放
		}else{
			msg.setText("扬声器已开");
			icon.setText(AR.getString("icon_sheng"));
			TencentRTC.setAudioRoute(0);//设置为扬声器播放
		}
	}

	//摄像头开关
	private void changevadio(){
		// vadioBool mirrors the label so zhuanlocalRomet knows whether to restart local video.
		if(!callOk){
			return;
		}
		TextView msg = (TextView)findViewById(R.id.btn_vadiomsg);
		TextView icon = (TextView)findViewById(R.id.btn_vadioicon);
		if(Rock.contain(msg.getText().toString(),"已开")){
			msg.setText("摄像头已关");
			icon.setText(AR.getString("icon_vadiox"));
			vadioBool = false;
			TencentRTC.stoplocalVideo();
		}else{
			msg.setText("摄像头已开");
			icon.setText(AR.getString("icon_vadio"));
			vadioBool = true;
			TencentRTC.startlocalVideo(localView,TencentRTC.isqianVideo);
		}
	}

	//转摄像头
	private void zhuanCarme(){
		// Only with the camera on, local video restarts on localView with the opposite of
		// TencentRTC.isqianVideo.
		if(!callOk){
			return;
		}
		TextView msg = (TextView)findViewById(R.id.btn_vadiomsg);
		if(Rock.contain(msg.getText().toString(),"已开")){
			if(TencentRTC.isqianVideo){
				TencentRTC.startlocalVideo(localView,false);
			}else{
				TencentRTC.startlocalVideo(localView,true);
			}
		}
	}
	
	/**
	 * Back does nothing for a callee or while a dial is pending.
	 */
	@Override
	protected void onKeyBack() {
		if(isHUtype==0||isHUtype==2){
			if(isCall){
				cancel();
			}
		}
	}
	
	/**
	 * The one-second delay leaves the final status visible. The one-shot timer cancels itself, and
	 * what_close leads to cancel, which runs allStop again and finishes.
	 */
	private void cancelYan(){
		stopServer();
		final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
            	Rock.sendHandler(myhandler, what_close, "", 0);
            	timer.cancel();
            }
        }, 1000);
	}
	
	///////////////////////////////////////////////////////////////////////////////
	//////////////////////////////被拨号
	//////////////////////////////////////////////////////////////////////////////
	//显示对方的通话邀请
	private void beiCall(){
		// Reports the channel from the extras to the service, and the incoming ring plays only if
		// RPlay is not already playing.
		setTishi("邀请与您"+getTypes()+"通话");
		findViewById(R.id.btn_callstart).setVisibility(View.GONE);
		findViewById(R.id.btn_calljie).setVisibility(View.VISIBLE);
		findViewById(R.id.back).setVisibility(View.GONE);
		startServer();
		if(!RPlay.isPlay()){
			RCall.playCallIn(this);
		}
	}

	/**
	 * allQuxiao is set before the request so tongyi or jujue broadcasts from another device are
	 * ignored. state=2 is sent, and the reply returns as what_jujue.
	 */
	private void beiJujue(){
		allQuxiao = true;
		findViewById(R.id.btn_calljie).setVisibility(View.GONE);
		setTishi("拒绝中...");
		RPlay.stop();
		RockHttp.get(Rock.getApiUrls("tonghua","jie"), myhandler, what_jujue, "channel="+channel+"&state=2" ,null);
	}
	
	/**
	 * Success or error, the status is shown and the screen closes one second later.
	 */
	private void beiJujueb(String data, int code){
		Json.strParse(code, data, new CallBack() {
			@Override
			public void backMap(Map<String, String> da) {
				setTishi("已拒绝通话");
				cancelYan();
			}
		}, new CallBack() {
			@Override
			public void backstr(String str) {
				setTishi(str);
				cancelYan();
			}
		});
		
	}
	
	/**
	 * Needs authBool like startCall. state=1 is sent, and the reply returns as what_jieting with
	 * the token and appid.
	 */
	private void beiTongyi(){
		if(!authBool){
			Dialog.alert(this, "未开启权限，无法通话，请拒绝");
			return;
		}
		allQuxiao = true;
		findViewById(R.id.btn_calljie).setVisibility(View.GONE);
		setTishi("接通中...");
		RPlay.stop();
		RockHttp.get(Rock.getApiUrls("tonghua","jietong"), myhandler, what_jieting, "channel="+channel+"&state=1" ,null);
	}

	private void beiTongyis(String data, int code){
		Json.strParse(code, data, new CallBack() {
			@Override
			public void backMap(Map<String, String> da) {
				beiTongyiss(da);
			}
		}, new CallBack() {
			@Override
			public void backstr(String str) {
				setTishi(str);
				cancelYan();
			}
		});
	}
	
	/**
	 * The channel already came from the extras, so only the token and appid are taken before
	 * connecting.
	 */
	private void beiTongyiss(Map<String, String> da){
		channeltoken = Rock.getMapString(da, "token");
		sdkappid = Rock.getMapString(da, "appid");
		startCallOk();
	}
	
	/**
	 * isJIETONG is cleared first, so a later jiesu broadcast or ROOM_OUT makes startCalljiesu
	 * return early. gua.mp3 plays once, and the jiesu request carries the channel and toid.
	 */
	private void startCallguan(){
		findViewById(R.id.btn_callone).setVisibility(View.GONE);
		setTishi("挂断中...");
		isJIETONG = false;
		RCall.play(this,"gua.mp3", false);
		RockHttp.get(Rock.getApiUrls("tonghua","jiesu"), myhandler, what_guan, "channel="+channel+"&toid="+toid ,null);
	}
	/**
	 * RTC is stopped here because cancel skips it once isJIETONG is false.
	 */
	private void startCallguans(){
		setTishi("通话已结束");
		TencentRTC.stop();
		cancelYan();
	}
	
	
    //检查权限
	private void checkPermission(){
		// Microphone is requested first. Camera is checked only after the microphone is granted.
		if(!Rock.checkPermission(this, Manifest.permission.RECORD_AUDIO)){
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO},AA.PERMISSION_RECORD_AUDIO);
		}else{
			checkPermissions();
		}
	}
	/**
	 * authBool is set only when the camera is also granted, so voice calls need it too.
	 */
	private void checkPermissions(){
		if(!Rock.checkPermission(this, Manifest.permission.CAMERA)){
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},AA.PERMISSION_CAMERA);
		}else{
			authBool = true;
		}
	}
	
	//权限回调
	@Override
	protected Boolean onRequestPermissions(int requestCode, int grantResult){
		// A denied microphone ends the chain, so authBool stays false.
		if(requestCode==AA.PERMISSION_RECORD_AUDIO){
			// A denied camera leaves authBool false in the same way, blocking both dialing and
			// accepting.
			if(grantResult==PackageManager.PERMISSION_DENIED){
				Dialog.alert(this, "拒绝了权限，无法使用麦克风功能");
	        }
	        if(grantResult==PackageManager.PERMISSION_GRANTED){
	        	checkPermissions();
	        }
		}
		if(requestCode==AA.PERMISSION_CAMERA){
	        if(grantResult==PackageManager.PERMISSION_DENIED){
				Dialog.alert(this, "拒绝了权限，无法使用摄像头功能");
	        }
	        if(grantResult==PackageManager.PERMISSION_GRANTED){
	        	authBool = true;
	        }
		}
        return true;
	}
	

}
