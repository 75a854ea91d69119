/*
 * Returns the first column of each row as a Long, ignoring column names entirely.
 */
package com.fm.jdbc.mappers;

import com.fm.libcore4all.core.interfaces.SQLITE;

public class LongRowMapper extends AbstractRowMapper<Long> {

    @Override
    public Long mapRow(SQLITE.SQLITECursor rs, int i) throws Throwable {

        Long result = rs.getLong(0);

        return result;

    }

}
