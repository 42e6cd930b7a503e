package com.sl.orderclient.models.exchanges;

import java.io.Serializable;

/**
 * Parent of the dispatch server's answers. success is false on a refused request, and
 * error_reason then holds the server's error code (e.g. "taxi_invalid_login").
 */
public class BaseResponse implements Serializable {

    private Boolean success;

    private String error_reason;

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public String getError_reason() {
        return error_reason;
    }

    public void setError_reason(String error_reason) {
        this.error_reason = error_reason;
    }
}
