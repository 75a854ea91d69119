/*
 * Holds one planned advert play: a content or audio id string, the play type, the play moment as a
 * long, and a flag about playing in silence.
 */
package com.fm.core;

import com.fm.core.enums.ScheduledAdPlayType;

/**
 * One scheduled play of an advert. Its play date-time is the stored start time in milliseconds,
 * read back as its timestamp.
 */
public class ScheduledAd {

    private String contentIdOrAudionId;
    private ScheduledAdPlayType playType;
    /**
     * Stays 0 until set; nothing here checks its range.
     */
    private long playDateTime;
    private boolean notPlayingInSilence;

    public String getContentIdOrAudionId() {
        return contentIdOrAudionId;
    }

    public void setContentIdOrAudionId(String contentIdOrAudionId) {
        this.contentIdOrAudionId = contentIdOrAudionId;
    }

    public ScheduledAdPlayType getPlayType() {
        return playType;
    }

    public void setPlayType(ScheduledAdPlayType playType) {
        this.playType = playType;
    }

    /**
     * Returns the value set by setPlayDateTime under a different name; there is no
     * getPlayDateTime, so readers use this getter.
     */
    public long getTimestamp() {
        return playDateTime;
    }

    public void setPlayDateTime(long playDateTime) {
        this.playDateTime = playDateTime;
    }

    public boolean isNotPlayingInSilence() {
        return notPlayingInSilence;
    }

    public void setNotPlayingInSilence(boolean notPlayingInSilence) {
        this.notPlayingInSilence = notPlayingInSilence;
    }

}
