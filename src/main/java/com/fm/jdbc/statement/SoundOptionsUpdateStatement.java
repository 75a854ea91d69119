/*
 * Fills a reusable prepared SQLite update that rewrites one sound options row, matched by its id.
 */
package com.fm.jdbc.statement;

import com.fm.core.SoundOptions;
import com.fm.libcore4all.core.interfaces.SQLITE;

public class SoundOptionsUpdateStatement extends AbstractStatement {

    private SQLITE.SQLITEStatement updateCommand;

    public SoundOptionsUpdateStatement(SQLITE.SQLITEStatement updateCommand) {
        super();
        this.updateCommand = updateCommand;
    }

    /**
     * Binds the four volumes at positions 1 to 4 in the order general, orders, announces, main
     * sound, then the id at 5 as the row key.
     */
    public SQLITE.SQLITEStatement createBinding(SoundOptions soundOptions) {
        updateCommand.clearBindings();
        int i = 0;

        updateCommand.bindLong(++i, soundOptions.getVolumeGeneral());
        updateCommand.bindLong(++i, soundOptions.getVolumeOrders());
        updateCommand.bindLong(++i, soundOptions.getVolumeAnnounces());
        updateCommand.bindLong(++i, soundOptions.getVolumeMainSound());

        updateCommand.bindLong(++i, soundOptions.getId());

        return updateCommand;
    }

}
