/*
 * Covers two stores. Scheduled ads are saved with the ad playlist, read back by a time range and
 * checked for membership, then removed by two delete calls of different reach. Playing log rows
 * carry playlist ids and a content type; they are counted and summed per content kind and deleted
 * by id. A row whose stored playlist ids are empty reads back with an empty list and one logged
 * error, not an exception.
 */
package com.fm.jdbc;

import com.fm.core.AnyDataPreparerTest1;
import com.fm.core.PlayingLog;
import com.fm.core.PlayingLogTime;
import com.fm.core.ScheduledAd;
import com.fm.core.TrackCache;
import com.fm.core.enums.AbstractPlaylistTypeStrEnum;
import com.fm.core.enums.ContentKind;
import com.fm.core.enums.ContentType;
import com.fm.core.enums.PlayerTrackSource;
import com.fm.core.enums.ScheduledAdPlayType;
import com.fm.core.enums.SqlTable;
import com.fm.core.enums.TrackLoadedStateEnum;
import com.fm.libcore4all.core.interfaces.SQLITE;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Scheduled ads with the ad playlist, and the playing log.
 */
class ScheduleAndLogTest extends DbTestBase {

    private static ScheduledAd ad(String ident, long time, ScheduledAdPlayType type, boolean notInSilence) {
        ScheduledAd ad = new ScheduledAd();
        ad.setContentIdOrAudionId(ident);
        ad.setPlayDateTime(time);
        ad.setPlayType(type);
        ad.setNotPlayingInSilence(notInSilence);
        return ad;
    }

    /**
     * Every row gets the same time and source. The first playlist id becomes the real playlist
     * ident, or null when none is given.
     */
    private static PlayingLog log(ContentType type, long durationSec, String trackIdent, String... playlistIds) {
        PlayingLog log = new PlayingLog();
        log.setLocalDataTimeMs(1000L);
        log.setContentType(type);
        log.setPlayerTrackSource(PlayerTrackSource.SCHEDULE);
        log.setRealPlaylistIdent(playlistIds.length > 0 ? playlistIds[0] : null);
        log.setTsFileName(trackIdent + ".ts");
        log.setRecordDurationSec(durationSec);
        log.setTrackIdent(trackIdent);
        log.setPlaylistIds(Arrays.asList(playlistIds));
        return log;
    }

    @Test
    void scheduledAdsAndTheAdPlaylist() throws Throwable {
        String adPlaylist = AbstractPlaylistTypeStrEnum.AD_PLAYLIST_TYPE_AND_ID.getId();
        write.savePlaylist(playlist(adPlaylist, adPlaylist, track("ad-1", "Shop", "A", 30, 3), track("ad-2", "Cafe", "B", 20, 2)));
        // The third ad has an empty ident and is not stored: its time of 1500 lies in the range
        // read below, yet only two ads come back.
        assertTrue(write.saveScheduleAd(Arrays.asList(ad("ad-1", 1000L, ScheduledAdPlayType.EXACT_TIME, true),
                ad("ad-2", 2000L, ScheduledAdPlayType.INTERVAL, false), ad("", 1500L, ScheduledAdPlayType.EXACT_TIME, false))));

        // Both bounds are inclusive, since the ads at 1000 and 2000 are returned, and results come
        // back ordered by time.
        List<ScheduledAd> ads = read.loadScheduleAd(1000L, 2000L);
        assertEquals(2, ads.size());
        assertEquals(1000L, ads.get(0).getTimestamp());
        assertEquals(ScheduledAdPlayType.EXACT_TIME, ads.get(0).getPlayType());
        assertTrue(ads.get(0).isNotPlayingInSilence());
        // Raising the start to 1001 leaves ad-2 as the first result.
        assertEquals("ad-2", read.loadScheduleAd(1001L, 2000L).get(0).getContentIdOrAudionId());
        assertTrue(read.isTrackBelongToAdvert("ad-1"));
        assertFalse(read.isTrackBelongToAdvert("other"));
        // Announce tracks are keyed by track ident, in the order ad-1, ad-2.
        TrackCache announces = read.loadAllAnnounceTracks();
        assertEquals(Arrays.asList("ad-1", "ad-2"), new ArrayList<>(announces.keySet()));

        // This call removes the schedules and playlists but keeps the tracks; the call after it
        // removes the tracks as well.
        write.deleteSchedulesAdvertsPlaylists();
        assertTrue(read.loadScheduleAd(0L, Long.MAX_VALUE).isEmpty());
        assertTrue(read.getAllPlaylists(new HashMap<>()).isEmpty());
        assertEquals(2, read.getAllTracks(TrackLoadedStateEnum.ALL).size());
        write.deleteSchedulesAdvertsPlaylistsTracks();
        assertTrue(read.getAllTracks(TrackLoadedStateEnum.ALL).isEmpty());
        assertTrue(errors.isEmpty(), errors.toString());
    }

