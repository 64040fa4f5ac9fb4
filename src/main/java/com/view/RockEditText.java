/*
 * Edit text that resets its text size from the global Rock.fontsize setting every time it draws.
 */
package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.zenlenix.Rock;


public class RockEditText extends AppCompatEditText {

    public RockEditText(Context context, AttributeSet attr, int i) {
        super(context, attr, i);
    }

    public RockEditText(Context context, AttributeSet attr){
        super(context, attr);
    }
    public RockEditText(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rock.fontsize 1 gives 20 and any other value first gives 18. A later check turns 2 into
        // 22, so 0 or 5 stay at 18 and sizedx is never zero.
        float sizedx = 0;
        if(Rock.fontsize==1)sizedx = 20;
        else sizedx = 18;
        if(Rock.fontsize==2)sizedx = 22;
        if (sizedx > 0) this.setTextSize(sizedx);
    }



}
