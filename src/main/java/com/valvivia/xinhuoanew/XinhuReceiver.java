/*
 * Reacts to broadcast actions. On the start action it goes on only when a cached token exists and
 * regJPush returns true, and then starts the job server with the value 10.
 */
package com.valvivia.xinhuoanew;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenlenix.AA;
import com.zenlenix.CLog;
import com.zenlenix.RCache;
import com.zenlenix.Rock;

public class XinhuReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(action.equals("testalarmaction")){
        }
		if(action.equals(AA.ACTION_SHORTCUT)){
            CLog.debug("快捷方式已创建");
		}
        if(action.equals(AA.ACTION_START)){
            String admintoken = RCache.get(context,AA.KEY_TOKEN);
            // Each failed check returns early, so the job server is never started without a stored
            // token.
            if(Rock.isEmpt(admintoken))return;
            if(!JPushReceiver.regJPush(context)) return;
            NotifyBase.startJobServer(context,10);
        }
	}
}
