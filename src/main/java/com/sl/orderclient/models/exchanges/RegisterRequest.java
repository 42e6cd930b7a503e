package com.sl.orderclient.models.exchanges;

import com.sl.orderclient.models.HolaUser;

/**
 * Registers user; uniqueCode is the device id, lang the ISO 639-2 language.
 */
public class RegisterRequest extends BaseRequest {

    private HolaUser user;
    private String uniqueCode;
    private String lang;

    public void setUser(HolaUser user) {
        this.user = user;
    }

    public void setUniqueCode(String uniqueCode) {
        this.uniqueCode = uniqueCode;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }
}
