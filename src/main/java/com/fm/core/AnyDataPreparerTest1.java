/*
 * Inserts one fixed row into the playing-log table with a compiled SQLite statement, binding all
 * eight listed columns by position after printing a start message to standard output.
 */
package com.fm.core;

import com.fm.core.enums.ContentType;
import com.fm.core.enums.PlayerTrackSource;
import com.fm.core.enums.SqlTable;
import com.fm.libcore4all.core.enums.DevEnum;
import com.fm.libcore4all.core.interfaces.SQLITE;

import java.nio.charset.StandardCharsets;

public class AnyDataPreparerTest1
{
    private static final String TAG = AnyDataPreparerTest1.class.getName();


    public static void prepareFakeDataForUpgrade41(SQLITE.SQLITEDatabase db) throws Throwable
    {
        String methodLocalName = "prepareFakeDataForUpgrade41";
        // The message starts with the name of the DevEnum constant and is only printed, not
        // logged.
        String msg = DevEnum.NEED_TO_REMOVE_BEFORE_COMMIT.getName() + "\n" + methodLocalName + " started!";
        System.out.println(msg);

        String tableName = SqlTable.TABLE_PLAYING_LOG.getName();

        //INSERT INTO table_name (column1, column2, column3,...)
        //VALUES (value1, value2, value3,...)
        String sqlIns =  "insert into " + tableName + " (" + "\n" +
            "local_date_time_ms" + ", " + "\n" +
            "content_type_id" + "," + "\n" +
            "player_track_source_id" + "," + "\n" +
            "real_playlist_ident" + "," + "\n" +
            "ts_file_name" + "," + "\n" +
            "record_duration_sec" + "," + "\n" +
            "track_ident" + "," + "\n" +
            "playlists_ids" + "\n" +
          " ) " + "\n" +
          " values (?, ?, ?, ?, ?, ?, ?, ?)";

        SQLITE.SQLITEStatement insertCommand = db.compileStatement(sqlIns);
        // n is the 1-based parameter index; it is raised before each bind, so the first bind uses
        // 1 and the last uses 8.
        int n = 0;
        n += 1;
        insertCommand.bindLong(n, 1L);
        n += 1;
        insertCommand.bindLong(n, ContentType.MUSIC.getId());
        n += 1;
        insertCommand.bindLong(n, PlayerTrackSource.SCHEDULE.getId());
        n += 1;
        insertCommand.bindString(n, "11223344");
        n += 1;
        insertCommand.bindString(n, "test.mp4");
        n += 1;
        insertCommand.bindLong(n, 10L);
        n += 1;
        insertCommand.bindString(n, "11-22-33-44");
        n += 1;
        // playlists_ids is bound as a blob built from the UTF-8 bytes of a string, not as text.
        byte[] bytes = "".getBytes(StandardCharsets.UTF_8);
        insertCommand.bindBlob(n, bytes);

        // Runs the insert once; any failure to compile, bind or execute propagates to the caller.
        insertCommand.execute();
    }

}
