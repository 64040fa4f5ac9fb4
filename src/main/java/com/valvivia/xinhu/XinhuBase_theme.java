/*
 * Theme picker: radio buttons theme0 to theme4 are each tinted with one entry of colors, the one
 * matching the current theme is checked, and checking another saves that color to Rock.nowtheme
 * and the "theme" option, then closes with result "theme".
 */
package com.valvivia.xinhu;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zenlenix.AR;
import com.zenlenix.Rock;

public class XinhuBase_theme extends XinhuBase {
    /**
     * Index i pairs with the view id "theme" + i, so the array length must match the radio buttons
     * in the layout; entry 0 is the default theme.
     */
    private String[] colors = new String[]{Rock.defTheme, "#339933", "#D9534F", "#FF6600", "#8E44AD"};
    public XinhuBase_theme(Context context, View view) {
        super(context, view);
    }
    public void initBase() {
        // An unset theme falls back to the default, so theme0 is checked on first run;
        // equalsIgnoreCase lets a lowercase stored color still match.
        String now = Rock.isEmpt(Rock.nowtheme) ? Rock.defTheme : Rock.nowtheme;
        for(int i = 0; i < colors.length; i++){
            RadioButton radioButton = (RadioButton)mView.findViewById(AR.getID("theme" + i));
            radioButton.setTextColor(Color.parseColor(colors[i]));
            if(colors[i].equalsIgnoreCase(now)){
                radioButton.setChecked(true);
            }
        }
        // The listener is attached after the initial setChecked, so restoring the current choice
        // does not call changeTheme and close the screen.
        RadioGroup rnlu = (RadioGroup)mView.findViewById(AR.getID("radioGroup1"));
        rnlu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                changeTheme(checkedId);
            }
        });
    }
    private void changeTheme(int checkedId){
        for(int i = 0; i < colors.length; i++){
            if(checkedId == AR.getID("theme" + i)){
                Rock.nowtheme = colors[i];
                Rock.Sqlite.setOption("theme", colors[i]);
                mObj.exitBack("theme","");
            }
        }
    }
}
