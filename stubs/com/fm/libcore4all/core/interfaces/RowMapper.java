// Stand-in for the maker's core library (not served by any registry), written from its callers.
package com.fm.libcore4all.core.interfaces;

/**
 * Maps the cursor's current row to one object.
 */
public interface RowMapper<T> {

    T mapRow(SQLITE.SQLITECursor cursor, int rowNum) throws Throwable;
}
