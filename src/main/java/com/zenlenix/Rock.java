/*
 * Static utility hub shared across the app. It holds global session state (API base URL, admin id
 * and token, device id, theme, flags) and offers helpers for string checks, maps, toasts and
 * dialogs, clipboard, device info, permissions, handler messages and timers, drawable backgrounds
 * and API URL building. Most methods read or write the public static fields directly, so APIURL,
 * adminid and admintoken must be set before the URL helpers give useful results. String helpers
 * treat null, empty and "null" alike, and the map helpers return a default in place of a blank
 * value.
 */
package com.zenlenix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public final class Rock {
    public static String
        PERFIX = "", //sharepreferen缓存前缀
        deviceId = "", //android_id
        VERSION = "0.1.0", //版本号
        adminid = "0",
        admintoken="",
        APIURL = "", //接口路径
        defTheme ="#1389D3",
        nowtheme="";//当前值，控制是否相等
    public static int fontsize,badge=-1;
    public static Boolean qianBool=false,mainOpen=false;

    public static SqliteClass Sqlite;
    public static Toast toastObj = null;

    //缓存key
    public static String getKey(String key){
        return PERFIX+key;
    }
    //获取Sqlite
    public static SqliteClass getSqlite(Context context) {
        // Created lazily once; the Context of the first call is the one kept, later contexts are
        // ignored.
        if(Sqlite==null){
            Sqlite = new SqliteClass(context);
        }
        return Sqlite;

    }
    //判断字符串是否为空
    public static boolean isEmpt(String str) {
        // The literal text "null" counts as empty too, so getMapString returns its default for it.
        if(str==null || str.length() ==0 || str ==""|| str.equals("") || str.equals("null"))return true;
        return false;
    }
    //比较（相等为true）
    public static boolean equals(String str1,String str2){
        // null and empty compare equal here, so equals(null, "") is true.
        if(str1==null)str1="";
        if(str2==null)str2="";
        return str1.equals(str2);
    }
    //包含关系
    public static boolean contain(String str,String str2){
        // A blank search string gives false, unlike String.indexOf, which would match it at 0.
        if(isEmpt(str) || isEmpt(str2))return false;
        int isv = str.indexOf(str2);
        if(isv>-1)return true;
        return false;
    }
    public static void Toast(Context activity, String msg){
        // Only one toast is kept: the previous one is cancelled before a new long toast is shown.
        toastHide();
        toastObj = Toast.makeText(activity, msg, Toast.LENGTH_LONG) ;
        toastObj.show();
    }
    public static void toastHide( ){
        if(toastObj != null)toastObj.cancel();
        toastObj = null;
    }
    //弹窗提示
    public static void alert(Context activity, String msg){
        new AlertDialog.Builder(activity).setTitle("提示").setMessage(msg).setPositiveButton("确定", null).show();
    }
    //System
    public static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        // Builds 'k':'v' pairs each led by a comma, and the first comma is cut below, e.g. a=1 and
        // b=2 give 'a':'1','b':'2'; non-string values read as null.
        for (String key : bundle.keySet()) {
            sb.append(",'"+key + "':'" + bundle.getString(key)+"'");
        }
        String text = sb.toString();
        if(!isEmpt(text))text=text.substring(1);
        return text;
    }
    //通过布局，获取View
    public static View getView(Context context,int id){
        LayoutInflater inflater = LayoutInflater.from(context);
        // With a null root, the layout params of the XML root are not applied until the view is
        // added to a parent.
        View views = inflater.inflate(id, null);
        return views;
    }
    public static void copy(Context context,String copyt){
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(copyt);
    }
    public static String getcopy(Context context){
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        CharSequence text = clipboard.getText();
        return text==null ? "" : text.toString();
    }
    //获取设备号
    public static String getdeviceId(Context context){
        // The id is cached after the first call; an empty result is not cached, so it is read
        // again next time.
        if(!isEmpt(deviceId))return deviceId;
        String device_id ="";
        // Appending to an empty string turns a null ANDROID_ID into the text "null", which isEmpt
        // treats as empty.
        device_id+= Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        device_id = (device_id+"").replaceAll(" ","");
        device_id = device_id.toLowerCase();
        deviceId = device_id;
        return device_id;
    }
    //获取品牌
    public static String getbrand(){
        String brand_id =  android.os.Build.BRAND.toLowerCase();
        // e.g. honor becomes honorhuawei; other brands are only lower-cased.
        if(brand_id.equals("honor")) brand_id+="huawei";
        return brand_id;
    }
    public static String getmodel(){
        return android.os.Build.MODEL;
    }
    //判断权限
    public static Boolean checkPermission(Context context, String permission){
        if(ActivityCompat.checkSelfPermission(context, permission)!= PackageManager.PERMISSION_GRANTED)return false;
        return true;
    }
    public static String getMapString(Map<String,String> mapo,String key,String def){
        if(mapo==null)return def;
        String val = mapo.get(key);
        // Blank, null or "null" values fall back to def just like a missing key.
        if(!Rock.isEmpt(val))return val;
        return def;
    }
    public static String getMapString(Map<String,String> mapo,String key){
        return getMapString(mapo,key,"");
    }
    //转换为Map集合
    public static Map<String, String> getMap(String[] pams) {
        Map<String, String> mapo=new HashMap<String, String>();
        if (pams != null){
            int li=pams.length;
            // Elements are read as key, value pairs; an odd trailing element is dropped, e.g.
            // {a,1,b} gives {a=1}, and a repeated key keeps its last value.
            for (int n = 0;n< li-1;n+=2) {
                mapo.put(pams[n], pams[n + 1] );
            }
        }
        return mapo;
    }
    public static Map<String, String> getMap() {
        // Returns a new, empty, mutable HashMap.
        return getMap(null);
    }
    //Activitys
    public static void openAppSettings(Context context) {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        try {
            // A failure to open the settings screen is only printed.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //发送内核内通信
    public static void sendHandler(Handler handler,int code,String message,int arg1){
        // Delivery runs on the handler's looper thread, which lets background threads such as the
        // Timer below post results to it.
        Message msg = new Message();
        msg.what=code;
        // msg.arg1 stays 0 unless arg1 is positive. RPlay treats arg1 200 as download success.
        if(arg1>0)msg.arg1=arg1;
        Bundle bundle = new Bundle();
        bundle.putString("result",message);
        msg.setData(bundle);
        //参数传递
        handler.sendMessage(msg);
    }
    //延时执行
    public static Timer runTimer(int code,int delay,Handler handler){
        //延时执行
        Timer timer = new Timer();
        // This is a one-shot task: it fires once after delay milliseconds. The caller may cancel
        // the returned Timer.
        timer.schedule(new TimerTask() {
            @Override
            public void run(){
                // The message carries code as what, an empty result and arg1 0.
                sendHandler(handler,code,"",0);
            }
        }, delay);
        return timer;
    }

    //设置圆角背景
    public static void setCornerRadius(View view,long cornerradius,String color){
        GradientDrawable drawable = new GradientDrawable ();
        drawable.setCornerRadius(cornerradius);
        // The color must be in a format Color.parseColor accepts, such as #RRGGBB; other text
        // throws IllegalArgumentException.
        drawable.setColor(Color.parseColor(color));
        view.setBackground(drawable);
    }
    //带点击效果的背景
    public static void setBackground(View view,long cornerradius,String pressColor){
        if(isEmpt(pressColor))pressColor = Rock.defTheme;
        StateListDrawable drawable = new StateListDrawable() ;
        GradientDrawable Normal = new GradientDrawable ();
        Normal.setColor(Color.parseColor(pressColor));
        Normal.setCornerRadius(cornerradius);
        // The negated state matches every non-pressed state, so this is the normal background; the
        // pressed one differs only by alpha.
        drawable.addState(new int[] {-android.R.attr.state_pressed }, Normal);

        GradientDrawable Pressed = new GradientDrawable ();
        Pressed.setAlpha(220);//把0.86F的透明度转换为0--255的（值越小越透明）
        Pressed.setColor(Color.parseColor(pressColor));
        Pressed.setCornerRadius(cornerradius);
        drawable.addState(new int[] { android.R.attr.state_pressed }, Pressed);
        view.setBackground(drawable);
    }
    public static void setBackground(View view) {
        // Uses radius 20, and the empty pressColor makes it fall back to defTheme.
        setBackground(view,20,""); }

    //外部打开链接
    public static void openView(Context context,String url) {
        Intent it=new Intent();
        it.setAction("android.intent.action.VIEW");
        Uri uri=Uri.parse(url);
        it.setData(uri);
        // Throws ActivityNotFoundException when no app handles the URL; unlike openAppSettings,
        // nothing is caught here.
        context.startActivity(it);
    }

    public static String getApiUrl(String m,String a){
        String apiurl = APIURL;
        // With no APIURL set, a fixed fallback base is used.
        if(isEmpt(apiurl))apiurl = "http://demo.example/";

        // Both m and a must be non-blank to add the query, e.g. m=user, a=info gives base +
        // api.php?m=user&a=info&cfrom=nppandroid.
        if(!isEmpt(m) && !isEmpt(a)) {
            String urlp = "api.php?m=" + m + "&a=" + a + "&cfrom=nppandroid";
            apiurl = apiurl + urlp;
        }
        return apiurl;
    }
    public static String getApiUrl( ){
        return getApiUrl("","");
    }

    //获取ApiUrl 含有登录参数
    public static String getApiUrls(String m,String a){
        // Appends adminid and token as extra parameters, e.g. ...&adminid=0&token= before login.
        return getApiUrl(m,a)+"&adminid="+adminid+"&token="+admintoken;
    }
    //获取头像的完整路径
    public static String getFace(String face,String apiurl){
        // A blank apiurl falls back to getApiUrl(), the bare base without a query.
        if(isEmpt(apiurl))apiurl = Rock.getApiUrl();
        // Values not starting with "http" are treated as relative to the API base.
        if(!face.startsWith("http"))face = apiurl+ face;
        return face;
    }
    public static String getFace(String face){
        return getFace(face,"");
    }
    //暂停
    public static void Sleep(long millis){
        // An interrupt is swallowed.
        try {Thread.sleep(millis);} catch (InterruptedException e) {}
    }
    //打包代码，通过web
    public static String getAppHtml(){
        // Points at the web page bundled in the app's assets folder.
        String html = "file:///android_asset/web/index.html";
        return html;
    }
}
