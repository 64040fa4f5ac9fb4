/*
 * Runs a bottom-anchored, undimmed dialog for press-and-hold voice recording, with all state in
 * static fields, so only one such dialog exists. show inflates the layout, attaches the touch
 * handler and creates the recorder. The recorder listener sets the icon level and elapsed time,
 * and it calls stopBack when a recording stops. A stopped recording is uploaded, and the returned
 * URL is downloaded to an .mp3 path beside the original. Both network results come back to
 * ssHandler as messages with what 1 and 2. The callback receives (0, "") at the start, (2,
 * message) on a cancel or a too-short recording, and (time, path) at the end.
 */
package com.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlenix.AA;
import com.zenlenix.AR;
import com.zenlenix.CDate;
import com.zenlenix.CallBack;
import com.zenlenix.Jiami;
import com.zenlenix.Rock;
import com.zenlenix.RockHttp;

public class DialogAudio {

	private static AlertDialog dialog;
	private static View view;
	private static TextView mTextView;
	private static TextView viewl;
	/**
	 * Set on the first release, after which every touch is ignored until show resets it, so each
	 * dialog records once.
	 */
	private static Boolean touchBool = false;
	private static AudioRecoderUtils mAudioRecoderUtils;
	private static CallBack callback;
	private static ImageView mImageView;
	/**
	 * Y of the press; an upward drag of more than 100 from here cancels.
	 */
	private static float startY = 50;
	private static Handler ssHandler;
	private static TextView tTextView;

