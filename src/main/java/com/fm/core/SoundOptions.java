/*
 * Holds four separate volume levels under a nullable id. They are plain ints that start at 0 and
 * are stored without any range check, so limits must be kept by callers.
 */
package com.fm.core;

/**
 * Volume levels of the player.
 */
public class SoundOptions {

    /**
     * A boxed Long, so an unsaved object can hold null rather than 0.
     */
    private Long id;
    private int volumeGeneral;
    private int volumeOrders;
    private int volumeAnnounces;
    private int volumeMainSound;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getVolumeGeneral() {
        return volumeGeneral;
    }

    public void setVolumeGeneral(int volumeGeneral) {
        this.volumeGeneral = volumeGeneral;
    }

    public int getVolumeOrders() {
        return volumeOrders;
    }

    public void setVolumeOrders(int volumeOrders) {
        this.volumeOrders = volumeOrders;
    }

    public int getVolumeAnnounces() {
        return volumeAnnounces;
    }

    public void setVolumeAnnounces(int volumeAnnounces) {
        this.volumeAnnounces = volumeAnnounces;
    }

    public int getVolumeMainSound() {
        return volumeMainSound;
    }

    public void setVolumeMainSound(int volumeMainSound) {
        this.volumeMainSound = volumeMainSound;
    }

}
