/*
 * Static wrapper around the shared TRTCCloud instance for calls. create must run first: it fetches
 * the instance and installs a listener that turns room events into callBack.back codes. The other
 * methods then drive local audio, camera preview, remote video and room entry, and stop ends local
 * media and leaves the room, after which the SDK's onExitRoom reports ROOM_OUT. All state is
 * static, so one call session is shared across the process.
 */
package com.valvivia.xinhuRtc;

import android.content.Context;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.zenlenix.CallBack;
import com.zenlenix.RCall;

/**
 * 腾讯实时音视频，进入房间回调RCall.ROOM_IN，离开回调RCall.ROOM_OUT
 */
public class TencentRTC {
    public static TRTCCloud mTRTCCloud;
    /**
     * Remembers which camera the last startlocalVideo used.
     */
    public static Boolean isqianVideo = true; //是否前置摄像头

    public static void create(Context context, final CallBack callBack) {
        mTRTCCloud = TRTCCloud.sharedInstance(context);
        mTRTCCloud.setListener(new TRTCCloudListener() {
            @Override
            public void onEnterRoom(long result) {
                // Only a positive result reports ROOM_IN; zero or negative results send nothing.
                if (result > 0) callBack.back(RCall.ROOM_IN, "");
            }
            @Override
            public void onExitRoom(int reason) {
                callBack.back(RCall.ROOM_OUT, "");
            }
            @Override
            public void onRemoteUserLeaveRoom(String userId, int reason) {
                // A remote user's exit passes their userId while the local exit passes "", which
                // lets the callback tell them apart.
                callBack.back(RCall.ROOM_OUT, userId);
            }
        });
    }

    public static void startlocalAudio() {
        mTRTCCloud.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_SPEECH);
    }

    public static void startlocalVideo(TXCloudVideoView view, Boolean qian) {
        isqianVideo = qian;
        mTRTCCloud.startLocalPreview(qian, view);
    }

    public static void stoplocalVideo() {
        mTRTCCloud.stopLocalPreview();
    }

    public static void startRemoteVideo(TXCloudVideoView view, String userId) {
        mTRTCCloud.startRemoteView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, view);
    }

    //进入房间，自己的用户名为rock+myid
    public static void joinChannel(String sdkappid, String myid, String channel, String token) {
        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
        // Integer.parseInt throws NumberFormatException when sdkappid is not numeric, before
        // enterRoom is called.
        params.sdkAppId = Integer.parseInt(sdkappid);
        // For myid "12" the room userId is "rock12".
        params.userId = "rock" + myid;
        params.userSig = token;
        params.strRoomId = channel;
        mTRTCCloud.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
    }

    //0扬声器，1听筒
    public static void setAudioRoute(int route) {
        mTRTCCloud.setAudioRoute(route);
    }

    public static void stop() {
        // Returns quietly if create never ran.
        if (mTRTCCloud == null) return;
        mTRTCCloud.stopLocalAudio();
        mTRTCCloud.stopLocalPreview();
        mTRTCCloud.exitRoom();
    }
}
