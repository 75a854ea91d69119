/*
 * Holds the marks of the player's last successful work: a sending time, the main and background
 * publication ids, and the announce update time, under a numeric id. The long values start at 0
 * and the id strings start null. A fresh object therefore cannot be told apart from one whose
 * times were set to 0.
 */
package com.fm.core;

/**
 * What the player last did successfully: sending, the publications it took, the announce update.
 */
public class WorkFlags {

    private long id;
    private long lastSuccessSendingLocalTimeMs;
    /**
     * Null until set, so callers comparing ids must handle null; the same holds for the background
     * id.
     */
    private String lastSuccessMainPublicationId;
    private String lastSuccessBackgroundPublicationId;
    private long lastSuccessLastAnnounceUpdateTimeMs;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getLastSuccessSendingLocalTimeMs() {
        return lastSuccessSendingLocalTimeMs;
    }

    public void setLastSuccessSendingLocalTimeMs(long lastSuccessSendingLocalTimeMs) {
        this.lastSuccessSendingLocalTimeMs = lastSuccessSendingLocalTimeMs;
    }

    public String getLastSuccessMainPublicationId() {
        return lastSuccessMainPublicationId;
    }

    public void setLastSuccessMainPublicationId(String lastSuccessMainPublicationId) {
        this.lastSuccessMainPublicationId = lastSuccessMainPublicationId;
    }

    public String getLastSuccessBackgroundPublicationId() {
        return lastSuccessBackgroundPublicationId;
    }

    public void setLastSuccessBackgroundPublicationId(String lastSuccessBackgroundPublicationId) {
        this.lastSuccessBackgroundPublicationId = lastSuccessBackgroundPublicationId;
    }

    public long getLastSuccessLastAnnounceUpdateTimeMs() {
        return lastSuccessLastAnnounceUpdateTimeMs;
    }

    public void setLastSuccessLastAnnounceUpdateTimeMs(long lastSuccessLastAnnounceUpdateTimeMs) {
        this.lastSuccessLastAnnounceUpdateTimeMs = lastSuccessLastAnnounceUpdateTimeMs;
    }

}