    @Test
    void playingLogIsWrittenSummedAndDeleted() throws Throwable {
        // The three rows are music for 30 s, karaoke for 20 s with no playlists, and video for 60
        // s.
        write.playingLogInsert(Arrays.asList(log(ContentType.MUSIC, 30L, "t1", "p1", "p2"),
                log(ContentType.KARAOKE, 20L, "t2"), log(ContentType.VIDEO, 60L, "v1", "p3")));

        List<PlayingLog> logs = read.getAllPlayingLogs();
        assertEquals(3, logs.size());
        assertEquals(Arrays.asList("p1", "p2"), logs.get(0).getPlaylistIds());
        assertEquals("t1", logs.get(0).getTrackIdent());
        assertEquals("p1", logs.get(0).getRealPlaylistIdent());
        assertEquals(ContentType.KARAOKE, logs.get(1).getContentType());
        // AUDIO takes in both MUSIC and KARAOKE here; with a portion of 1 only the first row, t1,
        // is returned.
        assertEquals(Collections.singletonList("t1"), trackIdents(read.getPlayingLogsByContentKindFtPortion(ContentKind.AUDIO, 1)));
        assertEquals(Collections.singletonList("v1"), trackIdents(read.getPlayingLogsByContentKindFtPortion(ContentKind.VIDEO, 10)));
        // Audio time is 30 + 20 = 50 s, which gives 50000 ms, over 2 rows.
        assertEquals(50000L, read.getPlayingLogSumTimeMillisByContentKindAsSafe(ContentKind.AUDIO));
        assertEquals(2L, read.getPlayingLogRecsCountByContentKindAsSafe(ContentKind.AUDIO));
        assertEquals(1L, read.getPlayingLogRecsCountByContentKindAsSafe(ContentKind.VIDEO));
        PlayingLogTime time = read.getMaxPlayingTimeOfAudioAndVideo();
        // The maximum is the larger of the audio total (50000) and the video total (60000).
        assertEquals(60000L, time.getMaxTime());
        assertEquals(50000L, time.getTotalAudioRecordTimeMillis());
        assertEquals(60000L, time.getTotalVideoRecordTimeMillis());

        // Deleting by the id read back removes t1 and keeps the order of the rest.
        write.deletePlayingLogByIds(Collections.singletonList(logs.get(0).getId()));
        assertEquals(Arrays.asList("t2", "v1"), trackIdents(read.getAllPlayingLogs()));

        // Old log text is tab-separated, and this call adds one row to the old log table.
        write.addToOldLogTable("a\tfile.ts\tb\tUSER", ContentType.MUSIC);
        assertEquals(1L, read.getRecordCountForAnyTable(SqlTable.TABLE_LOG.getName()));
        assertTrue(errors.isEmpty(), errors.toString());
    }

    @Test
    void emptyPlaylistIdsBlobIsLoggedNotThrown() throws Throwable {
        SQLITE.SQLITEDatabase db = helper(dir.resolve("test.db")).getWritableDatabase();
        // The prepared rows are written through a second connection, beneath the DbApi that is
        // already open.
        AnyDataPreparerTest1.prepareFakeDataForUpgrade41(db);
        db.close();

        List<PlayingLog> logs = read.getAllPlayingLogs();
        assertEquals("11-22-33-44", logs.get(0).getTrackIdent());
        assertTrue(logs.get(0).getPlaylistIds().isEmpty());
        // The empty blob produces exactly one logged error instead of an exception.
        assertEquals(1, errors.size());
    }

    private static List<String> trackIdents(List<PlayingLog> logs) {
        List<String> result = new ArrayList<>();
        for (PlayingLog log : logs) {
            result.add(log.getTrackIdent());
        }
        return result;
    }
}
