package com.sl.orderclient.models.exchanges;

import com.sl.orderclient.models.Task;

/**
 * Places the order task for user userId; paymentOptions only with two-step online payment.
 */
public class NewTaskRequest extends BaseRequest {

    private Task task;
    private Integer userId;
    private TaskPaymentOption paymentOptions;

    public void setTask(Task task) {
        this.task = task;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public void setPaymentOptions(TaskPaymentOption paymentOptions) {
        this.paymentOptions = paymentOptions;
    }
}
