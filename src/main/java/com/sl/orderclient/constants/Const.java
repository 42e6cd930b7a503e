/*
 * Groups string keys and one numeric tolerance into nested classes by use: REST headers and error
 * codes, location, preferences and order history.
 */
package com.sl.orderclient.constants;

public class Const {

    public static class Rest {

        /**
         * Header names for REST requests, plus the Cache-Control value that turns caching off.
         */
        public static class Header {
            public static final String SESSION = "session";
            public static final String CLIENT = "client";
            public static final String CACHE_CONTROL = "Cache-Control";
            public static final String NO_CACHE = "no-cache";
        }

        /**
         * Error category strings, compared by their text values.
         */
        public static class Error {
            public static final String NETWORK = "network";
            public static final String UNHANDLED_ERROR = "unhandled_error";
            public static final String ETC = "etc";
        }
    }


    public static class Location {

        public static final double COORDINATE_TOLERANCE = 0.00001;

    }

    /**
     * Values here are storage keys; data saved under a key is found only by that exact string, so
     * changing a value leaves older data under the old key.
     */
    public static class Preference {
        public final static String FAVOURITE_ADDRESS = "user.favourite.addresses";
    }


    /**
     * Keys for order history entries. Lookups match the value string, not the constant name, and
     * the two differ in places, such as PREFERENCE_LEGACY_PASSENGERS holding "legacyPassangers".
     */
    public static class HistoryOrder{

        public final static String PREFERENCE_FEE = "fee";
        public final static String PREFERENCE_LEGACY_PASSENGERS = "legacyPassangers";
        public final static String PREFERENCE_ADDRESS = "address";
        public final static String PREFERENCE_DESTINATION_ADDRESS = "destination_address";
        public final static String PREFERENCE_TELEPHONE = "telephone";
        public final static String PREFERENCE_SHOW_ROUTE = "show_route";
        public final static String PREFERENCE_PAYMENT = "payment";
        public final static String PREFERENCE_EXPOSITION = "exposition";
        public final static String PREFERENCE_PAYMENT_REF = "paymentRef";
        public static final String PREFERENCE_TAX_NUMBER = "taxNumber";
        public final static String PREFERENCE_CONSTRUCTOR = "constructor";
        public final static String PREFERENCE_POST_RATING = "postrating";
        public final static String PREFERENCE_DISTANCE = "distance";
        public final static String PREFERENCE_PROVIDER_NAME = "providerName";
        public static final String PREFERENCE_TEXT_RATING = "textrating";
        public static final String PREFERENCE_VEHICLE_RATING = "vehiclerating";
        public static final String PREFERENCE_DRIVER_RATING= "driverrating";
        public static final String PREFERENCE_DRIVER = "driver";
        public final static String PREFERENCE_REG_NUMBER = "regNumber";
        public final static String PREFERENCE_MODEL= "model";
        public final static String PREFERENCE_COLOR= "color";
        public final static String PREFERENCE_YEAR = "year";
        /**
         * These three name categories of entries rather than single fields.
         */
        public final static String CATEGORY_ORDER = "orderCategory";
        public final static String CATEGORY_RATINGS = "ratings";
        public final static  String CATEGORY_WISH = "wishCategory";





    }


}
