// Stand-in for the maker's core library (not served by any registry), written from its callers.
package com.fm.libcore4all.sqlite;

import com.fm.libcore4all.core.interfaces.SQLITE;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * One JDBC connection. SQLException is rethrown as RuntimeException.
 */
class JdbcSQLITEDatabase implements SQLITE.SQLITEDatabase {

    private final Connection connection;
    private final List<PreparedStatement> compiledStatements = new ArrayList<>();

    JdbcSQLITEDatabase(Connection connection) {
        this.connection = connection;
    }

    /**
     * The whole result is read into memory and the JDBC statement closed at once, so the cursor
     * holds no lock.
     */
    @Override
    public SQLITE.SQLITECursor rawQuery(String sql) {
        try (Statement statement = connection.createStatement();
             ResultSet rs = statement.executeQuery(sql)) {
            ResultSetMetaData meta = rs.getMetaData();
            int count = meta.getColumnCount();
            String[] columns = new String[count];
            for (int i = 0; i < count; i++) {
                columns[i] = meta.getColumnLabel(i + 1);
            }
            List<Object[]> rows = new ArrayList<>();
            while (rs.next()) {
                Object[] row = new Object[count];
                for (int i = 0; i < count; i++) {
                    Object value = rs.getObject(i + 1);
                    // INTEGER values come back as Integer or Long depending on size
                    row[i] = value instanceof Integer ? Long.valueOf((Integer) value) : value;
                }
                rows.add(row);
            }
            return new JdbcSQLITECursor(columns, rows);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void execSQL(String sql) {
        try (Statement statement = connection.createStatement()) {
            statement.execute(sql);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public SQLITE.SQLITEStatement compileStatement(String sql) {
        try {
            PreparedStatement statement = connection.prepareStatement(sql);
            compiledStatements.add(statement);
            return new JdbcSQLITEStatement(statement);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void beginTransaction() {
        try {
            connection.setAutoCommit(false);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void commitTransaction() {
        try {
            connection.commit();
            connection.setAutoCommit(true);
            closeCompiledStatements();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void rollbackTransaction() {
        try {
            if (!connection.isClosed() && !connection.getAutoCommit()) {
                connection.rollback();
                connection.setAutoCommit(true);
            }
            closeCompiledStatements();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    private void closeCompiledStatements() throws SQLException {
        for (PreparedStatement statement : compiledStatements) {
            statement.close();
        }
        compiledStatements.clear();
    }

    boolean isClosed() {
        try {
            return connection.isClosed();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void close() {
        try {
            connection.close();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
