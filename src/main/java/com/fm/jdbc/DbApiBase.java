/*
 * Reads and writes a SQLite store of tracks and playlists. It counts and sizes cached tracks,
 * looks up a track by ident, inserts playlists with their ordered and shuffled track links, writes
 * the work-flags row, and loads a playlist's tracks with an optional cached filter and row limit.
 * Public readers lock on dbHelper, open a readable database, pass it to a helper whose name ends
 * in UsingOuterTransaction, UsingOutTransaction or UsingOutTxn, and release it through
 * closeSQLITEDatabaseAsSafe. Those helpers never open or close a database, so the caller owns the
 * connection and any transaction around them. SQL is built by concatenation, and every
 * caller-supplied string is passed through escapeSqlLiteral before it goes inside quotes.
 */
package com.fm.jdbc;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fm.core.AnyPlaylist;
import com.fm.core.PlaylistBaseTrack;
import com.fm.core.PlaylistTracks;
import com.fm.core.StatInfo;
import com.fm.core.TrackInfo;
import com.fm.core.TrackListFtPlaylistTracks;
import com.fm.core.WorkFlags;
import com.fm.core.enums.AbstractPlaylistTypeStrEnum;
import com.fm.core.enums.ContentKind;
import com.fm.core.enums.ContentType;
import com.fm.core.enums.SqlTable;
import com.fm.core.enums.TrackLoadedStateEnum;
import com.fm.jdbc.mappers.PlaylistBaseTrackRowMapper;
import com.fm.jdbc.mappers.PlaylistTracksRowMapper;
import com.fm.jdbc.statement.PlaylistInsertStatement;
import com.fm.jdbc.statement.PlaylistTracksInsertStatement;
import com.fm.jdbc.statement.WorkFlagsInsertStatement;
import com.fm.jdbc.statement.WorkFlagsUpdateStatement;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.enums.DevEnum;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.core.interfaces.SQLITE;
import com.fm.libcore4all.utils.CollectionUtilsFm;
import com.fm.libcore4all.utils.ConvertUtils;
import com.fm.libcore4all.utils.SerializationUtils;
import com.fm.libcore4all.utils.StringUtils;
import com.fm.utils.DatabaseUtils;

import java.util.Collection;
import java.util.List;
import java.util.Objects;

/**
 * Subclasses supply the read and write APIs and isAndroidOS. The result of isAndroidOS decides
 * whether databases are closed after each public read.
 */
public abstract class DbApiBase {

    private final static String TAG = DbApiBase.class.getName();

    /**
     * insertPlaylistUsingOutTransaction uses the read API to get the next free playlist id.
     */
    public abstract DbApiRead getDbApiRead();
    public abstract DbApiWrite getDbApiWrite();

    /**
     * dbHelper is the source of every database handle, and the public readers also use it as their
     * lock. The fields are volatile, so a reference replaced on one thread, as setAppLogger does
     * for the logger, is seen by the others.
     */
    protected volatile SQLITE.SQLITEDatabaseHelper dbHelper;
    protected volatile IAppLogger appLogger;
    /**
     * Unlike dbHelper and appLogger, the constructor does not check this field for null, so it may
     * hold null.
     */
    protected volatile ObjectMapper objectMapper;
    /**
     * Minimum gap between two recalculations of the loaded totals, checked by
     * isEnableToReCalcTotalLoadedInfo.
     */
    protected final static int DIFF_TIME_FOR_CALC_TOTAL_LOADED_MILLIS = 60000; // 60 seconds

    /**
     * Built once at class load from the three audio content type ids, giving a fragment of the
     * form content_type_id in (a, b, c) that can be placed after a where or and.
     */
    protected final static String CONTENT_TYPE_AUDIO_FILTER = String.format("%s in (%d, %d, %d)"
            , "content_type_id"
            , ContentType.MUSIC.getId()
            , ContentType.KARAOKE.getId()
            , ContentType.AUDIO_ORDER.getId()
    );

