/*
 * A background service that, from creation until destruction, uses a Timer to send a restart
 * command to the Xinhu service every splitTime seconds, with the first run at once. runCishu
 * counts the runs for the debug log.
 */
package com.valvivia.xinhuoanew;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.zenlenix.CLog;
import com.valvivia.xinhuoa.Xinhu;

import java.util.Timer;
import java.util.TimerTask;

public class XinhuAlarmService extends Service {
	private Context mContext = null;
	/**
	 * The interval is in seconds and is multiplied by 1000 for Timer, so 120 gives one run every
	 * 120000 ms.
	 */
	private int splitTime = 120;
	private int runCishu = 0;
	@Override
	public IBinder onBind(Intent intent) {
    	return null;
	}
	@Override
	public void onCreate() {
		mContext = getApplicationContext();
		CLog.debug("AlarmService进程启动了.");
		startThread();
		super.onCreate();
	}
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
	@Override
	public void onDestroy() {
		CLog.debug("AlarmService进程停止了.");
		stopThread();
		super.onDestroy();
	}
	private Timer timer = null;
	private void startThread(){	
		// Cancelling any earlier timer first keeps only one schedule alive if startThread runs
		// again.
		stopThread();
		timer = new Timer();
		TimerTask ttask = new TimerTask() {
			@Override
			public void run() {
				runJin();
			}
		};
		timer.schedule(ttask, 0, splitTime * 1000);
	}
	private void stopThread(){
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
	}
    private void runJin() {
        runCishu ++;
        CLog.debug("运行了" + runCishu + "次数");
        Xinhu.startService(this.mContext,Xinhu.SERVICETYPE_RESTART,"alarm");
    }
}
