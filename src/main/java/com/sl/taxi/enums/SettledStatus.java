/*
 * Two-state flag telling whether something is settled yet.
 */
package com.sl.taxi.enums;

public enum SettledStatus {
    NOT,
    SETTLED
}
