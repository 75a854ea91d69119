/*
 * Covers the small stores. Config fields are changed by name through a call that also names its
 * caller; it returns whether anything changed and logs refusals. Work flags keep a single row that
 * later saves update, and sound options get ids from 1 upward. Quality options round-trip, and
 * quality-change requests are cut back to the newest thirty per content type. Commands from the
 * personal account are keyed by server id, and duplicates are skipped.
 */
package com.fm.jdbc;

import com.fm.core.CommandsFromLk;
import com.fm.core.ConfigSetting;
import com.fm.core.DateIn2FieldsMs;
import com.fm.core.QualityOptions;
import com.fm.core.RequestsToChangeContentQuality;
import com.fm.core.SoundOptions;
import com.fm.core.WorkFlags;
import com.fm.core.enums.AndrScreenOrientation;
import com.fm.core.enums.CommandFromLkStateEnum;
import com.fm.core.enums.ContentQualityEnum;
import com.fm.core.enums.QualityContentType;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Config settings, work flags, sound options, content quality and the commands
 * from the personal account.
 */
class SettingsTest extends DbTestBase {

    /**
     * Passed as the caller name; for some fields a different name is refused, as shown below.
     */
    private static final String CALLER = "updateParameterInConfigSettingsAsSafeWrapper";

    @Test
    void configFieldIsChangedByNameOrSetBackToItsDefault() {
        assertEquals(1, read.getConfigSettingAsSafe().getFadeEnabled());

        // The value is passed as an Object: an int for an int field here, and a string for the
        // enum field on the next line.
        assertTrue(write.updateParameterInConfigSettingsAsSafe("fadeEnabled", 0, false, CALLER));
        assertTrue(write.updateParameterInConfigSettingsAsSafe("andrScreenOrientation", "PORTRAIT", false, CALLER));
        ConfigSetting config = read.getConfigSettingAsSafe();
        assertEquals(0, config.getFadeEnabled());
        assertEquals(AndrScreenOrientation.PORTRAIT, config.getAndrScreenOrientation());
        // Changing other fields leaves the auto-update periods and the playback limit at their
        // defaults.
        assertEquals(86400, config.getAutoUpdateSettings().getAutoUpdateGroupBySS().getAutoUpdPeriods().get(0).getToSec());
        assertEquals(540000000L, config.getPlaybackLimitMs());
        // Setting the same value again returns false, meaning nothing changed, and logs no error.
        assertFalse(write.updateParameterInConfigSettingsAsSafe("fadeEnabled", 0, false, CALLER));
        assertTrue(errors.isEmpty(), errors.toString());

        // With the third argument true the value is ignored and the field goes back to its default
        // of 1.
        assertTrue(write.updateParameterInConfigSettingsAsSafe("fadeEnabled", null, true, CALLER));
        assertEquals(1, read.getConfigSettingAsSafe().getFadeEnabled());

        // The secret key field is refused for a caller other than CALLER, and an unknown field
        // name is refused too. Each refusal logs one error, and the key keeps its empty default.
        assertFalse(write.updateParameterInConfigSettingsAsSafe("externalSecretKey", "key", false, "someoneElse"));
        assertFalse(write.updateParameterInConfigSettingsAsSafe("noSuchField", 1, false, CALLER));
        assertEquals("", read.getConfigSettingAsSafe().getExternalSecretKey());
        assertEquals(2, errors.size());
    }

