/*
 * Shows the user agreement: loads an HTML asset, puts AR.getString("companyname") in place of a
 * fixed team name in its text, and renders the result into the title TextView with Html.fromHtml.
 */
package com.valvivia.xinhu;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.zenlenix.AR;
import com.zenlenix.RockFile;

public class XinhuBase_aboutxieyi extends XinhuBase {
    public XinhuBase_aboutxieyi(Context context, View view) {
        super(context, view);
    }
    public void initBase() {
        TextView textView = (TextView) mView.findViewById(AR.getID("title"));
        String from = RockFile.getFromAssets(mContext,"web/list/xyuser.html");
        from = from.replace("信呼开发团队",AR.getString("companyname"));
        textView.setText(Html.fromHtml(from));
    }
}
