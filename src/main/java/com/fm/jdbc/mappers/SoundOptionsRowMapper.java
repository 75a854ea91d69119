/*
 * Maps a sound-options row into a SoundOptions holding its id and four volume levels (general,
 * orders, announces, main sound), each read through the base-class typed getters.
 */
package com.fm.jdbc.mappers;

import com.fm.core.SoundOptions;
import com.fm.libcore4all.core.interfaces.SQLITE;

public class SoundOptionsRowMapper extends AbstractRowMapper<SoundOptions> {
	
	@Override
	public SoundOptions mapRow(SQLITE.SQLITECursor rs, int rowNum) {
		
		SoundOptions preRes = new SoundOptions();
		
		preRes.setId(getLong(rs, "_id"));
		preRes.setVolumeGeneral(getInteger(rs, "volume_general"));
		preRes.setVolumeOrders(getInteger(rs, "volume_orders"));
		preRes.setVolumeAnnounces(getInteger(rs, "volume_announces"));		
		preRes.setVolumeMainSound(getInteger(rs, "volume_main_sound"));		
		
		return preRes;
	}
	
}
