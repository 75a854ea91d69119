/*
 * Fixed once built with the two-argument constructor, since there are no setters; the no-argument
 * constructor leaves both values at 0.
 */
package com.fm.core;

/**
 * A total and the cached part of it: counts or sizes of tracks.
 */
public class StatInfo {

    private long total;
    private long cached;

    public StatInfo() {
    }

    public StatInfo(long total, long cached) {
        this.total = total;
        this.cached = cached;
    }

    public long getTotal() {
        return total;
    }

    public long getCached() {
        return cached;
    }

}
