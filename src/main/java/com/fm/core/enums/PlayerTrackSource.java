/*
 * Ties each source to an int id and finds it again either by that id or by its constant name.
 */
package com.fm.core.enums;

/**
 * What made the player play a track. The id is stored in the playing log.
 */
public enum PlayerTrackSource {

    SCHEDULE(0),
    USER(1);

    private final int id;

    PlayerTrackSource(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Gives null when no source has this id.
     */
    public static PlayerTrackSource createById(Integer id) {
        if (id == null) {
            return null;
        }
        for (PlayerTrackSource value : values()) {
            // 1 gives USER; an unknown id gives null.
            if (value.id == id) {
                return value;
            }
        }
        return null;
    }

    /**
     * Matches the constant name, as old log lines hold it (e.g. "SCHEDULE"). Gives null when none
     * matches.
     */
    public static PlayerTrackSource createByName(String name) {
        for (PlayerTrackSource value : values()) {
            // An exact, case-sensitive match: "schedule" gives null, and a null name gives null
            // because equals(null) is false.
            if (value.name().equals(name)) {
                return value;
            }
        }
        return null;
    }
}
