/*
 * Read-only query layer over the app's SQLite database for playlists, tracks, audio orders,
 * scheduled ads, playing logs, settings and commands. Most public methods follow one pattern: lock
 * on the inherited dbHelper, open a readable handle, build SQL from SqlTable names with values
 * concatenated in (string values passed through escapeLiteral), map rows through DatabaseUtils and
 * a row mapper, and hand the handle to closeSQLITEDatabaseAsSafe in finally. Methods here named
 * UsingOutTransaction or UsingOuterTransaction instead take the caller's open handle and neither
 * lock nor close, so locked wrappers can combine several of them under one lock. Failures are
 * handled in two styles: many methods rethrow, while those that log through appLogger return a
 * default such as null, 0 or an empty list. The only state this class adds is a time-stamped cache
 * of per-playlist loaded totals kept by getTotalLoaded.
 */
package com.fm.jdbc;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fm.core.AnyPlaylist;
import com.fm.core.AudioOrder;
import com.fm.core.CommandsFromLk;
import com.fm.core.ConfigSetting;
import com.fm.core.ExportTrackInfo;
import com.fm.core.OrderTrackCache;
import com.fm.core.PlayingLog;
import com.fm.core.PlayingLogTime;
import com.fm.core.PlaylistBaseTrack;
import com.fm.core.QualityOptions;
import com.fm.core.RequestsToChangeContentQuality;
import com.fm.core.ScheduledAd;
import com.fm.core.SoundOptions;
import com.fm.core.TotalLoadedInfo;
import com.fm.core.TrackCache;
import com.fm.core.TrackListFtPlaylistTracks;
import com.fm.core.WorkFlags;
import com.fm.core.enums.AbstractPlaylistTypeStrEnum;
import com.fm.core.enums.AudioOrderCommandStateEnum;
import com.fm.core.enums.ContentKind;
import com.fm.core.enums.PlaylistTypeEnum;
import com.fm.core.enums.SqlTable;
import com.fm.core.enums.TrackLoadedStateEnum;
import com.fm.jdbc.mappers.AudioOrderRowMapper;
import com.fm.jdbc.mappers.CommandFromLkRowMapper;
import com.fm.jdbc.mappers.ConfigSettingRowMapper;
import com.fm.jdbc.mappers.ExportTrackInfoRowMapper;
import com.fm.jdbc.mappers.LongRowMapper;
import com.fm.jdbc.mappers.PlayingLogRowMapper;
import com.fm.jdbc.mappers.PlaylistBaseTrackRowMapper;
import com.fm.jdbc.mappers.PlaylistRowMapper;
import com.fm.jdbc.mappers.QualityOptionsRowMapper;
import com.fm.jdbc.mappers.RequestsToChangeContentQualityRowMapper;
import com.fm.jdbc.mappers.ScheduleAdRowMapper;
import com.fm.jdbc.mappers.SoundOptionsRowMapper;
import com.fm.jdbc.mappers.StringRowMapper;
import com.fm.jdbc.mappers.TotalLoadedInfoRowMapper;
import com.fm.jdbc.mappers.WorkFlagsRowMapper;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.core.interfaces.SQLITE;
import com.fm.libcore4all.core.interfaces.SQLITE.SQLITECursor;
import com.fm.libcore4all.core.interfaces.SQLITE.SQLITEDatabase;
import com.fm.libcore4all.utils.CollectionUtilsFm;
import com.fm.libcore4all.utils.ConvertUtils;
import com.fm.libcore4all.utils.FilesUtilsAll;
import com.fm.libcore4all.utils.StringUtils;
import com.fm.utils.DatabaseUtils;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * dbHelper, appLogger and objectMapper are inherited through DbApiBase, and dbHelper doubles as
 * the monitor for every synchronized block here, so these reads are serialized against any other
 * code that locks the same helper.
 */
public abstract class DbApiRead extends DbApiBase {

    /**
     * Log tag passed to every appLogger call in this class; it is the full name of this class even
     * when a subclass instance does the logging.
     */
    private static final String TAG = DbApiRead.class.getName();

    /**
     * Filled only by getTotalLoaded. A published map is never mutated: a fresh map is built and
     * the reference swapped, and volatile makes the new map visible to other threads without
     * taking the dbHelper lock.
     */
    private volatile HashMap<String, TotalLoadedInfo> cachedTotalLoadedMap = new HashMap<>();
	/**
	 * Epoch milliseconds of the last successful recalculation, starting at 0 before any has run;
	 * it is the value handed to isEnableToReCalcTotalLoadedInfo.
	 */
	private volatile long cachedTotalLoadedMapTimeMs = 0;

    /**
     * Passes the helper, logger and mapper straight to DbApiBase; both cache fields already have
     * initializers, so nothing else is set up here.
     */
    public DbApiRead(SQLITE.SQLITEDatabaseHelper dbHelper, IAppLogger fmLogger, ObjectMapper objectMapper) throws Throwable {
       super(dbHelper,fmLogger, objectMapper);
    }


    /**
     * Looks up one order by its server-side id. The id is concatenated as a number, so a null
     * serverId yields "server_id = null", which SQL never treats as true. The appLogger and
     * objectMapper parameters shadow the inherited fields and are the ones handed to the row
     * mapper. Any failure is rethrown after the handle goes to closeSQLITEDatabaseAsSafe.
     */
    public AudioOrder getAudioOrderByServerId(final IAppLogger appLogger, final ObjectMapper  objectMapper, Long serverId) throws Throwable {
        ThreadType.checkNoVisualThread();
        AudioOrder audioOrder =null;
        synchronized (dbHelper) {
            SQLITEDatabase db =null;
            try {
                db =   dbHelper.getReadableDatabase();
                String sql = "select * from " + SqlTable.TABLE_AUDIO_ORDER.getName() +
                        " where " + "server_id" +
                        " = " +     serverId;
                audioOrder = DatabaseUtils.queryForObject(db,sql,new AudioOrderRowMapper(appLogger,objectMapper));
            } catch (Throwable ex) {
                throw ex;
            } finally {
                closeSQLITEDatabaseAsSafe(db);
            }
        }
        return audioOrder;
    }



    /**
     * Same shape as getAudioOrderByServerId but keyed by the local _id column; a null id likewise
     * builds "_id = null" and matches no row.
     */
    public AudioOrder  getAudioOrderById(final IAppLogger appLogger,  final ObjectMapper objectMapper,  Long id) throws Throwable {
        ThreadType.checkNoVisualThread();
        AudioOrder audioOrder =null;
        synchronized (dbHelper) {
            SQLITEDatabase db =null;
            try {
                db =   dbHelper.getReadableDatabase();
                String sql = "select * from " +  SqlTable.TABLE_AUDIO_ORDER.getName() +
                        " where _id = " +     id;
                audioOrder = DatabaseUtils.queryForObject(db,sql,new AudioOrderRowMapper(appLogger,objectMapper));
            } catch (Throwable ex) {
                throw ex;
            } finally {
                closeSQLITEDatabaseAsSafe(db);
            }
        }
        return audioOrder;
    }


    /**
     * Returns orders whose command_state is in the given set, VIP orders first (vip DESC) and then
     * by ascending server_id within each group. When convertValuesToStr yields an empty string, no
     * query runs and the empty list created at entry is returned. Errors from the query are
     * rethrown.
     */
    public List<AudioOrder> getAudioOrderByStates(final IAppLogger appLogger,  final ObjectMapper  objectMapper,  List<AudioOrderCommandStateEnum>  states) throws Throwable {
        ThreadType.checkNoVisualThread();
        List<AudioOrder> resultList =new ArrayList<>();
        String valuesAsStr = AudioOrderCommandStateEnum.convertValuesToStr(states);
        if ( StringUtils.isEmpty(valuesAsStr) ==false) {
            String sql = "select * from " +SqlTable.TABLE_AUDIO_ORDER.getName()+
                    " where " + "command_state" +
                    " in ( " + valuesAsStr + " )  " +
                    "order by " +
                    "vip" + " DESC , " +
                    "server_id";
            synchronized (dbHelper) {
                SQLITEDatabase db = null;
                try {
                    db = dbHelper.getReadableDatabase();
                    resultList = DatabaseUtils.query(db, sql, new AudioOrderRowMapper(appLogger, objectMapper));
                } catch (Throwable ex) {
                    throw ex;
                } finally {
                    closeSQLITEDatabaseAsSafe(db);
                }
            }
        }
        return resultList;
    }


    /**
     * Predicts the next AUTOINCREMENT id of the table from sqlite_sequence, which holds the last
     * id handed out per table. Example: seq 41 gives 42; a table with no sequence row gives null,
     * converted to 0, so 1. It runs on the caller's handle without locking or closing, so the read
     * belongs in the same outer transaction as the insert that uses the id; nothing is reserved by
     * reading it.
     */
    public long getNextIdUsingOutTransaction(SQLITEDatabase db, String table) throws Throwable {
        // The table name sits inside a single-quoted literal, so escapeLiteral doubles any single
        // quote in it.
        String sql = "select seq from sqlite_sequence WHERE name = '" + escapeLiteral(table, "'") + "'";
        Long result = DatabaseUtils.queryForLong(db,sql);
        result =   ConvertUtils.getInstance().convertNullToZeroLong(result);
        result =   result + 1L;
        return result;
    }


