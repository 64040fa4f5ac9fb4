/*
 * Connection status screen: shows whether the websocket service is connected and lets the user
 * restart it from the parameters cached under the "websocket" key. XinhuService.getState() is read
 * as 1 for connected and 0 for not logged in; any other value shows as not connected.
 */
package com.valvivia.xinhu;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.zenlenix.AR;
import com.zenlenix.RCache;
import com.zenlenix.Rock;
import com.dialog.DialogMsg;
import com.valvivia.xinhuoa.Xinhu;
import com.valvivia.xinhuoa.XinhuService;

public class XinhuBase_socket extends XinhuBase {
    public XinhuBase_socket(Context context, View view) {
        super(context, view);
    }
    public void initBase() {
        showState();
    }
    public void setOnClickListener(View.OnClickListener onclick){
        View btn = mView.findViewById(AR.getID("button"));
        btn.setOnClickListener(onclick);
        Rock.setBackground(btn);
    }
    public void onViewClick(int id) {
        if(id == AR.getID("button")){
            // No cached parameters means nothing to reconnect with, so the user is asked to log in
            // again.
            String params = RCache.get(mContext, Xinhu.SERVICETYPE_WEBSOCKET);
            if(Rock.isEmpt(params)){
                DialogMsg.error(mContext, "没有连接信息，请重新登录");
                return;
            }
            Xinhu.startService(mContext, Xinhu.SERVICETYPE_WEBSOCKET, params);
            DialogMsg.success(mContext, "正在重新连接");
            // startService returns before the service works, so the state shown right after may
            // still be the old one.
            showState();
        }
    }
    private void showState(){
        TextView socketmsg = (TextView)mView.findViewById(AR.getID("socketmsg"));
        int state = XinhuService.getState();
        if(state == 1){
            socketmsg.setText("已连接");
            socketmsg.setTextColor(Color.parseColor("#009966"));
        }else{
            socketmsg.setText( state == 0 ? "未登录" : "未连接");
            socketmsg.setTextColor(Color.RED);
        }
    }
}
