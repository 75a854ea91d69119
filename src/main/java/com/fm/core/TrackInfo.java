/*
 * cached() returns the loaded field unchanged; sizeMustBe is carried along unchecked.
 */
package com.fm.core;

/**
 * A track's expected size and whether it is in the cache.
 */
public class TrackInfo {

    public long sizeMustBe;
    public boolean loaded;

    public boolean cached() {
        return loaded;
    }

}
