/*
 * Gives typed, keyed access to one private SharedPreferences file named "MyPrefs", holding the
 * signed-in user's details, local flags and settings sent by the server. Each reader method on the
 * outer class binds a key to a default and returns a field that reads the stored entry, or that
 * default while the key has never been written. The nested editor exposes the same keys without
 * defaults, so several values can be set on one editor and stored together when it is applied.
 * ParamsDownloader overwrites most server-sent keys after each successful download, so their
 * defaults here hold only until then.
 */
package com.sl.orderclient.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.FloatPrefEditorField;
import org.androidannotations.api.sharedpreferences.FloatPrefField;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

/**
 * Declares no fields of its own; every accessor builds a new field object on each call, so reads
 * go to the shared preferences rather than to any state kept in this helper.
 */
public final class MyPrefs_
    extends SharedPreferencesHelper
{


    /**
     * The file name is fixed, so every instance, whatever Context it is built from, reads and
     * writes the same stored entries; MODE_PRIVATE keeps the file to this application.
     */
    public MyPrefs_(Context context) {
        super(context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE));
    }

    /**
     * Returns a fresh editor over the same preferences on each call; values put through it are
     * pending until that editor's apply() runs, and readers do not see them before that.
     */
    public MyPrefs_.MyPrefsEditor_ edit() {
        return new MyPrefs_.MyPrefsEditor_(getSharedPreferences());
    }

    /**
     * The key string is the stored entry's name and must match the editor's key for the same
     * setting; changing it here leaves values already stored under the old key unread.
     */
    public StringPrefField loginEmail() {
        return stringField("loginEmail", "");
    }

    public StringPrefField loginPassword() {
        return stringField("loginPassword", "");
    }

    /**
     * Reads -1 until an id is stored; the default is returned only for a missing key, so a stored
     * -1 reads the same as no entry.
     */
    public IntPrefField userId() {
        return intField("userId", -1);
    }

    public StringPrefField firstName() {
        return stringField("firstName", "");
    }

    public StringPrefField lastName() {
        return stringField("lastName", "");
    }

    public StringPrefField telephone() {
        return stringField("telephone", "");
    }

    /**
     * Defaults to true, so a missing entry reads as active.
     */
    public BooleanPrefField active() {
        return booleanField("active", true);
    }

    public StringPrefField session() {
        return stringField("session", "");
    }

    public StringPrefField submittedFcmToken() {
        return stringField("submittedFcmToken", "");
    }

    public StringPrefField attributes() {
        return stringField("attributes", "");
    }

    public BooleanPrefField isEchequeUser() {
        return booleanField("isEchequeUser", false);
    }

    public StringPrefField timeZone() {
        return stringField("timeZone", "");
    }

    public StringPrefField myEcheques() {
        return stringField("myEcheques", "");
    }

    /**
     * Defaults to 1 rather than 0, so code reading it before any write sees 1.
     */
    public IntPrefField firstRun() {
        return intField("firstRun", 1);
    }

    public BooleanPrefField precalculationEnabled() {
        return booleanField("precalculationEnabled", false);
    }

    public BooleanPrefField precalculationAutoStart() {
        return booleanField("precalculationAutoStart", false);
    }

    /**
     * Defaults to false and is overwritten from the server's taxameter flag on each successful
     * parameter download.
     */
    public BooleanPrefField taxameterCompanyEnabled() {
        return booleanField("taxameterCompanyEnabled", false);
    }

    /**
     * Defaults to true; ParamsDownloader never writes this key, so only the company flag above
     * follows the server.
     */
    public BooleanPrefField taxameterUserEnabled() {
        return booleanField("taxameterUserEnabled", true);
    }

    /**
     * Holds the server value from getGPSFilterParams as one string, exactly as received.
     */
    public StringPrefField gpsFilterParams() {
        return stringField("gpsFilterParams", "");
    }

    public StringPrefField serviceParams() {
        return stringField("serviceParams", "");
    }

    /**
     * Float entry defaulting to 50.0F until the server's acceptable accuracy replaces it.
     */
    public FloatPrefField acceptableAccuracy() {
        return floatField("acceptableAccuracy", 50.0F);
    }

    /**
     * Int entry defaulting to 180000 until the server's acceptable time replaces it; its editor
     * field must store an int under this key too.
     */
    public IntPrefField acceptableTime() {
        return intField("acceptableTime", 180000);
    }

    public IntPrefField reorderingTimeLimit() {
        return intField("reorderingTimeLimit", 0);
    }

    // Other settings
    public LongPrefField lastOrderTime() {
        // Defaults to 0L and is not among the values ParamsDownloader writes.
        return longField("lastOrderTime", 0L);
    }

    public BooleanPrefField isLoudNotification() {
        return booleanField("isLoudNotification", false);
    }

    public StringPrefField companyPhoneNumber() {
        return stringField("companyPhoneNumber", "");
    }

    /**
     * Like passengerGpsTime below, ParamsDownloader does not write this entry, so its default
     * stays until other code stores a value.
     */
    public FloatPrefField passengerAccuracy() {
        return floatField("passengerAccuracy", 30.0F);
    }

    public IntPrefField passengerGpsTime() {
        return intField("passengerGpsTime", 60000);
    }

    public StringPrefField payMethods() {
        return stringField("payMethods", "");
    }

    /**
     * Defaults to 0 and is overwritten from the server's default pay method on download.
     */
    public IntPrefField payMethodDefault() {
        return intField("payMethodDefault", 0);
    }

    public StringPrefField privacyStatementLink() {
        return stringField("privacyStatementLink", "");
    }

    public IntPrefField appRateIntervalDays() {
        return intField("appRateIntervalDays", 0);
    }

    /**
     * Defaults to -1L, as does appRateNeverTime, while appRateLaterTime defaults to 0L; code
     * comparing a read value with "unset" must use the default that matches each key.
     */
    public LongPrefField appRateTime() {
        return longField("appRateTime", -1L);
    }

    public LongPrefField appRateLaterTime() {
        return longField("appRateLaterTime", 0L);
    }

    public LongPrefField appRateNeverTime() {
        return longField("appRateNeverTime", -1L);
    }

    /**
     * Int counter defaulting to 0; ParamsDownloader does not write it.
     */
    public IntPrefField taxiRateCounter() {
        return intField("taxiRateCounter", 0);
    }

    public IntPrefField preOrderTimeLimit() {
        return intField("preOrderTimeLimit", 0);
    }

    public BooleanPrefField showTaxisEnabled() {
        return booleanField("showTaxisEnabled", true);
    }

    /**
     * Keep this key exactly as written, since stored entries are found only by the literal string.
     */
    public IntPrefField showTaxiesFrequency() {
        return intField("showTaxiesFrequency", 5);
    }

    public BooleanPrefField callDispatchersEnabled() {
        return booleanField("callDispatchersEnabled", true);
    }

    public BooleanPrefField orderWidthoutTaxisEnabled() {
        return booleanField("orderWidthoutTaxisEnabled", false);
    }

    public BooleanPrefField onlinePaymentEnabled() {
        return booleanField("onlinePaymentEnabled", false);
    }

    /**
     * Defaults to false, as does the PayPal approval below; neither is written by
     * ParamsDownloader.
     */
    public BooleanPrefField approvedSimplePayPrivacyStatement() {
        return booleanField("approvedSimplePayPrivacyStatement", false);
    }

    public BooleanPrefField approvedPayPalPrivacyStatement() {
        return booleanField("approvedPayPalPrivacyStatement", false);
    }

    /**
     * Unlike most string entries this one has a non-empty default address, so lookups have a base
     * address before the first parameter download replaces it.
     */
    public StringPrefField placesClientUrl() {
        return stringField("placesClientUrl", "https://places.orderclient.example/services/");
    }

    /**
     * Non-empty default, replaced by the server's value on download, as is the autocomplete type
     * below.
     */
    public StringPrefField placesClientLookupAccuracy() {
        return stringField("placesClientLookupAccuracy", "ULTRA_HIGH");
    }

    public StringPrefField autocompleteType() {
        return stringField("autocompleteType", "PLACES");
    }

    public StringPrefField revokeText() {
        return stringField("revokeText", "");
    }

    /**
     * Defaults to true; ParamsDownloader only ever sets it to false (when online payment or card
     * registration is off) and never back to true.
     */
    public BooleanPrefField showRegisterPaymentCards() {
        return booleanField("showRegisterPaymentCards", true);
    }

    public BooleanPrefField onlinePaymentCardRegisterEnabled() {
        return booleanField("onlinePaymentCardRegisterEnabled", false);
    }

    /**
     * Long entry defaulting to 0L; ParamsDownloader does not write it.
     */
    public LongPrefField paymentCardPendingSince() {
        return longField("paymentCardPendingSince", 0L);
    }

    public BooleanPrefField twoStepPaymentEnabled() {
        return booleanField("twoStepPaymentEnabled", false);
    }

    public BooleanPrefField addressHandlingEnabled() {
        return booleanField("addressHandlingEnabled", false);
    }

    public BooleanPrefField profilePictureEnabled() {
        return booleanField("profilePictureEnabled", false);
    }

    public BooleanPrefField preOrderListEnabled() {
        return booleanField("preOrderListEnabled", false);
    }

    /**
     * Defaults to 0 until the server's minimum pre-order time is stored.
     */
    public IntPrefField preOrderMinTimeMinutes() {
        return intField("preOrderMinTimeMinutes", 0);
    }
    /**
     * Defaults to false and is not written by ParamsDownloader.
     */
    public BooleanPrefField newsletter() {
        return booleanField("newsletter", false);
    }
    /**
     * Each method returns a field typed on this editor, so put calls chain back to it, as in
     * edit().loginEmail().put(value).apply(); nothing is stored until the chain ends in apply().
     */
    public final static class MyPrefsEditor_
        extends EditorHelper<MyPrefs_.MyPrefsEditor_>
    {

        /**
         * Package-private, so code outside this package gets an editor only through edit().
         */
        MyPrefsEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        /**
         * Editor keys mirror the reader keys one for one and carry no default, because writing
         * needs none; a mismatched key would store an entry that no reader method looks up.
         */
        public StringPrefEditorField<MyPrefs_.MyPrefsEditor_> loginEmail() {
            return stringField("loginEmail");
        }

        public StringPrefEditorField<MyPrefs_.MyPrefsEditor_> loginPassword() {
            return stringField("loginPassword");
        }

        /**
         * Must store an int: the reader for this key is an IntPrefField.
         */
        public IntPrefEditorField<MyPrefs_.MyPrefsEditor_> userId() {
            return intField("userId");
        }

        public StringPrefEditorField<MyPrefs_.MyPrefsEditor_> firstName() {
            return stringField("firstName");
        }

        public StringPrefEditorField<MyPrefs_.MyPrefsEditor_> lastName() {
            return stringField("lastName");
        }

        public StringPrefEditorField<MyPrefs_.MyPrefsEditor_> telephone() {
            return stringField("telephone");
        }

        public BooleanPrefEditorField<MyPrefs_.MyPrefsEditor_> active() {
            return booleanField("active");
        }

        public StringPrefEditorField<MyPrefs_.MyPrefsEditor_> session() {
            return stringField("session");
        }

        public StringPrefEditorField<MyPrefs_.MyPrefsEditor_> submittedFcmToken() {
            return stringField("submittedFcmToken");
        }

        public StringPrefEditorField<MyPrefs_.MyPrefsEditor_> attributes() {
            return stringField("attributes");
        }

        public BooleanPrefEditorField<MyPrefs_.MyPrefsEditor_> isEchequeUser() {
            return booleanField("isEchequeUser");
        }

        public StringPrefEditorField<MyPrefs_.MyPrefsEditor_> timeZone() {
            return stringField("timeZone");
        }

        public StringPrefEditorField<MyPrefs_.MyPrefsEditor_> myEcheques() {
            return stringField("myEcheques");
        }

        public IntPrefEditorField<MyPrefs_.MyPrefsEditor_> firstRun() {
            return intField("firstRun");
        }

        public BooleanPrefEditorField<MyPrefs_.MyPrefsEditor_> precalculationEnabled() {
            return booleanField("precalculationEnabled");
        }

        public BooleanPrefEditorField<MyPrefs_.MyPrefsEditor_> precalculationAutoStart() {
            return booleanField("precalculationAutoStart");
        }

        public BooleanPrefEditorField<MyPrefs_.MyPrefsEditor_> taxameterCompanyEnabled() {
            return booleanField("taxameterCompanyEnabled");
        }

        public BooleanPrefEditorField<MyPrefs_.MyPrefsEditor_> taxameterUserEnabled() {
            return booleanField("taxameterUserEnabled");
        }

        public StringPrefEditorField<MyPrefs_.MyPrefsEditor_> gpsFilterParams() {
            return stringField("gpsFilterParams");
        }

        public StringPrefEditorField<MyPrefs_.MyPrefsEditor_> serviceParams() {
            return stringField("serviceParams");
        }

        /**
         * Matches the reader's FloatPrefField; storing another type under this key would make the
         * typed read fail with a ClassCastException.
         */
        public FloatPrefEditorField<MyPrefs_.MyPrefsEditor_> acceptableAccuracy() {
            return floatField("acceptableAccuracy");
        }

        public IntPrefEditorField<MyPrefs_.MyPrefsEditor_> acceptableTime() {
            return intField("acceptableTime");
        }

        public IntPrefEditorField<MyPrefs_.MyPrefsEditor_> reorderingTimeLimit() {
            return intField("reorderingTimeLimit");
        }

        // Other settings
        public LongPrefEditorField<MyPrefs_.MyPrefsEditor_> lastOrderTime() {
            return longField("lastOrderTime");
        }

        public BooleanPrefEditorField<MyPrefs_.MyPrefsEditor_> isLoudNotification() {
            return booleanField("isLoudNotification");
        }

        public StringPrefEditorField<MyPrefs_.MyPrefsEditor_> companyPhoneNumber() {
            return stringField("companyPhoneNumber");
        }

        public FloatPrefEditorField<MyPrefs_.MyPrefsEditor_> passengerAccuracy() {
            return floatField("passengerAccuracy");
        }

        public IntPrefEditorField<MyPrefs_.MyPrefsEditor_> passengerGpsTime() {
            return intField("passengerGpsTime");
        }

        public StringPrefEditorField<MyPrefs_.MyPrefsEditor_> payMethods() {
            return stringField("payMethods");
        }

        public IntPrefEditorField<MyPrefs_.MyPrefsEditor_> payMethodDefault() {
            return intField("payMethodDefault");
        }

        public StringPrefEditorField<MyPrefs_.MyPrefsEditor_> privacyStatementLink() {
            return stringField("privacyStatementLink");
        }

        public IntPrefEditorField<MyPrefs_.MyPrefsEditor_> appRateIntervalDays() {
            return intField("appRateIntervalDays");
        }

        /**
         * Long editor field for the same key the reader treats as unset at -1L.
         */
        public LongPrefEditorField<MyPrefs_.MyPrefsEditor_> appRateTime() {
            return longField("appRateTime");
        }

        public LongPrefEditorField<MyPrefs_.MyPrefsEditor_> appRateLaterTime() {
            return longField("appRateLaterTime");
        }

        public LongPrefEditorField<MyPrefs_.MyPrefsEditor_> appRateNeverTime() {
            return longField("appRateNeverTime");
        }

        public IntPrefEditorField<MyPrefs_.MyPrefsEditor_> taxiRateCounter() {
            return intField("taxiRateCounter");
        }

        public IntPrefEditorField<MyPrefs_.MyPrefsEditor_> preOrderTimeLimit() {
            return intField("preOrderTimeLimit");
        }

        public BooleanPrefEditorField<MyPrefs_.MyPrefsEditor_> showTaxisEnabled() {
            return booleanField("showTaxisEnabled");
        }

        /**
         * Key string must stay identical to the reader's, including its spelling.
         */
        public IntPrefEditorField<MyPrefs_.MyPrefsEditor_> showTaxiesFrequency() {
            return intField("showTaxiesFrequency");
        }

        public BooleanPrefEditorField<MyPrefs_.MyPrefsEditor_> callDispatchersEnabled() {
            return booleanField("callDispatchersEnabled");
        }

        public BooleanPrefEditorField<MyPrefs_.MyPrefsEditor_> orderWidthoutTaxisEnabled() {
            return booleanField("orderWidthoutTaxisEnabled");
        }

        public BooleanPrefEditorField<MyPrefs_.MyPrefsEditor_> onlinePaymentEnabled() {
            return booleanField("onlinePaymentEnabled");
        }

        public BooleanPrefEditorField<MyPrefs_.MyPrefsEditor_> approvedSimplePayPrivacyStatement() {
            return booleanField("approvedSimplePayPrivacyStatement");
        }

        public BooleanPrefEditorField<MyPrefs_.MyPrefsEditor_> approvedPayPalPrivacyStatement() {
            return booleanField("approvedPayPalPrivacyStatement");
        }

        public StringPrefEditorField<MyPrefs_.MyPrefsEditor_> placesClientUrl() {
            return stringField("placesClientUrl");
        }

        public StringPrefEditorField<MyPrefs_.MyPrefsEditor_> placesClientLookupAccuracy() {
            return stringField("placesClientLookupAccuracy");
        }

        public StringPrefEditorField<MyPrefs_.MyPrefsEditor_> autocompleteType() {
            return stringField("autocompleteType");
        }

        public StringPrefEditorField<MyPrefs_.MyPrefsEditor_> revokeText() {
            return stringField("revokeText");
        }

        /**
         * Writing true here is the only way to turn the card-register prompt back on, since the
         * download code only writes false.
         */
        public BooleanPrefEditorField<MyPrefs_.MyPrefsEditor_> showRegisterPaymentCards() {
            return booleanField("showRegisterPaymentCards");
        }

        public BooleanPrefEditorField<MyPrefs_.MyPrefsEditor_> onlinePaymentCardRegisterEnabled() {
            return booleanField("onlinePaymentCardRegisterEnabled");
        }

        public LongPrefEditorField<MyPrefs_.MyPrefsEditor_> paymentCardPendingSince() {
            return longField("paymentCardPendingSince");
        }

        public BooleanPrefEditorField<MyPrefs_.MyPrefsEditor_> twoStepPaymentEnabled() {
            return booleanField("twoStepPaymentEnabled");
        }

        public BooleanPrefEditorField<MyPrefs_.MyPrefsEditor_> addressHandlingEnabled() {
            return booleanField("addressHandlingEnabled");
        }

        public BooleanPrefEditorField<MyPrefs_.MyPrefsEditor_> profilePictureEnabled() {
            return booleanField("profilePictureEnabled");
        }

        public BooleanPrefEditorField<MyPrefs_.MyPrefsEditor_> preOrderListEnabled() {
            return booleanField("preOrderListEnabled");
        }

        public IntPrefEditorField<MyPrefs_.MyPrefsEditor_> preOrderMinTimeMinutes() {
            return intField("preOrderMinTimeMinutes");
        }
        public BooleanPrefEditorField<MyPrefs_.MyPrefsEditor_> newsletter() {
            // Boolean editor field for the newsletter key, matching its BooleanPrefField reader.
            return booleanField("newsletter");
        }
    }

}
