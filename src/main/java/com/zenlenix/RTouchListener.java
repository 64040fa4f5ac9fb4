/*
 * Logs touch down, up and move events for a view and never consumes them, so the event still
 * reaches other handlers on the view.
 */
package com.zenlenix;

import android.view.MotionEvent;
import android.view.View;

public class RTouchListener implements View.OnTouchListener {
    private Boolean isMove = false;
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction() & event.getActionMasked();
        switch (action) {
            case  MotionEvent.ACTION_DOWN:
                CLog.error("按下");
                break;
            case  MotionEvent.ACTION_UP:
                CLog.error("离开");
                break;
            case  MotionEvent.ACTION_MOVE:
                CLog.error("移动");
            break;
        }
        return false;  // 返回false, 能触发with Object对象的点击事件
    }
    /**
     * Returns this so the call can be chained where the listener is registered.
     */
    public RTouchListener setIsMove(){
        isMove = true;
        return this;
    }
}
