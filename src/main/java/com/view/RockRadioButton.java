/*
 * Radio button that sets its text size from Rock.fontsize on each draw and tints its button with
 * the Rock.defTheme colour.
 */
package com.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.zenlenix.Rock;


public class RockRadioButton extends AppCompatRadioButton {

    public RockRadioButton(Context context, AttributeSet attr, int i) {
        super(context, attr, i);
    }

    public RockRadioButton(Context context, AttributeSet attr){
        super(context, attr);
    }
    public RockRadioButton(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only buttons whose highlight colour is not -1 get the size change.
        if(this.getHighlightColor()!=-1){
            float sizedx = 0;
            if(Rock.fontsize==1)sizedx = 20;
            else sizedx = 18;
            if(Rock.fontsize==2)sizedx = 22;
            if (sizedx > 0) this.setTextSize(sizedx);
        }

        // Color.parseColor throws IllegalArgumentException if Rock.defTheme is not a parseable
        // colour.
        setButtonTintList(ColorStateList.valueOf(Color.parseColor(Rock.defTheme)));

    }



}
