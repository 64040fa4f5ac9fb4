/*
 * Keeps one loading dialog in a static field; hide dismisses it if showing and clears the
 * reference either way.
 */
package com.dialog;

import android.app.AlertDialog;

/**
 * 加载中弹窗
 */
public class DialogLoad {

	private static AlertDialog dialog;

	// 关闭加载弹窗（没有时忽略）
	public static void hide() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}
}
