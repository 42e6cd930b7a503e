/*
 * Wallet-specific subtype of TaxiException, so callers can catch wallet failures separately. Each
 * constructor passes its arguments straight to the matching parent constructor.
 */
package com.sl.taxi.exceptions;

public class WalletException extends TaxiException {
    public WalletException(String errorCode) {
        super(errorCode);
    }

    public WalletException(String errorCode, String message) {
        super(errorCode, message);
    }

    public WalletException(String errorCode, String message, Throwable cause) {
        super(errorCode, message, cause);
    }
}
