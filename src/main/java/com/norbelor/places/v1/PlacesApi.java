package com.norbelor.places.v1;

/**
 * Types exchanged with the places service.
 */
public class PlacesApi {

    /**
     * Lookup accuracy of a reverse geocode, by constant name (server parameter
     * taxiorderclient.placesclientlookupaccuracy).
     */
    public enum LookupAccuracy {
        ULTRA_HIGH
    }

    /**
     * A queried position: coordinates, lookup accuracy and the reason (source) of the query.
     */
    public static class LatLonAccSrc {
        public double lat;
        public double lon;
        public LookupAccuracy acc;
        public String src;
    }

    /**
     * Body of POST v1/geocode/reverse: the queried position and the language of the answer.
     */
    public static class ReverseGeocodeParams extends LatLonAccSrc {
        public String lang;
    }
}
