/*
 * Ties each playlist type to an int id and finds the type again from a stored id.
 */
package com.fm.core.enums;

/**
 * An ordinary playlist holds its own tracks; a complex one is made of other playlists. The id is
 * stored in the playlist_type column.
 */
public enum PlaylistTypeEnum {

    ORDINARY(0),
    COMPLEX(1);

    private final int id;

    PlaylistTypeEnum(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Gives null when no type has this id.
     */
    public static PlaylistTypeEnum createById(Integer id) {
        if (id == null) {
            return null;
        }
        for (PlaylistTypeEnum value : values()) {
            // 1 gives COMPLEX; null or any other id gives null, so callers must handle a missing
            // type.
            if (value.id == id) {
                return value;
            }
        }
        return null;
    }
}
