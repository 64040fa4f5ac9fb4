/*
 * Runs a one-to-one voice or video call screen, either as the caller or as the callee. A non-empty
 * channel in the launch params makes it the callee. The caller picks voice or video and asks the
 * server to set the call up, then rings with a one-second timer until the peer accepts or about 30
 * seconds pass. The callee's buttons send accept or reject requests instead. HTTP replies and
 * timer ticks come back through onhandleCallback by their what_* code, and peer events arrive as
 * broadcasts in callMessage. The flags isJIETONG, allQuxiao and isHUtype decide which path runs,
 * and most endings go through cancelYan, which closes the screen one second later.
 */
package com.valvivia.xinhuoa;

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
import com.valvivia.xinhuRtc.TencentRTC;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.view.RockImageView;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class TonghuaActivity extends BaseActivity {
	private TextView titletv,titletvs;
	protected BroadcastReceiver tonghuaReceiver;
	/**
	 * Set to false in initCreate when the launch params carry a channel.
	 */
	private Boolean isCall = true;// 是否为主叫方
	private int calltype = 0; // 0语音1视频
	private int calltime = 0;
	/**
	 * Only initError sets 2. In that state, cancelling or pressing back just closes the screen.
	 */
	private int isHUtype = 0; // 0未拨号，1拨号中，2出错
	/**
	 * Shared by the ringing timer and the talk-time timer. stopStimer nulls it so that the next
	 * startStimer creates a fresh Timer.
	 */
	private Timer sTimer = null;
	/**
	 * Set only by createRTC. Until then the mic, speaker, camera and flip buttons do nothing.
	 */
	private Boolean callOk = false;
	/**
	 * True only while connected. It guards startCallOk against running twice and decides whether
	 * cancelling means hang up or withdraw.
	 */
	private Boolean isJIETONG = false;
	private Boolean authBool = false;
	/**
	 * Set once this side has cancelled, rejected or accepted, or the peer cancelled. The callee
	 * then ignores later tongyi/jujue broadcasts, and a late init reply cancels at once.
	 */
	private Boolean allQuxiao = false;
	private String toid = "", toname = "", myid = "", channel = "", channeltoken = "", sdkappid = "";
	/**
	 * Handler message codes. Each HTTP request or timer passes one, and onhandleCallback routes on
	 * it.
	 */
	private int what_init = 1, what_time = 2,what_jujue=3,what_jieting=4,what_close=5,what_cancel=6,what_guan=7;
	private Boolean isJujue=false;
	@Override
	protected void initCreate() {
		setContentView(AR.getlayoutID("activity_tonghua"));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setNavigationBarColor(Color.parseColor("#555555"));
		}
		Bundle bd = getIntent().getExtras();
		// The params arrive as one JSON string in the extra paramsstr. Missing extras would throw
		// here.
		Map<String, String> mapk = Json.getJsonObject(bd.getString("paramsstr"));
		String face = Rock.getMapString(mapk, "face");
		if (!Rock.isEmpt(face)) {
			((RockImageView) findViewById(AR.getID("face"))).setPath(face);
			((RockImageView) findViewById(AR.getID("faces"))).setPath(face);
		}
		toid = Rock.getMapString(mapk, "id");
		myid = Rock.getMapString(mapk, "myid");
		toname = Rock.getMapString(mapk, "name");
		titletv = (TextView) findViewById(AR.getID("title"));
		titletvs = (TextView) findViewById(AR.getID("titles"));
		// This local shadows the field and is copied into it only for incoming calls.
		String channel = Rock.getMapString(mapk, "channel");
		String type = Rock.getMapString(mapk, "type");
		if (!Rock.isEmpt(channel)) {
			isCall = false;
			this.channel = channel;
			// A non-numeric type would throw NumberFormatException.
			calltype = Integer.parseInt(type);
		}
		// The screen closes before registering: for a caller when RCall.isOpen is 2, for a callee
		// when it is 0.
		if (isCall) {
			if (RCall.isOpen == 2) {
				cancel();
				return;
			}
		} else {
			if (RCall.isOpen == 0) {
				cancel();
				return;
			}
		}
		// Paired with unregCall in onDestroy.
		RCall.regCall(this);
		((TextView) findViewById(AR.getID("name"))).setText(toname);
		((TextView) findViewById(AR.getID("names"))).setText(toname);
		findViewById(AR.getID("btn_yuyin")).setOnClickListener(OnViewClickListener);
		findViewById(AR.getID("btn_shipin")).setOnClickListener(OnViewClickListener);
		findViewById(AR.getID("back")).setOnClickListener(OnViewClickListener);
		findViewById(AR.getID("btn_cancel")).setOnClickListener(OnViewClickListener);
		findViewById(AR.getID("btn_maike")).setOnClickListener(OnViewClickListener);
		findViewById(AR.getID("btn_yangsq")).setOnClickListener(OnViewClickListener);
		findViewById(AR.getID("btn_vadio")).setOnClickListener(OnViewClickListener);
		findViewById(AR.getID("btn_zhuan")).setOnClickListener(OnViewClickListener);
		findViewById(AR.getID("btn_quxiao")).setOnClickListener(OnViewClickListener);
		findViewById(AR.getID("btn_tongyi")).setOnClickListener(OnViewClickListener);
		findViewById(AR.getID("btn_jujue")).setOnClickListener(OnViewClickListener);
		findViewById(AR.getID("zongmain")).setOnClickListener(OnViewClickListener);
		findViewById(AR.getID("btn_callcancal")).setOnClickListener(OnViewClickListener);
		Rock.setBackground(findViewById(AR.getID("btn_yuyin")), 180, "#ff6600");
		Rock.setBackground(findViewById(AR.getID("btn_shipin")), 180, "#339933");
		Rock.setBackground(findViewById(AR.getID("btn_tongyi")), 180, "#339933");
		Rock.setBackground(findViewById(AR.getID("btn_cancel")), 180, "#D9534F");
		Rock.setBackground(findViewById(AR.getID("btn_quxiao")), 180, "#D9534F");
		Rock.setBackground(findViewById(AR.getID("btn_jujue")), 180, "#D9534F");
		Rock.setBackground(findViewById(AR.getID("btn_callcancal")), 180, "#D9534F");
		Rock.setBackground(findViewById(AR.getID("btn_maike")), 180, "#666666");
		Rock.setBackground(findViewById(AR.getID("btn_yangsq")), 180, "#666666");
		Rock.setBackground(findViewById(AR.getID("btn_vadio")), 180, "#666666");
		// startCall and beiTongyi refuse to proceed while the permission result has left authBool
		// false.
		checkPermission();
		Xinhu.NotificationcancelAll(this);
		// An incoming call goes straight into the ringing state without any button press.
		if (!isCall) {
			beiCall();
		}
		// Broadcasts under TONGHUA_ACTION arrive in onBroadcastReceiver.
		addEventListener(AA.TONGHUA_ACTION, "");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the ticks so nothing keeps posting to the handler after the screen is gone.
		stopStimer();
		RCall.unregCall(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		CLog.debug("打开？");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// While connected, leaving the screen posts an ongoing-call notification, and onResume
		// clears it.
		if (isJIETONG) {
			Xinhu.Notification(this, "正在" + getTypes() + "通话", "正在与" + toname + getTypes() + "通话...", "", -1, 0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Xinhu.NotificationcancelAll(this);
	}

	@Override
	protected void onhandleCallback(int code, int type, String msg) {
		super.onhandleCallback(code, type, msg);
		// For timer ticks, type carries the timer mode: 0 for ringing, 1 for talking.
		if (code == what_time) {
			startStimers(type);
			return;
		}
		if (code == what_init) {
			// Json.strParse sends a parsed map to the first callback and an error string to the
			// second.
			Json.strParse(type, msg, new CallBack() {
				@Override
				public void backMap(Map<String, String> mapk) {
					initOkback(mapk);
				}
			}, new CallBack() {
				@Override
				public void backstr(String msg) {
					initError(msg);
				}
			});
		}
		if(code==what_jujue) {
			beiJujueb(msg,type);
		}
		if(code==what_close) {
			cancel();
		}
		if(code==what_cancel) {
			startCallcancels(); 
		}
		if(code==what_guan) {
			startCallguans();
		}
		if(code==what_jieting) {
			beiTongyis(msg,type);
		}
	}

	private void initError(String msg) {
		setTishi(msg);
		RPlay.stop();
		isHUtype = 2;
	}

	private void stopStimer() {
		if (sTimer != null)
			sTimer.cancel();
		// java.util.Timer cannot be scheduled again after cancel(), so the field must be cleared.
		sTimer = null;
	}

	private String getTypes() {
		return calltype == 0 ? "语音" : "视频";
	}

	private void startStimer(int type) {
		if (sTimer == null)
			sTimer = new Timer();
		// The first tick fires immediately and startStimers increments before showing, so the
		// first value shown is 0, then 1 a second later.
		calltime = -1;
		sTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// This runs on the Timer thread, so the tick is posted to the handler instead of
				// touching views.
				Rock.sendHandler(myhandler, what_time, "", type);
			}
		}, 0, 1000);
	}

	private void startStimers(int type) {
		calltime++;
		if (type == 0) {
			setTishi(getTypes() + "拨号中...已等待" + calltime + "秒");
			// The 31st tick after start (calltime 31) treats the call as unanswered.
			// startCallcancel stops the timer, so this fires once.
			if (calltime > 30) {
				startCallcancel(false);
			}
		}
		if (type == 1) {
			// Example: calltime 125 gives fen 2 and miao 5, shown as "02:05". Minutes keep growing
			// past 59.
			int fen = calltime / 60;
			int miao = calltime - fen * 60;
			String s1 = fen < 10 ? "0" + fen : "" + fen;
			String s2 = miao < 10 ? "0" + miao : "" + miao;
			setTishi(getTypes() + "通话中(" + s1 + ":" + s2 + ")");
		}
	}

	private void setTishi(String tishi) {
		titletv.setText(tishi);
		titletvs.setText(tishi);
	}

	private void cancelCall() {
		setTishi("对方无应答，已取消");
		Rock.Toast(this, "对方无应答，已取消");
		cancel();
	}

	@Override
	protected void onViewClick(View v) {
		// The checks are independent ifs comparing against ids resolved by name at run time.
		int vid = v.getId();
		if (vid == AR.getID("back")) {
			finish();
		}
		// All three cancel buttons share one path, which either withdraws or hangs up depending on
		// isJIETONG.
		if (vid == AR.getID("btn_quxiao") || vid == AR.getID("btn_cancel") || vid == AR.getID("btn_callcancal")) {
			startCallcancel(true);
		}
		if (vid == AR.getID("btn_yuyin")) {
			startCall(0);
		}
		if (vid == AR.getID("btn_shipin")) {
			startCall(1);
		}
		if (vid == AR.getID("btn_maike")) {
			changemaike();
		}
		if (vid == AR.getID("btn_yangsq")) {
			changeyangsq();
		}
		if (vid == AR.getID("btn_vadio")) {
			changevadio();
		}
		if (vid == AR.getID("btn_jujue")) {
			beiJujue();
		}
		if (vid == AR.getID("btn_tongyi")) {
			beiTongyi();
		}
		if (vid == AR.getID("zongmain")) {
			hideBtn();
		}
		if(vid == AR.getID("btn_zhuan")) {
			zhuanCarme();
		}
		// This view only gets a click listener in createRTC for video calls.
		if(vid == AR.getID("txcvv_main_localv")) {
			zhuanlocalRomet();
		}
	}

	/**
	 * Stops the ring timer and sound, and sends SERVICETYPE_TONGHUAE with an empty url through
	 * stopServer.
	 */
	private void allStop() {
		stopStimer();
		RPlay.stop();
		stopServer();
	}

	private void cancel() {
		allStop();
		// The RTC session is only stopped when one is connected.
		if (isJIETONG)
			TencentRTC.stop();
		isJIETONG = false;
		finish();
	}
	private void stopServer() {
		Xinhu.startService(this,Xinhu.SERVICETYPE_TONGHUAE,"");
	}
	private void startCall(final int type) {
		if (!authBool) {
			Dialog.alert(this, "未开启相应权限，无法使用");
			return;
		}
		// isHUtype 1 makes onKeyBack ignore back while the init request is pending.
		calltype = type;
		isHUtype = 1;
		setTishi((type == 0 ? "语音" : "视频") + "拨号初始化中...");
		// The reply comes back as what_init and lands in initOkback or initError.
		RockHttp.get(Rock.getApiUrls("tonghua", "thinit"), myhandler, what_init, "id=" + toid + "&type=" + type + "&rtctype=1", null);
		findViewById(AR.getID("back")).setVisibility(View.GONE);
		findViewById(AR.getID("btn_callstart")).setVisibility(View.GONE);
		findViewById(AR.getID("btn_callcancals")).setVisibility(View.VISIBLE);
	}
	private void btnShow() {
		findViewById(AR.getID("btn_callcancals")).setVisibility(View.GONE);
		findViewById(AR.getID("btn_callone")).setVisibility(View.VISIBLE);
		if (calltype == 0) {
			findViewById(AR.getID("btn_vadiom")).setVisibility(View.GONE);
			findViewById(AR.getID("btn_quxiaom")).setVisibility(View.VISIBLE);
		} else {
			findViewById(AR.getID("btn_shipinm")).setVisibility(View.VISIBLE);
			findViewById(AR.getID("namediv")).setVisibility(View.GONE);
			findViewById(AR.getID("namedivs")).setVisibility(View.VISIBLE);
			
		}
	}
	private TXCloudVideoView localView,remoteView;
	private Boolean vadioBool=true;
	/**
	 * Audio always starts. Video calls also put the local preview in txcvv_main_localv and the
	 * remote stream in zongmain. The channel is joined only after the views are attached.
	 */
	private void createRTC() {
		TencentRTC.create(TonghuaActivity.this, new CallBack() {
			@Override
			public void back(int state, String msg) {
				onCallBack(state, msg);
			}
		});
		TencentRTC.startlocalAudio();
		if (this.calltype == 1) {
			localView = new TXCloudVideoView(this);
			localView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			((LinearLayout) findViewById(AR.getID("txcvv_main_localv"))).addView(localView);
			TencentRTC.startlocalVideo(localView, true);
			
			remoteView = new TXCloudVideoView(this);
			remoteView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			((LinearLayout) findViewById(AR.getID("zongmain"))).addView(remoteView);
			// The remote stream is looked up under the user id "rock" plus the peer's id.
			TencentRTC.startRemoteVideo(remoteView, "rock" + toid);
			findViewById(AR.getID("txcvv_main_localv")).setOnClickListener(OnViewClickListener);
		}
		TencentRTC.joinChannel(sdkappid, myid, channel, channeltoken);
		callOk = true;
	}
	/**
	 * Swaps which container shows which stream by restarting each on the other view and swapping
	 * the fields, so the next tap swaps back. The local stream is restarted only while the camera
	 * is on.
	 */
	private void zhuanlocalRomet() {
		if (vadioBool) {
			TencentRTC.startlocalVideo(remoteView, TencentRTC.isqianVideo);
		}
		TencentRTC.startRemoteVideo(localView, "rock" + toid);
		TXCloudVideoView t = localView;
		localView = remoteView;
		remoteView = t;
	}
	private void initOkback(Map<String, String> mapk) {
		channel = mapk.get("channel");
		channeltoken = mapk.get("token");
		sdkappid = mapk.get("appid");
		// Cancel was tapped while init was pending: cancel the channel now given.
		if (allQuxiao) {
			startCallcancel(true);
			return;
		}
		// Mode 0 makes startStimers show waiting seconds and enforce the no-answer timeout.
		startStimer(0);
		RCall.play(this, "call.mp3", true);
		/**  启动通话状态服务 */
		startServer();
	}
	
	/**
	 * 收到通话广播消息后处理
	 */
	@Override
	protected void onBroadcastReceiver(String msg) {
		CLog.error("收到电话："+msg);
		callMessage(Json.getJsonObject(msg));
	}
	/**
	 * The local calltype shadows the field and holds the message kind from the broadcast.
	 */
	private void callMessage(Map<String, String> maps) {
		String calltype = Rock.getMapString(maps, "calltype");
		// The peer withdrew. allQuxiao stops later tongyi/jujue messages from changing the tip
		// again.
		if (Rock.equals(calltype,"cancel")) {
			setTishi("对方已取消");
			allStop();
			findViewById(AR.getID("btn_calljie")).setVisibility(View.GONE);
			allQuxiao=true;
			cancelYan();
		}
		/**主叫方*/
		if (isCall) {
			if (Rock.equals(calltype, "tongyi")) {
				// This can also be reached from the RTC ROOM_IN event, and the isJIETONG guard
				// makes the second call a no-op.
				startCallOk();
			}if (Rock.equals(calltype, "jujue")) {
				startCalljujue();
			}
		} else {
			/**被叫方*/
			if(allQuxiao==false) {
				// For the callee, these messages carry the other-end wording, and the screen just
				// closes without calling the server.
				if (Rock.equals(calltype, "tongyi")) {
					allStop();
					cancelYan();
					findViewById(AR.getID("btn_calljie")).setVisibility(View.GONE);
					setTishi("已在另端接听");
				}
				if (Rock.equals(calltype, "jujue")) {
					allStop();
					cancelYan();
					findViewById(AR.getID("btn_calljie")).setVisibility(View.GONE);
					setTishi("已在另端拒绝");
				}
			}
		}
		if (Rock.equals(calltype, "jiesu")) {
			findViewById(AR.getID("btn_callone")).setVisibility(View.GONE);
			startCalljiesu(false);
		}
		// A "call" message reaching a caller screen that has not dialled yet closes it.
		if (Rock.equals(calltype, "call") && isCall && isHUtype == 0) {
			cancel();
		}
	}
	/**
	 * b is true for a button tap and false for the timeout, which adds the no-answer prefix.
	 * allQuxiao lets a pending init reply cancel once the channel is known.
	 */
	private void startCallcancel(Boolean b) {
		if (isHUtype == 2) {
			cancel();
			return;
		}
		stopStimer();
		if (!isJIETONG) {
			allQuxiao = true;
			setTishi((b==false?"无人接听":"")+"取消呼叫中...");
			RPlay.stop();
			// State 3 is sent to the cancel endpoint, and the reply returns as what_cancel to
			// startCallcancels.
			RockHttp.get(Rock.getApiUrls("tonghua", "cancel"), myhandler, what_cancel, "channel=" + channel + "&state=3", null);
		} else {
			startCallguan();
		}
	}private void startCallcancels() {
		setTishi("已取消呼叫");
		cancelYan();
	}
	/**
	 * RTC room events: entering the room connects and leaving it ends the call.
	 */
	private void onCallBack(int state, String msg) {
		if (state == RCall.ROOM_IN) {
			startCallOk();
		}
		if (state == RCall.ROOM_OUT) {
			startCalljiesu(false);
		}
	}
	/**
	 * Toggles the control bar when the video area is tapped, but only while connected.
	 */
	private void hideBtn() {
		if (isJIETONG) {
			View btnview = findViewById(AR.getID("btn_callone"));
			if (btnview.getVisibility() == View.VISIBLE) {
				btnview.setVisibility(View.GONE);
			} else {
				btnview.setVisibility(View.VISIBLE);
			}
		}
	}
	private void startCallOk() {
		if (isJIETONG) return;
		btnShow();
		createRTC();
		setTishi("已接通，通话中...");
		// The ringing timer has to be stopped first. Otherwise startStimer would add the talk task
		// to the same Timer and both would tick.
		stopStimer();
		RPlay.stop();
		startStimer(1);
		isJIETONG = true;
		/** 启动通话状态服务 */
		startServer();
	}
	private void startServer() {
		// The channel is appended to the state URL. This runs while ringing and again once
		// connected.
		String url=Rock.getApiUrls("tonghua","state")+"&channel="+channel;
		Xinhu.startService(this,Xinhu.SERVICETYPE_TONGHUA,url);
	}
	private void startCalljiesu(Boolean b) {
		// Without a live call there is nothing to end. startCallguan clears the flag first, so a
		// ROOM_OUT after hang-up lands here and returns.
		if (!isJIETONG) {
			return;
		}
		setTishi("通话已结束");
		isJIETONG = false;
		TencentRTC.stop();
		stopStimer();
		if (!b) {
			cancelYan();
		}
	}
	private void startCalljujue() {
		// isJujue stops a repeated reject message from scheduling a second close.
		if (isJujue) return;
		setTishi("对方拒绝通话");
		isJujue=true;
		stopStimer();
		cancelYan();
	}
	private void changemaike() {
		if (!callOk) return;
		TextView tv1 = (TextView) findViewById(AR.getID("btn_maikemsg"));
		TextView icon = (TextView) findViewById(AR.getID("btn_maikeicon"));
		// The label text is the only on/off record. Its "已开" wording decides which way to toggle.
		if (Rock.contain(tv1.getText().toString(), "已开")) {
			tv1.setText("麦克风已关");
			icon.setText(AR.getString("icon_maikfx"));
			TencentRTC.mTRTCCloud.muteLocalAudio(true);
		} else {
			tv1.setText("麦克风已开");
			icon.setText(AR.getString("icon_maikf"));
			TencentRTC.mTRTCCloud.muteLocalAudio(false);
		}
	}
	private void changeyangsq() {
		if (!callOk) return; 
		TextView tv1 = (TextView) findViewById(AR.getID("btn_yangsqmsg"));
		TextView icon = (TextView) findViewById(AR.getID("btn_yangsqicon"));
		if (Rock.contain(tv1.getText().toString(), "已开")) {
			tv1.setText("扬声器已关");
			icon.setText(AR.getString("icon_shengx"));
			// Turning the speaker off selects route 1, and turning it on selects route 0.
			TencentRTC.setAudioRoute(1);
		} else {
			tv1.setText("扬声器已开");
			icon.setText(AR.getString("icon_sheng"));
			TencentRTC.setAudioRoute(0);
		}
	}
	private void changevadio() {
		if (!callOk) return;
		TextView tv1 = (TextView) findViewById(AR.getID("btn_vadiomsg"));
		TextView icon = (TextView) findViewById(AR.getID("btn_vadioicon"));
		if (Rock.contain(tv1.getText().toString(), "已开")) {
			tv1.setText("摄像头已关");
			icon.setText(AR.getString("icon_vadiox"));
			// zhuanlocalRomet reads vadioBool to decide whether to restart the local stream.
			vadioBool=false;
			TencentRTC.stoplocalVideo();
		} else {
			tv1.setText("摄像头已开");
			icon.setText(AR.getString("icon_vadio"));
			vadioBool=true;
			TencentRTC.startlocalVideo(localView, TencentRTC.isqianVideo);
		}
	}
	private void zhuanCarme() {
		if (!callOk) return;
		TextView tv1 = (TextView) findViewById(AR.getID("btn_vadiomsg"));
		// The camera flips only while the camera label says on, by restarting the local preview
		// with the opposite of TencentRTC.isqianVideo.
		if (Rock.contain(tv1.getText().toString(), "已开")) {
			if (TencentRTC.isqianVideo) {
				TencentRTC.startlocalVideo(localView,false);	
			}else {
				TencentRTC.startlocalVideo(localView,true);
			}
		}
	}
	@Override
	protected void onKeyBack() {
		// Back only closes the screen for a caller that is idle or whose init failed. Otherwise
		// this override does nothing.
		if ((isHUtype == 0 || isHUtype == 2) && isCall) {
			cancel();
		}
	}
	private void cancelYan() {
		// The status service stops at once. The close comes one second later through what_close,
		// so the final tip stays visible.
		stopServer();
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Rock.sendHandler(myhandler, what_close, "", 0);
				// This is a one-shot timer that cancels itself after its single run.
				timer.cancel();
			}
		}, 1000);
	}
	//被叫方
	private void beiCall() {
		setTishi("邀请与您"+getTypes()+"通话");
		findViewById(AR.getID("btn_callstart")).setVisibility(View.GONE);
		findViewById(AR.getID("btn_calljie")).setVisibility(View.VISIBLE);
		findViewById(AR.getID("back")).setVisibility(View.GONE);
		startServer();
		// The incoming ringtone starts only if nothing is already playing.
		if (!RPlay.isPlay()) {
			RCall.playCallIn(this);
		}
	}
	private void beiJujue() {
		// Set before the request, so tongyi/jujue broadcasts arriving meanwhile are ignored.
		allQuxiao=true;
		findViewById(AR.getID("btn_calljie")).setVisibility(View.GONE);
		setTishi("拒绝中...");
		RPlay.stop();
		// Sends state 2 to the jie endpoint, and the reply returns as what_jujue to beiJujueb.
		RockHttp.get(Rock.getApiUrls("tonghua", "jie"), myhandler, what_jujue, "channel=" + channel + "&state=2", null);
	}
	private void beiJujueb(String msg, int type) {
		// Either outcome closes the screen after the delay. A failure shows the server's message
		// instead.
		Json.strParse(type, msg, new CallBack() {
			@Override
			public void backMap(Map<String, String> mapk) {
				setTishi("已拒绝通话");
				cancelYan();
			}
		}, new CallBack() {
			@Override
			public void backstr(String msg) {
				setTishi(msg);
				cancelYan();
			}
		});
	}
	private void beiTongyi() {
		if (!authBool) {
			Dialog.alert(this, "未开启权限，无法通话，请拒绝");
			return;
		}
		allQuxiao=true;
		findViewById(AR.getID("btn_calljie")).setVisibility(View.GONE);
		setTishi("接通中...");
		RPlay.stop();
		// Sends state 1 to the jietong endpoint, and the reply returns as what_jieting to
		// beiTongyis.
		RockHttp.get(Rock.getApiUrls("tonghua", "jietong"), myhandler, what_jieting, "channel=" + channel + "&state=1", null);
	}
	private void beiTongyis(String msg, int type) {
		Json.strParse(type, msg, new CallBack() {
			@Override
			public void backMap(Map<String, String> mapk) {
				beiTongyiss(mapk);
			}
		}, new CallBack() {
			@Override
			public void backstr(String msg) {
				setTishi(msg);
				cancelYan();
			}
		});
	}
	private void beiTongyiss(Map<String, String> mapk) {
		// The callee already has the channel from its launch params and only needs the token and
		// app id before startCallOk joins.
		channeltoken = Rock.getMapString(mapk, "token");
		sdkappid = Rock.getMapString(mapk, "appid");
		startCallOk();
	}
	private void startCallguan() {
		findViewById(AR.getID("btn_callone")).setVisibility(View.GONE);
		setTishi("挂断中...");
		// Cleared before the request so that RTC's ROOM_OUT is ignored by startCalljiesu. The RTC
		// session stops in startCallguans once the server replies.
		isJIETONG=false;
		RCall.play(this, "gua.mp3", false);
		// The reply comes back as what_guan to startCallguans.
		RockHttp.get(Rock.getApiUrls("tonghua", "jiesu"), myhandler, what_guan, "channel=" + channel+"&toid="+toid, null);
	}
	private void startCallguans() {
		setTishi("通话已结束");
		TencentRTC.stop();
		cancelYan();
	}
	
	/**判断权限*/
	private void checkPermission() {
		// Microphone is requested first and the camera only after it is granted. The request codes
		// must match onRequestPermissions.
		if (!Rock.checkPermission(this, Manifest.permission.RECORD_AUDIO)) {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.RECORD_AUDIO }, AA.PERMISSION_RECORD_AUDIO);
		} else {
			checkPermissions();
		}
	}
	private void checkPermissions() {
		if (!Rock.checkPermission(this, Manifest.permission.CAMERA)) {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, AA.PERMISSION_CAMERA);
		} else {
			// Only reached once both microphone and camera are already granted.
			authBool = true;
		}
	}
	@Override
	protected Boolean onRequestPermissions(int requestCode, int grantResult) {
		if (requestCode == AA.PERMISSION_RECORD_AUDIO) {
			// Denying either one leaves authBool false.
			if (grantResult == PackageManager.PERMISSION_DENIED) {
				Dialog.alert(this, "拒绝了权限，无法使用麦克风功能");
			}
			if (grantResult == PackageManager.PERMISSION_GRANTED) {
				checkPermissions();
			}
		}
		if (requestCode == AA.PERMISSION_CAMERA) {
			if (grantResult == PackageManager.PERMISSION_DENIED) {
				Dialog.alert(this, "拒绝了权限，无法使用摄像头功能");
			}
			if (grantResult == PackageManager.PERMISSION_GRANTED) {
				authBool = true;
			}
		}
		return true;
	}
}
