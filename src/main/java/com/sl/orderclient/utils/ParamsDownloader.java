/*
 * Fetches a fixed list of named settings from the server, copies the response into MyPrefs_, and
 * then passes the outcome to an optional caller callback. A request is skipped when the caller
 * asks for the reload limit and the last successful download is under five minutes old. The
 * generated subclass injects the preferences, request helper and context and runs downloadParams
 * off the calling thread. lastDownloadTime lives on the instance, so everyone using the same
 * instance shares the throttle.
 */
package com.sl.orderclient.utils;

import android.content.Context;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.sl.orderclient.BeanLocator;
import com.sl.orderclient.functions.RequestHelper;
import com.sl.orderclient.models.exchanges.GetParamsRequest;
import com.sl.orderclient.models.exchanges.GetParamsResponse;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@EBean
public class ParamsDownloader {

    private static final String LOG_TAG = "ParamsDownloader";

    /**
     * Five minutes, held as 300000 milliseconds.
     */
    private long RELOAD_TIME_LIMIT = TimeUnit.MINUTES.toMillis(5);
    /**
     * Stays 0 until the first success, so the first call is never throttled: 0 + 300000 is far
     * below any current clock value.
     */
    private long lastDownloadTime = 0;

    /**
     * Filled by the generated subclass's init_, together with myPrefs and context below.
     */
    @Bean
    protected RequestHelper requestHelper;
    @Pref
    protected MyPrefs_ myPrefs;

    @RootContext
    protected Context context;

