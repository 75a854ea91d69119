// Stand-in for the maker's core library (not served by any registry), written from its callers.
package com.fm.libcore4all.sqlite;

import com.fm.libcore4all.core.interfaces.SQLITE;

import org.sqlite.SQLiteConfig;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * SQLITEDatabaseHelper on a database file through JDBC. getWritableDatabase() hands back one
 * database, opened on first use and again only after it was closed; every getReadableDatabase()
 * call opens a new connection, closed by the reader. The first call brings the schema to the
 * given version: when PRAGMA user_version is lower, the updater runs and the new version is
 * stored, both in one transaction.
 */
public class JdbcSQLITEDatabaseHelper implements SQLITE.SQLITEDatabaseHelper {

    private static final int BUSY_TIMEOUT_MS = 30000;

    private final String databaseFilePath;
    private final int version;
    private final SQLITE.SQLITEDatabaseUpdater updater;
    private boolean versionChecked = false;
    private JdbcSQLITEDatabase writableDatabase;

    public JdbcSQLITEDatabaseHelper(String databaseFilePath, int version, SQLITE.SQLITEDatabaseUpdater updater) {
        this.databaseFilePath = databaseFilePath;
        this.version = version;
        this.updater = updater;
    }

    @Override
    public SQLITE.SQLITEDatabase getReadableDatabase() {
        return open();
    }

    @Override
    public synchronized SQLITE.SQLITEDatabase getWritableDatabase() {
        if (writableDatabase == null || writableDatabase.isClosed()) {
            writableDatabase = open();
        }
        return writableDatabase;
    }

    private synchronized JdbcSQLITEDatabase open() {
        Connection connection;
        try {
            SQLiteConfig config = new SQLiteConfig();
            // a second connection waits for the lock instead of failing with SQLITE_BUSY
            config.setBusyTimeout(BUSY_TIMEOUT_MS);
            connection = config.createConnection("jdbc:sqlite:" + databaseFilePath);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        JdbcSQLITEDatabase db = new JdbcSQLITEDatabase(connection);
        if (!versionChecked) {
            try {
                upgradeIfNeed(db);
            } catch (Throwable e) {
                db.close();
                throw e;
            }
            versionChecked = true;
        }
        return db;
    }

    private void upgradeIfNeed(JdbcSQLITEDatabase db) {
        SQLITE.SQLITECursor cursor = db.rawQuery("PRAGMA user_version");
        cursor.moveToNext();
        int oldVersion = cursor.getInt(0);
        cursor.close();
        if (oldVersion < version) {
            db.beginTransaction();
            try {
                updater.upgrade(db, oldVersion, version);
                db.execSQL("PRAGMA user_version = " + version);
                db.commitTransaction();
            } catch (Throwable e) {
                db.rollbackTransaction();
                throw e;
            }
        }
    }
}
