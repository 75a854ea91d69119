/*
 * Ties each quality category to an int id and finds the category again from a stored id. The four
 * constants match the four category fields of QualityOptions.
 */
package com.fm.core.enums;

/**
 * The four content categories that have their own quality options. The id is stored with each
 * request to change the quality.
 */
public enum QualityContentType {

    AUDIO(0),
    VIDEO(1),
    AUDIO_ANNOUNCES(2),
    VIDEO_ANNOUNCES(3);

    private final int id;

    QualityContentType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Gives null when no category has this id.
     */
    public static QualityContentType createById(Integer id) {
        if (id == null) {
            return null;
        }
        for (QualityContentType value : values()) {
            // 2 gives AUDIO_ANNOUNCES; an unknown id gives null.
            if (value.id == id) {
                return value;
            }
        }
        return null;
    }
}