	/**
	 * Holds the recorded file path, which is replaced by the .mp3 path once the download succeeds.
	 */
	private static String lastPath = "";
	private static String lastPath3 = "";
	private static int lastTime;


	
	public static void show(Context context, final CallBack call) {
	
		// hide dereferences dialog, so it is called only when one exists.
		if (dialog != null )hide();
		touchBool = false;

		callback = call;

		AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(true);
		view = Rock.getView(context, AR.getlayoutID("dialog_audio"));
		viewl = (TextView) view.findViewById(AR.getID("bottomlinear"));
		mTextView = (TextView) view.findViewById(AR.getID("timestr"));
		tTextView = (TextView) view.findViewById(AR.getID("title"));
		mImageView = (ImageView) view.findViewById(AR.getID("iv_recording_icon"));
		builder.setView(view);
		dialog = builder.show();
		// 返回键或点外面关闭时取消录音
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				if (mAudioRecoderUtils != null) mAudioRecoderUtils.cancelRecord();
			}
		});
		Window win = dialog.getWindow();
		win.setBackgroundDrawable(new ColorDrawable(0));
		WindowManager.LayoutParams winParams = win.getAttributes();
		winParams.gravity = Gravity.BOTTOM;
		win.setAttributes(winParams);
		// A dim amount of 0 with bottom gravity leaves the screen behind fully visible.
		win.setDimAmount(0f);

		viewl.setOnTouchListener(new android.view.View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true on ACTION_DOWN is what lets this view receive the later MOVE and
				// UP events of the gesture.
				return yybtnonTouch(event);
			}
		});

		// The listener below sets the icon level to 3000 + 6000*db/100; for example, db 0 gives
		// 3000, db 50 gives 6000 and db 100 gives 9000.
		mAudioRecoderUtils = new AudioRecoderUtils(context);// 录音对象

		// 录音回调
		mAudioRecoderUtils.setOnAudioStatusUpdateListener(new AudioRecoderUtils.OnAudioStatusUpdateListener() {

			// 录音中....db为声音分贝，time为录音时长
			@Override
			public void onUpdate(double db, long time) {
				// 根据分贝值来设置录音时话筒图标的上下波动
				mImageView.getDrawable().setLevel((int) (3000 + 6000 * db / 100)); // 设置分贝等级
				String ttt = CDate.long2String(time);
				mTextView.setText(ttt); // 设置录音时长
			}

			// 录音结束，filePath为保存路径
			@Override
			public void onStop(String filePath, long time) {
				stopBack(filePath, (int) time);
			}
		});

		// A no-argument Handler binds to the looper of the thread running show, so the network
		// results are handled there and can update the views.
		ssHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				onhandleMessage(msg);
			}
		};

	}

	/**
	 * For what 1, the download starts only when arg2 is 1, the result contains "http" and arg1
	 * equals AA.HTTPB_SUCCESS. For what 2, arg1 alone decides, and on any failure the original
	 * path is handed back.
	 */
	private static void onhandleMessage(Message msg) {
		String furl = "";
		Bundle extras = msg.getData();
		if (extras != null) {
			// 获取response的数据
			furl = extras.get("result").toString();
		}
		// 录音转换返回
		if (msg.what == 1) {
			if (msg.arg2 == 1) { // 1上传
				if (Rock.contain(furl, "http") && msg.arg1 == AA.HTTPB_SUCCESS) {
					downMp3(furl);
				} else {
					tTextView.setText("转换失败!");
					stopBackOK();
				}
			}
		}
		if (msg.what == 2) { // 2保存
			if (msg.arg1 == AA.HTTPB_SUCCESS) {
				downMp3OK();
			} else {
				tTextView.setText("保存失败!");
				stopBackOK();
			}
		}
	}

	/**
	 * dialog must be non-null. Clearing callback here means a later stop has nothing to report to.
	 */
	public static void hide() {
		dialog.dismiss();
		dialog = null;
		view = null;
		viewl = null;
		mTextView = null;
		tTextView = null;
		mAudioRecoderUtils = null;
		callback = null;
	}

	private static void stopBack(String furl, int time) {
		lastPath = furl;
		lastTime = time;
		// With no callback there is no one to receive the file, so the dialog just closes instead
		// of uploading.
		if (callback == null) {
			hide();
		} else {
			tTextView.setText("转mp3中..");
			RockHttp.upload(Jiami.base64decode("aHR0cDovL2FwaS5yb2Nrb2EuY29tLz9tPXRvbXAz"), furl, ssHandler, 1, null);
		}
	}

	private static void stopBackOK() {
		if (callback != null) {
			// lastPath is the original file if the conversion failed, or the .mp3 file if the
			// download succeeded.
			callback.back(lastTime, lastPath);
		}
		hide();
	}

	private static void downMp3(String furl) {
		tTextView.setText("转成功保存中..");
		// For example, /x/rec.amr becomes /x/rec.mp3; a path without .amr stays unchanged.
		lastPath3 = lastPath.replace(".amr", ".mp3");
		RockHttp.down(furl, lastPath3, ssHandler, 2);
	}

	private static void downMp3OK() {
		tTextView.setText("转成功");
		lastPath = lastPath3;
		stopBackOK();
	}

	private static Boolean yybtnonTouch(MotionEvent event) {
		if (touchBool)
			return false;
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			startY = event.getY();
			tTextView.setText("录音开始上滑取消");
			mAudioRecoderUtils.startRecord(); // 开始录音
			// Code 0 tells the caller that recording has started.
			if (callback != null) {
				callback.back(0, "");
			}
			return true;
		}
		if (action == MotionEvent.ACTION_UP) {
			// The upward distance is startY minus the current Y; for example, a press at 300 and a
			// release at 150 give 150, which is more than 100, so the recording is cancelled.
			if (startY - event.getY() > 100) {
				mAudioRecoderUtils.cancelRecord(); // 取消录音（不保存录音文件）
				tTextView.setText("录音已取消");
				if (callback != null) {
					callback.back(2, "录音已取消");
				}
				hide();
			} else {
				tTextView.setText("录音已完成");
				long record = mAudioRecoderUtils.stopRecord(); // 结束录音（保存录音文件）
				// stopRecord returns the length, and anything under 1000 is reported as too short
				// and closes the dialog.
				if (record < 1000) {
					tTextView.setText("录音时间太短");
					if (callback != null) {
						callback.back(2, "录音时间太短");
					}
					hide();
				}
			}
			touchBool = true;
		}
		if (action == MotionEvent.ACTION_MOVE) {
			// A move past the threshold cancels the recording but keeps the dialog open; the later
			// release checks the distance again.
			if (startY - event.getY() > 100) {
				mAudioRecoderUtils.cancelRecord(); // 取消录音（不保存录音文件）
				tTextView.setText("录音已取消了");
			}
		}
		return false;
	}
}
