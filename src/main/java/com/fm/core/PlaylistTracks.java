/*
 * Serializable pairing of a track id with the ident of the playlist it is taken from. Both fields
 * start null and are only read and written whole through the plain accessors.
 */
package com.fm.core;

import java.io.Serializable;

/**
 * One track of a playlist, by ident, with the ident of the playlist it really comes from (for a
 * complex playlist, one of its ordinary playlists).
 */
public class PlaylistTracks implements Serializable {

    private String trackId;
    private String realPlaylistIdent;

    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public String getRealPlaylistIdent() {
        return realPlaylistIdent;
    }

    public void setRealPlaylistIdent(String realPlaylistIdent) {
        this.realPlaylistIdent = realPlaylistIdent;
    }

}
