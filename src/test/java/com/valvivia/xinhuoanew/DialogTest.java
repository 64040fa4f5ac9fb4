/*
 * Drives the dialog helpers inside a running about screen under Robolectric and checks them
 * through the latest AlertDialog's shadow, then checks the toast helpers and a PopupMenu. The
 * first test sets a red theme before any dialog is built, so every themed view can be compared
 * with Color.RED, and clears it at the end. Its StringBuilder collects callback names, so the
 * order of the close and confirm callbacks is checked as one string.
 */
package com.valvivia.xinhuoanew;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.*;
import android.widget.*;

import com.dialog.*;
import com.view.RockImageView;
import com.zenlenix.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.File;

/** Dialog, DialogMsg, DialogPopup (native graphics: the image view decodes its download). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialogTest extends AppTest {

    /**
     * Builds an XinhuActivity started with type "about" and runs it through setup, so dialogs have
     * a live window to attach to.
     */
    private XinhuActivity about() {
        Intent i = new Intent(app, XinhuActivity.class).putExtra("type", "about");
        return Robolectric.buildActivity(XinhuActivity.class, i).setup().get();
    }

    /**
     * The generic findViewById return is inferred as TextView here, so a view of another type
     * fails with a cast error inside the test.
     */
    private static TextView view(AlertDialog d, String id) {
        return d.findViewById(AR.getID(id));
    }

    @Test
    public void alertConfirmPromptAndImageUseTheTheme() {
        // Set before the activity and dialogs are built, because later views are expected to take
        // the theme colour. It is cleared on the test's last line.
        Rock.nowtheme = "#FF0000";
        int red = Color.RED;
        XinhuActivity a = about();
        StringBuilder calls = new StringBuilder();

        Dialog.alert(a, "内容");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // A plain alert hides the title and both two-button controls, and shows only btn_queding
        // in the theme colour.
        assertEquals(View.GONE, view(d, "title").getVisibility());
        assertEquals("内容", view(d, "content").getText().toString());
        assertEquals(View.GONE, view(d, "btn_comfirm").getVisibility());
        assertEquals(View.GONE, view(d, "btn_cancel").getVisibility());
        assertEquals(red, view(d, "btn_queding").getCurrentTextColor());

        // Opening a confirm is expected to dismiss the alert that is still showing, so d is read
        // again from the newest dialog.
        Dialog.confirm(a, "删除吗？", "提示", null, cb(calls, "no "));
        assertFalse(d.isShowing());
        d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", view(d, "title").getText().toString());
        assertEquals(red, view(d, "title").getCurrentTextColor());
        assertEquals(red, view(d, "btn_comfirm").getCurrentTextColor());
        view(d, "btn_cancel").performClick();
        assertFalse(d.isShowing());

        Dialog.prompt(a, "名称", "", "旧", null, cb(calls, "closed"));
        assertEquals("旧", Dialog.getText());
        view(ShadowAlertDialog.getLatestAlertDialog(), "btn_cancel").performClick();
        // The main looper is drained before calls is read, so callbacks queued by the click have
        // run. Cancel must add only "closed".
        ShadowLooper.idleMainLooper();
        assertEquals("no closed", calls.toString());
        Dialog.prompt(a, "名称", "", "", cb(calls, " ok"), cb(calls, " closed"));
        // Confirm adds " ok" and not " closed", so the string becomes "no closed ok" and the
        // second callback is not run on confirm.
        view(ShadowAlertDialog.getLatestAlertDialog(), "btn_comfirm").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("no closed ok", calls.toString());

        // From here the dialog needs the HTTP server. setImage downloads the logo, the images view
        // is polled until it holds a drawable, and the file must then exist at getImagesdPath.
        useServer();
        Dialog.confirm(a, "图标", "", null, null);
        Dialog.setImage(server.baseUrl() + "images/logo.png");
        RockImageView img = ShadowAlertDialog.getLatestAlertDialog().findViewById(AR.getID("images"));
        assertEquals(View.VISIBLE, img.getVisibility());
        waitFor(() -> img.getDrawable() != null);
        assertTrue(new File(Dialog.getImagesdPath()).isFile());
        Rock.nowtheme = "";
    }

    @Test
    public void messagesDifferAndThePopupReturnsThePickedItem() {
        XinhuActivity a = about();
        // Success and error toasts differ only by their leading mark.
        DialogMsg.success(a, "已保存");
        assertEquals("✓ 已保存", ShadowToast.getTextOfLatestToast());
        DialogMsg.error(a, "失败");
        assertEquals("✗ 失败", ShadowToast.getTextOfLatestToast());

        StringBuilder picked = new StringBuilder();
        DialogPopup.show(a, a.findViewById(R.id.more), "复制,删除", new CallBack() {
            @Override public void back(int i, String text) { picked.append(i).append(text); }
        });
        PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
        Menu m = p.getMenu();
        assertEquals(2, m.size());
        // Clicking index 1 of the comma-separated "复制,删除" hands back the index and the item text,
        // so picked reads "1删除".
        shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(m.getItem(1));
        assertEquals("1删除", picked.toString());
    }

    /**
     * Makes a CallBack whose no-argument back appends name, so a test can read which callbacks
     * fired, and in what order, from one string.
     */
    private static CallBack cb(StringBuilder calls, String name) {
        return new CallBack() {
            @Override public void back() { calls.append(name); }
        };
    }
}