    /**
     * Standalone form of getNextIdUsingOutTransaction with the same seq + 1 arithmetic, but it
     * takes the lock, opens its own handle and wraps the read in a transaction. Failures inside
     * the try are logged rather than thrown, the transaction is rolled back, and result is
     * returned as it stood, which is 0 when the query itself failed.
     */
    public long getNextId(String table) {
        Long result=  0L;
        synchronized (dbHelper) {
            SQLITEDatabase db = null;
            try {
                db = dbHelper.getReadableDatabase();
                db.beginTransaction();
                String sql = "select seq from sqlite_sequence WHERE name = '" + escapeLiteral(table, "'") + "'";
                result = DatabaseUtils.queryForLong(db,sql);
                result =   ConvertUtils.getInstance().convertNullToZeroLong(result) + 1L;
                db.commitTransaction();
            } catch (Throwable ex) {
                appLogger.logError(TAG, "", ex);
                DatabaseUtils.rollbackTransaction(db);
            } finally {
                closeSQLITEDatabaseAsSafe(db);
            }
        }
        return result;
    }




    /**
     * Runs "select _id from <table> where <where>" on the caller's handle. Both table and where
     * are pasted in verbatim, so the caller must pass a complete condition with any literals
     * already quoted and escaped; nothing is locked or closed here.
     */
    public Long  getIdByIdentForAnyTableUsingOutTransaction(SQLITEDatabase db, String table, String where) throws Throwable {
        String sql = "select _id from " + table +
                " where "  +  where;
        Long  result = DatabaseUtils.queryForLong(db,sql);
        return result;
    }


   /**
    * Loads every track linked to the order playlist id through the private loader (all states,
    * limit 0 as every caller in this class passes) and wraps them in a new OrderTrackCache.
    * Because the private loader logs and swallows query failures, a failed read gives a cache
    * built from an empty TrackListFtPlaylistTracks instead of an exception.
    */
   public  OrderTrackCache  loadAllOrderTracks(TrackLoadedStateEnum trackLoadedStateEnum) throws Throwable {
       TrackListFtPlaylistTracks orderTracks = loadPlaylistTracks(AbstractPlaylistTypeStrEnum.ORDER_PLAYLIST_ID.getId(), trackLoadedStateEnum,0);
       OrderTrackCache orderTrackCache = new OrderTrackCache();
       orderTrackCache.clear();
       orderTrackCache.add(orderTracks.getTrackList());
       return orderTrackCache;
   }


    /**
     * Replaces the playlist's track list in place and returns the same object. A query failure is
     * logged inside the private loader and leaves the playlist holding an empty
     * TrackListFtPlaylistTracks, not its previous tracks.
     */
    public AnyPlaylist  loadPlaylistTracks(AnyPlaylist playlist) throws Throwable {
        playlist.setTracks(loadPlaylistTracks(playlist.getId(), TrackLoadedStateEnum.ALL,0));
        return playlist;
    }

    /**
     * Query errors are already swallowed below, so this catch mainly absorbs the visual-thread
     * check, which runs outside the loader's try, and failures in getId or setTracks; the same
     * playlist object is returned either way.
     */
    public AnyPlaylist  loadPlaylistTracksAsSafe(AnyPlaylist playlist)  {
        try {
            loadPlaylistTracks(playlist);
        } catch (Throwable ex) {
            getAppLogger().logError(TAG,"",ex);
        }
        return playlist;
    }



    /**
     * Fills the separate shuffled-track slot from loadPlaylistTracksShuffled, leaving the ordinary
     * track list untouched.
     */
    public AnyPlaylist  loadPlaylistTracksShuffledToPlaylist(AnyPlaylist playlist) throws Throwable {
        playlist.setShuffledTracks(loadPlaylistTracksShuffled(playlist.getId(), TrackLoadedStateEnum.ALL,0));
        return playlist;
    }

