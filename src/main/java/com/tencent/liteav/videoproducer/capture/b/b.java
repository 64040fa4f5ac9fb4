/*
 * Holds an owner and an index and hands them back to the owner class's static access$4400 method
 * when run, so that call can be queued and run later.
 */
package com.tencent.liteav.videoproducer.capture.b;

final class b implements Runnable {

    private final a owner;
    private final int index;

    private b(final a owner, final int index) {
        this.owner = owner;
        this.index = index;
    }

    public static Runnable a(final a owner, final int index) {
        return new b(owner, index);
    }

    @Override
    public final void run() {
        a.access$4400(owner, index);
    }
}
