/*
 * Fills a reusable prepared SQLite insert for one playlist row, rebinding the statement held since
 * construction and returning it for the caller to run.
 */
package com.fm.jdbc.statement;

import com.fm.core.AnyPlaylist;
import com.fm.libcore4all.core.interfaces.SQLITE;
import com.fm.libcore4all.utils.StringUtils;

public class PlaylistInsertStatement extends AbstractStatement {

    private SQLITE.SQLITEStatement insertCommand;

    public PlaylistInsertStatement(SQLITE.SQLITEStatement insertCommand) {
        super();
        this.insertCommand = insertCommand;
    }

    /**
     * Binds 12 positions: the caller's nextId and playlistId, then name, a constant empty string,
     * shuffled as 1 or 0, type and a constant 0. After those come count, duration, data size, the
     * playlist type id and the last reshuffle time in milliseconds. Name and type default to empty
     * through StringUtils.isNull.
     */
    public SQLITE.SQLITEStatement createBinding(long nextId, String playlistId, AnyPlaylist playlist) {
        insertCommand.clearBindings();
        int i = 0;

        insertCommand.bindLong(++i, nextId);
        insertCommand.bindString(++i, playlistId);
        insertCommand.bindString(++i, StringUtils.isNull(playlist.getName(), ""));
        insertCommand.bindString(++i, "");
        insertCommand.bindLong(++i, (playlist.shuffled ? 1 : 0));
        insertCommand.bindString(++i, StringUtils.isNull(playlist.getType(), ""));
        insertCommand.bindLong(++i, 0);
        insertCommand.bindLong(++i, playlist.getTotalCount());
        insertCommand.bindLong(++i, playlist.getTotalDuration());
        insertCommand.bindLong(++i, playlist.getDataSize());
        insertCommand.bindLong(++i, playlist.getPlaylistType().getId());
        insertCommand.bindLong(++i, playlist.getLastReShufflingTimeMs());

        return insertCommand;
    }

}
