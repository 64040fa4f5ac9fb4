/*
 * Text view that uses the icon font bundled in the app assets, so its characters draw as icons.
 */
package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;


public class RockTextViewIcon extends AppCompatTextView {

    public RockTextViewIcon(Context context, AttributeSet attr, int i) {
        super(context, attr, i);
    }

    public RockTextViewIcon(Context context, AttributeSet attr){
        super(context, attr);
        // Only the attribute constructor loads the font, so the other two constructors keep the
        // default typeface.
        importFont(context);
    }
    public RockTextViewIcon(Context context) {
        super(context);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    private void importFont(Context context){
        // A new Typeface is read from assets for each view; a missing file makes this call fail.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(),"icon/iconfont.ttf");
        this.setTypeface(typeface);
    }

}
