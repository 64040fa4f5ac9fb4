/*
 * About screen that shows the version and tints two link buttons with the current theme colour.
 * Clicks from five buttons go to dialogs, an in-app agreement page, a web page or the system app
 * settings.
 */
package com.valvivia.xinhu;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.zenlenix.AR;
import com.zenlenix.CallBack;
import com.zenlenix.Rock;
import com.dialog.Dialog;
import com.dialog.DialogMsg;

public class XinhuBase_about extends XinhuBase {
    public XinhuBase_about(Context context, View view) {
        super(context, view);
    }
    public void initBase() {
        TextView textView = mView.findViewById(AR.getID("version"));
        textView.setText("Version " + Rock.VERSION);
        // Color.parseColor throws IllegalArgumentException on a malformed string, so nowtheme must
        // hold a colour such as "#RRGGBB" whenever it is non-empty.
        if(!Rock.isEmpt(Rock.nowtheme)){
            TextView xinhu = mView.findViewById(AR.getID("btn03"));
            xinhu.setTextColor(Color.parseColor(Rock.nowtheme));
            TextView xinhu1 = mView.findViewById(AR.getID("btn04"));
            xinhu1.setTextColor(Color.parseColor(Rock.nowtheme));
        }
    }
    /**
     * No listener is set on btn05; each wired button shares the one listener.
     */
    public void setOnClickListener(View.OnClickListener onclick){
        mView.findViewById(AR.getID("btn01")).setOnClickListener(onclick);
        mView.findViewById(AR.getID("btn02")).setOnClickListener(onclick);
        mView.findViewById(AR.getID("btn03")).setOnClickListener(onclick);
        mView.findViewById(AR.getID("btn04")).setOnClickListener(onclick);
        mView.findViewById(AR.getID("btn06")).setOnClickListener(onclick);
    }
    public void onViewClick(int id) {
        if(id == AR.getID("btn01")){
            Dialog.alert(mContext,"感谢您的使用，我们会越做越好的。");
        }
        if(id == AR.getID("btn02")){
            // The entered text is only checked for being non-empty before the thanks message;
            // empty input shows nothing.
            Dialog.prompt(mContext, "请输入您想说的话：", "", "", new CallBack() {
                @Override
                public void back() {
                    String text = Dialog.getText();
                    if(!Rock.isEmpt(text)){
                        DialogMsg.success(mContext, "感谢您的支持！");
                    }
                }
            },null);

        }
        if(id == AR.getID("btn03")){
            // Asks the owning activity to open the screen keyed "aboutxieyi" under the given
            // title.
            mObj.openXinhu("用户协议","aboutxieyi");
        }
        if(id == AR.getID("btn04")){
            Rock.openView(mContext,"http://www.oa-vendor.example/html/oayinsi.shtml");
        }
        if(id == AR.getID("btn06")){
            Rock.openAppSettings(mContext);
        }
    }
}
