/*
 * Settings screen that shows the version, the chosen font size and the live socket state. Eight
 * buttons lead to notification settings, theme and font-size screens, cache clearing, a label
 * refresh, the about screen, an update check and shortcut creation. The font-size screen is opened
 * with a request code, so onActivityResult can refresh the labels on return. The update check
 * replies through the base handler into onhandleCallback. createShortcut stores the title, server
 * address and icon path in fields, and the confirm callback reads them in createShortcuts.
 */
package com.valvivia.xinhu;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.zenlenix.AA;
import com.zenlenix.AR;
import com.zenlenix.CDate;
import com.zenlenix.CallBack;
import com.zenlenix.Jiami;
import com.zenlenix.Json;
import com.zenlenix.Rock;
import com.zenlenix.RockFile;
import com.zenlenix.RockHttp;
import com.dialog.Dialog;
import com.dialog.DialogLoad;
import com.dialog.DialogMsg;
import com.valvivia.xinhuoa.Xinhu;
import com.valvivia.xinhuoa.XinhuService;

import java.io.File;
import java.util.Map;

public class XinhuBase_cog extends XinhuBase {
    public XinhuBase_cog(Context context, View view) {
        super(context, view);
    }
    public void initBase() {
        TextView textView = (TextView)mView.findViewById(AR.getID("version"));
        textView.setText("V" + Rock.VERSION);
        changeFontsize();
    }
    public void setOnClickListener(View.OnClickListener onclick){
        mView.findViewById(AR.getID("btn01")).setOnClickListener(onclick);
        mView.findViewById(AR.getID("btn02")).setOnClickListener(onclick);
        mView.findViewById(AR.getID("btn03")).setOnClickListener(onclick);
        mView.findViewById(AR.getID("btn04")).setOnClickListener(onclick);
        mView.findViewById(AR.getID("btn05")).setOnClickListener(onclick);
        mView.findViewById(AR.getID("btn06")).setOnClickListener(onclick);
        mView.findViewById(AR.getID("btn07")).setOnClickListener(onclick);
        mView.findViewById(AR.getID("btn08")).setOnClickListener(onclick);
    }
    public void onViewClick(int id) {
        if(id == AR.getID("btn01")){
            opentongzhi();
        }
        if(id == AR.getID("btn02")){
            mObj.openXinhu("切换主题","theme");
        }
        if(id == AR.getID("btn03")){
            mObj.openXinhu("字体大小","fontsize","",AA.RESULTCODE_FONTSIZE);
        }
        if(id == AR.getID("btn04")){
            clearWebViewCache();
        }
        if(id == AR.getID("btn05")){
            changeFontsize();
        }
        if(id == AR.getID("btn06")){
            mObj.openXinhu("关于我们","about");
        }
        if(id == AR.getID("btn07")){
            updateChange(true);
        }
        if (id == AR.getID("btn08")){
            createShortcut();
        }
    }
    /**
     * 改变字体大小
     */
    public void onActivityResult(int requestCode, String data) {
        // Only the font-size request triggers a refresh; the returned data is ignored.
        if(requestCode == AA.RESULTCODE_FONTSIZE){
            changeFontsize();
        }
    }
    /**
     * Refreshes both labels from static state: fontsize 1 shows medium, 2 shows large, any other
     * value normal. Socket state 1 shows connected in green; 0 shows not logged in and any other
     * value not connected, both in red.
     */
    private void changeFontsize(){
        TextView textView = (TextView)mView.findViewById(AR.getID("fontsize"));
        String temp  = "正常";
        if(Rock.fontsize == 1){
            temp = "中号";
        }
        if(Rock.fontsize == 2){
            temp = "大号";
        }
        textView.setText(temp);

        TextView socketmsg = (TextView)mView.findViewById(AR.getID("socketmsg"));
        int state = XinhuService.getState();

        if(state == 1){
            socketmsg.setText("已连接");
            socketmsg.setTextColor(Color.parseColor("#009966"));
        }else{
            socketmsg.setText( state == 0 ? "未登录" : "未连接");
            socketmsg.setTextColor(Color.RED);
        }
    }

