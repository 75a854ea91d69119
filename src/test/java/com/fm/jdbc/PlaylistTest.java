/*
 * Saves playlists with their tracks through the write view and checks what the read view rebuilds:
 * the totals, the track order, the lookups by ident and by type, and which playlist a track really
 * comes from. For an ordinary playlist that is the playlist itself, while a complex playlist takes
 * it from its per-track links. Saving the same ident again replaces the track list. Track rows
 * outlive the playlists that held them.
 */
package com.fm.jdbc;

import com.fm.core.AnyPlaylist;
import com.fm.core.ExportTrackInfo;
import com.fm.core.PlaylistBaseTrack;
import com.fm.core.PlaylistTracks;
import com.fm.core.enums.AbstractPlaylistTypeStrEnum;
import com.fm.core.enums.PlaylistTypeEnum;

import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Playlists with their tracks are saved and read back.
 */
class PlaylistTest extends DbTestBase {

    /**
     * The ad playlist uses this value as both its ident and its type.
     */
    private static final String AD = AbstractPlaylistTypeStrEnum.AD_PLAYLIST_TYPE_AND_ID.getId();

    @Test
    void playlistIsSavedAndReadBack() throws Throwable {
        assertTrue(write.savePlaylist(playlist("p1", "main",
                track("a", "Alpha", "X", 100, 10), track("b", "Beta", "Y", 200, 20), track("c", "Gamma", "Z", 300, 30))));
        // Track c is in both p1 and p2, so the shared track must read back in each list.
        assertTrue(write.savePlaylistAsSafe(playlist("p2", "background", track("c", "Gamma", "Z", 300, 30), track("d", "Delta", "W", 50, 5))));
        assertTrue(write.savePlaylistAsSafe(playlist(AD, AD, track("ad1", "Ad", "Shop", 30, 3))));

        AnyPlaylist p1 = read.getPlaylistByIdent("p1");
        assertEquals("Playlist p1", p1.getName());
        assertEquals(3, p1.getTotalCount());
        // Durations are stored in seconds and totalled in milliseconds: 100 + 200 + 300 = 600 s
        // gives 600000. The data size sums the file sizes: 10 + 20 + 30 = 60.
        assertEquals(600000L, p1.getTotalDuration());
        assertEquals(60L, p1.getDataSize());
        // The type string "main" reads back as ORDINARY.
        assertEquals(PlaylistTypeEnum.ORDINARY, p1.getPlaylistType());
        assertEquals(Arrays.asList("a", "b", "c"), idents(read.loadPlaylistTracks(p1).getTracks().getTrackList()));
        assertEquals(Arrays.asList("c", "d"), idents(read.loadPlaylistTracksAsSafe(read.getPlaylistByIdent("p2")).getTracks().getTrackList()));

        // The empty ident matches nothing, so only p1 and p2 come back.
        assertEquals(2, read.getPlaylistsByIdents(Arrays.asList("p1", "p2", "")).size());
        assertEquals(3, read.getAllPlaylists(new HashMap<>()).size());
        List<AnyPlaylist> ads = read.getPlaylistsByTypes(Collections.singletonList(AbstractPlaylistTypeStrEnum.AD_PLAYLIST_TYPE_AND_ID));
        assertEquals(AD, ads.get(0).getId());
        // Only the two ordinary playlists are listed for deletion; the ad playlist is not.
        assertEquals(Arrays.asList("p1", "p2"), read.getPlaylistIdentsToDelete());

        PlaylistBaseTrack b = read.getTrackByIdent("b");
        // In an ordinary playlist the real playlist of a track is that playlist itself.
        assertEquals("p1", read.getRealPlaylistId(b, p1));
        assertEquals(Collections.singletonList("p1"), read.getAllRealPlaylistIds(b, p1));
        List<ExportTrackInfo> exported = read.exportPlaylistTracks("p1");
        // Exported rows keep the track order, so index 1 is track b.
        assertEquals("Beta", exported.get(1).name);
        assertEquals("Y", exported.get(1).artist);

        p1.name = "Renamed";
        write.savePlaylistMeta(p1);
        assertEquals("Renamed", read.getPlaylistByIdent("p1").getName());
        p1.name = "Renamed again";
        write.savePlaylistMetaAsSafe(p1);
        assertEquals("Renamed again", read.getPlaylistByIdent("p1").getName());

        // Deleting a playlist leaves its tracks in place, so d is still found.
        write.deletePlaylistAsSafe("p2");
        assertNull(read.getPlaylistByIdent("p2"));
        assertNotNull(read.getTrackByIdent("d"));
        assertNull(read.getPlaylistByIdent(""));
        assertTrue(errors.isEmpty(), errors.toString());
    }

    @Test
    void complexPlaylistKeepsTheOrdinaryPlaylistOfEachTrack() throws Throwable {
        write.savePlaylist(playlist("p1", "main", track("a", "Alpha", "X", 100, 10)));
        write.savePlaylist(playlist("p2", "main", track("d", "Delta", "W", 50, 5)));
        AnyPlaylist complex = playlist("mix", "main", track("a", "Alpha", "X", 100, 10), track("d", "Delta", "W", 50, 5));
        complex.setPlaylistType(PlaylistTypeEnum.COMPLEX);
        // Each link binds a track ident to the ordinary playlist it came from. These links decide
        // the real playlist, not the track list.
        complex.getTracks().getPlaylistTracks().addAll(Arrays.asList(link("a", "p1"), link("d", "p2")));
        assertTrue(write.savePlaylist(complex));

        AnyPlaylist stored = read.loadPlaylistTracks(read.getPlaylistByIdent("mix"));
        assertEquals(PlaylistTypeEnum.COMPLEX, stored.getPlaylistType());
        // Links read back in order, so the second one is d with p2.
        assertEquals("p2", stored.getTracks().getPlaylistTracks().get(1).getRealPlaylistIdent());
        PlaylistBaseTrack d = read.getTrackByIdent("d");
        assertEquals("p2", read.getRealPlaylistId(d, stored));
        assertEquals(Collections.singletonList("p2"), read.getAllRealPlaylistIds(d, stored));
        assertEquals(Collections.singletonList("p1"), read.getAllRealPlaylistIds(read.getTrackByIdent("a"), stored));
    }

    @Test
    void savingAgainReplacesTheTracksAndSkipsEmptyIdents() throws Throwable {
        write.savePlaylist(playlist("p1", "main", track("a", "Alpha", "X", 100, 10), track("b", "Beta", "Y", 200, 20)));
        // The second save replaces the first list. Track a leaves the playlist, b takes its new
        // name, and the track with an empty ident is skipped.
        write.savePlaylist(playlist("p1", "main", track("b", "Beta 2", "Y", 200, 20), track("", "No ident", "Y", 1, 1)));

        AnyPlaylist p1 = read.loadPlaylistTracks(read.getPlaylistByIdent("p1"));
        assertEquals(Collections.singletonList("b"), idents(p1.getTracks().getTrackList()));
        assertEquals("Beta 2", p1.getTracks().getTrackList().get(0).name);
        assertEquals(1, read.getAllPlaylists(new HashMap<>()).size());
        // Both a and b still exist as tracks, because dropping a from the playlist does not delete
        // its track row.
        assertEquals(2, read.getAllTracks(com.fm.core.enums.TrackLoadedStateEnum.ALL).size());
    }

    private static PlaylistTracks link(String trackIdent, String playlistIdent) {
        PlaylistTracks link = new PlaylistTracks();
        link.setTrackId(trackIdent);
        link.setRealPlaylistIdent(playlistIdent);
        return link;
    }
}
