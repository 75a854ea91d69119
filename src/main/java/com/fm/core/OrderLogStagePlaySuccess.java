/*
 * Records the play-success stage: the moment it happened and the state the order took then. Both
 * stay null until set.
 */
package com.fm.core;

import com.fm.core.enums.AudioOrderCommandStateEnum;

/**
 * When an order was played to the end, and the state the order took then.
 */
public class OrderLogStagePlaySuccess {

    private OrderLogDblTime stageTime;
    private AudioOrderCommandStateEnum localState;

    public OrderLogDblTime getStageTime() {
        return stageTime;
    }

    public void setStageTime(OrderLogDblTime stageTime) {
        this.stageTime = stageTime;
    }

    public AudioOrderCommandStateEnum getLocalState() {
        return localState;
    }

    public void setLocalState(AudioOrderCommandStateEnum localState) {
        this.localState = localState;
    }

}
