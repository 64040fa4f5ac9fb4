/*
 * Logging entry points where the one-argument forms pass an empty type, but both two-argument
 * bodies are empty, so no call writes anything.
 */
package com.zenlenix;

/*
 * 输出日志处理
 * */
public final class CLog {
	private static int cishu;

	public static void debug(String info) {
		debug(info,"");
	}
	public static void debug(String info, String type) {
	}
	public static void error(String info) {
		error(info,"");
	}
	public static void error(String info, String type) {
	}
}
