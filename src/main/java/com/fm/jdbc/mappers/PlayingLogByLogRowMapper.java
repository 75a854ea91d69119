/*
 * Maps rows of a text log table into PlayingLog. The id, date and content type come from their own
 * columns. The file name and track source are cut out of a tab-separated text column. Fields the
 * log does not hold are explicitly set to null.
 */
package com.fm.jdbc.mappers;

import com.fm.core.PlayingLog;
import com.fm.core.enums.ContentType;
import com.fm.core.enums.PlayerTrackSource;
import com.fm.libcore4all.core.interfaces.SQLITE;

/**
 * строит PlayingLog из строки лога, текстовое поле которой разбито табуляцией
 */
public class PlayingLogByLogRowMapper extends AbstractRowMapper<PlayingLog> {

    /**
     * Exact number of tab-separated parts that checkPartsOfText accepts. Fewer parts or more parts
     * both throw.
     */
    private static final int PARTS_OF_TEXT_LENGTH = 4;

    @Override
    public PlayingLog mapRow(SQLITE.SQLITECursor rs, int i) throws Throwable {

        PlayingLog playingLog = new PlayingLog();

        playingLog.setId( rs.getLong(rs.getColumnIndex("_id")) );

        long dateAsLong = rs.getLong(rs.getColumnIndex("date"));
        String text = rs.getString(rs.getColumnIndex("text"));
        // Here the content type column is named content_type, not content_type_id as in
        // PlayingLogRowMapper. The source table's columns differ.
        Integer contentTypeId  = rs.getInt(rs.getColumnIndex("content_type"));

        playingLog.setLocalDataTimeMs( dateAsLong  );
        playingLog.setContentType( ContentType.createById(contentTypeId) );

        // text состоит из 4 частей через \t: вторая - имя файла, последняя - имя источника трека
        String[] partsOfText =  text.split("\t");

        // Validates before indexing, so malformed text fails with a message that contains the
        // whole text instead of an index error. A null text already throws a NullPointerException
        // at split. String.split drops trailing empty strings, so "a\tb\tc\t" yields three parts
        // and is rejected.
        checkPartsOfText(partsOfText, text);

        playingLog.setTsFileName( partsOfText[1] );

        // After the check, length-1 is always index 3, so the source name is the fourth part.
        String playerTrackSourceName = partsOfText[partsOfText.length-1];
        // The source is resolved by its name here, whereas PlayingLogRowMapper resolves it by
        // numeric id.
        PlayerTrackSource playerTrackSource = PlayerTrackSource.createByName(playerTrackSourceName);

        playingLog.setPlayerTrackSource( playerTrackSource );

        playingLog.setRealPlaylistIdent(null);

        playingLog.setTrackIdent(null);

        playingLog.setPlaylistIds( null );

        return playingLog;

    }

    protected void checkPartsOfText(String[] partsOfText, String text) throws Exception {

        if (partsOfText.length != PARTS_OF_TEXT_LENGTH) {
            String message =
                    String.format("something wrong ! partsOfText.length (%s) != %s \n text = %s",
                            partsOfText.length, PARTS_OF_TEXT_LENGTH, text);
            throw new Exception(message);
        }

    }


}