    @Test
    void workFlagsAreInsertedOnceThenUpdated() throws Throwable {
        WorkFlags flags = new WorkFlags();
        flags.setLastSuccessSendingLocalTimeMs(111L);
        flags.setLastSuccessLastAnnounceUpdateTimeMs(222L);
        flags.setLastSuccessMainPublicationId("main-1");
        // The first save inserts and the second updates the same row. Fields not set in between
        // keep their values, and only one row exists.
        write.saveWorkFlags(flags);
        flags.setLastSuccessSendingLocalTimeMs(333L);
        flags.setLastSuccessBackgroundPublicationId("back-2");
        write.saveWorkFlags(flags);

        List<WorkFlags> stored = read.getAllWorkFlags();
        assertEquals(1, stored.size());
        assertEquals(333L, stored.get(0).getLastSuccessSendingLocalTimeMs());
        assertEquals(222L, stored.get(0).getLastSuccessLastAnnounceUpdateTimeMs());
        assertEquals("main-1", stored.get(0).getLastSuccessMainPublicationId());
        assertEquals("back-2", stored.get(0).getLastSuccessBackgroundPublicationId());
        write.deleteWorkFlagsByIds(Collections.singletonList(stored.get(0).getId()));
        assertTrue(read.getAllWorkFlags().isEmpty());
    }

    @Test
    void soundOptionsAreInsertedAndUpdated() throws Throwable {
        // Insert returns the options with their assigned id, 1 and then 2.
        SoundOptions first = write.soundOptionsInsert(sound(50, 60));
        SoundOptions second = write.soundOptionsInsert(sound(70, 80));
        assertEquals(1L, first.getId());
        assertEquals(2L, second.getId());

        first.setVolumeGeneral(10);
        // The row is updated by id: main sound stays 60, and the second row is untouched.
        write.soundOptionsUpdate(first);
        SoundOptions stored = read.getSoundOptionsAsSafeById(1L);
        assertEquals(10, stored.getVolumeGeneral());
        assertEquals(60, stored.getVolumeMainSound());
        assertEquals(70, read.getSoundOptionsAsSafeById(2L).getVolumeGeneral());
        assertEquals(2, read.getSoundOptionsAsSafe().size());
        assertTrue(errors.isEmpty(), errors.toString());
        // An unknown id returns null and logs one error, the first one in this test.
        assertNull(read.getSoundOptionsAsSafeById(99L));
        assertEquals(1, errors.size());
    }

    @Test
    void qualityOptionsAndTheNewestThirtyRequestsOfEachType() throws Throwable {
        QualityOptions options = read.getQualityOptionsAsSafe();
        // A fresh database has no allowed qualities.
        assertTrue(options.getAllowedQualities().isEmpty());
        options.setAllowedQualities(Arrays.asList(ContentQualityEnum.ORIG_LOW, ContentQualityEnum.NORM_HIGH));
        options.getVideo().getQualitiesMapper().put(ContentQualityEnum.ORIG_LOW, "480p");
        options.getVideo().setCurrValueBySS(ContentQualityEnum.ORIG_LOW);
        write.updateQualityOptions(options);
        QualityOptions stored = read.getQualityOptionsAsSafe();
        assertEquals(Arrays.asList(ContentQualityEnum.ORIG_LOW, ContentQualityEnum.NORM_HIGH), stored.getAllowedQualities());
        assertEquals("480p", stored.getVideo().getQualitiesMapper().get(ContentQualityEnum.ORIG_LOW));
        assertEquals(ContentQualityEnum.ORIG_LOW, stored.getVideo().getCurrValueBySS());
        // Audio was not touched, so it keeps UNDEFINED.
        assertEquals(ContentQualityEnum.UNDEFINED, stored.getAudio().getCurrValueBySS());

        List<RequestsToChangeContentQuality> requests = new ArrayList<>();
        for (int i = 0; i < 35; i++) {
            requests.add(request(QualityContentType.AUDIO));
        }
        // The 35 audio requests get ids 1 to 35, then video gets 36 and audio 37. Audio then has
        // 36 rows, and keeping the newest thirty drops ids 1 to 6. That leaves 7 to 35 and 37,
        // plus video 36: 31 rows.
        write.insertRequestsToChangeContentQuality(requests);
        write.insertRequestsToChangeContentQuality(Arrays.asList(request(QualityContentType.VIDEO), request(QualityContentType.AUDIO)));

        // With true, rows come back oldest first, so index 0 is id 7 and index 29 is video 36.
        List<RequestsToChangeContentQuality> kept = read.getAllRequestsToChangeContentQuality(true);
        assertEquals(31, kept.size());
        assertEquals(7L, kept.get(0).getId());
        assertEquals(QualityContentType.VIDEO, kept.get(29).getQualityContentType());
        assertEquals(ContentQualityEnum.NORM_LOW, kept.get(29).getContentQualityEnumNew());
        // With false the first row is id 37, the newest.
        assertEquals(37L, read.getAllRequestsToChangeContentQuality(false).get(0).getId());
        write.deleteRequestsToChangeContentQualityByIds(Arrays.asList(7L, 8L));
        // Deleting 7 and 8 leaves 31 - 2 = 29.
        assertEquals(29, read.getAllRequestsToChangeContentQuality(true).size());
    }

