/*
 * Holds server settings as a map from key name to an untyped value, and turns each value into a
 * Java type on demand. Each public accessor looks up one key from GetParamsRequest and passes the
 * value to one of five private converters: boolean, Integer, Float, String or JSON text. Each
 * converter returns a default instead of throwing: false for booleans, null otherwise. When a
 * conversion throws, the exception is logged and reported to Crashlytics before the default is
 * returned. The map must be set before any typed accessor is called.
 */
package com.sl.orderclient.models.exchanges;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.GsonBuilder;

import java.util.Map;

/**
 * Ответ на запрос параметров
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class GetParamsResponse extends BaseResponse {

    // Uses the runtime simple class name, so log lines from a subclass carry that subclass's name.
    private final String LOG_TAG = getClass().getSimpleName();

    /** Найденые параметры, где ключ - наименование параметра, значение - значение параметра */
    private Map<String, Object> params;

    //---------------- параметры -----------------------

    public Map<String, Object> getParams() {
        // Returns the same map object, not a copy, so changes made through it show up in every
        // typed accessor.
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    // Throws NullPointerException if setParams was never called or set null, since params.get is
    // called without a check.
    public boolean isPrecalculationEnabled() {
        return isBoolean(params.get(GetParamsRequest.PARAM_TAXIORDERCLIENT_PRECALCULATION));
    }

    public boolean isPrecalculationAutoStartEnabled() {
        return isBoolean(params.get(GetParamsRequest.PARAM_TAXIORDERCLIENT_PRECALCULATION_AUTO_START));
    }

    public boolean isTaxameterEnabled() {
        return isBoolean(params.get(GetParamsRequest.PARAM_TAXIORDERCLIENT_TAXAMETER));
    }

    public boolean isLoudNotification() {
        return isBoolean(params.get(GetParamsRequest.PARAM_LOUD_NOTIFICATION));
    }

    // The value comes back as JSON text rather than a parsed object; a plain String value "abc"
    // comes back quoted as "\"abc\"".
    public String getGPSFilterParams() {
        return getJsonString(params.get(GetParamsRequest.PARAM_TAXIORDERCLIENT_GPSFILTER));
    }

    public String getServiceParams() {
        return getJsonString(params.get(GetParamsRequest.PARAM_TAXIORDERCLIENT_SERVICE));
    }

    // Null when the key is missing or the value is neither a Float nor a Double.
    public Float getAcceptableAccuracy() {
        return getFloat(params.get(GetParamsRequest.PARAM_TAXIORDERCLIENT_ACCEPTABLE_ACCURACY));
    }

    // Null when the key is missing or holds a String; a Double such as 10.7 becomes 10.
    public Integer getAcceptableTime() {
        return getInteger(params.get(GetParamsRequest.PARAM_TAXIORDERCLIENT_ACCEPTABLE_GPSTIME));
    }

    public Integer getReorderingTimeLimit() {
        return getInteger(params.get(GetParamsRequest.PARAM_TAXIORDERCLIENT_REORDERING_TIME_LIMIT));
    }

    public String getCompanyPhoneNumber() {
        return getString(params.get(GetParamsRequest.PARAM_COMPANY_PHONE_NUMBER));
    }

    public String getPayMethods() {
        return getJsonString(params.get(GetParamsRequest.PARAM_TAXIORDERCLIENT_PAYMETHODS));
    }

    public Integer getPayMethodDefault() {
        return getInteger(params.get(GetParamsRequest.PARAM_TAXIORDERCLIENT_PAYMETHOD_DEFAULT));
    }

    public String getPrivacyStatementLink() {
        return getString(params.get(GetParamsRequest.PARAM_TAXIORDERCLIENT_PRIVACY_STATEMENT_LINK));
    }

    public Integer getAppRateIntervalDays() {
        return getInteger(params.get(GetParamsRequest.PARAM_TAXIORDERCLIENT_APPRATE_INTERVAL_DAYS));
    }

    public Integer getPreOrderTimeLimit() {
        return getInteger(params.get(GetParamsRequest.PARAM_TAXIORDERCLIENT_PREORDERTIMELIMIT));
    }

    public boolean isShowTaxies() {
        return isBoolean(params.get(GetParamsRequest.PARAM_TAXIORDERCLIENT_SHOWTAXIES_ENABLED));
    }

    public boolean isOnlinePaymentEnabled() {
        return isBoolean(params.get(GetParamsRequest.PARAM_TAXIORDERCLIENT_ONLINE_PAYMENT_ENABLED));
    }

    public boolean isCardRegisterEnabled() {
        return isBoolean(params.get(GetParamsRequest.PARAM_TAXIORDERCLIENT_ONLINE_PAYMENT_CARD_REGISTER_ENABLED));
    }

    public boolean isTwoStepEnabled() {
        return isBoolean(params.get(GetParamsRequest.PARAM_TAXIORDERCLIENT_ONLINEPAYMENT_TWOSTEP_ENABLED));
    }

    public boolean isAddressHandlingEnabled() {
        return isBoolean(params.get(GetParamsRequest.PARAM_TAXIORDERCLIENT_ADDRESS_HANDLING_ENABLED));
    }

    public Integer getShowTaxiesFrequency() {
        return getInteger(params.get(GetParamsRequest.PARAM_TAXIORDERCLIENT_SHOWTAXIES_FREQUENCY));
    }

    public boolean getCallDispatcherEnabled() {
        return isBoolean(params.get(GetParamsRequest.PARAM_TAXIORDERCLIENT_CALLDISPATCHERS_ENABLED));
    }

    public boolean getOrderWidthoutTaxiesEnabled() {
        return isBoolean(params.get(GetParamsRequest.PARAM_TAXIORDERCLIENT_ORDERWIDTHOUTTAXIS_ENABLED));
    }

    public String getPlacesClientUrl() {
        return getString(params.get(GetParamsRequest.PARAM_TAXIORDERCLIENT_PLACES_CLIENT_URL));
    }

    // Unlike getAcceptableAccuracy, this returns the raw String and does no numeric conversion.
    public String getPlacesClientLookupAccuracy() {
        return getString(params.get(GetParamsRequest.PARAM_TAXIORDERCLIENT_PLACES_CLIENT_LOOKUP_ACCURACY));
    }

    public String getAutocompleteType() {
        return getString(params.get(GetParamsRequest.PARAM_TAXIORDERCLIENT_AUTOCOMPLETE_TYPE));
    }

    public String getRevokeText() {
        return getString(params.get(GetParamsRequest.PARAM_TAXIORDERCLIENT_REVOKE_TEXT));
    }

    public boolean isProfilePictureEnabled() {
        return isBoolean(params.get(GetParamsRequest.PARAM_TAXIORDERCLIENT_PROFILE_PICTURE_ENABLED));
    }

    public boolean isPreOrderListEnabled() {
        return isBoolean(params.get(GetParamsRequest.PARAM_TAXIORDERCLIENT_PREORDER_LIST_ENABLED));
    }

    public Integer getPreOrderMinTimeMinutes() {
        return getInteger(params.get(GetParamsRequest.PARAM_TAXIORDERCLIENT_PREORDER_MINTIME));
    }

    //---------------- методы парсинга параметров -----------------------

    private boolean isBoolean(Object param) {
        // Only Boolean and String values can give true; a number such as 1 or 1.0 falls through to
        // false.
        try {
            if (param != null) {
                if (param instanceof Boolean) {
                    return (boolean) param;
                } else if (param instanceof String) {
                    // parseBoolean ignores case, so "TRUE" gives true, while "yes", "1" or "" give
                    // false.
                    return Boolean.parseBoolean((String) param);
                }
            }
        } catch (Exception e) {
            // Logging and reporting happen before falling through to the false default below, so a
            // failed read never throws to the caller.
            Log.w(LOG_TAG, e.toString(), e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    private String getJsonString(Object param) {
        try {
            if (param != null) {
                // Builds a new Gson for each call and serializes whatever object the map holds,
                // such as a nested map or list, back into JSON text.
                return new GsonBuilder().create().toJson(param);
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, e.toString(), e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return null;
    }

    private Float getFloat(Object param) {
        try {
            if (param != null) {
                if (param instanceof Float) {
                    // An exact Float is unboxed as is.
                    return (float) param;
                } else if (param instanceof Double) {
                    // Narrowing to float can lose precision; 0.1 as a Double becomes the nearest
                    // float value.
                    return ((Double) param).floatValue();
                }
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, e.toString(), e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return null;
    }

    private Integer getInteger(Object param) {
        try {
            if (param != null) {
                if (param instanceof Integer) {
                    // Integer values pass through; Long, String and other types fall through to
                    // null.
                    return (int) param;
                } else if (param instanceof Double) {
                    // intValue truncates toward zero: 2.9 becomes 2 and -2.9 becomes -2.
                    return ((Double) param).intValue();
                }
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, e.toString(), e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return null;
    }

    private String getString(Object param) {
        try {
            // Both null and an empty String give null, so callers cannot tell an empty setting
            // from a missing one.
            if (param != null && !"".equals(param)) {
                // A value that is not a String, for example the Double 5.0, throws
                // ClassCastException here; it is logged and reported, and null is returned.
                return (String) param;
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, e.toString(), e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return null;
    }

    @Override
    public String toString() {
        // Prints only the raw map, not the converted values.
        return "GetParamsResponse{" +
                "params=" + params +
                '}';
    }
}
