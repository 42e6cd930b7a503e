/*
 * Checked exception that carries a string error code alongside the usual message and cause. The
 * one-argument constructor leaves the message null.
 */
package com.sl.taxi.exceptions;

public class TaxiException extends Exception {
    private String errorCode;

    public TaxiException(String errorCode) {
        this.errorCode = errorCode;
    }

    public TaxiException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public TaxiException(String errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
