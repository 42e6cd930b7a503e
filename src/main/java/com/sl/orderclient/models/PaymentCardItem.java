/*
 * Serializable card entry used for display and comparison, built either from a payment library
 * card or from a plain card number string.
 */
package com.sl.orderclient.models;

import android.text.format.DateFormat;

import com.norbelor.payment.v2.response.PaymentCard;

import java.io.Serializable;

public class PaymentCardItem implements Serializable {

    private final String cardId;
    private final String concealedCardNumber;
    private final String expirationDate;

    public PaymentCardItem(final PaymentCard paymentCard) {
        this.cardId = paymentCard.getCardId();
        this.concealedCardNumber = paymentCard.getConcealedCardNumber();
        // DateFormat renders the expiry as a two-digit month and a two-digit year joined by a
        // slash, which toString then appends in parentheses.
        this.expirationDate = (String) DateFormat.format("MM/yy", paymentCard.getExpirationDate());
    }

    /**
     * With no id and no expiry, toString returns the number alone.
     */
    public PaymentCardItem(String simpleCardNumber) {
        this.cardId = null;
        this.concealedCardNumber = simpleCardNumber;
        this.expirationDate = null;
    }

    public String getCardId() {
        return cardId;
    }

    public String getConcealedCardNumber() {
        return concealedCardNumber;
    }

    @Override
    public String toString() {
        if (expirationDate != null) {
            return String.format("%s (%s)", concealedCardNumber, expirationDate);
        }

        return concealedCardNumber;
    }

    @Override
    public boolean equals(final Object object) {
        if (this == object) {
            return true;
        }

        if (object == null || getClass() != object.getClass()) {
            return false;
        }

        final PaymentCardItem that = (PaymentCardItem) object;

        // Equality and hashCode use only cardId, so two items built from plain numbers both carry
        // a null id and compare equal.
        return getCardId() != null ? getCardId().equals(that.getCardId()) : that.getCardId() == null;
    }

    @Override
    public int hashCode()
    {
        return getCardId() != null ? getCardId().hashCode() : 0;
    }
}
