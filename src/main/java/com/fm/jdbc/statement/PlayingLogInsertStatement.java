/*
 * Binds one playback record into a reusable prepared insert statement as eight positional values
 * and returns that statement. Enum-like fields are stored by id, a missing track ident becomes an
 * empty string, and the playlist ids are stored as a blob.
 */
package com.fm.jdbc.statement;

import com.fm.core.PlayingLog;
import com.fm.libcore4all.core.interfaces.SQLITE;

public class PlayingLogInsertStatement extends AbstractStatement {

    private SQLITE.SQLITEStatement insertCommand;

    public PlayingLogInsertStatement(SQLITE.SQLITEStatement insertCommand) {
        this.insertCommand = insertCommand;
    }

    public SQLITE.SQLITEStatement createBinding(PlayingLog playingLog) {

        // Clears the previous record's values before rebinding.
        this.insertCommand.clearBindings();

        int n = 0;

        insertCommand.bindLong(++n, playingLog.getLocalDataTimeMs());
        // Content type and track source are stored as their ids at indexes 2 and 3.
        insertCommand.bindLong(++n, playingLog.getContentType().getId());
        insertCommand.bindLong(++n, playingLog.getPlayerTrackSource().getId());
        insertCommand.bindString(++n, playingLog.getRealPlaylistIdentAsNotNullStr());
        // The file name is bound as is, with no null-to-empty conversion.
        insertCommand.bindString(++n, playingLog.getTsFileName());
        insertCommand.bindLong(++n, playingLog.getRecordDurationSec());
        // A null track ident is stored as an empty string.
        insertCommand.bindString(++n, getConvertUtils().convertNullToEmptyString(playingLog.getTrackIdent()));
        byte[] contentPlaylistIdsAsBytes = playingLog.getPlaylistIdsAsBytes();
        insertCommand.bindBlob(++n, contentPlaylistIdsAsBytes);

        return insertCommand;
    }
}
