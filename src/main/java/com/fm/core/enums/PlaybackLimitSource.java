/*
 * One source with id 0; unlike most sibling enums, it has no lookup by id.
 */
package com.fm.core.enums;

/**
 * Where the playback limit comes from. The id is stored in the config.
 */
public enum PlaybackLimitSource {

    DEFAULT(0);

    private final int id;

    PlaybackLimitSource(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
