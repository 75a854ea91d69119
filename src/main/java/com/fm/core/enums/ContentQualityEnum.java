/*
 * Ties each quality to an int id and finds the quality again from a stored id; UNDEFINED takes 0.
 */
package com.fm.core.enums;

/**
 * The quality of a track's file: original or normalized sound, low or high bitrate. The id is
 * stored in the database.
 */
public enum ContentQualityEnum {

    UNDEFINED(0),
    ORIG_LOW(1),
    ORIG_HIGH(2),
    NORM_LOW(3),
    NORM_HIGH(4);

    private final int id;

    ContentQualityEnum(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Gives null when no quality has this id.
     */
    public static ContentQualityEnum createById(Integer id) {
        if (id == null) {
            return null;
        }
        for (ContentQualityEnum value : values()) {
            // Numeric comparison after unboxing: 4 gives NORM_HIGH, while 5 or a null id gives
            // null.
            if (value.id == id) {
                return value;
            }
        }
        return null;
    }
}
