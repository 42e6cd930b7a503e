/*
 * Request for named server settings: paramNames lists the keys wanted, and the constants below are
 * those keys. GetParamsResponse looks up values under these same constants and converts each value
 * to one fixed type. A key's spelling here must match the name the server uses, and renaming a
 * constant's value changes what the response reads.
 */
package com.sl.orderclient.models.exchanges;

import java.util.List;

/**
 * Запрос параметров
 */
public class GetParamsRequest extends BaseRequest {

    /**
     * Read back as a String; an empty string is treated the same as a missing value and gives
     * null.
     */
    public static final String PARAM_TAXIORDERCLIENT_AUTOCOMPLETE_TYPE = "taxiorderclient.autocomplete.type";
    /**
     * Read back as an Integer. A Double such as 15.0 becomes 15, and a String value gives null.
     */
    public static final String PARAM_TAXIORDERCLIENT_REORDERING_TIME_LIMIT = "taxiorderclient.reorderingtimelimit";
    public static final String PARAM_COMPANY_PHONE_NUMBER = "taxiorderclient.companyphonenumber";
    /**
     * Read back as an Integer, not as a PaymentMethod name.
     */
    public static final String PARAM_TAXIORDERCLIENT_PAYMETHOD_DEFAULT = "taxiorderclient.paymethod.default";
    public static final String PARAM_TAXIORDERCLIENT_APPRATE_INTERVAL_DAYS = "taxiorderclient.apprate.interval.days";
    /**
     * Flags like this are read as booleans that accept either a Boolean or a String. Anything
     * else, or a missing key, reads as false.
     */
    public static final String PARAM_TAXIORDERCLIENT_SHOWTAXIES_ENABLED = "taxiorderclient.showtaxies.enabled";
    public static final String PARAM_TAXIORDERCLIENT_ADDRESS_HANDLING_ENABLED = "taxiorderclient.address-handling.enabled";
    /**
     * Read back as an Integer, like the reordering and pre-order limits.
     */
    public static final String PARAM_TAXIORDERCLIENT_SHOWTAXIES_FREQUENCY = "taxiorderclient.showtaxies.frequency";
    public static final String PARAM_TAXIORDERCLIENT_CALLDISPATCHERS_ENABLED = "taxiorderclient.calldispatchers.enabled";
    public static final String PARAM_TAXIORDERCLIENT_ORDERWIDTHOUTTAXIS_ENABLED = "taxiorderclient.orderwidthouttaxies.enabled";
    public static final String PARAM_TAXIORDERCLIENT_PLACES_CLIENT_URL = "taxiorderclient.placesclienturl";
    /**
     * Read back as a String, unlike the acceptable accuracy key below, which is read as a Float.
     */
    public static final String PARAM_TAXIORDERCLIENT_PLACES_CLIENT_LOOKUP_ACCURACY = "taxiorderclient.placesclientlookupaccuracy";
    public static final String PARAM_TAXIORDERCLIENT_PREORDERTIMELIMIT = "taxiorderclient.preordertimelimit";
    public static final String PARAM_TAXIORDERCLIENT_ONLINEPAYMENT_TWOSTEP_ENABLED = "taxiorderclient.onlinePayment.twostep.enabled";
    public static final String PARAM_TAXIORDERCLIENT_ONLINE_PAYMENT_ENABLED = "taxiorderclient.onlinePayment.enabled";
    public static final String PARAM_TAXIORDERCLIENT_ONLINE_PAYMENT_CARD_REGISTER_ENABLED = "taxiorderclient.onlinePayment.cardRegister.enabled";
    /**
     * Read back as JSON text, so whatever structure the server sends is re-serialized rather than
     * typed here.
     */
    public static final String PARAM_TAXIORDERCLIENT_PAYMETHODS = "taxiorderclient.paymethods";
    public static final String PARAM_TAXIORDERCLIENT_ACCEPTABLE_GPSTIME = "taxiorderclient.acceptable.gpstime";
    /**
     * The only key read as a Float; both Float and Double values are accepted.
     */
    public static final String PARAM_TAXIORDERCLIENT_ACCEPTABLE_ACCURACY = "taxiorderclient.acceptable.accuracy";
    public static final String PARAM_TAXIORDERCLIENT_PRECALCULATION = "taxiorderclient.precalculation";
    public static final String PARAM_TAXIORDERCLIENT_PRECALCULATION_AUTO_START = "taxiorderclient.precalculationautostart";
    public static final String PARAM_TAXIORDERCLIENT_TAXAMETER = "taxiorderclient.taxameter";
    public static final String PARAM_LOUD_NOTIFICATION = "taxiorderclient.loudnotification";
    public static final String PARAM_TAXIORDERCLIENT_PRIVACY_STATEMENT_LINK = "taxiorderclient.privacy.statement.link";
    /**
     * This key and the service key are read back as JSON text, the same way as the pay methods.
     */
    public static final String PARAM_TAXIORDERCLIENT_GPSFILTER = "taxiorderclient.gpsfilter";
    public static final String PARAM_TAXIORDERCLIENT_SERVICE = "taxiorderclient.service";
    public static final String PARAM_TAXIORDERCLIENT_REVOKE_TEXT = "taxiorderclient.revoke_text";
    public static final String PARAM_TAXIORDERCLIENT_PROFILE_PICTURE_ENABLED = "taxiorderclient.settings.profilePicture.enabled";
    public static final String PARAM_TAXIORDERCLIENT_PREORDER_LIST_ENABLED = "taxiorderclient.preorder.list.enabled";
    /**
     * Read back as an Integer; a Double of 30.9 is truncated to 30 minutes.
     */
    public static final String PARAM_TAXIORDERCLIENT_PREORDER_MINTIME = "taxiorderclient.preorder.minimum.time.minutes";

    /** Список наименований нужных параметров */
    private List<String> paramNames;

    /**
     * The list of keys to fetch; it stays null until set, and the constants above are the values
     * meant to go in it.
     */
    public List<String> getParamNames() {
        return paramNames;
    }

    public void setParamNames(List<String> paramNames) {
        this.paramNames = paramNames;
    }
}
