/*
 * Maps one stored command row into a CommandsFromLk. It fills ids and the action name, and passes
 * the two JSON-like blob columns, parameters and local data, to setters on the entity along with
 * the logger. Start and end times are stored as single millisecond values and wrapped in
 * DateIn2FieldsMs. The state comes from its numeric id.
 */
package com.fm.jdbc.mappers;

import com.fm.core.CommandsFromLk;
import com.fm.core.DateIn2FieldsMs;
import com.fm.core.enums.CommandFromLkStateEnum;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.core.interfaces.SQLITE;

public class CommandFromLkRowMapper  extends AbstractRowMapper<CommandsFromLk> {

    private IAppLogger appLogger;

    public CommandFromLkRowMapper(IAppLogger appLogger) {
        this.appLogger = appLogger;
    }

    @Override
    public CommandsFromLk mapRow(SQLITE.SQLITECursor rs, int i) throws Throwable {

        CommandsFromLk commandsFromLk = new CommandsFromLk();

        commandsFromLk.setId(getLong(rs, "_id"));
        commandsFromLk.setServerId(getLong(rs, "server_id"));
        commandsFromLk.setCmdAction(getString(rs, "cmd_action"));

        // The blob is decoded to a String first. Parsing of the parameter text, including empty or
        // invalid text, happens inside the entity setter, which receives the logger.
        String blobAsStr = getBlob(rs,"cmd_params");
        commandsFromLk.setCmdParamsFromStrAsSafe(appLogger, blobAsStr );

        // Times are stored as one epoch-millisecond long. DateIn2FieldsMs.createFromTimeMs builds
        // the entity's two-field form from it, and any null handling is left to that method.
        Long startTimeMsFromDb = getLong(rs, "start_time_ms");
        DateIn2FieldsMs startTimeMs = DateIn2FieldsMs.createFromTimeMs(startTimeMsFromDb);
        commandsFromLk.setStartTimeMs(startTimeMs);


        Long endTimeMsFromDb = getLong(rs, "end_time_ms");
        DateIn2FieldsMs endTimeMs = DateIn2FieldsMs.createFromTimeMs(endTimeMsFromDb);
        commandsFromLk.setEndTimeMs(endTimeMs);

        Integer commandStateId =  getInteger(rs, "command_state");
        CommandFromLkStateEnum commandState =  CommandFromLkStateEnum.createById(commandStateId);
        commandsFromLk.setCommandState(commandState);

        commandsFromLk.setFailedDescr( getBlob(rs, "failed_descr") );

        // Reuses the blobAsStr variable for the second blob column. The parameter text has already
        // been consumed above, so overwriting it is harmless.
        blobAsStr = getBlob(rs,"command_local_data");
        commandsFromLk.setLocalDataFromStrAsSafe(appLogger, blobAsStr);

        return commandsFromLk;

    }
}
