/*
 * Stores the player's local state in SQLite tables: tracks, playlists with their plain and
 * shuffled track orders, audio orders, scheduled ads, logs, work flags, sound and quality options,
 * config settings and commands from Lk. Every write that touches the database locks the shared
 * dbHelper monitor, so writers run one at a time, and calls from one write method into another
 * re-enter the same lock. Public methods usually open a transaction, call protected helpers whose
 * names end in UsingOutTransaction, UsingOuterTransaction or UsingOuterTxn, then commit, or roll
 * back on failure. Those helpers never begin or commit, so they expect an open transaction and the
 * held lock. Tracks are matched by ident and given ids from getNextIdUsingOutTransaction when they
 * are new.
 */
package com.fm.jdbc;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fm.core.AnyPlaylist;
import com.fm.core.AudioOrder;
import com.fm.core.CommandsFromLk;
import com.fm.core.ConfigSetting;
import com.fm.core.FillShuffle;
import com.fm.core.OrderLog;
import com.fm.core.OrderLogDblTime;
import com.fm.core.OrderLogStagePlaySuccess;
import com.fm.core.PlayingLog;
import com.fm.core.PlaylistBaseTrack;
import com.fm.core.QualityOptions;
import com.fm.core.RequestsToChangeContentQuality;
import com.fm.core.ScheduledAd;
import com.fm.core.SoundOptions;
import com.fm.core.TrackList;
import com.fm.core.TrackListFtPlaylistTracks;
import com.fm.core.TrackQualityDescr;
import com.fm.core.WorkFlags;
import com.fm.core.enums.AudioOrderCommandStateEnum;
import com.fm.core.enums.ContentType;
import com.fm.core.enums.QualityContentType;
import com.fm.core.enums.SaveTrackOperation;
import com.fm.core.enums.SqlTable;
import com.fm.core.enums.TrackLoadedStateEnum;
import com.fm.jdbc.statement.AudioOrderInsertStatement;
import com.fm.jdbc.statement.AudioOrderUpdateStatement;
import com.fm.jdbc.statement.CommandFromLkInsertStatement;
import com.fm.jdbc.statement.CommandFromLkUpdateStatement;
import com.fm.jdbc.statement.ConfigSettingUpdateStatement;
import com.fm.jdbc.statement.PlaylistBaseTrackInsertStatement;
import com.fm.jdbc.statement.PlaylistBaseTrackUpdateStatement;
import com.fm.jdbc.statement.PlaylistUpdateStatement;
import com.fm.jdbc.statement.QualityOptionsUpdateStatement;
import com.fm.jdbc.statement.RequestsToChangeContentQualityInsertStatement;
import com.fm.jdbc.statement.SoundOptionsInsertStatement;
import com.fm.jdbc.statement.SoundOptionsUpdateStatement;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.core.interfaces.SQLITE.SQLITEDatabase;
import com.fm.libcore4all.core.interfaces.SQLITE.SQLITEDatabaseHelper;
import com.fm.libcore4all.core.interfaces.SQLITE.SQLITEStatement;
import com.fm.libcore4all.utils.AnyValueCheckers;
import com.fm.libcore4all.utils.CollectionUtilsFm;
import com.fm.libcore4all.utils.StringUtils;
import com.fm.utils.DatabaseUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Reads needed during a write, such as next ids, existing rows and the current config, go through
 * getDbApiRead(). Methods whose names end in AsSafe log the throwable and return false, null or
 * nothing instead of throwing. The others roll back and rethrow, except reshuffleTracksByPlaylist
 * and deleteCommandsFromLk, which log.
 */
public abstract class DbApiWrite extends DbApiBase {
    /**
     * Log tag for every appLogger.logError call here; each message is empty, so the logged
     * throwable carries all the detail.
     */
    private static final String TAG = DbApiWrite.class.getName();

    public DbApiWrite(SQLITEDatabaseHelper dbHelper, IAppLogger appLogger, ObjectMapper objectMapper) throws Throwable {
        super(dbHelper, appLogger, objectMapper);
    }

    /**
     * Empties one table but keeps its schema. The name comes from the SqlTable enum, so only
     * enumerated tables can be targeted, and a null argument fails at requireNonNull before any
     * SQL runs.
     */
    public void clearAnyTable(SqlTable tableName) throws Throwable {
        // The visual-thread check runs before the lock is taken, so a rejected caller never waits
        // on dbHelper.
        ThreadType.checkNoVisualThread();

        Objects.requireNonNull(tableName);
        synchronized (dbHelper) {
            // No where clause, so every row of the table is removed. The statement is handed to
            // DatabaseUtils.execSQL with the helper, not with an open db.
            String sql = "delete from " + tableName.getName();
            DatabaseUtils.execSQL(dbHelper, Arrays.asList(sql));
        }
    }

    /**
     * Inserts one tracks row whose _id is exactly nextId. The caller must already have found no
     * row with this ident, and the call must run inside the caller's transaction on the same db.
     */
    protected void insertAudioOrderIntoTracks(SQLITEDatabase db, PlaylistBaseTrack playlistBaseTrack, long nextId, String nameAndArtist) throws Throwable {
        SQLITEStatement insertCommand;
        // The 25 column names and the 25 placeholders must stay in the same count and order as the
        // values bound by PlaylistBaseTrackInsertStatement. Adding a column means changing the
        // column list, the values list and the binder together.
        insertCommand = db.compileStatement("insert into " + SqlTable.TABLE_TRACKS.getName() +
                        " (" +
                        "_id" + ", " +
                        "ident" + ", " +
                        "name" + ", " +
                        "artist" + ", " +
                        "cover" + ", " +
                        "duration" + ", " +
                        "mix_in" + ", " +
                        "mix_out" + ", " +
                        "has_error" + ", " +
                        "loaded" + ", " +
                        "name_and_artist" + ", " +
                        "content_type" + ", " +
                        "content_ext_info" + ", " +

                        "count_wrong_dwlnd_times" + ", " +
                        "wrong_dwlnd_time" + ", " +

                        "url_must_be" + ", " +
                        "bitrate_must_be" + ", " +
                        "track_size_must_be" + ", " +
                        "content_quality_id_must_be" + ", " +
                        "updating_time_as_int_must_be" + ", " +

                        "url_real" + ", " +
                        "bitrate_real" + ", " +
                        "track_size_real" + ", " +
                        "content_quality_id_real" + ", " +
                        "updating_time_as_int_real" +
                        ")" +
                        "\n" +
                        "values (?, ?, ?, ?,   ?, ?, ?, ?,    ?, ?, ?, ?,   ?, ?, ?,    ?, ?, ?, ?, ?,   ?, ?, ?, ?, ?)"
        );

        PlaylistBaseTrackInsertStatement playlistBaseTrackInsertStatement = new PlaylistBaseTrackInsertStatement(insertCommand);
        // createBinding fills the compiled statement from the track, nextId and the lowercase
        // search text, and returns the statement that is then executed once.
        insertCommand = playlistBaseTrackInsertStatement.createBinding(playlistBaseTrack, nextId, nameAndArtist);
        insertCommand.execute();
    }

