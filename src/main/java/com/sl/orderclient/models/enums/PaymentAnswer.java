/*
 * The client's two answers to a payment prompt: pay or cancel.
 */
package com.sl.orderclient.models.enums;

public enum PaymentAnswer {
    PAY, CANCEL
}
