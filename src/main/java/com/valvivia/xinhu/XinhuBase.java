/*
 * Base for screens hosted by XinhuActivity: it holds the context, the root view and the owning
 * activity, and offers empty hooks for init, clicks, menu, results and teardown that subclasses
 * override. The owner must be set through setxinhuActivity before onBack, which calls exitBack on
 * it.
 */
package com.valvivia.xinhu;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.valvivia.xinhuoanew.XinhuActivity;

public class XinhuBase {
    protected View mView            = null;
    protected Context mContext      = null;
    protected XinhuActivity mObj    = null;    
    public XinhuBase(Context context,View view){
        mContext    = context;
        mView       = view;
    }
    public void setxinhuActivity(XinhuActivity activity){
        mObj = activity;
    } 
    public void setOnClickListener(View.OnClickListener onclick){

    }
    public void initBase(){
    }
    public void onMenuClick(int id,String tab){

    }
    public void onViewClick(int id){

    }
    public void onActivityResult(int requestCode, String data){

    }
    public void onDestroy(){

    }
    public String getMenuString(){
        return "";
    }
    public void onBack(){
        mObj.exitBack();
    }
    /**
     * Bound to the constructing thread's looper; turns each message's "result" bundle entry into a
     * string and forwards it with what and arg1 to onhandleCallback.
     */
    protected Handler  myhandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String backjson = "";
            if(bundle != null){
                backjson = bundle.get("result").toString();
            }
            onhandleCallback(msg.what,msg.arg1,backjson);
        }
    };
    protected void onhandleCallback(int what, int state,String backjson){

    }
}
