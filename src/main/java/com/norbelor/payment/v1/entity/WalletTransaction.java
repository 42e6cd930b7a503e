/*
 * Serializable record of one wallet transaction, with accessors generated by Lombok. It links back
 * to its wallet through walletId, and the primitive long IDs read as zero when unset.
 */
package com.norbelor.payment.v1.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

@Data
public class WalletTransaction implements Serializable {
	private long id;
	private String cid;
	private Date eventDate;
	private String referenceObjectType;
	private long referenceObjectId;
	private BigDecimal amount;
	private String currency;
	private String description;
	private String status;
	private Date statusDate;
	private long remoteUserId;
	private long walletId;
}
