package com.sl.orderclient.models.exchanges;

/**
 * Asks for the e-cheques of user userId.
 */
public class GetEchequesRequest extends BaseRequest {

    private final int userId;

    public GetEchequesRequest(int userId) {
        this.userId = userId;
    }
}
