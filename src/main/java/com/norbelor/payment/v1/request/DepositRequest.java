package com.norbelor.payment.v1.request;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;

/**
 * A deposit; DepositRequestDeserializer reads one carrying remoteUserId as a WalletDepositRequest.
 */
@JsonDeserialize(using = DepositRequestDeserializer.class)
public class DepositRequest implements Serializable {
}
