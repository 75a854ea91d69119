/*
 * Maps a structured playing-log row into PlayingLog. Ids, time, file name, duration and
 * identifiers are read column by column. Content type and track source come from numeric ids
 * through the two private parsers. The playlist id list is stored as a JSON array blob, which the
 * entity parses with the logger this mapper was built with.
 */
package com.fm.jdbc.mappers;

import com.fm.core.PlayingLog;
import com.fm.core.enums.ContentType;
import com.fm.core.enums.PlayerTrackSource;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.core.interfaces.SQLITE;

public class PlayingLogRowMapper extends AbstractRowMapper<PlayingLog> {

    private IAppLogger appLogger = null;

    public PlayingLogRowMapper(IAppLogger appLogger) {
        super();
        this.appLogger = appLogger;
    }

    @Override
    public PlayingLog mapRow(SQLITE.SQLITECursor rs, int i) throws Throwable {

        PlayingLog playingLog = new PlayingLog();

        playingLog.setId (  rs.getLong(rs.getColumnIndex("_id")) );

        playingLog.setLocalDataTimeMs ( rs.getLong(rs.getColumnIndex("local_date_time_ms")) );

        playingLog.setContentType( parseContentType(rs) );
        playingLog.setPlayerTrackSource ( parsePlayerTrackSource(rs) );

        playingLog.setRealPlaylistIdent( rs.getString(rs.getColumnIndex("real_playlist_ident")) );
        playingLog.setTsFileName( rs.getString(rs.getColumnIndex("ts_file_name")) );
        // The duration is stored in whole seconds, as the column name says, and is passed through
        // without conversion.
        playingLog.setRecordDurationSec( rs.getLong(rs.getColumnIndex("record_duration_sec")) );

        playingLog.setTrackIdent( rs.getString(rs.getColumnIndex("track_ident")) );

        // The blob is decoded from UTF-8 to a String and handed to the entity. How empty or
        // invalid JSON is handled is decided inside setPlaylistIdsByJsonArrayAsStrAsSafe.
        String jsonArrayAsStr = getBlob(rs, "playlists_ids");
        playingLog.setPlaylistIdsByJsonArrayAsStrAsSafe(appLogger, jsonArrayAsStr);

        return playingLog;

    }

    /**
     * Reads player_track_source_id and resolves it by id. An unknown id yields whatever
     * PlayerTrackSource.createById returns.
     */
    private PlayerTrackSource parsePlayerTrackSource(SQLITE.SQLITECursor rs) {

        int playerTrackSourceId  = rs.getInt(rs.getColumnIndex("player_track_source_id"));

        PlayerTrackSource playerTrackSource = PlayerTrackSource.createById(playerTrackSourceId);

        return  playerTrackSource;

    }

    /**
     * Reads content_type_id and resolves it through ContentType.createById. This is the same enum
     * that the log-text mapper fills from its content_type column.
     */
    private ContentType parseContentType(SQLITE.SQLITECursor rs) {

        int contentTypeId  = rs.getInt(rs.getColumnIndex("content_type_id"));

        ContentType contentType = ContentType.createById(contentTypeId);

        return  contentType;

    }

}
