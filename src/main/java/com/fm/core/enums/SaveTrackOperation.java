/*
 * Four operations, each with a fixed int id; there is no lookup from an id back to a constant.
 */
package com.fm.core.enums;

/**
 * What saveTrackInfo records about a track's file.
 */
public enum SaveTrackOperation {

    STO_CHECK(0),
    STO_LOADED(1),
    STO_TRACK_WITH_LOADING_ERROR(2),
    STO_TRACK_IS_NOT_LOADED_WO_ERRORS(3);

    private final int id;

    SaveTrackOperation(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