    /**
     * Overwrites every stored field of the tracks row whose ident matches, and leaves its _id
     * alone. Like the insert, it relies on the caller's open transaction.
     */
    protected void updateAudioOrderIntoTracks(SQLITEDatabase db, PlaylistBaseTrack playlistBaseTrack, String nameAndArtist) throws Throwable {
        SQLITEStatement updateCommand;

        // There are 24 assignments, then the ident in the where clause.
        // PlaylistBaseTrackUpdateStatement must bind in this order and put the ident last.
        updateCommand = db.compileStatement("update " + SqlTable.TABLE_TRACKS.getName() + " set" + "\n" +
                "ident" + "=?, " + "\n" +
                "name" + "=?, " + "\n" +
                "artist" + "=?, " + "\n" +
                "cover" + "=?, " + "\n" +
                "duration" + "=?, " + "\n" +
                "mix_in" + "=?, " + "\n" +
                "mix_out" + "=?, " + "\n" +
                "has_error" + "=?, " + "\n" +
                "loaded" + "=?, " + "\n" +
                "name_and_artist" + "=?, " + "\n" +
                "content_type" + "=?, " + "\n" +
                "content_ext_info" + "=?, " + "\n" +
                "count_wrong_dwlnd_times" + "=?, " + "\n" +
                "wrong_dwlnd_time" + "=?, " + "\n" +

                "url_must_be" + "=?, " + "\n" +
                "bitrate_must_be" + "=?, " + "\n" +
                "track_size_must_be" + "=?, " + "\n" +
                "content_quality_id_must_be" + "=?, " + "\n" +
                "updating_time_as_int_must_be" + "=?, " + "\n" +

                "url_real" + "=?, " + "\n" +
                "bitrate_real" + "=?, " + "\n" +
                "track_size_real" + "=?, " + "\n" +
                "content_quality_id_real" + "=?, " + "\n" +
                "updating_time_as_int_real" + "=? " + "\n"

                + " where " + "ident" + "=?");

        PlaylistBaseTrackUpdateStatement playlistBaseTrackUpdateStatement = new PlaylistBaseTrackUpdateStatement(updateCommand);
        updateCommand = playlistBaseTrackUpdateStatement.createBinding(playlistBaseTrack, nameAndArtist);
        updateCommand.execute();
    }

    /**
     * Changes one ConfigSetting field by name and writes the whole settings object back. The
     * result is true only when the field was found and changed and the write committed. Every
     * failure, including a rejected caller, is logged and gives false.
     */
    public boolean updateParameterInConfigSettingsAsSafe(String fieldName, Object value, boolean needSetToDefault, String caller) {
        boolean result = false;
        synchronized (dbHelper) {
            SQLITEDatabase db = null;
            try {
                // Compares caller with the fixed text
                // updateParameterInConfigSettingsAsSafeWrapper. A throw here goes straight to the
                // catch before any database work.
                AnyValueCheckers.throwIfClassCallerNoEqualsToEtalon(caller, "updateParameterInConfigSettingsAsSafeWrapper");
                db = dbHelper.getWritableDatabase();
                // The settings are read fresh while the lock is held, so the full-row write below
                // carries every other field's current stored value along with the one change.
                ConfigSetting configSetting = getDbApiRead().getConfigSettingAsSafe();

                // updateFieldByName edits only the in-memory copy. When it returns false, no
                // statement is compiled, nothing is written and the method returns false.
                boolean successFoundAndChangedField = configSetting.updateFieldByName(getDbApiRead().getAppLogger(), getDbApiRead().getObjectMapper(), fieldName, value, needSetToDefault);

                if (successFoundAndChangedField) {
                    // The update has no where clause, so these 25 columns are set on every row of
                    // the config table.
                    SQLITEStatement updateCommand = db.compileStatement(
                            "update " + SqlTable.TABLE_CONFIG.getName() + " set" + "\n"
                                    + "can_audio_order_break" + " =?, " + "\n"
                                    + "playback_limit_ms" + " =?, " + "\n"
                                    + "playback_limit_source" + " =?, " + "\n"
                                    + "enable_websocket" + " =?, " + "\n"
                                    + "external_secret_key" + " =?, " + "\n"
                                    + "use_online_playing_for_orders" + " =?, " + "\n"
                                    + "fade_enabled" + " =?, " + "\n"
                                    + "clear_cache_main_back_schedule_was_changed" + " =?, " + "\n"
                                    + "clear_cache_announces_schedule_was_changed" + " =?, " + "\n"
                                    + "onboarding_required" + " =?, " + "\n"
                                    + "andr_screen_orientation" + " =?, " + "\n"
                                    + "cache_version" + " =?, " + "\n"
                                    + "enable_auto_update_by_serv" + " =?, " + "\n"
                                    + "auto_update_periods_by_serv" + " =?, " + "\n"
                                    + "modify_time_by_serv" + " =?, " + "\n"
                                    + "auto_update_group_value_type_by_serv" + " =?, " + "\n"
                                    + "enable_auto_update_by_ss" + " =?, " + "\n"
                                    + "auto_update_periods_by_ss" + " =?, " + "\n"
                                    + "modify_time_by_ss" + " =?, " + "\n"
                                    + "auto_update_group_value_type_by_ss" + " =?, " + "\n"
                                    + "url_to_update_app" + " =?, " + "\n"
                                    + "update_app_file_local_path" + " =?, " + "\n"
                                    + "short_code_version_andr" + " =?, " + "\n"
                                    + "display_version" + " =?, " + "\n"
                                    + "update_app_file_downloaded" + " =? "
                    );

                    db.beginTransaction();

                    // The binder gets the logger and object mapper as well as the statement, and
                    // binds configSetting's values in the column order listed above.
                    ConfigSettingUpdateStatement updateStatement = new ConfigSettingUpdateStatement(getDbApiRead().getAppLogger(), getDbApiRead().getObjectMapper(), updateCommand);
                    updateCommand = updateStatement.createBinding(configSetting);
                    updateCommand.execute();

                    db.commitTransaction();
                    result = true;
                }

            } catch (Throwable e) {
                appLogger.logError(TAG, "", e);
                DatabaseUtils.rollbackTransaction(db);
            }
        }
        return result;
    }

    /**
     * Upserts one track inside an open transaction and returns true when it inserted. The track
     * object's id is rewritten either way, to the stored _id on update or to nextId on insert, so
     * callers can read the final id from the object afterwards.
     */
    protected boolean saveTrackUsingOutTransaction(SQLITEDatabase db, PlaylistBaseTrack playlistBaseTrack, long nextId) throws Throwable {
        String streamIdent = playlistBaseTrack.ident;
        // The track goes through correctMeBeforeSave with a 3000 ms minimum before any stored
        // value is derived from it.
        long minTimeToDownload = 3000;
        playlistBaseTrack.correctMeBeforeSave(minTimeToDownload);

        // Search text is the lowercase name, a space, the lowercase artist and a trailing space.
        // For example, name Song and artist The Band give "song the band ".
        String nameAndArtist = StringUtils.isNull(playlistBaseTrack.name, "").toLowerCase()
                + " "
                + StringUtils.isNull(playlistBaseTrack.artist, "").toLowerCase()
                + " ";

        boolean needToInsert = false;
        // The existing row is looked up by ident through the caller's db. Null means this ident
        // has no row yet and the track must be inserted.
        PlaylistBaseTrack trackByDb = getTrackByIdentUsingOuterTransaction(db, streamIdent);
        if (trackByDb == null) {
            needToInsert = true;
        } else {
            // The object takes the stored _id so the caller sees the id actually held in the
            // table, not the candidate nextId.
            playlistBaseTrack.id = trackByDb.id;
        }

        if (needToInsert) {
            // On insert the object's id becomes nextId, the same value bound as _id in the insert
            // statement.
            playlistBaseTrack.id = nextId;
            insertAudioOrderIntoTracks(db, playlistBaseTrack, nextId, nameAndArtist);
        } else {
            Objects.requireNonNull(trackByDb);
            updateAudioOrderIntoTracks(db, playlistBaseTrack, nameAndArtist);
        }

        return needToInsert;
    }

