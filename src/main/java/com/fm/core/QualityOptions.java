/*
 * Holds the quality settings: which content qualities may be used and, for each of audio, video,
 * audio announces and video announces, one QualityOptionsForOneCategory. The getters return the
 * stored objects themselves, so a caller changing the returned list or category changes this
 * object.
 */
package com.fm.core;

import com.fm.core.enums.ContentQualityEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * The allowed qualities and the options of the four kinds of content.
 */
public class QualityOptions {

    private Integer id;
    /**
     * Starts empty, so a new object allows no quality and getAllowedValueAsInt gives 0 for every
     * value. The setter replaces the list object itself, and null would make that method throw.
     */
    private List<ContentQualityEnum> allowedQualities = new ArrayList<>();
    private QualityOptionsForOneCategory audio;
    private QualityOptionsForOneCategory video;
    private QualityOptionsForOneCategory audioAnnounces;
    private QualityOptionsForOneCategory videoAnnounces;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public List<ContentQualityEnum> getAllowedQualities() {
        return allowedQualities;
    }

    public void setAllowedQualities(List<ContentQualityEnum> allowedQualities) {
        this.allowedQualities = allowedQualities;
    }

    /**
     * 1 when the quality is allowed, else 0.
     */
    public int getAllowedValueAsInt(ContentQualityEnum quality) {
        // With [ORIG_HIGH, NORM_HIGH] stored, ORIG_HIGH gives 1 and ORIG_LOW gives 0; a value
        // listed twice still gives 1.
        return allowedQualities.contains(quality) ? 1 : 0;
    }

    public QualityOptionsForOneCategory getAudio() {
        return audio;
    }

    public void setAudio(QualityOptionsForOneCategory audio) {
        this.audio = audio;
    }

    public QualityOptionsForOneCategory getVideo() {
        return video;
    }

    public void setVideo(QualityOptionsForOneCategory video) {
        this.video = video;
    }

    public QualityOptionsForOneCategory getAudioAnnounces() {
        return audioAnnounces;
    }

    public void setAudioAnnounces(QualityOptionsForOneCategory audioAnnounces) {
        this.audioAnnounces = audioAnnounces;
    }

    public QualityOptionsForOneCategory getVideoAnnounces() {
        return videoAnnounces;
    }

    public void setVideoAnnounces(QualityOptionsForOneCategory videoAnnounces) {
        this.videoAnnounces = videoAnnounces;
    }

}
