package com.tencent.trtc;

/**
 * Stand-in for Tencent TRTC's event listener (the cloud call service is not served here).
 */
public abstract class TRTCCloudListener {
    public void onEnterRoom(long result) {}
    public void onExitRoom(int reason) {}
    public void onRemoteUserLeaveRoom(String userId, int reason) {}
}
