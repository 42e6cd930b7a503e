package com.sl.orderclient.models.exchanges;

import com.sl.orderclient.models.HolaUser;

/**
 * Updates (and returns) the user; fields left null are not changed. A new password needs the old
 * one in oldPassword.
 */
public class UpdateUserRequest extends BaseRequest {

    private HolaUser user;
    private String oldPassword;

    public void setUser(HolaUser user) {
        this.user = user;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }
}
