/*
 * Server address screen: shows Rock.APIURL in an editable field, and the button saves the trimmed
 * address, with a trailing slash, to the "apiurl" option and Rock.APIURL before closing with the
 * address as the result.
 */
package com.valvivia.xinhu;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenlenix.AR;
import com.zenlenix.Rock;
import com.dialog.DialogMsg;

public class XinhuBase_loginserver extends XinhuBase {
    public XinhuBase_loginserver(Context context, View view) {
        super(context, view);
    }
    public void initBase() {
        TextView textView = (TextView)mView.findViewById(AR.getID("apiurl"));
        textView.setText(Rock.APIURL);
    }
    public void setOnClickListener(View.OnClickListener onclick){
        View btn = mView.findViewById(AR.getID("button"));
        btn.setOnClickListener(onclick);
        Rock.setBackground(btn);
    }
    public void onViewClick(int id) {
        if(id == AR.getID("button")){
            save();
        }
    }
    private void save(){
        TextView textView = (TextView)mView.findViewById(AR.getID("apiurl"));
        String addr = textView.getText().toString().trim();
        if(Rock.isEmpt(addr)){
            DialogMsg.error(mContext, "请输入服务器地址");
            return;
        }
        if(!addr.endsWith("/")){
            addr = addr + "/";
        }
        // Persisted so Xinhu.start reads it back on the next launch; the in-memory field covers
        // the current run.
        Rock.Sqlite.setOption("apiurl", addr);
        Rock.APIURL = addr;
        mObj.exitBack(addr,"");
    }
}
