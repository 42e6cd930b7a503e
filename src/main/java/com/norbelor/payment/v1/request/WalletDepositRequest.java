package com.norbelor.payment.v1.request;

import lombok.Getter;
import lombok.Setter;

/**
 * A deposit into the wallet of a remote user.
 */
@Getter
@Setter
public class WalletDepositRequest extends DepositRequest {

    private long remoteUserId;
}
