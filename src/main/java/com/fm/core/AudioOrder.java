/*
 * Carries one audio order between the code and its stored row: its ids, time, the track it refers
 * to, its state, failure text, a VIP flag and a stage log. The log crosses to storage as UTF-8
 * JSON bytes and is rebuilt from JSON text on read. The failure text is also handed over as UTF-8
 * bytes. Both the parse and the write failures are logged through the caller's logger instead of
 * being thrown, so callers get an empty log or a null byte array back.
 */
package com.fm.core;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fm.core.enums.AudioOrderCommandStateEnum;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.StringUtils;

import java.nio.charset.StandardCharsets;

/**
 * A track a listener ordered, with its state and its log.
 */
public class AudioOrder {

    private static final String TAG = AudioOrder.class.getName();

    private Long id;
    private Long serverId;
    private Long localDateTimeMs;
    private String identForSearchTrackMetaInfo;
    private String trackIdent;
    private AudioOrderCommandStateEnum commandState;
    private String failedDescr;
    private boolean vip;
    /**
     * Starts as an empty log so the stages can be read without a null check; the setter, however,
     * accepts null.
     */
    private OrderLog orderLog = new OrderLog();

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

    public Long getLocalDateTimeMs() {
        return localDateTimeMs;
    }

    public void setLocalDateTimeMs(Long localDateTimeMs) {
        this.localDateTimeMs = localDateTimeMs;
    }

    public String getIdentForSearchTrackMetaInfo() {
        return identForSearchTrackMetaInfo;
    }

    public void setIdentForSearchTrackMetaInfo(String identForSearchTrackMetaInfo) {
        this.identForSearchTrackMetaInfo = identForSearchTrackMetaInfo;
    }

    /**
     * The column is NOT NULL, so a missing ident is given as "".
     */
    public String getTrackIdentAsNotNull() {
        return StringUtils.isNull(trackIdent, "");
    }

    public void setTrackIdent(String trackIdent) {
        this.trackIdent = trackIdent;
    }

    public AudioOrderCommandStateEnum getCommandState() {
        return commandState;
    }

    public void setCommandState(AudioOrderCommandStateEnum commandState) {
        this.commandState = commandState;
    }

    public String getFailedDescr() {
        return failedDescr;
    }

    public void setFailedDescr(String failedDescr) {
        this.failedDescr = failedDescr;
    }

    public byte[] getFailedDescrAsBytes() {
        // A null text gives null rather than an empty array, so the stored value stays empty
        // instead of becoming zero bytes.
        return failedDescr == null ? null : failedDescr.getBytes(StandardCharsets.UTF_8);
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public OrderLog getOrderLog() {
        return orderLog;
    }

    public void setOrderLog(OrderLog orderLog) {
        this.orderLog = orderLog;
    }

    /**
     * An empty or unreadable text is logged and leaves a new, empty log.
     */
    public void setOrderLogFromJsonStr(IAppLogger appLogger, ObjectMapper objectMapper, String json) {
        // The log is reset before parsing, so a failed or skipped parse leaves an empty log and
        // never the previous one.
        orderLog = new OrderLog();
        if (!StringUtils.isEmpty(json)) {
            try {
                orderLog = objectMapper.readValue(json, OrderLog.class);
            } catch (Exception ex) {
                // The whole JSON text goes into the message, so the unreadable value can be seen
                // in the log.
                appLogger.logError(TAG, "order_logs: " + json, ex);
            }
        }
    }

    /**
     * The log as UTF-8 JSON; null, after logging, when it cannot be written.
     */
    public byte[] getOrderLogsAsBytes(IAppLogger appLogger, ObjectMapper objectMapper) {
        // Stays null when writing fails, so the caller receives null bytes instead of an
        // exception.
        byte[] result = null;
        try {
            result = objectMapper.writeValueAsString(orderLog).getBytes(StandardCharsets.UTF_8);
        } catch (Exception ex) {
            appLogger.logError(TAG, "order_logs", ex);
        }
        return result;
    }

}
