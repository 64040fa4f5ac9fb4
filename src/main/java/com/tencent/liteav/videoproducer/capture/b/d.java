package com.tencent.liteav.videoproducer.capture.b;

import android.hardware.camera2.CaptureRequest;

/**
 * Runnable that defers a$4.access$3300 for one capture request until the task is run.
 */
final class d implements Runnable {

    private final a$4 a_3;
    private final CaptureRequest b;

    private d(final a$4 owner, final CaptureRequest request) {
        a_3 = owner;
        b = request;
    }

    public static Runnable a(final a$4 owner, final CaptureRequest request) {
        return new d(owner, request);
    }

    @Override
    public final void run() {
        a$4.access$3300(a_3, b);
    }
}
