/*
 * Carries one command row: its ids, action name, start and end times, state, failure text, and two
 * free-form JSON objects, the parameters and the local data. Both objects are held as
 * insertion-ordered maps and cross to storage as JSON text through one mapper shared by every
 * instance. Writing a map that cannot be serialized throws an unchecked exception. Reading bad
 * text is logged and yields an empty map, so a row with broken JSON still loads.
 */
package com.fm.core;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fm.core.enums.CommandFromLkStateEnum;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.StringUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A command sent from the personal account: an action, its parameters and the player's own data
 * about it, both kept as JSON objects.
 */
public class CommandsFromLk {

    private static final String TAG = CommandsFromLk.class.getName();
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    private Long id;
    private Long serverId;
    private String cmdAction;
    /**
     * A LinkedHashMap keeps keys in the order they were parsed or put, so the JSON written back
     * keeps that order.
     */
    private Map<String, Object> cmdParams = new LinkedHashMap<>();
    private DateIn2FieldsMs startTimeMs;
    private DateIn2FieldsMs endTimeMs;
    private CommandFromLkStateEnum commandState;
    private String failedDescr;
    /**
     * Starts empty, like the parameters, so a new command writes {} rather than null.
     */
    private Map<String, Object> localData = new LinkedHashMap<>();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getServerId() {
        return serverId;
    }

    public void setServerId(Long serverId) {
        this.serverId = serverId;
    }

    public String getCmdAction() {
        return cmdAction;
    }

    public void setCmdAction(String cmdAction) {
        this.cmdAction = cmdAction;
    }

    public Map<String, Object> getCmdParams() {
        return cmdParams;
    }

    public String getCmdParamsAsStr() {
        return toJsonStr(cmdParams);
    }

    public void setCmdParamsFromStrAsSafe(IAppLogger appLogger, String json) {
        cmdParams = parseJsonObjAsSafe(appLogger, json);
    }

    public DateIn2FieldsMs getStartTimeMs() {
        return startTimeMs;
    }

    public void setStartTimeMs(DateIn2FieldsMs startTimeMs) {
        this.startTimeMs = startTimeMs;
    }

    public DateIn2FieldsMs getEndTimeMs() {
        return endTimeMs;
    }

    public void setEndTimeMs(DateIn2FieldsMs endTimeMs) {
        this.endTimeMs = endTimeMs;
    }

    public CommandFromLkStateEnum getCommandState() {
        return commandState;
    }

    public void setCommandState(CommandFromLkStateEnum commandState) {
        this.commandState = commandState;
    }

    public String getFailedDescrAsNotNullStr() {
        // Gives "" for a missing text, so the stored value is never null.
        return StringUtils.isNull(failedDescr, "");
    }

    public void setFailedDescr(String failedDescr) {
        this.failedDescr = failedDescr;
    }

    public Map<String, Object> getLocalData() {
        return localData;
    }

    public String getLocalDataAsStr() {
        return toJsonStr(localData);
    }

    public void setLocalDataFromStrAsSafe(IAppLogger appLogger, String json) {
        localData = parseJsonObjAsSafe(appLogger, json);
    }

    private static String toJsonStr(Map<String, Object> map) {
        try {
            // A map of plain values writes as a JSON object; for example, a map with key "volume"
            // and value 5 gives {"volume":5}.
            return OBJECT_MAPPER.writeValueAsString(map);
        } catch (Exception ex) {
            // The checked exception is wrapped so the getters need no throws clause.
            throw new IllegalStateException(ex);
        }
    }

    /**
     * An empty or unreadable text is logged and gives an empty object.
     */
    private static Map<String, Object> parseJsonObjAsSafe(IAppLogger appLogger, String json) {
        // Preset to an empty map so that any failure, including null or empty text, returns an
        // empty map and never null from the catch path.
        Map<String, Object> result = new LinkedHashMap<>();
        try {
            // Only a JSON object fits this type; an array or a bare value fails and is logged.
            result = OBJECT_MAPPER.readValue(json, new TypeReference<LinkedHashMap<String, Object>>() { });
        } catch (Exception ex) {
            appLogger.logError(TAG, "not a JSON object: " + json, ex);
        }
        return result;
    }

}
