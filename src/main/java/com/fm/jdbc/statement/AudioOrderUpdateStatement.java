/*
 * Rebinds a prepared update statement with an audio order's track ident, state id, failure
 * description and logs, and returns the same statement for execution. The order's id is bound
 * last, at index 5, so the prepared SQL must place its id placeholder after the other four.
 */
package com.fm.jdbc.statement;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fm.core.AudioOrder;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.core.interfaces.SQLITE;

public class AudioOrderUpdateStatement extends AbstractStatement {

    private SQLITE.SQLITEStatement updateCommand;
    private IAppLogger appLogger;
    private ObjectMapper objectMapper;

    public AudioOrderUpdateStatement(SQLITE.SQLITEStatement updateCommand, IAppLogger appLogger, ObjectMapper objectMapper) {
        this.updateCommand = updateCommand;
        this.appLogger = appLogger;
        this.objectMapper = objectMapper;
    }

    public SQLITE.SQLITEStatement createBinding(AudioOrder audioOrder) {
        // Clears the previous order's values before the five new ones are bound.
        updateCommand.clearBindings();

        int n = 0;
        updateCommand.bindString(++n, audioOrder.getTrackIdentAsNotNull());
        updateCommand.bindLong(++n, audioOrder.getCommandState().getId());
        byte[] failedDescrAsBytes = audioOrder.getFailedDescrAsBytes();
        updateCommand.bindBlob(++n, failedDescrAsBytes);
        byte[] logs = audioOrder.getOrderLogsAsBytes(appLogger, objectMapper);
        updateCommand.bindBlob(++n, logs);
        // Index 5 is the order's own id, not a server id.
        updateCommand.bindLong(++n, audioOrder.getId());

        return updateCommand;
    }
}
