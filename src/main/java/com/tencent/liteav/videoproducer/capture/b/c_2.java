package com.tencent.liteav.videoproducer.capture.b;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

/**
 * Runnable that holds a capture result together with its request, so both reach a$4.access$3400
 * unchanged when the task runs later.
 */
final class c_2 implements Runnable {

    private final a$4 a_3;
    private final TotalCaptureResult b;
    private final CaptureRequest c;

    private c_2(final a$4 owner, final TotalCaptureResult result,
            final CaptureRequest request) {
        a_3 = owner;
        b = result;
        c = request;
    }

    /**
     * Only factory; the constructor is private, so every instance is built through this method.
     */
    public static Runnable a(final a$4 owner, final TotalCaptureResult result,
            final CaptureRequest request) {
        return new c_2(owner, result, request);
    }

    @Override
    public final void run() {
        a$4.access$3400(a_3, b, c);
    }
}
