/*
 * Response model carrying the saved cards from the payment library. The setter stores the given
 * list reference and the getter returns that same reference.
 */
package com.sl.orderclient.models.exchanges;

import com.norbelor.payment.v2.response.PaymentCard;

import java.util.List;

/**
 * The user's saved payment cards.
 */
public class PaymentCardResponse extends BaseResponse {

    private List<PaymentCard> cards;

    public List<PaymentCard> getCards() {
        return cards;
    }

    public void setCards(List<PaymentCard> cards) {
        this.cards = cards;
    }
}
