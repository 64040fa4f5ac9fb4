package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Tencent TRTC's cloud call client (a cloud service, not served here). It keeps
 * the state the app sets (room, user, audio, previews, route) and reports entering and leaving
 * a room through the listener on the main thread, as the real service does; no media flows.
 */
public class TRTCCloud {
    private static TRTCCloud instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TRTCCloudListener listener;
    public TRTCCloudDef.TRTCParams room;
    public boolean localAudio, audioMuted, frontCamera;
    public TXCloudVideoView localView;
    public final Map<String, TXCloudVideoView> remoteViews = new HashMap<>();
    public int audioRoute;

    public static TRTCCloud sharedInstance(Context context) {
        if (instance == null) instance = new TRTCCloud();
        return instance;
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        room = params;
        // Always reports success with 1; real TRTC passes the elapsed milliseconds, or a negative
        // error code on failure.
        handler.post(() -> { if (listener != null) listener.onEnterRoom(1); });
    }

    public void exitRoom() {
        if (room == null) return;
        room = null;
        remoteViews.clear();
        handler.post(() -> { if (listener != null) listener.onExitRoom(0); });
    }

    public void startLocalAudio(int quality) { localAudio = true; }

    public void stopLocalAudio() { localAudio = false; }

    public void muteLocalAudio(boolean mute) { audioMuted = mute; }

    public void startLocalPreview(boolean front, TXCloudVideoView view) {
        frontCamera = front;
        localView = view;
    }

    public void stopLocalPreview() { localView = null; }

    public void startRemoteView(String userId, int streamType, TXCloudVideoView view) {
        remoteViews.put(userId, view);
    }

    public void setAudioRoute(int route) { audioRoute = route; }
}
