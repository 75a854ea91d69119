// Stand-in for the maker's core library (not served by any registry), written from its callers.
package com.fm.libcore4all.utils;

import java.util.Collection;

public class AnyValueCheckers {

    public static void throwIfCollectionIsEmpty(Collection<?> collection) {
        if (collection == null || collection.isEmpty()) {
            throw new IllegalArgumentException("Collection is null or empty");
        }
    }

    /**
     * Throws unless the caller's name equals the expected one.
     */
    public static void throwIfClassCallerNoEqualsToEtalon(String caller, String etalon) {
        if (caller == null || !caller.equals(etalon)) {
            throw new IllegalArgumentException("Caller '" + caller + "' is not '" + etalon + "'");
        }
    }
}
