/*
 * Lombok gives QueryWallet accessors, equals, hashCode, toString, a builder and both constructors.
 * It holds optional wallet query criteria, all null until set.
 */
package com.norbelor.payment.v1.request;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class QueryWallet implements Serializable {
    private Long id;
    private String cid;
    private String tag;
    private String description;
    private String currency;
    private String paymentType;
    /**
     * The BigDecimal and Date fields come in Above/Below and After/Before pairs, one pair for each
     * bounded quantity.
     */
    private BigDecimal balanceAbove;
    private BigDecimal balanceBelow;
    private BigDecimal minBalanceAbove;
    private BigDecimal minBalanceBelow;
    private BigDecimal warningBalanceAbove;
    private BigDecimal warningBalanceBelow;
    private Date lastDepositDateAfter;
    private Date lastDepositDateBefore;
    private Date lastUseDateAfter;
    private Date lastUseDateBefore;
}
