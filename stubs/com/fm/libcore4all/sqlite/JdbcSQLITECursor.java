// Stand-in for the maker's core library (not served by any registry), written from its callers.
package com.fm.libcore4all.sqlite;

import com.fm.libcore4all.core.interfaces.SQLITE;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * A query result held in memory. Values are Long, Double, String, byte[] or null.
 */
class JdbcSQLITECursor implements SQLITE.SQLITECursor {

    private final String[] columns;
    private final List<Object[]> rows;
    private int position = -1;

    JdbcSQLITECursor(String[] columns, List<Object[]> rows) {
        this.columns = columns;
        this.rows = rows;
    }

    @Override
    public boolean moveToNext() {
        if (position < rows.size()) {
            position++;
        }
        return position < rows.size();
    }

    @Override
    public boolean isBeforeFirst() {
        return rows.isEmpty() || position == -1;
    }

    @Override
    public boolean isAfterLast() {
        return rows.isEmpty() || position == rows.size();
    }

    @Override
    public int getColumnIndex(String columnName) {
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].equalsIgnoreCase(columnName)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public long getLong(int columnIndex) {
        Object value = rows.get(position)[columnIndex];
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            // like SQLite, a text that is no number reads as 0
            try {
                return new BigDecimal(((String) value).trim()).longValue();
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    @Override
    public int getInt(int columnIndex) {
        return (int) getLong(columnIndex);
    }

    @Override
    public String getString(int columnIndex) {
        Object value = rows.get(position)[columnIndex];
        if (value == null) {
            return null;
        }
        if (value instanceof byte[]) {
            return new String((byte[]) value, StandardCharsets.UTF_8);
        }
        return value.toString();
    }

    @Override
    public byte[] getBlob(int columnIndex) {
        Object value = rows.get(position)[columnIndex];
        if (value == null || value instanceof byte[]) {
            return (byte[]) value;
        }
        return value.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The rows are already detached from the connection; there is nothing to release.
     */
    @Override
    public void close() {
    }
}
