/*
 * Binds four WorkFlags values onto one reused SQLite update statement and returns that same
 * statement for the caller to execute.
 */
package com.fm.jdbc.statement;

import com.fm.core.WorkFlags;
import com.fm.libcore4all.core.interfaces.SQLITE;

public class WorkFlagsUpdateStatement extends AbstractStatement {
  private SQLITE.SQLITEStatement updateCommand;

  public WorkFlagsUpdateStatement(SQLITE.SQLITEStatement updateCommand) {
    this.updateCommand = updateCommand;
  }

  public SQLITE.SQLITEStatement createBinding(WorkFlags workFlags) {
    // Clears values left from an earlier call before rebinding.
    updateCommand.clearBindings();
    // Pre-increment makes positions 1 to 4, so these lines must follow the statement's placeholder
    // order.
    int n = 0;
    updateCommand.bindLong(++n, workFlags.getLastSuccessSendingLocalTimeMs());
    updateCommand.bindString(++n, workFlags.getLastSuccessMainPublicationId());
    updateCommand.bindString(++n, workFlags.getLastSuccessBackgroundPublicationId());
    updateCommand.bindLong(++n, workFlags.getLastSuccessLastAnnounceUpdateTimeMs());
    return updateCommand;
  }
}
