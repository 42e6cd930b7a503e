/*
 * Registration response that adds only two error code string constants to BaseResponse and
 * declares no fields of its own.
 */
package com.sl.orderclient.models.exchanges;

public class RegisterResponse extends BaseResponse {
  public static final String ERROR_TAXI_EMAIL_EXISTS = "taxi_email_exists";
  public static final String ERROR_TAXI_TELEPHONE_EXISTS = "user_telephone_exists";
}
