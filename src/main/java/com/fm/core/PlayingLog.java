/*
 * Carries one play record between the code and its row. It holds when the record was played, the
 * content type and source, the real playlist, a file name and duration, the track, and a list of
 * playlist ids. The id list crosses to storage as UTF-8 JSON array bytes and comes back from JSON
 * text. Writing it throws an unchecked exception on failure, while reading bad text is logged and
 * leaves an empty list. One static mapper serves every instance.
 */
package com.fm.core;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fm.core.enums.ContentType;
import com.fm.core.enums.PlayerTrackSource;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.StringUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * One played record. Its playlist ids are kept as a JSON array.
 */
public class PlayingLog {

    private static final String TAG = PlayingLog.class.getName();
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    private long id;
    private long localDataTimeMs;
    private ContentType contentType;
    private PlayerTrackSource playerTrackSource;
    private String realPlaylistIdent;
    private String tsFileName;
    /**
     * Boxed, so a record may carry no duration.
     */
    private Long recordDurationSec;
    private String trackIdent;
    /**
     * Starts empty, so a new record writes [] for its ids.
     */
    private List<String> playlistIds = new ArrayList<>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getLocalDataTimeMs() {
        return localDataTimeMs;
    }

    public void setLocalDataTimeMs(long localDataTimeMs) {
        this.localDataTimeMs = localDataTimeMs;
    }

    public ContentType getContentType() {
        return contentType;
    }

    public void setContentType(ContentType contentType) {
        this.contentType = contentType;
    }

    public PlayerTrackSource getPlayerTrackSource() {
        return playerTrackSource;
    }

    public void setPlayerTrackSource(PlayerTrackSource playerTrackSource) {
        this.playerTrackSource = playerTrackSource;
    }

    public String getRealPlaylistIdent() {
        return realPlaylistIdent;
    }

    public String getRealPlaylistIdentAsNotNullStr() {
        // Gives "" in place of a missing ident, so the stored value is never null.
        return StringUtils.isNull(realPlaylistIdent, "");
    }

    public void setRealPlaylistIdent(String realPlaylistIdent) {
        this.realPlaylistIdent = realPlaylistIdent;
    }

    public String getTsFileName() {
        return tsFileName;
    }

    public void setTsFileName(String tsFileName) {
        this.tsFileName = tsFileName;
    }

    public Long getRecordDurationSec() {
        return recordDurationSec;
    }

    public void setRecordDurationSec(Long recordDurationSec) {
        this.recordDurationSec = recordDurationSec;
    }

    public String getTrackIdent() {
        return trackIdent;
    }

    public void setTrackIdent(String trackIdent) {
        this.trackIdent = trackIdent;
    }

    public List<String> getPlaylistIds() {
        return playlistIds;
    }

    public void setPlaylistIds(List<String> playlistIds) {
        this.playlistIds = playlistIds;
    }

    /**
     * The ids as a UTF-8 JSON array; no ids give [].
     */
    public byte[] getPlaylistIdsAsBytes() {
        try {
            // A null list is written as []; for example, ids a and b give the bytes of ["a","b"].
            List<String> ids = playlistIds == null ? new ArrayList<>() : playlistIds;
            return OBJECT_MAPPER.writeValueAsString(ids).getBytes(StandardCharsets.UTF_8);
        } catch (Exception ex) {
            // Wrapped unchecked, unlike the read side, so a write failure reaches the caller.
            throw new IllegalStateException(ex);
        }
    }

    /**
     * An empty or unreadable text is logged and leaves no ids.
     */
    public void setPlaylistIdsByJsonArrayAsStrAsSafe(IAppLogger appLogger, String jsonArray) {
        // Reset before parsing so null, empty or malformed text leaves no ids instead of the
        // previous ones.
        playlistIds = new ArrayList<>();
        try {
            playlistIds = OBJECT_MAPPER.readValue(jsonArray, new TypeReference<List<String>>() { });
        } catch (Exception ex) {
            appLogger.logError(TAG, "playlists_ids is not a JSON array: " + jsonArray, ex);
        }
    }

}
