/*
 * Shows a remote text file: the URL from the page params maps to a cache file named by the URL's
 * MD5 and its extension, which is read directly if present and otherwise downloaded first. The
 * download reply arrives through onhandleCallback tagged 1, and on success backjson is passed to
 * showText as the path to read. The content is decoded as UTF-8 into the "content" TextView.
 */
package com.valvivia.xinhu;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenlenix.AA;
import com.zenlenix.AR;
import com.zenlenix.Jiami;
import com.zenlenix.Rock;
import com.zenlenix.RockFile;
import com.zenlenix.RockHttp;
import com.dialog.DialogMsg;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class XinhuBase_readerfile extends XinhuBase {
    public XinhuBase_readerfile(Context context, View view) {
        super(context, view);
    }
    public void initBase() {
        String url = mObj.getParams("url");
        if(Rock.isEmpt(url)){
            DialogMsg.error(mContext, "没有文件地址");
            return;
        }
        // Hashing the URL gives a stable name, so the same URL is downloaded only once and later
        // opens come from the cache.
        String local = RockFile.getCachedir(mContext, "reader") + "/" + Jiami.md5(url) + "." + RockFile.getExt(url);
        if(new File(local).exists()){
            showText(local);
        }else{
            RockHttp.down(url, local, myhandler, 1);
        }
    }
    protected void onhandleCallback(int what, int state, String backjson){
        if(what != 1) return;
        // On success backjson is treated as the local file path, not as JSON.
        if(state == AA.HTTPB_SUCCESS){
            showText(backjson);
        }else{
            DialogMsg.error(mContext, "文件下载失败");
        }
    }
    private void showText(String path){
        TextView textView = (TextView)mView.findViewById(AR.getID("content"));
        try {
            FileInputStream in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // All chunks are collected before decoding, so a multi-byte UTF-8 character split
            // across two 4 KB reads still decodes correctly.
            byte[] buf = new byte[4096];
            int len;
            while((len = in.read(buf)) != -1){
                out.write(buf, 0, len);
            }
            in.close();
            textView.setText(out.toString("UTF-8"));
        } catch (IOException e) {
            DialogMsg.error(mContext, "文件读取失败");
        }
    }
}
