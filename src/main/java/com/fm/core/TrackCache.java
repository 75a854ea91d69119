/*
 * A LinkedHashMap keyed by track ident, filled from a list by add.
 */
package com.fm.core;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Tracks by ident, in the order they were added.
 */
public class TrackCache extends LinkedHashMap<String, PlaylistBaseTrack> {

    public void add(List<PlaylistBaseTrack> tracks) {
        for (PlaylistBaseTrack track : tracks) {
            // A repeated ident replaces the stored track but keeps the key in its first position,
            // since putting an existing key does not change insertion order. The list must not be
            // null.
            put(track.getTrackIdent(), track);
        }
    }

}
