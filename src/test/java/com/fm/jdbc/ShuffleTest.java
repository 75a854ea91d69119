/*
 * Tests that saving a playlist also writes a long shuffled play order, and that reshuffling
 * rebuilds that order and stores the time passed in. They also check FillShuffle directly: it
 * picks a target length, it keeps equal tracks apart, and it handles a single track, an empty list
 * and tracks without duration. Every shuffled list goes through assertTargetAndNoEqualNeighbours,
 * which checks both the length and the neighbours.
 */
package com.fm.jdbc;

import com.fm.core.AnyPlaylist;
import com.fm.core.FillShuffle;
import com.fm.core.PlaylistBaseTrack;
import com.fm.core.TrackList;

import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The shuffled play order, written with the playlist and rebuilt on reshuffle.
 */
class ShuffleTest extends DbTestBase {

    @Test
    void savedPlaylistHasALongShuffledOrderThatCanBeRebuilt() throws Throwable {
        write.savePlaylist(playlist("p1", "main",
                track("a", "Alpha", "X", 200, 1), track("b", "Beta", "Y", 200, 1), track("c", "Gamma", "Z", 200, 1)));
        AnyPlaylist p1 = read.loadPlaylistTracksShuffledToPlaylist(read.getPlaylistByIdent("p1"));
        TrackList shuffled = p1.getShuffledTracks().getTrackList();
        // The three tracks of 200 s add up to 600 s, which is below the first threshold of 19 h.
        // So the target is 68400 s, and the order repeats the tracks until it is within one track
        // of that.
        assertTargetAndNoEqualNeighbours(shuffled, 68400);
        // The order repeats the tracks many times, so the sets are compared. No ident may be lost
        // and none may be added.
        assertEquals(new HashSet<>(Arrays.asList("a", "b", "c")), new HashSet<>(idents(shuffled)));
        // Each shuffled entry keeps the ident of the playlist it was taken from.
        assertEquals("p1", p1.getShuffledTracks().getPlaylistTracks().get(0).getRealPlaylistIdent());

        // The test passes in the time itself, so it can expect exactly this value as the last
        // reshuffle time.
        write.reshuffleTracksByPlaylist(p1, 123456L);
        AnyPlaylist reshuffled = read.loadPlaylistTracksShuffleAsSafe(read.getPlaylistByIdent("p1"));
        assertEquals(123456L, reshuffled.getLastReShufflingTimeMs());
        assertTargetAndNoEqualNeighbours(reshuffled.getShuffledTracks().getTrackList(), 68400);
        // Reshuffling must leave the saved playlist order untouched: a, b, c as they were written.
        assertEquals(Arrays.asList("a", "b", "c"), idents(read.loadPlaylistTracks(reshuffled).getTracks().getTrackList()));
        assertTrue(errors.isEmpty(), errors.toString());
    }

    @Test
    void reshuffleOfAnUnknownPlaylistIsLoggedNotThrown() throws Throwable {
        // The playlist "nope" was never saved. The call must not throw, and exactly one entry must
        // land in errors.
        write.reshuffleTracksByPlaylist(playlist("nope", "main"), 1L);
        assertEquals(1, errors.size());
    }

    @Test
    void shuffleTargetIsTheFirstThresholdAboveTheTotal() {
        FillShuffle fillShuffle = new FillShuffle(logger);
        TrackList source = new TrackList();
        source.add(track("a", "Alpha", "X", 34200, 1));
        source.add(track("b", "Beta", "Y", 34200, 1));
        // exactly 19 h of music: the next threshold, 29 h, is the target
        assertTargetAndNoEqualNeighbours(fillShuffle.doShuffleAsSafe(source), 104400);
        // The input list keeps its order, so the shuffle works on its own copy of the entries.
        assertEquals(Arrays.asList("a", "b"), idents(source));

        TrackList single = new TrackList();
        single.add(track("a", "Alpha", "X", 100, 1));
        // Repeating a lone track would only give equal neighbours, so one entry comes back and no
        // target is filled.
        assertEquals(Arrays.asList("a"), idents(fillShuffle.doShuffleAsSafe(single)));
        assertTrue(fillShuffle.doShuffleAsSafe(new TrackList()).isEmpty());
    }

    @Test
    void tracksWithoutDurationGetOnePlainShuffleWithoutEqualNeighbours() {
        TrackList source = new TrackList();
        for (String ident : Arrays.asList("a", "a", "b", "a", "c", "c")) {
            source.add(track(ident, ident, "X", 0, 1));
        }
        TrackList result = new FillShuffle(logger).doShuffleAsSafe(source);
        // With zero durations there is no target to reach. Duplicates may be dropped to keep equal
        // idents apart, so anything from three to the six given entries is accepted.
        assertTrue(result.size() >= 3 && result.size() <= 6, idents(result).toString());
        for (int i = 1; i < result.size(); i++) {
            assertNotEquals(result.get(i - 1).ident, result.get(i).ident);
        }
    }

    /**
     * The total is taken from TrackList.determineTotalDurationMs in ms and cut to whole seconds.
     * It may miss the target by at most the longest single track. For tracks of 200 s and a target
     * of 68400 s, any total from 68200 to 68600 passes.
     */
    private static void assertTargetAndNoEqualNeighbours(TrackList tracks, long targetSec) {
        long totalSec = TrackList.determineTotalDurationMs(tracks) / 1000;
        int longest = 0;
        for (int i = 0; i < tracks.size(); i++) {
            PlaylistBaseTrack track = tracks.get(i);
            longest = Math.max(longest, track.durationSeconds);
            if (i > 0) {
                assertNotEquals(tracks.get(i - 1).ident, track.ident, "equal neighbours at " + i);
            }
        }
        assertTrue(Math.abs(totalSec - targetSec) <= longest, totalSec + " s, target " + targetSec);
    }
}
