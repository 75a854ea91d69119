package com.fm.utils;

import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.exceptions.IncorrectResultsSizeException;
import com.fm.libcore4all.core.interfaces.RowMapper;
import com.fm.libcore4all.core.interfaces.SQLITE;
import com.fm.libcore4all.utils.CollectionUtilsFm;
import com.fm.libcore4all.utils.FilesUtilsAll;
import com.fm.libcore4all.utils.StringUtils;

import io.reactivex.annotations.NonNull;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

public class DatabaseUtils {

  /**
   * Side effect: a cursor still before the first row is moved onto it. A null cursor or one with
   * no rows counts as empty.
   */
  private static boolean isEmptyCursor(SQLITE.SQLITECursor cursor) {
    boolean result = false;
    if (cursor == null) {
      result = true;
    } else {
      if (cursor.isBeforeFirst()) {
        cursor.moveToNext();
      }
      result = cursor.isAfterLast();
    }
    return result;
  }

  /**
   * When this returns true the cursor already sits on a row, so callers read it before calling
   * moveToNext.
   */
  public static boolean prepareCursor(SQLITE.SQLITECursor cursor) {
    return !isEmptyCursor(cursor);
  }

  /**
   * Get a record count of a table of the database.
   */
  public static long getRecordCount(@NonNull SQLITE.SQLITEDatabase db, @NonNull String tableName, String whereClause) throws Throwable {
    String query = String.format("select count(*) from %s", tableName);
    if (whereClause != null && !whereClause.isEmpty()) {
      // A null or empty whereClause counts the whole table.
      query += String.format("\nwhere %s", whereClause);
    }
    long result = queryForLong(db, query);
    return result;
  }

  /**
   * DatabaseUtils.query is a method of query the data from the SQL database.
   *
   * @param db The database which needs to be queried by the SQL expression.
   * @param sql The SQL expression for the query.
   * @param rowMapper Object that will map one object per row
   * @return The collection of object which will be mapped from the query
   * result.
   */
  public static <T> List<T> query(SQLITE.SQLITEDatabase db, String sql, RowMapper<T> rowMapper) throws Throwable {
    // Never returns null. A null db, an empty sql, a null mapper or no rows all give an empty
    // list.
    List<T> queryResult = new ArrayList<T>();
    if (db != null && !StringUtils.isEmpty(sql) && rowMapper != null) {
      SQLITE.SQLITECursor cursor = null;
      try {
        cursor = db.rawQuery(sql);
        if (prepareCursor(cursor)) {
          int rowNum = -1;
          do {
            rowNum++;
            T oneElem = rowMapper.mapRow(cursor, rowNum);
            queryResult.add(oneElem);
          } while (cursor.moveToNext());
        }
      } catch (Throwable ex) {
        throw ex;
      } finally {
        // Runs even when mapRow throws, so the cursor is always closed.
        FilesUtilsAll.getInstance().safeCloseCloseable(new Closeable[]{cursor});
      }
    }
    return queryResult;
  }

  /**
   * EXEC sql statement. Will use a separate database transaction inside the
   * method
   */
  public static void execSQL(SQLITE.SQLITEDatabaseHelper dbHelper, List<String> sqlList) throws Throwable {
    Objects.requireNonNull(dbHelper);
    // A null or empty list returns without opening the database.
    if (!CollectionUtilsFm.isEmpty(sqlList)) {
      // Locking on the helper serializes batches that share it, so their transactions do not
      // interleave.
      synchronized (dbHelper) {
        SQLITE.SQLITEDatabase db = dbHelper.getWritableDatabase();
        try {
          db.beginTransaction();
          for (String sql : sqlList) {
            db.execSQL(sql);
          }
          db.commitTransaction();
        } catch (Throwable ex) {
          // One failing statement undoes the whole list, including statements that already ran.
          db.rollbackTransaction();
          throw ex;
        }
      }
    }
  }

  /**
   * EXEC sql statement. Will use an outer transaction.
   *
   */
  public static void execSQLUsingOuterTransaction(SQLITE.SQLITEDatabase db, List<String> sqlList) throws Throwable {
    ThreadType.checkNoVisualThread();
    Objects.requireNonNull(db);
    if (!CollectionUtilsFm.isEmpty(sqlList)) {
      // No transaction is started here. On a failure, earlier statements stay pending in the
      // caller's transaction, and the caller commits or rolls back.
      for (String sql : sqlList) {
        db.execSQL(sql);
      }
    }
  }

