/*
 * Two-valued outcome of an online payment: error or OK.
 */
package com.sl.taxi.enums;

public enum OnlinePaymentResult {
    RESULT_ERROR,
    RESULT_OK
}
