package com.sl.orderclient.models.exchanges;

import com.norbelor.payment.v2.response.DepositResponse;

/**
 * Answer to a payment; depositResponse holds the payment page when the user has to pay there.
 */
public class OrderClientPaymentResponse extends BaseResponse {

    private DepositResponse depositResponse;

    public DepositResponse getDepositResponse() {
        return depositResponse;
    }

    public void setDepositResponse(DepositResponse depositResponse) {
        this.depositResponse = depositResponse;
    }
}
