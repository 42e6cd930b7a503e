/*
 * Two possible results of an online payment: error or success.
 */
package com.sl.orderclient.models.enums;

public enum OnlinePaymentResult {
    RESULT_ERROR, RESULT_OK
}
