// Stand-in for the maker's core library (not served by any registry), written from its callers.
package com.fm.libcore4all.utils;

import java.util.Objects;

public class ObjectUtils {

    /**
     * true when both are null or they are equal.
     */
    public static boolean nullSafeEquals(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
