/*
 * Maps the single settings row into a ConfigSetting. Plain columns are copied straight into
 * setters, and most 0/1 flags are passed on as Integer for the setters to interpret. Two nested
 * objects are built by protected helpers that a subclass can override: update-file info, and
 * auto-update settings. The auto-update settings hold two parallel groups read from columns with
 * the suffixes _by_serv and _by_ss. Each group gets an enable flag, a JSON list of periods, a
 * modification time parsed from text, and a value-type id.
 */
package com.fm.jdbc.mappers;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fm.core.AutoUpdateSettings;
import com.fm.core.ConfigSetting;
import com.fm.core.OneAutoUpdPeriod;
import com.fm.core.UpdateAppFileInfo;
import com.fm.core.enums.AndrScreenOrientation;
import com.fm.core.enums.AutoUpdateGroupValueType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.core.interfaces.SQLITE;

import java.util.Date;
import java.util.List;

public class ConfigSettingRowMapper extends AbstractRowMapper<ConfigSetting> {

    private IAppLogger appLogger = null;
    private ObjectMapper objectMapper = null;

    public ConfigSettingRowMapper(IAppLogger appLogger, ObjectMapper  objectMapper) {
        this.appLogger = appLogger;
        this.objectMapper = objectMapper;
    }

    @Override
    public ConfigSetting mapRow(SQLITE.SQLITECursor rs, int i) {

        ConfigSetting configSetting = new ConfigSetting();
        configSetting.setId(getInteger(rs, "_id"));
        configSetting.setCanAudioOrderBreak( getInteger(rs,"can_audio_order_break"));
        configSetting.setPlaybackLimitMs( getLong(rs,"playback_limit_ms"));
        configSetting.setPlaybackLimitSource( getInteger(rs,"playback_limit_source"));
        configSetting.setAreWebSocketsAllowed( getInteger(rs,"enable_websocket"));

        configSetting.setExternalSecretKey( getString(rs,"external_secret_key") );
        configSetting.setUseOnlinePlayingForOrders( getInteger(rs,"use_online_playing_for_orders"));
        configSetting.setFadeEnabled( getInteger(rs,"fade_enabled"));
        
        configSetting.setClearCacheMainBackScheduleWasChanged( getInteger(rs,"clear_cache_main_back_schedule_was_changed"));
        configSetting.setClearCacheAnnouncesScheduleWasChanged( getInteger(rs,"clear_cache_announces_schedule_was_changed"));

        configSetting.setOnboardingRequired( getInteger(rs,"onboarding_required") );

        // Assigning to int unboxes the Integer. This needs getInteger to return a non-null value,
        // or a NullPointerException is thrown here.
        int andrScreenOrientationAsInt = getInteger(rs, "andr_screen_orientation");
        AndrScreenOrientation andrScreenOrientation = AndrScreenOrientation.findById(andrScreenOrientationAsInt);
        configSetting.setAndrScreenOrientation(andrScreenOrientation);

        configSetting.setCacheVersion(getLong(rs,"cache_version"));

        // The nested objects are built after the scalar fields and read further columns of the
        // same row. The cursor must stay on this row until mapRow returns.
        AutoUpdateSettings autoUpdateSettings = mapAutoUpdateSettings(rs, i);
        configSetting.setAutoUpdateSettings(autoUpdateSettings);

        UpdateAppFileInfo updateAppFileInfo = mapUpdateAppFileInfo(rs, i);
        configSetting.setUpdateAppFileInfo(updateAppFileInfo);

        return configSetting;

    }

    protected UpdateAppFileInfo mapUpdateAppFileInfo(SQLITE.SQLITECursor rs, int i) {

        UpdateAppFileInfo result = new UpdateAppFileInfo();

        result.setUrlToUpdateApp( getString(rs, "url_to_update_app"));
        result.setUpdateAppFileLocalFull( getString(rs, "update_app_file_local_path"));
        // The version is read as Long and narrowed with intValue, so values outside the int range
        // wrap. For example, 4294967297 becomes 1.
        result.setShortCodeVersionAndr( getLong(rs, "short_code_version_andr").intValue());
        result.setDisplayVersion( getString(rs, "display_version"));

        // The downloaded flag is stored as an integer. It is read as Long and narrowed to int
        // before the boolean conversion.
        Long downloadedAsLong = getLong(rs, "update_app_file_downloaded");
        result.setUpdateAppFileDownloaded( getConvertUtils().convertIntegerToBoolean( downloadedAsLong.intValue()) );

        return result;

    }

