/*
 * Maps a row describing a requested content-quality change into its id, quality content type, and
 * old and new ContentQualityEnum. Base-class helpers build each of these three values from its own
 * id column.
 */
package com.fm.jdbc.mappers;

import com.fm.core.RequestsToChangeContentQuality;
import com.fm.libcore4all.core.interfaces.SQLITE;

public class RequestsToChangeContentQualityRowMapper extends AbstractRowMapper<RequestsToChangeContentQuality> {

        @Override
        public RequestsToChangeContentQuality mapRow(SQLITE.SQLITECursor rs, int rowNum) throws Throwable {

            RequestsToChangeContentQuality res = new RequestsToChangeContentQuality();

            res.setId(rs.getLong(rs.getColumnIndex("_id")));

            res.setQualityContentType(createQualityContentTypeByCursor(rs, "quality_content_type_id"));

            res.setContentQualityEnumOld(createContentQualityByCursor(rs, "content_quality_id_old"));

            res.setContentQualityEnumNew(createContentQualityByCursor(rs, "content_quality_id_new"));

            return res;
        }

}