    /**
     * Same form as the audio filter, but built from the two video content type ids.
     */
    protected final static String CONTENT_TYPE_VIDEO_FILTER = String.format("%s in (%d, %d)"
            , "content_type_id"
            , ContentType.VIDEO.getId()
            , ContentType.VIDEO_BACKGROUND.getId()
    );

    /**
     * Passing a null dbHelper or appLogger throws NullPointerException before any field is set.
     */
    public DbApiBase(SQLITE.SQLITEDatabaseHelper dbHelper
            , IAppLogger appLogger
            , ObjectMapper objectMapper) throws Throwable {
        Objects.requireNonNull(dbHelper);
        Objects.requireNonNull(appLogger);
        this.dbHelper = dbHelper;
        this.appLogger = appLogger;
        this.objectMapper = objectMapper;
    }

    abstract public boolean isAndroidOS();

    /**
     * Runs two count queries on the tracks table: all rows, and rows with loaded = 1. The result
     * is StatInfo(total, cached); for example, 120 rows of which 45 are loaded give StatInfo(120,
     * 45). Any failure is logged and the default StatInfo is returned.
     */
    public StatInfo getCachedTracksStats() {
        StatInfo statInfo = new StatInfo();
        SQLITE.SQLITEDatabase db = null;
        try {
            // Holding the dbHelper monitor keeps both counts from interleaving with other code
            // that locks the same helper.
            synchronized (dbHelper) {
                db = dbHelper.getReadableDatabase();
                // tracks
                String sqlTotalCount = " select count(*) from " + SqlTable.TABLE_TRACKS.getName();
                Long totalTracksCount = DatabaseUtils.queryForLong(db, sqlTotalCount);
                String sqlCachedTracksCount = " select count(*) from " + SqlTable.TABLE_TRACKS.getName()
                        + " where " + "loaded" + " = 1";
                Long cachedTracksCount = DatabaseUtils.queryForLong(db, sqlCachedTracksCount);
                // statInfo is replaced only after both queries succeed, so a failure on the second
                // query never returns half-filled stats.
                statInfo = new StatInfo(totalTracksCount, cachedTracksCount);
            }
        }
        catch(Throwable e) {
            appLogger.logError(TAG, "", e);
        } finally {
            closeSQLITEDatabaseAsSafe(db);
        }
        return statInfo;
    }

    /**
     * The two figures use different columns. The total sums track_size_must_be over all rows, and
     * the cached figure sums track_size_real over loaded rows only. Errors are handled the same
     * way as in getCachedTracksStats.
     */
    public StatInfo getCachedTracksSizeStats() {
        StatInfo statInfo = new StatInfo();
        SQLITE.SQLITEDatabase db = null;
        try {
            synchronized (dbHelper) {
                db = dbHelper.getReadableDatabase();
                // tracks
                String sqlTotalTracksSize = " select sum(t."
                        + "track_size_must_be" + ")  from "
                        + SqlTable.TABLE_TRACKS.getName() + " t";
                Long totalTracksSize = DatabaseUtils.queryForLong(db, sqlTotalTracksSize);
                String sqlCachedTracksSize = " select sum(t."
                        + "track_size_real" + ")  from "
                        + SqlTable.TABLE_TRACKS.getName() + " t "
                        + " where t." + "loaded" + " = 1";
                Long cachedTracksSize = DatabaseUtils.queryForLong(db, sqlCachedTracksSize);
                statInfo = new StatInfo(totalTracksSize, cachedTracksSize);
            }
        }
        catch(Throwable e) {
            appLogger.logError(TAG, "", e);
        } finally {
            closeSQLITEDatabaseAsSafe(db);
        }
        return statInfo;

    }

