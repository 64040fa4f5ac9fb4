/*
 * Base callback whose methods all do nothing; callers subclass it and override only the hooks they
 * need, such as the backMap and backstr calls made by Json.strParse.
 */
package com.zenlenix;

import java.util.Map;

public class CallBack {
    public CallBack(){
    }
    public void backstr(String info){
    }
    public void back(int code,String msg){
    }
    public void backMap(Map<String,String> info){
    }
    public void back(){
    }
    public void backhttp(int code,int what,String msg){ //后台访问 网络数据  返回

    }
}
