/*
 * Pairs two independent groups, one from the server and one from the screen; both exist from
 * construction and can be changed but never replaced.
 */
package com.fm.core;

/**
 * The auto-update settings given by the server and those set on the screen.
 */
public class AutoUpdateSettings {

    private final AutoUpdateGroup autoUpdateGroupByServ = new AutoUpdateGroup();
    private final AutoUpdateGroup autoUpdateGroupBySS = new AutoUpdateGroup();

    public AutoUpdateGroup getAutoUpdateGroupByServ() {
        return autoUpdateGroupByServ;
    }

    public AutoUpdateGroup getAutoUpdateGroupBySS() {
        return autoUpdateGroupBySS;
    }

}
