/*
 * Copies the ident, name and artist columns of a track row into the public fields of a new
 * ExportTrackInfo. It reads the cursor directly instead of using the inherited helpers.
 */
package com.fm.jdbc.mappers;

import com.fm.core.ExportTrackInfo;
import com.fm.libcore4all.core.interfaces.SQLITE;

public class ExportTrackInfoRowMapper  extends AbstractRowMapper<ExportTrackInfo> {

    @Override
    public ExportTrackInfo mapRow(SQLITE.SQLITECursor rs, int i) throws Throwable {

        ExportTrackInfo exportTrackInfo = new ExportTrackInfo();

        exportTrackInfo.ident = rs.getString(rs.getColumnIndex("ident"));
        exportTrackInfo.name = rs.getString(rs.getColumnIndex("name"));
        exportTrackInfo.artist = rs.getString(rs.getColumnIndex("artist"));

        return exportTrackInfo;

    }


}
