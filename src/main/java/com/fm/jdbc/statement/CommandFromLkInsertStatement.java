/*
 * Binds the eight fields of one command into a reusable prepared insert statement and returns that
 * statement. Text parameters, the failure description and local data are stored as UTF-8 blobs.
 * Start and end times are converted through DateIn2FieldsMs first, and the command's state is
 * stored by its id.
 */
package com.fm.jdbc.statement;

import com.fm.core.CommandsFromLk;
import com.fm.core.DateIn2FieldsMs;
import com.fm.libcore4all.core.interfaces.SQLITE;

import java.nio.charset.StandardCharsets;

public class CommandFromLkInsertStatement  extends AbstractStatement {

    private SQLITE.SQLITEStatement insertCommand;

    public CommandFromLkInsertStatement(SQLITE.SQLITEStatement insertCommand) {
        this.insertCommand = insertCommand;
    }

    public SQLITE.SQLITEStatement createBinding(CommandsFromLk commandsFromLk) {
        insertCommand.clearBindings();

        int n = 0;
        insertCommand.bindLong(++n, commandsFromLk.getServerId());
        insertCommand.bindString(++n, commandsFromLk.getCmdAction());
        // The params string is dereferenced by getBytes, so it must not be null.
        String paramsAsStr = commandsFromLk.getCmdParamsAsStr();
        insertCommand.bindBlob(++n, paramsAsStr.getBytes(StandardCharsets.UTF_8));
        // Both times pass through DateIn2FieldsMs.getTimeMsOrNull and are bound as Long values at
        // indexes 4 and 5.
        Long startTimeMs = DateIn2FieldsMs.getTimeMsOrNull(commandsFromLk.getStartTimeMs());
        insertCommand.bindLong(++n, startTimeMs);
        Long endTimeMs = DateIn2FieldsMs.getTimeMsOrNull(commandsFromLk.getEndTimeMs());
        insertCommand.bindLong(++n, endTimeMs);
        insertCommand.bindLong(++n, commandsFromLk.getCommandState().getId());
        // Failure description and local data follow at indexes 7 and 8, both encoded as UTF-8
        // bytes.
        insertCommand.bindBlob(++n, commandsFromLk.getFailedDescrAsNotNullStr().getBytes(StandardCharsets.UTF_8));
        insertCommand.bindBlob(++n, commandsFromLk.getLocalDataAsStr().getBytes(StandardCharsets.UTF_8));

        return insertCommand;
    }
}
