/*
 * Keeps one process-wide client for the reverse geocoding service, plus static Hungarian address
 * helpers. setUrl must run first, because it builds the Retrofit interface that reverseGeocode
 * reads under the same lock. Every listener call is posted to the main thread. The helpers turn a
 * Budapest postcode into its district number and fill an address template, writing that district
 * in Roman numerals.
 */
package com.sylevik.places;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norbelor.places.v1.GeoLocation;
import com.norbelor.places.v1.PlacesApi;
import com.norbelor.places.v1.responses.GeocodeResponse;
import com.sylevik.places.listener.GeocodeListener;
import com.sylevik.places.rest.GeocodeClientV1;

import java.util.concurrent.Executor;

import okhttp3.HttpUrl;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Client of the places service (reverse geocoding) plus Hungarian address formatting helpers.
 */
public class PlacesClient {

    private static final String LOG_TAG = PlacesClient.class.getSimpleName();

    /**
     * Roman digits by place value, indexed 0 to 9; a district's tens digit and ones digit each
     * pick one entry, so 14 gives X + IV = XIV.
     */
    private static final String[] ROMAN_ONES = {"", "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX"};
    private static final String[] ROMAN_TENS = {"", "X", "XX", "XXX", "XL", "L", "LX", "LXX", "LXXX", "XC"};

    /**
     * Created on first use by the synchronized accessor below and then reused.
     */
    private static PlacesClient instance;

    // Listeners touch views, so answers are handed over on the main thread.
    private final Executor mainThread = new Executor() {
        // Bound to the main looper, so posted runnables run on the UI thread whatever thread
        // called execute.
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };

    private HttpUrl baseUrl;
    private GeocodeClientV1 geocodeClient;

    /**
     * Synchronized on the class, so two threads calling it first cannot create two instances.
     */
    public static synchronized PlacesClient PlacesClient() {
        if (instance == null) {
            instance = new PlacesClient();
        }
        return instance;
    }

    /**
     * Sets the service's base address; port -1 means the scheme's default. The client is rebuilt
     * only when the address changes.
     */
    public synchronized void setUrl(String protocol, String host, int port, String path) {
        HttpUrl.Builder builder = new HttpUrl.Builder().scheme(protocol).host(host);
        if (port != -1) {
            builder.port(port);
        }
        // Retrofit requires a base URL that ends in a slash, so null or empty becomes "/" and
        // "api" becomes "api/".
        builder.encodedPath(path == null || path.isEmpty() ? "/" : (path.endsWith("/") ? path : path + "/"));
        HttpUrl url = builder.build();
        // HttpUrl compares by value, so a repeat call with the same address keeps the existing
        // client; the first call always builds one, because baseUrl starts as null.
        if (!url.equals(baseUrl)) {
            baseUrl = url;
            // Callbacks run through mainThread, so onResponse and onFailure below reach the
            // listener on the UI thread; unknown JSON properties are ignored.
            geocodeClient = new Retrofit.Builder()
                    .baseUrl(url)
                    .callbackExecutor(mainThread)
                    .addConverterFactory(JacksonConverterFactory.create(
                            new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)))
                    .build()
                    .create(GeocodeClientV1.class);
        }
    }

    /**
     * Asks the service for the address at latLonAccSrc; the listener gets the same latLonAccSrc
     * back with the address, or a failure.
     */
    public void reverseGeocode(final GeocodeListener listener, final PlacesApi.LatLonAccSrc latLonAccSrc, String lang) {
        GeocodeClientV1 client;
        // Copies the reference under the lock that setUrl writes under, so a concurrent setUrl
        // cannot swap the client halfway through this call.
        synchronized (this) {
            client = geocodeClient;
        }
        if (client == null) {
            Log.w(LOG_TAG, "reverseGeocode before setUrl");
            // Posted rather than called directly, so this failure reaches the listener on the main
            // thread, the same as a failed network answer.
            mainThread.execute(() -> listener.onFailure(latLonAccSrc));
            return;
        }
        PlacesApi.ReverseGeocodeParams params = new PlacesApi.ReverseGeocodeParams();
        params.lat = latLonAccSrc.lat;
        params.lon = latLonAccSrc.lon;
        params.acc = latLonAccSrc.acc;
        params.src = latLonAccSrc.src;
        params.lang = lang;
        client.reverseGeocode(params).enqueue(new Callback<GeocodeResponse>() {
            @Override
            public void onResponse(Call<GeocodeResponse> call, Response<GeocodeResponse> response) {
                GeocodeResponse body = response.body();
                // An HTTP error, an empty body and a body without a location all count as failure.
                if (response.isSuccessful() && body != null && body.getGeoLocation() != null) {
                    listener.onSuccessEvent(latLonAccSrc, body.getGeoLocation());
                } else {
                    Log.w(LOG_TAG, "reverseGeocode failed: HTTP " + response.code());
                    listener.onFailure(latLonAccSrc);
                }
            }

            @Override
            public void onFailure(Call<GeocodeResponse> call, Throwable t) {
                Log.w(LOG_TAG, t.toString(), t);
                listener.onFailure(latLonAccSrc);
            }
        });
    }

    /** Budapest postcodes have four digits and start with 1. */
    public static boolean isPostcodeAtBudapest(String postcode) {
        // Exactly four digits starting with 1: "1114" matches, while "2114", "114" and null do
        // not.
        return postcode != null && postcode.matches("1\\d{3}");
    }

    /** Budapest's district from a postcode's middle two digits (1114 → 11); null outside Budapest. */
    public static Integer getBudapestDistrictFromPostalCode(String postcode) {
        if (!isPostcodeAtBudapest(postcode)) {
            return null;
        }
        // Takes the second and third digits: "1114" gives 11, and "1052" gives "05", which is 5.
        return Integer.parseInt(postcode.substring(1, 3));
    }

    /**
     * Fills ${postcode} ${city} ${budapestRomanDistrict} ${suburb} ${road} ${number} in the
     * template; missing values become empty, and the result is trimmed.
     */
    public static String formatGeolocation(GeoLocation geoLocation, String template) {
        Integer district = getBudapestDistrictFromPostalCode(geoLocation.getPostcode());
        // Tens digit then ones digit: 14 becomes "X" + "IV" = "XIV", and 5 becomes "" + "V".
        String roman = district == null ? "" : ROMAN_TENS[district / 10 % 10] + ROMAN_ONES[district % 10];
        String value = template
                .replace("${postcode}", nonNull(geoLocation.getPostcode()))
                .replace("${city}", nonNull(geoLocation.getCity()))
                .replace("${budapestRomanDistrict}", roman)
                .replace("${suburb}", nonNull(geoLocation.getSuburb()))
                .replace("${road}", nonNull(geoLocation.getRoad()))
                .replace("${number}", nonNull(geoLocation.getNumber()));
        // Placeholders that are empty leave double spaces behind, so each run of whitespace is
        // collapsed to one space before the ends are trimmed.
        return value.replaceAll("\\s+", " ").trim();
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
