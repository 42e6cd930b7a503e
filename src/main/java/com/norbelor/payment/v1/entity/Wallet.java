/*
 * Serializable wallet record, bound to the XML type name Wallet. Lombok's @Data generates its
 * accessors, equals, hashCode and toString, and every amount is held as BigDecimal.
 */
package com.norbelor.payment.v1.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.xml.bind.annotation.XmlType;

import com.sl.taxi.enums.PaymentType;
import lombok.Data;

@XmlType(name = "Wallet")
@Data
public class Wallet implements Serializable {

	private long id;
	private String cid;
	private String tag;
	private String description;
	private String currency;
	private BigDecimal balance;
	private BigDecimal minBalance;
	private BigDecimal warningBalance;
	private PaymentType paymentType;
	private Date lastDepositDate;
	private Date lastUseDate;
}
