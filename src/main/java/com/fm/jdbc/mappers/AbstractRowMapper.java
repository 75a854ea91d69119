/*
 * Base class for mappers that turn one SQLite cursor row into an object. A subclass implements
 * mapRow and uses the instance helpers, which look up a column by name and read it as Long,
 * Integer, String, UTF-8 blob text or boolean. The static helpers read an integer id column and
 * turn it into an enum value through that enum's createById.
 */
package com.fm.jdbc.mappers;

import com.fm.core.enums.ContentQualityEnum;
import com.fm.core.enums.PlaylistTypeEnum;
import com.fm.core.enums.QualityContentType;
import com.fm.libcore4all.core.interfaces.RowMapper;
import com.fm.libcore4all.core.interfaces.SQLITE;
import com.fm.libcore4all.utils.ConvertUtils;
import com.fm.libcore4all.utils.FilesUtilsAll;
import com.fm.libcore4all.utils.StringUtils;

public abstract class AbstractRowMapper<T>  implements RowMapper<T> {

    @Override
    public abstract T mapRow(SQLITE.SQLITECursor rs, int i) throws Throwable;

    /**
     * Looks up the column index on every call, so any column in the current row can be read by
     * name, in any order.
     */
    public Long getLong(SQLITE.SQLITECursor rs, String columnName) {

        Long result = rs.getLong(rs.getColumnIndex(columnName));

        return result;

    }

    public Integer getInteger(SQLITE.SQLITECursor rs, String columnName)  {

        Integer result = rs.getInt(rs.getColumnIndex(columnName));

        return result;

    }

    /**
     * Reads the column through the cursor's getString. Whether a SQL NULL comes back as null
     * depends on the cursor implementation.
     */
    public String getString(SQLITE.SQLITECursor rs, String columnName) {

        String result = rs.getString(rs.getColumnIndex(columnName));

        return result;

    }

    /**
     * преобразуем из байтового представления, представляющего строку в кодировке UTF-8 в строку Java (фактически в UTF-16)
     */
    public String getBlob(SQLITE.SQLITECursor rs, String columnName) {

        byte[] bytes = rs.getBlob(rs.getColumnIndex(columnName));

        String result = FilesUtilsAll.getInstance().convertBytesToString(bytes);

        return result;

    }

    /**
     * в bd создаем column где будет в int содержаться id un-к типа PlaylistTypeEnum
     */
    public static PlaylistTypeEnum createPlaylistTypeEnumByCursor(SQLITE.SQLITECursor cursor,
                                                        String fieldName ) {

        PlaylistTypeEnum result = null;

        if ((cursor != null) && (!StringUtils.isEmpty(fieldName))) {

            Integer id = cursor.getInt(cursor.getColumnIndex(fieldName));

            result = PlaylistTypeEnum.createById(id);
        }

        return result;

    }


    /**
     * в bd создаем column где будет в int содержаться id un-к типа ContentQualityEnum
     */
    public static ContentQualityEnum createContentQualityByCursor(SQLITE.SQLITECursor cursor,
                                                        String fieldName) {

        ContentQualityEnum result = null;

        if ((cursor != null) && (!StringUtils.isEmpty(fieldName))) {

            Integer id = cursor.getInt(cursor.getColumnIndex(fieldName));

            result = ContentQualityEnum.createById(id);

        }

        if (result == null) {
            result = ContentQualityEnum.UNDEFINED;
        }

        return result;

    }

    /**
     * Unlike createContentQualityByCursor, this has no fallback: a null cursor, an empty field
     * name or an unknown id can yield null.
     */
    public static QualityContentType createQualityContentTypeByCursor(SQLITE.SQLITECursor cursor,
                                                               String fieldName) {

        QualityContentType result = null;

        if ((cursor != null) && (!StringUtils.isEmpty(fieldName))) {

            Integer id = cursor.getInt(cursor.getColumnIndex(fieldName));

            result = QualityContentType.createById(id);
        }

        return result;

    }

    /**
     * Reads the int column and leaves the mapping to boolean to ConvertUtils.convertIntToBoolean.
     * The rule for which numbers count as true lives there.
     */
    public boolean convertIntToBoolean(SQLITE.SQLITECursor rs, String columnName) {

        Integer resultAsInt = rs.getInt(rs.getColumnIndex(columnName));
        boolean result = getConvertUtils().convertIntToBoolean(resultAsInt);

        return result;

    }

    /**
     * The single access point for the conversion singleton. Mappers that call it, rather than
     * ConvertUtils.getInstance directly, can have it replaced by overriding this method.
     */
    public ConvertUtils getConvertUtils() {
        return ConvertUtils.getInstance();
    }

}
