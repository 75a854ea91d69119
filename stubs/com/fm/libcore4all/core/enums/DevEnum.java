// Stand-in for the maker's core library (not served by any registry), written from its callers.
package com.fm.libcore4all.core.enums;

/**
 * Markers put in front of development-only messages.
 */
public enum DevEnum {
    NEED_TO_REMOVE_BEFORE_COMMIT;

    public String getName() {
        return name();
    }
}
