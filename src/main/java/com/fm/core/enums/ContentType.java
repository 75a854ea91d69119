/*
 * Ties each content type to an int id and finds the type again from a stored value.
 */
package com.fm.core.enums;

/**
 * The type of a track's content. The id is stored in the database; old rows hold 0 (MUSIC).
 */
public enum ContentType {

    MUSIC(0),
    KARAOKE(1),
    AUDIO_ORDER(2),
    VIDEO(3),
    VIDEO_BACKGROUND(4);

    private final int id;

    ContentType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Gives null when no type has this id.
     */
    public static ContentType createById(Integer id) {
        if (id == null) {
            return null;
        }
        for (ContentType value : values()) {
            // 3 gives VIDEO; an id outside 0 to 4 gives null.
            if (value.id == id) {
                return value;
            }
        }
        return null;
    }
}
