/*
 * Runs maintenance calls against one database: counting and clearing a table, asking for the next
 * id, and dropping a table. It then swaps the logger on dbApi and checks that later failures reach
 * only the new logger.
 */
package com.fm.jdbc;

import com.fm.core.ScheduledAd;
import com.fm.core.SoundOptions;
import com.fm.core.enums.ScheduledAdPlayType;
import com.fm.core.enums.SqlTable;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.core.interfaces.SQLITE;
import com.fm.utils.DatabaseUtils;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Clearing, dropping and counting tables, the next id, and swapping the logger.
 */
class MaintenanceTest extends DbTestBase {

    @Test
    void tablesAreClearedCountedAndDropped() throws Throwable {
        ScheduledAd ad = new ScheduledAd();
        ad.setContentIdOrAudionId("ad-1");
        ad.setPlayType(ScheduledAdPlayType.EXACT_TIME);
        // The same object saved twice gives two rows, so rows are not merged by content.
        write.saveScheduleAd(Arrays.asList(ad, ad));
        assertEquals(2L, read.getRecordCountForAnyTable(SqlTable.TABLE_SCHEDULE_AD.getName()));
        write.clearAnyTable(SqlTable.TABLE_SCHEDULE_AD);
        assertEquals(0L, read.getRecordCountForAnyTable(SqlTable.TABLE_SCHEDULE_AD.getName()));

        // On an empty table the next id is 1; after two inserts it is 3, one past the highest id.
        assertEquals(1L, read.getNextId(SqlTable.TABLE_SOUND_OPTIONS.getName()));
        write.soundOptionsInsert(new SoundOptions());
        write.soundOptionsInsert(new SoundOptions());
        assertEquals(3L, read.getNextId(SqlTable.TABLE_SOUND_OPTIONS.getName()));

        write.dropTables(Collections.singletonList(SqlTable.TABLE_TRACKS_OLD_29.getName()));
        // A separate connection checks that the table is gone from the file itself.
        SQLITE.SQLITEDatabase db = helper(dir.resolve("test.db")).getReadableDatabase();
        assertFalse(DatabaseUtils.isTableExists(db, SqlTable.TABLE_TRACKS_OLD_29.getName()));
        db.close();
        assertTrue(errors.isEmpty(), errors.toString());

        List<String> newLoggerErrors = new ArrayList<>();
        // The read and write views taken before the swap also report to the new logger, as the
        // count below shows.
        dbApi.setAppLogger(new IAppLogger() {
            @Override
            public void logError(String tag, String message, Throwable throwable) {
                newLoggerErrors.add(message);
            }

            @Override
            public void info(String tag, String message) {
            }
        });
        // Counting a dropped table returns 0 and logs one error, and saving null meta logs the
        // second, giving 2 on the new logger while the old list stays empty.
        assertEquals(0L, read.getRecordCountForAnyTable(SqlTable.TABLE_TRACKS_OLD_29.getName()));
        write.savePlaylistMetaAsSafe(null);
        assertEquals(2, newLoggerErrors.size());
        assertTrue(errors.isEmpty(), errors.toString());
    }
}
