package com.norbelor.payment.v2.response;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * A saved payment card with its billing address; the number comes masked.
 */
@Data
public class PaymentCard implements Serializable {

    private String cardId;
    private String concealedCardNumber;
    private Date expirationDate;
    private String address;
    private String city;
    private String countryCode;
    private String state;
    private String zip;
}
