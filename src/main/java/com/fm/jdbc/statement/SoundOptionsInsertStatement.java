/*
 * Fills a reusable prepared SQLite insert for sound options, rebinding the held statement on each
 * call and returning it.
 */
package com.fm.jdbc.statement;

import com.fm.core.SoundOptions;
import com.fm.libcore4all.core.interfaces.SQLITE;

public class SoundOptionsInsertStatement extends AbstractStatement {

    private SQLITE.SQLITEStatement insertCommand;

    public SoundOptionsInsertStatement(SQLITE.SQLITEStatement insertCommand) {
        super();
        this.insertCommand = insertCommand;
    }

    /**
     * Binds 5 positions: the options' own id first, then the general, orders, announces and main
     * sound volumes. The update counterpart keeps this volume order but moves the id to the end.
     */
    public SQLITE.SQLITEStatement createBinding(SoundOptions soundOptions) {
        insertCommand.clearBindings();
        int i = 0;

        insertCommand.bindLong(++i, soundOptions.getId());
        insertCommand.bindLong(++i, soundOptions.getVolumeGeneral());
        insertCommand.bindLong(++i, soundOptions.getVolumeOrders());
        insertCommand.bindLong(++i, soundOptions.getVolumeAnnounces());
        insertCommand.bindLong(++i, soundOptions.getVolumeMainSound());

        return insertCommand;
    }

}
