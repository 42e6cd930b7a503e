/*
 * Declares two constants, PLACES and GEOCODER, with no other members.
 */
package com.sl.orderclient.adjustaddress;

public enum AutocompleteType {
    PLACES,
    GEOCODER
}
