/*
 * Text view that sets its text size once from Rock.fontsize, but only when built from XML
 * attributes.
 */
package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.zenlenix.Rock;


public class RockTextView extends AppCompatTextView {

    public RockTextView(Context context, AttributeSet attr, int i) {
        super(context, attr, i);
    }

    public RockTextView(Context context, AttributeSet attr){
        super(context, attr);
        // Only this constructor applies the size; views built by the other two keep their default
        // size.
        setSizedx();

    }
    public RockTextView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    private void setSizedx(){
        float sizedx = 0;
        // Rock.fontsize 1 gives 20 and 2 gives 22; every other value leaves 18.
        if(Rock.fontsize==1)sizedx = 20;
        else sizedx = 18;
        if(Rock.fontsize==2)sizedx = 22;
        if (sizedx > 0) this.setTextSize(sizedx);
    }


}
