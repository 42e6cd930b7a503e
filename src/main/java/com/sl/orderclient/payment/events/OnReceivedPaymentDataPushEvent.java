/*
 * Event that carries the TaskPaymentData from a received push. A setter lets the data be replaced
 * after the event is built.
 */
package com.sl.orderclient.payment.events;

import com.sl.orderclient.models.TaskPaymentData;

public class OnReceivedPaymentDataPushEvent {
    private TaskPaymentData paymentData;

    public OnReceivedPaymentDataPushEvent(TaskPaymentData paymentData) {
        this.paymentData = paymentData;
    }

    public TaskPaymentData getPaymentData() {
        return paymentData;
    }

    public void setPaymentData(TaskPaymentData paymentData) {
        this.paymentData = paymentData;
    }
}
