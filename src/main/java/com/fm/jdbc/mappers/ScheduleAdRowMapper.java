/*
 * Maps a scheduled-ad row into a ScheduledAd: the track ident, a play type decoded from its
 * integer code by ScheduledAdPlayType.createById, the start time and the silence flag.
 */
package com.fm.jdbc.mappers;

import com.fm.core.ScheduledAd;
import com.fm.core.enums.ScheduledAdPlayType;
import com.fm.libcore4all.core.interfaces.SQLITE;
import com.fm.libcore4all.utils.ConvertUtils;

public class ScheduleAdRowMapper extends AbstractRowMapper<ScheduledAd> {

    @Override
    public ScheduledAd mapRow(SQLITE.SQLITECursor rs, int rowNum) throws Throwable {

        ScheduledAd res = new ScheduledAd();

        res.setContentIdOrAudionId(rs.getString(rs.getColumnIndex("track_ident")));
        int playTypeCode = rs.getInt(rs.getColumnIndex("play_type"));
        ScheduledAdPlayType playType = ScheduledAdPlayType.createById(playTypeCode);
        res.setPlayType(playType);
        // start_time is copied as a raw long, with no unit conversion.
        res.setPlayDateTime(rs.getLong(rs.getColumnIndex("start_time")));
        int isNotPlayInSilenceValue = rs.getInt(rs.getColumnIndex("is_not_playing_in_silence"));
        // The integer flag becomes a boolean through the ConvertUtils singleton rather than the
        // base-class accessor.
        boolean isNotPlayingInSilence = ConvertUtils.getInstance().convertIntToBoolean(isNotPlayInSilenceValue);
        res.setNotPlayingInSilence(isNotPlayingInSilence);

        return res;
    }

}
