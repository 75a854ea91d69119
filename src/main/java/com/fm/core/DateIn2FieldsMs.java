/*
 * Wraps an immutable epoch-millisecond time and converts between it and nullable Long values,
 * treating null and 0 alike as no time.
 */
package com.fm.core;

/**
 * A moment in epoch milliseconds; a command's start or end time.
 */
public class DateIn2FieldsMs {

    private final long timeMs;

    private DateIn2FieldsMs(long timeMs) {
        this.timeMs = timeMs;
    }

    public long getTimeMs() {
        return timeMs;
    }

    /**
     * A missing time (null, or the 0 a cursor gives for NULL) gives null.
     */
    public static DateIn2FieldsMs createFromTimeMs(Long timeMs) {
        return (timeMs == null || timeMs == 0) ? null : new DateIn2FieldsMs(timeMs);
    }

    /**
     * Together with createFromTimeMs, this means a zero time goes in as null and is stored back as
     * NULL, not 0.
     */
    public static Long getTimeMsOrNull(DateIn2FieldsMs date) {
        return date == null ? null : date.getTimeMs();
    }

}
