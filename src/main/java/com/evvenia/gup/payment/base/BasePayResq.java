package com.evvenia.gup.payment.base;

/**
 * The pay service's answer to an order, handed to IPayCallback.
 */
public class BasePayResq {

    private final String orderId;
    private final String status;
    private final String message;

    public BasePayResq(String orderId, String status, String message) {
        this.orderId = orderId;
        this.status = status;
        this.message = message;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getMessage() {
        return message;
    }
}
