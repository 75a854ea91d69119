/*
 * Turns the current row of a SQLite cursor into a PlaylistBaseTrack. Plain track columns are
 * copied directly, and one text column is parsed into the track's extra-info map. Two
 * TrackQualityDescr objects are built from parallel column groups, one with the suffix _must_be
 * and one with _real. The helpers only read the row the cursor already points at and never move
 * it.
 */
package com.fm.jdbc.mappers;

import com.fm.core.PlaylistBaseTrack;
import com.fm.core.TrackQualityDescr;
import com.fm.libcore4all.core.interfaces.SQLITE;
import com.fm.libcore4all.utils.StringUtils;

public class PlaylistBaseTrackRowMapper extends AbstractRowMapper<PlaylistBaseTrack> {

	/**
	 * Reads the _must_be column group. It differs from createTrackQualityDescrReal only in the
	 * column suffix, so a new quality field must be added to both helpers and to both column
	 * groups.
	 */
	protected TrackQualityDescr createTrackQualityDescrMustBe(SQLITE.SQLITECursor rs) {
		
		TrackQualityDescr obj = new TrackQualityDescr();
		
		obj.url = rs.getString(rs.getColumnIndex("url_must_be"));
		obj.bitrate = rs.getInt(rs.getColumnIndex("bitrate_must_be"));
		obj.fileSize = rs.getInt(rs.getColumnIndex("track_size_must_be"));
		obj.contentQualityEnum = createContentQualityByCursor(rs, "content_quality_id_must_be");
		obj.updatingTimeAsInt = rs.getInt(rs.getColumnIndex("updating_time_as_int_must_be"));
		
		return obj;
	}
	
	protected TrackQualityDescr createTrackQualityDescrReal(SQLITE.SQLITECursor rs) {
		
		TrackQualityDescr obj = new TrackQualityDescr();
		
		obj.url = rs.getString(rs.getColumnIndex("url_real"));
		obj.bitrate = rs.getInt(rs.getColumnIndex("bitrate_real"));
		obj.fileSize = rs.getInt(rs.getColumnIndex("track_size_real"));
		obj.contentQualityEnum = createContentQualityByCursor(rs, "content_quality_id_real");
		obj.updatingTimeAsInt = rs.getInt(rs.getColumnIndex("updating_time_as_int_real"));
		
		return obj;
	}
	
	@Override
	public PlaylistBaseTrack mapRow(SQLITE.SQLITECursor rs, int rowNum) throws Throwable {
		
		PlaylistBaseTrack obj = new PlaylistBaseTrack();
		
		obj.id = rs.getLong(rs.getColumnIndex("_id"));
		obj.ident = rs.getString(rs.getColumnIndex("ident"));
		obj.name = rs.getString(rs.getColumnIndex("name"));		
		obj.artist = rs.getString(rs.getColumnIndex("artist"));
		obj.coverUrl = rs.getString(rs.getColumnIndex("cover"));
		obj.durationSeconds = rs.getInt(rs.getColumnIndex("duration"));
		obj.mixInSeconds = rs.getInt(rs.getColumnIndex("mix_in"));
		obj.mixOutSeconds = rs.getInt(rs.getColumnIndex("mix_out"));
		// has_error and loaded are stored as integers and turned into booleans by the base-class
		// helper.
		obj.hasError = convertIntToBoolean(rs, "has_error");
		obj.loaded = convertIntToBoolean(rs, "loaded");
		
		obj.contentType = getInteger(rs, "content_type");
		
		// content_ext_info holds the extra-info map as one string. Its parsed entries are merged
		// with putAll into the map the new track already has, so a parsed key replaces a
		// same-named existing one.
		obj.contentAdditionals.putAll(StringUtils.mapFromString(rs.getString(rs.getColumnIndex("content_ext_info"))));
		obj.countWrongDownloadTimes = getInteger(rs, "count_wrong_dwlnd_times");
		obj.wrongDownloadTime = getLong(rs, "wrong_dwlnd_time");
		
		TrackQualityDescr trackQualityDescr = createTrackQualityDescrMustBe(rs);
		obj.trackQualityDescrMustBe = trackQualityDescr;
		trackQualityDescr = createTrackQualityDescrReal(rs);
		obj.trackQualityDescrReal = trackQualityDescr;
		
		return obj;
	}

}
