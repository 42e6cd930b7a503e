/*
 * Mutable record of one wallet transaction: its event timestamp, a description and a BigDecimal
 * amount.
 */
package com.sl.taxi.dto.wallet;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
public class WalletTransactionItem {

    @Getter
    @Setter
    private long eventTimestamp;

    @Getter
    @Setter
    private String description;

    @Getter
    @Setter
    private BigDecimal amount;
}
