/*
 * Stores tracks and audio orders through the write side of DbTestBase and checks what the read
 * side returns, in which order and under which limits. Each test saves tracks a and c as loaded
 * and b as not loaded. It then inserts order 10 on a, VIP order 11 on b, and order 12 on c dated
 * 40 days back. The first test follows one order from insert through update and done to delete;
 * the second checks how getNextOrderTrackToPlay picks and caps orders.
 */
package com.fm.jdbc;

import com.fm.core.AudioOrder;
import com.fm.core.OrderTrackCache;
import com.fm.core.PlaylistBaseTrack;
import com.fm.core.enums.AudioOrderCommandStateEnum;
import com.fm.core.enums.TrackLoadedStateEnum;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.fm.jdbc.TrackTest.order;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Audio orders and their log.
 */
class AudioOrderTest extends DbTestBase {

    /**
     * The state filter shared by the queries below; singletonList makes it immutable.
     */
    private static final List<AudioOrderCommandStateEnum> IN_WORK = Collections.singletonList(AudioOrderCommandStateEnum.IN_WORK);

    /**
     * Sets loaded before saveTrack so the stored row carries it; the cached-only queries below
     * depend on this flag.
     */
    private void saveTrack(String ident, boolean loaded) throws Throwable {
        PlaylistBaseTrack track = track(ident, ident, "X", 100, 10);
        track.loaded = loaded;
        write.saveTrack(track);
    }

    private void insertOrders() throws Throwable {
        long now = System.currentTimeMillis();
        write.audioOrderInsert(logger, objectMapper, order(10L, "a", now));
        AudioOrder vip = order(11L, "b", now);
        vip.setVip(true);
        write.audioOrderInsert(logger, objectMapper, vip);
        // 40 * 86400000L is 3456000000 ms, beyond the int range, so the L keeps the product long.
        // With the 30-day outdated limit used below, only order 12 is outdated.
        write.audioOrderInsert(logger, objectMapper, order(12L, "c", now - 40 * 86400000L));
    }

    private static List<Long> serverIds(List<AudioOrder> orders) {
        List<Long> result = new ArrayList<>();
        for (AudioOrder order : orders) {
            result.add(order.getServerId());
        }
        return result;
    }

    @Test
    void audioOrdersAreStoredUpdatedAndFinished() throws Throwable {
        saveTrack("a", true);
        saveTrack("b", false);
        saveTrack("c", true);
        insertOrders();

        AudioOrder first = read.getAudioOrderByServerId(logger, objectMapper, 10L);
        assertEquals("a", first.getTrackIdentAsNotNull());
        assertEquals("search a", first.getIdentForSearchTrackMetaInfo());
        assertEquals(10L, read.getAudioOrderById(logger, objectMapper, first.getId()).getServerId());
        assertNull(read.getAudioOrderByServerId(logger, objectMapper, 99L));
        // The VIP order 11 comes first, then 10 and 12.
        assertEquals(Arrays.asList(11L, 10L, 12L), serverIds(read.getAudioOrderByStates(logger, objectMapper, IN_WORK)));
        // Only orders on tracks a and b match, and here 10 comes before the VIP 11.
        assertEquals(Arrays.asList(10L, 11L), serverIds(read.getAudioOrderByTracks(logger, objectMapper,
                Arrays.asList(read.getTrackByIdent("a"), read.getTrackByIdent("b")), IN_WORK)));

        first.setFailedDescr("no file");
        first.setCommandState(AudioOrderCommandStateEnum.IN_WORK_DELIVERED);
        write.audioOrderUpdate(logger, objectMapper, Collections.singletonList(first));
        AudioOrder updated = read.getAudioOrderByServerId(logger, objectMapper, 10L);
        assertEquals("no file", updated.getFailedDescr());
        assertEquals(AudioOrderCommandStateEnum.IN_WORK_DELIVERED, updated.getCommandState());

        // The first call marks 10 done and records the play-success stage with a positive time, as
        // the next lines check.
        assertTrue(write.setStateDoneByAudioOrderServerId(logger, objectMapper, 10L));
        AudioOrder done = read.getAudioOrderByServerId(logger, objectMapper, 10L);
        assertEquals(AudioOrderCommandStateEnum.DONE, done.getCommandState());
        assertEquals(AudioOrderCommandStateEnum.DONE, done.getOrderLog().getOrderLogStagePlaySuccess().getLocalState());
        long stageTime = done.getOrderLog().getOrderLogStagePlaySuccess().getStageTime().getTimeMs();
        assertTrue(stageTime > 0);
        // A second call finds the order already done and returns false.
        assertFalse(write.setStateDoneByAudioOrderServerId(logger, objectMapper, 10L));

        // Order 10 is done and 11 sits on the unloaded track b, so only 12 is left.
        assertEquals(Collections.singletonList(12L), serverIds(read.getNextOrderTrackToPlay(logger, objectMapper, false, 10)));
        // 30 * 86400 is the limit in seconds, 30 days; only 12, at 40 days old, exceeds it.
        assertEquals(Collections.singletonList(12L), serverIds(read.getAllOutdatedAudioOrders(logger, objectMapper, 30 * 86400)));
        OrderTrackCache orderTracks = read.loadAllOrderTracks(TrackLoadedStateEnum.CACHED);
        // b is left out because its track is not loaded.
        assertEquals(Arrays.asList("a", "c"), new ArrayList<>(orderTracks.keySet()));

        write.deleteAudioOrderByIds(Collections.singletonList(done.getId()));
        assertNull(read.getAudioOrderByServerId(logger, objectMapper, 10L));
        // With 10 deleted, track a has no order left and drops out, so the order tracks follow the
        // stored orders.
        assertEquals(Arrays.asList("b", "c"), new ArrayList<>(read.loadAllOrderTracks(TrackLoadedStateEnum.ALL).keySet()));
        // No error may have been collected during the run; the message lists any that were.
        assertTrue(errors.isEmpty(), errors.toString());
    }

    @Test
    void nextOrderIsVipFirstAndNeedsALoadedTrackUnlessPlayedOnline() throws Throwable {
        saveTrack("a", true);
        saveTrack("b", false);
        saveTrack("c", true);
        insertOrders();
        // Order 13 points at a track that was never saved.
        write.audioOrderInsert(logger, objectMapper, order(13L, "no-such-track", System.currentTimeMillis()));

        // Without the flag, 11 (track b not loaded) and 13 (no track) are skipped.
        assertEquals(Arrays.asList(10L, 12L), serverIds(read.getNextOrderTrackToPlay(logger, objectMapper, false, 10)));
        // With the flag, the VIP 11 on the unloaded track b comes first, yet 13 is still left out.
        assertEquals(Arrays.asList(11L, 10L, 12L), serverIds(read.getNextOrderTrackToPlay(logger, objectMapper, true, 10)));
        // A limit of 1 keeps only the first order, the VIP.
        assertEquals(Collections.singletonList(11L), serverIds(read.getNextOrderTrackToPlay(logger, objectMapper, true, 1)));
    }
}
