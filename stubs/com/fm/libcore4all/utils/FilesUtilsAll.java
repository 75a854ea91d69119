// Stand-in for the maker's core library (not served by any registry), written from its callers.
package com.fm.libcore4all.utils;

import java.io.Closeable;
import java.nio.charset.StandardCharsets;

public class FilesUtilsAll {

    private static final FilesUtilsAll INSTANCE = new FilesUtilsAll();

    public static FilesUtilsAll getInstance() {
        return INSTANCE;
    }

    /**
     * Decodes UTF-8; null stays null.
     */
    public String convertBytesToString(byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Closes each non-null item; errors are ignored so callers can use it in finally blocks.
     */
    public void safeCloseCloseable(Closeable[] closeables) {
        if (closeables != null) {
            for (Closeable closeable : closeables) {
                if (closeable != null) {
                    try {
                        closeable.close();
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
    }
}
