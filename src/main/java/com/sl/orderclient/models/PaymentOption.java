/*
 * Serializable wrapper that keeps one OneClickPaymentOption, set once at construction and only
 * read afterwards through its getter.
 */
package com.sl.orderclient.models;

import com.norbelor.payment.v2.request.option.OneClickPaymentOption;

import java.io.Serializable;

public class PaymentOption implements Serializable {

    private final OneClickPaymentOption oneClickPaymentOption;

    public PaymentOption(OneClickPaymentOption oneClickPaymentOption) {
        this.oneClickPaymentOption = oneClickPaymentOption;
    }

    public OneClickPaymentOption getOneClickPaymentOption() {
        return oneClickPaymentOption;
    }

}