    /**
     * 设置消息通知权限
     */
    private void opentongzhi(){
        // Sets the platform package extra as well as the older "app_package" and "app_uid" keys,
        // so the notification settings screen can locate the app across system versions.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra("app_package",mContext.getPackageName());
        intent.putExtra("app_uid", mContext.getApplicationInfo().uid);
        intent.putExtra("android.provider.extra.APP_PACKAGE", mContext.getPackageName());
        mContext.startActivity(intent);
    }
    /**
     * 清除wenview缓存
     */
    public void clearWebViewCache(){

        try {
            // deleteDatabase returns false for a database that does not exist, so missing files
            // raise no error here.
            mContext.deleteDatabase("webview.db");
            mContext.deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }

        //删除缓存目录
        RockFile.deleteDirFile(RockFile.getCachedir(mContext));
        // The completion toast is shown whatever was deleted.
        Rock.Toast(mContext,"清理完成");
    }
    /**
     * With tianchong true the up-to-date message is shown and no request is made. Otherwise the
     * check runs at most once per date: the date is saved under "vernowdt" before the request, so
     * a second call on the same day returns early, even after a failed request.
     */
    public void updateChange(Boolean tianchong)
    {
        String dt = CDate.date();
        String ver = Rock.VERSION;
        if(tianchong){
            DialogMsg.success(mContext, "已是最新版本了");
            return;
        }
        if(Rock.Sqlite.getOption("vernowdt").equals(dt)){
            return;
        }
        Rock.Sqlite.setOption("vernowdt",dt);
        String path = "https://www.oa-vendor.example/api.php?a=appupdate&ver=" + ver + "&btype=new&apptype=xinhuoa";
        RockHttp.get(path, myhandler,2,"",null);
    }
    /**
     * On AA.HTTPB_SUCCESS, a "success" value of "false" means no update, shown only when what is
     * 1. Any other value hides the loading dialog and shows a confirm that opens the "updatedizhi"
     * address. Any other state shows backjson as the error text.
     */
    protected void onhandleCallback(int what, int state,String backjson){
        if(state == AA.HTTPB_SUCCESS) {
            Map<String,String> map = Json.getJsonObject(backjson);
            String success = map.get("success");
            if(success.equals("false")){
                if(what == 1){
                    DialogMsg.success(mContext, "已是最新版本了");
                }
            }else{
                DialogLoad.hide();
                final String updateurl = map.get("updatedizhi");
                String msg = "发现新版本V" + map.get("version") + "，大小" + map.get("size") + "：" + map.get("explain") + "，是否马上升级？";
                Dialog.confirm(mContext, msg, "", new CallBack() {
                    @Override
                    public void back() {
                        Rock.openView(mContext,updateurl);
                    }
                }, null);
            }
        }else{
            DialogMsg.error(mContext, backjson);
        }
    }

    /**
     * Filled by createShortcut and read by createShortcuts when the confirm callback fires.
     */
    private String  shorttitle = "";
    private String  shortapi   = "";
    private String  iconpath   = "";
    /**
     * Needs launcher pin support plus a stored title and API address. The icon comes from apiurl
     * plus "images/logo.png", e.g. "X/" gives "X/images/logo.png". Its local path is read right
     * after the confirm dialog is shown.
     */
    public void createShortcut(){
        if(ShortcutManagerCompat.isRequestPinShortcutSupported(mContext)){
            shorttitle = Rock.Sqlite.getOption("title");
            shortapi   = Rock.Sqlite.getOption("apiurl");
            if(Rock.isEmpt(shorttitle) || Rock.isEmpt(shortapi)){
                DialogMsg.error(mContext,"请先登录");
                return;
            }
            Dialog.confirm(mContext, "创建“" + shorttitle  + "”的桌面快捷方式，图标如下：", "创建快捷方式", new CallBack() {
                @Override
                public void back() {
                    createShortcuts();
                }
            }, null);
            String logopath = shortapi + "images/logo.png";
            Dialog.setImage(logopath);
            iconpath = Dialog.getImagesdPath();
        }else{
            DialogMsg.error(mContext,"不支持创建快捷方式");
        }
    }
    private void  createShortcuts(){
        File icon = new File(iconpath);
        if(!icon.exists()){
            DialogMsg.error(mContext,"无法获取图标");
            return;
        }
        Intent shortcutInfoIntent = Xinhu.MainIntent(mContext);

        // Base64 of the API address serves as both the shortcut id and the "apiurl" extra, so the
        // same server always maps to the same id.
        String shortcutinfoId = Jiami.base64encode(shortapi);
        shortcutInfoIntent.putExtra("apiurl",shortcutinfoId);

        String iconpath = icon.getAbsolutePath();
        Bitmap bitmap = BitmapFactory.decodeFile(iconpath);
        IconCompat iconCompat = IconCompat.createWithBitmap(bitmap);

        Intent shortcutCallbackIntent = Xinhu.ReceiveIntent(mContext,AA.ACTION_SHORTCUT);
        // FLAG_IMMUTABLE is required for PendingIntents on newer platform targets; this broadcast
        // carrying AA.ACTION_SHORTCUT is the pin callback.
        PendingIntent shortcutCallbackPendingIntent = PendingIntent.getBroadcast(mContext, 0, shortcutCallbackIntent, PendingIntent.FLAG_IMMUTABLE);

        ShortcutInfoCompat shortcutInfo = new ShortcutInfoCompat.Builder(mContext, shortcutinfoId)
                .setIntent(shortcutInfoIntent)
                .setShortLabel(shorttitle)
                .setIcon(iconCompat)
                .build();
        ShortcutManagerCompat.requestPinShortcut(mContext, shortcutInfo, shortcutCallbackPendingIntent.getIntentSender());
        // Shown as soon as the request is made; the launcher may still decline or ask the user.
        DialogMsg.success(mContext,"已创建，如没有检查是否有权限");
    }

}
