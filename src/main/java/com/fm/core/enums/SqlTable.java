/*
 * Keeps each local table's SQL name in one constant and lists the table names treated as
 * deprecated.
 */
package com.fm.core.enums;

import java.util.Arrays;
import java.util.List;

/**
 * The tables of the local database, each with its name in SQL.
 */
public enum SqlTable {

    TABLE_LOG("log"),
    TABLE_PLAYLIST("playlist"),
    TABLE_TRACKS("tracks"),
    TABLE_PLAYLIST_TRACKS("playlist_tracks"),
    TABLE_PLAYLIST_TRACKS_SHUFFLED("playlist_tracks_shuffled"),
    TABLE_SCHEDULE_AD("schedule_ad"),
    TABLE_AUDIO_ORDER("audio_order"),
    TABLE_PLAYING_LOG("playing_log"),
    TABLE_WORK_FLAGS("work_flags"),
    TABLE_CONFIG("config"),
    TABLE_SOUND_OPTIONS("sound_options"),
    TABLE_REQUESTS_TO_CHANGE_CONTENT_QUALITY("requests_to_change_content_quality"),
    TABLE_QUALITY_OPTIONS("quality_options"),
    TABLE_COMMANDS_FROM_LK("commands_from_lk"),
    TABLE_TRACKS_OLD_29("tracks_old_29"),
    TABLE_TRACKS_OLD_36("tracks_old_36"),
    TABLE_TRACKS_OLD_38("tracks_old_38");

    private final String name;

    SqlTable(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Tables the schema steps leave unused: downloads and states from upgradeV1 (nothing reads or
     * writes them) and the old track tables the rebuilds in upgradeV30, V36 and V38 copy from.
     * The log table is not here: addToOldLogTable still writes it.
     */
    public static List<String> getDeprecatedTableNames() {
        // Mixes two plain names that have no constant here with the names of the three old track
        // tables. Arrays.asList gives a fixed-size list, so callers cannot add or remove entries.
        return Arrays.asList(
                "downloads",
                "states",
                TABLE_TRACKS_OLD_29.getName(),
                TABLE_TRACKS_OLD_36.getName(),
                TABLE_TRACKS_OLD_38.getName());
    }
}
