/*
 * Payment providers that OrderClientPaymentRequest can name in its paymentProvider field.
 */
package com.sl.orderclient.models.enums;

/**
 * Платежная система
 */
public enum PaymentProvider {

    SIMPLE,

    PAYPAL
}
