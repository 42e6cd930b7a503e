package com.sl.orderclient;

/**
 * Addresses of the backend's endpoints, all built from BuildConfig.SERVER_URL.
 */
public class BeanLocator {

    /**
     * Evaluated once when the class is initialised from a compile-time constant, so pointing the
     * app at another server takes a rebuild. The base ends in a slash, so the segments handed to
     * url must not start with one, or the address gets a double slash.
     */
    private static final String BASE = BuildConfig.SERVER_URL + "/orderclient/";

    /**
     * Plain concatenation with no encoding and no slash handling: the path must be a bare,
     * already-safe segment such as "login".
     */
    private static String url(String path) {
        return BASE + path;
    }

    // Session and account
    public static String getLoginUrl() { return url("login"); }
    public static String getValidateSessionUrl() { return url("validateSession"); }
    public static String getForgotPasswordUrl() { return url("forgotPassword"); }
    public static String getRegisterUrl() { return url("register"); }
    public static String getMultiStepRegistrationUrl() { return url("multiStepRegistration"); }
    public static String getUpdateUserUrl() { return url("updateUser"); }
    public static String getFcmTokenUrl() { return url("fcmToken"); }

    // Settings and status
    public static String getParamsUrl() { return url("params"); }
    public static String getBasicParamsUrl() { return url("basicParams"); }
    public static String getAttributesUrl() { return url("attributes"); }
    public static String getVersionStatusUrl() { return url("versionStatus"); }
    public static String getMaintenanceUrl() { return url("maintenance"); }

    // Taxis and orders
    public static String getFreeTaxiPositionsUrl() { return url("freeTaxiPositions"); }
    public static String getTaxiPositionUrl() { return url("taxiPosition"); }
    public static String getTaxiTariffPreCalculationUrl() { return url("taxiTariffPreCalculation"); }
    public static String getNewTaskUrl() { return url("newTask"); }
    public static String getPrepareTwoStepNewTaskUrl() { return url("prepareTwoStepNewTask"); }
    public static String getRevokeTaskUrl() { return url("revokeTask"); }
    public static String getRateTaskUrl() { return url("rateTask"); }
    public static String getTaskDetailedDataUrl() { return url("taskDetailedData"); }
    public static String getGetTaskHistoryUrl() { return url("taskHistory"); }
    public static String getPostTaxameterResultUrl() { return url("taxameterResult"); }
    public static String getEchequesUrl() { return url("echeques"); }

    // Payment
    public static String getOrderClientPayment() { return url("payment"); }
    public static String getOrderClientSendPaymentUrl() { return url("sendPayment"); }
    public static String getAuthGetPaymentCardListServletUrl() { return url("paymentCardList"); }
    public static String getAuthCardRegistrationServletUrl() { return url("cardRegistration"); }
    public static String getAuthUpdatePaymentCardAddressServletUrl() { return url("updatePaymentCardAddress"); }
    public static String getAuthDeletePaymentCardServletUrl() { return url("deletePaymentCard"); }
}
