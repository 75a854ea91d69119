/*
 * Fills a reusable prepared SQLite update that rewrites one playlist row, matched by the
 * playlist's id.
 */
package com.fm.jdbc.statement;

import com.fm.core.AnyPlaylist;
import com.fm.libcore4all.core.interfaces.SQLITE;
import com.fm.libcore4all.utils.StringUtils;

public class PlaylistUpdateStatement extends AbstractStatement {

    private SQLITE.SQLITEStatement updateCommand;

    public PlaylistUpdateStatement(SQLITE.SQLITEStatement updateCommand) {
        super();
        this.updateCommand = updateCommand;
    }

    /**
     * Binds 10 positions in the insert's order, minus the two leading ids and the playlist type
     * id: name, empty string, shuffled as 1 or 0, type, 0, count, duration, data size and
     * reshuffle time. getId() is bound last as the row key.
     */
    public SQLITE.SQLITEStatement createBinding(AnyPlaylist playlist) {
        updateCommand.clearBindings();
        int i = 0;

        updateCommand.bindString(++i, StringUtils.isNull(playlist.getName(), ""));
        updateCommand.bindString(++i, "");
        updateCommand.bindLong(++i, (playlist.shuffled ? 1 : 0));
        updateCommand.bindString(++i, StringUtils.isNull(playlist.getType(), ""));
        updateCommand.bindLong(++i, 0);
        updateCommand.bindLong(++i, playlist.getTotalCount());
        updateCommand.bindLong(++i, playlist.getTotalDuration());
        updateCommand.bindLong(++i, playlist.getDataSize());
        updateCommand.bindLong(++i, playlist.getLastReShufflingTimeMs());

        updateCommand.bindString(++i, playlist.getId());

        return updateCommand;
    }

}
