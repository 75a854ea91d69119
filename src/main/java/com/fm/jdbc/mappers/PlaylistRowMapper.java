/*
 * Maps a playlist row onto an AnyPlaylist. When the shared cache holds an instance for the same
 * ident, that instance is updated in place rather than replaced. The type comes from the type
 * column, except for the search and ad playlists.
 */
package com.fm.jdbc.mappers;

import com.fm.core.AnyPlaylist;
import com.fm.core.enums.AbstractPlaylistTypeStrEnum;
import com.fm.core.enums.PlaylistTypeEnum;
import com.fm.libcore4all.core.interfaces.SQLITE;

import java.util.HashMap;

public class PlaylistRowMapper extends AbstractRowMapper<AnyPlaylist> {
		
	/**
	 * May be null, in which case every row gets a fresh object; the mapper only reads this map and
	 * never adds to it.
	 */
	private HashMap<String, AnyPlaylist> cachedPlaylists;	
		
	public PlaylistRowMapper(HashMap<String, AnyPlaylist> cachedPlaylists) {
		super();
		this.cachedPlaylists = cachedPlaylists;
	}

	@Override
	public AnyPlaylist mapRow(SQLITE.SQLITECursor rs, int rowNum) throws Throwable {		
		
		String id = rs.getString(rs.getColumnIndex("ident"));			
		String name = rs.getString(rs.getColumnIndex("name"));		
		
		String type = "";
		// For the search and ad playlists the type column is ignored and the type equals the
		// ident. ident must be non-null, since equals is called on it.
		if (id.equals(AbstractPlaylistTypeStrEnum.SEARCH_PLAYLIST_ID.getId())) {
			type = AbstractPlaylistTypeStrEnum.SEARCH_PLAYLIST_ID.getId();
		} else if (id.equals(AbstractPlaylistTypeStrEnum.AD_PLAYLIST_TYPE_AND_ID.getId())) {			
			type = AbstractPlaylistTypeStrEnum.AD_PLAYLIST_TYPE_AND_ID.getId();
		} else {
			type = rs.getString(rs.getColumnIndex("type"));
		}
		
		AnyPlaylist res = null;
		
		if (cachedPlaylists != null) res = cachedPlaylists.get(id);
		if (res == null) res = new AnyPlaylist();
		
		res.id = id;
		res.type = type;
		res.name = name;
		
		PlaylistTypeEnum playlistTypeEnum = createPlaylistTypeEnumByCursor(rs, "playlist_type");
		res.setPlaylistType(playlistTypeEnum);
		res.shuffled = rs.getInt(rs.getColumnIndex("shuffled")) == 1 ? true : false;
		res.totalCount = rs.getInt(rs.getColumnIndex("total_count"));
		res.totalSize = rs.getLong(rs.getColumnIndex("total_size"));
		res.durationAudio = rs.getLong(rs.getColumnIndex("total_duration"));
		res.setLastReShufflingTimeMs(rs.getLong(rs.getColumnIndex("last_reshuffling_time_ms")));
							
		return res;
	}
	
}
