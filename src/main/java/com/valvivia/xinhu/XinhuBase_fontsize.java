/*
 * Font-size picker that checks the radio button matching the stored size. The button saves the
 * chosen size to Rock.fontsize and the "fontsize" option, and back exits with the "fontsize" key.
 */
package com.valvivia.xinhu;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zenlenix.AR;
import com.zenlenix.Rock;
import com.dialog.DialogMsg;

public class XinhuBase_fontsize extends XinhuBase {
        public XinhuBase_fontsize(Context context, View view) {
            super(context, view);
        }
        public void initBase() {
            // Button ids follow the size, e.g. fontsize 2 looks up "radioGroupButton2", so a
            // stored value with no matching id finds no view.
            RadioButton textView = (RadioButton)mView.findViewById(AR.getID("radioGroupButton" + Rock.fontsize));
            textView.setChecked(true);
        }
        public void setOnClickListener(View.OnClickListener onclick){

            View btn = mView.findViewById(AR.getID("button"));
            btn.setOnClickListener(onclick);
            Rock.setBackground(btn);
        }
        public void onViewClick(int id) {
            if(id == AR.getID("button")){
                queding();
            }
        }
        public void onBack(){
            mObj.exitBack("fontsize","");
        }
        private void queding(){
            RadioGroup rnlu = (RadioGroup)mView.findViewById(AR.getID("radioGroup1"));
            int selectid = rnlu.getCheckedRadioButtonId();
            RadioButton radioButton = rnlu.findViewById(selectid);
            String menutxt = radioButton.getText().toString();
            // The size comes from the checked button's label: medium gives 1, large gives 2,
            // anything else 0.
            int rnum = 0;
            if(menutxt.equals("中号")){
                rnum = 1;
            }
            if(menutxt.equals("大号")){
                rnum = 2;
            }
            Rock.fontsize = rnum;
            Rock.Sqlite.setOption("fontsize",rnum+"");
            DialogMsg.success(mContext,"保存成功，需重启生效");
        }

    }
