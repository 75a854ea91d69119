/*
 * Pairs a TrackList with a list of PlaylistTracks records. Both start as empty lists, and the
 * setters put in the caller's own objects. Nothing here keeps the two lists the same length or in
 * matching order.
 */
package com.fm.core;

import java.util.ArrayList;
import java.util.List;

/**
 * A playlist's tracks together with the playlist each of them really comes from.
 */
public class TrackListFtPlaylistTracks {

    private TrackList trackList = new TrackList();
    private List<PlaylistTracks> playlistTracks = new ArrayList<>();

    public TrackList getTrackList() {
        return trackList;
    }

    public void setTrackList(TrackList trackList) {
        this.trackList = trackList;
    }

    public List<PlaylistTracks> getPlaylistTracks() {
        return playlistTracks;
    }

    public void setPlaylistTracks(List<PlaylistTracks> playlistTracks) {
        this.playlistTracks = playlistTracks;
    }

}
