/*
 * Maps an aggregate row of loaded count and total size per track ident into a TotalLoadedInfo.
 */
package com.fm.jdbc.mappers;

import com.fm.core.TotalLoadedInfo;
import com.fm.libcore4all.core.interfaces.SQLITE;
import com.fm.libcore4all.utils.StringUtils;

public class TotalLoadedInfoRowMapper extends AbstractRowMapper<TotalLoadedInfo> {
	
	@Override
	public TotalLoadedInfo mapRow(SQLITE.SQLITECursor rs, int rowNum) throws Throwable {		
		
		String trackIdent = rs.getString(rs.getColumnIndex("ident"));
		// An ident that StringUtils.isEmpty reports as empty is replaced by the fixed key
		// NOT_USED_TRACKS.
		if (StringUtils.isEmpty(trackIdent)) trackIdent = "NOT_USED_TRACKS";
		
		TotalLoadedInfo preRes = new TotalLoadedInfo(
				 trackIdent, 
				 rs.getInt(rs.getColumnIndex("total_loaded")),
				 rs.getLong(rs.getColumnIndex("total_size"))
				);
		return preRes;
	}
	
}