    @Test
    void commandsFromLkAreStoredOncePerServerId() throws Throwable {
        // Server id 100 is given twice and only the first one is stored, so its delay parameter
        // survives and the count is 2.
        assertTrue(write.insertCommandsFromLk(Arrays.asList(command(100L, "{\"delay\":5}"), command(101L, "{}"), command(100L, "{}"))));
        assertEquals(2, read.getAllCommandsFromLk().size());

        CommandsFromLk first = read.getCommandsFromLkByServerId(100L);
        assertEquals("reboot", first.getCmdAction());
        assertEquals(5, first.getCmdParams().get("delay"));
        // The start time reads back as 1000 ms; the end time was never set and comes back null.
        assertEquals(1000L, first.getStartTimeMs().getTimeMs());
        assertNull(first.getEndTimeMs());
        assertEquals(CommandFromLkStateEnum.NEW, first.getCommandState());

        first.setCommandState(CommandFromLkStateEnum.DONE);
        // The local data is parsed from JSON, with the logger taking any failure, and written by
        // the update below.
        first.setLocalDataFromStrAsSafe(logger, "{\"attempts\":2}");
        write.updateCommandsFromLk(Collections.singletonList(first));
        CommandsFromLk updated = read.getCommandsFromLkById(first.getId());
        assertEquals(CommandFromLkStateEnum.DONE, updated.getCommandState());
        assertEquals(2, updated.getLocalData().get("attempts"));

        // Inserting server id 100 again is skipped, so the count stays 2.
        write.insertCommandsFromLk(Collections.singletonList(command(100L, "{}")));
        assertEquals(2, read.getAllCommandsFromLk().size());
        // Deleting removes the command for server id 100, leaving 101, and a lookup for 100 then
        // returns null.
        write.deleteCommandsFromLk(Collections.singletonList(updated));
        assertEquals(Collections.singletonList(101L), Collections.singletonList(read.getAllCommandsFromLk().get(0).getServerId()));
        assertNull(read.getCommandsFromLkByServerId(100L));
        assertTrue(errors.isEmpty(), errors.toString());
    }

    private static SoundOptions sound(int general, int mainSound) {
        SoundOptions options = new SoundOptions();
        options.setVolumeGeneral(general);
        options.setVolumeOrders(general);
        options.setVolumeAnnounces(general);
        options.setVolumeMainSound(mainSound);
        return options;
    }

    private static RequestsToChangeContentQuality request(QualityContentType type) {
        RequestsToChangeContentQuality request = new RequestsToChangeContentQuality();
        request.setQualityContentType(type);
        request.setContentQualityEnumOld(ContentQualityEnum.ORIG_HIGH);
        request.setContentQualityEnumNew(ContentQualityEnum.NORM_LOW);
        return request;
    }

    private CommandsFromLk command(long serverId, String params) {
        CommandsFromLk command = new CommandsFromLk();
        command.setServerId(serverId);
        command.setCmdAction("reboot");
        // Parameters are parsed from the JSON string, and a parse failure would go to the logger,
        // whose errors the tests check.
        command.setCmdParamsFromStrAsSafe(logger, params);
        command.setStartTimeMs(DateIn2FieldsMs.createFromTimeMs(1000L));
        command.setCommandState(CommandFromLkStateEnum.NEW);
        return command;
    }
}
