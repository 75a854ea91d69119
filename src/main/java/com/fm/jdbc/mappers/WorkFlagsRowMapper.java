package com.fm.jdbc.mappers;

import com.fm.core.WorkFlags;
import com.fm.libcore4all.core.interfaces.SQLITE;

/**
 * Maps the work-flags row into its id, two local times in milliseconds (the last successful
 * sending and the last successful announce update) and the ids of the last main and background
 * publications.
 */
public class WorkFlagsRowMapper extends AbstractRowMapper<WorkFlags> {

    @Override
    public WorkFlags mapRow(SQLITE.SQLITECursor rs, int rowNum) throws Throwable {

        WorkFlags preRes = new WorkFlags();
        preRes.setId(rs.getLong(rs.getColumnIndex("_id")));
        preRes.setLastSuccessSendingLocalTimeMs(rs.getLong(rs.getColumnIndex("last_success_sending_local_time_ms")));
        preRes.setLastSuccessLastAnnounceUpdateTimeMs(rs.getLong(rs.getColumnIndex("last_success_last_announce_update_time_ms")));
        preRes.setLastSuccessMainPublicationId(rs.getString(rs.getColumnIndex("last_success_main_publication_id")));
        preRes.setLastSuccessBackgroundPublicationId(rs.getString(rs.getColumnIndex("last_success_background_publication_id")));

        return preRes;
    }

}
