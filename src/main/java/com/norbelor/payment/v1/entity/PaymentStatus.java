package com.norbelor.payment.v1.entity;

/**
 * Final states of a payment page transaction that count as failed.
 */
public enum PaymentStatus {
    TIMEOUT,
    ERROR,
    CANCELLED
}
