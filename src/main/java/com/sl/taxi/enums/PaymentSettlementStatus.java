/*
 * Settlement outcomes, each paired with a text value used for lookup. PARTNER_PROGRAM's text has a
 * space where its name has an underscore.
 */
package com.sl.taxi.enums;

public enum PaymentSettlementStatus {
    COMPLETED("COMPLETED"),
    REFUND("REFUND"),
    PARTNER_PROGRAM("PARTNER PROGRAM");

    private final String value;

    private PaymentSettlementStatus(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Matches on the text value, not the name, so "PARTNER PROGRAM" resolves but "PARTNER_PROGRAM"
     * throws. A null value also throws IllegalArgumentException.
     */
    public static PaymentSettlementStatus getElementByValue(String value) {
        for(PaymentSettlementStatus element : PaymentSettlementStatus.values()) {
            if(element.getValue().equals(value)) {
                return element;
            }
        }
        throw new IllegalArgumentException("The given value doesn't match any PaymentSettlementStatus!");
    }
}
