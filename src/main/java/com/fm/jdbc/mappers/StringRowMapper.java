/*
 * Returns column 0 of each row as a string, whatever that column is named.
 */
package com.fm.jdbc.mappers;

import com.fm.libcore4all.core.interfaces.SQLITE;

public class StringRowMapper extends AbstractRowMapper<String> {

	@Override
	public String mapRow(SQLITE.SQLITECursor rs, int rowNum) throws Throwable {
		String preRes = rs.getString(0);
		return preRes;
	}
}
