/*
 * Captures an owner and a capture request, then forwards both to the owner class's static
 * access$3300 method when run, so the call can be queued and run later.
 */
package com.tencent.liteav.videoproducer.capture.b;

import android.hardware.camera2.CaptureRequest;

final class d implements Runnable {

    private final a$4 owner;
    private final CaptureRequest request;

    private d(final a$4 owner, final CaptureRequest request) {
        this.owner = owner;
        this.request = request;
    }

    public static Runnable a(final a$4 owner, final CaptureRequest request) {
        return new d(owner, request);
    }

    @Override
    public final void run() {
        a$4.access$3300(owner, request);
    }
}
