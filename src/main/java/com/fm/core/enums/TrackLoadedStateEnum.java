/*
 * Plain constants with no id, passed to queries such as loadAllOrderTracks to filter tracks.
 */
package com.fm.core.enums;

/**
 * Which tracks a query returns: all of them, only cached ones, or only those not cached yet.
 */
public enum TrackLoadedStateEnum {

    ALL,
    CACHED,
    NOT_CACHED
}
