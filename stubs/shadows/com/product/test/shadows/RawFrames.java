package com.product.test.shadows;

import java.util.ArrayList;
import java.util.List;

/**
 * Raw frames that a touch panel's driver hands out, one per read, in the order given and then over
 * again from the first. Used by the touch-panel driver stand-ins.
 */
public class RawFrames {
    private final List<int[]> frames = new ArrayList<int[]>();
    private int next;

    public synchronized void add(int[]... raw) {
        for (int[] frame : raw) {
            frames.add(frame);
        }
    }

    /** Copies the next frame into the caller's buffer; returns the number of values copied. */
    synchronized int read(int[] into) {
        if (frames.isEmpty()) {
            return 0;
        }
        int[] frame = frames.get(next++ % frames.size());
        int count = Math.min(frame.length, into.length);
        System.arraycopy(frame, 0, into, 0, count);
        return count;
    }
}
