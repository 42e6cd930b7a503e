/*
 * Serializable holder of wallet settings whose accessors, builder and both constructors come from
 * Lombok; with no serialVersionUID declared, the JVM derives one from the class shape.
 */
package com.norbelor.payment.v1.request;

import com.sl.taxi.enums.PaymentType;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.math.BigDecimal;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class WalletDescriptor implements Serializable {

    private String tag;

    private String description;

    private String currency;

    private BigDecimal minBalance;

    private BigDecimal warningBalance;

    private PaymentType paymentType;

}
