/*
 * Reasons an online payment fails: no taxi found, or a capture error.
 */
package com.sl.taxi.enums;

public enum OnlinePaymentError {
    NO_TAXI_FOUND,
    CAPTURE_ERROR
}
