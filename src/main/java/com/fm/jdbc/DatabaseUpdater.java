/*
 * Brings a local SQLite schema from any stored version to the layout of version 43 by running
 * numbered upgrade steps in ascending order while holding a lock on the database object. Each step
 * issues DDL and data-changing SQL through execSQL, rawQuery or compiled statements. It logs any
 * failure through the shared IAppLogger and rethrows it as a RuntimeException, so a failing step
 * stops every later one. Some steps rebuild the tracks table by renaming it, creating a fresh copy
 * and copying rows across, while most only add columns with defaults. The version 41 step drains
 * the old log table into the playing log in packets, using parseLogAndInsertToPlayingLog,
 * createPlayingLogPacket and the static insert helper. Tables that SqlTable lists as deprecated
 * are dropped separately through deleteDeprecatedTablesAsSafe.
 */
package com.fm.jdbc;

import com.fm.core.AutoUpdateGroup;
import com.fm.core.ConfigSetting;
import com.fm.core.PlayingLog;
import com.fm.core.UpdateAppFileInfo;
import com.fm.core.enums.AbstractPlaylistTypeStrEnum;
import com.fm.core.enums.AutoUpdateGroupValueType;
import com.fm.core.enums.ContentQualityEnum;
import com.fm.core.enums.PlaybackLimitSource;
import com.fm.core.enums.PlayerTrackSource;
import com.fm.core.enums.PlaylistTypeEnum;
import com.fm.core.enums.SqlTable;
import com.fm.jdbc.mappers.PlayingLogByLogRowMapper;
import com.fm.jdbc.statement.PlayingLogInsertStatement;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.core.interfaces.SQLITE;
import com.fm.libcore4all.utils.CollectionUtilsFm;
import com.fm.libcore4all.utils.ConvertUtils;
import com.fm.libcore4all.utils.FilesUtilsAll;
import com.fm.libcore4all.utils.ThreadUtils;
import com.fm.utils.DatabaseUtils;
import com.fm.utils.TrackUtils;

import java.io.Closeable;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static com.fm.core.enums.SqlTable.TABLE_AUDIO_ORDER;
import static com.fm.core.enums.SqlTable.TABLE_CONFIG;
import static com.fm.core.enums.SqlTable.TABLE_LOG;
import static com.fm.core.enums.SqlTable.TABLE_PLAYING_LOG;
import static com.fm.core.enums.SqlTable.TABLE_PLAYLIST;
import static com.fm.core.enums.SqlTable.TABLE_PLAYLIST_TRACKS;
import static com.fm.core.enums.SqlTable.TABLE_TRACKS;
import static com.fm.libcore4all.utils.CollectionUtilsFm.isEmpty;
import static com.fm.utils.DatabaseUtils.getRecordCount;

/**
 * Creates and upgrades the local database schema step by step.
 */
public class DatabaseUpdater implements SQLITE.SQLITEDatabaseUpdater {

    /**
     * Tag passed with every log call. It is taken from DatabaseUpdater.class in a static field, so
     * a subclass still logs under this class's simple name.
     */
    private static String TAG = DatabaseUpdater.class.getSimpleName();

    /**
     * Packet size used when upgradeV41 moves log rows: at most this many rows are read, inserted
     * and deleted per pass. For example, 2,500 old rows take passes of 1,000, 1,000 and 500, plus
     * one empty read that ends the loop.
     */
    private static final int RECS_LIMIT_WHEN_MOVING_TO_PLAYING_LOG = 1000;

    /**
     * Schema of the original log table made by upgradeV1: an auto-increment id, a non-null integer
     * date and non-null text. upgradeV16 later adds content_type, and upgradeV41 moves its rows
     * into the playing log.
     */
    private static final String CREATE_LOG =
            "create table log( _id integer primary key AUTOINCREMENT, date int not null, text TEXT not null);";

    /**
     * Schema for the downloads table made by upgradeV1. url is UNIQUE, so a second row with the
     * same url fails with a constraint error, while SQLite still allows several rows whose url is
     * NULL.
     */
    private static final String CREATE_DOWNLOADS =
            "create table downloads ( _id integer primary key AUTOINCREMENT, url TEXT UNIQUE, playlistId TEXT NOT NULL, m3Uurl TEXT NOT NULL, weight int, error int)";

    /**
     * Key and value table made by upgradeV1. key is UNIQUE and data is NOT NULL, so each key maps
     * to at most one non-null text value.
     */
    private static final String CREATE_STATES =
            "create table states ( _id integer primary key AUTOINCREMENT, key TEXT UNIQUE, data TEXT NOT NULL)";

    /**
     * Receives progress messages and every step failure. It must be non-null, because upgrade
     * calls info on it before any step runs.
     */
    private IAppLogger appLogger;

    /**
     * Keeps only the logger; no database is held, since each upgrade call receives the database it
     * works on.
     */
    public DatabaseUpdater(IAppLogger appLogger) {
        this.appLogger = appLogger;
    }

    /**
     * Entry point given the stored and target versions. newVersion is only logged: each step runs
     * when oldVersion is below that step's own number, so steps always run in ascending order. A
     * database at version 12 skips V1 through V11 and starts at V14, and oldVersion 0 runs every
     * step. Version numbers with no step, such as 2 to 5, 12 and 13, just fall through to the next
     * existing check.
     */
    @Override
    public void upgrade(SQLITE.SQLITEDatabase database, int oldVersion, int newVersion) {
        appLogger.info(TAG,"Upgrading database from version " + oldVersion + " to " + newVersion);

        // Every step runs while holding the monitor of the database object, so other code that
        // synchronizes on the same object cannot slip its statements between two steps. An
        // exception from any step releases the lock and skips all remaining steps.
        synchronized (database) {
            if (oldVersion < 1) upgradeV1(database);
            if (oldVersion < 6) upgradeV6(database);
            if (oldVersion < 7) upgradeV7(database);
            if (oldVersion < 8) upgradeV8(database);
            if (oldVersion < 9) upgradeV9(database);
            if (oldVersion < 10) upgradeV10(database);
            if (oldVersion < 11) upgradeV11(database);
            // There are no steps for versions 12 and 13, so V14 is the next step after V11 for any
            // database below 14.
            if (oldVersion < 14) upgradeV14(database);
            if (oldVersion < 15) upgradeV15(database);
            if (oldVersion < 16) upgradeV16(database);
            if (oldVersion < 17) upgradeV17(database);
            if (oldVersion < 18) upgradeV18(database);
            if (oldVersion < 19) upgradeV19(database);

            // The checks run in the order the steps depend on. For example, V21 reads track_ident
            // from the audio order table made in V17, and V41 adds columns to the playing log made
            // in V20 and widened in V22.
            if (oldVersion < 20) upgradeV20(database);
            if (oldVersion < 21) upgradeV21(database);
            if (oldVersion < 22) upgradeV22(database);
            if (oldVersion < 23) upgradeV23(database);
            if (oldVersion < 24) upgradeV24(database);

            if (oldVersion < 25) upgradeV25(database);

            if (oldVersion < 26) upgradeV26(database);
            if (oldVersion < 27) upgradeV27(database);
            if (oldVersion < 28) upgradeV28(database);
            if (oldVersion < 29) upgradeV29(database);
            if (oldVersion < 30) upgradeV30(database);
            if (oldVersion < 31) upgradeV31(database);
            if (oldVersion < 32) upgradeV32(database);
            if (oldVersion < 33) upgradeV33(database);
            if (oldVersion < 34) upgradeV34(database);
            if (oldVersion < 35) upgradeV35(database);
            if (oldVersion < 36) upgradeV36(database);
            if (oldVersion < 37) upgradeV37(database);
            if (oldVersion < 38) upgradeV38(database);
            if (oldVersion < 39) upgradeV39(database);
            if (oldVersion < 40) upgradeV40(database);
            if (oldVersion < 41) upgradeV41(database);
            if (oldVersion < 42) upgradeV42(database);
            if (oldVersion < 43) upgradeV43(database);
        }
    }

