/*
 * Two-state flag, NOT or PAID, for the taxi side of a payment.
 */
package com.sl.taxi.enums;

public enum PaymentTaxiPaidStatus {
    NOT,
    PAID
}
