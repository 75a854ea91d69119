// Stand-in for the maker's core library (not served by any registry), written from its callers.
package com.fm.libcore4all.utils;

/**
 * Callers only fetch the instance.
 */
public class SerializationUtils {

    private static final SerializationUtils INSTANCE = new SerializationUtils();

    public static SerializationUtils getInstance() {
        return INSTANCE;
    }
}
