/*
 * Ties each orientation to an int id and finds the constant again from a stored value.
 */
package com.fm.core.enums;

/**
 * The screen orientation set in the config. The id is stored in the andr_screen_orientation column.
 */
public enum AndrScreenOrientation {

    UNSPECIFIED(0),
    LANDSCAPE(1),
    PORTRAIT(2);

    private final int id;

    AndrScreenOrientation(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Gives null when no orientation has this id.
     */
    public static AndrScreenOrientation findById(Integer id) {
        if (id == null) {
            return null;
        }
        for (AndrScreenOrientation value : values()) {
            // The Integer is unboxed, so values compare by number: 2 gives PORTRAIT and 7 gives
            // null.
            if (value.id == id) {
                return value;
            }
        }
        return null;
    }
}
