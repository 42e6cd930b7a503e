package com.sl.orderclient.models.exchanges;

/**
 * Ответ на восстановление забытого пароля
 */
public class ForgotPasswordResponse extends BaseResponse {

    /** Несуществующий в системе email для сброса пароля */
    public static final String ERROR_EMAIL_NOT_REGISTERED = "taxi_email_not_registered";
}
