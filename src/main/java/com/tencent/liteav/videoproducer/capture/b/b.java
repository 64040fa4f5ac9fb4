package com.tencent.liteav.videoproducer.capture.b;

/**
 * Runnable that carries an owner and an index so the call to a.access$4400 can run later, on
 * whatever thread posts it.
 */
final class b implements Runnable {

    private final a a_3;
    private final int b;

    private b(final a owner, final int index) {
        a_3 = owner;
        b = index;
    }

    public static Runnable a(final a owner, final int index) {
        return new b(owner, index);
    }

    @Override
    public final void run() {
        a.access$4400(a_3, b);
    }
}
