/*
 * Methods a payment can be made with: ECHEQUE, SIMPLEPAY or WALLET.
 */
package com.sl.taxi.enums;

public enum PaymentType {
    ECHEQUE,
    SIMPLEPAY,
    WALLET
}
