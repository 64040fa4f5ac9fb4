/*
 * Time helpers: today's date as yyyy-MM-dd, the current epoch milliseconds, and a millisecond
 * duration as mm:ss.
 */
package com.zenlenix;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间
 */
public class CDate {

	// 当前日期 yyyy-MM-dd
	public static String date(){
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}
	// 当前毫秒
	public static long gettime(){
		return System.currentTimeMillis();
	}
	// 毫秒转 mm:ss
	public static String long2String(long ms){
		long sec = ms/1000;
		// 125000 ms gives "02:05"; minutes are not capped, so 3725000 ms gives "62:05".
		return String.format(Locale.US, "%02d:%02d", sec/60, sec%60);
	}
}
