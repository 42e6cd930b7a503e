/*
 * Converts between the app's address and location forms: geocoder results, Places API places, app
 * Address models and Task objects are mapped into GeoLocation, formatted into display strings, or
 * turned into android.location.Location points. The injected context and preferences are set
 * before onAfterInject runs, and onAfterInject builds the Hungarian-locale Geocoder that
 * getLocality uses on a background thread. setTask writes a Task's departure and optional
 * destination fields from GeoLocation and Location pairs, adding name and phone from preferences.
 * The getDeparture and getDestination methods read those same Task fields back into GeoLocation
 * for formattedAddress.
 */
package com.sl.orderclient.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.AddressComponent;
import com.google.android.libraries.places.api.model.AddressComponents;
import com.google.android.libraries.places.api.model.Place;
import com.sylevik.places.PlacesClient;
import com.norbelor.places.v1.GeoLocation;
import com.sl.orderclient.R;
import com.sl.orderclient.functions.CommonFunctions;
import com.sl.orderclient.models.Task;
import com.sl.orderclient.models.history.TaskHistoryDto;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.commons.lang3.StringUtils;

@EBean
public class AddressHelper {
    /**
     * Taken from the runtime class, so a subclass instance logs under its own simple name.
     */
    private final String LOG_TAG = getClass().getSimpleName();

    @Pref
    protected MyPrefs_ myPrefs;
    @RootContext
    protected Context ctx;

    /**
     * Null until onAfterInject runs, so getLocality must not be called before injection has
     * finished.
     */
    private Geocoder geocoder;

    @AfterInject
    protected void onAfterInject() {
        // The Hungarian locale asks the geocoder for results, such as locality names, in Hungarian
        // where it has them.
        geocoder = new Geocoder(ctx, new Locale("hu"));
    }

    /**
     * Runs off the UI thread, and the callback is invoked from that background thread. Only the
     * first geocoder match is examined: onSuccess gets its locality, while a null or empty result
     * list, a null locality or an IOException all end in onFailure. Other exceptions from the
     * geocoder leave without either callback being called.
     */
    @Background
    public void getLocality(LatLng latLng, GetLocalityCallback callback) {
        try {
            List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            if ((addresses != null) && (addresses.size() > 0)) {
                String locality = addresses.get(0).getLocality();
                if (locality != null) {
                    callback.onSuccess(locality);
                    return;
                }
            }
        } catch (IOException e) {
            Log.w(LOG_TAG, e.toString(), e);
        }
        callback.onFailure();
    }

    /**
     * Builds a placeholder pattern and lets PlacesClient.formatGeolocation fill it from the
     * location. Postcode and road are always in the pattern, and city and house number only when
     * non-empty. A postcode that isPostcodeAtBudapest accepts adds a Roman district and the
     * localized district word; any other postcode adds the suburb. Example: a location with a
     * non-Budapest postcode, a city and a number yields "${postcode} ${city}, ${suburb} ${road}
     * ${number}. ". A null location gives an empty string.
     */
    public String formattedAddress(GeoLocation location) {
        if (location == null) {
            return "";
        }

        StringBuilder pattern = new StringBuilder();
        pattern.append("${postcode} ");
        if (StringUtils.isNotEmpty(location.getCity())) {
            pattern.append("${city}, ");
        }

        if (PlacesClient.isPostcodeAtBudapest(location.getPostcode())) {
            pattern.append("${budapestRomanDistrict}. ")
                    .append(ctx.getString(R.string.district)).append(" ");
        } else {
            pattern.append("${suburb} ");
        }

        pattern.append("${road} ");
        if (StringUtils.isNotEmpty(location.getNumber())) {
            pattern.append("${number}. ");
        }

        String value = PlacesClient.formatGeolocation(location, pattern.toString());
        // Strips one trailing comma if the filled text ends with one; any other trailing character
        // is kept.
        return StringUtils.removeEnd(value, ",");
    }

    /**
     * The GeoLocation passed to formattedAddress has only city, street and number set, with no
     * postcode or suburb.
     */
    public String formattedDepartureAddressFromTask(Task task) {
        return formattedAddress(getDepartureGeoLocationFromTask(task));
    }

    /**
     * Same as the task variant, but it reads the app Address model's city, address name and
     * number.
     */
    public String formattedDepartureAddressFromAddress(com.sl.orderclient.models.Address address) {
        return formattedAddress(getDepartureGeoLocationFromAddress(address));
    }

