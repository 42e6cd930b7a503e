/*
 * Client request for wallet transactions, picking a wallet by tag and currency within a timestamp
 * range.
 */
package com.sl.taxi.request;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString(callSuper = true)
public class WalletTransactionsRequest extends BaseTaxiOrderClientRequest{

    @Setter
    @Getter
    private String walletTag;

    @Setter
    @Getter
    private String walletCurrency;

    /**
     * Both timestamps are primitives, so each holds 0 until set.
     */
    @Setter
    @Getter
    private long fromTimestamp;

    @Setter
    @Getter
    private long toTimestamp;

    /**
     * Defaults to false when not set.
     */
    @Setter
    @Getter
    private boolean currentBalance;

}
