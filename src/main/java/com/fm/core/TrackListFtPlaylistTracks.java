package com.fm.core;

import com.fm.libcore4all.core.interfaces.IAppLogger;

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

    /**
     * Copies of the tracks and a new list of the same playlist links.
     */
    public static TrackListFtPlaylistTracks cloneMeAsSafe(IAppLogger appLogger, TrackListFtPlaylistTracks source) {
        TrackListFtPlaylistTracks result = new TrackListFtPlaylistTracks();
        result.setTrackList(TrackList.cloneMeAsSafe(appLogger, source.getTrackList()));
        result.getPlaylistTracks().addAll(source.getPlaylistTracks());
        return result;
    }

}