    @Background
    public void downloadParams(final RequestHelper.RequestCallback callback,boolean activeReloadTimeLimit) {
        // Example: last success at 1,000,000 ms and a call at 1,200,000 ms with the flag true
        // gives 1,300,000 > 1,200,000, so the call is rejected; with the flag false, or at
        // 1,300,000 ms or later, it proceeds. A rejected call returns without invoking any
        // callback method, not even finallyRequest.
        if ((lastDownloadTime + RELOAD_TIME_LIMIT > System.currentTimeMillis())&& activeReloadTimeLimit) {
            Log.d(LOG_TAG, "Reject download request");
            return;
        }
        GetParamsRequest request = new GetParamsRequest();
        // Adding a setting means adding its name here, a key in MyPrefs_ and a put in successful
        // below.
        request.setParamNames(Arrays.asList(
                "taxiorderclient.precalculation",
                "taxiorderclient.precalculationautostart",
                "taxiorderclient.taxameter",
                "taxiorderclient.gpsfilter",
                "taxiorderclient.service",
                "taxiorderclient.acceptable.accuracy",
                "taxiorderclient.acceptable.gpstime",
                "taxiorderclient.loudnotification",
                "taxiorderclient.reorderingtimelimit",
                "taxiorderclient.companyphonenumber",
                "taxiorderclient.paymethods",
                "taxiorderclient.paymethod.default",
                "taxiorderclient.privacy.statement.link",
                "taxiorderclient.apprate.interval.days",
                "taxiorderclient.preordertimelimit",
                "taxiorderclient.showtaxies.enabled",
                "taxiorderclient.showtaxies.frequency",
                "taxiorderclient.calldispatchers.enabled",
                "taxiorderclient.orderwidthouttaxies.enabled",
                "taxiorderclient.placesclienturl",
                "taxiorderclient.placesclientlookupaccuracy",
                "taxiorderclient.autocomplete.type",
                "taxiorderclient.revoke_text",
                "taxiorderclient.onlinePayment.enabled",
                "taxiorderclient.onlinePayment.cardRegister.enabled",
                "taxiorderclient.onlinePayment.twostep.enabled",
                "taxiorderclient.address-handling.enabled",
                "taxiorderclient.settings.profilePicture.enabled",
                "taxiorderclient.preorder.list.enabled",
                "taxiorderclient.preorder.minimum.time.minutes"
        ));
        // The request is serialized with a default Gson and the reply is parsed into
        // GetParamsResponse.
        requestHelper.sendHTTPPost(BeanLocator.getParamsUrl(), new GsonBuilder().create().toJson(request), true, new RequestHelper.RequestCallback<GetParamsResponse>() {
            @Override
            public void communicationError() {
                // Every forwarding method null-checks, so passing a null callback just updates the
                // preferences.
                if (callback != null)
                    callback.communicationError();
            }

            @Override
            public void networkError() {
                if (callback != null)
                    callback.networkError();
            }

            @Override
            public void handledError(String message) {
                if (callback != null)
                    callback.handledError(message);
            }

            @Override
            public void successful(GetParamsResponse result) {
                // Each value is written through its own preference field rather than through one
                // editor batch.
                myPrefs.precalculationEnabled().put(result.isPrecalculationEnabled());
                myPrefs.precalculationAutoStart().put(result.isPrecalculationAutoStartEnabled());
                myPrefs.taxameterCompanyEnabled().put(result.isTaxameterEnabled());
                myPrefs.gpsFilterParams().put(result.getGPSFilterParams());
                myPrefs.serviceParams().put(result.getServiceParams());
                myPrefs.acceptableAccuracy().put(result.getAcceptableAccuracy());
                myPrefs.acceptableTime().put(result.getAcceptableTime());
                myPrefs.isLoudNotification().put(result.isLoudNotification());
                myPrefs.reorderingTimeLimit().put(result.getReorderingTimeLimit());
                myPrefs.companyPhoneNumber().put(result.getCompanyPhoneNumber());
                myPrefs.payMethods().put(result.getPayMethods());
                myPrefs.payMethodDefault().put(result.getPayMethodDefault());
                myPrefs.privacyStatementLink().put(result.getPrivacyStatementLink());
                myPrefs.appRateIntervalDays().put(result.getAppRateIntervalDays());
                myPrefs.preOrderTimeLimit().put(result.getPreOrderTimeLimit());
                myPrefs.showTaxisEnabled().put(result.isShowTaxies());
                myPrefs.showTaxiesFrequency().put(result.getShowTaxiesFrequency());
                myPrefs.callDispatchersEnabled().put(result.getCallDispatcherEnabled());
                myPrefs.orderWidthoutTaxisEnabled().put(result.getOrderWidthoutTaxiesEnabled());
                myPrefs.placesClientUrl().put(result.getPlacesClientUrl());
                myPrefs.placesClientLookupAccuracy().put(result.getPlacesClientLookupAccuracy());
                myPrefs.autocompleteType().put(result.getAutocompleteType());
                myPrefs.revokeText().put(result.getRevokeText());
                myPrefs.onlinePaymentEnabled().put(result.isOnlinePaymentEnabled());
                myPrefs.twoStepPaymentEnabled().put(result.isTwoStepEnabled());
                myPrefs.addressHandlingEnabled().put(result.isAddressHandlingEnabled());
                myPrefs.onlinePaymentCardRegisterEnabled().put(result.isCardRegisterEnabled());
                myPrefs.profilePictureEnabled().put(result.isProfilePictureEnabled());
                myPrefs.preOrderListEnabled().put(result.isPreOrderListEnabled());
                myPrefs.preOrderMinTimeMinutes().put(result.getPreOrderMinTimeMinutes());

                // Turns the card-register prompt off if either online payment or card registration
                // is disabled; when both are enabled the stored value is left as it was.
                if (!result.isOnlinePaymentEnabled() || !result.isCardRegisterEnabled())
                    myPrefs.showRegisterPaymentCards().put(false);

                // Set only on success, so failed attempts do not start the five-minute window; it
                // is set before the callback runs, so a call made from inside the callback with
                // the limit on is rejected.
                lastDownloadTime = System.currentTimeMillis();
                if (callback != null)
                    callback.successful(result);
            }

            @Override
            public void finallyRequest() {
                // Forwarded whenever RequestHelper calls it.
                if (callback != null)
                    callback.finallyRequest();
            }
        }, GetParamsResponse.class);
    }


}
