package com.sl.orderclient;

/**
 * Build settings (what the Android build would generate from buildConfigField entries).
 */
public final class BuildConfig {
    // The backend's address: BeanLocator, RestClient and the maintenance checks are built from it.
    public static final String SERVER_URL = "http://localhost";

    // Fallback map position (Budapest centre) until the first location fix.
    public static final double INIT_LAT = 47.4979;
    public static final double INIT_LON = 19.0402;

    // Developer build flag for the taxameter screen.
    public static final boolean showSingletonTaxameterMenu = false;
}
