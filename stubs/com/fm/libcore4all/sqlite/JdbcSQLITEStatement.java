// Stand-in for the maker's core library (not served by any registry), written from its callers.
package com.fm.libcore4all.sqlite;

import com.fm.libcore4all.core.interfaces.SQLITE;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

/**
 * A prepared statement of one connection, closed when its transaction ends. SQLException is
 * rethrown as RuntimeException.
 */
class JdbcSQLITEStatement implements SQLITE.SQLITEStatement {

    private final PreparedStatement statement;

    JdbcSQLITEStatement(PreparedStatement statement) {
        this.statement = statement;
    }

    @Override
    public void clearBindings() {
        try {
            statement.clearParameters();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void bindLong(int index, long value) {
        try {
            statement.setLong(index, value);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void bindLong(int index, Long value) {
        try {
            if (value == null) {
                statement.setNull(index, Types.INTEGER);
            } else {
                statement.setLong(index, value);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void bindString(int index, String value) {
        try {
            if (value == null) {
                statement.setNull(index, Types.VARCHAR);
            } else {
                statement.setString(index, value);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void bindBlob(int index, byte[] value) {
        try {
            if (value == null) {
                statement.setNull(index, Types.BLOB);
            } else {
                statement.setBytes(index, value);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void execute() {
        try {
            statement.execute();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
