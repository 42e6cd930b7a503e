package com.sl.orderclient.models.exchanges;

/**
 * Deletes the saved payment card cardId.
 */
public class CardDeleteRequest extends BaseRequest {

    private String cardId;

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }
}
