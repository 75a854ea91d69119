/*
 * Maps one stored audio order row into an AudioOrder. Ids and local time come from integer
 * columns, and the command state comes from its stored id. The failure text and order logs are
 * read as UTF-8 blobs. The logs are JSON and are handed, with this mapper's logger and
 * ObjectMapper, to the AudioOrder to parse.
 */
package com.fm.jdbc.mappers;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fm.core.AudioOrder;
import com.fm.core.enums.AudioOrderCommandStateEnum;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.core.interfaces.SQLITE;
import com.fm.libcore4all.utils.ConvertUtils;

public class AudioOrderRowMapper extends AbstractRowMapper<AudioOrder> {

    private IAppLogger appLogger;
    private ObjectMapper objectMapper;

    public AudioOrderRowMapper(IAppLogger appLogger, ObjectMapper objectMapper) {
        this.appLogger = appLogger;
        this.objectMapper = objectMapper;
    }

    @Override
    public AudioOrder mapRow(SQLITE.SQLITECursor rs, int i)  throws Throwable {

        AudioOrder audioOrder = new AudioOrder();

        audioOrder.setId(getLong(rs, "_id"));
        audioOrder.setServerId(getLong(rs, "server_id"));
        audioOrder.setLocalDateTimeMs(getLong(rs, "local_date_time_ms"));
        audioOrder.setIdentForSearchTrackMetaInfo(getString(rs, "ident_for_search_track_meta_info"));
        audioOrder.setTrackIdent(getString(rs, "track_ident"));

        // The command state is stored as a numeric id. An id that createById does not know gives
        // whatever that method returns for it.
        Integer stateId = getInteger(rs, "command_state");
        AudioOrderCommandStateEnum audioOrderCommandStateEnum = AudioOrderCommandStateEnum.createById(stateId);
        audioOrder.setCommandState(audioOrderCommandStateEnum);

        audioOrder.setFailedDescr(getBlob(rs, "failed_descr"));

        // vip is stored as an integer flag, and ConvertUtils decides which values mean true.
        Integer vipAsInt = getInteger(rs, "vip");
        boolean vip = ConvertUtils.getInstance().convertIntegerToBoolean(vipAsInt);
        audioOrder.setVip(vip);

        // Passes the raw JSON text and the parsing tools to the entity. How empty or malformed
        // JSON is treated is decided by setOrderLogFromJsonStr.
        audioOrder.setOrderLogFromJsonStr(appLogger, objectMapper, getBlob(rs,"order_logs"));

        return audioOrder;

    }


}
