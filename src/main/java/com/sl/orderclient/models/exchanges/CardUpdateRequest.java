package com.sl.orderclient.models.exchanges;

/**
 * New billing address of the saved card cardId, with the card password.
 */
public class CardUpdateRequest extends BaseRequest {

    private final String cardId;
    private final CardRegistrationRequest data;

    public CardUpdateRequest(String cardId, CardRegistrationRequest data) {
        this.cardId = cardId;
        this.data = data;
    }
}
