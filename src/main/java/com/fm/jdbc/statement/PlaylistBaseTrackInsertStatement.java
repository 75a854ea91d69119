/*
 * Turns one playlist track and a caller-chosen row id into the positional parameters of a reusable
 * prepared insert statement, and returns that statement. Nullable text fields are stored as empty
 * strings, flags as integers, and the additionals map as one string. The two quality descriptors
 * use the same five-column layout, so their bind blocks must stay in the same order.
 */
package com.fm.jdbc.statement;

import com.fm.core.PlaylistBaseTrack;
import com.fm.libcore4all.core.interfaces.SQLITE;
import com.fm.libcore4all.utils.StringUtils;

/**
 * Binds 25 values for one track row: the row id first, then the track fields, then two quality
 * groups with identical layouts.
 */
public class PlaylistBaseTrackInsertStatement extends AbstractStatement {

    private SQLITE.SQLITEStatement insertCommand;

    public PlaylistBaseTrackInsertStatement(SQLITE.SQLITEStatement insertCommand) {
        this.insertCommand = insertCommand;
    }

    /**
     * nextId and nameAndArtist come from the caller, and the latter is bound as text; both
     * quality descriptors are dereferenced, so they must be non-null.
     */
    public SQLITE.SQLITEStatement createBinding(PlaylistBaseTrack clientActualData,
                                                long nextId, String nameAndArtist){
        // Clears the previous track's bindings first.
        insertCommand.clearBindings();

        int n = 0;

        // The caller's nextId fills index 1, so this binder never generates ids itself.
        insertCommand.bindLong(++n, nextId);
        // The ident is bound as is, while name, artist and cover URL below fall back to empty
        // strings when null.
        insertCommand.bindString(++n, clientActualData.ident);
        insertCommand.bindString(++n, StringUtils.isNull(clientActualData.name, ""));
        insertCommand.bindString(++n, StringUtils.isNull(clientActualData.artist, ""));
        insertCommand.bindString(++n, StringUtils.isNull(clientActualData.coverUrl, ""));
        insertCommand.bindLong(++n, clientActualData.durationSeconds);
        insertCommand.bindLong(++n, clientActualData.mixInSeconds);
        insertCommand.bindLong(++n, clientActualData.mixOutSeconds);
        // hasError and loaded are stored as integers at indexes 9 and 10.
        insertCommand.bindLong(++n, getConvertUtils().convertBooleanToInt(clientActualData.hasError));
        insertCommand.bindLong(++n, getConvertUtils().convertBooleanToInt(clientActualData.loaded));
        insertCommand.bindString(++n, nameAndArtist);
        insertCommand.bindLong(++n, clientActualData.getContentType().getId());
        // The additionals map is flattened to a single text value at index 13 by
        // StringUtils.mapToString.
        insertCommand.bindString(++n, StringUtils.mapToString(clientActualData.contentAdditionals));
        insertCommand.bindLong(++n, clientActualData.countWrongDownloadTimes);
        insertCommand.bindLong(++n, clientActualData.wrongDownloadTime);
        // The expected-quality block fills indexes 16 to 20. Its data size comes from
        // getDataSizeMustBe on the track, not from the descriptor.
        insertCommand.bindString(++n, StringUtils.isNull(clientActualData.trackQualityDescrMustBe.url, ""));
        insertCommand.bindLong(++n, clientActualData.trackQualityDescrMustBe.bitrate);
        insertCommand.bindLong(++n, clientActualData.getDataSizeMustBe());
        insertCommand.bindLong(++n, clientActualData.trackQualityDescrMustBe.contentQualityEnum.getId());
        insertCommand.bindLong(++n, clientActualData.trackQualityDescrMustBe.updatingTimeAsInt);
        // The real-quality block fills indexes 21 to 25 in the same order, with its size taken
        // from getDataSizeReal.
        insertCommand.bindString(++n, StringUtils.isNull(clientActualData.trackQualityDescrReal.url, ""));
        insertCommand.bindLong(++n, clientActualData.trackQualityDescrReal.bitrate);
        insertCommand.bindLong(++n, clientActualData.getDataSizeReal());
        insertCommand.bindLong(++n, clientActualData.trackQualityDescrReal.contentQualityEnum.getId());
        insertCommand.bindLong(++n, clientActualData.trackQualityDescrReal.updatingTimeAsInt);

        return insertCommand;
    }
}
