/*
 * Fills a reusable prepared SQLite insert that records one request to change content quality,
 * rebinding the held statement on each call.
 */
package com.fm.jdbc.statement;

import com.fm.core.RequestsToChangeContentQuality;
import com.fm.libcore4all.core.interfaces.SQLITE;

public class RequestsToChangeContentQualityInsertStatement extends AbstractStatement {

    private SQLITE.SQLITEStatement insertCommand;

    public RequestsToChangeContentQualityInsertStatement(SQLITE.SQLITEStatement insertCommand) {
        super();
        this.insertCommand = insertCommand;
    }

    /**
     * Binds 4 positions: the caller-supplied nextId, then the ids of the content type, the old
     * quality and the new quality.
     */
    public SQLITE.SQLITEStatement createBinding(RequestsToChangeContentQuality item, long nextId) {
        insertCommand.clearBindings();
        int i = 0;

        insertCommand.bindLong(++i, nextId);
        insertCommand.bindLong(++i, item.getQualityContentType().getId());
        insertCommand.bindLong(++i, item.getContentQualityEnumOld().getId());
        insertCommand.bindLong(++i, item.getContentQualityEnumNew().getId());

        return insertCommand;
    }

}
