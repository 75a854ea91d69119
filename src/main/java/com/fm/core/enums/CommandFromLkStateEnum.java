/*
 * Ties each command state to an int id and finds the state again from a stored id.
 */
package com.fm.core.enums;

/**
 * The state of a command from the personal account. The id is stored in the command_state column.
 */
public enum CommandFromLkStateEnum {

    NEW(0),
    IN_WORK(1),
    DONE(2),
    FAILED(3);

    private final int id;

    CommandFromLkStateEnum(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Gives null when no state has this id.
     */
    public static CommandFromLkStateEnum createById(Integer id) {
        if (id == null) {
            return null;
        }
        for (CommandFromLkStateEnum value : values()) {
            // Numeric comparison after unboxing: 3 gives FAILED and -1 gives null.
            if (value.id == id) {
                return value;
            }
        }
        return null;
    }
}
