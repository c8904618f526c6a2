/*
 * Receives the result code that PayPlatformSdk maps from the service status, together with the
 * order id.
 */
package com.evvenia.gup.payment.api;

import com.evvenia.gup.payment.base.BasePayResq;

/**
 * Result of PayPlatformSdk.pay: 10 paid, 60 cancelled, 70 failed, 80 no permission, 50 processing.
 */
public interface IPayCallback {
    void onPayResp(int result, BasePayResq basePayResq);
}
