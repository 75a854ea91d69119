/*
 * Tests the track cache through saveTrackInfo and its operations, the rules for when a track may
 * be deleted, the detection of unused tracks, the search by name or artist, and the size and count
 * statistics. Most tests start from saveTracks. It puts a and b into playlist p1 and saves x on
 * its own, with sizes of 1000, 2000 and 3000. loadedFile then supplies the real file data that a
 * download would record.
 */
package com.fm.jdbc;

import com.fm.core.AnyPlaylist;
import com.fm.core.AudioOrder;
import com.fm.core.ExportTrackInfo;
import com.fm.core.PlaylistBaseTrack;
import com.fm.core.ScheduledAd;
import com.fm.core.StatInfo;
import com.fm.core.TotalLoadedInfo;
import com.fm.core.TrackInfo;
import com.fm.core.TrackQualityDescr;
import com.fm.core.enums.AudioOrderCommandStateEnum;
import com.fm.core.enums.ContentQualityEnum;
import com.fm.core.enums.SaveTrackOperation;
import com.fm.core.enums.ScheduledAdPlayType;
import com.fm.core.enums.TrackLoadedStateEnum;

import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The track cache, the search and the cache statistics.
 */
class TrackTest extends DbTestBase {

    /**
     * Set by saveTracks. Later calls to isTrackEnableToDel need the same playlist object.
     */
    private AnyPlaylist p1;

    /**
     * The sizes given here are what getDataSizeMustBe reports, so the planned total is 6000. x
     * belongs to no playlist, which makes it the only candidate in loadNoPlaylistTracks and
     * getUnusedTracks.
     */
    private void saveTracks() throws Throwable {
        p1 = playlist("p1", "main", track("a", "Hello", "Adele", 100, 1000), track("b", "Help", "Beatles", 200, 2000));
        write.savePlaylist(p1);
        write.saveTrack(track("x", "Yesterday", "Beatles", 300, 3000));
    }

    /**
     * The size becomes the real size on disk. It is kept apart from the planned size, so the
     * statistics can tell the two apart (900 against 1000 for a).
     */
    private static TrackQualityDescr loadedFile(int size) {
        TrackQualityDescr descr = new TrackQualityDescr();
        descr.url = "http://files.test/loaded";
        descr.fileSize = size;
        descr.contentQualityEnum = ContentQualityEnum.ORIG_HIGH;
        return descr;
    }