    /**
     * Upserts one track in its own transaction. On any failure, including an empty ident, it rolls
     * back and rethrows.
     */
    public void saveTrack(PlaylistBaseTrack playlistBaseTrack) throws Throwable {
        synchronized (dbHelper) {
            SQLITEDatabase db = dbHelper.getWritableDatabase();
            try {
                db.beginTransaction();

                // The candidate id is allocated before the ident check. It is used only if the
                // track turns out to be new.
                long nextId = getDbApiRead().getNextIdUsingOutTransaction(db, SqlTable.TABLE_TRACKS.getName());

                String streamIdent = playlistBaseTrack.ident;

                // An empty ident cannot be matched to a row, so the whole transaction is aborted
                // through the catch below.
                if (StringUtils.isEmpty(streamIdent)) {
                    throw new Exception("track.id is empty!! Something wrong!!!");
                }

                saveTrackUsingOutTransaction(db, playlistBaseTrack, nextId);
                db.commitTransaction();

            } catch (Throwable e) {
                db.rollbackTransaction();
                throw e;
            }
        }
    }

    /**
     * Marks the audio order with this server id DONE and stamps its play-success stage. It returns
     * false without writing when the order is already DONE or DONE_DELIVERED, so repeated calls
     * keep the first stamp.
     */
    public boolean setStateDoneByAudioOrderServerId(IAppLogger appLogger, ObjectMapper objectMapper, Long audioOrderServerId) throws Throwable {
        ThreadType.checkNoVisualThread();

        boolean newStateWasApplied = false;

        synchronized (dbHelper) {
            // The read, the state check and the write all happen in one hold of the lock, so no
            // other writer can change the state in between. audioOrderUpdate re-enters the same
            // monitor.
            AudioOrder audioOrder = getDbApiRead().getAudioOrderByServerId(appLogger, objectMapper, audioOrderServerId);

            if (
                    audioOrder.getCommandState() != AudioOrderCommandStateEnum.DONE
                            && audioOrder.getCommandState() != AudioOrderCommandStateEnum.DONE_DELIVERED
            ) {
                audioOrder.setCommandState(AudioOrderCommandStateEnum.DONE);
                audioOrder = updateOrderLogStagePlaySuccess(audioOrder);
                this.audioOrderUpdate(appLogger, objectMapper, Arrays.asList(audioOrder));
                newStateWasApplied = true;
            }
        }

        return newStateWasApplied;
    }

    /**
     * Sets the play-success stage time to the current epoch milliseconds and its local state to
     * the order's command state. It then puts the stage back into the log and the log back into
     * the order. The caller must set the new command state first, as
     * setStateDoneByAudioOrderServerId does, or the stage records the old state.
     */
    protected AudioOrder updateOrderLogStagePlaySuccess(AudioOrder audioOrder) throws Throwable {
        OrderLog orderLog = audioOrder.getOrderLog();
        OrderLogStagePlaySuccess orderLogStagePlaySuccess = orderLog.getOrderLogStagePlaySuccess();

        orderLogStagePlaySuccess.setStageTime(new OrderLogDblTime(new Date().getTime()));
        orderLogStagePlaySuccess.setLocalState(audioOrder.getCommandState());

        orderLog.setOrderLogStagePlaySuccess(orderLogStagePlaySuccess);
        audioOrder.setOrderLog(orderLog);
        return audioOrder;
    }

    /**
     * Writes track_ident, command_state, failed_descr and order_logs for each order, matched by
     * _id, in a single transaction. A failure on any order rolls back the whole batch and
     * rethrows. Empty input returns before the lock is taken.
     */
    public void audioOrderUpdate(IAppLogger appLogger, ObjectMapper objectMapper, List<AudioOrder> list) throws Throwable {
        ThreadType.checkNoVisualThread();

        if (CollectionUtilsFm.isEmpty(list)) {
            return;
        }

        synchronized (dbHelper) {
            SQLITEDatabase db = dbHelper.getWritableDatabase();
            try {
                db.beginTransaction();
                SQLITEStatement updateCommand = db.compileStatement(
                        "update " + SqlTable.TABLE_AUDIO_ORDER.getName() + " set " + "\n"
                                + "track_ident" + " = ? " + "\n"
                                + ", " + "command_state" + " = ? " + "\n"
                                + ", " + "failed_descr" + " = ? " + "\n"
                                + ", " + "order_logs" + " = ? " + "\n"
                                + " where " + "_id" + " = ? "
                );

                // One compiled statement serves every order. createBinding rebinds it for each
                // order in turn, and the binder receives the logger and mapper passed to this
                // method.
                AudioOrderUpdateStatement audioOrderUpdateStatement = new AudioOrderUpdateStatement(updateCommand, appLogger, objectMapper);

                for (AudioOrder audioOrder : list
                ) {
                    updateCommand = audioOrderUpdateStatement.createBinding(audioOrder);
                    updateCommand.execute();
                }


                db.commitTransaction();
            } catch (Throwable e) {
                db.rollbackTransaction();
                throw e;
            }
        }
    }

    /**
     * Removes a playlist's row, its plain track links and its shuffled links inside the caller's
     * transaction. The tracks table is not touched, and an ident with no stored playlist does
     * nothing.
     */
    protected void deleteOnePlaylistByIdentUsingOuterTransaction(SQLITEDatabase db, String playlistIdent) throws Throwable {
        // The ident is embedded in the where text as a quoted literal, not as a bound parameter,
        // so it must go through toSqlTextLiteral.
        Long localPlaylistId = getDbApiRead().getIdByIdentForAnyTableUsingOutTransaction(db, SqlTable.TABLE_PLAYLIST.getName(), "ident=" + toSqlTextLiteral(playlistIdent));
        if (localPlaylistId != null) {
            List<String> sqlList = new ArrayList<>();
            sqlList.add(String.format("delete from %s where %s = %s", SqlTable.TABLE_PLAYLIST.getName(), "_id", localPlaylistId));
            sqlList.add(String.format("delete from %s where %s = %s", SqlTable.TABLE_PLAYLIST_TRACKS.getName(), "playlist_id", localPlaylistId));

            // Shuffled links are deleted first through their own helper. The playlist row and its
            // plain links then go in one list through the same db.
            this.deletePlaylistTracksShuffledByLocalIdUsingOuterTransaction(db, localPlaylistId);

            DatabaseUtils.execSQLUsingOuterTransaction(db, sqlList);
        }
    }

    /**
     * Wraps a value in single quotes and doubles any quote inside it, so it's becomes 'it''s'. A
     * null value becomes the text 'null' through String.valueOf.
     */
    private static String toSqlTextLiteral(String value) {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /**
     * Deletes every shuffled-order row of one playlist by its local _id. It runs both when a
     * playlist is removed and before a reshuffle writes a new order.
     */
    protected void deletePlaylistTracksShuffledByLocalIdUsingOuterTransaction(SQLITEDatabase db, long localPlaylistId) throws Throwable {
        List<String> sqlList = new ArrayList<>();
        sqlList.add(String.format("delete from %s where %s = %s", SqlTable.TABLE_PLAYLIST_TRACKS_SHUFFLED.getName(), "playlist_id", localPlaylistId));
        DatabaseUtils.execSQLUsingOuterTransaction(db, sqlList);
    }

    /**
     * Runs deleteOnePlaylistByIdentUsingOuterTransaction in its own transaction. Failures are
     * rolled back and logged, never thrown.
     */
    public void deletePlaylistAsSafe(String ident) {
        synchronized (dbHelper) {
            SQLITEDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                this.deleteOnePlaylistByIdentUsingOuterTransaction(db, ident);
                db.commitTransaction();
            } catch (Throwable e) {
                db.rollbackTransaction();
                appLogger.logError(TAG, "", e);
            }
        }
    }

    /**
     * Deletes the audio orders whose _id is in the collection with one "in (...)" statement. When
     * the collection converts to an empty string, no transaction is opened and nothing runs.
     */
    public void deleteAudioOrderByIds(Collection<Long> idsToDelete) throws Throwable {
        ThreadType.checkNoVisualThread();

        synchronized (dbHelper) {
            SQLITEDatabase db = dbHelper.getWritableDatabase();
            String idsToDeleteAsStr = DatabaseUtils.convertCollectionLongToStr(idsToDelete);
            if (!StringUtils.isEmpty(idsToDeleteAsStr)) {

                try {
                    db.beginTransaction();
                    // The id list is spliced into the SQL text as produced by
                    // convertCollectionLongToStr.
                    db.execSQL(String.format("delete from %s where %s in ( %s )", SqlTable.TABLE_AUDIO_ORDER.getName(), "_id", idsToDeleteAsStr));
                    db.commitTransaction();
                } catch (Exception e) {
                    db.rollbackTransaction();
                    throw e;
                }
            }
        }
    }

