package com.sl.orderclient.models.enums;

/**
 * Separate from PaymentMethod, although both enums declare their own ECHEQUE.
 */
public enum PaymentType {
    /**
     * Оплата эчеками
     */
    ECHEQUE,

    /**
     * Эквайринг Simplepay
     */
    SIMPLEPAY,

    /**
     * Эквайринг PayPal
     */
    PAYPAL
}