    @Test
    void trackCacheBookkeeping() throws Throwable {
        saveTracks();
        Long idOfA = read.getTrackIdByIdent("a");
        assertEquals("a", read.getTrackById(idOfA).ident);
        assertEquals(1000L, read.getTrackByIdent("a").getDataSizeMustBe());

        // STO_LOADED with a file descriptor marks a as loaded and stores the real size and
        // quality. It also makes a stream cache entry that has the same id as the track row.
        PlaylistBaseTrack a = write.saveTrackInfo("a", SaveTrackOperation.STO_LOADED, loadedFile(900));
        assertTrue(a.loaded);
        PlaylistBaseTrack stored = read.getTrackByIdent("a");
        assertEquals(900L, stored.getDataSizeReal());
        assertEquals(ContentQualityEnum.ORIG_HIGH, stored.trackQualityDescrReal.contentQualityEnum);
        assertTrue(read.isStreamCached(stored));
        assertEquals(idOfA, read.getStreamCacheInfo("a").id);

        write.saveTrackInfo("b", SaveTrackOperation.STO_TRACK_WITH_LOADING_ERROR, null);
        // Each error save adds one to countWrongDownloadTimes, so two calls give 2. The returned
        // track carries a wrongDownloadTime above zero.
        PlaylistBaseTrack b = write.saveTrackInfo("b", SaveTrackOperation.STO_TRACK_WITH_LOADING_ERROR, null);
        assertEquals(2, read.getTrackByIdent("b").countWrongDownloadTimes);
        assertTrue(read.getTrackByIdent("b").hasError);
        assertTrue(b.wrongDownloadTime > 0);
        // Saving "not loaded without errors" clears both the error flag and the counter.
        write.saveTrackInfo("b", SaveTrackOperation.STO_TRACK_IS_NOT_LOADED_WO_ERRORS, null);
        assertFalse(read.getTrackByIdent("b").hasError);
        assertEquals(0, read.getTrackByIdent("b").countWrongDownloadTimes);

        // STO_CHECK passed to saveTrackInfo gives null, and the test expects exactly one logged
        // error.
        assertNull(write.saveTrackInfo("a", SaveTrackOperation.STO_CHECK, loadedFile(1)));
        assertEquals(1, errors.size());

        // In p1 only b is still not cached, because a was loaded above and x is not in the
        // playlist.
        assertEquals(Collections.singletonList("b"), idents(read.loadNotCachedTracks("p1", 0)));
        assertEquals(Collections.singletonList("a"), idents(read.getAllTracks(TrackLoadedStateEnum.CACHED)));
        assertEquals(3, read.getAllTracks(TrackLoadedStateEnum.ALL).size());
        assertEquals(1L, read.getLoadedTracksCountByPlaylistIdent("p1"));
        assertEquals(Collections.singletonList("x"), idents(read.loadNoPlaylistTracks()));
        // The window is given in seconds (3600 is one hour). An unused track maps to its planned
        // size, here 3000 for x.
        assertEquals(Collections.singletonMap("x", 3000L), read.getUnusedTracks(3600));
        // Only p1 uses a, and p1 is in the list passed in, so a may be deleted.
        assertTrue(read.isTrackEnableToDel(Collections.singletonList(p1), "a"));
        List<ExportTrackInfo> all = read.exportAllTracks();
        assertEquals(Arrays.asList("Hello", "Help", "Yesterday"), Arrays.asList(all.get(0).name, all.get(1).name, all.get(2).name));

        // Afterwards a reads back as not loaded, with an error and a real size of 0. An empty
        // ident on the next call gives false.
        assertTrue(write.saveTrackInfoWhenStoCheck("a", false, true));
        stored = read.getTrackByIdent("a");
        assertFalse(stored.loaded);
        assertTrue(stored.hasError);
        assertEquals(0L, stored.getDataSizeReal());
        assertFalse(write.saveTrackInfoWhenStoCheck("", true, false));

        // Deleting x removes the track row and also its stream cache entry.
        write.deleteTrack("x");
        assertNull(read.getTrackByIdent("x"));
        assertNull(read.getStreamCacheInfo("x"));
        assertFalse(read.isStreamCached(track("x", "", "", 1, 1)));
    }

    @Test
    void trackIsDeletableOnlyWhenNoOtherPlaylistOrAdUsesIt() throws Throwable {
        AnyPlaylist first = playlist("p1", "main", track("a", "Hello", "Adele", 100, 1000));
        AnyPlaylist second = playlist("p2", "main", track("a", "Hello", "Adele", 100, 1000));
        write.savePlaylist(first);
        write.savePlaylist(second);

        // p2 also holds a and is not in the list, so a is still in use elsewhere. The cases below
        // show what each input gives: with both playlists listed, a may go. An unknown ident gives
        // true, an empty ident gives false, and an empty list throws.
        assertFalse(read.isTrackEnableToDel(Collections.singletonList(first), "a"));
        assertTrue(read.isTrackEnableToDel(Arrays.asList(first, second), "a"));
        assertTrue(read.isTrackEnableToDel(Collections.singletonList(first), "unknown"));
        assertFalse(read.isTrackEnableToDel(Collections.singletonList(first), ""));
        assertThrows(Exception.class, () -> read.isTrackEnableToDel(Collections.<AnyPlaylist>emptyList(), "a"));

        ScheduledAd ad = new ScheduledAd();
        ad.setContentIdOrAudionId("a");
        ad.setPlayType(ScheduledAdPlayType.EXACT_TIME);
        // A scheduled ad that points at a keeps it undeletable, even when every playlist that
        // holds it is listed.
        write.saveScheduleAd(Collections.singletonList(ad));
        assertFalse(read.isTrackEnableToDel(Arrays.asList(first, second), "a"));
    }

