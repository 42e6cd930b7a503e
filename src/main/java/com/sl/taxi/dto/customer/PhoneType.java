/*
 * Two phone kinds that a CustomerPhone can be tagged with.
 */
package com.sl.taxi.dto.customer;

public enum  PhoneType {
    MOBIL,
    LINE,
}
