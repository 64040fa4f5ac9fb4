/*
 * Captures a capture result and its request together with an owner, so that both can be handed to
 * the owner class's static access$3400 method when the Runnable runs.
 */
package com.tencent.liteav.videoproducer.capture.b;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

final class c implements Runnable {

    private final a$4 owner;
    private final TotalCaptureResult result;
    private final CaptureRequest request;

    private c(final a$4 owner, final TotalCaptureResult result,
            final CaptureRequest request) {
        this.owner = owner;
        this.result = result;
        this.request = request;
    }

    public static Runnable a(final a$4 owner, final TotalCaptureResult result,
            final CaptureRequest request) {
        return new c(owner, result, request);
    }

    @Override
    public final void run() {
        // Result and request reach the accessor in the same order the factory method received
        // them.
        a$4.access$3400(owner, result, request);
    }
}
