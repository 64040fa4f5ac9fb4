/*
 * Shows one modal AlertDialog at a time and keeps it and its inflated layout in static fields.
 * mainalert dismisses any earlier dialog, inflates the layout into view, and fills the title,
 * content and buttons through the setters before showing it. alert, confirm and prompt each call
 * mainalert and then adjust the shown layout. setImage, getText, getImagesdPath, setCancelable and
 * setCenterbtn all read the shared view or dialog, so they work only between a show call and hide.
 * A button click dismisses the dialog before running its callback, except for the center button.
 */
package com.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.zenlenix.AR;
import com.zenlenix.CallBack;
import com.zenlenix.Rock;
import com.view.RockImageView;

public class Dialog {

	/**
	 * The dialog now on screen, or null after hide; every setter that touches it needs a show call
	 * first.
	 */
	private static AlertDialog dialog;
	/**
	 * Layout of the current dialog; all child lookups go through it, and dismissing by a button
	 * click leaves it set until hide runs.
	 */
	private static View view;
	private static int dialoglx;

	public static void mainalert(Context context, String content, String title,
			String okstr, String qxstr, final CallBack queclick,
			final CallBack qxclick, final CallBack discall) {
		// Clearing the previous dialog first keeps the static fields tracking only the newest one.
		Dialog.hide();

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The view must exist before the setters below, since each of them looks up its child in
		// it.
		view = Rock.getView(context, AR.getlayoutID("dialog_view0"));

		setTitle(title);
		setContent(content);
		setOkbtn(okstr, queclick);
		setCancelbtn(qxstr, qxclick);

		builder.setView(view);

		dialog = builder.show();
		// Color 0 makes the window background transparent, so only the layout's own drawing shows.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// The dismiss listener is added only when discall is given; it fires on button dismissals
		// and on hide.
		if (discall != null)
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					discall.back();
				}
			});
	}

	/**
	 * Needs a dialog from a show method, because dialog is used without a null check.
	 */
	public static void setCancelable(Boolean yn) {
		dialog.setCancelable(yn);
	}

	public static void alert(Context context, String content) {
		alert(context, content, "", null, null);
	}

	/**
	 * Passing null button strings makes mainalert hide the confirm and cancel buttons, and
	 * btn_queding is shown in their place; a null okstr keeps the layout's own label.
	 */
	public static void alert(Context context, String content, String title,
			String okstr, final CallBack queclick) {
		dialoglx = 0;
		mainalert(context, content, title, null, null, null, null, null);
		TextView ttbtn = (TextView) Dialog.view.findViewById(AR
				.getID("btn_queding"));
		ttbtn.setVisibility(View.VISIBLE);
		if (okstr != null)
			ttbtn.setText(okstr);

		// The theme color is applied only when Rock.nowtheme is non-empty, and it must be a string
		// that Color.parseColor accepts.
		if (!Rock.isEmpt(Rock.nowtheme))
			ttbtn.setTextColor(Color.parseColor(Rock.nowtheme));

		ttbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (queclick != null)
					queclick.back();
			}
		});
	}

	/**
	 * Does nothing when no dialog is showing, so it can be called any number of times.
	 */
	public static void hide() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
			view = null;
		}
	}

	/**
	 * Both buttons get fixed labels; each callback runs after the dialog is dismissed.
	 */
	public static void confirm(Context context, String content, String title,
			CallBack okclick, CallBack qxclick) {

		dialoglx = 1;
		mainalert(context, content, title, "确定", "取消", okclick, qxclick, null);
	}

	public static void setImage(String path) {
		RockImageView rimg = (RockImageView) Dialog.view
				.findViewById(AR.getID("images"));
		rimg.setPath(path);
		rimg.setVisibility(View.VISIBLE);
	}

	public static String getImagesdPath() {
		RockImageView rimg = (RockImageView) Dialog.view
				.findViewById(AR.getID("images"));
		return rimg.getsdPath();
	}

	/**
	 * The edit field starts filled with reckey. okclick can read it through getText, because the
	 * button click only dismisses and does not clear view.
	 */
	public static void prompt(Context context, String content, String title,
			String reckey, final CallBack okclick, CallBack qxclick) {
		dialoglx = 2;
		mainalert(context, content, title, "确定", "取消", okclick, qxclick, null);
		TextView tts = (TextView) Dialog.view.findViewById(AR
				.getID("contentedit"));
		tts.setVisibility(View.VISIBLE);
		tts.setText(reckey);
	}

	public static String getText() {
		TextView tts = (TextView) Dialog.view.findViewById(AR
				.getID("contentedit"));
		return tts.getText().toString();
	}

	/**
	 * A null okstr hides the button; otherwise a click dismisses the dialog and then runs queclick
	 * if it is set.
	 */
	public static void setOkbtn(String okstr, final CallBack queclick) {
		TextView ttbtn = (TextView) Dialog.view.findViewById(AR
				.getID("btn_comfirm"));
		if (okstr == null) {
			ttbtn.setVisibility(View.GONE);
		} else {
			ttbtn.setText(okstr);
			if (!Rock.isEmpt(Rock.nowtheme))
				ttbtn.setTextColor(Color.parseColor(Rock.nowtheme));

			ttbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if (queclick != null)
						queclick.back();
				}
			});
		}
	}

	public static void setCancelbtn(String qxstr, final CallBack qxclick) {
		TextView ttbtn = (TextView) Dialog.view.findViewById(AR
				.getID("btn_cancel"));
		if (qxstr == null) {
			ttbtn.setVisibility(View.GONE);
		} else {
			ttbtn.setVisibility(View.VISIBLE);
			ttbtn.setText(qxstr);

			ttbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if (qxclick != null)
						qxclick.back();
				}
			});
		}
	}

	/**
	 * Returns early when no dialog exists; unlike the other buttons, a click here leaves the
	 * dialog open.
	 */
	public static void setCenterbtn(String qxstr, final CallBack qxclick) {
		if (dialog == null) return;
		TextView ttbtn = (TextView) Dialog.view.findViewById(AR
				.getID("btn_center"));
		if (qxstr == null) {
			ttbtn.setVisibility(View.GONE);
		} else {
			ttbtn.setVisibility(View.VISIBLE);
			ttbtn.setText(qxstr);

			ttbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (qxclick != null)
						qxclick.back();
				}
			});
		}
	}

	public static void setTitle(String title) {
		TextView titl = (TextView) Dialog.view.findViewById(AR
				.getID("title"));
		// A title that Rock.isEmpt reports as empty hides the title row entirely.
		if (Rock.isEmpt(title)) {
			titl.setVisibility(View.GONE);
		} else {
			titl.setVisibility(View.VISIBLE);
			titl.setText(title);

			if (!Rock.isEmpt(Rock.nowtheme))
				titl.setTextColor(Color.parseColor(Rock.nowtheme));
		}
	}

	public static void setContent(String content) {
		TextView ttcontent = (TextView) Dialog.view.findViewById(AR
				.getID("content"));
		ttcontent.setText(content);
	}
}
