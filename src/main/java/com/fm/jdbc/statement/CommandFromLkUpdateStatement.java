/*
 * Rebinds a prepared update statement with the same eight command values, in the same order and
 * encoding as the insert binder, and then adds the command's local id at index 9. The statement is
 * created elsewhere and passed to the constructor. Each call clears the old bindings first, and
 * the filled statement is returned for the caller to run.
 */
package com.fm.jdbc.statement;

import com.fm.core.CommandsFromLk;
import com.fm.core.DateIn2FieldsMs;
import com.fm.libcore4all.core.interfaces.SQLITE;

import java.nio.charset.StandardCharsets;

public class CommandFromLkUpdateStatement extends AbstractStatement {

    private SQLITE.SQLITEStatement updateCommand;

    public CommandFromLkUpdateStatement(SQLITE.SQLITEStatement updateCommand) {
        this.updateCommand = updateCommand;
    }

    public SQLITE.SQLITEStatement createBinding(CommandsFromLk commandsFromLk) {
        updateCommand.clearBindings();

        int n = 0;
        updateCommand.bindLong(++n, commandsFromLk.getServerId());
        updateCommand.bindString(++n, commandsFromLk.getCmdAction());
        // getBytes is called on this string directly, so a null params string would throw here.
        String paramsAsStr = commandsFromLk.getCmdParamsAsStr();
        updateCommand.bindBlob(++n, paramsAsStr.getBytes(StandardCharsets.UTF_8));
        // Times are converted by DateIn2FieldsMs before binding, as in the insert binder.
        Long startTimeMs = DateIn2FieldsMs.getTimeMsOrNull(commandsFromLk.getStartTimeMs());
        updateCommand.bindLong(++n, startTimeMs);
        Long endTimeMs = DateIn2FieldsMs.getTimeMsOrNull(commandsFromLk.getEndTimeMs());
        updateCommand.bindLong(++n, endTimeMs);
        updateCommand.bindLong(++n, commandsFromLk.getCommandState().getId());
        updateCommand.bindBlob(++n, commandsFromLk.getFailedDescrAsNotNullStr().getBytes(StandardCharsets.UTF_8));
        updateCommand.bindBlob(++n, commandsFromLk.getLocalDataAsStr().getBytes(StandardCharsets.UTF_8));
        // The ninth parameter is the row's own id, distinct from the server id bound at index 1.
        // The SQL's id placeholder must therefore come last.
        updateCommand.bindLong(++n, commandsFromLk.getId());

        return updateCommand;
    }
}
