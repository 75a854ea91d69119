/*
 * Public mutable fields set together by the single constructor; totalSize is a long, so sizes
 * beyond the int range fit.
 */
package com.fm.core;

/**
 * How many loaded tracks a playlist has and their size on disk.
 */
public class TotalLoadedInfo {

    public String playlistIdent;
    public int totalLoaded;
    public long totalSize;

    public TotalLoadedInfo(String playlistIdent, int totalLoaded, long totalSize) {
        this.playlistIdent = playlistIdent;
        this.totalLoaded = totalLoaded;
        this.totalSize = totalSize;
    }

}
