/*
 * Declares a single no-argument callback, onPasswordChanged, for implementers.
 */
package com.sl.orderclient.functions;

public interface PasswordChanger {

    public void onPasswordChanged();
}
