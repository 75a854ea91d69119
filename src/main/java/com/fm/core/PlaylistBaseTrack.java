/*
 * Describes one cached track through public fields: identity, display text, timing, load and error
 * state, content type and extras, and two quality descriptors. getDataSize chooses between the
 * descriptors by the loaded flag. correctMeBeforeSave fills any null reference with an empty value
 * or the MUSIC type, so it must run before the track is saved.
 */
package com.fm.core;

import com.fm.core.enums.ContentType;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One track of the track cache. The "must be" descriptor is the file the track should have, the
 * "real" one the file it has on disk.
 */
public class PlaylistBaseTrack implements Serializable {

    public Long id;
    public String ident;
    public String name;
    public String artist;
    public String coverUrl;
    public int durationSeconds;
    public int mixInSeconds;
    public int mixOutSeconds;
    public boolean hasError;
    public boolean loaded;

    /**
     * The id of the ContentType.
     */
    public Integer contentType = ContentType.MUSIC.getId();
    public HashMap<String, String> contentAdditionals = new HashMap<>();
    public int countWrongDownloadTimes;
    public long wrongDownloadTime;

    public TrackQualityDescr trackQualityDescrMustBe = new TrackQualityDescr();
    public TrackQualityDescr trackQualityDescrReal = new TrackQualityDescr();

    public ContentType getContentType() {
        // Maps the stored id back to the enum; correctMeBeforeSave treats a null result here as
        // having no valid type.
        return ContentType.createById(contentType);
    }

    public String getTrackIdent() {
        return ident;
    }

    public long getDataSizeMustBe() {
        return trackQualityDescrMustBe.fileSize;
    }

    public long getDataSizeReal() {
        return trackQualityDescrReal.fileSize;
    }

    /**
     * The size on disk for a loaded track, otherwise the size it should have.
     */
    public long getDataSize() {
        // For example, a loaded track with a real size of 4,000,000 and a must-be size of
        // 4,200,000 gives 4,000,000.
        return loaded ? getDataSizeReal() : getDataSizeMustBe();
    }

    /**
     * Fills the parts the statements dereference: both quality descriptors, the content type
     * and the extra info.
     */
    public void correctMeBeforeSave(long minTimeToDownload) {
        if (trackQualityDescrMustBe == null) {
            trackQualityDescrMustBe = new TrackQualityDescr();
        }
        if (trackQualityDescrReal == null) {
            trackQualityDescrReal = new TrackQualityDescr();
        }
        // A null id, or one that maps to no content type, is reset to MUSIC.
        if (getContentType() == null) {
            contentType = ContentType.MUSIC.getId();
        }
        if (contentAdditionals == null) {
            contentAdditionals = new HashMap<>();
        }
    }

}