    /**
     * Fills the server group and then the _by_ss group in the same four steps. Each step reads a
     * column with the matching suffix into the group object that AutoUpdateSettings already holds.
     */
    protected AutoUpdateSettings mapAutoUpdateSettings(SQLITE.SQLITECursor rs, int i) {

        AutoUpdateSettings autoUpdateSettings = new AutoUpdateSettings();

        Long val = getLong(rs, "enable_auto_update_by_serv");
        autoUpdateSettings.getAutoUpdateGroupByServ().setEnableAutoUpdate( getConvertUtils().convertIntegerToBoolean(val.intValue()) );

        String jsonObjAsStr = getBlob(rs,"auto_update_periods_by_serv");
        // Parsing is delegated to OneAutoUpdPeriod, which receives the logger and mapper. What
        // comes back for empty or malformed JSON is decided there.
        List<OneAutoUpdPeriod> periodsByServ = OneAutoUpdPeriod.parseFromJsonObjAsSafe(appLogger, objectMapper, jsonObjAsStr);
        autoUpdateSettings.getAutoUpdateGroupByServ().setAutoUpdPeriods(periodsByServ);

        String modTimeByServAsStr = getString(rs, "modify_time_by_serv");
        // The pattern expects a literal T between date and time and three millisecond digits. The
        // result for text in another shape, or for null, depends on ConvertUtils.convertStrToDate.
        Date modTimeByServ = getConvertUtils().convertStrToDate(modTimeByServAsStr, "yyyy-MM-dd'T'HH:mm:ss.SSS" ); // не по гринвичу
        autoUpdateSettings.getAutoUpdateGroupByServ().setModifyTime( modTimeByServ );

        // The value type is stored as a numeric id and read as Long, which matches the Long
        // parameter of AutoUpdateGroupValueType.createById.
        Long autoUpdateGroupValueTypeIdByServ = getLong(rs, "auto_update_group_value_type_by_serv");
        AutoUpdateGroupValueType autoUpdateGroupValueTypebyServ =
                AutoUpdateGroupValueType.createById(autoUpdateGroupValueTypeIdByServ);
        autoUpdateSettings.getAutoUpdateGroupByServ().setAutoUpdateGroupValueType(autoUpdateGroupValueTypebyServ);

        // Reuses val for the second group's enable flag. The server flag has already been applied
        // above, so overwriting it does not affect that group.
        val = getLong(rs, "enable_auto_update_by_ss");
        autoUpdateSettings.getAutoUpdateGroupBySS().setEnableAutoUpdate( getConvertUtils().convertIntegerToBoolean(val.intValue()) );

        String jsonObjAsStr2 = getBlob(rs,"auto_update_periods_by_ss");
        List<OneAutoUpdPeriod> periodsBySS = OneAutoUpdPeriod.parseFromJsonObjAsSafe(appLogger, objectMapper, jsonObjAsStr2);
        autoUpdateSettings.getAutoUpdateGroupBySS().setAutoUpdPeriods(periodsBySS);

        String modTimeBySSasStr = getString(rs, "modify_time_by_ss");
        Date modTimeBySS = getConvertUtils().convertStrToDate(modTimeBySSasStr, "yyyy-MM-dd'T'HH:mm:ss.SSS" ); // не по гринвичу
        autoUpdateSettings.getAutoUpdateGroupBySS().setModifyTime( modTimeBySS );

        Long autoUpdateGroupValueTypeIdBySS = getLong(rs, "auto_update_group_value_type_by_ss");
        AutoUpdateGroupValueType autoUpdateGroupValueTypebySS =
                AutoUpdateGroupValueType.createById(autoUpdateGroupValueTypeIdBySS);
        autoUpdateSettings.getAutoUpdateGroupBySS().setAutoUpdateGroupValueType(autoUpdateGroupValueTypebySS);

        return autoUpdateSettings;

    }




}
