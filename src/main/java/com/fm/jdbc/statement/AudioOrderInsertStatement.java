/*
 * Fills one reusable prepared insert statement with eight values taken from an audio order and
 * returns that same statement for the caller to execute. The statement, logger and mapper are
 * fixed by the constructor. Each call replaces the previous call's bindings, so one instance holds
 * only one order's values at a time.
 */
package com.fm.jdbc.statement;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fm.core.AudioOrder;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.core.interfaces.SQLITE;
import com.fm.libcore4all.utils.ConvertUtils;

public class AudioOrderInsertStatement extends AbstractStatement {

    private SQLITE.SQLITEStatement insertCommand;
    private IAppLogger appLogger;
    private ObjectMapper objectMapper;

    public AudioOrderInsertStatement(SQLITE.SQLITEStatement insertCommand, IAppLogger appLogger, ObjectMapper objectMapper) {
        this.insertCommand = insertCommand;
        this.appLogger = appLogger;
        this.objectMapper = objectMapper;
    }

    public SQLITE.SQLITEStatement createBinding(AudioOrder audioOrder) {
        // Drops the values left from the previous order, so every call starts from an empty
        // binding set.
        insertCommand.clearBindings();

        // Parameter indexes start at 1. The pre-increment binds the first value at 1 and the last
        // at 8, so this order must match the placeholder order of the prepared SQL.
        int n = 0;
        insertCommand.bindLong(++n, audioOrder.getServerId());
        insertCommand.bindLong(++n, audioOrder.getLocalDateTimeMs());
        insertCommand.bindString(++n, audioOrder.getIdentForSearchTrackMetaInfo());
        insertCommand.bindString(++n, audioOrder.getTrackIdentAsNotNull());
        insertCommand.bindLong(++n, audioOrder.getCommandState().getId());
        byte[] failedDescrAsBytes = audioOrder.getFailedDescrAsBytes();
        insertCommand.bindBlob(++n, failedDescrAsBytes);
        // The boolean is bound with bindLong, so it is stored as the integer that ConvertUtils
        // produces.
        int vipAsInt = ConvertUtils.getInstance().convertBooleanToInt(audioOrder.isVip());
        insertCommand.bindLong(++n, vipAsInt);
        // The order's logs are serialized with the injected mapper and logger and stored as a
        // blob.
        byte[] logs = audioOrder.getOrderLogsAsBytes(appLogger, objectMapper);
        insertCommand.bindBlob(++n, logs);

        return insertCommand;
    }
}
