package com.sl.orderclient.models.exchanges;

/**
 * Asks for a new password for the account of email.
 */
public class ForgotPasswordRequest extends BaseRequest {

    private String email;

    public void setEmail(String email) {
        this.email = email;
    }
}
