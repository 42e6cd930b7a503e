package com.sl.orderclient.models.exchanges;

/**
 * This response gives information about the validity of the session token
 */
public class ValidateSessionResponse extends BaseResponse {
}
