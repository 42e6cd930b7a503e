package com.sl.orderclient.models.exchanges;

/**
 * Error of a REST call: the server's error code, or "etc" / "network".
 */
public class ErrorResponse {

    private final String errorCode;

    public ErrorResponse(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "ErrorResponse{" +
                "errorCode='" + errorCode + '\'' +
                '}';
    }
}
