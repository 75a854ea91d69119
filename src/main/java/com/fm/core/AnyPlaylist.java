/*
 * Holds one playlist's header fields as public members, beside its track list and a separate
 * shuffled track list. The count, duration and size fields are plain totals: only updateTotalInfo
 * derives them from the tracks, so they keep whatever was set until it runs. The static helpers
 * serve code working over several playlists. One finds which ordinary playlist a track of a
 * complex playlist comes from. Another quotes idents for an SQL in list, and a third collects the
 * distinct ordinary playlists behind a complex playlist's loaded tracks.
 */
package com.fm.core;

import com.fm.core.enums.PlaylistTypeEnum;
import com.fm.libcore4all.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A stored playlist: an ordinary one, or a complex one made of ordinary playlists.
 */
public class AnyPlaylist {

    public String id;
    public String type;
    public String name;
    public boolean shuffled;
    /**
     * These three totals can go stale: setting tracks does not update them, and updateTotalInfo is
     * what recomputes them.
     */
    public int totalCount;
    public long totalSize;
    public long durationAudio;

    /**
     * A new playlist counts as ordinary until its type is set.
     */
    private PlaylistTypeEnum playlistType = PlaylistTypeEnum.ORDINARY;
    private long lastReShufflingTimeMs;
    private TrackListFtPlaylistTracks tracks = new TrackListFtPlaylistTracks();
    private TrackListFtPlaylistTracks shuffledTracks = new TrackListFtPlaylistTracks();

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * The total duration of the tracks in milliseconds.
     */
    public long getTotalDuration() {
        // Returns the stored total as it stands, so it reflects the tracks only after
        // updateTotalInfo has run.
        return durationAudio;
    }

    public long getDataSize() {
        return totalSize;
    }

    public PlaylistTypeEnum getPlaylistType() {
        return playlistType;
    }

    public void setPlaylistType(PlaylistTypeEnum playlistType) {
        this.playlistType = playlistType;
    }

    public long getLastReShufflingTimeMs() {
        return lastReShufflingTimeMs;
    }

    public void setLastReShufflingTimeMs(long lastReShufflingTimeMs) {
        this.lastReShufflingTimeMs = lastReShufflingTimeMs;
    }

    public TrackListFtPlaylistTracks getTracks() {
        return tracks;
    }

    public void setTracks(TrackListFtPlaylistTracks tracks) {
        this.tracks = tracks;
    }

    public TrackListFtPlaylistTracks getShuffledTracks() {
        return shuffledTracks;
    }

    public void setShuffledTracks(TrackListFtPlaylistTracks shuffledTracks) {
        this.shuffledTracks = shuffledTracks;
    }

    /**
     * Recomputes the count, duration and size from the tracks.
     */
    public void updateTotalInfo() {
        TrackList trackList = tracks.getTrackList();
        // An empty track list gives a count of 0 and a size of 0.
        totalCount = trackList.size();
        durationAudio = TrackList.determineTotalDurationMs(trackList);
        long size = 0;
        // Each track adds its real size when loaded and its must-be size otherwise. For example, a
        // loaded track of real size 5,000,000 plus an unloaded one with must-be size 3,000,000
        // give a totalSize of 8,000,000.
        for (PlaylistBaseTrack track : trackList) {
            size += track.getDataSize();
        }
        totalSize = size;
    }

    /**
     * An ordinary playlist is its own real playlist. A complex one looks the track up in its links
     * and falls back to its own ident when the track has none.
     */
    public static String getRealPlaylistIdentByTrackId(String trackIdent, String playlistIdent,
                                                       PlaylistTypeEnum playlistType,
                                                       List<PlaylistTracks> playlistTracks) {
        // Starts from the playlist's own ident, so an ordinary type, a null link list or no
        // matching link all return it unchanged.
        String result = playlistIdent;
        if (playlistType == PlaylistTypeEnum.COMPLEX && playlistTracks != null) {
            for (PlaylistTracks link : playlistTracks) {
                // The first link whose track id matches and whose real ident is not empty wins; a
                // null track ident never matches. For example, with COMPLEX and links (t-1, "")
                // then (t-1, "rock"), track t-1 gives "rock", because the first link is skipped
                // for its empty ident.
                if (trackIdent != null && trackIdent.equals(link.getTrackId())
                        && !StringUtils.isEmpty(link.getRealPlaylistIdent())) {
                    result = link.getRealPlaylistIdent();
                    break;
                }
            }
        }
        return result;
    }

    /**
     * The idents quoted for an SQL in ( … ) list, for example 'a', 'b'.
     */
    public static String convertPlaylistsToStrOfIdent(List<? extends AnyPlaylist> playlists) {
        // Idents are kept in list order and duplicates are not removed.
        List<String> idents = new ArrayList<>();
        for (AnyPlaylist playlist : playlists) {
            idents.add(playlist.getId());
        }
        return StringUtils.join(idents, ", ", true);
    }

    /**
     * The ordinary playlists a complex playlist's loaded tracks come from, each once, in the order
     * of the tracks.
     */
    public static List<String> getOrdinaryPlaylistIdsByComplexPlaylist(AnyPlaylist playlist) {
        List<String> result = new ArrayList<>();
        // Reads the links of the loaded tracks, so a complex playlist whose tracks are not loaded
        // yields an empty list.
        for (PlaylistTracks link : playlist.getTracks().getPlaylistTracks()) {
            String ident = link.getRealPlaylistIdent();
            // Empty idents are skipped and repeats dropped, keeping first appearance. For example,
            // real idents a, b, a, "" give [a, b].
            if (!StringUtils.isEmpty(ident) && !result.contains(ident)) {
                result.add(ident);
            }
        }
        return result;
    }

}
