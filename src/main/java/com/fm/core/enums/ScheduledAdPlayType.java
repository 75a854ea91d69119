/*
 * Ties each play type to an int id and finds the type again from a stored id.
 */
package com.fm.core.enums;

/**
 * How a scheduled ad is played. The id is stored in the play_type column.
 */
public enum ScheduledAdPlayType {

    EXACT_TIME(0),
    INTERVAL(1);

    private final int id;

    ScheduledAdPlayType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Gives null when no play type has this id.
     */
    public static ScheduledAdPlayType createById(Integer id) {
        if (id == null) {
            return null;
        }
        for (ScheduledAdPlayType value : values()) {
            // 0 gives EXACT_TIME; any id other than 0 or 1 gives null.
            if (value.id == id) {
                return value;
            }
        }
        return null;
    }
}
