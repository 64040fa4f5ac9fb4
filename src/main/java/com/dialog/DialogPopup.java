/*
 * Builds a PopupMenu from a comma-separated string and passes the picked item's index and title to
 * the callback.
 */
package com.dialog;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.zenlenix.CallBack;

/**
 * 弹出菜单，menu为逗号分隔的项目，选中回调 callback.back(序号, 文字)
 */
public class DialogPopup {

	public static void show(Context context, View anchor, String menu, final CallBack callback) {
		PopupMenu popup = new PopupMenu(context, anchor);
		Menu pmenu = popup.getMenu();
		String[] items = menu.split(",");
		// Each item's id and order are its split index, so "Edit,Delete" gives ids 0 and 1; split
		// drops trailing empty items.
		for (int i = 0; i < items.length; i++) pmenu.add(Menu.NONE, i, i, items[i]);
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				callback.back(item.getItemId(), item.getTitle().toString());
				// Returning true marks the click as handled.
				return true;
			}
		});
		popup.show();
	}
}
