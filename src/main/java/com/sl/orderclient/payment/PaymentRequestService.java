/*
 * Sends the four payment and card operations to the server. Each method turns its request object
 * into JSON with a fresh Gson instance and posts it through requestHelper to the URL that
 * BeanLocator returns for that operation, passing along the caller's callback and the class the
 * reply is expected in. requestHelper is not assigned here; PaymentRequestService_ sets it before
 * any method can be called.
 */
package com.sl.orderclient.payment;

import com.google.gson.GsonBuilder;
import com.sl.orderclient.BeanLocator;
import com.sl.orderclient.functions.RequestHelper;
import com.sl.orderclient.models.exchanges.BaseResponse;
import com.sl.orderclient.models.exchanges.CardDeleteRequest;
import com.sl.orderclient.models.exchanges.CardRegistrationRequest;
import com.sl.orderclient.models.exchanges.CardRegistrationResponse;
import com.sl.orderclient.models.exchanges.CardUpdateRequest;
import com.sl.orderclient.models.exchanges.OrderClientPaymentRequest;
import com.sl.orderclient.models.exchanges.OrderClientPaymentResponse;

public class PaymentRequestService {

    private static final String TAG = PaymentRequestService.class.getName();

    /**
     * Null until assigned from outside this class; every send method dereferences it.
     */
    protected RequestHelper requestHelper;

    public void sendPaymentRequest(RequestHelper.RequestCallback<OrderClientPaymentResponse> callback, OrderClientPaymentRequest paymentRequest) {
        requestHelper.sendHTTPPost(BeanLocator.getOrderClientPayment(),
                new GsonBuilder().create().toJson(paymentRequest),
                true,
                callback,
                OrderClientPaymentResponse.class);
    }

    public void sendCardRegisterRequest(RequestHelper.RequestCallback<CardRegistrationResponse> callback,
                                        CardRegistrationRequest cardRegistrationRequest) {
        requestHelper.sendHTTPPost(BeanLocator.getAuthCardRegistrationServletUrl(),
                new GsonBuilder().create().toJson(cardRegistrationRequest),
                true,
                callback,
                CardRegistrationResponse.class);
    }

    /**
     * Update and delete both expect a plain BaseResponse, while payment and card registration each
     * have their own response type.
     */
    public void sendCardUpdateRequest(RequestHelper.RequestCallback<BaseResponse> callback, CardUpdateRequest paymentRequest) {
        requestHelper.sendHTTPPost(BeanLocator.getAuthUpdatePaymentCardAddressServletUrl(),
                new GsonBuilder().create().toJson(paymentRequest),
                true,
                callback,
                BaseResponse.class);
    }

    public void sendCardDeleteRequest(RequestHelper.RequestCallback<BaseResponse> callback, CardDeleteRequest paymentRequest) {
        requestHelper.sendHTTPPost(BeanLocator.getAuthDeletePaymentCardServletUrl(),
                new GsonBuilder().create().toJson(paymentRequest),
                true,
                callback,
                BaseResponse.class);
    }
}
