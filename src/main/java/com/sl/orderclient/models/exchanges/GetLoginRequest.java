package com.sl.orderclient.models.exchanges;

/**
 * Login with e-mail and password. locale is the device language, type a ClientDeviceVO constant;
 * function asks for the user's functions too.
 */
public class GetLoginRequest extends BaseRequest {

    private String email;
    private String password;
    private String locale;
    private int type;
    private boolean function;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setFunction(boolean function) {
        this.function = function;
    }
}
