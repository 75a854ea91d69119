// Stand-in for the maker's core library (not served by any registry), written from its callers.
package com.fm.libcore4all.utils;

import java.util.Collection;

public class CollectionUtilsFm {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
