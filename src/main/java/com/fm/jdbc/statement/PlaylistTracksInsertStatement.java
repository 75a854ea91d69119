package com.fm.jdbc.statement;

import com.fm.libcore4all.core.interfaces.SQLITE;

public class PlaylistTracksInsertStatement extends AbstractStatement {

    private SQLITE.SQLITEStatement insertCommand;

    public PlaylistTracksInsertStatement(SQLITE.SQLITEStatement insertCommand) {
        super();
        this.insertCommand = insertCommand;
    }

    /**
     * Links one base track to a playlist. The parameters are the playlist's row id, the track's
     * numeric id, then the ident of the playlist the track really comes from, in that order.
     */
    public SQLITE.SQLITEStatement createBinding(long playlistId, long playlistBaseTrackId, String realPlaylistIdent) {
        insertCommand.clearBindings();
        int i = 0;

        insertCommand.bindLong(++i, playlistId);
        insertCommand.bindLong(++i, playlistBaseTrackId);
        insertCommand.bindString(++i, realPlaylistIdent);

        return insertCommand;
    }

}
