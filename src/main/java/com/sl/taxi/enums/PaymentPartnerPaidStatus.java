/*
 * Two-state flag, NOT or PAID, for the partner side of a payment.
 */
package com.sl.taxi.enums;

public enum PaymentPartnerPaidStatus {
    NOT,
    PAID
}
