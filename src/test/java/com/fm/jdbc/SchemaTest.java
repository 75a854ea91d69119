/*
 * Checks the schema when a file is opened. A new file opened at version 43 gets that user_version,
 * every table in SqlTable, and default config and quality rows. deleteDeprecatedTablesAsSafe then
 * removes the deprecated tables and keeps log and tracks. A file brought by hand to version 21
 * with rows in the old log table is reopened at 43; the upgrade moves those rows into the playing
 * log and leaves the old table empty.
 */
package com.fm.jdbc;

import com.fm.core.ConfigSetting;
import com.fm.core.PlayingLog;
import com.fm.core.QualityOptions;
import com.fm.core.enums.ContentQualityEnum;
import com.fm.core.enums.ContentType;
import com.fm.core.enums.PlayerTrackSource;
import com.fm.core.enums.SqlTable;
import com.fm.libcore4all.core.interfaces.SQLITE;
import com.fm.libcore4all.sqlite.JdbcSQLITEDatabaseHelper;
import com.fm.utils.DatabaseUtils;

import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The schema is built or upgraded to version 43 on open, and the deprecated tables go.
 */
class SchemaTest extends DbTestBase {

    @Test
    void newFileIsBuiltToVersion43AndDeprecatedTablesAreDropped() throws Throwable {
        SQLITE.SQLITEDatabase db = helper(dir.resolve("test.db")).getReadableDatabase();
        assertEquals(43L, DatabaseUtils.queryForLong(db, "PRAGMA user_version"));
        // Every value is checked here, so the deprecated tables also exist right after the build.
        for (SqlTable table : SqlTable.values()) {
            assertTrue(DatabaseUtils.isTableExists(db, table.getName()), table.getName());
        }
        db.close();

        // The defaults are already present in a new file, before anything is written.
        ConfigSetting config = read.getConfigSettingAsSafe();
        assertEquals(1, config.getFadeEnabled());
        assertEquals(540000000L, config.getPlaybackLimitMs());
        assertEquals(86400, config.getAutoUpdateSettings().getAutoUpdateGroupByServ().getAutoUpdPeriods().get(0).getToSec());
        QualityOptions quality = read.getQualityOptionsAsSafe();
        assertEquals(ContentQualityEnum.UNDEFINED, quality.getAudio().getDefaultValue());

        // This runs through the open dbApi, and the check below uses a new connection.
        new DatabaseUpdater(logger).deleteDeprecatedTablesAsSafe(dbApi);

        db = helper(dir.resolve("test.db")).getReadableDatabase();
        for (String table : SqlTable.getDeprecatedTableNames()) {
            assertFalse(DatabaseUtils.isTableExists(db, table), table);
        }
        // log and tracks are not among the deprecated names, so they remain.
        assertTrue(DatabaseUtils.isTableExists(db, SqlTable.TABLE_LOG.getName()));
        assertTrue(DatabaseUtils.isTableExists(db, SqlTable.TABLE_TRACKS.getName()));
        db.close();
        assertTrue(errors.isEmpty(), errors.toString());
    }

    @Test
    void fileAtVersion21WithOldLogRowsReaches43WithTheRowsInThePlayingLog() throws Throwable {
        String path = dir.resolve("old.db").toString();
        DatabaseUpdater updater = new DatabaseUpdater(logger);
        // Opened at version 0, after which the upgrade steps up to 21 are applied by hand in the
        // listed order.
        SQLITE.SQLITEDatabase db = new JdbcSQLITEDatabaseHelper(path, 0, updater).getWritableDatabase();
        List<Consumer<SQLITE.SQLITEDatabase>> stepsTo21 = Arrays.asList(updater::upgradeV1, updater::upgradeV6,
                updater::upgradeV7, updater::upgradeV8, updater::upgradeV9, updater::upgradeV10, updater::upgradeV11,
                updater::upgradeV14, updater::upgradeV15, updater::upgradeV16, updater::upgradeV17, updater::upgradeV18,
                updater::upgradeV19, updater::upgradeV20, updater::upgradeV21);
        for (Consumer<SQLITE.SQLITEDatabase> step : stepsTo21) {
            step.accept(db);
        }
        // Marks the file as version 21 before the reopen at 43.
        db.execSQL("PRAGMA user_version = 21");
        // The text fields are tab-separated. The assertions below show that the second field
        // becomes the ts file name and the fourth becomes the track source, and that content_type
        // 0 and 3 come back as MUSIC and VIDEO.
        db.execSQL("insert into log (date, text, content_type) values (1000, 'a\tfirst.ts\tb\tSCHEDULE', 0)");
        db.execSQL("insert into log (date, text, content_type) values (2000, 'a\tsecond.ts\tb\tUSER', 3)");
        db.close();

        DbApi upgraded = new DbApi(new JdbcSQLITEDatabaseHelper(path, 43, updater), logger, objectMapper, false);
        List<PlayingLog> logs = upgraded.getDbApiRead().getAllPlayingLogs();

        assertEquals(2, logs.size());
        assertEquals(1000L, logs.get(0).getLocalDataTimeMs());
        assertEquals("first.ts", logs.get(0).getTsFileName());
        assertEquals(ContentType.MUSIC, logs.get(0).getContentType());
        assertEquals(PlayerTrackSource.SCHEDULE, logs.get(0).getPlayerTrackSource());
        // The old rows have no duration column, and the upgraded row is expected to hold 10
        // seconds.
        assertEquals(10L, logs.get(0).getRecordDurationSec());
        assertEquals("second.ts", logs.get(1).getTsFileName());
        assertEquals(ContentType.VIDEO, logs.get(1).getContentType());
        assertEquals(PlayerTrackSource.USER, logs.get(1).getPlayerTrackSource());
        // Once the rows are moved, the old log table is empty.
        assertEquals(0, upgraded.getDbApiRead().getRecordCountForAnyTable(SqlTable.TABLE_LOG.getName()));
        assertTrue(errors.isEmpty(), errors.toString());
    }
}