    /**
     * <p>
     * destinationAddressToString.
     * </p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String destinationAddressToString(Task task) {
        // Formats the task's alt fields, the ones setTask writes for a destination and
        // copyAltAddressData copies.
        return formattedAddress(getDestinationGeoLocationFromTask(task));
    }

    /**
     * <p>
     * getDepartureGeoLocationFromTask.
     * </p>
     *
     * @param task a {@link com.sl.orderclient.models.Task} object.
     * @return a {@link GeoLocation} object.
     */
    public GeoLocation getDepartureGeoLocationFromTask(Task task) {
        GeoLocation geo = new GeoLocation();
        geo.setCity(task.getAddressCity());
        geo.setRoad(task.getAddressStreet());
        geo.setNumber(task.getAddressNumber());
        return geo;
    }

    /**
     * <p>
     * getDepartureGeoLocationFromAddress.
     * </p>
     *
     * @param address a {@link com.sl.orderclient.models.Address} object.
     * @return a {@link GeoLocation} object.
     */
    public GeoLocation getDepartureGeoLocationFromAddress(com.sl.orderclient.models.Address address) {
        // Maps addressName to road as it stands. Unlike getGeoLocationFromAddress for the same
        // model type, it does not append the address type, and it needs a non-null address.
        GeoLocation geo = new GeoLocation();
        geo.setCity(address.getCity());
        geo.setRoad(address.getAddressName());
        geo.setNumber(address.getAddressNumber());
        return geo;
    }

    /**
     * <p>
     * getDestinationGeoLocationFromTask.
     * </p>
     *
     * @param task a {@link com.sl.orderclient.models.Task} object.
     * @return a {@link GeoLocation} object.
     */
    public GeoLocation getDestinationGeoLocationFromTask(Task task) {
        // Reads the task's alt fields, mirroring what setTask writes when a destination is given.
        GeoLocation geo = new GeoLocation();
        geo.setCity(task.getAltCity());
        geo.setRoad(task.getAltAddress());
        geo.setNumber(task.getAltAddressNumber());
        return geo;
    }

    /**
     * This method puts the Address object's information into the more generic GeoLocation.
     *
     * @param address an {@link android.location.Address} object.
     * @return a {@link GeoLocation} object.
     */
    public GeoLocation getGeoLocationFromAddress(Address address) {
        // Suburb and district are left unset, because the geocoder Address fields copied here
        // cover only country, postcode, locality, street, house number and coordinates.
        GeoLocation geo = new GeoLocation();
        geo.setCountry(address.getCountryName());
        geo.setPostcode(address.getPostalCode());
        geo.setCity(address.getLocality());
        geo.setRoad(address.getThoroughfare());
        geo.setNumber(address.getSubThoroughfare());
        geo.setLat(address.getLatitude());
        geo.setLon(address.getLongitude());
        return geo;
    }

    /**
     * <p>
     * getGeoLocationFromAddress.
     * </p>
     *
     * @param address a {@link com.sl.orderclient.models.Address} object.
     * @return a {@link GeoLocation} object.
     */
    public GeoLocation getGeoLocationFromAddress(com.sl.orderclient.models.Address address) {
        GeoLocation geo = new GeoLocation();
        // A null model address yields an empty GeoLocation instead of an exception.
        if (address != null) {
            geo.setCity(address.getCity());
            geo.setCityDistrict(address.getDistrict());
            geo.setRoad(address.getAddressName());
            // The type is appended only when both name and type exist: name "Main" with type
            // "street" gives road "Main street".
            if ((geo.getRoad() != null) && (address.getAddressType() != null)) {
                geo.setRoad(geo.getRoad() + " " + address.getAddressType());
            }
            geo.setNumber(address.getAddressNumber());
        }
        return geo;
    }

