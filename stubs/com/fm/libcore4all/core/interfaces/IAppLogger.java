// Stand-in for the maker's core library (not served by any registry), written from its callers.
package com.fm.libcore4all.core.interfaces;

/**
 * The logger the caller hands to the data layer.
 */
public interface IAppLogger {

    void logError(String tag, String message, Throwable throwable);

    void info(String tag, String message);
}
