/*
 * Holds three totals set from outside: a maximum time and the summed audio and video record times
 * in milliseconds, each starting at 0.
 */
package com.fm.core;

public class PlayingLogTime {

    private long maxTime;
    private long totalAudioRecordTimeMillis;
    private long totalVideoRecordTimeMillis;

    public long getMaxTime() {
        return maxTime;
    }

    public void setMaxTime(long maxTime) {
        this.maxTime = maxTime;
    }

    public long getTotalAudioRecordTimeMillis() {
        return totalAudioRecordTimeMillis;
    }

    public void setTotalAudioRecordTimeMillis(long totalAudioRecordTimeMillis) {
        this.totalAudioRecordTimeMillis = totalAudioRecordTimeMillis;
    }

    public long getTotalVideoRecordTimeMillis() {
        return totalVideoRecordTimeMillis;
    }

    public void setTotalVideoRecordTimeMillis(long totalVideoRecordTimeMillis) {
        this.totalVideoRecordTimeMillis = totalVideoRecordTimeMillis;
    }

}
