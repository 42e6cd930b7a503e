/*
 * Lifecycle of a payment: still processing, aborted, or done.
 */
package com.sl.taxi.enums;

public enum PaymentStatus {
    PROCESSING,
    ABORTED,
    DONE
}
