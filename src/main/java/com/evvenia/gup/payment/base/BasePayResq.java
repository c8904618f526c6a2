/*
 * Carries the order id of a pay request back to IPayCallback, and nothing else.
 */
package com.evvenia.gup.payment.base;

/**
 * The pay service's answer to an order, handed to IPayCallback.
 */
public class BasePayResq {

    private final String orderId;

    public BasePayResq(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }
}
