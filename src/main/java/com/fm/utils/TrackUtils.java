/*
 * Turns an old track ident into a normalized one by putting a fixed prefix in front.
 */
package com.fm.utils;

public class TrackUtils {

    private static final String NORMALIZED_IDENT_PREFIX = "00000000-0000-0000-0000-";

    /**
     * Puts an old track ident into the UUID-like form "00000000-0000-0000-0000-" + ident, so a
     * normalized ident contains "-0000-0000". Different idents stay different.
     */
    public static String normalizeTrackIdent(String ident) {
        // There is no check: a null ident becomes the prefix plus "null", and an ident that is
        // already normalized gets a second prefix.
        return NORMALIZED_IDENT_PREFIX + ident;
    }
}
