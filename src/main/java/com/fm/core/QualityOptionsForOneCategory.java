/*
 * Holds one category's quality settings: a map from each quality to a string, a default quality,
 * and two current choices kept apart, one set through the screen and one by the server. Every
 * field is read and written whole through its accessor; the map starts empty and the three quality
 * fields start null.
 */
package com.fm.core;

import com.fm.core.enums.ContentQualityEnum;

import java.util.HashMap;

/**
 * The qualities of one kind of content: what each quality maps to, the default, and the current
 * values chosen on the screen (SS) and by the server.
 */
public class QualityOptionsForOneCategory {

    /**
     * A HashMap keeps no order, so iterating it gives no fixed sequence of qualities.
     */
    private HashMap<ContentQualityEnum, String> qualitiesMapper = new HashMap<>();
    private ContentQualityEnum defaultValue;
    private ContentQualityEnum currValueBySS;
    private ContentQualityEnum currValueByServ;

    public HashMap<ContentQualityEnum, String> getQualitiesMapper() {
        return qualitiesMapper;
    }

    public void setQualitiesMapper(HashMap<ContentQualityEnum, String> qualitiesMapper) {
        this.qualitiesMapper = qualitiesMapper;
    }

    public ContentQualityEnum getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(ContentQualityEnum defaultValue) {
        this.defaultValue = defaultValue;
    }

    public ContentQualityEnum getCurrValueBySS() {
        return currValueBySS;
    }

    public void setCurrValueBySS(ContentQualityEnum currValueBySS) {
        this.currValueBySS = currValueBySS;
    }

    public ContentQualityEnum getCurrValueByServ() {
        return currValueByServ;
    }

    public void setCurrValueByServ(ContentQualityEnum currValueByServ) {
        this.currValueByServ = currValueByServ;
    }

}
