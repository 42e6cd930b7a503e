/*
 * Declares read-only accessors for stored app settings and user data: feature switches, order and
 * GPS limits, session and login values, payment options and app-rating timings. Each member takes
 * no arguments and returns a boolean, int, long, float or String, and no setters are declared
 * here.
 */
package com.sl.orderclient.utils;

public interface MyPrefs {

    boolean orderWidthoutTaxisEnabled();

    boolean showTaxisEnabled();

    boolean onlinePaymentEnabled();

    boolean onlinePaymentCardRegisterEnabled();

    boolean twoStepPaymentEnabled();

    boolean showRegisterPaymentCards();

    boolean preOrderListEnabled();

    boolean profilePictureEnabled();

    boolean callDispatchersEnabled();

    boolean addressHandlingEnabled();

    boolean precalculationEnabled();

    boolean precalculationAutoStart();

    String autocompleteType();

    int preOrderTimeLimit();

    int preOrderMinTimeMinutes();

    int showTaxiesFrequency();

    int reorderingTimeLimit();

    int acceptableTime();

    float acceptableAccuracy();

    float passengerAccuracy();

    String placesClientUrl();

    String placesClientLookupAccuracy();

    int passengerGpsTime();

    String gpsFilterParams();

    boolean active();

    String session();

    String serviceParams();

    String loginPassword();

    String telephone();

    String loginEmail();

    String lastName();

    String firstName();

    int userId();

    boolean newsletter();

    boolean approvedSimplePayPrivacyStatement();

    boolean approvedPayPalPrivacyStatement();

    String privacyStatementLink();

    /**
     * fizetesi mod erteke
     */
    int payMethodDefault();

    /**
     * fizetesi modok
     */
    String payMethods();

    String attributes();

    boolean taxameterUserEnabled();

    boolean taxameterCompanyEnabled();


    boolean isEchequeUser();


    /**
     * last order time
     */
    long lastOrderTime();


    boolean isLoudNotification();

    int firstRun();

    int taxiRateCounter();

    String revokeText();

    String timeZone();

    String companyPhoneNumber();

    String submittedFcmToken();

    String myEcheques();

    long paymentCardPendingSince();

    long appRateTime();

    int appRateIntervalDays();

    long appRateNeverTime();

    long appRateLaterTime();

}
