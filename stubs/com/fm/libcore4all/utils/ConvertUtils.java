// Stand-in for the maker's core library (not served by any registry), written from its callers.
package com.fm.libcore4all.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ConvertUtils {

    private static final ConvertUtils INSTANCE = new ConvertUtils();

    public static ConvertUtils getInstance() {
        return INSTANCE;
    }

    public boolean convertIntToBoolean(int value) {
        return value != 0;
    }

    /**
     * null counts as false.
     */
    public boolean convertIntegerToBoolean(Integer value) {
        return value != null && value != 0;
    }

    public int convertBooleanToInt(boolean value) {
        return value ? 1 : 0;
    }

    public String convertNullToEmptyString(String value) {
        return value == null ? "" : value;
    }

    public Long convertNullToZeroLong(Long value) {
        return value == null ? 0L : value;
    }

    public <T> List<T> convertNullToEmptyCollection(List<T> list) {
        return list == null ? new ArrayList<T>() : list;
    }

    /**
     * null for a null or empty text and for a text the pattern does not parse.
     */
    public Date convertStrToDate(String str, String pattern) {
        if (str == null || str.isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern).parse(str);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * null for a null date.
     */
    public String convertDateToStr(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }
}
