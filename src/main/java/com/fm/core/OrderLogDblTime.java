/*
 * Holds one moment in milliseconds; the empty constructor leaves it at 0.
 */
package com.fm.core;

/**
 * A moment of an order's log, in epoch milliseconds.
 */
public class OrderLogDblTime {

    private long timeMs;

    public OrderLogDblTime() {
    }

    public OrderLogDblTime(long timeMs) {
        this.timeMs = timeMs;
    }

    public long getTimeMs() {
        return timeMs;
    }

}