    /**
     * <p>
     * getGeoLocationFromAddressComponents.
     * </p>
     *
     * @param place a {@link com.google.android.libraries.places.api.model.Place} object.
     * @return a {@link GeoLocation} object.
     */
    public GeoLocation getGeoLocationFromAddressComponents(Place place) {
        GeoLocation geo = new GeoLocation();
        AddressComponents addressComponents = place.getAddressComponents();
        if (addressComponents != null) {
            // Every component is tested against every type, so one component can fill several
            // fields. A later component overwrites an earlier one for the same field, and because
            // street_address and route both write road, whichever appears last wins.
            for (AddressComponent component : addressComponents.asList()) {
                List<String> types = component.getTypes();
                String name = component.getName();

                if (types.contains("country")) {
                    geo.setCountry(name);
                }
                if (types.contains("administrative_area_level_1")) {
                    geo.setState(name);
                }
                if (types.contains("administrative_area_level_2")) {
                    geo.setStateDistrict(name);
                }
                if (types.contains("administrative_area_level_3")) {
                    geo.setAdministrative(name);
                }
                if (types.contains("administrative_area_level_4")) {
                    geo.setCounty(name);
                }
                if (types.contains("locality")) {
                    geo.setCity(name);
                }
                if (types.contains("postal_code")) {
                    geo.setPostcode(name);
                }
                if (types.contains("sublocality")) {
                    geo.setSuburb(name);
                }
                if (types.contains("sublocality_level_1")) {
                    geo.setCityDistrict(name);
                }
                if (types.contains("street_address")) {
                    geo.setRoad(name);
                }
                if (types.contains("route")) {
                    geo.setRoad(name);
                }
                if (types.contains("street_number")) {
                    geo.setNumber(name);
                }
            }
        }

        // Coordinates are copied only when the place has them; otherwise lat and lon keep
        // GeoLocation's defaults.
        LatLng latLng = place.getLatLng();
        if (latLng != null) {
            geo.setLat(latLng.latitude);
            geo.setLon(latLng.longitude);
        }

        // A place without a locality uses its own name as the city. A place without a road uses
        // its name as the road, unless that name already became the city, so the same name is not
        // used for both.
        if (geo.getCity() == null) {
            geo.setCity(place.getName());
        }
        if ((geo.getRoad() == null) && !geo.getCity().equals(place.getName())) {
            geo.setRoad(place.getName());
        }
        return geo;
    }

    public Location getLocationFromAddress(Address address) {
        // The provider string only labels where the point came from; only latitude and longitude
        // are set, with no accuracy or time.
        Location location = new Location("address");
        location.setLatitude(address.getLatitude());
        location.setLongitude(address.getLongitude());
        return location;
    }

    /**
     * <p>
     * getLocationFromGeoLocation.
     * </p>
     *
     * @param geo a {@link GeoLocation} object.
     * @return a {@link Location} object.
     */
    public Location getLocationFromGeoLocation(GeoLocation geo) {
        // Labelled "address" like the Address variant; only the GeoLocation's coordinates are
        // carried over.
        Location location = new Location("address");
        location.setLatitude(geo.getLat());
        location.setLongitude(geo.getLon());
        return location;
    }

    /**
     * <p>
     * getLocationFromTask.
     * </p>
     *
     * @param task a {@link com.sl.orderclient.models.Task} object.
     * @return a {@link Location} object.
     */
    public Location getLocationFromTask(Task task) {
        // Labelled "task"; it uses the departure coordinates that setTask stores from placePoint.
        Location location = new Location("task");
        location.setLatitude(task.getLatitude());
        location.setLongitude(task.getLongitude());
        return location;
    }

    /**
     * <p>
     * getLocationFromTaskHistoryDto.
     * </p>
     *
     * @param dto a {@link com.sl.orderclient.models.history.TaskHistoryDto} object.
     * @return a {@link Location} object.
     */
    public Location getLocationFromTaskHistoryDto(TaskHistoryDto dto) {
        Location location = new Location("task");
        location.setLatitude(dto.getLatitude());
        location.setLongitude(dto.getLongitude());
        return location;
    }

