package com.sl.orderclient.models.exchanges;

/**
 * Ответ на регистрацию карты
 */
public class CardRegistrationResponse extends DepositResponse {

    /** Описание ошибки при неудачной регистрации карты */
    private String cardRegistrationError;

    /**
     * Holds only the error text; all other response data comes from DepositResponse.
     */
    public String getCardRegistrationError() {
        return cardRegistrationError;
    }

    public void setCardRegistrationError(String cardRegistrationError) {
        this.cardRegistrationError = cardRegistrationError;
    }
}
