/*
 * Mirrors the single config row as boxed fields whose initial values match the schema's column
 * defaults, so a freshly built object also serves as the source of defaults. Besides plain
 * accessors, updateFieldByName changes one field chosen at run time by its Java name. It either
 * converts a given value with the caller's object mapper or copies the default from a new
 * instance, and it reports whether the value actually changed. The nested auto-update settings and
 * app file info are held as objects created with each instance.
 */
package com.fm.core;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fm.core.enums.AndrScreenOrientation;
import com.fm.core.enums.PlaybackLimitSource;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ObjectUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The one row of the config table. A new object holds the defaults the schema gives the columns.
 */
public class ConfigSetting {

    private static final String TAG = ConfigSetting.class.getName();

    /**
     * Public so the default orientation can be read without building an instance.
     */
    public static final AndrScreenOrientation ANDR_SCREEN_ORIENTATION_DEFAULT = AndrScreenOrientation.UNSPECIFIED;

    private Integer id;
    private Integer canAudioOrderBreak = 0;
    /**
     * 540,000,000 ms equals 150 hours.
     */
    private Long playbackLimitMs = 540000000L;
    /**
     * Stored as the enum's id, not the enum itself.
     */
    private Integer playbackLimitSource = PlaybackLimitSource.DEFAULT.getId();
    private Integer areWebSocketsAllowed = 0;
    private String externalSecretKey;
    private Integer useOnlinePlayingForOrders = 0;
    private Integer fadeEnabled = 1;
    private Integer clearCacheMainBackScheduleWasChanged = 0;
    private Integer clearCacheAnnouncesScheduleWasChanged = 0;
    private Integer onboardingRequired = 1;
    private AndrScreenOrientation andrScreenOrientation = ANDR_SCREEN_ORIENTATION_DEFAULT;
    private Long cacheVersion = 0L;
    /**
     * Created per instance, so a fresh ConfigSetting used for defaults brings its own nested
     * objects.
     */
    private AutoUpdateSettings autoUpdateSettings = new AutoUpdateSettings();
    private UpdateAppFileInfo updateAppFileInfo = new UpdateAppFileInfo();

    /**
     * Sets the field of that Java name to the value (converted to the field's type by the object
     * mapper), or back to its default. True only when the field exists and its value changed;
     * failures are logged.
     */
    public boolean updateFieldByName(IAppLogger appLogger, ObjectMapper objectMapper, String fieldName,
                                     Object value, boolean needSetToDefault) {
        boolean changed = false;
        try {
            // Looks only at fields declared in this class, matched by exact, case-sensitive Java
            // name. An unknown name throws here, is logged below, and returns false.
            Field field = ConfigSetting.class.getDeclaredField(fieldName);
            // Static fields such as TAG and the orientation default are rejected the same way as
            // unknown names, so they can never be written.
            if (Modifier.isStatic(field.getModifiers())) {
                throw new NoSuchFieldException(fieldName);
            }
            // Needed because every instance field is private.
            field.setAccessible(true);
            // When resetting, the passed value is ignored and the default is read from a new
            // instance, so defaults always come from the field initializers; for example,
            // fadeEnabled resets to 1.
            Object newValue = needSetToDefault
                    ? field.get(new ConfigSetting())
                    : objectMapper.convertValue(value, field.getType());
            // Writing only on a difference makes the result mean a real change, not just a
            // successful call.
            if (!ObjectUtils.nullSafeEquals(field.get(this), newValue)) {
                field.set(this, newValue);
                changed = true;
            }
        } catch (Exception ex) {
            appLogger.logError(TAG, "updateFieldByName: " + fieldName, ex);
        }
        return changed;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getCanAudioOrderBreak() {
        return canAudioOrderBreak;
    }

    public void setCanAudioOrderBreak(Integer canAudioOrderBreak) {
        this.canAudioOrderBreak = canAudioOrderBreak;
    }

    public Long getPlaybackLimitMs() {
        return playbackLimitMs;
    }

    public void setPlaybackLimitMs(Long playbackLimitMs) {
        this.playbackLimitMs = playbackLimitMs;
    }

    public Integer getPlaybackLimitSource() {
        return playbackLimitSource;
    }

    public void setPlaybackLimitSource(Integer playbackLimitSource) {
        this.playbackLimitSource = playbackLimitSource;
    }

    public Integer getAreWebSocketsAllowed() {
        return areWebSocketsAllowed;
    }

    public void setAreWebSocketsAllowed(Integer areWebSocketsAllowed) {
        this.areWebSocketsAllowed = areWebSocketsAllowed;
    }

    public String getExternalSecretKey() {
        return externalSecretKey;
    }

    public void setExternalSecretKey(String externalSecretKey) {
        this.externalSecretKey = externalSecretKey;
    }

    public Integer getUseOnlinePlayingForOrders() {
        return useOnlinePlayingForOrders;
    }

    public void setUseOnlinePlayingForOrders(Integer useOnlinePlayingForOrders) {
        this.useOnlinePlayingForOrders = useOnlinePlayingForOrders;
    }

    public Integer getFadeEnabled() {
        return fadeEnabled;
    }

    public void setFadeEnabled(Integer fadeEnabled) {
        this.fadeEnabled = fadeEnabled;
    }

    public Integer getClearCacheMainBackScheduleWasChanged() {
        return clearCacheMainBackScheduleWasChanged;
    }

    public void setClearCacheMainBackScheduleWasChanged(Integer clearCacheMainBackScheduleWasChanged) {
        this.clearCacheMainBackScheduleWasChanged = clearCacheMainBackScheduleWasChanged;
    }

    public Integer getClearCacheAnnouncesScheduleWasChanged() {
        return clearCacheAnnouncesScheduleWasChanged;
    }

    public void setClearCacheAnnouncesScheduleWasChanged(Integer clearCacheAnnouncesScheduleWasChanged) {
        this.clearCacheAnnouncesScheduleWasChanged = clearCacheAnnouncesScheduleWasChanged;
    }

    public Integer getOnboardingRequired() {
        return onboardingRequired;
    }

    public void setOnboardingRequired(Integer onboardingRequired) {
        this.onboardingRequired = onboardingRequired;
    }

    public AndrScreenOrientation getAndrScreenOrientation() {
        return andrScreenOrientation;
    }

    public void setAndrScreenOrientation(AndrScreenOrientation andrScreenOrientation) {
        this.andrScreenOrientation = andrScreenOrientation;
    }

    public Long getCacheVersion() {
        return cacheVersion;
    }

    public void setCacheVersion(Long cacheVersion) {
        this.cacheVersion = cacheVersion;
    }

    public AutoUpdateSettings getAutoUpdateSettings() {
        return autoUpdateSettings;
    }

    public void setAutoUpdateSettings(AutoUpdateSettings autoUpdateSettings) {
        this.autoUpdateSettings = autoUpdateSettings;
    }

    public UpdateAppFileInfo getUpdateAppFileInfo() {
        return updateAppFileInfo;
    }

    public void setUpdateAppFileInfo(UpdateAppFileInfo updateAppFileInfo) {
        this.updateAppFileInfo = updateAppFileInfo;
    }

}