    /**
     * Inserts one audio order in its own transaction and rethrows after rollback on failure.
     * Unlike the track and sound-option inserts, it binds no _id column.
     */
    public void audioOrderInsert(IAppLogger appLogger, ObjectMapper objectMapper, AudioOrder audioOrder) throws Throwable {
        ThreadType.checkNoVisualThread();

        synchronized (dbHelper) {
            SQLITEDatabase db = dbHelper.getWritableDatabase();
            try {
                db.beginTransaction();
                SQLITEStatement insertCommand = db.compileStatement(
                        "insert into " + SqlTable.TABLE_AUDIO_ORDER.getName() +
                                " (" +
                                "server_id" + ", " +
                                "local_date_time_ms" + ", " +
                                "ident_for_search_track_meta_info" + ", " +
                                "track_ident" + ", " +
                                "command_state" + ", " +
                                "failed_descr" + ", " +
                                "vip" + ", " +
                                "order_logs" +
                                ")" + "\n" +
                                "values (?, ?, ?, ?, ?, ?, ?, ?)"
                );

                AudioOrderInsertStatement audioOrderInsertStatement = new AudioOrderInsertStatement(insertCommand, appLogger, objectMapper);

                insertCommand = audioOrderInsertStatement.createBinding(audioOrder);
                insertCommand.execute();

                db.commitTransaction();
            } catch (Throwable e) {
                db.rollbackTransaction();
                throw e;
            }
        }
    }

    /**
     * Wraps savePlaylist and turns any throw into a logged error and false. savePlaylist already
     * catches its own database failures; this wrapper also covers a throw from updateTotalInfo,
     * which runs before savePlaylist's try.
     */
    public boolean savePlaylistAsSafe(AnyPlaylist anyPlaylist) {
        boolean success = false;
        try {
            success = this.savePlaylist(anyPlaylist);
        } catch (Throwable e) {
            appLogger.logError(TAG, "", e);
        }
        return success;
    }

    /**
     * Rebuilds a playlist in one transaction. It upserts its tracks, deletes any stored playlist
     * with the same ident, then inserts the playlist row, its track links and a freshly shuffled
     * order. It returns true on commit; on failure everything is rolled back and logged, and false
     * is returned.
     */
    public boolean savePlaylist(AnyPlaylist anyPlaylist) throws Throwable {
        boolean success = false;
        // Totals are recomputed on the object before anything is written.
        anyPlaylist.updateTotalInfo();

        long startTime = System.currentTimeMillis();
        String playlistIdForRemember = "";
        SQLITEDatabase db = null;

        synchronized (dbHelper) {
            try {
                db = dbHelper.getWritableDatabase();
                db.beginTransaction();

                playlistIdForRemember = anyPlaylist.getId();
                // One id counter from the tracks table serves the whole loop. It advances for
                // every track with a non-empty ident, even one that already existed and kept its
                // stored id. For example, with next id 10 and tracks A (new), B (stored as 4) and
                // C (new), A gets 10, B keeps 4 and C gets 12.
                long nextId = getDbApiRead().getNextIdUsingOutTransaction(db, SqlTable.TABLE_TRACKS.getName());

                TrackListFtPlaylistTracks tracks = anyPlaylist.getTracks();

                for (PlaylistBaseTrack item : tracks.getTrackList()
                ) {
                    String streamIdent = item.ident;
                    // Tracks with an empty ident are not saved, but they stay in tracks and reach
                    // the link and shuffle inserts below.
                    if (StringUtils.isEmpty(streamIdent)) {
                        continue;
                    }

                    item.id = nextId;
                    this.saveTrackUsingOutTransaction(db, item, nextId);

                    nextId += 1;
                }

                // The old playlist and all its links are deleted after the tracks are saved and
                // before the insert. The new playlist row's local id, returned by
                // insertPlaylistUsingOutTransaction, keys both link inserts.
                this.deleteOnePlaylistByIdentUsingOuterTransaction(db, playlistIdForRemember);

                long playlistId = this.insertPlaylistUsingOutTransaction(db, playlistIdForRemember, anyPlaylist);
                this.insertPlaylistTracksUsingOutTransaction(db, tracks, playlistId, anyPlaylist);

                FillShuffle fillShuffle = new FillShuffle(getDbApiRead().getAppLogger());
                // The shuffle gets a separate TrackList filled from the track list. The plain
                // links above were already written from tracks in its given order.
                TrackList trackListAllTracksWoShuffle = new TrackList();
                trackListAllTracksWoShuffle.addAll(tracks.getTrackList());
                TrackList tracksShuffledOnly = fillShuffle.doShuffleAsSafe(trackListAllTracksWoShuffle);

                TrackListFtPlaylistTracks trackListFtPlaylistTracksShuffled = new TrackListFtPlaylistTracks();
                trackListFtPlaylistTracksShuffled.setTrackList(tracksShuffledOnly);
                // The shuffled list is paired with the same playlist-track data as the plain
                // links, so both orders describe the same entries.
                trackListFtPlaylistTracksShuffled.setPlaylistTracks(tracks.getPlaylistTracks());

                this.insertPlaylistTrackShuffledsUsingOutTransaction(db, trackListFtPlaylistTracksShuffled, playlistId, anyPlaylist);

                db.commitTransaction();
                success = true;
            } catch (Throwable e) {
                DatabaseUtils.rollbackTransaction(db);
                appLogger.logError(TAG, "", e);
            }
            double duration = (System.currentTimeMillis() - startTime) / 1000.0;
        }

        return success;
    }

    /**
     * Wraps savePlaylistMeta so errors are logged and never reach the caller.
     */
    public void savePlaylistMetaAsSafe(AnyPlaylist anyPlaylist) {
        try {
            this.savePlaylistMeta(anyPlaylist);
        } catch (Throwable e) {
            appLogger.logError(TAG, "", e);
        }
    }

    /**
     * Appends one schedule_ad row per ad in one transaction and skips ads with an empty content
     * id. Rows are added, not replaced, so a full replacement needs the table cleared first, for
     * example by deleteSchedulesAdvertsPlaylists. The method returns true or throws after rolling
     * back.
     */
    public boolean saveScheduleAd(List<ScheduledAd> scheduledAdList) throws Throwable {
        ThreadType.checkNoVisualThread();

        boolean success = false;

        SQLITEDatabase db = null;

        synchronized (dbHelper) {

            try {
                db = dbHelper.getWritableDatabase();
                SQLITEStatement insertCommand = db.compileStatement(
                        "insert into " + SqlTable.TABLE_SCHEDULE_AD.getName() +
                                " (" +
                                "track_ident" + ", " +
                                "play_type" + ", " +
                                "start_time" + ", " +
                                "is_not_playing_in_silence" +
                                ")" + "\n" +
                                "values (?, ?, ?, ?)"
                );

                // The statement is compiled before the transaction opens. The rollback in the
                // catch is therefore guarded by the db null check, for the case where
                // getWritableDatabase itself failed.
                db.beginTransaction();

                for (ScheduledAd scheduledAd : scheduledAdList
                ) {
                    if (StringUtils.isEmpty(scheduledAd.getContentIdOrAudionId())) {
                        continue;
                    }

                    // Bindings are cleared for each row because the statement is reused. The four
                    // binds follow the column order above, and the silence flag is stored as an
                    // int through getConvertUtils.
                    insertCommand.clearBindings();

                    int i = 0;
                    insertCommand.bindString(++i, scheduledAd.getContentIdOrAudionId());
                    insertCommand.bindLong(++i, scheduledAd.getPlayType().getId());
                    insertCommand.bindLong(++i, scheduledAd.getTimestamp());
                    insertCommand.bindLong(++i, getConvertUtils().convertBooleanToInt(scheduledAd.isNotPlayingInSilence()));

                    insertCommand.execute();
                }

                db.commitTransaction();
                success = true;

            } catch (Throwable ex) {
                if (db != null) {
                    db.rollbackTransaction();
                }
                success = false;
                throw ex;
            }
        }

        return success;
    }

