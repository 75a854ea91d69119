/*
 * Holds one source's auto-update settings: an on/off switch, the periods of the day in which
 * updating is allowed, the time of the last change, and which kind of value the group holds.
 */
package com.fm.core;

import com.fm.core.enums.AutoUpdateGroupValueType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The app's auto-update settings from one source (the server or the screen).
 */
public class AutoUpdateGroup {

    /**
     * An SQL literal: the schema appends it as the column DEFAULT.
     */
    public static final String MODIFY_TIME_DEFAULT = "'2000-01-01T00:00:00.000'";

    /**
     * Auto-update starts switched off.
     */
    private boolean enableAutoUpdate;
    /**
     * Starts as an empty list, meaning no periods, rather than null.
     */
    private List<OneAutoUpdPeriod> autoUpdPeriods = new ArrayList<>();
    /**
     * Stays null until a time is set.
     */
    private Date modifyTime;
    private AutoUpdateGroupValueType autoUpdateGroupValueType = AutoUpdateGroupValueType.DEFAULT;

    public boolean isEnableAutoUpdate() {
        return enableAutoUpdate;
    }

    public void setEnableAutoUpdate(boolean enableAutoUpdate) {
        this.enableAutoUpdate = enableAutoUpdate;
    }

    public List<OneAutoUpdPeriod> getAutoUpdPeriods() {
        return autoUpdPeriods;
    }

    public void setAutoUpdPeriods(List<OneAutoUpdPeriod> autoUpdPeriods) {
        this.autoUpdPeriods = autoUpdPeriods;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public AutoUpdateGroupValueType getAutoUpdateGroupValueType() {
        return autoUpdateGroupValueType;
    }

    public void setAutoUpdateGroupValueType(AutoUpdateGroupValueType autoUpdateGroupValueType) {
        this.autoUpdateGroupValueType = autoUpdateGroupValueType;
    }

}
