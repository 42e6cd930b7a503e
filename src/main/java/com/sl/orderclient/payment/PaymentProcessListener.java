/*
 * Callbacks for a payment's outcome, its dismissal and the dialog's dismissal.
 */
package com.sl.orderclient.payment;

public interface PaymentProcessListener {

    void onEndPaymentEvent(boolean success);

    void onDismissPayment();

    void onDialogDismiss();
}
