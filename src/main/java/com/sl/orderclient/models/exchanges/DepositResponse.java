package com.sl.orderclient.models.exchanges;

/**
 * Answer carrying the payment page the user has to open.
 */
public class DepositResponse extends BaseResponse {

    private String paymentUrl;

    public String getPaymentUrl() {
        return paymentUrl;
    }

    public void setPaymentUrl(String paymentUrl) {
        this.paymentUrl = paymentUrl;
    }
}
