/*
 * Shared error codes, such as missing or wrong parameters, no session, or empty data.
 */
package com.sl.taxi.enums;

public enum TaxiCommonErrorConstants {
    ERROR_EMAIL_NOT_EXISTS,
    NO_SESSION,
    ETC,
    MISSING_PARAMETER,
    WRONG_PARAMETER,
    EMPTY_DATA
}
