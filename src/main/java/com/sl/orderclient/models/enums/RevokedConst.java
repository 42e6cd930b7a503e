package com.sl.orderclient.models.enums;

/**
 * Статусы отмены
 */
public class RevokedConst {

    /** Статус для отмены заказа */
    public static final int REVOKED_STATUS = 1;

    /** Статус для сторнирования заказа */
    public static final int STORNO_STATUS = 2;

    /** Статус для удаления заказа */
    public static final int DELETED_STATUS = 3;

    /** Статус для сторнирования с возвратом средств */
    public static final int STORNO_WITH_REFUND_STATUS = 4;
}