  /**
   * DatabaseUtils.queryForObject is a method of query the data from the SQL
   * database. It should return 1 record from data.
   *
   * @param db The database which needs to be queried by the SQL expression.
   * @param sql The SQL expression for the query.
   * @param rowMapper Object that will map one object per row
   * @return Return 1 object which will be mapped from the query result. It can
   * be null.
   */
  public static <T> T queryForObject(SQLITE.SQLITEDatabase db, String sql, RowMapper<T> rowMapper) throws Throwable {
    // Stays null when no row matches or an argument is missing. With several rows the last mapped
    // one would win, but the size check throws instead.
    T queryResult = null;
    if (db != null && !StringUtils.isEmpty(sql) && rowMapper != null) {
      SQLITE.SQLITECursor cursor = null;
      try {
        cursor = db.rawQuery(sql);
        if (prepareCursor(cursor)) {
          int rowNum = -1;
          do {
            rowNum++;
            queryResult = rowMapper.mapRow(cursor, rowNum);
          } while (cursor.moveToNext());
          // Needs to check count of records
          throwIncorrectResultsSizeExceptionIfNeed(rowNum + 1, 1);
        }
      } catch (Throwable ex) {
        throw ex;
      } finally {
        FilesUtilsAll.getInstance().safeCloseCloseable(new Closeable[]{cursor});
      }
    }
    return queryResult;
  }

  /**
   * Check whether the table exists in current database.
   */
  public static boolean isTableExists(SQLITE.SQLITEDatabase db, String tableName) throws Throwable {
    // Single quotes are doubled so the name stays inside the SQL string literal
    String sql = " SELECT count(name) FROM sqlite_master WHERE type='table' AND name='"
        + String.valueOf(tableName).replace("'", "''") + "'";
    Long count = queryForLong(db, sql);
    boolean result = false;
    // queryForLong gives null for a null db, and that reads as the table not existing.
    if (count != null && count > 0) {
      result = true;
    }
    return result;
  }

  /**
   * DatabaseUtils.queryForLong is a method of query the data from the SQL
   * database. It should return 1 Long object from data.
   *
   * @param db The database which needs to be queried by the SQL expression.
   * @param sql The SQL expression for the query.
   * @return Return 1 object which will be mapped from the query result. It can
   * be null.
   */
  public static Long queryForLong(SQLITE.SQLITEDatabase db, String sql) throws Throwable {
    Long queryResult = null;
    if (db != null && !StringUtils.isEmpty(sql)) {
      SQLITE.SQLITECursor cursor = null;
      try {
        cursor = db.rawQuery(sql);
        if (prepareCursor(cursor)) {
          int rowNum = -1;
          do {
            rowNum++;
            queryResult = cursor.getLong(0);
          } while (cursor.moveToNext());
          // Needs to check count of records
          throwIncorrectResultsSizeExceptionIfNeed(rowNum + 1, 1);
        }
      } catch (Throwable ex) {
        throw ex;
      } finally {
        FilesUtilsAll.getInstance().safeCloseCloseable(new Closeable[]{cursor});
      }
    }
    return queryResult;
  }

  /**
   * DatabaseUtils.queryForString is a method of query the data from the SQL
   * database. It should return 1 String object from data.
   *
   * @param db The database which needs to be queried by the SQL expression.
   * @param sql The SQL expression for the query.
   * @return Return 1 object which will be mapped from the query result. It can
   * be null.
   */
  public static String queryForString(SQLITE.SQLITEDatabase db, String sql) throws Throwable {
    ThreadType.checkNoVisualThread();
    String queryResult = null;
    if (db != null && !StringUtils.isEmpty(sql)) {
      SQLITE.SQLITECursor cursor = null;
      try {
        cursor = db.rawQuery(sql);
        if (prepareCursor(cursor)) {
          int rowNum = -1;
          do {
            rowNum++;
            queryResult = cursor.getString(0);
          } while (cursor.moveToNext());
          // Needs to check count of records
          throwIncorrectResultsSizeExceptionIfNeed(rowNum + 1, 1);
        }
      } catch (Throwable ex) {
        throw ex;
      } finally {
        FilesUtilsAll.getInstance().safeCloseCloseable(new Closeable[]{cursor});
      }
    }
    return queryResult;
  }

  /**
   * Verifies that the rows count does not exceed the expected count.
   *
   * @throws IncorrectResultsSizeException if parameter <code>rowNum</code>
   * is greater than parameter <code>waitingCount</code>
   */
  public static void throwIncorrectResultsSizeExceptionIfNeed(int rowNum, int waitingCount) throws IncorrectResultsSizeException {
    // Only too many rows fails; zero rows never throws here.
    if (rowNum > waitingCount) {
      throw new IncorrectResultsSizeException(waitingCount, rowNum);
    }
  }

  /**
   * Converts a Collection of Longs into string. For example, it returns "1, 2, 3".
   */
  public static String convertCollectionLongToStr(Collection<Long> ids) {
    StringBuilder result = new StringBuilder("");
    if (!CollectionUtilsFm.isEmpty(ids)) {
      for (Long id : ids) {
        // The separator goes only between elements, e.g. [1, 2, 3] gives "1, 2, 3"; a null or
        // empty collection gives "", and a null element is appended as "null".
        if (result.length() > 0) {
          result.append(", ");
        }
        result.append(id);
      }
    }
    return result.toString();
  }

  public static void rollbackTransaction(SQLITE.SQLITEDatabase db) {
    if (db != null) {
      db.rollbackTransaction();
    }
  }
}