    /**
     * The reassignment does not change which object is returned, because the callee returns its
     * own argument; the caller gets the same instance whether or not an error was logged.
     */
    public AnyPlaylist  loadPlaylistTracksShuffleAsSafe(AnyPlaylist playlist) {
        try {
            playlist =  loadPlaylistTracksShuffledToPlaylist(playlist);
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
        return playlist;
    }


    /**
     * Gives subclasses and the mapper constructions here, such as PlayingLogRowMapper and
     * CommandFromLkRowMapper, the inherited logger.
     */
    protected IAppLogger getAppLogger() {
        return appLogger;
    }

    protected ObjectMapper getObjectMapper() {
        return objectMapper;
    }

    /**
     * Doubles every occurrence of the quote character so the value can sit inside a literal
     * delimited by it: with "'" the value Rock'n'Roll becomes Rock''n''Roll. A null value returns
     * null, which string concatenation at the call sites then writes as the four letters null
     * between the quotes.
     */
    private static String escapeLiteral(String value, String quote) {
        return value == null ? null : value.replace(quote, quote + quote);
    }


    /**
     * Returns the playlist whose ident matches, or null for an empty ident. ORDER BY _id puts the
     * oldest row first if several share the ident. Errors are logged and swallowed here, so a
     * failed read also returns null despite the throws clause; only the visual-thread check can
     * still throw. The mapper gets null instead of a cache map.
     */
    public AnyPlaylist getPlaylistByIdent(String playlistIdent) throws Throwable {
        ThreadType.checkNoVisualThread();
         AnyPlaylist playlist =null;
        if ( !StringUtils.isEmpty(playlistIdent)) {
            synchronized (dbHelper) {
                SQLITEDatabase db =null;
                try {
                    String sql = "select * from " +SqlTable. TABLE_PLAYLIST.getName()+
                            " where " + "ident" +
                            " = '" +  escapeLiteral(playlistIdent, "'") + "' ORDER BY "
                            + "_id";
                    db =   dbHelper.getReadableDatabase();
                    playlist = DatabaseUtils.queryForObject(db, sql, new PlaylistRowMapper(null));
                } catch (Throwable ex) {
                      appLogger.logError(TAG, "", ex);
                } finally {
                    closeSQLITEDatabaseAsSafe(db);
                }
            }
        }
        return playlist;
    }



    /**
     * Fetches playlists whose ident is in the list built by convertIdentsToStr, ordered by _id. An
     * empty list string or a logged failure returns null, not an empty list. The cast to List<T>
     * is unchecked, so a type mismatch shows up only when the caller reads an element as T.
     */
    public  <T extends AnyPlaylist>  List<T>  getPlaylistsByIdents(List<String> playlistIdents)  throws Throwable {
        ThreadType.checkNoVisualThread();
        List<AnyPlaylist> result =null;
        String identsAsStr = convertIdentsToStr(playlistIdents);
        if ( !StringUtils.isEmpty(identsAsStr)) {
            synchronized (dbHelper) {
                SQLITEDatabase db =null;
                try {
                    String sql = "select * from " + SqlTable.TABLE_PLAYLIST.getName()+
                            " where " + "ident" +
                            " in ( " +   identsAsStr + " ) ORDER BY "
                            + "_id";
                    db =   dbHelper.getReadableDatabase();
                    result = DatabaseUtils.query(db, sql, new PlaylistRowMapper(null));
                } catch (Throwable ex) {
                    appLogger.logError(TAG, "", ex);
                } finally {
                    closeSQLITEDatabaseAsSafe(db);
                }
            }
        }
        return (List<T> ) result;
    }



    /**
     * Reloads every playlist into the caller's map and returns that same map. The mapper receives
     * the map while it still holds the previous entries; the map is cleared only after the query
     * returns, so on a failure it keeps its old contents. Entries are keyed by getId(), and with
     * ORDER BY _id a later row overwrites an earlier one that gives the same id. The lock is
     * released before the handle is closed in the outer finally.
     */
    public HashMap<String,AnyPlaylist> getAllPlaylists(HashMap<String,AnyPlaylist> cachedPlaylists){
        SQLITEDatabase db = null;
        try  {
            synchronized (dbHelper) {
                db = dbHelper.getReadableDatabase();
                String sql = "select * from " + SqlTable.TABLE_PLAYLIST.getName() +
                        " ORDER BY "  + "_id";
                 List<AnyPlaylist> readedPlaylists = DatabaseUtils.query(db, sql, new PlaylistRowMapper(cachedPlaylists)) ;
                cachedPlaylists.clear();
                if (CollectionUtilsFm.isEmpty(readedPlaylists)== false){
                    for (AnyPlaylist playlist:readedPlaylists ){
                        cachedPlaylists.put(playlist.getId(),playlist);
                    }
                }
            }
        }  catch (Throwable e) {
            appLogger.logError(TAG, "", e);
        } finally {
                closeSQLITEDatabaseAsSafe(db);
        }
        return cachedPlaylists;
    }



    /**
     * Returns scheduled ads whose start_time lies in the closed range, since BETWEEN includes both
     * ends: with 1000 and 2000, ads starting at exactly 1000 or 2000 are included. Rows come back
     * in _id order with only the four selected columns. Failures are logged and the empty list
     * created at entry is returned.
     */
    public List<ScheduledAd> loadScheduleAd(long timeStart, long timeEnd) {
        long startTime  = System.currentTimeMillis();
        List<ScheduledAd> scheduledAdList = new ArrayList<>();
        SQLITEDatabase db = null;
        try {
            synchronized (dbHelper) {
                db = dbHelper.getReadableDatabase();
                String sql = "select track_ident, play_type, start_time, is_not_playing_in_silence\n" +
                        "from " + SqlTable.TABLE_SCHEDULE_AD.getName() + "\n" +
                        "where " + "start_time" + " BETWEEN %d and %d\n" +
                        "order by " + "_id" + " ASC";
                // The two %d placeholders take timeStart then timeEnd in that order; both are
                // numbers, so no quoting is needed.
                sql = String.format(sql, timeStart, timeEnd);
                scheduledAdList = DatabaseUtils.query(db, sql, new ScheduleAdRowMapper());
            }
        } catch (Throwable e) {
            appLogger.logError(TAG,"",e);
        } finally {
            closeSQLITEDatabaseAsSafe(db);
        }
        return scheduledAdList;
    }




    /**
     * Looks up the local _id of a track by ident, with single quotes in the ident doubled; errors
     * are rethrown after the handle goes to closeSQLITEDatabaseAsSafe.
     */
    public Long getTrackIdByIdent(String streamIdent) throws Throwable {
        Long id =null;
        synchronized (dbHelper) {
            SQLITEDatabase db =null;
            try {
                db =   dbHelper.getReadableDatabase();
                 String sql = "select _id from "+SqlTable.TABLE_TRACKS.getName()+
                              " where " +   "ident" +
                        " = '"+   escapeLiteral(streamIdent, "'") + "'" ;
                id = DatabaseUtils.queryForLong(db,sql);
            } catch (Throwable ex) {
                throw ex;
            } finally {
                closeSQLITEDatabaseAsSafe(db);
            }
        }
        return id;
   }




    /**
     * Shared loader behind the public playlist-track methods: takes the lock, delegates the query
     * to loadPlaylistTracksUsingOutTxn with the caller's state filter and limit, and closes the
     * handle. The visual-thread check runs before the try and so throws to the caller, while query
     * failures are logged and leave result as the empty list created at entry.
     */
    private TrackListFtPlaylistTracks loadPlaylistTracks(String playlistIdent, TrackLoadedStateEnum trackLoadedStateEnum, int limit) throws Throwable {

        ThreadType.checkNoVisualThread();
        TrackListFtPlaylistTracks result = new TrackListFtPlaylistTracks();
        SQLITEDatabase db = null;
        try {
            synchronized (dbHelper) {
                db = dbHelper.getReadableDatabase();
                result =   loadPlaylistTracksUsingOutTxn(db,playlistIdent,trackLoadedStateEnum,limit);
            }
        } catch (Throwable e) {
            appLogger.logError(TAG, "", e);
        } finally {
            closeSQLITEDatabaseAsSafe(db);
        }
        return result;
    }



    /**
     * Same contract as loadPlaylistTracks but delegates to loadPlaylistTracksShuffledUsingOutTxn;
     * on failure the empty TrackListFtPlaylistTracks created at entry is returned.
     */
    private TrackListFtPlaylistTracks loadPlaylistTracksShuffled(String playlistIdent, TrackLoadedStateEnum trackLoadedStateEnum, int limit) throws Throwable {
         ThreadType.checkNoVisualThread();
         TrackListFtPlaylistTracks tracks =new TrackListFtPlaylistTracks();
         SQLITEDatabase db = null;
          try {
            synchronized (dbHelper) {
                db = dbHelper.getReadableDatabase();
                tracks = loadPlaylistTracksShuffledUsingOutTxn(db,playlistIdent,trackLoadedStateEnum,limit);
            }
         } catch (Throwable e) {
              appLogger.logError(TAG, "", e);
          } finally {
               closeSQLITEDatabaseAsSafe(db);
          }
         return tracks;
    }



    /**
     * Returns only the playlist's tracks in the NOT_CACHED state, with limit passed through to the
     * private loader; the visual-thread check therefore runs twice, here and in that loader.
     */
    public ArrayList<PlaylistBaseTrack>  loadNotCachedTracks(String playListIdent, int limit) throws Throwable {
          ThreadType.checkNoVisualThread();
          return loadPlaylistTracks(playListIdent,TrackLoadedStateEnum.NOT_CACHED,limit).getTrackList();
    }

 

    /**
     * Counts tracks with loaded > 0 linked to the playlist with this ident, resolved through two
     * nested IN subqueries: ident to playlist _id, playlist _id to track_id, then the track rows.
     * Because the outer query counts track rows rather than links, a track linked twice to the
     * playlist is counted once, and tracks of every playlist sharing the ident are included. An
     * empty ident returns 0 without touching the database.
     */
    public Long getLoadedTracksCountByPlaylistIdent(String playlistIdent) throws Throwable {
        Long count = 0L;
        if ( !StringUtils.isEmpty(playlistIdent)) {
            synchronized (dbHelper) {
                String sql = " select count(*) from " + SqlTable.TABLE_TRACKS.getName()+
                                       " where " + "_id" +
                        " in (select " + "track_id" +
                        " from " + SqlTable.TABLE_PLAYLIST_TRACKS.getName()+
                        " where " + "playlist_id" +
                        " in (select " + "_id" +
                        " from " +SqlTable.TABLE_PLAYLIST.getName()+
                        " where " + "ident" + " = '" + escapeLiteral(playlistIdent, "'") + "')   )   " +
                        "AND " + "loaded" + " >0";
                SQLITEDatabase db = null;
                try {
                    db = dbHelper.getReadableDatabase();
                    count = DatabaseUtils.queryForLong(db,sql);
                } catch (Throwable ex) {
                    throw ex;
                } finally {
                    closeSQLITEDatabaseAsSafe(db);
                }
            }
        }
        return count;
    }


    /**
     * Loads track rows, optionally filtered by cache state; a null state throws
     * NullPointerException from Objects.requireNonNull before the lock is taken, and query errors
     * are rethrown.
     */
    public List<PlaylistBaseTrack> getAllTracks(TrackLoadedStateEnum trackLoadedStateEnum) throws Throwable {
        ThreadType.checkNoVisualThread();
        Objects.requireNonNull(trackLoadedStateEnum);
        List<PlaylistBaseTrack> result = new ArrayList<>();
        synchronized (dbHelper) {
            String sql = "select * from " +SqlTable.TABLE_TRACKS.getName()+" t";
            // ALL adds no WHERE; CACHED selects loaded = 1 and NOT_CACHED selects loaded = 0. Any
            // other enum value falls through both branches and also returns every track. CACHED
            // here matches exactly 1, whereas getLoadedTracksCountByPlaylistIdent uses loaded > 0.
            if ( trackLoadedStateEnum != TrackLoadedStateEnum.ALL){
                   if (  trackLoadedStateEnum == TrackLoadedStateEnum.CACHED){
                        sql +=  " where t."  + "loaded" + " = 1";
                   } else
                   if (  trackLoadedStateEnum == TrackLoadedStateEnum.NOT_CACHED){
                        sql +=  " where t."  + "loaded" + " = 0";
                   }
            }
            SQLITEDatabase db =null;
            try {
                 db =   dbHelper.getReadableDatabase();
                result = DatabaseUtils.query(db,sql,new PlaylistBaseTrackRowMapper());
            } catch (Throwable ex) {
                throw ex;
            } finally {
                closeSQLITEDatabaseAsSafe(db);
            }
        }
        return result;
    }



    /**
     * Throws a plain Exception when CollectionUtilsFm.isEmpty reports the list empty, so a
     * deletion check never runs against an empty exclusion set.
     */
    protected void checkPlaylistsToDelSize(List<? extends AnyPlaylist> playlistsToDel)  throws Exception {
        if ( CollectionUtilsFm.isEmpty(playlistsToDel) ){
             throw (new Exception("Unavailable value: playlistsToDel.size() ==0. Something wrong !!" ));
        }
    }



    /**
     * True when at least one scheduled-ad row references the ident; an empty ident returns false
     * without a query. It uses the caller's handle with no lock, which lets isTrackBelongToAdvert
     * and isTrackEnableToDel call it inside their own locked section.
     */
    protected boolean isTrackBelongToAdvertUsingOutTransaction(SQLITEDatabase db,String trackIdent)  throws Throwable {
        boolean belong =false;
        if ( !StringUtils.isEmpty(trackIdent) ) {
            String sql2 = "select count(*) from " + SqlTable.TABLE_SCHEDULE_AD.getName() +
                    " sa where " +  "track_ident" +
                    " = '"+   escapeLiteral(trackIdent, "'") + "'";
            Long   countOfScheduleAd = DatabaseUtils.queryForLong(db,sql2);
            if (countOfScheduleAd >0){
                  belong=true;
            }
        }
        return belong;
    }


    /**
     * Locked wrapper around isTrackBelongToAdvertUsingOutTransaction; the empty-ident test is
     * repeated here so no handle is opened for it. Errors are rethrown.
     */
    public boolean isTrackBelongToAdvert(String trackIdent) throws Throwable {
           boolean belong =false;
           if (StringUtils.isEmpty(trackIdent) == false ) {
               synchronized (dbHelper) {
                   SQLITEDatabase db =null;
                   try {
                      db =   dbHelper.getReadableDatabase();
                      belong = isTrackBelongToAdvertUsingOutTransaction(db,trackIdent);
                   } catch (Throwable ex) {
                       throw ex;
                   } finally {
                       closeSQLITEDatabaseAsSafe(db);
                   }
               }
           }
            return belong;
     }



    /**
     * A track may be deleted only when it has no playlist link outside the playlists being deleted
     * and no scheduled ad references it. Example: a track linked to playlists A and B, with only A
     * being deleted, counts one link to B and stays; deleting both A and B counts 0 and, with no
     * ad, returns true. The size guard runs first, so an empty list throws even for an empty
     * ident; an empty ident otherwise returns false.
     */
    public boolean isTrackEnableToDel(List<? extends AnyPlaylist> playlistsToDel, String trackIdent)  throws Throwable {
        boolean enable =false;
        checkPlaylistsToDelSize(playlistsToDel);
        if (    StringUtils.isEmpty(trackIdent) == false )  {
            synchronized(dbHelper)         {
                String strOfIdents =   AnyPlaylist.convertPlaylistsToStrOfIdent(playlistsToDel);
                // If the ident matches no track, the subquery yields NULL and "track_id = NULL"
                // matches nothing, so the count is 0 and only the advert check decides. Both
                // checks share one handle under one lock.
                String sql1 = "select count(*) from " + SqlTable.TABLE_PLAYLIST_TRACKS.getName() +
                        " pt where  pt." + "track_id" +
                        " = (select tt."  + "_id" +
                        " from " + SqlTable.TABLE_TRACKS.getName()  +
                        " tt where tt." + "ident"  +
                        " = '"+   escapeLiteral(trackIdent, "'") + "') AND  pt."  +
                        "playlist_id" +   " not in " +
                        "(select p."  + "_id" +
                        " from " + SqlTable.TABLE_PLAYLIST.getName() +
                        " p  where p." + "ident"  +
                        " in (" + strOfIdents  + "))";
                SQLITEDatabase db =null;
                try {
                    db =   dbHelper.getReadableDatabase();
                    Long countInPlaylistTracks = DatabaseUtils.queryForLong(db,sql1);
                    boolean belongToAdvert     = isTrackBelongToAdvertUsingOutTransaction(db,trackIdent);
                    if  (  countInPlaylistTracks <= 0 && belongToAdvert ==false )  {
                        enable =true;
                    }
                } catch (Throwable ex) {
                    throw ex;
                } finally {
                    closeSQLITEDatabaseAsSafe(db);
                }
            }
        }
        return enable;
    }



    /**
     * All playing-log rows, oldest first by _id; errors are rethrown.
     */
    public List<PlayingLog> getAllPlayingLogs() throws Throwable {
        List<PlayingLog>result = new ArrayList<>();
        synchronized (dbHelper) {
            String sql = "select * from " +SqlTable.TABLE_PLAYING_LOG.getName()+  " order by " + "_id" +" ASC";
            SQLITEDatabase db =null;
            try {
                db =   dbHelper.getReadableDatabase();
                result = DatabaseUtils.query(db,sql,new PlayingLogRowMapper(getAppLogger() ));
            } catch (Throwable ex) {
                throw ex;
            } finally {
                closeSQLITEDatabaseAsSafe(db);
            }
        }
        return result;
    }


    /**
     * Row count of any table through DatabaseUtils.getRecordCount with an empty where part; errors
     * are logged and give 0, so 0 can mean either an empty table or a failed read.
     */
    public long  getRecordCountForAnyTable(String tableName  )   {
        long result =0 ;
        synchronized (dbHelper) {
            SQLITEDatabase db =null;
            try {
                 db =  dbHelper.getReadableDatabase();
                result =   DatabaseUtils.getRecordCount(db,tableName,"");
            } catch (Throwable e) {
                appLogger.logError(TAG, "", e);
             } finally {
                closeSQLITEDatabaseAsSafe(db);
            }
        }
        return result;
    }


    /**
     * Reports audio and video playing time and the larger as the max. Example: audio 90000 ms and
     * video 120000 ms give maxTime 120000; on equal totals the audio value is kept, which is the
     * same number. Each sum is read under its own lock, so a log row written in between can make
     * the two totals come from different moments. A sum whose query fails is logged by that method
     * and comes back as 0.
     */
    public PlayingLogTime  getMaxPlayingTimeOfAudioAndVideo()   {
           long  totalAudioRecordTimeMillis = getDbApiRead().getPlayingLogSumTimeMillisByContentKindAsSafe(ContentKind.AUDIO);
           long  totalVideoRecordTimeMillis = getDbApiRead().getPlayingLogSumTimeMillisByContentKindAsSafe(ContentKind.VIDEO);
           long  resultMillis               =totalAudioRecordTimeMillis;
           if (totalVideoRecordTimeMillis > resultMillis){
               resultMillis =totalVideoRecordTimeMillis;
           }

         PlayingLogTime playingLogTime = new PlayingLogTime();
         playingLogTime.setMaxTime(resultMillis);
         playingLogTime.setTotalAudioRecordTimeMillis(totalAudioRecordTimeMillis);
         playingLogTime.setTotalVideoRecordTimeMillis(totalVideoRecordTimeMillis);
         return playingLogTime;
    }


    /**
     * Sums record_duration_sec over the playing log, adding a where clause only when
     * getContentTypeFilterForLogTable returns a non-empty condition, then converts seconds to
     * milliseconds. Example: rows of 30 and 60 seconds sum to 90, returned as 90000. Failures are
     * logged and leave result at 0.
     */
    public long  getPlayingLogSumTimeMillisByContentKindAsSafe(ContentKind contentKind)   {
        long result=  0;
        synchronized (dbHelper) {
            SQLITEDatabase db =null;
            try {
                 db =   dbHelper.getReadableDatabase();
                String whereSql = getContentTypeFilterForLogTable(contentKind);
                String query ="select SUM(" + "record_duration_sec" + ") "  +
                                    "from " +  SqlTable.TABLE_PLAYING_LOG.getName() ;
                if ( !StringUtils.isEmpty(whereSql)) {
                    query =   query + String.format("\nwhere %s",whereSql);
                }
                result =   DatabaseUtils.queryForLong(db,query);
                // The SQL sum stays in whole seconds; the millisecond value is what
                // getMaxPlayingTimeOfAudioAndVideo compares and stores.
                result =  result * 1000;
            } catch (Throwable e) {
                appLogger.logError(TAG, "", e);
            } finally {
                closeSQLITEDatabaseAsSafe(db);
            }
        }
        return result;
    }



    /**
     * Row count of the playing log for one content kind, with the filter string passed directly to
     * getRecordCount as its where part; failures are logged and give 0.
     */
    public long  getPlayingLogRecsCountByContentKindAsSafe(ContentKind contentKind)   {
        long result =0 ;
        synchronized (dbHelper) {
            SQLITEDatabase db =null;
            try {
                db =   dbHelper.getReadableDatabase();
                String whereSql = getContentTypeFilterForLogTable(contentKind);
                result =   DatabaseUtils.getRecordCount(db,SqlTable.TABLE_PLAYING_LOG.getName(),whereSql);
            } catch (Throwable e) {
                appLogger.logError(TAG, "", e);
             } finally {
                closeSQLITEDatabaseAsSafe(db);
            }
        }
        return result;
    }



    /**
     * Returns up to portion rows of the given kind, starting from the smallest _id: with portion
     * 100, the 100 oldest matching rows. The filter is always placed after where here, so the kind
     * passed in must be one for which getContentTypeFilterForLogTable yields a condition. Failures
     * are logged and an empty list is returned.
     */
    public List<PlayingLog> getPlayingLogsByContentKindFtPortion(ContentKind  contentKind, long portion) throws Throwable {
        List<PlayingLog>result = new ArrayList<>();
        synchronized (dbHelper) {
            SQLITEDatabase db =null;
            try {
                db =   dbHelper.getReadableDatabase();
                String sql = "select * from " + SqlTable.TABLE_PLAYING_LOG.getName() +
                        "\n" +
                        " where " +  getContentTypeFilterForLogTable(contentKind) +
                        "\n" +
                        "order by " + "_id" + " ASC " +
                        String.format(" LIMIT %d ",portion);
                result = DatabaseUtils.query(db,sql,new PlayingLogRowMapper(getAppLogger() ));
            } catch (Throwable e) {
                appLogger.logError(TAG, "", e);
             } finally {
                closeSQLITEDatabaseAsSafe(db);
            }
        }
        return result;
    }


    /**
     * Exports ident, name and artist of every track in one playlist plus the link row's _id as
     * TRACK_IDX, sorted by that index. The inner joins drop links whose track or playlist row is
     * missing. Failures are logged and an empty list is returned.
     */
    public  List<ExportTrackInfo>  exportPlaylistTracks(String playlistIdent) {
        List<ExportTrackInfo>  result = new ArrayList<>();
        SQLITEDatabase db =null;
        try {
            synchronized (dbHelper) {
                db =   dbHelper.getReadableDatabase();
                // The ident is placed inside double quotes here, so escapeLiteral doubles double
                // quotes instead of single ones.
                String playlistWhereSql = String.format(" P.IDENT="   + "\"%s\"",escapeLiteral(playlistIdent, "\""));
                String sql  =   "select T." + "ident"       + ",\n" +
                        "T."        + "name"        + ",\n" +
                        "T."        + "artist"      + ",\n" +
                        "PT._id as TRACK_IDX\n" +
                        "from "     + SqlTable.TABLE_PLAYLIST.getName()           + " P\n" +
                        "      inner join " +  SqlTable.TABLE_PLAYLIST_TRACKS.getName() + " PT on PT." +  "playlist_id" +
                        " = P._id\n" +
                        "      inner join " +  SqlTable.TABLE_TRACKS.getName()  + " T on T._id = PT." + "track_id" + "\n" +
                        " where " + playlistWhereSql + "\n" +
                        "order by TRACK_IDX ASC ";
                 result = DatabaseUtils.query(db, sql, new ExportTrackInfoRowMapper());
            }
         } catch (Throwable ex) {
            appLogger.logError(TAG, "", ex);
          } finally {
               closeSQLITEDatabaseAsSafe(db);
        }
        return result;
    }



    /**
     * Exports ident, name and artist of every track by name ascending, regardless of playlist
     * membership or cache state; failures are logged and an empty list is returned.
     */
    public List<ExportTrackInfo> exportAllTracks() {
          List<ExportTrackInfo>  result = new ArrayList<>();
          SQLITEDatabase  db =null;
          try {
              synchronized (dbHelper) {
                  db =   dbHelper.getReadableDatabase();
                   String sql =   "select T." + "ident"       + ",\n" +
                                        "T."        + "name"        + ",\n" +
                                        "T."        + "artist"      + "\n" +
                                        "from "     + SqlTable.TABLE_TRACKS.getName()       + " T\n" +
                                        "order by " +   "name"  +    " ASC ";
                  result = DatabaseUtils.query(db, sql, new ExportTrackInfoRowMapper());
              }
          } catch (Throwable ex) {
              appLogger.logError(TAG, "", ex);
          } finally {
              closeSQLITEDatabaseAsSafe(db);
          }
        return result;
    }


     /**
      * Loads one track by local _id, formatted with %d so no quoting applies; a failure is logged
      * and returns null.
      */
     public PlaylistBaseTrack getTrackById(long ID) {
           PlaylistBaseTrack track = null;
           SQLITEDatabase db =null;
           try {
               synchronized (dbHelper) {
                   db =   dbHelper.getReadableDatabase();
                   String sql = "select  T.*" + " \n" +
                                " from " + SqlTable.TABLE_TRACKS.getName() + " T\n" +
                                " where T." + "_id" + "=%d";
                   sql = String.format(sql, ID);
                   track = DatabaseUtils.queryForObject(db, sql, new PlaylistBaseTrackRowMapper());
               }
           } catch(Throwable e){
               appLogger.logError(TAG, "", e);
           } finally {
               closeSQLITEDatabaseAsSafe(db);
           }
        return track;
    }


    /**
     * Searches name_and_artist for the lower-cased text as a substring: "Rock" becomes the pattern
     * %rock%. A % or _ inside the text is not escaped and so acts as a LIKE wildcard. Results are
     * sorted by name and capped at limit. A null condition fails inside the try and is logged,
     * giving an empty list. The elapsed time is logged whether or not the query succeeded.
     */
    public List<PlaylistBaseTrack> loadFindTracks(String condition, int limit) {
        long time = System.currentTimeMillis();
        List<PlaylistBaseTrack> result = new ArrayList<>();
        String nameAndArtistCondition;
        // Stays empty for the whole method, so the query never adds a content-type filter.
        String contentTypeCondition = "";
        synchronized (dbHelper) {
            SQLITEDatabase  db =null;
            try {
                 db =   dbHelper.getReadableDatabase();
                // double quotes are doubled so the search text stays inside the quoted literal
                nameAndArtistCondition = "%" + condition.toLowerCase().replace("\"", "\"\"") + "%";
                String sql =   "select  T.*" + " \n" +
                        "from " +    SqlTable.TABLE_TRACKS.getName() + " T" + "\n" +
                        "where T." + "name_and_artist" + " like \"%s\" " + contentTypeCondition + "\n" +
                        "order by " + "name" + " ASC LIMIT %d";
                sql =  String.format(sql, nameAndArtistCondition, limit);
                result = DatabaseUtils.query(db, sql, new PlaylistBaseTrackRowMapper());
            } catch (Throwable ex) {
              appLogger.logError(TAG, "", ex);
             } finally {
                closeSQLITEDatabaseAsSafe(db);
            }
        }
        // Example: 1234 ms elapsed is logged as "timing 1.234 sec".
        long difference =   (System.currentTimeMillis() - time) ;
        appLogger.info(TAG, String.format("loadFindTracks.complete: timing %.3f sec", (difference / 1000.0d)));
        return result;
    }



    /**
     * Finds tracks that reach no existing playlist: the two LEFT JOINs keep every track, and P._id
     * is null where no link row exists or the link points to a missing playlist. A track gets one
     * result row per such unmatched link, so it is listed even when another of its links reaches a
     * real playlist. Failures are logged and an empty list is returned.
     */
    public List<PlaylistBaseTrack> loadNoPlaylistTracks() {
        List<PlaylistBaseTrack> result = new ArrayList<>();
        synchronized (dbHelper) {
            SQLITEDatabase db = null;
            try  {
                db =   dbHelper.getReadableDatabase();
                String sql =    "select T.* " + "\n" +
                    "from " +     SqlTable.TABLE_TRACKS.getName()           + " T" + "\n" +
                    "      left join " + SqlTable.TABLE_PLAYLIST_TRACKS.getName() + " PT on PT." + "track_id" + " = T." + "_id" + "\n" +
                    "      left join " + SqlTable.TABLE_PLAYLIST.getName()        + " P on P."  +  "_id"      + " = PT."  + "playlist_id" + "\n" +
                    "where P." + "_id" + " is null";
                result = DatabaseUtils.query(db,sql, new PlaylistBaseTrackRowMapper());
            } catch (Throwable ex) {
                appLogger.logError(TAG, "", ex);
            } finally {
                closeSQLITEDatabaseAsSafe(db);
            }
        }
        return result;
    }


    /**
     * Returns orders still IN_WORK or IN_WORK_DELIVERED whose local_date_time_ms is older than now
     * minus the timeout. Example: 600 seconds becomes 600000 ms, so at now = 5,000,000 ms only
     * orders stamped before 4,400,000 ms qualify. Multiplying by 1000L widens to long first, so a
     * large second count does not overflow int. Errors are rethrown.
     */
    public List<AudioOrder> getAllOutdatedAudioOrders(final IAppLogger appLogger, final ObjectMapper  objectMapper, int outdateTimeInSec) throws Throwable {
        ThreadType.checkNoVisualThread();
        String stateIdsAsStr = AudioOrderCommandStateEnum.convertValuesToStr(Arrays.asList(AudioOrderCommandStateEnum.IN_WORK, AudioOrderCommandStateEnum.IN_WORK_DELIVERED));
        long outdateTimeInMs = outdateTimeInSec * 1000L;
        long checkTime = System.currentTimeMillis() - outdateTimeInMs;
        String sql = "select * from "  + SqlTable.TABLE_AUDIO_ORDER.getName()
                + " where " +
                "command_state"
                + " in ("
                + stateIdsAsStr + ")"
                + " and ("
                + "local_date_time_ms"
                + ") < "
                + checkTime;
        List<AudioOrder> audioOrderList = null;
        synchronized (dbHelper) {
            SQLITEDatabase db =null;
            try {
                 db =   dbHelper.getReadableDatabase();
                audioOrderList = DatabaseUtils.query(db,sql, new AudioOrderRowMapper(appLogger,objectMapper));
            } catch (Throwable ex) {
                throw ex;
            } finally {
                closeSQLITEDatabaseAsSafe(db);
            }
        }
        return audioOrderList;
    }


    /**
     * Picks the next playable orders: in-work states, VIP first then lowest server_id, at most
     * limit rows, and only when a track row with the order's track_ident exists. The appLogger
     * parameter shadows the field, so the error path logs through this.appLogger while the mapper
     * gets the parameter. After a failed query the error is logged and the empty list assigned at
     * the start of the try is returned.
     */
    public List<AudioOrder>  getNextOrderTrackToPlay(final IAppLogger appLogger, final ObjectMapper objectMapper, boolean tryPlayOnlineForOrders, int limit) {
        List<AudioOrder> resultList =null;
        SQLITEDatabase db =null;
        try {
              resultList =new ArrayList<>();
              String valuesAsStr = AudioOrderCommandStateEnum.convertValuesToStr(Arrays.asList(AudioOrderCommandStateEnum.IN_WORK, AudioOrderCommandStateEnum.IN_WORK_DELIVERED));
              if ( StringUtils.isEmpty(valuesAsStr) ==false) {
                   // Without online play the order's track must also be cached (loaded > 0); with
                   // tryPlayOnlineForOrders the condition is dropped, so an order qualifies as
                   // soon as its track row exists.
                   String loadedTracksFactor = " AND t." + "loaded" + " > 0 ";
                   if (tryPlayOnlineForOrders) {
                       loadedTracksFactor = " ";
                   }
                   String sql = "select * from "+
                                SqlTable.TABLE_AUDIO_ORDER.getName()+
                               " ao  where ao." +
                               "command_state" +
                               " in ( " + valuesAsStr + " )  " +
                               "AND (select count(t."+
                               "_id"+
                               ") from " + SqlTable.TABLE_TRACKS.getName()+
                               " t  where t." +   "ident"+
                               " = ao." +  "track_ident" +
                               loadedTracksFactor +
                               " ) > 0 order by ao."+
                               "vip"+
                               " DESC, ao." +
                               "server_id"+
                               " ASC LIMIT " + limit;
                  // The SQL is assembled before the lock is taken, so only the query runs under
                  // dbHelper.
                  synchronized (dbHelper) {
                       db = dbHelper.getReadableDatabase();
                       resultList = DatabaseUtils.query(db, sql, new AudioOrderRowMapper(appLogger, objectMapper));
                   }
              }
         } catch (Throwable e) {
            this.appLogger.logError(TAG, "getNextOrderTrackToPlay() failed ", e);
         } finally {
             closeSQLITEDatabaseAsSafe(db);
        }
        return resultList;
    }



    /* Получить реальный playlist_id по track.ident и  playlist.ident*/
    public  String   getRealPlaylistId(PlaylistBaseTrack track, AnyPlaylist playlist) throws Throwable {
         // Returns real_playlist_ident from the first link row that joins the track's ident to the
         // playlist's ident, or null when track or playlist is null or no link exists. The track
         // ident is read from the ident field and the playlist ident from getId(), both with
         // single quotes doubled. Errors are rethrown.
         ThreadType.checkNoVisualThread();
          String realPlaylistIdent =null;
          if (track !=null &&   playlist !=null) {
              String sql = "select  pt." +   "real_playlist_ident"  +" FROM " +
                      SqlTable.TABLE_PLAYLIST_TRACKS.getName() + " pt  WHERE pt."  + "track_id" +
                              " = (select t." + "_id" +" from " + SqlTable.TABLE_TRACKS.getName() +
                              " t where t." + "ident" + " = '" + escapeLiteral(track.ident, "'") + "') AND pt." +
                              "playlist_id" + " = (select tp." + "_id" + " from " +
                              SqlTable.TABLE_PLAYLIST.getName() + " tp where tp." + "ident" + " = '" +
                              escapeLiteral(playlist.getId(), "'") + "')";
                  synchronized (dbHelper) {
                      SQLITEDatabase db = null;
                      try {
                          db = dbHelper.getReadableDatabase();
                          List<String> playlistIdents = DatabaseUtils.query(db, sql, new StringRowMapper());
                          if ( CollectionUtilsFm.isEmpty(playlistIdents) ==false){
                               realPlaylistIdent =  playlistIdents.get(0);
                          }
                      }  catch (Throwable ex) {
                           throw ex;
                      } finally {
                        closeSQLITEDatabaseAsSafe(db);
                       }
                   }
            }
         return  realPlaylistIdent;
    }



    /**
     * Maps ident to track_size_must_be for tracks that reach no existing playlist, using the same
     * LEFT JOIN pattern as loadNoPlaylistTracks, and that no recent audio order names. Example:
     * 3600 seconds becomes 3,600,000 ms, so an order stamped ten minutes ago protects its track
     * while one stamped two hours ago does not. A track with several unmatched links appears once
     * because the map is keyed by ident. Errors are rethrown.
     */
    public  Map<String,Long> getUnusedTracks(int unusedOrderTrackLifeTimeInSeconds) {
             HashMap<String,Long> tracks  = new HashMap();
             synchronized(dbHelper)
             {
                   SQLITEDatabase db =null;
                   try {
                        db =   dbHelper.getReadableDatabase();
                        long orderTrackLifeTime  = unusedOrderTrackLifeTimeInSeconds *1000L;
                        long checkTime = System.currentTimeMillis() - orderTrackLifeTime;
                        // Orders stamped after checkTime protect their tracks through this
                        // subquery. By SQL NOT IN rules, a null track_ident among those orders
                        // makes the NOT IN test never true, and the map then comes back empty.
                        final String actualTrackIdents = "select track_ident from "+
                                 SqlTable.TABLE_AUDIO_ORDER.getName()+
                                 " where "+ "local_date_time_ms"+" > "+checkTime;
                        String sql =
                                "select T." +   "ident"       + ", T." +
                                "track_size_must_be"    + "\n" +
                                "from " +   SqlTable.TABLE_TRACKS.getName()                + " T" +  "\n" +
                                "      left join " + SqlTable.TABLE_PLAYLIST_TRACKS.getName()        +  " PT on PT." +  "track_id" +
                                        " = T." +  "_id"  + "\n" +
                                "      left join "  + SqlTable.TABLE_PLAYLIST.getName()             +  " P on P." +
                                        "_id" + " = PT." + "playlist_id"+"\n" +
                                "where P." +   "_id" + " is null and T."  +  "ident" +
                                        " NOT IN (" + actualTrackIdents + ")";
                        // The cursor is read by hand instead of through a row mapper. The do-while
                        // reads the current row before its first moveToNext, so it relies on
                        // prepareCursor having placed the cursor on a row. The inner finally
                        // closes the cursor before the outer finally closes the database.
                        SQLITECursor cursor =null;
                        try {
                              cursor =  db.rawQuery(sql);
                              if (DatabaseUtils.prepareCursor(cursor)) {
                                  do {
                                          String trackIdent = cursor.getString(cursor.getColumnIndex("ident"));
                                          long trackSizeMustBe  = cursor.getLong(cursor.getColumnIndex("track_size_must_be"));
                                          tracks.put(trackIdent,trackSizeMustBe) ;
                                  } while (cursor.moveToNext());
                            }
                          } finally {
                              FilesUtilsAll.getInstance().safeCloseCloseable(new Closeable[]{cursor});
                          }
                      } catch (Throwable ex) {
                           throw ex;
                      } finally {
                        closeSQLITEDatabaseAsSafe(db);
                      }
             }

             return tracks;

    }


    /**
     * Orders for any of the given tracks whose state is in states. An empty track list, or an
     * empty string from convertTrackIdsToStr, returns an empty list without a query; errors are
     * rethrown.
     */
    public  List<AudioOrder>  getAudioOrderByTracks(final IAppLogger appLogger,  final ObjectMapper objectMapper, List<PlaylistBaseTrack> tracks, List<AudioOrderCommandStateEnum> states) throws Throwable {
        ThreadType.checkNoVisualThread();
        List<AudioOrder> resultList = new ArrayList<>();
        if ( CollectionUtilsFm.isEmpty(tracks) ==false) {
            String idents = convertTrackIdsToStr(tracks);
            if ( StringUtils.isEmpty(idents)  ==false) {
                String statesAsStr = AudioOrderCommandStateEnum.convertValuesToStr(states);
                String sql = "select * from " +SqlTable.TABLE_AUDIO_ORDER.getName()+
                        " where " + "track_ident" +
                        " in ( " + idents + " )  and " + "command_state" +
                        " in (" + statesAsStr  +")";
                synchronized (dbHelper) {
                    SQLITEDatabase db =null;
                    try {
                        db =   dbHelper.getReadableDatabase();
                        resultList = DatabaseUtils.query(db,sql,new AudioOrderRowMapper(appLogger,objectMapper));
                    } catch (Throwable ex) {
                        throw ex;
                    } finally {
                        closeSQLITEDatabaseAsSafe(db);
                    }
                }
            }
        }
        return resultList;
    }


    /**
     * Builds a TrackCache from every track linked to the ad playlist id; as with
     * loadAllOrderTracks, a swallowed query failure gives a cache built from an empty track list.
     */
    public TrackCache loadAllAnnounceTracks() throws Throwable {
        TrackListFtPlaylistTracks adTracks = loadPlaylistTracks(AbstractPlaylistTypeStrEnum.AD_PLAYLIST_TYPE_AND_ID.getId(), TrackLoadedStateEnum.ALL,0);
        TrackCache cache = new TrackCache();
        cache.add(adTracks.getTrackList());
        return cache;
    }




    /**
     * Per-playlist totals of cached tracks, served from the shared cache unless
     * isEnableToReCalcTotalLoadedInfo allows a refresh for the stored timestamp or forceRecalc is
     * set. The returned map is the live cached instance, so callers share it. The decision and the
     * swap are not under one lock, so two threads may both recompute; whichever finishes last sets
     * the cache.
     */
    public Map<String,TotalLoadedInfo> getTotalLoaded(boolean forceRecalc) {
        boolean enableToReCalc = isEnableToReCalcTotalLoadedInfo(cachedTotalLoadedMapTimeMs);
        if (enableToReCalc || forceRecalc) {
            long time = System.currentTimeMillis();
            HashMap<String, TotalLoadedInfo> map = new HashMap<>();
            SQLITEDatabase db =null;
            try {
                synchronized (dbHelper) {
                    db = dbHelper.getReadableDatabase();
                    // Groups tracks with loaded = 1 by playlist ident, summing loaded as a count
                    // of cached tracks and track_size_real as their size. Example: three cached
                    // tracks of sizes 5, 7 and 8 in one playlist give total_loaded 3 and
                    // total_size 20. A track linked to two playlists counts in both groups, and
                    // tracks with no playlist fall into a group whose ident is null, which HashMap
                    // accepts as a key.
                    String sql = "select P." + "ident" + ", sum(T." +
                            "loaded" + ") as total_loaded, sum(T." +
                            "track_size_real" + ") as total_size\n" +
                            "from " + SqlTable.TABLE_TRACKS.getName() + " T\n" +
                            "  left join " + SqlTable.TABLE_PLAYLIST_TRACKS.getName() + " PT on PT." +
                            "track_id" + " = T." + "_id" + "\n" +
                            "  left join " + SqlTable.TABLE_PLAYLIST.getName() + " P on P." +
                            "_id" + " = PT." + "playlist_id" + "\n" +
                            "where T." + "loaded" + " = 1" + "\n" +
                            " group by P." + "ident";
                     List<TotalLoadedInfo> totalLoadedInfos =   DatabaseUtils.query(db,sql,new TotalLoadedInfoRowMapper());
                    if (CollectionUtilsFm.isEmpty(totalLoadedInfos) ==false) {
                        for (TotalLoadedInfo totalLoadedInfo:totalLoadedInfos){
                             map.put(totalLoadedInfo.playlistIdent,totalLoadedInfo);
                        }
                    }
                }
                // The cache and its timestamp are replaced only after a successful read; on
                // failure the catch skips both assignments, so the old map and time stay and a
                // later call can retry.
                this.cachedTotalLoadedMap = map;
                this.cachedTotalLoadedMapTimeMs = System.currentTimeMillis();
            } catch (Throwable e) {
                appLogger.logError(TAG, "", e);
            } finally {
                closeSQLITEDatabaseAsSafe(db);
            }
        }
        return cachedTotalLoadedMap;
    }


    /**
     * Idents of playlists whose type is not among the ids from getIdsForTypeSchedules; errors are
     * rethrown.
     */
    public  List<String>    getPlaylistIdentsToDelete() throws Throwable {
         ThreadType.checkNoVisualThread();
         List<String> playlistsIdentsToDel =new ArrayList<>();
         List<String> playlistsTypes = AbstractPlaylistTypeStrEnum.getIdsForTypeSchedules();
         String playlistTypesAsStr = StringUtils.join(playlistsTypes, ", ",true);
         String sql = "select ident from "+
                      SqlTable.TABLE_PLAYLIST.getName()+
                      " where " + "type" +
                       " not in ( "  + playlistTypesAsStr + " ) ";
         synchronized (dbHelper)
         {
             SQLITEDatabase db =null;
             try {
                 db =   dbHelper.getReadableDatabase();
                 playlistsIdentsToDel =  DatabaseUtils.query(db,sql, new StringRowMapper());
             } catch (Throwable ex) {
               throw ex;
           } finally {
                closeSQLITEDatabaseAsSafe(db);
           }
        }
        return playlistsIdentsToDel;
   }


    /**
     * Playlists whose type is in the given set. The cast of the mapper's list to List<T> is
     * unchecked, so T must match what PlaylistRowMapper builds for those rows; errors are
     * rethrown.
     */
    public  <T extends AnyPlaylist>  List<T>  getPlaylistsByTypes(List<AbstractPlaylistTypeStrEnum>    types) throws Throwable {
        ThreadType.checkNoVisualThread();
        List<T> playlists = new ArrayList<>();
        List<String> playlistsTypes = AbstractPlaylistTypeStrEnum.getIdsByTypes(types);
        String playlistTypesAsStr   = StringUtils.join(playlistsTypes, ", ",true);
        String sql                  = "select * from "+
                                       SqlTable.TABLE_PLAYLIST.getName()+
                                      " where "   + "type" +
                                      " in ( "  + playlistTypesAsStr + " ) ";
        synchronized (dbHelper) {
            SQLITEDatabase db =null;
             try {
                  db =   dbHelper.getReadableDatabase();
                  playlists = (List<T>) DatabaseUtils.query(db,sql, new PlaylistRowMapper(null));
            } catch (Throwable ex) {
                 throw ex;
            } finally {
                 closeSQLITEDatabaseAsSafe(db);
            }
        }
        return playlists;
    }


    /**
     * Runs the given SQL through ConfigSettingRowMapper with the inherited logger and mapper. It
     * takes an open handle and no lock, so callers must hold dbHelper themselves, as
     * getConfigSettingAsSafe does.
     */
    protected List<ConfigSetting> getListOfConfigSettingWrapper(  SQLITEDatabase db, String sql) throws Throwable {
          List<ConfigSetting> configSettingList     = DatabaseUtils.query(db,sql,new ConfigSettingRowMapper(getAppLogger(),getObjectMapper()));
          return configSettingList;
    }


    /**
     * Reads the single config row. With limit 1 the list holds 0 or 1 rows, so the size check
     * fails only on an empty table. The visual-thread check sits inside the try here, so a call
     * from the wrong thread is logged and returns null instead of throwing, like any other
     * failure.
     */
    public ConfigSetting getConfigSettingAsSafe() {
        ConfigSetting result            = null;
         synchronized (dbHelper) {
            SQLITEDatabase db =null;
            try {
                ThreadType.checkNoVisualThread();
                db =   dbHelper.getReadableDatabase();
                String sql = "select * from " +SqlTable.TABLE_CONFIG.getName()+" limit 1";
                List<ConfigSetting> configSettingList=  getListOfConfigSettingWrapper(db,sql);
                if ( configSettingList.size() != 1){
                    String message = "Wrong table size: configSettingList.size() != 1. Check Config table in database. It should contain 1 row.";
                      throw (new Exception(message));
                }
                result = configSettingList.get(0);
            } catch (Throwable ex) {
                appLogger.logError(TAG,"",ex);
            } finally {
                closeSQLITEDatabaseAsSafe(db);
            }
        }
        return result;
    }


    /**
     * All work-flag rows by ascending _id; errors are rethrown.
     */
    public List<WorkFlags> getAllWorkFlags() throws Throwable {
        List<WorkFlags> result = new ArrayList<>();
        synchronized (dbHelper) {
            String sql = "select * from " + SqlTable.TABLE_WORK_FLAGS.getName()+ " order by " + "_id" + " ASC";
            SQLITEDatabase db =null;
            try {
                db =   dbHelper.getReadableDatabase();
                result = DatabaseUtils.query(db,sql,new WorkFlagsRowMapper());
            } catch (Throwable ex) {
                throw ex;
            } finally {
                closeSQLITEDatabaseAsSafe(db);
            }
        }
        return result;
    }




    /**
     * Every sound-options row, unfiltered; any failure, the visual-thread check included, is
     * logged and returns null rather than an empty list.
     */
    public  List<SoundOptions> getSoundOptionsAsSafe() {
        List<SoundOptions>  result = null;
        synchronized (dbHelper) {
            SQLITEDatabase db =null;
            try {
                ThreadType.checkNoVisualThread();
                db =   dbHelper.getReadableDatabase();
                String sql = "select * from " + SqlTable.TABLE_SOUND_OPTIONS.getName();
                result =   DatabaseUtils.query(db, sql, new SoundOptionsRowMapper());
            } catch (Throwable ex) {
                appLogger.logError(TAG,"",ex);
            } finally {
                closeSQLITEDatabaseAsSafe(db);
            }
        }
        return result;
    }


    /**
     * Uses the caller's open handle and takes no lock, so callers such as
     * getSoundOptionsAsSafeById run it while holding dbHelper.
     */
    protected List<SoundOptions> getListOfSoundOptionsWrapper(SQLITEDatabase  db, String sql) throws Throwable {
        List<SoundOptions> soundOptionsList = DatabaseUtils.query(db, sql, new SoundOptionsRowMapper());
        return soundOptionsList;
    }


    /**
     * Reads the sound-options row with this _id and requires exactly one. A null id builds "_id =
     * null", which matches nothing and so ends in the size error; that and every other failure are
     * logged and return null.
     */
    public  SoundOptions getSoundOptionsAsSafeById(Long id) {
        SoundOptions result = null;
        synchronized (dbHelper) {
            SQLITEDatabase db =null;
            try {
                ThreadType.checkNoVisualThread();
                db =   dbHelper.getReadableDatabase();
                String sql = "select * from " +   SqlTable.TABLE_SOUND_OPTIONS.getName()+
                        "\n" +
                        "where " + "_id" +
                        " = " + id;
                List<SoundOptions> soundOptionsList = getListOfSoundOptionsWrapper(db, sql);
                if (soundOptionsList.size() != 1) {
                    String message = "Wrong table size: soundOptionsList.size() != 1(it's = " + soundOptionsList.size() + "). "
                            + "Check sound_options table in database. It shouldn't contain multiply rows with the same ID";
                    throw (new Exception(message));
                }
                result = soundOptionsList.get(0);
            } catch (Throwable ex) {
                appLogger.logError(TAG,"",ex);
            } finally {
                closeSQLITEDatabaseAsSafe(db);
            }
        }
        return result;
    }



    /**
     * Reports the loaded flag of the stored row found by getTrackByIdent for the track's ident;
     * the passed object's own loaded flag is not read. A null track logs an error and gives false,
     * while a track missing from the database gives false without logging.
     */
    public boolean isStreamCached(PlaylistBaseTrack  track) {
        boolean  cached = false;
        if ( track == null) {
            appLogger.logError(TAG, "isStreamCached: track is null", new Exception("track is null"));
        } else {
            String trackIdent = track.getTrackIdent();
            PlaylistBaseTrack trackInfo = getTrackByIdent(trackIdent);
            if (trackInfo != null) {
                cached = trackInfo.loaded;
            }
        }
        return cached;
    }



    /**
     * Returns the stored row for the ident or null: an empty ident returns null without a log
     * entry, while an ident with no stored row logs an error first.
     */
    public PlaylistBaseTrack getStreamCacheInfo(String trackIdent) {
        PlaylistBaseTrack result = null;
        if ( !StringUtils.isEmpty(trackIdent)) {
            PlaylistBaseTrack ti = getTrackByIdent(trackIdent);
            if (ti == null) {
                String message = String.format("getStreamCacheInfo: track not found in database [%s]", trackIdent);
                appLogger.logError(TAG, message, new Exception("track not found in database"));
            } else {
                result = ti;
            }
        }
        return result;
    }


    /**
     * All content-quality change requests by _id, ascending or descending per the flag; errors are
     * rethrown.
     */
    public  List<RequestsToChangeContentQuality> getAllRequestsToChangeContentQuality(boolean orderByAsc) throws Throwable {
        ThreadType.checkNoVisualThread();
        List<RequestsToChangeContentQuality> result = new ArrayList<>();
        synchronized (dbHelper) {
            String sql = "select * from " + SqlTable.TABLE_REQUESTS_TO_CHANGE_CONTENT_QUALITY.getName()
                    + " order by " + "_id";
            if (orderByAsc) {
                sql += " ASC";
            } else {
                sql += " DESC";
            }
            SQLITEDatabase db =null;
            try {
                db =   dbHelper.getReadableDatabase();
                result = DatabaseUtils.query(db, sql, new RequestsToChangeContentQualityRowMapper());
            } catch (Throwable ex) {
                throw ex;
            } finally {
                closeSQLITEDatabaseAsSafe(db);
            }
        }
        return result;
    }



    protected List<QualityOptions> getListOfQualityOptionsWrapper(SQLITEDatabase db, String sql) throws Throwable {
        List<QualityOptions> result = DatabaseUtils.query(db, sql, new QualityOptionsRowMapper());
        return result;
    }


    /**
     * Reads quality options and requires exactly one row. The query has no LIMIT, so both an empty
     * table and a table with extra rows fail the size check; every failure, the visual-thread
     * check included, is logged and gives null.
     */
    public  QualityOptions getQualityOptionsAsSafe() {
        QualityOptions result =  null;
        synchronized (dbHelper) {
            SQLITEDatabase db =null;
            try {
                ThreadType.checkNoVisualThread();
                 db =   dbHelper.getReadableDatabase();
                String sql = "select * from " + SqlTable.TABLE_QUALITY_OPTIONS.getName();
                 List<QualityOptions> qualityOptionsList = getListOfQualityOptionsWrapper(db, sql);
                 if (qualityOptionsList.size() != 1) {
                    String message = "Wrong table size: qualityOptionsList.size() != 1. "
                            + String.format("Check %s table in database. It should contain 1 row.", SqlTable.TABLE_QUALITY_OPTIONS);
                    throw (new Exception(message));
                }
                result = qualityOptionsList.get(0);
            } catch (Throwable ex) {
                appLogger.logError(TAG,"",ex);
            } finally {
                closeSQLITEDatabaseAsSafe(db);
            }
        }
        return result;
    }


    /* Получить реальные playlistId по track и playlist */
    public  List<String>   getAllRealPlaylistIds(PlaylistBaseTrack track,  AnyPlaylist playlist) throws Throwable {
        // Lists which ordinary playlists actually link the track. For an ORDINARY playlist the
        // result is its own id when a link row exists; for a COMPLEX one each id from
        // getOrdinaryPlaylistIdsByComplexPlaylist is tested and kept if linked, in that list's
        // order and repeated as often as it appears there. Other types, or a null track or
        // playlist, give an empty list. Only whether a pt._id row exists matters; the ids read are
        // discarded. Errors are rethrown.
        ThreadType.checkNoVisualThread();
        List<String> realPlaylistIdents = new ArrayList<>();
        if (track !=null && playlist!=null) {
            synchronized (dbHelper) {
                SQLITEDatabase db =null;
                try {
                    db =    dbHelper.getReadableDatabase();
                    String sql =null;
                    if (  playlist.getPlaylistType() == PlaylistTypeEnum.ORDINARY){
                        String ordinaryPlaylistIdent =playlist.getId();
                        sql = "select  pt." +
                                "_id" +
                                " FROM " + SqlTable.TABLE_PLAYLIST_TRACKS.getName() +
                                " pt  WHERE pt."  +
                                "track_id" +
                                " = " + "(select t." + "_id" +
                                " from " + SqlTable.TABLE_TRACKS.getName() +
                                " t where t." + "ident" +
                                " = '" + escapeLiteral(track.ident, "'") + "') AND pt." +
                                "playlist_id" +
                                " = " + "(select tp." + "_id" +  " from " +
                                SqlTable.TABLE_PLAYLIST.getName() + " tp where tp." + "ident" +
                                " = '" + escapeLiteral(ordinaryPlaylistIdent, "'") + "')";
                        List<Long> playlistIdents = DatabaseUtils.query(db,sql, new LongRowMapper());
                        if (CollectionUtilsFm.isEmpty(playlistIdents) ==false) {
                            realPlaylistIdents.add(ordinaryPlaylistIdent);
                        }
                    } else if (  playlist.getPlaylistType() == PlaylistTypeEnum.COMPLEX){
                        List<String> ordinaryPlaylistIds = AnyPlaylist.getOrdinaryPlaylistIdsByComplexPlaylist(playlist);
                        if (CollectionUtilsFm.isEmpty(ordinaryPlaylistIds) ==false){
                            for (String ordinaryPlaylistId:ordinaryPlaylistIds){
                                sql = "select  pt." +
                                        "_id" +
                                        " FROM " + SqlTable.TABLE_PLAYLIST_TRACKS.getName() +
                                        " pt  WHERE pt."  +
                                        "track_id" +
                                        " = " + "(select t." + "_id" +
                                        " from " + SqlTable.TABLE_TRACKS.getName() +
                                        " t where t." + "ident" +
                                        " = '" + escapeLiteral(track.ident, "'") + "') AND pt." +
                                        "playlist_id" +
                                        " = " + "(select tp." + "_id" +
                                        " from " +   SqlTable.TABLE_PLAYLIST.getName() +
                                        " tp where tp." + "ident" +
                                        " = '" + escapeLiteral(ordinaryPlaylistId, "'") + "')";
                                List<Long> playlistIdents = DatabaseUtils.query(db,sql, new LongRowMapper());
                                if (CollectionUtilsFm.isEmpty(playlistIdents) == false){
                                    realPlaylistIdents.add(ordinaryPlaylistId);
                                }
                            }
                        }
                    }
                } catch (Throwable ex) {
                    throw ex;
                } finally {
                    closeSQLITEDatabaseAsSafe(db);
                }
            }
        }

        return realPlaylistIdents;
    }





    /**
     * All commands by ascending _id, read under the lock; the result then passes through
     * convertNullToEmptyCollection after the lock is released. Errors from the query are rethrown.
     */
    public List<CommandsFromLk> getAllCommandsFromLk() throws Throwable {
        ThreadType.checkNoVisualThread();
        List<CommandsFromLk> result = null;
        synchronized (dbHelper) {
            String sql = "select * from "
                    + SqlTable.TABLE_COMMANDS_FROM_LK.getName()
                    + " t order by " + "_id" + " ASC";
            SQLITEDatabase db =null;
            try {
                 db =   dbHelper.getReadableDatabase();
                result = DatabaseUtils.query(db, sql, new CommandFromLkRowMapper(getAppLogger()));
            } catch (Throwable ex) {
                throw ex;
            } finally {
                closeSQLITEDatabaseAsSafe(db);
            }
        }

        result = getConvertUtils().convertNullToEmptyCollection(result);
        return result;
    }



    /**
     * One command by local _id. A null id returns null without a query, so no "_id = null" SQL is
     * built; errors are rethrown.
     */
    public CommandsFromLk getCommandsFromLkById(Long commandId) throws Throwable {
        ThreadType.checkNoVisualThread();
        CommandsFromLk  result =null;
        if ( commandId!=null) {
            synchronized (dbHelper) {
                String sql = "select * from "
                        + SqlTable.TABLE_COMMANDS_FROM_LK.getName()
                        + " t where " + "_id" + " = " + commandId;
                SQLITEDatabase db =null;
                try {
                    db = dbHelper.getReadableDatabase();
                    result =   DatabaseUtils.queryForObject(db, sql, new CommandFromLkRowMapper(getAppLogger()));
                } catch (Throwable ex) {
                    throw ex;
                } finally {
                    closeSQLITEDatabaseAsSafe(db);
                }
            }
        }
        return result;
    }


    /**
     * Looks up a command by server_id on the caller's handle without locking or closing, so it can
     * run inside a caller's transaction. A null id would build "server_id = null", which matches
     * no row; the public wrapper below filters null out first.
     */
    protected CommandsFromLk getCommandsFromLkByServerIdUsingOuterTransaction(SQLITEDatabase   db, Long commandServerId) throws Throwable {
        ThreadType.checkNoVisualThread();
        String sql = "select * from " + SqlTable.TABLE_COMMANDS_FROM_LK.getName()
                + " t where " + "server_id" + " = " + commandServerId;
        CommandsFromLk result = DatabaseUtils.queryForObject(db, sql, new CommandFromLkRowMapper(getAppLogger()));
        return result;
    }


    /**
     * Locked wrapper that opens and closes its own handle around
     * getCommandsFromLkByServerIdUsingOuterTransaction; a null id returns null without touching
     * the database, and errors are rethrown.
     */
    public CommandsFromLk getCommandsFromLkByServerId(Long commandServerId) throws Throwable {
        ThreadType.checkNoVisualThread();
        CommandsFromLk result = null;
        if ( commandServerId!=null) {
            synchronized (dbHelper) {
                SQLITEDatabase db =null;
                try {
                    db =   dbHelper.getReadableDatabase();
                    result = getCommandsFromLkByServerIdUsingOuterTransaction(db, commandServerId);
                } catch (Throwable ex) {
                    throw ex;
                } finally {
                    closeSQLITEDatabaseAsSafe(db);
                }
            }
        }
        return result;
    }


}