    @Test
    void recentAudioOrderKeepsATrackInUse() throws Throwable {
        write.saveTrack(track("old", "Old", "X", 1, 10));
        write.saveTrack(track("new", "New", "X", 1, 20));
        // One day in ms. The window passed to getUnusedTracks below is in seconds, 30 days.
        long day = 86400000L;
        // This order is 40 days old and falls outside the 30-day window, so old counts as unused
        // with its size of 10. The order for new is one day old and keeps new in use.
        write.audioOrderInsert(logger, objectMapper, order(1L, "old", System.currentTimeMillis() - 40 * day));
        write.audioOrderInsert(logger, objectMapper, order(2L, "new", System.currentTimeMillis() - day));

        assertEquals(Collections.singletonMap("old", 10L), read.getUnusedTracks(30 * 86400));
    }

    @Test
    void findTracksByNameOrArtist() throws Throwable {
        saveTracks();
        // The search ignores case and matches the artist, so BEATLES finds b and x. A limit of 1
        // leaves only b.
        assertEquals(Arrays.asList("b", "x"), idents(read.loadFindTracks("BEATLES", 10)));
        assertEquals(Collections.singletonList("b"), idents(read.loadFindTracks("beatles", 1)));
        // "hello ad" finds a, whose name is Hello and whose artist is Adele, so the words can come
        // from both fields.
        assertEquals(Collections.singletonList("a"), idents(read.loadFindTracks("hello ad", 10)));
        // Quotes in the query must give an empty result without logging an error. A null query
        // also gives an empty result, but logs one error.
        assertTrue(read.loadFindTracks("say \"hi\"", 10).isEmpty());
        assertTrue(errors.isEmpty(), errors.toString());
        assertTrue(read.loadFindTracks(null, 10).isEmpty());
        assertEquals(1, errors.size());
    }

    @Test
    void cacheStatistics() throws Throwable {
        saveTracks();
        write.saveTrackInfo("a", SaveTrackOperation.STO_LOADED, loadedFile(900));

        StatInfo counts = read.getCachedTracksStats();
        assertEquals(3L, counts.getTotal());
        assertEquals(1L, counts.getCached());
        StatInfo sizes = read.getCachedTracksSizeStats();
        // The total adds up the planned sizes, 1000 + 2000 + 3000. The cached part is the real
        // size of a, 900.
        assertEquals(6000L, sizes.getTotal());
        assertEquals(900L, sizes.getCached());

        Map<String, TotalLoadedInfo> loaded = read.getTotalLoaded(true);
        assertEquals(1, loaded.get("p1").totalLoaded);
        assertEquals(900L, loaded.get("p1").totalSize);

        // Only the real size of the loaded a counts. b is not loaded, and an unknown ident adds
        // nothing.
        assertEquals(900L, read.getSizeByTracks(Arrays.asList("a", "b", "unknown")));
        StatInfo bySizes = read.getTotalAndCachedTracksSizes(read.getAllTracks(TrackLoadedStateEnum.ALL));
        // Here the cached a counts with its real size of 900 instead of its planned 1000. That
        // makes this total 5900, against 6000 from getCachedTracksSizeStats.
        assertEquals(900L + 2000L + 3000L, bySizes.getTotal());
        assertEquals(900L, bySizes.getCached());

        TrackInfo cached = new TrackInfo();
        cached.sizeMustBe = 700;
        cached.loaded = true;
        TrackInfo notCached = new TrackInfo();
        notCached.sizeMustBe = 300;
        // Both infos count toward the total, 700 + 300 = 1000. Only the one marked loaded counts
        // as cached, 700.
        StatInfo byInfos = read.getTotalAndCachedTracksSizesByTrackInfos(Arrays.asList(cached, notCached));
        assertEquals(1000L, byInfos.getTotal());
        assertEquals(700L, byInfos.getCached());
    }

    /**
     * Builds an order in state IN_WORK for one track at the given local time. Different server ids
     * keep the two orders in the unused-track test apart.
     */
    static AudioOrder order(long serverId, String trackIdent, long localTimeMs) {
        AudioOrder order = new AudioOrder();
        order.setServerId(serverId);
        order.setLocalDateTimeMs(localTimeMs);
        order.setIdentForSearchTrackMetaInfo("search " + trackIdent);
        order.setTrackIdent(trackIdent);
        order.setCommandState(AudioOrderCommandStateEnum.IN_WORK);
        return order;
    }
}
