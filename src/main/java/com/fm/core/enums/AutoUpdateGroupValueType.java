/*
 * A single value type with id 0, plus a lookup from a stored Long id.
 */
package com.fm.core.enums;

/**
 * The value type of an auto update group. The id is stored in the config.
 */
public enum AutoUpdateGroupValueType {

    DEFAULT(0);

    private final int id;

    AutoUpdateGroupValueType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Gives null when no value type has this id.
     */
    public static AutoUpdateGroupValueType createById(Long id) {
        if (id == null) {
            return null;
        }
        for (AutoUpdateGroupValueType value : values()) {
            // The Long is unboxed and the int widened, so 0L finds DEFAULT and any other value
            // gives null.
            if (value.id == id) {
                return value;
            }
        }
        return null;
    }
}
