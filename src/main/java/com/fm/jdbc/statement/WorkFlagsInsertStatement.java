/*
 * Fills a reusable prepared SQLite insert for the work flags, rebinding the held statement on each
 * call.
 */
package com.fm.jdbc.statement;

import com.fm.core.WorkFlags;
import com.fm.libcore4all.core.interfaces.SQLITE;

public class WorkFlagsInsertStatement extends AbstractStatement {

    private SQLITE.SQLITEStatement insertCommand;

    public WorkFlagsInsertStatement(SQLITE.SQLITEStatement insertCommand) {
        super();
        this.insertCommand = insertCommand;
    }

    /**
     * Binds 4 positions and no id: the last send time in milliseconds, the main and background
     * publication ids, then the last announce update time. The two ids are bound as returned, with
     * no empty-string default.
     */
    public SQLITE.SQLITEStatement createBinding(WorkFlags workFlags) {
        insertCommand.clearBindings();
        int i = 0;

        insertCommand.bindLong(++i, workFlags.getLastSuccessSendingLocalTimeMs());
        insertCommand.bindString(++i, workFlags.getLastSuccessMainPublicationId());
        insertCommand.bindString(++i, workFlags.getLastSuccessBackgroundPublicationId());
        insertCommand.bindLong(++i, workFlags.getLastSuccessLastAnnounceUpdateTimeMs());

        return insertCommand;
    }

}
