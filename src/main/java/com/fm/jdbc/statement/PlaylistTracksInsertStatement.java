package com.fm.jdbc.statement;

import com.fm.libcore4all.core.interfaces.SQLITE;

public class PlaylistTracksInsertStatement extends AbstractStatement {

    private SQLITE.SQLITEStatement insertCommand;

    public PlaylistTracksInsertStatement(SQLITE.SQLITEStatement insertCommand) {
        super();
        this.insertCommand = insertCommand;
    }

    /**
     * Links one base track to a playlist. The parameters are the new row id, the track's numeric
     * id, then the playlist's string ident, in that order.
     */
    public SQLITE.SQLITEStatement createBinding(long nextId, long playlistBaseTrackId, String playlistIdent) {
        insertCommand.clearBindings();
        int i = 0;

        insertCommand.bindLong(++i, nextId);
        insertCommand.bindLong(++i, playlistBaseTrackId);
        insertCommand.bindString(++i, playlistIdent);

        return insertCommand;
    }

}
