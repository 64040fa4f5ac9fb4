/*
 * Tracks a static call state in isOpen and reacts to incoming call messages passed in as JSON
 * text. regCall and unregCall set the state to 2 and 0. message reads calltype: on "call" while
 * the state is below 2 it posts a notification on the first call when qianBool is false, and
 * starts TonghuaActivity with the caller's details when qianBool is true. On "cancel" it stops
 * playback through RPlay, resets the state and clears notifications. play builds a sound URL under
 * APIURL and hands it to RPlay.
 */
package com.zenlenix;

import android.content.Context;

import com.valvivia.xinhuoa.TonghuaActivity;
import com.valvivia.xinhuoa.Xinhu;

import java.util.Map;

public class RCall {
    //0空闲,1创建房间，2呼叫中
    public static int isOpen = 0,ROOM_IN=1,ROOM_OUT=0;

    public static void regCall(Context context) {
        isOpen = 2;
    }
    public static void unregCall(Context context){
        isOpen = 0;
    }
    //通话信息
    public static void message(Context context,String str) {
        Map<String,String> map = Json.getJsonObject(str);
        String type = Rock.getMapString(map,"calltype");
        CLog.debug(str,"tonghuaABC-"+isOpen);
        // A state of 2 blocks both the notification and the activity start, so further call
        // messages are ignored while registered; cancel is still handled below.
        if(isOpen < 2 && Rock.equals(type,"call")){
            String adminname = map.get("adminname");
            String th_type = map.get("th_type");//呼入的通话类型
            // Only the 0 to 1 change notifies, so a repeated call message while the state is 1
            // posts nothing new but can still open the activity.
            if(isOpen == 0) {
                isOpen = 1;
                if(!Rock.qianBool){
                    Xinhu.NotificationcancelAll(context);
                    String typename = "语音";
                    // A th_type of "1" picks the video label; any other value keeps the voice
                    // label.
                    if(th_type.equals("1"))typename="视频";
                    Xinhu.Notification(context,"邀请"+typename+"通话",adminname+"邀请与您"+typename+"通话..","音视频通话来电",0,60);
                }
            }
            if(Rock.qianBool){
                Map<String,String> mapc = Rock.getMap();
                mapc.put("id",map.get("adminid"));
                mapc.put("name",adminname);
                mapc.put("ranking","");
                mapc.put("myid",Rock.adminid);
                mapc.put("face",Rock.getFace(map.get("adminface")) );
                mapc.put("channel",map.get("th_channel"));
                mapc.put("type",th_type);
                Xinhu.startActivity(context, TonghuaActivity.class,adminname,"",Json.getJsonString(mapc));
            }
        }
        if(Rock.equals(type,"cancel")){
            //挂断了
            RPlay.stop();
            isOpen = 0;
            Xinhu.NotificationcancelAll(context);
        }
    }
    public static void play(Context context,String filename,Boolean bo){
        String path = Rock.APIURL+"web/res/sound/"+filename;
        RPlay.playUrl(context, path,bo);
    }
    public static void playCallIn(Context context){
        play(context,"mi.mp3",true);
    }
}
