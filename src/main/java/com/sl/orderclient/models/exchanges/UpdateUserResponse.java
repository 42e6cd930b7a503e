/*
 * Response to a user update that returns the resulting user object and declares error codes for
 * e-mail conflicts, missing rights and invalid login.
 */
package com.sl.orderclient.models.exchanges;

import com.sl.orderclient.models.HolaUser;

public class UpdateUserResponse extends BaseResponse {
  /**
   * Holds the same string value as the e-mail error constant in RegisterResponse.
   */
  public static final String ERROR_TAXI_EMAIL_EXISTS = "taxi_email_exists";
  public static final String ERROR_TAXI_NO_RIGHT = "taxi_no_right";
  public static final String ERROR_TAXI_INVALID_LOGIN = "taxi_invalid_login";

  private HolaUser user;

  public HolaUser getUser() {
    return user;
  }

  public void setUser(HolaUser user) {
    this.user = user;
  }

  @Override
  public String toString() {
    return "UpdateUserResponse{" +
        "user=" + user +
        '}';
  }

}
