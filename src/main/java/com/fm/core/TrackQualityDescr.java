/*
 * Serializable holder with public fields: url starts null and the int fields start at 0, with
 * nothing here checking them.
 */
package com.fm.core;

import com.fm.core.enums.ContentQualityEnum;

import java.io.Serializable;

/**
 * Where a track's file comes from and what it weighs, for one quality. A new descriptor has the
 * quality UNDEFINED, so its id can always be bound.
 */
public class TrackQualityDescr implements Serializable {

    public String url;
    public int bitrate;
    public int fileSize;
    public ContentQualityEnum contentQualityEnum = ContentQualityEnum.UNDEFINED;
    public int updatingTimeAsInt;

}
