/*
 * Supplies PaymentRequestService instances with a RequestHelper_ built from a Context and an
 * optional root fragment. Every getInstance_ call creates a new object, and rebind swaps the
 * context and builds a fresh helper while keeping the root fragment.
 */
package com.sl.orderclient.payment;

import android.content.Context;

import com.sl.orderclient.functions.RequestHelper_;

public final class PaymentRequestService_ extends PaymentRequestService {

    private Context context_;
    private Object rootFragment_;

    /**
     * This form leaves rootFragment_ null, and init_ passes that null on to RequestHelper_.
     */
    private PaymentRequestService_(Context context) {
        context_ = context;
        init_();
    }

    private PaymentRequestService_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static PaymentRequestService_ getInstance_(Context context) {
        return new PaymentRequestService_(context);
    }

    public static PaymentRequestService_ getInstance_(Context context, Object rootFragment) {
        return new PaymentRequestService_(context, rootFragment);
    }

    private void init_() {
        requestHelper = RequestHelper_.getInstance_(context_, rootFragment_);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
