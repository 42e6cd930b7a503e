package com.norbelor.payment.v1.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Represents a wallet transaction to be reverted.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RevertTransactionDescriptor {

    /**
     * Both ids are primitive, so an id the builder never sets is 0, not null.
     */
    private long walletTransactionId;

    private long remoteUserId;

}
