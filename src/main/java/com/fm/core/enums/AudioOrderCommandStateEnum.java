/*
 * Ties each order state to an int id, looks a state up from a stored id, and joins state ids into
 * text for an SQL list.
 */
package com.fm.core.enums;

import java.util.List;

/**
 * The state of an audio order. The id is stored in the command_state column.
 */
public enum AudioOrderCommandStateEnum {

    IN_WORK(0),
    IN_WORK_DELIVERED(1),
    DONE(2),
    DONE_DELIVERED(3);

    private final int id;

    AudioOrderCommandStateEnum(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Gives null when no state has this id.
     */
    public static AudioOrderCommandStateEnum createById(Integer id) {
        if (id == null) {
            return null;
        }
        for (AudioOrderCommandStateEnum value : values()) {
            // Unboxing makes this a numeric comparison; 3 gives DONE_DELIVERED.
            if (value.id == id) {
                return value;
            }
        }
        return null;
    }

    /**
     * The ids separated by ", " for an SQL "in ( ... )", e.g. "0, 1". A null or empty list gives "".
     */
    public static String convertValuesToStr(List<AudioOrderCommandStateEnum> values) {
        StringBuilder sb = new StringBuilder();
        if (values != null) {
            for (AudioOrderCommandStateEnum value : values) {
                // The separator goes only before the second and later ids, because the builder is
                // empty before the first; [IN_WORK, DONE] gives "0, 2".
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(value.getId());
            }
        }
        return sb.toString();
    }
}
