/*
 * Mutable holder of wallet-transaction query criteria. Lombok generates the accessors,
 * equals/hashCode, toString, a builder and both constructors, so each field is an object that
 * stays null unless set.
 */
package com.norbelor.payment.v1.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class QueryWalletTransaction {

    private Long id;

    private String cid;

    private Date eventDateAfter;

    private Date eventDateBefore;

    private String referenceObjectType;

    private Long referenceObjectId;

    private BigDecimal amountAbove;

    private BigDecimal amountBelow;

    private String currency;

    private String description;

    private String status;

    private List<String> statuses;

    private Date statusDateAfter;

    private Date statusDateBefore;

    /**
     * Lombok names the builder method after the field as written, RemoteUserId(...), while the
     * getter is getRemoteUserId().
     */
    private Long RemoteUserId;

    private Long walletId;

}
