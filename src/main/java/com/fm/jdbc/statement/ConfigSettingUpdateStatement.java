/*
 * Writes the whole configuration into one reusable prepared update statement as 25 positional
 * parameters and returns it for execution. Twelve scalar settings come first, then the server and
 * SS auto-update groups with four values each, then five values describing the app update file. No
 * row id is bound, so the SQL's placeholders must number exactly these 25 in this order. The
 * injected logger and mapper are used only to turn the period lists into JSON.
 */
package com.fm.jdbc.statement;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fm.core.AutoUpdateSettings;
import com.fm.core.ConfigSetting;
import com.fm.core.OneAutoUpdPeriod;
import com.fm.core.UpdateAppFileInfo;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.core.interfaces.SQLITE;
import com.fm.libcore4all.utils.StringUtils;

import java.nio.charset.StandardCharsets;

public class ConfigSettingUpdateStatement extends AbstractStatement {

    private IAppLogger appLogger;
    private ObjectMapper objectMapper;
    private SQLITE.SQLITEStatement updateCommand;

    public ConfigSettingUpdateStatement(IAppLogger appLogger, ObjectMapper objectMapper, SQLITE.SQLITEStatement updateCommand) {
        this.appLogger = appLogger;
        this.objectMapper = objectMapper;
        this.updateCommand = updateCommand;
    }

    public SQLITE.SQLITEStatement createBinding(ConfigSetting configSetting) {
        updateCommand.clearBindings();
        // Indexes 1 to 12 are the scalar settings, 13 to 16 the server group, 17 to 20 the SS
        // group, and 21 to 25 the update file info.
        int n = 0;

        updateCommand.bindLong(++n, configSetting.getCanAudioOrderBreak());
        updateCommand.bindLong(++n, configSetting.getPlaybackLimitMs());
        updateCommand.bindLong(++n, configSetting.getPlaybackLimitSource());
        updateCommand.bindLong(++n, configSetting.getAreWebSocketsAllowed());
        // A null secret key is stored as an empty string rather than left unbound.
        updateCommand.bindString(++n, StringUtils.isNull(configSetting.getExternalSecretKey(), ""));
        updateCommand.bindLong(++n, configSetting.getUseOnlinePlayingForOrders());
        updateCommand.bindLong(++n, configSetting.getFadeEnabled());
        updateCommand.bindLong(++n, configSetting.getClearCacheMainBackScheduleWasChanged());
        updateCommand.bindLong(++n, configSetting.getClearCacheAnnouncesScheduleWasChanged());
        updateCommand.bindLong(++n, configSetting.getOnboardingRequired());
        // The screen orientation enum is stored by its id.
        updateCommand.bindLong(++n, configSetting.getAndrScreenOrientation().getId());
        updateCommand.bindLong(++n, configSetting.getCacheVersion());

        // The settings object and both of its groups are dereferenced without checks, so none of
        // them may be null.
        AutoUpdateSettings autoUpdateSettings = configSetting.getAutoUpdateSettings();

        //  autoUpdateGroupByServ
        updateCommand.bindLong(++n, getConvertUtils().convertBooleanToInt(autoUpdateSettings.getAutoUpdateGroupByServ().isEnableAutoUpdate()));

        // The period list becomes a JSON string through OneAutoUpdPeriod, using the injected
        // logger and mapper, and is then stored as UTF-8 bytes at index 14.
        String jsonAsStrObjAsSafe = OneAutoUpdPeriod.convertPeriodsToJsonStrObjAsSafe(
                appLogger, objectMapper,
                autoUpdateSettings.getAutoUpdateGroupByServ().getAutoUpdPeriods());
        byte[] autoUpdPeriodsByServAsBytes = jsonAsStrObjAsSafe.getBytes(StandardCharsets.UTF_8);
        updateCommand.bindBlob(++n, autoUpdPeriodsByServAsBytes);

        // The modify time is stored as text with millisecond precision and a literal T between
        // date and time; a time part looks like 09:05:03.070.
        String modifyTimeByServStr = getConvertUtils().convertDateToStr(autoUpdateSettings.getAutoUpdateGroupByServ().getModifyTime(), "yyyy-MM-dd'T'HH:mm:ss.SSS");
        updateCommand.bindString(++n, modifyTimeByServStr);

        // The group's value type is stored by its id at index 16.
        updateCommand.bindLong(++n, autoUpdateSettings.getAutoUpdateGroupByServ().getAutoUpdateGroupValueType().getId());

        //  autoUpdateGroupBySS
        updateCommand.bindLong(++n, getConvertUtils().convertBooleanToInt(autoUpdateSettings.getAutoUpdateGroupBySS().isEnableAutoUpdate()));

        // The SS group repeats the server group's four-value layout at indexes 17 to 20, so a
        // change to one layout needs the same change in the other.
        jsonAsStrObjAsSafe = OneAutoUpdPeriod.convertPeriodsToJsonStrObjAsSafe(
                appLogger, objectMapper,
                autoUpdateSettings.getAutoUpdateGroupBySS().getAutoUpdPeriods());
        byte[] autoUpdPeriodsBySSAsBytes = jsonAsStrObjAsSafe.getBytes(StandardCharsets.UTF_8);
        updateCommand.bindBlob(++n, autoUpdPeriodsBySSAsBytes);

        String modifyTimeBySSStr = getConvertUtils().convertDateToStr(autoUpdateSettings.getAutoUpdateGroupBySS().getModifyTime(), "yyyy-MM-dd'T'HH:mm:ss.SSS");
        updateCommand.bindString(++n, modifyTimeBySSStr);

        updateCommand.bindLong(++n, autoUpdateSettings.getAutoUpdateGroupBySS().getAutoUpdateGroupValueType().getId());

        // This object is dereferenced directly and must not be null. Its null strings are bound as
        // empty strings.
        UpdateAppFileInfo updateAppFileInfo = configSetting.getUpdateAppFileInfo();

        updateCommand.bindString(++n, getConvertUtils().convertNullToEmptyString(updateAppFileInfo.getUrlToUpdateApp()));
        updateCommand.bindString(++n, getConvertUtils().convertNullToEmptyString(updateAppFileInfo.getUpdateAppFileLocalFull()));
        updateCommand.bindLong(++n, updateAppFileInfo.getShortCodeVersionAndr());
        updateCommand.bindString(++n, getConvertUtils().convertNullToEmptyString(updateAppFileInfo.getDisplayVersion()));
        // The downloaded flag is bound last, at index 25, as an integer.
        int downloadedAsInt = getConvertUtils().convertBooleanToInt(updateAppFileInfo.isUpdateAppFileDownloaded());
        updateCommand.bindLong(++n, downloadedAsInt);

        return updateCommand;
    }
}
