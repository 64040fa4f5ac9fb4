/*
 * Shows short toasts through Rock.Toast, prefixed ✓ for success and ✗ for error; a null message
 * shows only the prefix.
 */
package com.dialog;

import android.content.Context;

import com.zenlenix.Rock;

/**
 * 自动消失的短提示（Toast），成功与失败用不同前缀区分
 */
public class DialogMsg {

	public static void success(Context context, String msg) {
		Rock.Toast(context, "✓ " + (msg == null ? "" : msg));
	}

	public static void error(Context context, String msg) {
		Rock.Toast(context, "✗ " + (msg == null ? "" : msg));
	}
}
