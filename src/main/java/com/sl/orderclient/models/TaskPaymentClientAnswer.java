/*
 * Holds the client-side answer to a payment-data request: the amount already paid, whether
 * receiving the payment data succeeded, and any error messages, alongside the fields inherited
 * from BaseResponse.
 */
package com.sl.orderclient.models;

import com.sl.orderclient.models.exchanges.BaseResponse;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class TaskPaymentClientAnswer extends BaseResponse implements Serializable {
    private BigDecimal alreadyPaidAmount;
    private List<String> errorMessages;
    /**
     * A boxed Boolean, so it stays null until set; unboxing it before a value is assigned throws a
     * NullPointerException.
     */
    private Boolean receivePaymentDataSuccess;

    /**
     * Starts with an empty list so callers can append errors at once; setErrorMessages may still
     * replace it with null.
     */
    public TaskPaymentClientAnswer() {
        errorMessages = new ArrayList<>();

    }

    public BigDecimal getAlreadyPaidAmount() {
        return alreadyPaidAmount;
    }

    public void setAlreadyPaidAmount(BigDecimal alreadyPaidAmount) {
        this.alreadyPaidAmount = alreadyPaidAmount;
    }

    public List<String> getErrorMessages() {
        return errorMessages;
    }

    public void setErrorMessages(List<String> errorMessages) {
        this.errorMessages = errorMessages;
    }

    public Boolean getReceivePaymentDataSuccess() {
        return receivePaymentDataSuccess;
    }

    public void setReceivePaymentDataSuccess(Boolean receivePaymentDataSuccess) {
        this.receivePaymentDataSuccess = receivePaymentDataSuccess;
    }
}