    /**
     * <p>
     * getLocationFromLatLng.
     * </p>
     *
     * @param latLng a {@link com.google.android.gms.maps.model.LatLng} object.
     * @return a {@link Location} object.
     */
    public Location getLocationFromLatLng(LatLng latLng) {
        // Labelled "map", marking points taken from map coordinates.
        Location location = new Location("map");
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);
        return location;
    }

    /**
     * Decides from the shape of a house number whether it is a range wide enough to need
     * clarification. The value is split on '-': three or more parts always need it, and two parts
     * are parsed as integers and need it when they differ by more than 2 in either direction.
     * Examples: "10-12" differs by 2, so false; "10-14" and "14-10" differ by 4, so true; "1-3-5"
     * true; "12" or null false; "12A-14" fails parsing, is logged and returns false.
     */
    public boolean isClarificationRequired(String houseNumber) {
        if (houseNumber == null) {
            return false;
        }
        // String.split drops trailing empty parts, so "10-" yields one part and returns false.
        String[] split = houseNumber.split("-");
        if (split.length > 2) {
            return true;
        } else if (split.length > 1) {
            try {
                Integer rangeStart = Integer.parseInt(split[0]);
                Integer rangeEnd = Integer.parseInt(split[1]);
                if (rangeEnd > rangeStart) {
                    return ((rangeEnd - rangeStart) > 2);
                }
                return ((rangeStart - rangeEnd) > 2);
            } catch (NumberFormatException e) {
                Log.w(LOG_TAG, e.toString());
                return false;
            }
        }
        return false;
    }

    /**
     * <p>
     * setTask.
     * </p>
     * Copy place bean and building address bean members to Task
     *
     * @param task                 a {@link com.sl.orderclient.models.Task} object.
     * @param placeAddress         a {@link GeoLocation} object.
     * @param placePoint           a {@link Location} object.
     * @param destinationAddress   a {@link GeoLocation} object.
     * @param destinationPlacePoint a {@link Location} object.
     */
    public void setTask(Task task, GeoLocation placeAddress,
                        Location placePoint,
                        GeoLocation destinationAddress,
                        Location destinationPlacePoint) {
        // Fills the departure block (district from the postcode lookup, phone and name from
        // preferences, coordinates, city, street, number). When destinationAddress is non-null it
        // also fills the destination block, including a formatted destination string. placeAddress
        // and placePoint must be non-null, and so must destinationPlacePoint whenever
        // destinationAddress is given. Any exception is only logged, and the task keeps whatever
        // fields were set before it.
        try {
            task.setDistrict(PlacesClient.getBudapestDistrictFromPostalCode(placeAddress.getPostcode()));
            task.setTelephone(myPrefs.telephone().get());
            // With a Hungarian locale the family name comes first, otherwise the given name. trim
            // removes the separating space when one part is empty, so an empty last name leaves
            // just the first name.
            if ("hu".equals(CommonFunctions.getCurrentLocale(ctx).getLanguage())) {
                task.setName(String.format("%s %s", myPrefs.lastName().get(), myPrefs.firstName().get()).trim());
            } else {
                task.setName(String.format("%s %s", myPrefs.firstName().get(), myPrefs.lastName().get()).trim());
            }

            task.setLatitude(placePoint.getLatitude());
            task.setLongitude(placePoint.getLongitude());

            // City and street fall back to the localized unknown text when null, while the house
            // number is stored as it is, null included.
            task.setAddressCity(getStringOrUnknown(placeAddress.getCity()));
            task.setAddressStreet(getStringOrUnknown(placeAddress.getRoad()));
            task.setAddressNumber(placeAddress.getNumber());

            if (destinationAddress != null) {
                task.setDestination(formattedAddress(destinationAddress));
                task.setAltLatitude(destinationPlacePoint.getLatitude());
                task.setAltLongitude(destinationPlacePoint.getLongitude());
                task.setAltDistrict(PlacesClient.getBudapestDistrictFromPostalCode(destinationAddress.getPostcode()));
                task.setAltCity(getStringOrUnknown(destinationAddress.getCity()));
                task.setAltAddress(getStringOrUnknown(destinationAddress.getRoad()));
                task.setAltAddressNumber(destinationAddress.getNumber());
            }
        } catch (Exception e) {
            Log.e("Error", e.getMessage(), e);
        }
    }

    /**
     * <p>
     * copyAltAddressData.
     * </p>
     *
     * @param source a {@link com.sl.orderclient.models.Task} object.
     * @param goal   a {@link com.sl.orderclient.models.Task} object.
     */
    public void copyAltAddressData(Task source, Task goal) {
        // Copies only the alt fields between tasks; the formatted destination string that setTask
        // stores is not copied.
        goal.setAltAddress(source.getAltAddress());
        goal.setAltAddressNumber(source.getAltAddressNumber());
        goal.setAltCity(source.getAltCity());
        goal.setAltDistrict(source.getAltDistrict());
        goal.setAltLatitude(source.getAltLatitude());
        goal.setAltLongitude(source.getAltLongitude());
    }

    private String getStringOrUnknown(String value) {
        // Only null is replaced by the localized unknown text; an empty string is kept.
        return (value == null) ? ctx.getString(R.string.general_string_unknown) : value;
    }

    /**
     * <p>
     * Defines the locality request.
     * </p>
     */
    public interface GetLocalityCallback {
        /**
         * <p>
         * onSuccess.
         * </p>
         *
         * @param result a {@link String} object.
         */
        void onSuccess(String result);

        /**
         * <p>
         * onFailure.
         * </p>
         * The request is done, but the response is not valid.
         */
        void onFailure();
    }
}
