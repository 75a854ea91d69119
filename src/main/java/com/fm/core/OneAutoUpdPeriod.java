/*
 * Holds one period as start and end seconds, bound to the JSON keys from_sec and to_sec, and
 * converts whole lists of periods to and from JSON text without throwing.
 */
package com.fm.core;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fm.libcore4all.core.interfaces.IAppLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * A part of the day, in seconds from midnight, in which the app may update itself.
 */
public class OneAutoUpdPeriod {

    private static final String TAG = OneAutoUpdPeriod.class.getName();

    /**
     * The fields are private and have no setters, so only the mapper fills them through these JSON
     * names; for example, {"from_sec":3600,"to_sec":7200} gives 3600 and 7200.
     */
    @JsonProperty("from_sec")
    private long fromSec;

    @JsonProperty("to_sec")
    private long toSec;

    public long getFromSec() {
        return fromSec;
    }

    public long getToSec() {
        return toSec;
    }

    /**
     * An empty or unreadable text is logged and gives no periods.
     */
    public static List<OneAutoUpdPeriod> parseFromJsonObjAsSafe(IAppLogger appLogger, ObjectMapper objectMapper, String json) {
        // Preset to an empty list so null, empty or malformed text returns no periods; start and
        // end are not checked against each other.
        List<OneAutoUpdPeriod> result = new ArrayList<>();
        try {
            result = objectMapper.readValue(json, new TypeReference<List<OneAutoUpdPeriod>>() { });
        } catch (Exception ex) {
            appLogger.logError(TAG, "auto update periods: " + json, ex);
        }
        return result;
    }

    /**
     * A failure is logged and gives an empty array.
     */
    public static String convertPeriodsToJsonStrObjAsSafe(IAppLogger appLogger, ObjectMapper objectMapper, List<OneAutoUpdPeriod> periods) {
        // Preset to the text of an empty array, which is returned if writing fails.
        String result = "[]";
        try {
            // A null list is written as [] instead of the text null.
            result = objectMapper.writeValueAsString(periods == null ? new ArrayList<>() : periods);
        } catch (Exception ex) {
            appLogger.logError(TAG, "auto update periods", ex);
        }
        return result;
    }

}
