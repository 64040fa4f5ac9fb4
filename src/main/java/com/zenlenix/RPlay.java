/*
 * Plays one sound at a time through a single static MediaPlayer, caching each remote file on disk
 * first. playUrl maps the URL to a cache file named by the MD5 of the URL plus its extension; an
 * existing file is played at once, otherwise RockHttp downloads it and the handler plays it on
 * success. play stops and releases any current player before building a new one, and playing
 * tracks state until completion or stop.
 */
package com.zenlenix;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;

public class RPlay {
    private static MediaPlayer mPlayer;
    /**
     * bLooping is shared, so the flag from the latest playUrl call is the one used when a pending
     * download finishes and plays.
     */
    private static Boolean playing=false,bLooping=false;
    // 只能在线播放用
    public static void playUrl(Context cont,String murl){
        playUrl(cont,murl,true);
    }
    public static void playUrl(Context cont,String murl,Boolean bLooping0){
        String ext = RockFile.getExt(murl);
        // Hashing the whole URL gives a stable cache name: the same URL always hits the same file,
        // while two URLs ending in the same file name get different files.
        String filename =  Jiami.md5(murl)+"."+ext;
        bLooping = bLooping0;
        String filepath = RockFile.getCachedir(cont,"amr")+"/"+filename;
        File file = new File(filepath);
        if(file.exists()){
            play(filepath);
        }else{
            //不存在需要下载
            RockHttp.down( murl,filepath,new Handler(){
                @Override
                public void handleMessage(Message msg0){
                    onhandleMessage(msg0);
                }
            },1);

        }
    }
    //下载完成
    private static void onhandleMessage(Message msg0){
        Bundle b = msg0.getData();
        // The handler expects what 1 with the saved path in the result entry; any other what or
        // arg1 is ignored and nothing plays.
        String filepath = b != null ? b.get("result").toString() :"";
        if(msg0.what == 1 && msg0.arg1==AA.HTTPB_SUCCESS){
            play(filepath);
        }
    }
    public static Boolean isPlay(){
        return playing;
    }
    private static void play(String filepath){
        // stop sets mPlayer to null, so the null check below always holds here and a new player is
        // built for each file.
        stop();
        if(mPlayer == null){
            mPlayer = new MediaPlayer();
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    playSuccess();
                }
            });
        }

        try{
            mPlayer.setDataSource(filepath);
            mPlayer.prepare();
            mPlayer.setLooping(bLooping);
            mPlayer.start();
            playing = true;
        }catch(IOException e){
            e.printStackTrace();
        }
    }
    public static void stop(){
        if(mPlayer==null)return;
        try{
            mPlayer.stop();
            mPlayer.prepare();
        }catch(IOException e){
            e.printStackTrace();
        }
        // The player is released even if prepare throws, so the next play builds a fresh one.
        playing = false;
        mPlayer.release();
        mPlayer = null;
    }
    private static void playSuccess(){
        playing = false;
    }
    public static int getTime(){
        int time = 0;
        if(mPlayer==null)return time;
        // getDuration is in milliseconds, so 2500 becomes 2.5 and is truncated to 2 seconds.
        double dblong = mPlayer.getDuration() * 0.001;
        return (int) dblong;
    }
}
