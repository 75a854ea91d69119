/*
 * Fills a reusable prepared SQLite update for one playlist base track. The statement given to the
 * constructor is kept for the object's lifetime and rebound on each createBinding call, which
 * returns that same instance, so the caller must run it before binding the next track. Values are
 * bound by position, so their order must follow the placeholders of the statement it was prepared
 * from.
 */
package com.fm.jdbc.statement;

import com.fm.core.PlaylistBaseTrack;
import com.fm.libcore4all.core.interfaces.SQLITE;
import com.fm.libcore4all.utils.StringUtils;

public class PlaylistBaseTrackUpdateStatement extends AbstractStatement {

    private SQLITE.SQLITEStatement updateCommand;

    public PlaylistBaseTrackUpdateStatement(SQLITE.SQLITEStatement updateCommand) {
        super();
        this.updateCommand = updateCommand;
    }

    /**
     * Binds 25 positions: ident, nine track fields, nameAndArtist, the content type id, the
     * additionals map as text and two download-failure counters. Positions 15 to 19 hold five
     * fields of the target quality, and 20 to 24 hold the same five of the actual quality. Text
     * fields pass through StringUtils.isNull with an empty-string default, and the two booleans go
     * through the base class's convertBooleanToInt.
     */
    public SQLITE.SQLITEStatement createBinding(PlaylistBaseTrack playlistBaseTrack, String nameAndArtist) {
        // Clears the values left from the previous track so none of them carries over into this
        // binding.
        updateCommand.clearBindings();
        int i = 0;

        updateCommand.bindString(++i, playlistBaseTrack.ident);

        updateCommand.bindString(++i, StringUtils.isNull(playlistBaseTrack.name, ""));
        updateCommand.bindString(++i, StringUtils.isNull(playlistBaseTrack.artist, ""));
        updateCommand.bindString(++i, StringUtils.isNull(playlistBaseTrack.coverUrl, ""));
        updateCommand.bindLong(++i, playlistBaseTrack.durationSeconds);
        updateCommand.bindLong(++i, playlistBaseTrack.mixInSeconds);
        updateCommand.bindLong(++i, playlistBaseTrack.mixOutSeconds);
        updateCommand.bindLong(++i, getConvertUtils().convertBooleanToInt(playlistBaseTrack.hasError));
        updateCommand.bindLong(++i, getConvertUtils().convertBooleanToInt(playlistBaseTrack.loaded));

        updateCommand.bindString(++i, nameAndArtist);

        updateCommand.bindLong(++i, playlistBaseTrack.getContentType().getId());

        updateCommand.bindString(++i, StringUtils.mapToString(playlistBaseTrack.contentAdditionals));
        updateCommand.bindLong(++i, playlistBaseTrack.countWrongDownloadTimes);
        updateCommand.bindLong(++i, playlistBaseTrack.wrongDownloadTime);

        updateCommand.bindString(++i, StringUtils.isNull(playlistBaseTrack.trackQualityDescrMustBe.url, ""));
        updateCommand.bindLong(++i, playlistBaseTrack.trackQualityDescrMustBe.bitrate);
        // Data sizes come from getDataSizeMustBe and getDataSizeReal rather than from the quality
        // descriptor objects.
        updateCommand.bindLong(++i, playlistBaseTrack.getDataSizeMustBe());
        updateCommand.bindLong(++i, playlistBaseTrack.trackQualityDescrMustBe.contentQualityEnum.getId());
        updateCommand.bindLong(++i, playlistBaseTrack.trackQualityDescrMustBe.updatingTimeAsInt);

        updateCommand.bindString(++i, StringUtils.isNull(playlistBaseTrack.trackQualityDescrReal.url, ""));
        updateCommand.bindLong(++i, playlistBaseTrack.trackQualityDescrReal.bitrate);
        updateCommand.bindLong(++i, playlistBaseTrack.getDataSizeReal());
        updateCommand.bindLong(++i, playlistBaseTrack.trackQualityDescrReal.contentQualityEnum.getId());
        updateCommand.bindLong(++i, playlistBaseTrack.trackQualityDescrReal.updatingTimeAsInt);

        // Position 25 matches the row to update. It repeats the ident bound at position 1.
        updateCommand.bindString(++i, playlistBaseTrack.ident);

        return updateCommand;
    }

}
