package com.sl.orderclient.models.enums;

/**
 * Метод оплаты который используется в заказе
 */
public enum PaymentMethod {

    /** Оплата наличными */
    CASH,

    /** Оплата по карте */
    CARD,

    /** Оплата чеком */
    CHEQUE,

    /** Оплата эчеками */
    ECHEQUE,

    /** Оплата в отчетный период */
    POSTPAID,

    /** оплата в онлайн сервисе*/
    ONLINE_PAYMENT
}
