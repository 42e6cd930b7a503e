package com.norbelor.payment.v2.request.option;

import java.io.Serializable;

import lombok.Data;

/**
 * Payment with a saved card: its id, the card password and the paying browser's data.
 */
@Data
public class OneClickPaymentOption implements Serializable {

    private String cardId;
    private String cardPassword;
    private Browser browser;
}
