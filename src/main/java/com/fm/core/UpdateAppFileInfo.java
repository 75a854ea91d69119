/*
 * Holds the offered app update: its URL, the local path of the downloaded file, a numeric version
 * code, a display version, and whether the download finished. The String constants are quoted SQL
 * text for column defaults and are not used as the fields' initial values; only the int default is
 * shared by the schema and the field.
 */
package com.fm.core;

/**
 * The app update the player has been offered and whether its file is downloaded.
 */
public class UpdateAppFileInfo {

    // SQL literals: the schema appends them as the columns' DEFAULT.
    public static final String URL_TO_UPDATE_APP_DEFAULT = "''";
    public static final String UPDATE_APP_FILE_LOCAL_PATH_DEFAULT = "''";
    public static final int SHORT_CODE_VERSION_ANDR_DEFAULT = 0;
    public static final String DISPLAY_VERSION_DEFAULT = "''";

    private String urlToUpdateApp = "";
    private String updateAppFileLocalFull = "";
    /**
     * Uses the same constant as the column default, so a new object and a fresh row start with the
     * same version code, 0.
     */
    private int shortCodeVersionAndr = SHORT_CODE_VERSION_ANDR_DEFAULT;
    private String displayVersion = "";
    private boolean updateAppFileDownloaded;

    public String getUrlToUpdateApp() {
        return urlToUpdateApp;
    }

    public void setUrlToUpdateApp(String urlToUpdateApp) {
        this.urlToUpdateApp = urlToUpdateApp;
    }

    public String getUpdateAppFileLocalFull() {
        return updateAppFileLocalFull;
    }

    public void setUpdateAppFileLocalFull(String updateAppFileLocalFull) {
        this.updateAppFileLocalFull = updateAppFileLocalFull;
    }

    public int getShortCodeVersionAndr() {
        return shortCodeVersionAndr;
    }

    public void setShortCodeVersionAndr(int shortCodeVersionAndr) {
        this.shortCodeVersionAndr = shortCodeVersionAndr;
    }

    public String getDisplayVersion() {
        return displayVersion;
    }

    public void setDisplayVersion(String displayVersion) {
        this.displayVersion = displayVersion;
    }

    public boolean isUpdateAppFileDownloaded() {
        return updateAppFileDownloaded;
    }

    public void setUpdateAppFileDownloaded(boolean updateAppFileDownloaded) {
        this.updateAppFileDownloaded = updateAppFileDownloaded;
    }

}
