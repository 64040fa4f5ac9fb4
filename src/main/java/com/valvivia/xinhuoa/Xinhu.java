/*
 * Static helpers shared by the app. start restores saved settings into Rock fields, starts
 * XinhuAlarmService and sends an ACTION_START broadcast to XinhuReceiver. The other methods build
 * intents for XinhuService, package-local broadcasts, activity launches and notifications. The
 * SERVICETYPE constants are the extra keys and type values that startService puts into the
 * XinhuService intent, and notifyId is the only mutable state, a counter for notifications posted
 * with id 0.
 */
package com.valvivia.xinhuoa;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zenlenix.AA;
import com.zenlenix.AR;
import com.zenlenix.RCache;
import com.zenlenix.Rock;
import com.zenlenix.SqliteClass;
import com.valvivia.xinhuoanew.XinhuAlarmService;
import com.valvivia.xinhuoanew.XinhuMain;
import com.valvivia.xinhuoanew.XinhuReceiver;

/**
 * 应用启动、服务、广播、通知的公共方法
 */
public final class Xinhu {
	public static final String SERVICETYPE = "servicetype";
	public static final String SERVICETYPE_PARAMS = "serviceparams";
	public static final String SERVICETYPE_RUNTIME = "runtime";
	public static final String SERVICETYPE_WEBSOCKET = "websocket";
	public static final String SERVICETYPE_STOP = "stop";
	public static final String SERVICETYPE_RESTART = "restart";
	public static final String SERVICETYPE_TONGHUA = "tonghua";
	public static final String SERVICETYPE_TONGHUAE = "tonghuae";
	/**
	 * Starts at 1 for each process and is not saved, so ids repeat after a restart.
	 */
	private static int notifyId = 1;

	//启动应用，读取保存的设置
	public static void start(Context context) {
		// Runs before any saved setting is read.
		AR.setContext(context);
		SqliteClass sqlite = Rock.getSqlite(context);
		String fontsize = sqlite.getOption("fontsize");
		// Integer.parseInt throws if the stored font size is not numeric.
		if (!Rock.isEmpt(fontsize)) Rock.fontsize = Integer.parseInt(fontsize);
		Rock.nowtheme = sqlite.getOption("theme");
		String apiurl = sqlite.getOption("apiurl");
		// The saved address wins; otherwise AA.DEBUG picks between the debug and release
		// addresses.
		if (Rock.isEmpt(apiurl)) apiurl = AA.DEBUG ? AA.APIURL_DEBUG : AA.APIURL;
		Rock.APIURL = apiurl;
		// The token comes from RCache, while adminid comes from the option store and is left
		// unchanged when that option is empty.
		Rock.admintoken = RCache.get(context, AA.KEY_TOKEN);
		String adminid = sqlite.getOption("adminid");
		if (!Rock.isEmpt(adminid)) Rock.adminid = adminid;
		context.startService(new Intent(context, XinhuAlarmService.class));
		context.sendBroadcast(ReceiveIntent(context, AA.ACTION_START));
	}

	//启动服务
	public static void startService(Context context, String type, String params) {
		Intent intent = new Intent(context, XinhuService.class);
		intent.putExtra(SERVICETYPE, type);
		intent.putExtra(SERVICETYPE_PARAMS, params);
		context.startService(intent);
	}

	//发送本应用内的广播
	public static void sendBroadcast(Context context, String action, String content) {
		Intent intent = new Intent(action);
		// setPackage restricts delivery to receivers in this app.
		intent.setPackage(context.getPackageName());
		intent.putExtra("content", content);
		context.sendBroadcast(intent);
	}

	public static void sendBroadcastApi(Context context, String action, String stype) {
		// For action "x" and stype "y" the content is {name:'x',stype:'y'}.
		sendBroadcast(context, action, "{name:'" + action + "',stype:'" + stype + "'}");
	}

	/**
	 * 通知：channel为空用默认渠道，id为0每次新的，seconds大于0时到时撤回
	 */
	public static void Notification(Context context, String title, String content, String channel, int id, int seconds) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Without a channel the default "消息通知" is used; creating a channel that exists keeps its
		// current settings.
		if (Rock.isEmpt(channel)) channel = "消息通知";
		manager.createNotificationChannel(new NotificationChannel(channel, channel, NotificationManager.IMPORTANCE_HIGH));
		PendingIntent pi = PendingIntent.getActivity(context, 0, MainIntent(context), PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder = new Notification.Builder(context, channel)
				.setContentTitle(title)
				.setContentText(content)
				.setSmallIcon(android.R.drawable.sym_action_chat)
				.setContentIntent(pi)
				.setAutoCancel(true);
		// 30 seconds becomes 30000 ms; the long multiplier keeps large values from overflowing
		// int.
		if (seconds > 0) builder.setTimeoutAfter(seconds * 1000L);
		// Two calls with id 0 post ids 1 and 2, so both stay visible, while a fixed id replaces
		// the earlier notification with that id.
		if (id == 0) id = notifyId++;
		manager.notify(id, builder.build());
	}

	public static void NotificationcancelAll(Context context) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancelAll();
	}

	//打开页面
	public static void startActivity(Context context, Class<?> cls, String name, String params, String paramsstr) {
		Intent intent = new Intent(context, cls);
		intent.putExtra("name", name);
		intent.putExtra("params", params);
		intent.putExtra("paramsstr", paramsstr);
		// A service or receiver context has no task, and starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static Intent MainIntent(Context context) {
		Intent intent = new Intent(context, XinhuMain.class);
		// Marked MAIN/LAUNCHER, the same action and category as a launcher icon tap.
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		return intent;
	}

	public static Intent ReceiveIntent(Context context, String action) {
		// The explicit component sends the broadcast only to XinhuReceiver.
		Intent intent = new Intent(context, XinhuReceiver.class);
		intent.setAction(action);
		return intent;
	}
}
