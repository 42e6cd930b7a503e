package com.sl.orderclient.models.enums;

/**
 * Тип адреса в заказе
 */

public enum AddressType {
    /** Пикадресс */
    DEPARTURE,
    /** Адрес довоза */
    DESTINATION;

    public static final String ANAME = "addressType";
}
