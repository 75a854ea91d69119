/*
 * Records one requested quality change for a content category: which category, the quality it had
 * and the quality it should get, under a numeric id. It is a plain holder; nothing here checks
 * that old and new differ.
 */
package com.fm.core;

import com.fm.core.enums.ContentQualityEnum;
import com.fm.core.enums.QualityContentType;

/**
 * A change of the quality of one kind of content, from the old quality to the new one.
 */
public class RequestsToChangeContentQuality {

    /**
     * A primitive long, so an object never given an id reads as 0.
     */
    private long id;
    private QualityContentType qualityContentType;
    private ContentQualityEnum contentQualityEnumOld;
    private ContentQualityEnum contentQualityEnumNew;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public QualityContentType getQualityContentType() {
        return qualityContentType;
    }

    public void setQualityContentType(QualityContentType qualityContentType) {
        this.qualityContentType = qualityContentType;
    }

    public ContentQualityEnum getContentQualityEnumOld() {
        return contentQualityEnumOld;
    }

    public void setContentQualityEnumOld(ContentQualityEnum contentQualityEnumOld) {
        this.contentQualityEnumOld = contentQualityEnumOld;
    }

    public ContentQualityEnum getContentQualityEnumNew() {
        return contentQualityEnumNew;
    }

    public void setContentQualityEnumNew(ContentQualityEnum contentQualityEnumNew) {
        this.contentQualityEnumNew = contentQualityEnumNew;
    }

}
