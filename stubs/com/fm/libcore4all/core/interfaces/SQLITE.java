// Stand-in for the maker's core library (not served by any registry), written from its callers.
package com.fm.libcore4all.core.interfaces;

import java.io.Closeable;

/**
 * The SQLite access the data layer codes against. None of the methods declare checked exceptions:
 * callers use them in catch blocks and in methods without a throws clause.
 */
public interface SQLITE {

    interface SQLITEDatabaseHelper {
        SQLITEDatabase getReadableDatabase();
        SQLITEDatabase getWritableDatabase();
    }

    interface SQLITEDatabase {
        SQLITECursor rawQuery(String sql);
        void execSQL(String sql);
        SQLITEStatement compileStatement(String sql);
        void beginTransaction();
        void commitTransaction();
        /**
         * Does nothing when no transaction is open.
         */
        void rollbackTransaction();
        void close();
    }

    /**
     * Like Android's cursor: starts before the first row, column indexes are 0-based.
     */
    interface SQLITECursor extends Closeable {
        boolean moveToNext();
        boolean isBeforeFirst();
        boolean isAfterLast();
        /**
         * The first column of that name, ignoring case; -1 when there is none.
         */
        int getColumnIndex(String columnName);
        /**
         * 0 for NULL.
         */
        long getLong(int columnIndex);
        /**
         * 0 for NULL.
         */
        int getInt(int columnIndex);
        /**
         * null for NULL.
         */
        String getString(int columnIndex);
        /**
         * null for NULL.
         */
        byte[] getBlob(int columnIndex);
        @Override
        void close();
    }

    /**
     * Parameter indexes are 1-based. A null value binds SQL NULL.
     */
    interface SQLITEStatement {
        void clearBindings();
        void bindLong(int index, long value);
        void bindLong(int index, Long value);
        void bindString(int index, String value);
        void bindBlob(int index, byte[] value);
        void execute();
    }

    interface SQLITEDatabaseUpdater {
        void upgrade(SQLITEDatabase db, int oldVersion, int newVersion);
    }
}
