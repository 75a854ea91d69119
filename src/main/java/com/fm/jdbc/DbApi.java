/*
 * Creates one read helper and one write helper over a shared SQLite helper, logger and JSON
 * mapper, and exposes both through this object. Each helper is an anonymous subclass. Its
 * getDbApiRead, getDbApiWrite and isAndroidOS overrides read this object's fields each time they
 * are called, so the reader can reach the writer and the writer can reach the reader without
 * either being passed in. The constructor builds the reader first, then the writer, and sets
 * androidOS last. If a helper's constructor calls those getters, it sees null for any helper not
 * yet assigned and false for androidOS.
 */
package com.fm.jdbc;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fm.core.TrackInfo;
import com.fm.libcore4all.core.Model;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.core.interfaces.SQLITE;

import java.util.HashMap;

public class DbApi {

    private volatile Model<HashMap<String, TrackInfo>> trackListModel = new Model(new HashMap<String, TrackInfo>());

    private volatile IAppLogger appLogger;
    private volatile DbApiWrite dbApiWrite;
    private volatile DbApiRead dbApiRead;

    /**
     * The fields are volatile, so a value written on one thread is visible to any thread that
     * later calls the getters or the helpers' overrides.
     */
    private volatile boolean androidOS = false;

    public DbApi(SQLITE.SQLITEDatabaseHelper dbHelper,
                 IAppLogger appLogger,
                 ObjectMapper objectMapper,
                 boolean androidOS) throws Throwable {

        this.appLogger = appLogger;

        this.dbApiRead = createDbApiRead(dbHelper, appLogger, objectMapper);
        this.dbApiWrite = createDbApiWrite(dbHelper, appLogger, objectMapper);

        this.androidOS = androidOS;

    }

    /**
     * Protected factory, so a subclass can supply its own reader. An override has to keep the
     * overrides below for the reader to find the writer.
     */
    protected DbApiRead createDbApiRead(SQLITE.SQLITEDatabaseHelper dbHelper,
                                        IAppLogger appLogger,
                                        ObjectMapper objectMapper)  throws Throwable {

        DbApiRead dbApiReadLoc = new DbApiRead(dbHelper, appLogger, objectMapper) {
            @Override
            public DbApiRead getDbApiRead() {
                // Reads the field at call time rather than capturing it. It returns null until the
                // constructor has assigned dbApiRead.
                return DbApi.this.dbApiRead;
            }

            @Override
            public DbApiWrite getDbApiWrite() {
                return DbApi.this.dbApiWrite;
            }

            @Override
            public boolean isAndroidOS() {
                return DbApi.this.androidOS;
            }
        };

        return  dbApiReadLoc;

    }

    /**
     * The same pattern as createDbApiRead, but for the writer. It runs after the reader field is
     * set, so here getDbApiRead is already non-null.
     */
    protected DbApiWrite createDbApiWrite(SQLITE.SQLITEDatabaseHelper dbHelper,
                                          IAppLogger appLogger,
                                          ObjectMapper objectMapper) throws Throwable {

        DbApiWrite dbApiWriteLoc = new DbApiWrite(dbHelper, appLogger, objectMapper) {
            @Override
            public DbApiRead getDbApiRead() {
                return DbApi.this.dbApiRead;
            }

            @Override
            public DbApiWrite getDbApiWrite() {
                return DbApi.this.dbApiWrite;
            }

            @Override
            public boolean isAndroidOS() {
                return DbApi.this.androidOS;
            }
        };

        return  dbApiWriteLoc;

    }

    public DbApiWrite getDbApiWrite() {
        return this.dbApiWrite;
    }

    public DbApiRead getDbApiRead() {
        return this.dbApiRead;
    }

    public boolean isAndroidOS() {
        return androidOS;
    }

    /**
     * Replaces the logger in this object and pushes it to both helpers. A helper whose field is
     * null, for example because an overriding factory returned null, is skipped.
     */
    public void setAppLogger(IAppLogger appLogger) {

        this.appLogger = appLogger;

        if (dbApiRead != null) {
            dbApiRead.setAppLogger(appLogger);
        }

        if (dbApiWrite != null) {
            dbApiWrite.setAppLogger(appLogger);
        }

    }


}
