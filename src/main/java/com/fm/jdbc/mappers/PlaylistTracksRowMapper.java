package com.fm.jdbc.mappers;

import com.fm.core.PlaylistTracks;
import com.fm.libcore4all.core.interfaces.SQLITE;

/**
 * Maps one row of a playlist's track list into a track ident and the ident of the playlist the
 * track really belongs to.
 */
public class PlaylistTracksRowMapper extends AbstractRowMapper<PlaylistTracks> {

	/**
	 * для списка ident-ов треков для конкретного плейлиста
	 * 
	 * @param rs
	 * @param rowNum
	 * @throws Throwable
	 */	
	@Override
	public PlaylistTracks mapRow(SQLITE.SQLITECursor rs, int rowNum) throws Throwable {		
		
		PlaylistTracks res = new PlaylistTracks();
		res.setTrackId(rs.getString(rs.getColumnIndex("ident")));		
		
		res.setRealPlaylistIdent(getString(rs, "real_playlist_ident"));
		
		return res;
	}
	
}
