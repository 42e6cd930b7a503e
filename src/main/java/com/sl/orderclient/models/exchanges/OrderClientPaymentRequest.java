/*
 * Payment request for one task. It carries the client's pay-or-cancel answer, the chosen payment
 * provider, a payment options string and urh. All fields are plain holders with bean accessors.
 */
package com.sl.orderclient.models.exchanges;

import com.sl.orderclient.models.enums.PaymentAnswer;
import com.sl.orderclient.models.enums.PaymentProvider;

public class OrderClientPaymentRequest extends BaseRequest {

    private String urh;
    /**
     * Primitive int, so an unset task id is 0, not null.
     */
    private int taskId;
    /**
     * PAY or CANCEL; it stays null until set.
     */
    private PaymentAnswer answer;
    private PaymentProvider paymentProvider;

    /**
     * Kept as a String; its content is not parsed here.
     */
    private String paymentOptions;

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public String getUrh() {
        return urh;
    }

    public void setUrh(String urh) {
        this.urh = urh;
    }

    public PaymentAnswer getAnswer() {
        return answer;
    }

    public void setAnswer(PaymentAnswer answer) {
        this.answer = answer;
    }

    public PaymentProvider getPaymentProvider() {
        return paymentProvider;
    }

    public void setPaymentProvider(PaymentProvider paymentProvider) {
        this.paymentProvider = paymentProvider;
    }

    public String getPaymentOptions() {
        return paymentOptions;
    }

    public void setPaymentOptions(String paymentOptions) {
        this.paymentOptions = paymentOptions;
    }
}