    /**
     * Recreates log, downloads and states from scratch. Each DROP IF EXISTS discards any earlier
     * rows and lets the following CREATE succeed whether or not the table existed. A failure is
     * logged and rethrown, which aborts the whole upgrade.
     */
    protected void upgradeV1(SQLITE.SQLITEDatabase db) {
        try {
            db.execSQL("DROP TABLE IF EXISTS log");
            db.execSQL(CREATE_LOG);
            db.execSQL("DROP TABLE IF EXISTS downloads");
            db.execSQL(CREATE_DOWNLOADS);
            db.execSQL("DROP TABLE IF EXISTS states");
            db.execSQL(CREATE_STATES);
        }
        catch (Exception ex) {
            appLogger.logError(TAG, "upgradeV1 error", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Builds the playlist table, the tracks table and the playlist-to-track link table, dropping
     * each one first, so any earlier rows are lost. playlist and tracks get a unique index on
     * ident, so two rows with the same ident cannot coexist. The link table gets non-unique
     * indexes on both of its id columns, and tracks gets an extra index on last_access.
     */
    protected void upgradeV6(SQLITE.SQLITEDatabase db) {
        try {
            String queryCreateTablePlaylist = "";
            String queryCreateIndexIdentTablePlaylist = "";
            // Dropping before creating lets this step run on a database that already has a
            // playlist table, at the cost of that table's contents.
            db.execSQL("DROP TABLE IF EXISTS " + SqlTable.TABLE_PLAYLIST.getName());
            {
                StringBuilder queryCreateTablePlaylistBuilder =
                        new StringBuilder();
                queryCreateTablePlaylistBuilder.append("CREATE TABLE ")
                        .append(SqlTable.TABLE_PLAYLIST.getName()).append(" ( ")
                        .append("\n").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                        .append("\n").append("ident").append(" TEXT, ")
                        .append("\n").append("name").append(" TEXT, ")
                        .append("\n").append("description").append(" TEXT, ")
                        .append("\n").append("type").append(" TEXT, ")
                        .append("\n").append("total_count").append(" INTEGER, ")
                        .append("\n").append("total_duration").append(" INTEGER, ")
                        .append("\n").append("total_size").append(" INTEGER, ")
                        .append("\n").append("start_time").append(" INTEGER ")
                        .append("\n").append(")");
                queryCreateTablePlaylist = queryCreateTablePlaylistBuilder.toString();


                db.execSQL(queryCreateTablePlaylist);

                // Index names follow IDX_<table>_<column>. %1$s is used for both the index name
                // and the ON clause, so for a table named T and the column ident the result is
                // CREATE UNIQUE INDEX "IDX_T_ident" ON "T" ("ident" ASC).
                queryCreateIndexIdentTablePlaylist =
                        String.format("CREATE UNIQUE INDEX \"IDX_%1$s_%2$s\" ON \"%1$s\" (\"%2$s\" ASC)",
                                SqlTable.TABLE_PLAYLIST.getName(), "ident");

                db.execSQL(queryCreateIndexIdentTablePlaylist);

                // Tracks are dropped here as well, so any tracks rows from earlier versions are
                // discarded along with the playlists.
                db.execSQL("DROP TABLE IF EXISTS " + SqlTable.TABLE_TRACKS.getName());

                StringBuilder queryCreateTableTracksBuilder =
                        new StringBuilder();
                queryCreateTableTracksBuilder.append("CREATE TABLE ").append(SqlTable.TABLE_TRACKS.getName())
                        .append(" ( ").append("\n").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                        .append("\n").append("ident").append(" TEXT, ")
                        .append("\n").append("url").append(" TEXT, ")
                        .append("\n").append("name").append(" TEXT, ")
                        .append("\n").append("artist").append(" TEXT, ")
                        .append("\n").append("cover").append(" TEXT, ")
                        .append("\n").append("description").append(" TEXT, ")
                        .append("\n").append("quality").append(" TEXT, ")
                        .append("\n").append("bitrate").append(" INTEGER, ")
                        .append("\n").append("chuncks").append(" TEXT, ")
                        .append("\n").append("duration").append(" INTEGER, ")
                        .append("\n").append("mix_in").append(" INTEGER, ")
                        .append("\n").append("mix_out").append(" INTEGER, ")
                        .append("\n").append("size").append(" INTEGER, ")
                        .append("\n").append("has_error").append(" INTEGER, ")
                        .append("\n").append("loaded").append(" INTEGER, ")
                        .append("\n").append("last_access").append(" INTEGER ")
                        .append("\n").append(")");

                String queryCreateTableTracks = queryCreateTableTracksBuilder.toString();
                db.execSQL(queryCreateTableTracks);

                // This unique index stays attached to the tracks table under its original name
                // when later steps rename that table. That is why the rebuilds in V30, V36 and V38
                // give their new indexes different names.
                String queryCreateIndexIdentTableTracks =
                        String.format("CREATE UNIQUE INDEX \"IDX_%1$s_%2$s\" ON \"%1$s\" (\"%2$s\" ASC)",
                                SqlTable.TABLE_TRACKS.getName(), "ident");

                db.execSQL(queryCreateIndexIdentTableTracks);

                String queryCreateIndexLastAccessTableTracks =
                        String.format("CREATE INDEX \"IDX_%1$s_%2$s\" ON \"%1$s\" (\"%2$s\" ASC)",
                                SqlTable.TABLE_TRACKS.getName(), "last_access");

                db.execSQL(queryCreateIndexLastAccessTableTracks);

                // The link table holds one row per track placed in a playlist. It has no
                // uniqueness constraint, so the same track can be linked to the same playlist more
                // than once.
                db.execSQL("DROP TABLE IF EXISTS " + SqlTable.TABLE_PLAYLIST_TRACKS.getName());

                StringBuilder queryCreateTablePlayListTracksBuilder =
                        new StringBuilder();
                queryCreateTablePlayListTracksBuilder.append("CREATE TABLE ")
                        .append(SqlTable.TABLE_PLAYLIST_TRACKS.getName()).append(" ( ")
                        .append("\n").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                        .append("\n").append("playlist_id").append(" INTEGER, ")
                        .append("\n").append("track_id").append(" INTEGER ")
                        .append("\n").append(")");

                String queryCreateTablePlaylistTracks = queryCreateTablePlayListTracksBuilder.toString();
                db.execSQL(queryCreateTablePlaylistTracks);

                String queryCreateIndexPlaylistIdTablePlaylistTracks =
                        String.format("CREATE INDEX \"IDX_%1$s_%2$s\" ON \"%1$s\" (\"%2$s\" ASC)",
                                SqlTable.TABLE_PLAYLIST_TRACKS.getName(), "playlist_id");

                db.execSQL(queryCreateIndexPlaylistIdTablePlaylistTracks);

                String queryCreateIndexTrackIdTablePlaylistTracks =
                        String.format("CREATE INDEX \"IDX_%1$s_%2$s\" ON \"%1$s\" (\"%2$s\" ASC)",
                                SqlTable.TABLE_PLAYLIST_TRACKS.getName(), "track_id");

                db.execSQL(queryCreateIndexTrackIdTablePlaylistTracks);
            }
        }
        catch (Exception ex) {
            appLogger.logError(TAG, "upgradeV6 error", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Creates the scheduled ad table, dropping any existing one first. Each row holds a track
     * ident, an integer play type and an integer start time.
     */
    protected void upgradeV7(SQLITE.SQLITEDatabase db) {
        try {
            String queryCreateTable = "";
            db.execSQL("DROP TABLE IF EXISTS " + SqlTable.TABLE_SCHEDULE_AD.getName());
            {
                StringBuilder queryCreateTableBuilder =
                        new StringBuilder();
                queryCreateTableBuilder.append("CREATE TABLE ")
                        .append(SqlTable.TABLE_SCHEDULE_AD.getName()).append(" ( ")
                        .append("\n").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                        .append("\n").append("track_ident").append(" TEXT, ")
                        .append("\n").append("play_type").append(" INTEGER, ")
                        .append("\n").append("start_time").append(" INTEGER ")
                        .append("\n").append(")");
                queryCreateTable = queryCreateTableBuilder.toString();


                db.execSQL(queryCreateTable);
            }
        }
        catch (Exception ex) {
            appLogger.logError(TAG, "upgradeV7 error", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Adds name_and_artist to tracks and fills it for existing rows by joining name and artist
     * with a single space; for example, name Song and artist Band give Song Band. In SQL, || with
     * a NULL operand yields NULL, so a row missing either value gets NULL. Rows inserted after
     * this step are not filled here.
     */
    protected void upgradeV8(SQLITE.SQLITEDatabase db) {
        try {
            String tableName = TABLE_TRACKS.getName();
            String columnNameAndArtist = "name_and_artist";

            String addColumnNameAndArtistQuery = new StringBuilder().
                    append("ALTER TABLE ").
                    append(tableName).
                    append(" ADD COLUMN ").
                    append(columnNameAndArtist).
                    append(" TEXT").toString();
            db.execSQL(addColumnNameAndArtistQuery);

            String updateNameAndArtistQuery = new StringBuilder().
                    append("UPDATE ").
                    append(tableName).
                    append(" SET ").
                    append(columnNameAndArtist).
                    append(" = ").
                    append("name").
                    append(" || \" \" || ").
                    append("artist").toString();
            db.execSQL(updateNameAndArtistQuery);
        }
        catch (Exception ex) {
            appLogger.logError(TAG, "upgradeV8 error", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Adds shuffled to playlist and then sets it to 0 in every existing row. ADD COLUMN without a
     * default leaves old rows NULL, so the UPDATE is what gives them 0.
     */
    protected void upgradeV9(SQLITE.SQLITEDatabase db) {
        try {
            String tableName = TABLE_PLAYLIST.getName();
            String columnShuffled = "shuffled";

            String addColumnQuery = new StringBuilder().
                    append("ALTER TABLE ").
                    append(tableName).
                    append(" ADD COLUMN ").
                    append(columnShuffled).
                    append(" INTEGER").toString();
            db.execSQL(addColumnQuery);

            String updateQuery = new StringBuilder().
                    append("UPDATE ").
                    append(tableName).
                    append(" SET ").
                    append(columnShuffled).
                    append(" = 0").toString();
            db.execSQL(updateQuery);
        }
        catch (Exception ex) {
            appLogger.logError(TAG, "upgradeV9 error", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Adds content_type to tracks and sets it to 0 in every existing row, following the same
     * add-then-update pattern as V9.
     */
    protected void upgradeV10(SQLITE.SQLITEDatabase db) {
        try {
            String tableName = TABLE_TRACKS.getName();
            String columnContentType = "content_type";

            String addColumnQuery = new StringBuilder().
                    append("ALTER TABLE ").
                    append(tableName).
                    append(" ADD COLUMN ").
                    append(columnContentType).
                    append(" INTEGER").toString();
            db.execSQL(addColumnQuery);

            String updateQuery = new StringBuilder().
                    append("UPDATE ").
                    append(tableName).
                    append(" SET ").
                    append(columnContentType).
                    append(" = 0").toString();
            db.execSQL(updateQuery);
        }
        catch (Exception ex) {
            appLogger.logError(TAG, "upgradeV10 error", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Adds content_ext_info as TEXT with no default, so every existing track row reads NULL for
     * it.
     */
    protected void upgradeV11(SQLITE.SQLITEDatabase db) {
        try {
            String columnName = "content_ext_info";
            String tableName = SqlTable.TABLE_TRACKS.getName();

            StringBuilder addColumnQueryBuilder = new StringBuilder().
                    append("ALTER TABLE ").
                    append(tableName).
                    append(" ADD COLUMN ").
                    append(columnName).
                    append(" TEXT");
            db.execSQL(addColumnQueryBuilder.toString());
        }
        catch (Exception ex) {
            appLogger.logError(TAG, "upgradeV11 error", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Rewrites each track ident through TrackUtils.normalizeTrackIdent, with one UPDATE per row.
     * It first counts the rows and returns early on a null cursor or an empty table, so the
     * do-while below only runs when at least one row exists. A failure on a single row is logged
     * and that row is skipped. A failure outside the row handling is rethrown and stops the
     * upgrade.
     */
    protected void upgradeV14(SQLITE.SQLITEDatabase db) {
        SQLITE.SQLITECursor cursor = null;
        // Counts the rows actually updated. It is declared outside the try so that the failure log
        // in the outer catch can report how far the step got.
        int normalizedRecs = 0;
        try {
            StringBuilder getCountRecordsSb = new StringBuilder();

            getCountRecordsSb.append("select count(*) ").
                    append("from ").append(SqlTable.TABLE_TRACKS.getName());

            String countRecordsSql = getCountRecordsSb.toString();

            cursor = db.rawQuery(countRecordsSql);

            if (cursor == null) {
                return;
            }

            int count = 0;

            //in empty table return one record
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            // The count cursor is closed before the variable is reused for the row cursor. Without
            // this close, reassigning cursor would leave the first cursor open.
            cursor.close();

            // An empty table returns here. The do-while below reads a row before it first checks
            // moveToNext, so it must not start on a cursor with no rows.
            if (count == 0) {
                return;
            }


            cursor = db.rawQuery("select _id, ident from " + SqlTable.TABLE_TRACKS.getName());
            try {
                appLogger.info(TAG, String.format("start normalize trackIdents [%d records]", count));
                // Moves onto the first row if the cursor starts before it, so the first pass of
                // the do-while reads row one.
                if (cursor.isBeforeFirst()) {
                    cursor.moveToNext();
                }
                do {
                    long id = cursor.getLong(0);
                    String trackIdent = cursor.getString(1);

                    // Rows with a null ident are skipped, and so are idents that already contain
                    // -0000-0000. Skipped rows stay unchanged and are not counted.
                    if (trackIdent != null && !trackIdent.contains("-0000-0000")) {

                        try {
                            String normalizedTrackIdent = TrackUtils.normalizeTrackIdent(trackIdent);

                            StringBuilder updateRecSb = new StringBuilder();
                            updateRecSb.
                                    append("UPDATE ").
                                    append(SqlTable.TABLE_TRACKS.getName()).
                                    append("\n").
                                    append("     SET ").
                                    append("ident").
                                    append(" = \"").
                                    append(normalizedTrackIdent).
                                    append("\"").
                                    append("\n").
                                    append("WHERE ").
                                    append("_id").
                                    append(" = ").
                                    append(Long.toString(id));

                            db.execSQL(updateRecSb.toString());

                            // The count goes up only after the UPDATE returns, so rows whose
                            // normalization or update threw are left out of the total.
                            normalizedRecs += 1;
                        }
                        catch (Exception e) {
                            appLogger.logError(TAG, "upgradeV14: normalize track idents", e);
                        }

                        // Progress is logged whenever the counter is a multiple of 100. The check
                        // also runs after a failed row, when the counter has not changed. For
                        // example, after 100 successes and then one failure, 100 is logged twice,
                        // and a failure on the very first row logs 0.
                        if (normalizedRecs%100 == 0) {
                            appLogger.info(TAG, String.format("normilized %d records", normalizedRecs));

                        }
                    }
                } while (cursor.moveToNext());
            }
            finally {
                // The row cursor is closed in finally, so a failure inside the loop still releases
                // it before the outer catch rethrows.
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }
            appLogger.info(TAG, String.format("normilize success, normilized %d records", normalizedRecs));
        }
        catch (Exception ex) {
            // The partial count is logged before rethrowing, so a failed run still reports how
            // many idents had already been rewritten.
            appLogger.info(TAG, String.format("normilize fail, normilized %d records", normalizedRecs));
            appLogger.logError(TAG, "upgradeV12 error", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Adds is_not_playing_in_silence to the scheduled ad table with no default, so existing rows
     * read NULL.
     */
    protected void upgradeV15(SQLITE.SQLITEDatabase db) {
        try {
            String columnName = "is_not_playing_in_silence";
            String tableName = SqlTable.TABLE_SCHEDULE_AD.getName();

            StringBuilder addColumnQueryBuilder = new StringBuilder().
                    append("ALTER TABLE ").
                    append(tableName).
                    append(" ADD COLUMN ").
                    append(columnName).
                    append(" INTEGER");
            db.execSQL(addColumnQueryBuilder.toString());
        }
        catch (Exception ex) {
            appLogger.logError(TAG, "upgradeV15 error", ex);
            throw new RuntimeException(ex);
        }
    }


    /**
     * Adds content_type to the log table and sets it to 0 in every existing row, the same
     * add-then-update pattern used for tracks in V10.
     */
    protected void upgradeV16(SQLITE.SQLITEDatabase db) {
        try {
            String tableName = TABLE_LOG.getName();
            String columnContentType = "content_type";

            String addColumnQuery = new StringBuilder().
                    append("ALTER TABLE ").
                    append(tableName).
                    append(" ADD COLUMN ").
                    append(columnContentType).
                    append(" INTEGER").toString();
            db.execSQL(addColumnQuery);

            String updateQuery = new StringBuilder().
                    append("UPDATE ").
                    append(tableName).
                    append(" SET ").
                    append(columnContentType).
                    append(" = 0").toString();
            db.execSQL(updateQuery);
        }
        catch (Exception ex) {
            appLogger.logError(TAG, "upgradeV16 error", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Creates the audio order table from scratch. server_id is NOT NULL UNIQUE, so each
     * server-side order appears once and inserting it again fails. failed_descr is a nullable
     * BLOB, and every other column is NOT NULL.
     */
    protected void upgradeV17(SQLITE.SQLITEDatabase db) {
        try {
            String queryCreateTable = "";
            db.execSQL("DROP TABLE IF EXISTS " + SqlTable.TABLE_AUDIO_ORDER.getName());
            {
                StringBuilder queryCreateTableBuilder =
                        new StringBuilder();
                queryCreateTableBuilder.append("CREATE TABLE ")
                        .append(SqlTable.TABLE_AUDIO_ORDER.getName()).append(" ( ")
                        .append("\n").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                        .append("\n").append("server_id").append(" INTEGER NOT NULL UNIQUE, ")
                        .append("\n").append("local_date_time_ms").append(" INTEGER NOT NULL, ")
                        .append("\n").append("track_ident").append(" TEXT NOT NULL, ")
                        .append("\n").append("command_state").append(" INTEGER NOT NULL, ")
                        .append("\n").append("failed_descr").append(" BLOB, ")
                        .append("\n").append("vip").append(" INTEGER NOT NULL ")
                        .append("\n").append(")");
                queryCreateTable = queryCreateTableBuilder.toString();


                db.execSQL(queryCreateTable);
            }
        }
        catch (Exception ex) {
            appLogger.logError(TAG, "upgradeV17 error", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Adds playlist_type to playlist with the ORDINARY id for every existing row. It then adds
     * real_playlist_ident to the link table and fills it from the owning playlist's ident, copying
     * the idents as they stand at this point.
     */
    protected void upgradeV18(SQLITE.SQLITEDatabase db) {
        try {
            String tableName = TABLE_PLAYLIST.getName();
            String columnType = "playlist_type";

            String addColumnQuery = new StringBuilder().
                    append("ALTER TABLE ").
                    append(tableName).
                    append(" ADD COLUMN ").
                    append(columnType).
                    append(" INTEGER").toString();
            db.execSQL(addColumnQuery);

            String updateQuery = new StringBuilder().
                    append("UPDATE ").
                    append(tableName).
                    append(" SET ").
                    append(columnType).
                    append(" = ").
                    append(PlaylistTypeEnum.ORDINARY.getId()).toString();
            db.execSQL(updateQuery);

            tableName = TABLE_PLAYLIST_TRACKS.getName();
            columnType = "real_playlist_ident";

            addColumnQuery = new StringBuilder().
                    append("ALTER TABLE ").
                    append(tableName).
                    append(" ADD COLUMN ").
                    append(columnType).
                    append(" TEXT").toString();
            db.execSQL(addColumnQuery);

            // Each link row receives the ident of the playlist whose _id equals its playlist_id. A
            // link row that points at no playlist gets NULL, because a scalar subquery that finds
            // no row yields NULL.
            String sql = createSqlToSetDefaultValueIntoPlaylistTracks();
            db.execSQL(sql);

        }
        catch (Exception ex) {
            appLogger.logError(TAG, "upgradeV18 error", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Changes the ident adverts on playlist rows to the ident from AD_PLAYLIST_TYPE_AND_ID; rows
     * with other idents are left alone. Because ident has a unique index, the update fails if
     * another row already holds the new ident, and that failure aborts the upgrade.
     */
    protected void upgradeV19(SQLITE.SQLITEDatabase db) {
        try {
            String tableName = TABLE_PLAYLIST.getName();
            String columnIdent = "ident";

            String updateQuery = new StringBuilder().
                    append("UPDATE ").
                    append(tableName).
                    append(" SET ").
                    append(columnIdent).
                    append(" = '").
                    append(AbstractPlaylistTypeStrEnum.AD_PLAYLIST_TYPE_AND_ID.getId()).
                    append("' where ").
                    append(columnIdent).
                    append(" = 'adverts'").toString();
            db.execSQL(updateQuery);

        }
        catch (Exception ex) {
            appLogger.logError(TAG, "upgradeV19 error", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Builds the correlated UPDATE used by upgradeV18. The inner query aliases playlist as p and
     * matches p._id against the outer row's playlist_id, so each link row is filled on its own.
     * The method only returns the SQL text; the caller executes it.
     */
    private String createSqlToSetDefaultValueIntoPlaylistTracks() {
        String sql = new StringBuilder().
                append("UPDATE ").
                append(TABLE_PLAYLIST_TRACKS.getName()).
                append("  set ").
                append("real_playlist_ident").
                append(" = ( select p.").
                append("ident").
                append(" from ").
                append(TABLE_PLAYLIST.getName()).
                append(" p where p.").
                append("_id").
                append(" = ").
                append(TABLE_PLAYLIST_TRACKS.getName()).
                append(".").
                append("playlist_id").
                append(")").toString();

        return sql;
    }

    /**
     * Creates the playing log table, dropping any existing one along with its rows. Only
     * real_playlist_ident may be NULL; the other four data columns are NOT NULL. V22 and V41 add
     * the other three columns that playingLogInsertUsingOutTransaction names.
     */
    protected void upgradeV20(SQLITE.SQLITEDatabase db) {
        try {
            String queryCreateTable = "";
            db.execSQL("DROP TABLE IF EXISTS " + SqlTable.TABLE_PLAYING_LOG.getName());
            {
                StringBuilder queryCreateTableBuilder =
                        new StringBuilder();
                queryCreateTableBuilder.append("CREATE TABLE ")
                        .append(SqlTable.TABLE_PLAYING_LOG.getName()).append(" ( ")
                        .append("\n").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                        .append("\n").append("local_date_time_ms").append(" INTEGER NOT NULL, ")
                        .append("\n").append("content_type_id").append(" INTEGER NOT NULL, ")
                        .append("\n").append("player_track_source_id").append(" INTEGER NOT NULL, ")
                        .append("\n").append("real_playlist_ident").append(" TEXT, ")
                        .append("\n").append("ts_file_name").append(" TEXT NOT NULL ")
                        .append("\n").append(")");
                queryCreateTable = queryCreateTableBuilder.toString();


                db.execSQL(queryCreateTable);
            }
        }
        catch (Throwable ex) {
            appLogger.logError(TAG, "upgradeV20 error", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Adds ident_for_search_track_meta_info to audio order, copies each row's track_ident into it,
     * and then sets track_ident to an empty string in every row. The copy must come first; in the
     * other order, the new column would receive the emptied value. For example, a row with
     * track_ident abc ends with abc in the new column and an empty track_ident, which still meets
     * the NOT NULL on track_ident.
     */
    protected void upgradeV21(SQLITE.SQLITEDatabase db) {
        try {
            String tableName = TABLE_AUDIO_ORDER.getName();
            String columnIdentForSearch = "ident_for_search_track_meta_info";

            String addColumnQuery = new StringBuilder().
                    append("ALTER TABLE ").
                    append(tableName).
                    append(" ADD COLUMN ").
                    append(columnIdentForSearch).
                    append(" TEXT").toString();
            db.execSQL(addColumnQuery);

            String sql = createSqlToSetDefaultValueIntoAudioOrder();
            db.execSQL(sql);

            sql = new StringBuilder().
                    append("update ").
                    append(TABLE_AUDIO_ORDER.getName()).
                    append("  set ").
                    append("track_ident").
                    append(" = ''").toString();
            db.execSQL(sql);
        }
        catch (Throwable ex) {
            appLogger.logError(TAG, "upgradeV21 error", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Adds record_duration_sec to the playing log. It also creates the work flags table with a
     * single nullable timestamp column, and that table starts with no rows.
     */
    protected void upgradeV22(SQLITE.SQLITEDatabase db) {
        try {
            String tableName = TABLE_PLAYING_LOG.getName();
            String columnRecordDurationSec = "record_duration_sec";

            String addColumnQuery = new StringBuilder().
                    append("ALTER TABLE ").
                    append(tableName).
                    append(" ADD COLUMN ").
                    append(columnRecordDurationSec).
                    append(" INTEGER NOT NULL DEFAULT ").
                    append(10L).toString();
            // SQLite accepts ADD COLUMN with NOT NULL only when a non-null default is given.
            // Existing rows get 10. The old log rows are moved in upgradeV41, once the playing
            // log has all the columns its insert names.
            db.execSQL(addColumnQuery);

            db.execSQL("DROP TABLE IF EXISTS " + SqlTable.TABLE_WORK_FLAGS.getName());
            {
                StringBuilder queryCreateTableBuilder =
                        new StringBuilder();
                queryCreateTableBuilder.append("CREATE TABLE ")
                        .append(SqlTable.TABLE_WORK_FLAGS.getName()).append(" ( ")
                        .append("\n").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                        .append("\n").append("last_success_sending_local_time_ms").append(" INTEGER ")
                        .append("\n").append(")");
                String queryCreateTable = queryCreateTableBuilder.toString();


                db.execSQL(queryCreateTable);
            }
        }
        catch (Throwable ex) {
            appLogger.logError(TAG, "upgradeV22 error", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Recreates the config table with two NOT NULL flags and inserts one default row in which both
     * are 0. Later config steps add columns with ALTER TABLE. Those with a DEFAULT fill this row,
     * and those without one leave it NULL.
     */
    protected void upgradeV23(SQLITE.SQLITEDatabase db) {
        try {
            db.execSQL("DROP TABLE IF EXISTS " + SqlTable.TABLE_CONFIG.getName());

            StringBuilder queryCreateTableBuilder =
                    new StringBuilder();
            queryCreateTableBuilder.append("CREATE TABLE ")
                    .append(SqlTable.TABLE_CONFIG.getName()).append(" ( ")
                    .append("\n").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                    .append("\n").append("can_audio_order_break").append(" INTEGER NOT NULL, ")
                    .append("\n").append("enable_websocket").append(" INTEGER NOT NULL")
                    .append("\n").append(");");
            String queryCreateTable = queryCreateTableBuilder.toString();
            db.execSQL(queryCreateTable);

            // Runs after the CREATE because the insert needs the table. It leaves config with
            // exactly one row.
            insertDefaultsIntoConfigTable(db);
        }
        catch (Throwable ex) {
            appLogger.logError(TAG, "upgradeV23 error", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Adds external_secret_key as nullable TEXT, so the existing config row reads NULL there.
     */
    protected void upgradeV24(SQLITE.SQLITEDatabase db) {
        try {
            String tableNameConfig = TABLE_CONFIG.getName();
            String columnNameExternalSecretKey = "external_secret_key";

            String addColumnQuery = new StringBuilder().
                    append("ALTER TABLE ").
                    append(tableNameConfig).
                    append(" ADD COLUMN ").
                    append(columnNameExternalSecretKey).
                    append(" TEXT ").toString();
            db.execSQL(addColumnQuery);
        }
        catch (Throwable ex) {
            appLogger.logError(TAG,"upgradeV24 error", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Creates the sound options table with four NOT NULL volume columns. Unlike config and quality
     * options, no default row is inserted, so the table starts empty.
     */
    protected void upgradeV25(SQLITE.SQLITEDatabase db) {
        try {
            db.execSQL("DROP TABLE IF EXISTS " + SqlTable.TABLE_SOUND_OPTIONS.getName());
            StringBuilder queryCreateTableBuilder =
                    new StringBuilder();
            queryCreateTableBuilder.append("CREATE TABLE ")
                    .append(SqlTable.TABLE_SOUND_OPTIONS.getName()).append(" ( ")
                    .append("\n").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                    .append("\n").append("volume_general").append(" INTEGER NOT NULL, ")
                    .append("\n").append("volume_orders").append(" INTEGER NOT NULL, ")
                    .append("\n").append("volume_announces").append(" INTEGER NOT NULL, ")
                    .append("\n").append("volume_main_sound").append(" INTEGER NOT NULL")
                    .append("\n").append(");");
            String queryCreateTable = queryCreateTableBuilder.toString();
            db.execSQL(queryCreateTable);
        }
        catch (Throwable ex) {
            appLogger.logError(TAG, "upgradeV25 error", ex);
            throw new RuntimeException(ex);
        }
    }


    /**
     * Adds use_online_playing_for_orders with DEFAULT 0, which also puts 0 into the existing
     * config row. The column is not NOT NULL, so an explicit NULL written later is still accepted.
     */
    protected void upgradeV26(SQLITE.SQLITEDatabase db) {
        try {
            String tableNameConfig = TABLE_CONFIG.getName();
            String columnNameConfig = "use_online_playing_for_orders";

            String addColumnQuery = new StringBuilder().
                    append("ALTER TABLE ").
                    append(tableNameConfig).
                    append(" ADD COLUMN ").
                    append(columnNameConfig).
                    append(" INTEGER DEFAULT ").
                    append(0).
                    toString();
            db.execSQL(addColumnQuery);
        }
        catch (Throwable ex) {
            appLogger.logError(TAG,"upgradeV26 error", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Adds order_logs as a nullable BLOB to audio order, so existing orders read NULL.
     */
    protected void upgradeV27(SQLITE.SQLITEDatabase db) {
        try {
            String tableName = TABLE_AUDIO_ORDER.getName();
            String columnName = "order_logs";

            String addColumnQuery = new StringBuilder().
                    append("ALTER TABLE ").
                    append(tableName).
                    append(" ADD COLUMN ").
                    append(columnName).
                    append(" BLOB").toString();
            db.execSQL(addColumnQuery);
        }
        catch (Throwable ex) {
            appLogger.logError(TAG, "upgradeV27 error", ex);
            throw new RuntimeException(ex);
        }
    }


    /**
     * Adds fade_enabled with DEFAULT 1, so the existing config row, and any later insert that
     * omits the column, reads 1.
     */
    protected void upgradeV28(SQLITE.SQLITEDatabase db) {
        try {
            String tableName = TABLE_CONFIG.getName();
            String columnName = "fade_enabled";

            StringBuilder addColumnQueryBuilder = new StringBuilder().
                    append("ALTER TABLE ").
                    append(tableName).
                    append(" ADD COLUMN ").
                    append(columnName).
                    append(" INTEGER DEFAULT 1");
            db.execSQL(addColumnQueryBuilder.toString());
        }
        catch (Throwable ex) {
            appLogger.logError(TAG, "upgradeV28 error", ex);
            throw new RuntimeException(ex);
        }
    }



    /**
     * Adds two NOT NULL flags to config, each with DEFAULT 0. The default is what lets SQLite add
     * a NOT NULL column to a table that already has rows. tableName is assigned the same config
     * table again for the second column.
     */
    protected void upgradeV29(SQLITE.SQLITEDatabase db) {
        try {
            String tableName = TABLE_CONFIG.getName();
            String columnName = "clear_cache_main_back_schedule_was_changed";

            String addColumnQuery = "ALTER TABLE " + tableName + " ADD COLUMN " + columnName +
                    " INTEGER NOT NULL DEFAULT 0 ";
            db.execSQL(addColumnQuery);

            tableName = TABLE_CONFIG.getName();
            columnName = "clear_cache_announces_schedule_was_changed";

            addColumnQuery = " ALTER TABLE " + tableName + " ADD COLUMN " + columnName +
                    " INTEGER NOT NULL DEFAULT 0 ";
            db.execSQL(addColumnQuery);

        }
        catch (Throwable ex) {
            appLogger.logError(TAG, "upgradeV29 error", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Rebuilds tracks without description, quality, chuncks and last_access, and adds two download
     * error counters. The current table is renamed instead of dropped so its rows are still there
     * to copy from. After the rename, the DROP IF EXISTS finds nothing under the freed name. The
     * renamed table stays in place after the copy.
     */
    protected void upgradeV30(SQLITE.SQLITEDatabase db) {
        try {
            db.execSQL("ALTER TABLE " + SqlTable.TABLE_TRACKS.getName() + " RENAME TO "
                    + SqlTable.TABLE_TRACKS_OLD_29.getName());
            db.execSQL("DROP TABLE IF EXISTS " + SqlTable.TABLE_TRACKS.getName());

            StringBuilder queryCreateTableBuilder =
                    new StringBuilder();
            queryCreateTableBuilder.append("CREATE TABLE ")
                    .append(SqlTable.TABLE_TRACKS.getName()).append(" ( ")
                    .append("\n").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                    .append("\n").append("ident").append(" TEXT, ")
                    .append("\n").append("url").append(" TEXT, ")
                    .append("\n").append("name").append(" TEXT, ")
                    .append("\n").append("artist").append(" TEXT, ")
                    .append("\n").append("cover").append(" TEXT, ")
                    .append("\n").append("bitrate").append(" INTEGER, ")
                    .append("\n").append("duration").append(" INTEGER, ")
                    .append("\n").append("mix_in").append(" INTEGER, ")
                    .append("\n").append("mix_out").append(" INTEGER, ")
                    .append("\n").append("size").append(" INTEGER, ")
                    .append("\n").append("has_error").append(" INTEGER, ")
                    .append("\n").append("loaded").append(" INTEGER, ")
                    .append("\n").append("name_and_artist").append(" TEXT, ")
                    .append("\n").append("content_type").append(" INTEGER, ")
                    .append("\n").append("content_ext_info").append(" TEXT, ")
                    .append("\n").append("count_wrong_dwlnd_times").append(" INTEGER DEFAULT 0, ")
                    .append("\n").append("wrong_dwlnd_time").append(" INTEGER DEFAULT 0")
                    .append("\n").append(")");
            db.execSQL(queryCreateTableBuilder.toString());

            // The index name includes upgrade30 because the ident index created in V6 moved with
            // the renamed table and kept its name, and SQLite index names must be unique across
            // the whole database.
            db.execSQL(String.format("CREATE UNIQUE INDEX \"IDX_%1$s_upgrade30_%2$s\" ON \"%1$s\" (\"%2$s\" ASC)",
                    SqlTable.TABLE_TRACKS.getName(), "ident"));

            // copy the tracks from the renamed table into the new one
            StringBuilder insertQueryBuilder =
                    new StringBuilder();
            // Copies every old row with its _id kept, so link rows that refer to track ids still
            // match. Both new counters start at 0. The copy cannot break the new unique ident
            // index, because the old table's own unique index already kept idents distinct.
            insertQueryBuilder.append("insert into ")
                    .append(SqlTable.TABLE_TRACKS.getName()).append(" (")
                    .append("_id").append(", ")
                    .append("ident").append(", ")
                    .append("url").append(", ")
                    .append("name").append(", ")
                    .append("artist").append(", ")
                    .append("cover").append(", ")
                    .append("bitrate").append(", ")
                    .append("duration").append(", ")
                    .append("mix_in").append(", ")
                    .append("mix_out").append(", \"")
                    .append("size").append("\", ")
                    .append("has_error").append(", ")
                    .append("loaded").append(", ")
                    .append("name_and_artist").append(", ")
                    .append("content_type").append(", ")
                    .append("content_ext_info").append(", ")
                    .append("count_wrong_dwlnd_times").append(", ")
                    .append("wrong_dwlnd_time")
                    .append(") \nselect \"_id\", ident, url, name, artist, cover, bitrate, duration, mix_in, mix_out, \"size\", has_error,  loaded, name_and_artist, content_type, content_ext_info, 0, 0  FROM ")
                    .append(SqlTable.TABLE_TRACKS_OLD_29.getName());
            db.execSQL(insertQueryBuilder.toString());
        }
        catch (Throwable ex) {
            appLogger.logError(TAG, "upgradeV30 error", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Adds last_reshuffling_time_ms to playlist, 0 for existing rows, and creates the shuffled
     * link table. That table has the same columns as the link table after V18, with non-unique
     * indexes on playlist_id and track_id, and it starts empty.
     */
    protected void upgradeV31(SQLITE.SQLITEDatabase db) {
        try {
            String tableName = TABLE_PLAYLIST.getName();
            String shuffledTableName = SqlTable.TABLE_PLAYLIST_TRACKS_SHUFFLED.getName();

            String addColumnQuery = new StringBuilder().
                    append("ALTER TABLE ").
                    append(tableName).
                    append(" ADD COLUMN ").
                    append("last_reshuffling_time_ms").
                    append(" INTEGER NOT NULL DEFAULT 0 ").toString();
            db.execSQL(addColumnQuery);

            String createTableQuery = new StringBuilder().
                    append("create table ").
                    append(shuffledTableName).
                    append("( ").
                    append("_id").
                    append(" INTEGER primary key autoincrement ").
                    append("\n").
                    append(", ").
                    append("playlist_id").
                    append(" INTEGER ").
                    append("\n").
                    append(", ").
                    append("track_id").
                    append(" INTEGER ").
                    append("\n").
                    append(", ").
                    append("real_playlist_ident").
                    append(" TEXT ").
                    append("\n").
                    append(") ").toString();
            db.execSQL(createTableQuery);

            String createIndexPlaylistIdQuery = new StringBuilder().
                    append("create index IDX_").
                    append(shuffledTableName).
                    append("_").
                    append("playlist_id").
                    append(" on ").
                    append(shuffledTableName).
                    append(" (").
                    append("playlist_id").
                    append(")").toString();
            db.execSQL(createIndexPlaylistIdQuery);

            String createIndexTrackIdQuery = new StringBuilder().
                    append("create index IDX_").
                    append(shuffledTableName).
                    append("_").
                    append("track_id").
                    append(" on ").
                    append(shuffledTableName).
                    append("(").
                    append("track_id").
                    append(")").toString();
            db.execSQL(createIndexTrackIdQuery);
        }
        catch (Throwable ex) {
            appLogger.logError(TAG, "upgradeV31 error", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Adds onboarding_required with DEFAULT 1, so the existing config row reads 1.
     */
    protected void upgradeV32(SQLITE.SQLITEDatabase db) {
        try {
            String addColumnQuery = new StringBuilder().
                    append("ALTER TABLE ").
                    append(TABLE_CONFIG.getName()).
                    append(" ADD COLUMN ").
                    append("onboarding_required").
                    append(" INTEGER DEFAULT 1").toString();
            db.execSQL(addColumnQuery);
        }
        catch (Throwable ex) {
            appLogger.logError(TAG, "upgradeV32 error", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Adds andr_screen_orientation with the id of ConfigSetting.ANDR_SCREEN_ORIENTATION_DEFAULT as
     * its default. The id is written into the DDL as a number and applies to the existing config
     * row.
     */
    protected void upgradeV33(SQLITE.SQLITEDatabase db) {
        try {
            String addColumnQuery = new StringBuilder().
                    append("ALTER TABLE ").
                    append(TABLE_CONFIG.getName()).
                    append(" ADD COLUMN ").
                    append("andr_screen_orientation").
                    append(" INTEGER DEFAULT ").
                    append(ConfigSetting.ANDR_SCREEN_ORIENTATION_DEFAULT.getId()).toString();
            db.execSQL(addColumnQuery);
        }
        catch (Throwable ex) {
            appLogger.logError(TAG, "upgradeV33 error", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Adds playback_limit_ms with the fixed default 540000000, and playback_limit_source with the
     * id of PlaybackLimitSource.DEFAULT. Both defaults are filled into the existing config row.
     */
    protected void upgradeV34(SQLITE.SQLITEDatabase db) {
        try {
            String addColumnQuery = new StringBuilder().
                    append("ALTER TABLE ").
                    append(TABLE_CONFIG.getName()).
                    append(" ADD COLUMN ").
                    append("playback_limit_ms").
                    append(" INTEGER DEFAULT ").
                    append(540000000L).toString();
            db.execSQL(addColumnQuery);

            addColumnQuery = new StringBuilder().
                    append("ALTER TABLE ").
                    append(TABLE_CONFIG.getName()).
                    append(" ADD COLUMN ").
                    append("playback_limit_source").
                    append(" INTEGER DEFAULT ").
                    append(PlaybackLimitSource.DEFAULT.getId()).toString();
            db.execSQL(addColumnQuery);
        }
        catch (Throwable ex) {
            appLogger.logError(TAG, "upgradeV34 error", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Creates an empty table of content quality change requests. Each row holds a content type id
     * and the old and new quality ids, all NOT NULL.
     */
    protected void upgradeV35(SQLITE.SQLITEDatabase db) {
        try {
            db.execSQL("DROP TABLE IF EXISTS " + SqlTable.TABLE_REQUESTS_TO_CHANGE_CONTENT_QUALITY.getName());
            StringBuilder queryCreateTableBuilder =
                    new StringBuilder();
            queryCreateTableBuilder.append("CREATE TABLE ")
                    .append(SqlTable.TABLE_REQUESTS_TO_CHANGE_CONTENT_QUALITY.getName()).append(" ( ")
                    .append("\n").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                    .append("\n").append("quality_content_type_id").append(" INTEGER NOT NULL, ")
                    .append("\n").append("content_quality_id_old").append(" INTEGER NOT NULL, ")
                    .append("\n").append("content_quality_id_new").append(" INTEGER NOT NULL ")
                    .append("\n").append(" )");
            db.execSQL(queryCreateTableBuilder.toString());
        }
        catch (Throwable ex) {
            appLogger.logError(TAG, "upgradeV35 error", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Rebuilds tracks again, splitting the single url, bitrate and size into a must-be set and a
     * real set and dropping the old three columns. The old values always go to the must-be set,
     * with quality UNDEFINED. Rows with loaded=1 get the same values in the real set; any other
     * loaded value, NULL included, leaves the real set NULL. For example, a loaded track with
     * bitrate 128 gets 128 in both bitrate columns, while an unloaded one gets bitrate_real NULL.
     */
    protected void upgradeV36(SQLITE.SQLITEDatabase db) {
        try {
            // As in V30, the current tracks table is renamed so its rows are still there for the
            // copy. The DROP that follows finds no table under the freed name.
            db.execSQL("ALTER TABLE " + SqlTable.TABLE_TRACKS.getName() + " RENAME TO "
                    + SqlTable.TABLE_TRACKS_OLD_36.getName());
            db.execSQL("DROP TABLE IF EXISTS " + SqlTable.TABLE_TRACKS.getName());

            StringBuilder queryCreateTableBuilder =
                    new StringBuilder();
            queryCreateTableBuilder.append("CREATE TABLE ")
                    .append(SqlTable.TABLE_TRACKS.getName()).append(" ( ")
                    .append("\n").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                    .append("\n").append("ident").append(" TEXT, ")
                    .append("\n").append("name").append(" TEXT, ")
                    .append("\n").append("artist").append(" TEXT, ")
                    .append("\n").append("cover").append(" TEXT, ")
                    .append("\n").append("duration").append(" INTEGER, ")
                    .append("\n").append("mix_in").append(" INTEGER, ")
                    .append("\n").append("mix_out").append(" INTEGER, ")
                    .append("\n").append("has_error").append(" INTEGER, ")
                    .append("\n").append("loaded").append(" INTEGER, ")
                    .append("\n").append("name_and_artist").append(" TEXT, ")
                    .append("\n").append("content_type").append(" INTEGER, ")
                    .append("\n").append("content_ext_info").append(" TEXT, ")
                    .append("\n").append("count_wrong_dwlnd_times").append(" INTEGER DEFAULT 0, ")
                    .append("\n").append("wrong_dwlnd_time").append(" INTEGER DEFAULT 0, ")
                    .append("\n").append("url_must_be").append(" TEXT, ")
                    .append("\n").append("bitrate_must_be").append(" INTEGER, ")
                    .append("\n").append("track_size_must_be").append(" INTEGER, ")
                    .append("\n").append("content_quality_id_must_be").append(" INTEGER, ")
                    .append("\n").append("url_real").append(" TEXT, ")
                    .append("\n").append("bitrate_real").append(" INTEGER, ")
                    .append("\n").append("track_size_real").append(" INTEGER, ")
                    .append("\n").append("content_quality_id_real").append(" INTEGER ")
                    .append("\n").append(")");
            db.execSQL(queryCreateTableBuilder.toString());

            // upgrade36 keeps this index name distinct from the V30 index, which moved with the
            // table renamed just above.
            db.execSQL(String.format("CREATE UNIQUE INDEX \"IDX_%1$s_upgrade36_%2$s\" ON \"%1$s\" (\"%2$s\" ASC)",
                    SqlTable.TABLE_TRACKS.getName(), "ident"));

            // only already loaded tracks get the "real" values
            String sqlQuery = "INSERT INTO " + SqlTable.TABLE_TRACKS.getName()
                    + "(_id, ident, name, artist, cover, duration, mix_in, mix_out, has_error, loaded, name_and_artist, content_type, content_ext_info, count_wrong_dwlnd_times, wrong_dwlnd_time,url_must_be, bitrate_must_be, track_size_must_be, content_quality_id_must_be, url_real, bitrate_real, track_size_real, content_quality_id_real) SELECT _id, ident, name, artist, cover, duration, mix_in, mix_out, has_error, loaded, name_and_artist, content_type, content_ext_info, count_wrong_dwlnd_times, wrong_dwlnd_time,url, bitrate, \"size\", "
                    + ContentQualityEnum.UNDEFINED.getId()
                    + ",CASE WHEN loaded=1 THEN url ELSE null END,CASE WHEN loaded=1 THEN bitrate ELSE null END,CASE WHEN loaded=1 THEN \"size\" ELSE null END,CASE WHEN loaded=1 THEN "
                    + ContentQualityEnum.UNDEFINED.getId() + " ELSE null END FROM "
                    + SqlTable.TABLE_TRACKS_OLD_36.getName();
            db.execSQL(sqlQuery);
        }
        catch (Throwable ex) {
            appLogger.logError(TAG, "upgradeV36 error", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Creates the quality options table and gives it one default row through
     * insertDefaultsIntoQualityOptionsTable. The table has four NOT NULL allowed flags, followed
     * by four groups (audio, video, audio announces, video announces). Each group has four
     * nullable map columns and three NOT NULL value columns.
     */
    protected void upgradeV37(SQLITE.SQLITEDatabase db) {
        try {
            db.execSQL("DROP TABLE IF EXISTS " + SqlTable.TABLE_QUALITY_OPTIONS.getName());
            StringBuilder queryCreateTableBuilder =
                    new StringBuilder();
            queryCreateTableBuilder.append("CREATE TABLE ")
                    .append(SqlTable.TABLE_QUALITY_OPTIONS.getName()).append(" ( ")
                    .append("\n").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                    .append("\n").append("orig_low_allowed").append(" INTEGER NOT NULL, ")
                    .append("\n").append("orig_high_allowed").append(" INTEGER NOT NULL, ")
                    .append("\n").append("norm_low_allowed").append(" INTEGER NOT NULL, ")
                    .append("\n").append("norm_high_allowed").append(" INTEGER NOT NULL, ")
                    .append("\n").append("audio_orig_low_map").append(" TEXT, ")
                    .append("\n").append("audio_orig_high_map").append(" TEXT, ")
                    .append("\n").append("audio_norm_low_map").append(" TEXT, ")
                    .append("\n").append("audio_norm_high_map").append(" TEXT, ")
                    .append("\n").append("audio_default_val").append(" INTEGER NOT NULL, ")
                    .append("\n").append("audio_current_val_by_ss").append(" INTEGER NOT NULL, ")
                    .append("\n").append("audio_current_val_by_serv").append(" INTEGER NOT NULL, ")
                    .append("\n").append("video_orig_low_map").append(" TEXT, ")
                    .append("\n").append("video_orig_high_map").append(" TEXT, ")
                    .append("\n").append("video_norm_low_map").append(" TEXT, ")
                    .append("\n").append("video_norm_high_map").append(" TEXT, ")
                    .append("\n").append("video_default_val").append(" INTEGER NOT NULL, ")
                    .append("\n").append("video_current_val_by_ss").append(" INTEGER NOT NULL, ")
                    .append("\n").append("video_current_val_by_serv").append(" INTEGER NOT NULL, ")
                    .append("\n").append("audio_announces_orig_low_map").append(" TEXT, ")
                    .append("\n").append("audio_announces_orig_high_map").append(" TEXT, ")
                    .append("\n").append("audio_announces_norm_low_map").append(" TEXT, ")
                    .append("\n").append("audio_announces_norm_high_map").append(" TEXT, ")
                    .append("\n").append("audio_announces_default_val").append(" INTEGER NOT NULL, ")
                    .append("\n").append("audio_announces_current_val_by_ss").append(" INTEGER NOT NULL, ")
                    .append("\n").append("audio_announces_current_val_by_serv").append(" INTEGER NOT NULL, ")
                    .append("\n").append("video_announces_orig_low_map").append(" TEXT, ")
                    .append("\n").append("video_announces_orig_high_map").append(" TEXT, ")
                    .append("\n").append("video_announces_norm_low_map").append(" TEXT, ")
                    .append("\n").append("video_announces_norm_high_map").append(" TEXT, ")
                    .append("\n").append("video_announces_default_val").append(" INTEGER NOT NULL, ")
                    .append("\n").append("video_announces_current_val_by_ss").append(" INTEGER NOT NULL, ")
                    .append("\n").append("video_announces_current_val_by_serv").append(" INTEGER NOT NULL ")
                    .append("\n").append(" )");
            db.execSQL(queryCreateTableBuilder.toString());

            // The NOT NULL columns have no DEFAULT, so this insert must name every one of them. It
            // can only run after the CREATE above.
            insertDefaultsIntoQualityOptionsTable(db);
        }
        catch (Throwable ex) {
            appLogger.logError(TAG, "upgradeV37 error", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Rebuilds tracks a third time to add updating_time_as_int_must_be and
     * updating_time_as_int_real, both NOT NULL DEFAULT 0. Every other column is copied across by
     * name, and 0 is written into the two new ones. Unlike V36, values are copied as they are,
     * with no CASE on loaded.
     */
    protected void upgradeV38(SQLITE.SQLITEDatabase db) {
        try {
            // Same rename, create and copy sequence as V30 and V36.
            db.execSQL("ALTER TABLE " + SqlTable.TABLE_TRACKS.getName() + " RENAME TO "
                    + SqlTable.TABLE_TRACKS_OLD_38.getName());
            db.execSQL("DROP TABLE IF EXISTS " + SqlTable.TABLE_TRACKS.getName());

            StringBuilder queryCreateTableBuilder =
                    new StringBuilder();
            queryCreateTableBuilder.append("CREATE TABLE ")
                    .append(SqlTable.TABLE_TRACKS.getName()).append(" ( ")
                    .append("\n").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                    .append("\n").append("ident").append(" TEXT, ")
                    .append("\n").append("name").append(" TEXT, ")
                    .append("\n").append("artist").append(" TEXT, ")
                    .append("\n").append("cover").append(" TEXT, ")
                    .append("\n").append("duration").append(" INTEGER, ")
                    .append("\n").append("mix_in").append(" INTEGER, ")
                    .append("\n").append("mix_out").append(" INTEGER, ")
                    .append("\n").append("has_error").append(" INTEGER, ")
                    .append("\n").append("loaded").append(" INTEGER, ")
                    .append("\n").append("name_and_artist").append(" TEXT, ")
                    .append("\n").append("content_type").append(" INTEGER, ")
                    .append("\n").append("content_ext_info").append(" TEXT, ")
                    .append("\n").append("count_wrong_dwlnd_times").append(" INTEGER DEFAULT 0, ")
                    .append("\n").append("wrong_dwlnd_time").append(" INTEGER DEFAULT 0, ")
                    .append("\n").append("url_must_be").append(" TEXT, ")
                    .append("\n").append("bitrate_must_be").append(" INTEGER, ")
                    .append("\n").append("track_size_must_be").append(" INTEGER, ")
                    .append("\n").append("content_quality_id_must_be").append(" INTEGER, ")
                    .append("\n").append("updating_time_as_int_must_be")
                    .append(String.format(" INTEGER NOT NULL DEFAULT %s , ", 0))
                    .append("\n").append("url_real").append(" TEXT, ")
                    .append("\n").append("bitrate_real").append(" INTEGER, ")
                    .append("\n").append("track_size_real").append(" INTEGER, ")
                    .append("\n").append("content_quality_id_real").append(" INTEGER, ")
                    .append("\n").append("updating_time_as_int_real")
                    .append(String.format(" INTEGER NOT NULL DEFAULT %s ", 0))
                    .append("\n").append(")");
            db.execSQL(queryCreateTableBuilder.toString());

            // upgrade38 keeps this index name apart from the ident indexes that moved with the
            // tables renamed in V30 and V36.
            db.execSQL(String.format("CREATE UNIQUE INDEX \"IDX_%1$s_upgrade38_%2$s\" ON \"%1$s\" (\"%2$s\" ASC)",
                    SqlTable.TABLE_TRACKS.getName(), "ident"));

            // Each String.format(" %s ", 0) yields a literal 0 in the SELECT list, lined up with
            // the two updating_time columns in the target list.
            String sqlQuery = "INSERT INTO " + SqlTable.TABLE_TRACKS.getName()
                    + "(_id, ident, name, artist, cover, duration, mix_in, mix_out, has_error, loaded, name_and_artist, content_type, content_ext_info, count_wrong_dwlnd_times, wrong_dwlnd_time,url_must_be, bitrate_must_be, track_size_must_be, content_quality_id_must_be,  updating_time_as_int_must_be, url_real, bitrate_real, track_size_real, content_quality_id_real,  updating_time_as_int_real) SELECT _id, ident, name, artist, cover, duration, mix_in, mix_out, has_error, loaded, name_and_artist, content_type, content_ext_info, count_wrong_dwlnd_times, wrong_dwlnd_time,  url_must_be, bitrate_must_be, track_size_must_be, content_quality_id_must_be, "
                    + String.format(" %s ", 0)
                    + ", url_real, bitrate_real, track_size_real, content_quality_id_real, "
                    + String.format(" %s ", 0) + " FROM " + SqlTable.TABLE_TRACKS_OLD_38.getName();
            db.execSQL(sqlQuery);
        }
        catch (Throwable ex) {
            appLogger.logError(TAG, "upgradeV38 error", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Adds cache_version as NOT NULL DEFAULT 0 to config; appending 0L writes the literal 0 into
     * the DDL.
     */
    protected void upgradeV39(SQLITE.SQLITEDatabase db) {
        try {
            String addColumnQuery = new StringBuilder().
                    append("ALTER TABLE ").
                    append(TABLE_CONFIG.getName()).
                    append(" ADD COLUMN ").
                    append("cache_version").
                    append(" INTEGER NOT NULL DEFAULT ").
                    append(0L).toString();
            db.execSQL(addColumnQuery);
        }
        catch (Throwable ex) {
            appLogger.logError(TAG, "upgradeV39 error", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Adds three nullable columns to the work flags table: two TEXT publication ids and one
     * INTEGER time. Existing work flag rows read NULL in all three.
     */
    protected void upgradeV40(SQLITE.SQLITEDatabase db) {
        try {
            String tableName = SqlTable.TABLE_WORK_FLAGS.getName();

            String addColumnQuery = new StringBuilder().
                    append("ALTER TABLE ").
                    append(tableName).
                    append(" ADD COLUMN ").
                    append("last_success_main_publication_id").
                    append(" TEXT").toString();
            db.execSQL(addColumnQuery);

            addColumnQuery = new StringBuilder().
                    append("ALTER TABLE ").
                    append(tableName).
                    append(" ADD COLUMN ").
                    append("last_success_background_publication_id").
                    append(" TEXT").toString();
            db.execSQL(addColumnQuery);

            addColumnQuery = new StringBuilder().
                    append("ALTER TABLE ").
                    append(tableName).
                    append(" ADD COLUMN ").
                    append("last_success_last_announce_update_time_ms").
                    append(" INTEGER").toString();
            db.execSQL(addColumnQuery);
        }
        catch (Throwable ex) {
            appLogger.logError(TAG, "upgradeV40 error", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Adds track_ident and playlists_ids to the playing log, moves the old log rows in, and then
     * rewrites playlists_ids for every playing log row, both the older ones and the ones just
     * moved. Whatever the insert helper wrote into playlists_ids for moved rows is replaced by the
     * array built in the loop.
     */
    protected void upgradeV41(SQLITE.SQLITEDatabase db) {
        SQLITE.SQLITECursor cursor = null;
        try {
            String tableName = TABLE_PLAYING_LOG.getName();

            db.execSQL(new StringBuilder().
                    append("ALTER TABLE ").
                    append(tableName).
                    append(" ADD COLUMN ").
                    append("track_ident").
                    append(" TEXT").toString());

            db.execSQL(new StringBuilder().
                    append("ALTER TABLE ").
                    append(tableName).
                    append(" ADD COLUMN ").
                    append("playlists_ids").
                    append(" BLOB").toString());

            // The old log rows are moved here, where the playing log has all eight columns its
            // insert names; the loop below then gives them their playlist ids too.
            parseLogAndInsertToPlayingLog(db, RECS_LIMIT_WHEN_MOVING_TO_PLAYING_LOG);

            // rowid is selected instead of _id. For a table whose _id is an INTEGER PRIMARY KEY,
            // SQLite treats the two as the same value.
            cursor = db.rawQuery("SELECT rowid, real_playlist_ident FROM " + tableName);

            String updateSql = new StringBuilder().
                    append("UPDATE ").
                    append(tableName).
                    append(" SET ").
                    append("playlists_ids").
                    append(" = ? WHERE rowid = ?").toString();
            // One statement is compiled once and rebound for each row, so the UPDATE is not parsed
            // again per row.
            SQLITE.SQLITEStatement updateStatement = db.compileStatement(updateSql);

            // store the single playlist ident as a JSON array
            while (cursor.moveToNext()) {
                long rowId = cursor.getLong(0);
                String playlistIdent = cursor.getString(1);
                // A null ident is replaced before the array is built, so this loop always writes a
                // one-element array and never leaves playlists_ids NULL.
                if (playlistIdent == null) {
                    playlistIdent = "";
                }
                // For example, the ident main gives the text ["main"], which is stored as its
                // UTF-8 bytes in the BLOB column.
                String jsonArrayString = "[\"" + playlistIdent + "\"]";
                updateStatement.bindBlob(1, jsonArrayString.getBytes(StandardCharsets.UTF_8));
                updateStatement.bindLong(2, rowId);
                updateStatement.execute();
                // Bindings are cleared after each execute so that no value from one row is carried
                // into the next.
                updateStatement.clearBindings();
            }
        }
        catch (Throwable ex) {
            appLogger.logError(TAG, "upgradeV41 error", ex);
            throw new RuntimeException(ex);
        }
        finally {
            // Runs whether the step succeeds or throws, so the cursor used by the rewrite loop is
            // always handed over for closing.
            getFilesUtilsAll().safeCloseCloseable(new Closeable[]{cursor});
        }
    }

    /**
     * Adds the auto update and app update columns to config. Each takes its default from a
     * constant or from convertBooleanToInt(false), except the two periods BLOBs, which have none.
     * It then sets both period BLOBs of every config row to the same one-period JSON array.
     */
    protected void upgradeV42(SQLITE.SQLITEDatabase db) {
        SQLITE.SQLITECursor cursor = null;
        try {
            String tableName = TABLE_CONFIG.getName();

            db.execSQL(new StringBuilder().append("ALTER TABLE ").append(tableName)
                    .append(" ADD COLUMN ").append("enable_auto_update_by_serv").append(" INTEGER DEFAULT ")
                    .append(getConvertUtils().convertBooleanToInt(false)).toString());
            db.execSQL(new StringBuilder().append("ALTER TABLE ").append(tableName)
                    .append(" ADD COLUMN ").append("auto_update_periods_by_serv").append(" BLOB ").toString());
            db.execSQL(new StringBuilder().append("ALTER TABLE ").append(tableName)
                    .append(" ADD COLUMN ").append("modify_time_by_serv").append(" TEXT DEFAULT ")
                    .append(AutoUpdateGroup.MODIFY_TIME_DEFAULT).toString());
            db.execSQL(new StringBuilder().append("ALTER TABLE ").append(tableName)
                    .append(" ADD COLUMN ").append("auto_update_group_value_type_by_serv").append(" INTEGER DEFAULT ")
                    .append(AutoUpdateGroupValueType.DEFAULT.getId()).toString());
            db.execSQL(new StringBuilder().append("ALTER TABLE ").append(tableName)
                    .append(" ADD COLUMN ").append("enable_auto_update_by_ss").append(" INTEGER DEFAULT ")
                    .append(getConvertUtils().convertBooleanToInt(false)).toString());
            db.execSQL(new StringBuilder().append("ALTER TABLE ").append(tableName)
                    .append(" ADD COLUMN ").append("auto_update_periods_by_ss").append(" BLOB").toString());
            db.execSQL(new StringBuilder().append("ALTER TABLE ").append(tableName)
                    .append(" ADD COLUMN ").append("modify_time_by_ss").append(" TEXT DEFAULT ")
                    .append(AutoUpdateGroup.MODIFY_TIME_DEFAULT).toString());
            db.execSQL(new StringBuilder().append("ALTER TABLE ").append(tableName)
                    .append(" ADD COLUMN ").append("auto_update_group_value_type_by_ss").append(" INTEGER DEFAULT ")
                    .append(AutoUpdateGroupValueType.DEFAULT.getId()).toString());
            db.execSQL(new StringBuilder().append("ALTER TABLE ").append(tableName)
                    .append(" ADD COLUMN ").append("url_to_update_app").append(" TEXT DEFAULT ")
                    .append(UpdateAppFileInfo.URL_TO_UPDATE_APP_DEFAULT).toString());
            db.execSQL(new StringBuilder().append("ALTER TABLE ").append(tableName)
                    .append(" ADD COLUMN ").append("update_app_file_local_path").append(" TEXT DEFAULT ")
                    .append(UpdateAppFileInfo.UPDATE_APP_FILE_LOCAL_PATH_DEFAULT).toString());
            db.execSQL(new StringBuilder().append("ALTER TABLE ").append(tableName)
                    .append(" ADD COLUMN ").append("short_code_version_andr").append(" INTEGER DEFAULT ")
                    .append(UpdateAppFileInfo.SHORT_CODE_VERSION_ANDR_DEFAULT).toString());
            db.execSQL(new StringBuilder().append("ALTER TABLE ").append(tableName)
                    .append(" ADD COLUMN ").append("display_version").append(" TEXT DEFAULT ")
                    .append(UpdateAppFileInfo.DISPLAY_VERSION_DEFAULT).toString());
            db.execSQL(new StringBuilder().append("ALTER TABLE ").append(tableName)
                    .append(" ADD COLUMN ").append("update_app_file_downloaded").append(" INTEGER DEFAULT ")
                    .append(getConvertUtils().convertBooleanToInt(false)).toString());

            // Only rowid is read from this query; the two period columns are selected but their
            // values are not used.
            String sql = String.format("SELECT rowid, %s, %s", "auto_update_periods_by_serv",
                    "auto_update_periods_by_ss") + " FROM " + tableName;
            cursor = db.rawQuery(sql);

            String updateSql = new StringBuilder().
                    append("UPDATE ").
                    append(tableName).
                    append(" SET ").
                    append("auto_update_periods_by_serv").
                    append(" = ?,").
                    append("\n").
                    append("auto_update_periods_by_ss").
                    append(" = ?  WHERE rowid = ?").toString();
            SQLITE.SQLITEStatement updateStatement = db.compileStatement(updateSql);

            // by default auto update is allowed during the whole day
            while (cursor.moveToNext()) {
                long rowId = cursor.getLong(0);
                // The two JSON strings are identical and are rebuilt on each pass. Each is stored
                // as UTF-8 bytes, the same encoding V41 uses for playlists_ids.
                String periodsByServJsonString = "[{\"from_sec\":0,\"to_sec\":86400}]";
                String periodsBySSJsonString = "[{\"from_sec\":0,\"to_sec\":86400}]";
                // n counts placeholders, so the bind indexes come out as 1, 2 and 3, in the order
                // the ? marks appear in updateSql.
                int n = 0;
                updateStatement.bindBlob(++n, periodsByServJsonString.getBytes(StandardCharsets.UTF_8));
                updateStatement.bindBlob(++n, periodsBySSJsonString.getBytes(StandardCharsets.UTF_8));
                updateStatement.bindLong(++n, rowId);
                updateStatement.execute();
                updateStatement.clearBindings();
            }
        }
        catch (Throwable ex) {
            appLogger.logError(TAG, "upgradeV42 error", ex);
            throw new RuntimeException(ex);
        }
        finally {
            getFilesUtilsAll().safeCloseCloseable(new Closeable[]{cursor});
        }
    }

    /**
     * Creates the table of commands from the server, dropping any existing one. server_id is NOT
     * NULL UNIQUE, cmd_action and command_state are NOT NULL, and the time and BLOB columns are
     * nullable. No cursor is opened in this step, so cursor is still null when the finally runs.
     */
    protected void upgradeV43(SQLITE.SQLITEDatabase db) {
        SQLITE.SQLITECursor cursor = null;
        try {
            db.execSQL("DROP TABLE IF EXISTS " + SqlTable.TABLE_COMMANDS_FROM_LK.getName());
            StringBuilder queryCreateTableBuilder =
                    new StringBuilder();
            queryCreateTableBuilder.append("CREATE TABLE ")
                    .append(SqlTable.TABLE_COMMANDS_FROM_LK.getName()).append(" ( ")
                    .append("\n").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                    .append("\n").append("server_id").append(" INTEGER NOT NULL UNIQUE, ")
                    .append("\n").append("cmd_action").append(" TEXT NOT NULL, ")
                    .append("\n").append("cmd_params").append(" BLOB, ")
                    .append("\n").append("start_time_ms").append(" INTEGER,  ")
                    .append("\n").append("end_time_ms").append(" INTEGER, ")
                    .append("\n").append("command_state").append(" INTEGER NOT NULL, ")
                    .append("\n").append("failed_descr").append(" BLOB, ")
                    .append("\n").append("command_local_data").append(" BLOB ")
                    .append("\n").append(")");
            db.execSQL(queryCreateTableBuilder.toString());
        }
        catch (Throwable ex) {
            appLogger.logError(TAG, "upgradeV43 error", ex);
            throw new RuntimeException(ex);
        }
        finally {
            getFilesUtilsAll().safeCloseCloseable(new Closeable[]{cursor});
        }
    }

    /**
     * Returns the shared FilesUtilsAll instance used to close cursors. It is protected, so a
     * subclass can return a different instance.
     */
    protected FilesUtilsAll getFilesUtilsAll() {
        return FilesUtilsAll.getInstance();
    }

    /**
     * Inserts the single default quality options row. The four allowed flags are 0, every map is
     * NULL, and all twelve default and current values are the id of ContentQualityEnum.UNDEFINED.
     * The values list follows the column list group by group, four maps then three ids, so adding
     * or reordering a column means editing both lists together.
     */
    protected void insertDefaultsIntoQualityOptionsTable(SQLITE.SQLITEDatabase db) {
        int undefinedQualityId = ContentQualityEnum.UNDEFINED.getId();
        String sql = new StringBuilder().
                append("INSERT INTO ").
                append(SqlTable.TABLE_QUALITY_OPTIONS.getName()).
                append(" (").
                append("orig_low_allowed").append(", ").append("\n").
                append("orig_high_allowed").append(", ").append("\n").
                append("norm_low_allowed").append(", ").append("\n").
                append("norm_high_allowed").append(", ").append("\n").
                append("audio_orig_low_map").append(", ").append("\n").
                append("audio_orig_high_map").append(", ").append("\n").
                append("audio_norm_low_map").append(", ").append("\n").
                append("audio_norm_high_map").append(", ").append("\n").
                append("audio_default_val").append(", ").append("\n").
                append("audio_current_val_by_ss").append(", ").append("\n").
                append("audio_current_val_by_serv").append(", ").append("\n").
                append("video_orig_low_map").append(", ").append("\n").
                append("video_orig_high_map").append(", ").append("\n").
                append("video_norm_low_map").append(", ").append("\n").
                append("video_norm_high_map").append(", ").append("\n").
                append("video_default_val").append(", ").append("\n").
                append("video_current_val_by_ss").append(", ").append("\n").
                append("video_current_val_by_serv").append(", ").append("\n").
                append("audio_announces_orig_low_map").append(", ").append("\n").
                append("audio_announces_orig_high_map").append(", ").append("\n").
                append("audio_announces_norm_low_map").append(", ").append("\n").
                append("audio_announces_norm_high_map").append(", ").append("\n").
                append("audio_announces_default_val").append(", ").append("\n").
                append("audio_announces_current_val_by_ss").append(", ").append("\n").
                append("audio_announces_current_val_by_serv").append(", ").append("\n").
                append("video_announces_orig_low_map").append(", ").append("\n").
                append("video_announces_orig_high_map").append(", ").append("\n").
                append("video_announces_norm_low_map").append(", ").append("\n").
                append("video_announces_norm_high_map").append(", ").append("\n").
                append("video_announces_default_val").append(", ").append("\n").
                append("video_announces_current_val_by_ss").append(", ").append("\n").
                append("video_announces_current_val_by_serv").append(" ").append("\n").
                append(" ) ").append("\n").
                append(" values ( 0, 0, 0, 0,   null,null,null,null,  ").
                append(undefinedQualityId).append(", ").
                append(undefinedQualityId).append(", ").
                append(undefinedQualityId).append(",  null,null,null,null,  ").
                append(undefinedQualityId).append(", ").
                append(undefinedQualityId).append(", ").
                append(undefinedQualityId).append(",  null,null,null,null,  ").
                append(undefinedQualityId).append(", ").
                append(undefinedQualityId).append(", ").
                append(undefinedQualityId).append(",  null,null,null,null,  ").
                append(undefinedQualityId).append(", ").
                append(undefinedQualityId).append(", ").
                append(undefinedQualityId).append(" )").toString();
        db.execSQL(sql);
    }

    /**
     * Inserts the only config row, with can_audio_order_break and enable_websocket both 0. The
     * other config columns are added later and take their defaults from their ALTER statements.
     */
    protected void insertDefaultsIntoConfigTable(SQLITE.SQLITEDatabase db) {
        String sql = new StringBuilder().
                append("INSERT INTO ").
                append(TABLE_CONFIG.getName()).
                append(" (").
                append("can_audio_order_break").
                append(", ").
                append("enable_websocket").
                append(")").
                append("\n").
                append("values (").
                append(0).
                append(", ").
                append(0).
                append(")").toString();
        db.execSQL(sql);
    }

    /**
     * Builds the UPDATE used by upgradeV21 to copy track_ident into
     * ident_for_search_track_meta_info. The subquery looks up the same table by the outer row's
     * _id, and since _id is the primary key it finds exactly that row, so each row receives its
     * own track_ident.
     */
    private String createSqlToSetDefaultValueIntoAudioOrder() {
        String sql = new StringBuilder().
                append("UPDATE ").
                append(TABLE_AUDIO_ORDER.getName()).
                append("  set ").
                append("ident_for_search_track_meta_info").
                append(" = ( select p.").
                append("track_ident").
                append(" from ").
                append(TABLE_AUDIO_ORDER.getName()).
                append(" p where p.").
                append("_id").
                append(" = ").
                append(TABLE_AUDIO_ORDER.getName()).
                append(".").
                append("_id").
                append(")").toString();

        return sql;
    }

    /**
     * Moves the rows of the old log table into the playing log in packets of at most limit rows.
     * It returns the total row count of the playing log afterwards, and that count includes rows
     * that were already there. It returns 0 without touching the playing log when the log table is
     * missing or empty. Each pass reads the lowest-_id packet, inserts it and deletes that _id
     * range from the log, so the next read starts after it.
     */
    protected long parseLogAndInsertToPlayingLog(SQLITE.SQLITEDatabase db, long limit)  throws Throwable {
        long updateRecordsCount = 0;

        // If the log table is missing, nothing is moved and the method returns 0.
        boolean tableLogExists = DatabaseUtils.isTableExists(db, TABLE_LOG.getName());

        if (!tableLogExists) {
            return updateRecordsCount;
        }

        String tableName = TABLE_LOG.getName();

        Long countRecordsInTableLog = getRecordCount(db, tableName, "");

        if (countRecordsInTableLog > 0) {

            List<PlayingLog> playingLogs;

            boolean upgrSuccess = false;

            // The flag becomes true only when a read returns no rows, so the loop keeps taking
            // packets until the log table yields nothing.
            while (!upgrSuccess) {
                playingLogs = createPlayingLogPacket(db, limit);

                if (isEmpty(playingLogs)) {
                    upgrSuccess = true;
                    continue;
                }

                // The ids of the first and last row of the packet. The packet is read ordered by
                // _id ascending, so the range between them covers exactly the packet rows, as long
                // as no other rows are added to the log table in between.
                long minIdFromRecs = playingLogs.get(0).getId();
                long maxIdFromRecs = playingLogs.get(playingLogs.size() - 1).getId();

                // The insert runs before the delete, so if the insert throws, the delete never
                // runs and the packet stays in the log table.
                playingLogInsertUsingOutTransaction(db, playingLogs);

                // remove the moved records from table log
                String sql = new StringBuilder().
                        append("delete from ").
                        append(TABLE_LOG.getName()).
                        append(" where ").
                        append("_id").
                        append(" >= ").
                        append(minIdFromRecs).
                        append(" AND ").
                        append("_id").
                        append(" <= ").
                        append(maxIdFromRecs).toString();

                // Deletes by id range with one statement per packet. For example, a packet with
                // ids 1 to 1000 becomes delete from the log table where _id >= 1 AND _id <= 1000.
                db.execSQL(sql);
            }

            // Counts the whole playing log, not only the moved rows. With 50 rows already present
            // and 2,500 moved, the result is 2,550.
            updateRecordsCount = getRecordCount(db, TABLE_PLAYING_LOG.getName(), "");

        }
        return updateRecordsCount;
    }

    /**
     * Inserts each PlayingLog, in list order, through one compiled statement with eight
     * placeholders. It neither begins nor commits a transaction itself, so grouping the inserts is
     * up to the caller. An empty list returns before any statement is compiled.
     */
    public static void playingLogInsertUsingOutTransaction(SQLITE.SQLITEDatabase db, List<PlayingLog> playingLogs)  throws Throwable {

        if (CollectionUtilsFm.isEmpty(playingLogs))
            return;

        SQLITE.SQLITEStatement compileStatement = db.compileStatement(new StringBuilder().
                append("insert into ").
                append(TABLE_PLAYING_LOG.getName()).
                append(" (").
                append("\n").
                append("local_date_time_ms").
                append(", ").
                append("\n").
                append("content_type_id").
                append(",").
                append("\n").
                append("player_track_source_id").
                append(",").
                append("\n").
                append("real_playlist_ident").
                append(",").
                append("\n").
                append("ts_file_name").
                append(",").
                append("\n").
                append("record_duration_sec").
                append(",").
                append("\n").
                append("track_ident").
                append(",").
                append("\n").
                append("playlists_ids").
                append("\n").
                append(" ) ").
                append("\n").
                append(" values (?, ?, ?, ?, ?, ?, ?, ?)").toString());

        // PlayingLogInsertStatement binds a PlayingLog's fields into the compiled statement. Its
        // positional bind order must match the eight columns listed above.
        PlayingLogInsertStatement playingLogInsertStatement = new PlayingLogInsertStatement(compileStatement);

        for (PlayingLog playingLog : playingLogs) {
            // createBinding returns the statement for this log, and that statement is executed
            // right away, before the next log is bound.
            compileStatement = playingLogInsertStatement.createBinding(playingLog);

            compileStatement.execute();
        }
    }

    /**
     * Reads up to limit log rows in ascending _id order, maps each with PlayingLogByLogRowMapper,
     * and fills in two fields before returning. The ascending order is what lets the caller treat
     * the first and last ids as the range of the packet.
     */
    protected List<PlayingLog> createPlayingLogPacket(SQLITE.SQLITEDatabase db, long limit)  throws Throwable {
        String sql = new StringBuilder().
                append("select * from ").
                append(TABLE_LOG.getName()).
                append("\n").
                append("order by ").
                append("_id").
                append(" ASC ").
                append(String.format(" LIMIT %d ", limit)).
                toString();
        List<PlayingLog> result = DatabaseUtils.query(db, sql, new PlayingLogByLogRowMapper());

        if (!isEmpty(result)) {
            for (PlayingLog playingLog: result
                    ) {
                // A missing or negative duration becomes 10, the same value V22 gives existing
                // playing log rows. For example, -3 becomes 10, while 0 stays 0 because it is not
                // below zero.
                if (playingLog.getRecordDurationSec() == null || playingLog.getRecordDurationSec() < 0L) {
                    playingLog.setRecordDurationSec(10L);
                }
                // A missing source becomes USER, so every row in the packet carries a value for
                // the NOT NULL player_track_source_id column.
                if (playingLog.getPlayerTrackSource() == null) {
                    playingLog.setPlayerTrackSource(PlayerTrackSource.USER);
                }
            }
        }
        return result;
    }

    /**
     * Wraps deleteDeprecatedTables so that any Throwable, Errors included, is logged with an empty
     * message and not rethrown. Callers get no signal when the drop fails.
     */
    public void deleteDeprecatedTablesAsSafe(DbApi dbApi) {
        try {
            deleteDeprecatedTables(dbApi);
        } catch (Throwable ex) {
            appLogger.logError(TAG, "", ex);
        }
    }

    /**
     * Takes the deprecated table names from SqlTable and drops them while holding the monitor of
     * the write API object. Other code that synchronizes on that same object cannot run its
     * statements in the middle of the drop.
     */
    protected void deleteDeprecatedTables(DbApi dbApi) throws Throwable {
        List<String> deprecatedTableNames = SqlTable.getDeprecatedTableNames();

        synchronized (dbApi.getDbApiWrite()) {
            dbApi.getDbApiWrite().dropTables(deprecatedTableNames);
        }
    }

    protected ThreadUtils getThreadUtils() {
        return ThreadUtils.getInstance();
    }

    /**
     * Returns the shared ConvertUtils instance that upgradeV42 uses to turn false into the int
     * written as a column default. It is protected, so a subclass can return a different instance.
     */
    protected ConvertUtils getConvertUtils() {
        return ConvertUtils.getInstance();
    }
}
