/*
 * Gson target holding three parameters, a privacy statement link, a register-mode flag and a
 * resend timeout, each read from a dotted property key.
 */
package com.sl.orderclient.models;

import com.google.gson.annotations.SerializedName;

public class BasicParamsResponse {

    /**
     * The keys come from the constants declared below; boxed types let a key missing from the JSON
     * leave its field null rather than false or 0.
     */
    @SerializedName(PRIVACY_STATEMENT_KEY)
    private String privacyStatementUrl;

    @SerializedName(REGISTER_MODE_KEY)
    private Boolean newRegisterMode;

    @SerializedName(RESEND_TIMEOUT_KEY)
    private Integer resendTimeout;

    private static final String PRIVACY_STATEMENT_KEY = "taxiorderclient.privacy.statement.link";
    private static final String REGISTER_MODE_KEY = "taxiorderclient.new.register.mode";
    private static final String RESEND_TIMEOUT_KEY = "taxiorderclient.new.register.confirmation.resend.time.sec";

    public String getPrivacyStatementUrl() {
        return privacyStatementUrl;
    }

    public void setPrivacyStatementUrl(String privacyStatementUrl) {
        this.privacyStatementUrl = privacyStatementUrl;
    }

    public Boolean getNewRegisterMode() {
        return newRegisterMode;
    }

    public void setNewRegisterMode(Boolean newRegisterMode) {
        this.newRegisterMode = newRegisterMode;
    }

    public Integer getResendTimeout() {
        return resendTimeout;
    }

    public void setResendTimeout(Integer resendTimeout) {
        this.resendTimeout = resendTimeout;
    }
}
