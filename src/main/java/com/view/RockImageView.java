/*
 * Image view that can clip its drawing to a rounded rectangle and load network images through a
 * file cache. The corner radius comes from layout attributes. setPath either shows an existing
 * cached file at once or starts a download into that path and shows the file when the handler
 * reports success. imagesdPath records the latest requested cache path, which lets late download
 * replies for an older path be ignored.
 */
package com.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.zenlenix.AA;
import com.zenlenix.Jiami;
import com.zenlenix.RockFile;
import com.zenlenix.RockHttp;
import com.valvivia.xinhuoanew.R;

import java.io.File;


public class RockImageView extends AppCompatImageView {

    private Context mContext;
    /**
     * Corner radius used for clipping; zero or below means the canvas is not clipped.
     */
    private float radius=0;
    /**
     * Cache path of the most recent setPath call, empty until one is made.
     */
    private String imagesdPath = "";

    public RockImageView(Context context)
    {
        super(context);
        this.mContext=context;
    }

    public RockImageView(Context context,AttributeSet attr){
        super(context,attr);
        this.mContext=context;
        getAttrs(attr);
    }

    public RockImageView(Context context, AttributeSet attr, int i) {
        super(context, attr, i);
        this.mContext=context;
        getAttrs(attr);
    }



    protected void getAttrs(AttributeSet attrs) {
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.RockImageView);
        // Reads the first attribute of the styleable as a float, defaulting to 0.
        radius=typedArray.getFloat(0, 0);
        typedArray.recycle();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        if (radius>0){
            // The clip must be set before super.onDraw so the image itself is drawn inside the
            // rounded shape.
            Path path = new Path();
            int with = getWidth(); //ImageView的宽
            int height = getHeight(); //ImageView的高
            //矩形区域
            RectF rectF = new RectF(0,0,with,height);
            //添加一个圆角矩形到路径中
            path.addRoundRect(rectF,radius,radius, Path.Direction.CW);
            //裁剪画布，去除不在区域内的背景（三角区域）
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }

    /**
     *  设置网络图片
     * @param path
     */
    public void setPath(String path){
        // The file name combines the md5 of the URL with the URL's extension, so the same URL
        // always maps to the same cached file.
        String savepath  = RockFile.getCachedir(mContext, "rockimageview")+"/rockimg" + Jiami.md5(path) + "."+RockFile.getExt(path);
        imagesdPath = savepath;
        File file = new File(savepath);
        if(file.exists()){
            this.setImageURI(Uri.fromFile(file));
        }else{
            // Downloads into savepath and reports back through this handler; the handler is
            // created on the calling thread's looper.
            RockHttp.down(path,savepath,new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    // Only arg1 equal to 200 is treated as a finished download, and only while
                    // this is still the view's path; otherwise the image stays as it is.
                    if(msg.arg1==AA.HTTPB_SUCCESS && savepath.equals(imagesdPath)){
                        setImageURI(Uri.fromFile(new File(savepath)));
                    }
                }
            },1);
        }

    }

    /**
     * 获取本地保存的网络图片
     */
    public String getsdPath(){
        return imagesdPath;
    }

}