    /**
     * Deletes a track and every plain and shuffled playlist link that points to it, found by
     * ident. An unknown ident does nothing. The lookup runs before any statement and is not inside
     * a lock taken by this method.
     */
    public void deleteTrack(String trackIdent) throws Throwable {
        PlaylistBaseTrack ti = getTrackByIdent(trackIdent);

        if (ti != null) {
            List<String> sqlList = new ArrayList<>();
            // The link rows are listed before the track row, and all three statements go to
            // DatabaseUtils.execSQL as one list.
            sqlList.add(String.format("delete from %s where %s = %d", SqlTable.TABLE_PLAYLIST_TRACKS.getName(), "track_id", ti.id));
            sqlList.add(String.format("delete from %s where %s = %d", SqlTable.TABLE_PLAYLIST_TRACKS_SHUFFLED.getName(), "track_id", ti.id));
            sqlList.add(String.format("delete from %s where %s = %d", SqlTable.TABLE_TRACKS.getName(), "_id", ti.id));

            DatabaseUtils.execSQL(dbHelper, sqlList);
        }
    }

    /**
     * Inserts the playing-log entries through DatabaseUpdater.playingLogInsertUsingOutTransaction
     * inside this method's transaction. Any failure rolls back and rethrows.
     */
    public void playingLogInsert(List<PlayingLog> list) throws Throwable {
        synchronized (dbHelper) {
            SQLITEDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
                db.beginTransaction();
                DatabaseUpdater.playingLogInsertUsingOutTransaction(db, list);
                db.commitTransaction();
            } catch (Throwable ex) {
                DatabaseUtils.rollbackTransaction(db);
                throw ex;
            }
        }
    }

    /**
     * Deletes playing-log rows with one statement per id, run together through
     * DatabaseUtils.execSQL. An empty list returns before any SQL is built.
     */
    public void deletePlayingLogByIds(List<Long> idsToDelete) throws Throwable {
        if (CollectionUtilsFm.isEmpty(idsToDelete)) {
            return;
        }

        List<String> sqlList = new ArrayList<>();

        for (Long id : idsToDelete) {
            String sql = "delete from " + SqlTable.TABLE_PLAYING_LOG.getName()
                    + " where " + "_id" + " = "
                    + id;

            sqlList.add(sql);
        }

        DatabaseUtils.execSQL(dbHelper, sqlList);
    }

    /**
     * Appends one row to the log table holding the text, the current epoch milliseconds as the
     * date, and the content type's id.
     */
    public void addToOldLogTable(String text, ContentType contentType) throws Throwable {
        ThreadType.checkNoVisualThread();

        synchronized (dbHelper) {
            SQLITEDatabase db = null;

            try {

                db = dbHelper.getWritableDatabase();
                db.beginTransaction();
                SQLITEStatement insertLog = db.compileStatement(

                        "insert into " + SqlTable.TABLE_LOG.getName() + " (" + "\n" +
                                "text" + ", " + "\n" +
                                "date" + "," + "\n" +
                                "content_type" + ")" + "\n" +
                                "values (?, ?, ?)"
                );
                // The statement is newly compiled, so clearing its bindings changes nothing before
                // the three binds in column order.
                insertLog.clearBindings();

                int i = 0;
                insertLog.bindString(++i, text);
                insertLog.bindLong(++i, System.currentTimeMillis());
                insertLog.bindLong(++i, contentType.getId());

                insertLog.execute();
                db.commitTransaction();

            } catch (Throwable ex) {
                DatabaseUtils.rollbackTransaction(db);
                throw ex;
            }
        }
    }

    /**
     * Drops each named table if it exists. The names are concatenated exactly as given, so they
     * must be bare table names. An empty list returns early.
     */
    public void dropTables(List<String> tableNamesToDrop) throws Throwable {
        if (CollectionUtilsFm.isEmpty(tableNamesToDrop)) {
            return;
        }

        List<String> sqlList = new ArrayList<>();

        for (String tableName : tableNamesToDrop
        ) {
            String sql = "drop table if exists " + tableName;

            sqlList.add(sql);
        }

        DatabaseUtils.execSQL(dbHelper, sqlList);
    }

    /**
     * Records the result of a stored-file check for one track and saves it. It returns true when
     * the save succeeded, and false for an empty ident or any logged failure.
     */
    public boolean saveTrackInfoWhenStoCheck(String trackIdent, boolean loaded, boolean hasError) {

        boolean successSaved = false;

        if (!StringUtils.isEmpty(trackIdent)) {

            try {
                synchronized (dbHelper) {
                    PlaylistBaseTrack ti = this.getDbApiRead().getTrackByIdent(trackIdent);

                    ti.loaded = loaded;
                    // A loaded track has no error, and its real quality becomes its must-be
                    // quality. An unloaded one takes the given error flag and an empty quality
                    // descriptor.
                    if (ti.loaded) {
                        ti.hasError = false;
                        ti.trackQualityDescrReal = ti.trackQualityDescrMustBe;
                    } else {
                        ti.hasError = hasError;

                        ti.trackQualityDescrReal = new TrackQualityDescr();
                    }
                    // Both branches reset the failed-download count and time, so a check never
                    // counts as a download failure.
                    ti.countWrongDownloadTimes = 0;
                    ti.wrongDownloadTime = 0;

                    // saveTrack re-enters the dbHelper lock already held here and opens its own
                    // transaction.
                    saveTrack(ti);

                    successSaved = true;

                }
            } catch (Throwable e) {
                appLogger.logError(TAG, "", e);
            }
        }

        return successSaved;
    }

    /**
     * Applies one download outcome to a stored track, saves it and returns the updated track. It
     * returns null when the ident is empty or something failed. STO_CHECK is refused and logged,
     * and any op not handled below returns the track unchanged and unsaved.
     */
    public PlaylistBaseTrack saveTrackInfo(String trackIdent, SaveTrackOperation op, TrackQualityDescr trackQualityDescrMustBeForSuccess) {

        PlaylistBaseTrack result = null;

        if (!StringUtils.isEmpty(trackIdent)) {
            Objects.requireNonNull(op);
            try {
                if (op == SaveTrackOperation.STO_CHECK) {
                    String message = "For SaveTrackOperation.STO_CHECK use function saveTrackInfoWhenStoCheck()!!!";
                    throw new Exception(message);
                }
                synchronized (dbHelper) {
                    PlaylistBaseTrack playlistBaseTrack = getDbApiRead().getTrackByIdent(trackIdent);

                    // Operations are compared by getId() rather than by reference.
                    if (op.getId() == SaveTrackOperation.STO_LOADED.getId()) {
                        playlistBaseTrack.loaded = true;
                        playlistBaseTrack.hasError = false;

                        playlistBaseTrack.wrongDownloadTime = 0;
                        playlistBaseTrack.countWrongDownloadTimes = 0;

                        // The real quality becomes the descriptor the caller passes, which need
                        // not equal the stored must-be value.
                        playlistBaseTrack.trackQualityDescrReal = trackQualityDescrMustBeForSuccess;

                        saveTrack(playlistBaseTrack);

                    } else if (op.getId() == SaveTrackOperation.STO_TRACK_WITH_LOADING_ERROR.getId()) {

                        playlistBaseTrack.loaded = false;
                        playlistBaseTrack.hasError = true;

                        // Each loading error adds one to the failure count and stamps the current
                        // epoch milliseconds. A track that had failed twice before now has count
                        // 3.
                        playlistBaseTrack.countWrongDownloadTimes++;
                        playlistBaseTrack.wrongDownloadTime = new Date().getTime();

                        playlistBaseTrack.trackQualityDescrReal = new TrackQualityDescr();

                        saveTrack(playlistBaseTrack);

                    } else if (op.getId() == SaveTrackOperation.STO_TRACK_IS_NOT_LOADED_WO_ERRORS.getId()) {

                        // Not loaded without error clears both the error flag and the failure
                        // history, unlike the error branch above.
                        playlistBaseTrack.loaded = false;
                        playlistBaseTrack.hasError = false;

                        playlistBaseTrack.countWrongDownloadTimes = 0;
                        playlistBaseTrack.wrongDownloadTime = 0;

                        playlistBaseTrack.trackQualityDescrReal = new TrackQualityDescr();

                        saveTrack(playlistBaseTrack);
                    }
                    result = playlistBaseTrack;
                }
            } catch (Throwable e) {
                appLogger.logError(TAG, "", e);
            }
        }

        return result;
    }

    /**
     * Empties the link, shuffled-link, playlist, schedule_ad and tracks tables. Link tables come
     * first and tracks last, and the list goes as one call to DatabaseUtils.execSQL.
     */
    public void deleteSchedulesAdvertsPlaylistsTracks() throws Throwable {
        List<String> sqlList = new ArrayList<>();
        sqlList.add(String.format("delete from %s", SqlTable.TABLE_PLAYLIST_TRACKS.getName()));
        sqlList.add(String.format("delete from %s", SqlTable.TABLE_PLAYLIST_TRACKS_SHUFFLED.getName()));
        sqlList.add(String.format("delete from %s", SqlTable.TABLE_PLAYLIST.getName()));
        sqlList.add(String.format("delete from %s", SqlTable.TABLE_SCHEDULE_AD.getName()));
        sqlList.add(String.format("delete from %s", SqlTable.TABLE_TRACKS.getName()));

        DatabaseUtils.execSQL(dbHelper, sqlList);
    }

    /**
     * Same as deleteSchedulesAdvertsPlaylistsTracks but keeps the tracks table, so stored track
     * rows and their download state survive.
     */
    public void deleteSchedulesAdvertsPlaylists() throws Throwable {
        List<String> sqlList = new ArrayList<>();
        sqlList.add(String.format("delete from %s", SqlTable.TABLE_PLAYLIST_TRACKS.getName()));
        sqlList.add(String.format("delete from %s", SqlTable.TABLE_PLAYLIST_TRACKS_SHUFFLED.getName()));
        sqlList.add(String.format("delete from %s", SqlTable.TABLE_PLAYLIST.getName()));
        sqlList.add(String.format("delete from %s", SqlTable.TABLE_SCHEDULE_AD.getName()));

        DatabaseUtils.execSQL(dbHelper, sqlList);
    }

    /**
     * Inserts the flags when the work_flags table is empty; otherwise it calls
     * updateWorkFlagsUsingOuterTransaction. Both run in this method's transaction, and failure
     * rolls back and rethrows.
     */
    public void saveWorkFlags(WorkFlags workFlags) throws Throwable {
        synchronized (dbHelper) {
            SQLITEDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
                db.beginTransaction();

                // The count is read through getDbApiRead without the db handle, separately from
                // the write that follows in this transaction.
                long recCount = getDbApiRead().getRecordCountForAnyTable(SqlTable.TABLE_WORK_FLAGS.getName());

                if (recCount <= 0) {
                    insertWorkFlagsUsingOuterTransaction(db, workFlags);
                } else {
                    updateWorkFlagsUsingOuterTransaction(db, workFlags);
                }

                db.commitTransaction();
            } catch (Throwable ex) {
                DatabaseUtils.rollbackTransaction(db);
                throw ex;
            }
        }
    }

    /**
     * One delete statement per id, run together through DatabaseUtils.execSQL. An empty list
     * returns early.
     */
    public void deleteWorkFlagsByIds(List<Long> idsToDelete) throws Throwable {
        if (CollectionUtilsFm.isEmpty(idsToDelete)) {
            return;
        }

        List<String> sqlList = new ArrayList<>();

        for (Long id : idsToDelete) {
            String sql = "delete from " + SqlTable.TABLE_WORK_FLAGS.getName()
                    + " where " + "_id" + " = "
                    + id;

            sqlList.add(sql);
        }

        DatabaseUtils.execSQL(dbHelper, sqlList);
    }

    /**
     * Overwrites the four volume columns of the sound_options row whose _id matches. The binder
     * must bind the volumes in this order and the id last. Failure rolls back and rethrows.
     */
    public void soundOptionsUpdate(SoundOptions soundOptions) throws Throwable {
        ThreadType.checkNoVisualThread();

        synchronized (dbHelper) {
            SQLITEDatabase db = dbHelper.getWritableDatabase();
            try {

                SQLITEStatement updateCommand = db.compileStatement(
                        "update " + SqlTable.TABLE_SOUND_OPTIONS.getName() + " set " + "\n"
                                + "volume_general" + " = ?," + "\n" +
                                "volume_orders" + " = ?," + "\n" +
                                "volume_announces" + " = ?," + "\n" +
                                "volume_main_sound" + " = ?" + "\n" +
                                "where " + "_id" + " = ?");

                db.beginTransaction();
                SoundOptionsUpdateStatement soundOptionsUpdateStatement = new SoundOptionsUpdateStatement(updateCommand);
                updateCommand = soundOptionsUpdateStatement.createBinding(soundOptions);

                updateCommand.execute();
                db.commitTransaction();
            } catch (Throwable e) {
                db.rollbackTransaction();
                throw e;
            }
        }
    }

    /**
     * Allocates the next _id, writes it into the given object, inserts the row and returns that
     * same object. On failure it rolls back and rethrows, and the object keeps the id already set
     * on it.
     */
    public SoundOptions soundOptionsInsert(SoundOptions soundOptions) throws Throwable {
        ThreadType.checkNoVisualThread();

        SoundOptions result = null;

        synchronized (dbHelper) {
            SQLITEDatabase db = dbHelper.getWritableDatabase();
            try {
                db.beginTransaction();

                long nextId = getDbApiRead().getNextIdUsingOutTransaction(db, SqlTable.TABLE_SOUND_OPTIONS.getName());
                soundOptions.setId(nextId);

                SQLITEStatement insertCommand = db.compileStatement(

                        "insert into " + SqlTable.TABLE_SOUND_OPTIONS.getName() +
                                " (" +
                                "_id" + ", " +
                                "volume_general" + ", " +
                                "volume_orders" + ", " +
                                "volume_announces" + ", " +
                                "volume_main_sound" +
                                ")" + "\n" +
                                "values (?, ?, ?, ?, ?)"
                );

                SoundOptionsInsertStatement soundOptionsInsertStatement = new SoundOptionsInsertStatement(insertCommand);
                insertCommand = soundOptionsInsertStatement.createBinding(soundOptions);

                insertCommand.execute();
                db.commitTransaction();
                result = soundOptions;
            } catch (Throwable e) {
                db.rollbackTransaction();
                throw e;
            }
        }

        return result;
    }

    /**
     * Updates only the metadata columns of the playlist row matched by ident and leaves its links
     * alone. The caller must hold the lock and an open transaction on db.
     */
    protected void savePlaylistMetaUsingOuterTxn(SQLITEDatabase db, AnyPlaylist anyPlaylist) throws Throwable {
        ThreadType.checkNoVisualThread();

        SQLITEStatement updatePlaylist = db.compileStatement(
                "update " + SqlTable.TABLE_PLAYLIST.getName() + " set" + "\n" +
                        "name" + "=?, " + "\n" +
                        "description" + "=?, " + "\n" +
                        "shuffled" + "=?, " + "\n" +
                        "type" + "=?, " + "\n" +
                        "start_time" + "=?, " + "\n" +
                        "total_count" + "=?, " + "\n" +
                        "total_duration" + "=?, " + "\n" +
                        "total_size" + "=?, " + "\n" +
                        "last_reshuffling_time_ms" + "=? "

                        + "\n" + " where " + "ident" + "=?");

        PlaylistUpdateStatement playlistUpdateStatement = new PlaylistUpdateStatement(updatePlaylist);
        // The return of createBinding is not used. The statement executed is the one given to
        // PlaylistUpdateStatement's constructor.
        playlistUpdateStatement.createBinding(anyPlaylist);

        updatePlaylist.execute();
    }

    /**
     * Runs savePlaylistMetaUsingOuterTxn in its own transaction, rolling back and rethrowing on
     * failure.
     */
    public void savePlaylistMeta(AnyPlaylist anyPlaylist) throws Throwable {
        synchronized (dbHelper) {
            SQLITEDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();

                db.beginTransaction();

                savePlaylistMetaUsingOuterTxn(db, anyPlaylist);

                db.commitTransaction();

            } catch (Throwable e) {
                DatabaseUtils.rollbackTransaction(db);
                throw e;
            }
        }
    }

    /**
     * Replaces a stored playlist's shuffled order with a new shuffle of all its tracks and stores
     * reShuffleTimeMs as the last reshuffle time. Failures are rolled back and logged, not thrown.
     */
    public void reshuffleTracksByPlaylist(AnyPlaylist anyPlaylist, long reShuffleTimeMs) throws Throwable {
        SQLITEDatabase db = null;
        synchronized (dbHelper) {
            try {
                db = dbHelper.getWritableDatabase();
                db.beginTransaction();

                Objects.requireNonNull(anyPlaylist);
                String playlistIdent = anyPlaylist.id;

                // Tracks are read inside the transaction with TrackLoadedStateEnum.ALL, so the new
                // order is built from the playlist's full track list.
                TrackListFtPlaylistTracks tracksWOShuffle = this.loadPlaylistTracksUsingOutTxn(db, playlistIdent, TrackLoadedStateEnum.ALL, 0);

                FillShuffle fillShuffle = new FillShuffle(getDbApiRead().getAppLogger());
                TrackList shuffledTracks = fillShuffle.doShuffleAsSafe(tracksWOShuffle.getTrackList());

                TrackListFtPlaylistTracks trackListFtPlaylistTracksShuffled = new TrackListFtPlaylistTracks();
                trackListFtPlaylistTracksShuffled.setTrackList(shuffledTracks);
                trackListFtPlaylistTracksShuffled.setPlaylistTracks(tracksWOShuffle.getPlaylistTracks());

                // The local _id is needed because shuffled rows are keyed by it, not by ident. A
                // missing playlist aborts the transaction through the catch.
                String whereClause = "ident=" + toSqlTextLiteral(playlistIdent);
                Long localPlaylistId = getDbApiRead().getIdByIdentForAnyTableUsingOutTransaction(db, SqlTable.TABLE_PLAYLIST.getName(), whereClause);
                if (localPlaylistId == null) {
                    throw new Exception("OOPS! localPlaylistId is NULL Something wrong...");
                }

                this.deletePlaylistTracksShuffledByLocalIdUsingOuterTransaction(db, localPlaylistId);

                insertPlaylistTrackShuffledsUsingOutTransaction(db, trackListFtPlaylistTracksShuffled, localPlaylistId, anyPlaylist);

                // The time is set on the object before savePlaylistMetaUsingOuterTxn, so the
                // metadata update that follows carries it. The object keeps the new time even if
                // the commit fails.
                anyPlaylist.setLastReShufflingTimeMs(reShuffleTimeMs);

                this.savePlaylistMetaUsingOuterTxn(db, anyPlaylist);

                db.commitTransaction();

            } catch (Exception e) {
                DatabaseUtils.rollbackTransaction(db);
                appLogger.logError(TAG, "", e);
            }
        }
    }

    /**
     * Appends the change requests with consecutive ids starting at the table's next id, then trims
     * the table, all in one transaction. An empty list returns before the lock is taken.
     */
    public void insertRequestsToChangeContentQuality(List<RequestsToChangeContentQuality> requestsToChangeContentQualityList) throws Throwable {

        ThreadType.checkNoVisualThread();

        if (CollectionUtilsFm.isEmpty(requestsToChangeContentQualityList)) {
            return;
        }

        synchronized (dbHelper) {
            SQLITEDatabase db = dbHelper.getWritableDatabase();
            try {
                db.beginTransaction();
                long nextId = getDbApiRead().getNextIdUsingOutTransaction(db, SqlTable.TABLE_REQUESTS_TO_CHANGE_CONTENT_QUALITY.getName());

                for (RequestsToChangeContentQuality requestsToChangeContentQuality : requestsToChangeContentQualityList

                ) {
                    // A new statement is compiled and bound for each request, using the current
                    // nextId as its _id.
                    SQLITEStatement insertCommand = db.compileStatement(

                            "insert into " + SqlTable.TABLE_REQUESTS_TO_CHANGE_CONTENT_QUALITY.getName() +
                                    " (" +
                                    "_id" + ", " +
                                    "quality_content_type_id" + ", " +
                                    "content_quality_id_old" + ", " +
                                    "content_quality_id_new" +
                                    ")" + "\n" +
                                    "values (?, ?, ?, ?)"
                    );

                    RequestsToChangeContentQualityInsertStatement insertCmd = new RequestsToChangeContentQualityInsertStatement(insertCommand);
                    insertCommand = insertCmd.createBinding(requestsToChangeContentQuality, nextId);
                    insertCommand.execute();

                    nextId += 1;
                }


                List<String> sqlList = new ArrayList<>();


                // keep only the 30 newest requests per quality content type
                for (QualityContentType q : QualityContentType.values()
                ) {
                    // Newest means highest _id. With 35 rows of one type holding ids 1 to 35, the
                    // subquery keeps 6 to 35 and rows 1 to 5 are deleted; a type with 30 or fewer
                    // rows loses nothing.
                    String sql = "DELETE FROM " + SqlTable.TABLE_REQUESTS_TO_CHANGE_CONTENT_QUALITY.getName() +
                            " WHERE " + "quality_content_type_id" + " = " + q.getId() +
                            " AND " + "_id" + " NOT IN (" +
                            "    SELECT " + "_id" +
                            "    FROM " + SqlTable.TABLE_REQUESTS_TO_CHANGE_CONTENT_QUALITY.getName() +
                            "    WHERE " + "quality_content_type_id" + " = " + q.getId() +
                            "    ORDER BY " + "_id" + " DESC" +
                            "     LIMIT " + 30 +
                            ")";

                    sqlList.add(sql);
                }

                // The trim runs through the same db and transaction as the inserts, so a failure
                // rolls back both and rethrows.
                DatabaseUtils.execSQLUsingOuterTransaction(db, sqlList);

                db.commitTransaction();

            } catch (Throwable e) {
                db.rollbackTransaction();
                throw e;
            }
        }
    }

    /**
     * Deletes each request by _id, one statement per id. Unlike the other delete-by-ids methods
     * here, it has no early return for an empty list.
     */
    public void deleteRequestsToChangeContentQualityByIds(List<Long> idsToDel) throws Throwable {
        ThreadType.checkNoVisualThread();

        List<String> sqlList = new ArrayList<>();

        for (Long id : idsToDel) {
            String sql = "delete from " + SqlTable.TABLE_REQUESTS_TO_CHANGE_CONTENT_QUALITY.getName()
                    + " where " + "_id" + " = "
                    + id;

            sqlList.add(sql);
        }

        DatabaseUtils.execSQL(dbHelper, sqlList);
    }

    /**
     * Writes every quality-option column of the row whose _id matches, in one transaction. The 32
     * assignments and the final id placeholder must match QualityOptionsUpdateStatement's binding
     * order.
     */
    public void updateQualityOptions(QualityOptions qualityOptions) throws Throwable {
        ThreadType.checkNoVisualThread();

        Objects.requireNonNull(qualityOptions);

        synchronized (dbHelper) {
            SQLITEDatabase db = dbHelper.getWritableDatabase();
            try {
                db.beginTransaction();

                SQLITEStatement updateCommand = db.compileStatement(
                        "update " + SqlTable.TABLE_QUALITY_OPTIONS.getName() + " set" + "\n"

                                + "orig_low_allowed" + "=?, " + "\n"
                                + "orig_high_allowed" + "=?, " + "\n"
                                + "norm_low_allowed" + "=?, " + "\n"
                                + "norm_high_allowed" + "=?, " + "\n"

                                + "audio_orig_low_map" + "=?, " + "\n"
                                + "audio_orig_high_map" + "=?, " + "\n"
                                + "audio_norm_low_map" + "=?, " + "\n"
                                + "audio_norm_high_map" + "=?, " + "\n"
                                + "audio_default_val" + "=?, " + "\n"
                                + "audio_current_val_by_ss" + "=?, " + "\n"
                                + "audio_current_val_by_serv" + "=?, " + "\n"

                                + "video_orig_low_map" + "=?, " + "\n"
                                + "video_orig_high_map" + "=?, " + "\n"
                                + "video_norm_low_map" + "=?, " + "\n"
                                + "video_norm_high_map" + "=?, " + "\n"
                                + "video_default_val" + "=?, " + "\n"
                                + "video_current_val_by_ss" + "=?, " + "\n"
                                + "video_current_val_by_serv" + "=?, " + "\n"

                                + "audio_announces_orig_low_map" + "=?, " + "\n"
                                + "audio_announces_orig_high_map" + "=?, " + "\n"
                                + "audio_announces_norm_low_map" + "=?, " + "\n"
                                + "audio_announces_norm_high_map" + "=?, " + "\n"
                                + "audio_announces_default_val" + "=?, " + "\n"
                                + "audio_announces_current_val_by_ss" + "=?, " + "\n"
                                + "audio_announces_current_val_by_serv" + "=?, " + "\n"

                                + "video_announces_orig_low_map" + "=?, " + "\n"
                                + "video_announces_orig_high_map" + "=?, " + "\n"
                                + "video_announces_norm_low_map" + "=?, " + "\n"
                                + "video_announces_norm_high_map" + "=?, " + "\n"
                                + "video_announces_default_val" + "=?, " + "\n"
                                + "video_announces_current_val_by_ss" + "=?, " + "\n"
                                + "video_announces_current_val_by_serv" + "=? " + "\n"

                                + " where " + "_id" + "=?");

                QualityOptionsUpdateStatement updateStatement = new QualityOptionsUpdateStatement(updateCommand);

                updateCommand = updateStatement.createBinding(qualityOptions);
                updateCommand.execute();
                db.commitTransaction();

            } catch (Throwable e) {
                db.rollbackTransaction();
                throw e;
            }
        }
    }

    /**
     * Inserts only the commands whose server id has no stored record, all in one transaction.
     * Commands already stored are left as they are, not updated. The method returns true on
     * commit; otherwise it rolls back and rethrows.
     */
    public boolean insertCommandsFromLk(List<CommandsFromLk> commandsFromLkList) throws Throwable {
        ThreadType.checkNoVisualThread();

        boolean success = false;
        SQLITEDatabase db = null;

        synchronized (dbHelper) {

            try {
                db = dbHelper.getWritableDatabase();

                SQLITEStatement insertCommand = db.compileStatement(
                        "insert into " + SqlTable.TABLE_COMMANDS_FROM_LK.getName() +
                                " (" +
                                "server_id" + ", " +
                                "cmd_action" + ", " +
                                "cmd_params" + ", " +
                                "start_time_ms" + ", " +
                                "end_time_ms" + ", " +
                                "command_state" + ", " +
                                "failed_descr" + ", " +
                                "command_local_data" +
                                ")" + "\n" +
                                "values (?, ?, ?, ?, ?, ?, ?, ?)"
                );

                db.beginTransaction();

                for (CommandsFromLk item : commandsFromLkList
                ) {

                    // The existence check runs through the same db inside the open transaction,
                    // before each insert.
                    CommandsFromLk readRec = getDbApiRead().getCommandsFromLkByServerIdUsingOuterTransaction(db, item.getServerId());

                    if (readRec == null) {
                        insertCommand.clearBindings();

                        // A new binder wraps the shared statement for each row, after its bindings
                        // are cleared.
                        CommandFromLkInsertStatement insertStatement = new CommandFromLkInsertStatement(insertCommand);
                        insertStatement.createBinding(item);

                        insertCommand.execute();
                    }
                }

                db.commitTransaction();
                success = true;

            } catch (Throwable ex) {
                if (db != null) {
                    db.rollbackTransaction();
                }
                throw ex;
            }
        }

        return success;
    }

    /**
     * Rewrites every column, including server_id, of each command matched by its local _id, in one
     * transaction. An item whose _id matches no row changes nothing.
     */
    public boolean updateCommandsFromLk(List<CommandsFromLk> commandsFromLkList) throws Throwable {
        ThreadType.checkNoVisualThread();

        boolean success = false;
        SQLITEDatabase db = null;

        synchronized (dbHelper) {

            try {
                db = dbHelper.getWritableDatabase();

                SQLITEStatement updateCommand = db.compileStatement(
                        "update " + SqlTable.TABLE_COMMANDS_FROM_LK.getName() + " set " +
                                "server_id" + "=?, " +
                                "cmd_action" + "=?, " +
                                "cmd_params" + "=?, " +
                                "start_time_ms" + "=?, " +
                                "end_time_ms" + "=?, " +
                                "command_state" + "=?, " +
                                "failed_descr" + "=?, " +
                                "command_local_data" + "=? " +
                                "where " + "_id" + " = ?"
                );

                db.beginTransaction();

                for (CommandsFromLk item : commandsFromLkList
                ) {
                    updateCommand.clearBindings();

                    // The shared statement is cleared and rebound for each item, with the _id for
                    // the where clause bound by the binder.
                    CommandFromLkUpdateStatement updateStatement = new CommandFromLkUpdateStatement(updateCommand);
                    updateStatement.createBinding(item);

                    updateCommand.execute();
                }
                db.commitTransaction();
                success = true;

            } catch (Throwable ex) {
                if (db != null) {
                    db.rollbackTransaction();
                }
                throw ex;
            }
        }

        return success;
    }

    /**
     * Deletes each command by its local _id in one transaction. Failures are rolled back and
     * logged, not rethrown, and an empty list returns before the lock is taken.
     */
    public void deleteCommandsFromLk(List<CommandsFromLk> cmdsToDelete) throws Throwable {
        if (CollectionUtilsFm.isEmpty(cmdsToDelete)) {
            return;
        }

        SQLITEDatabase db = null;

        synchronized (dbHelper) {
            try {
                db = dbHelper.getWritableDatabase();
                db.beginTransaction();

                List<String> sqlList = new ArrayList<>();

                for (CommandsFromLk item : cmdsToDelete) {
                    sqlList.add(String.format("delete from %s where %s = %s", SqlTable.TABLE_COMMANDS_FROM_LK.getName(), "_id", item.getId()));
                }

                DatabaseUtils.execSQLUsingOuterTransaction(db, sqlList);
                db.commitTransaction();
            } catch (Exception ex) {
                DatabaseUtils.rollbackTransaction(db);
                appLogger.logError(TAG, "", ex);
            }
        }
    }
}
