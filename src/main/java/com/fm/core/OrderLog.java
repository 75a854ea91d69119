/*
 * Holds an order's stage log; only the play-success stage exists, and it is created empty with the
 * log.
 */
package com.fm.core;

/**
 * The stages an audio order went through; stored as JSON with the order.
 */
public class OrderLog {

    private OrderLogStagePlaySuccess orderLogStagePlaySuccess = new OrderLogStagePlaySuccess();

    public OrderLogStagePlaySuccess getOrderLogStagePlaySuccess() {
        return orderLogStagePlaySuccess;
    }

    public void setOrderLogStagePlaySuccess(OrderLogStagePlaySuccess orderLogStagePlaySuccess) {
        this.orderLogStagePlaySuccess = orderLogStagePlaySuccess;
    }

}
