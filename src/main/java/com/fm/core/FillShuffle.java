/*
 * Builds a shuffled play order whose total length reaches a target chosen from the source's own
 * length. The source is cloned, then shuffled copies of it are appended round after round; after
 * each append, back-to-back tracks with the same ident are dropped and the list is trimmed from
 * the front, until the total meets the target or the same list size keeps recurring. Any error, or
 * an empty outcome, falls back to one plain shuffle of the clone. The only state is the logger and
 * a static table of target times built at class load.
 */
package com.fm.core;

import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.enums.DevEnum;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.AnyValueCheckers;
import com.fm.libcore4all.utils.CollectionUtilsFm;
import com.fm.libcore4all.utils.ObjectUtils;
import com.fm.libcore4all.utils.SerializationUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class FillShuffle {
    private static final String TAG = FillShuffle.class.getName();

    protected static final long HOURS_05_SEC = 18000L;
    protected static final long HOURS_19_SEC = 68400L;
    protected static final long HOURS_24_SEC = 86400L;
    protected static final int TARGET_SHUFFLE_TIMES_MAX_COUNT = 30;
    /**
     * How many earlier rounds must share the latest list size before the concatenation loop stops.
     */
    private static final int UNLIMITED_CYCLE_EQUALS_VALUES = 10;
    /**
     * Ascending targets in seconds: 19 h, then for each day 1 to 30 the points at day plus 5 h and
     * day plus 19 h, giving 61 entries: 68400, 104400, 154800, 190800, and so on up to 2660400.
     */
    protected static final List<Long> TARGET_SHUFFLE_TIMES_SEC_ARRAY = createTargetShuffleTimesSecArray();

    private IAppLogger appLogger;

    public FillShuffle(IAppLogger appLoggerIn){
        appLogger = appLoggerIn;
    }


    /**
     * Does not throw from the shuffle: a failure in the core is caught and logged, and the finally
     * block puts one plain shuffle in place of an empty result, then makes one more pass that
     * removes adjacent repeats.
     */
    public TrackList doShuffleAsSafe(TrackList tracksSource){
        TrackList result = null;

        TrackList trackListSourceCloned = cloneTrackListAsSafe(tracksSource);

        try
        {
            result = doShuffleCore(trackListSourceCloned);
        }
        catch (Throwable ex)
        {
            getAppLogger().logError(TAG, "", ex);
        }
        finally
        {
            if (CollectionUtilsFm.isEmpty(result))
            {
                // Also reached when the target is zero, since the concatenation then returns an
                // empty list.
                result = simpleShuffleFtClearSequence(trackListSourceCloned);
            }
            result = clearSequenceByEqualsTracks(result);
        }

        return result;
    }
    //=====================

    protected void addDebugInfo(TrackList tracks)
    {
        StringBuilder sb = TrackList.collectTracksDebugInfo(tracks);
        String msg = DevEnum.NEED_TO_REMOVE_BEFORE_COMMIT.getName() + "\n HAH: " + sb.toString();

        // Sent through logError with a null throwable.
        getAppLogger().logError(TAG, msg, null);
    }
    //=====================

    protected TrackList doShuffleCore(TrackList tracksSourceCloned) throws Throwable
    {
        ThreadType.checkNoVisualThread();

        TrackList result = new TrackList();

        if (CollectionUtilsFm.isEmpty(tracksSourceCloned))
        {
            return result;
        }

        // A single track is returned as the clone itself, with no target length applied.
        if (tracksSourceCloned.size() == 1)
        {
            result = tracksSourceCloned;
            return result;
        }

        long totalDurationMs = TrackList.determineTotalDurationMs(tracksSourceCloned);
        // Dividing by 1000.0 and casting truncates, so 125999 ms counts as 125 s.
        long totalDurationSec = (long) (totalDurationMs / 1000.0);
        long targetTotalShuffleTimeSec = determineTargetTotalShuffleTimeSec(totalDurationSec);
        result = shuffleAndConcatenate(tracksSourceCloned, targetTotalShuffleTimeSec);

        return result;
    }
    //=================

    protected TrackList shuffleAndConcatenate(TrackList tracksSourceCloned, long targetTotalShuffleTimeSec) throws Throwable
    {
        ThreadType.checkNoVisualThread();

        AnyValueCheckers.throwIfCollectionIsEmpty(tracksSourceCloned);

        TrackList result = new TrackList();

        if (targetTotalShuffleTimeSec <= 0)
        {
            return result;
        }

        boolean exit = false;
        // Holds the list size after each earlier round; a size is added only after the exit check,
        // so the check compares the previous round's size with the rounds before it.
        List<Integer> lastResultSizeList = new ArrayList<>();

        while (!exit)
        {
            TrackList shuffledTracks = simpleShuffleFtClearSequence(tracksSourceCloned);
            result.addAll(shuffledTracks);
            // Joining two shuffles can put the same ident on both sides of the seam, so repeats
            // are removed after every append and before trimming.
            result = clearSequenceByEqualsTracks(result);
            result = cutTailOfTrackList(result, targetTotalShuffleTimeSec);

            exit = isNeedToExitForShuffleAndConcatenate(result, lastResultSizeList, targetTotalShuffleTimeSec);

            lastResultSizeList.add(result.size());
        }

        return result;
    }
    //=================

    protected TrackList cutTailOfTrackList(TrackList tracks, long targetTimeSec) throws Throwable
    {
        if (CollectionUtilsFm.isEmpty(tracks))
        {
            return tracks;
        }

        long totalDurationMs = TrackList.determineTotalDurationMs(tracks);
        long lastTotalDurationSec = (long) (totalDurationMs / 1000.0);
        Iterator<PlaylistBaseTrack> iterator = tracks.iterator();
        PlaylistBaseTrack oneTrack = null;

        while(iterator.hasNext())
        {
            oneTrack = iterator.next();

            boolean exit = isNeedToExitForCutTailOfTrackList(lastTotalDurationSec, targetTimeSec);
            if (exit)
            {
                break;
            }

            // The running total stays in seconds, because each removed track's durationSeconds is
            // subtracted from it.
            lastTotalDurationSec -= oneTrack.durationSeconds;
            iterator.remove();
        }

        if (oneTrack != null)
        {
            tracks.add(oneTrack);
        }

        return tracks;
    }
    //=================

    protected boolean isNeedToExitForCutTailOfTrackList(long lastTotalDurationSec, long targetTotalShuffleTimeSec) throws Throwable
    {
        boolean needToExit = false;

        // True only when the remaining seconds are strictly below the target; a total equal to the
        // target still counts as too long.
        long diffSec = targetTotalShuffleTimeSec - lastTotalDurationSec;
        if (diffSec > 0)
        {
            needToExit = true;
        }

        return needToExit;
    }
    //=================

    protected boolean isNeedToExitForShuffleAndConcatenate(TrackList tracks, List<Integer> lastResultSizeList, long targetTotalShuffleTimeSec) throws Throwable
    {
        boolean needToExit = false;

        long totalDurationMs = TrackList.determineTotalDurationMs(tracks);
        long totalDurationSec = (long) (totalDurationMs / 1000.0);

        // Exit once the whole-second total reaches or passes the target, or once the cycle check
        // below fires.
        long diffSec = targetTotalShuffleTimeSec - totalDurationSec;
        if (diffSec <= 0)
        {
            needToExit = true;
        }

        boolean unlimitedCycle = isUnlimitedCycle(lastResultSizeList);
        if (unlimitedCycle)
        {
            needToExit = true;
        }

        return needToExit;
    }
    //=====================

    /**
     * Treats the loop as endless once the last result size has repeated
     * UNLIMITED_CYCLE_EQUALS_VALUES times among the earlier sizes.
     */
    protected boolean isUnlimitedCycle(List<Integer> lastResultSizeList) throws Throwable
    {
        ThreadType.checkNoVisualThread();

        boolean unlimitedCycle = false;

        // A list of fewer than 10 sizes cannot hold 10 matches, so the method returns early.
        if (CollectionUtilsFm.isEmpty(lastResultSizeList) || ((lastResultSizeList.size() < UNLIMITED_CYCLE_EQUALS_VALUES)))
        {
            return unlimitedCycle;
        }

        int count = 0;

        int size = lastResultSizeList.size();
        int lastResultSizeEtalon = lastResultSizeList.get(size-1);

        // Walks backward from the second-to-last size, counting matches with the newest one;
        // matches need not be consecutive. With exactly ten entries, at most nine matches exist,
        // so at least eleven sizes are needed.
        for(int i = (size-2); i >= 0; i--)
        {
            int lastResultSizeByI = lastResultSizeList.get(i);

            if (lastResultSizeEtalon == lastResultSizeByI)
            {
                count += 1;
            }

            if (count >= UNLIMITED_CYCLE_EQUALS_VALUES)
            {
                unlimitedCycle = true;
                break;
            }
        }

        return unlimitedCycle;
    }
    //=====================

    protected TrackList simpleShuffleFtClearSequence(TrackList tracksSourceCloned)
    {
        TrackList result = new TrackList();

        if (CollectionUtilsFm.isEmpty(tracksSourceCloned))
        {
            return result;
        }

        result = TrackList.doCopyWOClone(tracksSourceCloned);
        // Shuffled twice in a row, then adjacent repeats are removed, so the result can be shorter
        // than the source.
        Collections.shuffle(result);
        Collections.shuffle(result);
        result = clearSequenceByEqualsTracks(result);

        return result;
    }
    //===============

    protected TrackList clearSequenceByEqualsTracks(TrackList tracks)
    {
        TrackList result = new TrackList();

        if (CollectionUtilsFm.isEmpty(tracks))
        {
            return result;
        }

        for(PlaylistBaseTrack track : tracks)
        {
            if (!CollectionUtilsFm.isEmpty(result))
            {
                int lastIndex = result.size() - 1;
                PlaylistBaseTrack lastTrack = result.get(lastIndex);

                // Each track is compared only with the last track kept, so A, A, B, A becomes A,
                // B, A, and a track equal to a non-neighbour stays.
                boolean equals = ObjectUtils.nullSafeEquals(lastTrack.getTrackIdent(), track.getTrackIdent());
                if (!equals)
                {
                    result.add(track);
                }
            }
            else
            {
                result.add(track);
            }
        }

        return result;
    }
    //=================

    protected long determineTargetTotalShuffleTimeSec(long totalDurationSec) throws Throwable
    {
        ThreadType.checkNoVisualThread();

        long targetTimeSec = 0;

        // A zero or negative total yields 0, which makes the concatenation return an empty list.
        if (totalDurationSec <= 0)
        {
            return targetTimeSec;
        }

        int i = 0;

        long targetShuffleTimeToCmp = TARGET_SHUFFLE_TIMES_SEC_ARRAY.get(i);

        // A total below the first point, 68400 s, takes that first point as the target.
        if (totalDurationSec < targetShuffleTimeToCmp)
        {
            targetTimeSec = targetShuffleTimeToCmp;
        }

        int size = TARGET_SHUFFLE_TIMES_SEC_ARRAY.size();

        for(i = 0; i < (size - 1); i++)
        {
            long targetShuffleTimeToCmp1 = TARGET_SHUFFLE_TIMES_SEC_ARRAY.get(i);
            long targetShuffleTimeToCmp2 = TARGET_SHUFFLE_TIMES_SEC_ARRAY.get(i + 1);

            // A total in [a, b) takes b, the next point up; for example, 100000 s lies in [68400,
            // 104400) and gives 104400.
            if ((totalDurationSec >= targetShuffleTimeToCmp1) && (totalDurationSec < targetShuffleTimeToCmp2))
            {
                targetTimeSec = targetShuffleTimeToCmp2;
            }
        }

        // This stays zero only when the total is at or past the last point; the loop has left i at
        // size - 1, so the last point, 2660400 s, is used even though it is not above the total.
        if (targetTimeSec <= 0)
        {
            targetTimeSec = TARGET_SHUFFLE_TIMES_SEC_ARRAY.get(i);
        }

        return targetTimeSec;
    }
    //=================

    protected TrackList cloneTrackListAsSafe(TrackList tracksSource)
    {
        TrackList trackListSourceCloned = TrackList.cloneMeAsSafe(getAppLogger(), tracksSource);
        return trackListSourceCloned;
    }

    //====================

    public IAppLogger getAppLogger()
    {
        return appLogger;
    }

    protected SerializationUtils getSerializationUtils()
    {
        return SerializationUtils.getInstance();
    }
    //=================

    protected static List<Long> createTargetShuffleTimesSecArray()
    {
        List<Long> result = new ArrayList<>();
        result.add(HOURS_19_SEC);

        for (int i = 1; i <= TARGET_SHUFFLE_TIMES_MAX_COUNT; i++)
        {
            result.add((HOURS_24_SEC * i) + HOURS_05_SEC);
            result.add((HOURS_24_SEC * i) + HOURS_19_SEC);
        }

        return result;
    }

}