    // doubles single quotes so the value can be placed inside a quoted SQL literal
    private static String escapeSqlLiteral(String value) {
        // For example, O'Neil becomes O''Neil, which SQLite reads back as the original text inside
        // '...'. Null is returned unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Joins the idents as quoted, escaped literals separated by commas. For example, idents a and
     * b'c give 'a', 'b''c'. A null or empty list gives an empty string. Unlike convertIdentsToStr,
     * empty idents are not skipped here.
     */
    protected String convertTrackIdsToStr(List<PlaylistBaseTrack> tracks){
        StringBuilder sb = new StringBuilder("");
        if (! CollectionUtilsFm.isEmpty(tracks)){
            for (PlaylistBaseTrack track: tracks){
                // The separator is written only before the second and later items, so the text
                // never starts or ends with a comma.
                if (sb.length() > 0){
                    sb.append(", ");
                }
                sb.append("'" + escapeSqlLiteral(track.ident) + "'");
            }
        }
        return sb.toString();
    }

    /**
     * Same output form as convertTrackIdsToStr, but null or empty idents are dropped. For example,
     * x, "" and y give 'x', 'y'.
     */
    protected String convertIdentsToStr(List<String> idents){
        StringBuilder sb = new StringBuilder("");
        if (! CollectionUtilsFm.isEmpty(idents)){
            for (String ident: idents){
                if (! StringUtils.isEmpty(ident)) {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append("'" + escapeSqlLiteral(ident) + "'");
                }
            }
        }
        return sb.toString();
    }

    protected String getContentTypeFilterForLogTable(ContentKind contentKind){
        String result = CONTENT_TYPE_AUDIO_FILTER;
        // Any kind other than VIDEO, including null, falls back to the audio filter.
        if (contentKind == ContentKind.VIDEO){
            result =CONTENT_TYPE_VIDEO_FILTER;
        }
        return result;
    }

    /**
     * Closes only when not on Android; on Android the handle is left open. A null handle is
     * ignored, and close errors are logged rather than thrown, so the method can run in a finally
     * block without replacing the exception already in flight.
     */
    protected void closeSQLITEDatabaseAsSafe(SQLITE.SQLITEDatabase db){
        if (! isAndroidOS() && db != null){
            try {
                db.close();
            } catch(Throwable ex) {
                appLogger.logError(TAG, "", ex);
            }
        }
    }

    /**
     * Inserts one playlist row on the caller's open database and returns its _id. The id is
     * fetched first and then bound together with the playlist fields by PlaylistInsertStatement.
     * The twelve placeholders must follow the order of the column list, which that binding relies
     * on.
     */
    protected long insertPlaylistUsingOutTransaction(SQLITE.SQLITEDatabase db,
                                                    String playlistIdent,
                                                    AnyPlaylist playlist) throws Throwable {
        final SQLITE.SQLITEStatement insertPlaylist = db.compileStatement("insert into " + SqlTable.TABLE_PLAYLIST.getName() + " ("
                + "\n" + "_id"
                + ", " + "\n" + "ident"
                + ", " + "\n" + "name"
                + ", " + "\n" + "description"
                + ", " + "\n" + "shuffled"
                + ", " + "\n" + "type"
                + ", " + "\n" + "start_time"
                + ", " + "\n" + "total_count"
                + ", " + "\n" + "total_duration"
                + ", " + "\n" + "total_size"
                + ", " + "\n" + "playlist_type"
                + ", " + "\n" + "last_reshuffling_time_ms"
                + ")" + "\n"
                + "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        // The next id is read on the same database handle, so rows already inserted in the
        // caller's transaction count towards it.
        long playlistId = getDbApiRead().getNextIdUsingOutTransaction(db, SqlTable.TABLE_PLAYLIST.getName());
        PlaylistInsertStatement playlistInsertStatement = new PlaylistInsertStatement(insertPlaylist);
        playlistInsertStatement.createBinding(playlistId, playlistIdent, playlist);
        insertPlaylist.execute();
        return playlistId;
    }

    /**
     * A null or empty ident returns null without touching the database. Otherwise the lock is held
     * across open, query and close, and any error is logged and gives null.
     */
    public  PlaylistBaseTrack getTrackByIdent(String ident){
        PlaylistBaseTrack track = null;
        if (! StringUtils.isEmpty(ident)) {
            synchronized (dbHelper) {
                SQLITE.SQLITEDatabase db = null;
                try {
                    db = dbHelper.getReadableDatabase();
                    track =  getTrackByIdentUsingOuterTransaction(db, ident);
                }
                catch (Throwable e){
                    appLogger.logError(TAG, "", e);
                }
                finally {
                    closeSQLITEDatabaseAsSafe(db);
                }
            }
        }
        return track;
    }

     /**
      * Runs on the caller's database. It returns null for an empty ident or when no row matches.
      * When rows are found, their count is checked against one by DatabaseUtils before the first
      * row is returned.
      */
     public PlaylistBaseTrack getTrackByIdentUsingOuterTransaction(SQLITE.SQLITEDatabase db,
                                                               String ident) throws Throwable {
        PlaylistBaseTrack track = null;
        if (! StringUtils.isEmpty(ident)){
            // query
            String sql = String.format("select T.* " + "\n"
                            + " from " + SqlTable.TABLE_TRACKS.getName() + " T " + "\n"
                            + " where T." + "ident" + "='%s' "
                    , escapeSqlLiteral(ident));
            List<PlaylistBaseTrack> tracks = DatabaseUtils.query(db, sql, new PlaylistBaseTrackRowMapper());
            if (! CollectionUtilsFm.isEmpty(tracks)){
                DatabaseUtils.throwIncorrectResultsSizeExceptionIfNeed(tracks.size(), 1);
                track = tracks.get(0);
            }
        }
        return track;
    }

    /**
     * Writes one link row per track, in list order, into the playlist-tracks table. Each row holds
     * the playlist id, the track's id and its real playlist ident. A null or empty track list
     * writes nothing and compiles no statement.
     */
    protected void insertPlaylistTracksUsingOutTransaction
            (SQLITE.SQLITEDatabase db, TrackListFtPlaylistTracks tracks, long playlistId, AnyPlaylist playlist) throws Throwable {
        if (! CollectionUtilsFm.isEmpty(tracks.getTrackList())) {
            String tableName = SqlTable.TABLE_PLAYLIST_TRACKS.getName();
            // One compiled statement is reused for every row; createBinding rebinds all three
            // values before each execute.
            final SQLITE.SQLITEStatement insertPlaylistTrack = db.compileStatement("insert into " + tableName + " ("
                    + "playlist_id"
                    + ", " + "track_id"
                    + ", " + "real_playlist_ident"
                    + ")" + "\n"
                    + "values (?, ?, ?)");
            PlaylistTracksInsertStatement playlistTracksInsertStatement = new PlaylistTracksInsertStatement(insertPlaylistTrack);
            for (PlaylistBaseTrack track : tracks.getTrackList()) {
                Long trackId = track.id;
                // The stored row's id wins over the id the track carries. For example, a track
                // holding id 0 but stored with _id 17 is linked as 17. A track that is not in the
                // database and carries a null or non-positive id is skipped.
                PlaylistBaseTrack trackInDb = getTrackByIdentUsingOuterTransaction(db, track.ident);
                if (trackInDb != null) {
                    trackId = trackInDb.id;
                }
                if (trackId != null && trackId > 0) {
                    // The real playlist ident is resolved from the track ident, the playlist's id
                    // and type, and the playlist-track records that travel with the list.
                    String realPlaylistIdent
                            = AnyPlaylist.getRealPlaylistIdentByTrackId(track.ident, playlist.id, playlist.getPlaylistType(), tracks.getPlaylistTracks());
                    playlistTracksInsertStatement.createBinding(playlistId, trackId, realPlaylistIdent);
                    insertPlaylistTrack.execute();
                }
            }
        }
    }

    /**
     * Same steps as insertPlaylistTracksUsingOutTransaction, including the id resolution and the
     * skip rule, but the rows go into the shuffled table that
     * loadPlaylistTracksShuffledUsingOutTxn reads back.
     */
    protected void insertPlaylistTrackShuffledsUsingOutTransaction
            (SQLITE.SQLITEDatabase db
                    , TrackListFtPlaylistTracks trackListFtPlaylistTracks
                    , long playlistId
                    , AnyPlaylist playlist) throws Throwable {
        if (! CollectionUtilsFm.isEmpty(trackListFtPlaylistTracks.getTrackList())) {
            // The tracks come in the order FillShuffle built, which keeps no equal neighbours, so
            // they are stored in that order.
            String tableName = SqlTable.TABLE_PLAYLIST_TRACKS_SHUFFLED.getName();
            final SQLITE.SQLITEStatement insertPlaylistTrack = db.compileStatement("insert into " + tableName + " ("
                    + "playlist_id"
                    + ", " + "track_id"
                    + ", " + "real_playlist_ident"
                    + ")" + "\n"
                    + "values (?, ?, ?)");
            PlaylistTracksInsertStatement playlistTracksInsertStatement = new PlaylistTracksInsertStatement(insertPlaylistTrack);
            for (PlaylistBaseTrack track : trackListFtPlaylistTracks.getTrackList()) {
                Long trackId = track.id;
                PlaylistBaseTrack trackInDb = getTrackByIdentUsingOuterTransaction(db, track.ident);
                if (trackInDb != null) {
                    trackId = trackInDb.id;
                }
                if (trackId != null && trackId > 0) {
                    String realPlaylistIdent
                            = AnyPlaylist.getRealPlaylistIdentByTrackId(track.ident, playlist.id, playlist.getPlaylistType(), trackListFtPlaylistTracks.getPlaylistTracks());
                    playlistTracksInsertStatement.createBinding(playlistId, trackId, realPlaylistIdent);
                    insertPlaylistTrack.execute();
                }
            }
        }
    }

    /**
     * Returns false while the stamp is less than 60 000 ms away from now, in either direction
     * because of Math.abs, so a stamp in the future also blocks. A stamp 30 000 ms old gives
     * false; a stamp of 0 gives a huge diff and so true.
     */
    protected boolean isEnableToReCalcTotalLoadedInfo(long cachedTotalLoadedMapTimeLoc){
        boolean enable = true;
        long diff = Math.abs(System.currentTimeMillis() - cachedTotalLoadedMapTimeLoc);
        if (diff < DIFF_TIME_FOR_CALC_TOTAL_LOADED_MILLIS){
            enable = false;
        }
        return enable;
    }

    // size
    public long getSizeByTracks(List<String> trackIdents){
        // Sums getDataSize of the loaded tracks only. Each ident goes through getTrackByIdent, so
        // every lookup takes the lock and opens its own database, which is closed again off
        // Android. Unknown idents and failed lookups add 0, and a null or empty list returns 0.
        long result = 0;
        if (! CollectionUtilsFm.isEmpty(trackIdents)){
            for (String trackIdent: trackIdents){
                PlaylistBaseTrack ti = getTrackByIdent(trackIdent);
                if (ti != null && ti.loaded){
                    result += ti.getDataSize();
                }
            }
        }
        return result;
    }

    /**
     * Both sums use sizeMustBe, and cached() decides which entries also count as cached. For
     * example, sizes 10 (cached) and 5 give StatInfo(15, 10). A null or empty collection gives
     * StatInfo(0, 0).
     */
    public StatInfo getTotalAndCachedTracksSizesByTrackInfos
            (Collection<TrackInfo> collection) {
        long cachedSize = 0;
        long totalSize = 0;
        if (! CollectionUtilsFm.isEmpty(collection)){
            for (TrackInfo ti: collection){
                if (ti.cached()){
                    cachedSize += ti.sizeMustBe;
                }
                totalSize += ti.sizeMustBe;
            }
        }
        return new StatInfo(totalSize, cachedSize);
    }

    /**
     * Same as the TrackInfo version, but it uses getDataSize for both sums and the loaded flag for
     * the cached one.
     */
    public StatInfo getTotalAndCachedTracksSizes
            (Collection<PlaylistBaseTrack> collection) {
        long cachedSize = 0;
        long totalSize = 0;
        if (! CollectionUtilsFm.isEmpty(collection)){
            for (PlaylistBaseTrack ti: collection){
                if (ti.loaded){
                    cachedSize += ti.getDataSize();
                }
                totalSize += ti.getDataSize();
            }
        }
        return new StatInfo(totalSize, cachedSize);
    }

    // WorkFlags
    protected void insertWorkFlagsUsingOuterTransaction(SQLITE.SQLITEDatabase db, WorkFlags workFlags) throws Throwable {
        // The four placeholders follow the column list order. The statement returned by
        // createBinding is the one executed, which is why the variable is reassigned.
        SQLITE.SQLITEStatement insertCommand = db.compileStatement("insert into " + SqlTable.TABLE_WORK_FLAGS.getName() + " (" + "\n"
                + "last_success_sending_local_time_ms" + "," + "\n"
                + "last_success_main_publication_id" + "," + "\n"
                + "last_success_background_publication_id" + "," + "\n"
                + "last_success_last_announce_update_time_ms" + "\n"
                + " ) " + "\n"
                + " values (?, ?, ?, ?)");
        WorkFlagsInsertStatement workFlagsInsertStatement = new WorkFlagsInsertStatement(insertCommand);
        insertCommand = workFlagsInsertStatement.createBinding(workFlags);
        insertCommand.execute();
    }

    protected void updateWorkFlagsUsingOuterTransaction(SQLITE.SQLITEDatabase db, WorkFlags workFlags) throws Throwable {
        // The update has no where clause, so it rewrites those four columns on every row of the
        // work-flags table.
        SQLITE.SQLITEStatement updateCommand = db.compileStatement("update " + SqlTable.TABLE_WORK_FLAGS.getName() + " set " + "\n"
                + "last_success_sending_local_time_ms"  + " = ? " + "\n"
                + ", " + "last_success_main_publication_id" + " = ? " + "\n"
                + ", " + "last_success_background_publication_id"  + " = ? " + "\n"
                + ", " + "last_success_last_announce_update_time_ms" + " = ?" + "\n");
        WorkFlagsUpdateStatement workFlagsUpdateStatement = new WorkFlagsUpdateStatement(updateCommand);
        updateCommand = workFlagsUpdateStatement.createBinding(workFlags);
        updateCommand.execute();
    }

    /**
     * Loads a playlist's tracks on the caller's database and must not run on the visual thread.
     * The ident selects the rows: the order playlist reads the audio order table, an empty ident
     * reads every playlist, the ad ident matches playlists by type, and any other ident matches
     * one playlist.
     */
    protected TrackListFtPlaylistTracks loadPlaylistTracksUsingOutTxn(SQLITE.SQLITEDatabase db
            , String playlistIdent
            , TrackLoadedStateEnum trackLoadedStateEnum
            , int limit
    ) throws Throwable {
        ThreadType.checkNoVisualThread();
        long timeStartMs = System.currentTimeMillis();
        TrackListFtPlaylistTracks result = new TrackListFtPlaylistTracks();

        String limitSql = "";
        if (limit > 0){
            // A limit of 0 or less means no LIMIT clause; 50 gives " LIMIT 50 ".
            limitSql = String.format(" LIMIT %d ", limit);
        }

        // cached
        String notCachedSql = "";
        // ALL, and any state other than CACHED or NOT_CACHED, leaves the fragment empty. The
        // fragment starts with and, so it is appended after an existing condition.
        if (trackLoadedStateEnum != TrackLoadedStateEnum.ALL) {
            if (trackLoadedStateEnum == TrackLoadedStateEnum.CACHED) {
                notCachedSql = " and T.LOADED = 1 ";
            } else if (trackLoadedStateEnum == TrackLoadedStateEnum.NOT_CACHED) {
                notCachedSql = " and T.LOADED = 0 ";
            }
        }

        // sql
        String sql = "";
        // This branch has no where clause, so the cached filter joins the audio order join
        // condition. Only the track list is filled, because the PlaylistTracks mapper runs only in
        // the other branch.
        if (AbstractPlaylistTypeStrEnum.ORDER_PLAYLIST_ID.getId().equals(playlistIdent)){
            sql = "select " + "\n"
                    + " T.* " + ",\n"
                    + " T._id as TRACK_IDX" + "\n"
                    + " from " + SqlTable.TABLE_TRACKS.getName() + " T" + "\n"
                    + " inner join " + SqlTable.TABLE_AUDIO_ORDER.getName() + "\n"
                    + " AO on AO." + "track_ident" + "=T." + "ident" + "\n"
                    + notCachedSql + "\n"
                    + " order by TRACK_IDX ASC " + limitSql
            ;
        } else {
            String playlistWhereSql = "";
            // With no ident, the query keeps where 0=0 alone and returns the links of every
            // playlist, so a track listed in two playlists appears twice.
            if (StringUtils.isEmpty(playlistIdent)) {
                // load all
            } else if (playlistIdent.equals(AbstractPlaylistTypeStrEnum.AD_PLAYLIST_TYPE_AND_ID.getId())) {
                // Ad playlists are matched by their type column, so every playlist of that type is
                // included.
                playlistWhereSql = String.format(" and P.TYPE='%s'", AbstractPlaylistTypeStrEnum.AD_PLAYLIST_TYPE_AND_ID.getId());
            } else {
                playlistWhereSql = String.format(" and P.IDENT='%s'", escapeSqlLiteral(playlistIdent));
            }

            // Ordering by the link row's _id returns tracks in the order
            // insertPlaylistTracksUsingOutTransaction wrote them, as long as _id grows with each
            // insert.
            sql = "select " + "\n"
                    + " T.* " + ",\n"
                    + " PT._id as PLAYLIST_TRACKS_LOCAL_ID" + "\n"
                    + " , PT." + "real_playlist_ident" + "\n"
                    + " from " + SqlTable.TABLE_PLAYLIST.getName() + " P" + "\n"
                    + "    inner join " + SqlTable.TABLE_PLAYLIST_TRACKS.getName() + " PT on PT." + "playlist_id" + "=P." + "_id" + "\n"
                    + "    inner join " + SqlTable.TABLE_TRACKS.getName() + " T on T." + "_id" + "=PT." + "track_id" + "\n"
                    + " where 0=0 " + playlistWhereSql
                    + notCachedSql + "\n"
                    + " order by " + "PLAYLIST_TRACKS_LOCAL_ID" + " ASC " + limitSql
            ;

            // The same SQL runs twice, once per mapper. Within the caller's transaction both runs
            // see the same rows in the same order, so the playlist-track list and the track list
            // line up entry by entry.
            List<PlaylistTracks> playlistTracksList = DatabaseUtils.query(db, sql, new PlaylistTracksRowMapper());
            if (!CollectionUtilsFm.isEmpty(playlistTracksList)){
                result.getPlaylistTracks().addAll(playlistTracksList);
            }
        }

        // Runs for both branches; in the order-playlist branch it is the only query.
        List<PlaylistBaseTrack> tracksResult = DatabaseUtils.query(db, sql, new PlaylistBaseTrackRowMapper());
        if (!CollectionUtilsFm.isEmpty(tracksResult)){
            result.getTrackList().addAll(tracksResult);
        }

        long timeEndMs = System.currentTimeMillis();
        long diffMs = (timeStartMs - timeEndMs);
        double diffSec = (double)diffMs/1000;
        String debugMessage = DevEnum.NEED_TO_REMOVE_BEFORE_COMMIT.getName()
        + String.format(" loadPlaylistTracks.complete: trackLoadedStateEnum = %s, " +
                        " timing %.3f sec, count %d, id %s", trackLoadedStateEnum
                , diffSec
                , result.getTrackList().size()
                , playlistIdent);
        return result;
    }

    /**
     * Same filters, limit and playlist selection as loadPlaylistTracksUsingOutTxn, but it reads
     * the shuffled link table. Here the track list is filled before the playlist-track list.
     */
    protected TrackListFtPlaylistTracks loadPlaylistTracksShuffledUsingOutTxn(SQLITE.SQLITEDatabase db
            , String playlistIdent
            , TrackLoadedStateEnum trackLoadedStateEnum
            , int limit
    ) throws Throwable {
        ThreadType.checkNoVisualThread();
        long timeStartMs = System.currentTimeMillis();
        TrackListFtPlaylistTracks tracks = new TrackListFtPlaylistTracks();

        String limitSql = "";
        if (limit > 0){
            limitSql = String.format(" LIMIT %d ", limit);
        }

        // cached
        String notCachedSql = "";
        if (trackLoadedStateEnum != TrackLoadedStateEnum.ALL) {
            if (trackLoadedStateEnum == TrackLoadedStateEnum.CACHED) {
                notCachedSql = " and T.LOADED = 1 ";
            } else if (trackLoadedStateEnum == TrackLoadedStateEnum.NOT_CACHED) {
                notCachedSql = " and T.LOADED = 0 ";
            }
        }

        // sql
        String sql = "";
        // The order playlist has no shuffled rows here, so no query runs and both lists come back
        // empty.
        if (AbstractPlaylistTypeStrEnum.ORDER_PLAYLIST_ID.getId().equals(playlistIdent)){
            // no need here
        } else {
            String playlistWhereSql = "";
            if (StringUtils.isEmpty(playlistIdent)) {
                // load all
            } else if (playlistIdent.equals(AbstractPlaylistTypeStrEnum.AD_PLAYLIST_TYPE_AND_ID.getId())) {
                playlistWhereSql = String.format(" and P.TYPE='%s'", AbstractPlaylistTypeStrEnum.AD_PLAYLIST_TYPE_AND_ID.getId());
            } else {
                playlistWhereSql = String.format(" and P.IDENT='%s'", escapeSqlLiteral(playlistIdent));
            }

            // TRACK_IDX here is the shuffled link row's _id, so rows come back in the stored
            // shuffled order.
            sql = "select " + "\n"
                    + " T.* " + ",\n"
                    + " PT._id as TRACK_IDX" + " \n"
                    + " , PT." + "real_playlist_ident" + "\n"
                    + " from " + SqlTable.TABLE_PLAYLIST.getName() + " P" + "\n"
                    + "    inner join " + SqlTable.TABLE_PLAYLIST_TRACKS_SHUFFLED.getName() + " PT on PT." + "playlist_id" + "=P." + "_id" + "\n"
                    + "    inner join " + SqlTable.TABLE_TRACKS.getName() + " T on T." + "_id" + "=PT." + "track_id" + "\n"
                    + " where 0=0 " + playlistWhereSql
                    + notCachedSql + "\n"
                    + " order by TRACK_IDX ASC " + limitSql
            ;

            List<PlaylistBaseTrack> tracksResult = DatabaseUtils.query(db, sql, new PlaylistBaseTrackRowMapper());
            if (!CollectionUtilsFm.isEmpty(tracksResult)){
                tracks.getTrackList().addAll(tracksResult);
            }

            List<PlaylistTracks> playlistTracksList = DatabaseUtils.query(db, sql, new PlaylistTracksRowMapper());
            if (!CollectionUtilsFm.isEmpty(playlistTracksList)){
                tracks.getPlaylistTracks().addAll(playlistTracksList);
            }
        }

        long timeEndMs = System.currentTimeMillis();
        long diffMs = (timeStartMs - timeEndMs);
        double diffSec = (double)diffMs/1000;
        String debugMessage = DevEnum.NEED_TO_REMOVE_BEFORE_COMMIT.getName()
                + String.format(" loadPlaylistTracks.complete: trackLoadedStateEnum = %s, " +
                        " timing %.3f sec, count %d, id %s", trackLoadedStateEnum
                , diffSec
                , tracks.getTrackList().size()
                , playlistIdent);
        return tracks;
    }

    /**
     * Subclasses can override these accessors to supply other ConvertUtils or SerializationUtils
     * instances instead of the shared ones.
     */
    protected ConvertUtils getConvertUtils(){
        return ConvertUtils.getInstance();
    }

    protected SerializationUtils getSerializationUtils(){
        return SerializationUtils.getInstance();
    }

    /**
     * Because the field is volatile, code on other threads uses the new logger from its next log
     * call.
     */
    public void setAppLogger(IAppLogger appLogger){
        this.appLogger = appLogger;

    }

}
