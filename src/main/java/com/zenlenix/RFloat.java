/*
 * Helpers for showing an overlay window. isAuth returns the system settings intent that asks for
 * overlay permission when it is missing on Android M and later, or null when no request is needed.
 * FloatWindowManager inflates the dialog_load layout and adds it to the window manager as a
 * non-focusable, translucent overlay at a fixed offset from the top-left corner; adding it needs
 * the permission that isAuth checks.
 */
package com.zenlenix;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public class RFloat {
    // 检查是否获取权限
    public static Intent isAuth(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Below M no runtime check is made and null is returned.
            if (!Settings.canDrawOverlays(context)) return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
        }
        return null;
    }
    // 显示悬浮框
    public static void FloatWindowManager(Context context){
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );
        //设置对齐的方法
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        //设置坐标
        layoutParams.x = 100;
        layoutParams.y = 100;

        View win = Rock.getView( context,AR.getlayoutID("dialog_load") );
        windowManager.addView( win,layoutParams );
    }
}
