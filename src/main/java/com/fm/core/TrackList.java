/*
 * An ArrayList of PlaylistBaseTrack with static helpers: total duration in milliseconds, a shallow
 * copy, a deep copy, and a numbered debug listing. The deep copy serializes the shallow copy and
 * reads it back, and that same shallow copy is what it returns on failure.
 */
package com.fm.core;

import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.CollectionUtilsFm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * An ordered list of tracks; the same track may stand in it more than once.
 */
public class TrackList extends ArrayList<PlaylistBaseTrack> {

    private static final String TAG = TrackList.class.getName();

    public static long determineTotalDurationMs(TrackList tracks) {
        long result = 0;
        if (!CollectionUtilsFm.isEmpty(tracks)) {
            for (PlaylistBaseTrack track : tracks) {
                // The 1000L makes the product long; tracks of 180 and 240 seconds give 420000 ms.
                // When CollectionUtilsFm.isEmpty reports the list empty, the sum stays 0.
                result += track.durationSeconds * 1000L;
            }
        }
        return result;
    }

    /**
     * A new list holding the same track objects.
     */
    public static TrackList doCopyWOClone(TrackList tracks) {
        TrackList result = new TrackList();
        if (tracks != null) {
            // A null source gives an empty list, never null.
            result.addAll(tracks);
        }
        return result;
    }

    /**
     * A new list of copies of the tracks, so changing one changes nothing in the source. A
     * failure is logged and gives a list of the same track objects.
     */
    public static TrackList cloneMeAsSafe(IAppLogger appLogger, TrackList tracks) {
        TrackList result = doCopyWOClone(tracks);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Every track and everything it references must be Serializable; otherwise writeObject
            // throws and the catch below leaves the shallow copy in place.
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(result);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                // result is reassigned only after readObject succeeds. The cast holds because the
                // stream records the runtime class TrackList.
                result = (TrackList) in.readObject();
            }
        } catch (Exception ex) {
            appLogger.logError(TAG, "cloneMeAsSafe", ex);
        }
        return result;
    }

    /**
     * One line per track: its position, ident and duration.
     */
    public static StringBuilder collectTracksDebugInfo(TrackList tracks) {
        StringBuilder sb = new StringBuilder();
        if (tracks != null) {
            for (int i = 0; i < tracks.size(); i++) {
                PlaylistBaseTrack track = tracks.get(i);
                // %n is the platform line separator; index 0, ident abc and 180 seconds give "0:
                // abc 180 s".
                sb.append(String.format("%d: %s %d s%n", i, track.ident, track.durationSeconds));
            }
        }
        return sb;
    }

}
