// Stand-in for the maker's core library (not served by any registry), written from its callers.
package com.fm.libcore4all.utils;

/**
 * Callers only fetch the instance.
 */
public class ThreadUtils {

    private static final ThreadUtils INSTANCE = new ThreadUtils();

    public static ThreadUtils getInstance() {
        return INSTANCE;
    }
}
