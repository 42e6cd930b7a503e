package com.norbelor.payment.v2.response;

/**
 * A started deposit: the payment page to open is in paymentUrl. Same shape as the dispatch
 * server's DepositResponse, which it extends.
 */
public class DepositResponse extends com.sl.orderclient.models.exchanges.DepositResponse {
}
