/*
 * Serializable holder that pairs a one-click payment option from the payment library with a
 * provider tag string; both are optional and settable.
 */
package com.sl.orderclient.models.exchanges;

import com.norbelor.payment.v2.request.option.OneClickPaymentOption;

import java.io.Serializable;

public class TaskPaymentOption implements Serializable {

    /**
     * Java serialization of this object succeeds only if the option it references is itself
     * serializable.
     */
    private OneClickPaymentOption oneClickPaymentOption;
    private String paymentProviderTag;

    public OneClickPaymentOption getOneClickPaymentOption() {
        return oneClickPaymentOption;
    }

    public void setOneClickPaymentOption(OneClickPaymentOption oneClickPaymentOption) {
        this.oneClickPaymentOption = oneClickPaymentOption;
    }

    public String getPaymentProviderTag() {
        return paymentProviderTag;
    }

    public void setPaymentProviderTag(String paymentProviderTag) {
        this.paymentProviderTag = paymentProviderTag;
    }

    @Override
    public String toString() {
        // The tag is printed in single quotes, so tag abc prints paymentProviderTag='abc' and a
        // null tag prints 'null'.
        return "TaskPaymentOption{" +
                "oneClickPaymentOption=" + oneClickPaymentOption +
                ", paymentProviderTag='" + paymentProviderTag + '\'' +
                '}';
    }
}
