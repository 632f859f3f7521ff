/*
 * Fixed-size circular buffer of longs: each add overwrites the oldest slot, cycling through
 * indexes 0 to size-1 via an atomic counter.
 */
package com.elbeto.download;

import java.util.concurrent.atomic.AtomicInteger;

/********************************************************************************
 * Stores a buffer of longs for computing sliding window of download progress. *
 ********************************************************************************/
public class LongRingBuffer {
    private final AtomicInteger counter = new AtomicInteger();
    private final long[] buffer;

    public LongRingBuffer(int size) {
        if (size < 1) {
            throw new IllegalArgumentException(
                    "Buffer size must be a positive value");
        }
        this.buffer = new long[size];
    }

    public void add(long l) {
        // Counter modulo length picks the slot, e.g. with size 32 the 33rd add overwrites index 0;
        // the atomic increment gives concurrent callers distinct slots.
        int location = counter.getAndIncrement() % buffer.length;
        buffer[location] = l;
    }
    
}
