/*
 * Records microphone audio to an AMR-NB file in the "audio" cache directory and, while recording,
 * reports a decibel estimate and the elapsed milliseconds every 100 ms on the main thread.
 * startRecord builds and starts a MediaRecorder and schedules mUpdate, which reposts itself until
 * release removes it. stopRecord and cancelRecord both go through release, then either hand the
 * file to onStop or delete it. A non-null mRecorder marks a recording in progress, and filePath
 * holds the current output until it is reported or deleted.
 */
package com.dialog;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.zenlenix.CDate;
import com.zenlenix.CLog;
import com.zenlenix.RockFile;

import java.io.File;

/**
 * 录音（amr），录音中每100毫秒回调分贝和时长
 */
public class AudioRecoderUtils {

	public interface OnAudioStatusUpdateListener {
		// 录音中，db分贝，time已录时长(毫秒)
		void onUpdate(double db, long time);
		// 录音结束，filePath保存路径，time时长(毫秒)
		void onStop(String filePath, long time);
	}

	private static final int SPACE = 100; // 回调间隔毫秒
	private final Context mContext;
	/**
	 * Bound to the main looper, so listener callbacks run on the UI thread whichever thread
	 * started the recording.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private MediaRecorder mRecorder;
	private OnAudioStatusUpdateListener mListener;
	private String filePath = "";
	private long startTime;

	private final Runnable mUpdate = new Runnable() {
		@Override
		public void run() {
			// If release ran after this was posted, the loop stops here without reposting.
			if (mRecorder == null) return;
			double db = 0;
			int amp = mRecorder.getMaxAmplitude();
			// getMaxAmplitude gives the peak since the last call, so amp 1000 gives 20 * 3 = 60
			// dB; 0 or 1 leaves db at 0 and avoids log10(0).
			if (amp > 1) db = 20 * Math.log10(amp);
			if (mListener != null) mListener.onUpdate(db, SystemClock.elapsedRealtime() - startTime);
			mHandler.postDelayed(this, SPACE);
		}
	};

	public AudioRecoderUtils(Context context) {
		mContext = context;
	}

	public void setOnAudioStatusUpdateListener(OnAudioStatusUpdateListener listener) {
		mListener = listener;
	}

	// 开始录音
	public void startRecord() {
		// Starting again discards the previous unsaved recording and its file.
		if (mRecorder != null) cancelRecord();
		filePath = RockFile.getCachedir(mContext, "audio") + "/" + CDate.gettime() + ".amr";
		try {
			mRecorder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? new MediaRecorder(mContext) : new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(filePath);
			mRecorder.prepare();
			mRecorder.start();
			// Taken after start() so the elapsed time excludes prepare.
			startTime = SystemClock.elapsedRealtime();
			mHandler.postDelayed(mUpdate, SPACE);
		} catch (Exception e) {
			CLog.error("record: " + e.getMessage());
			// On failure mRecorder ends up null and the partial file is removed, so a later
			// stopRecord returns 0.
			release();
			deleteFile();
		}
	}

	// 结束录音，返回时长(毫秒)，不足1秒的删除
	public long stopRecord() {
		if (mRecorder == null) return 0L;
		long length = SystemClock.elapsedRealtime() - startTime;
		release();
		// A 850 ms recording deletes its file and skips onStop, but 850 is still returned.
		if (length >= 1000) {
			if (mListener != null) mListener.onStop(filePath, length);
		} else {
			deleteFile();
		}
		return length;
	}

	// 取消录音，删除文件
	public void cancelRecord() {
		release();
		deleteFile();
	}

	private void release() {
		mHandler.removeCallbacks(mUpdate);
		if (mRecorder == null) return;
		try {
			mRecorder.stop();
		} catch (Exception e) {
			// 录音太短时stop会抛异常
		}
		mRecorder.release();
		mRecorder = null;
	}

	private void deleteFile() {
		if (filePath.length() > 0) new File(filePath).delete();
		filePath = "";
	}
}
