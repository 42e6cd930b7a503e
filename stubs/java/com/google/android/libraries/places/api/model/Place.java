// Stand-in for the Places SDK's Place: the fields of a chosen place; fields that were not asked for are null.
package com.google.android.libraries.places.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class Place implements Parcelable {

    public enum Field {
        /**
         * ID can be requested, yet this Place holds no id and has no getId, unlike the Places
         * SDK's Place.
         */
        ID, NAME, ADDRESS_COMPONENTS, LAT_LNG
    }

    private final String name;
    private final LatLng latLng;
    private final AddressComponents addressComponents;

    /**
     * The Places SDK's Place has no public constructor and is made through Place.builder(), while
     * here it is made directly.
     */
    public Place(String name, LatLng latLng, AddressComponents addressComponents) {
        this.name = name;
        this.latLng = latLng;
        this.addressComponents = addressComponents;
    }

    public String getName() {
        return name;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public AddressComponents getAddressComponents() {
        return addressComponents;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeParcelable(latLng, flags);
        dest.writeInt(addressComponents == null ? -1 : addressComponents.asList().size());
        if (addressComponents != null) {
            for (AddressComponent component : addressComponents.asList()) {
                dest.writeString(component.getName());
                dest.writeStringList(component.getTypes());
            }
        }
    }

    public static final Creator<Place> CREATOR = new Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel in) {
            String name = in.readString();
            LatLng latLng = in.readParcelable(LatLng.class.getClassLoader());
            int count = in.readInt();
            List<AddressComponent> components = count < 0 ? null : new ArrayList<>();
            for (int i = 0; i < count; i++) {
                String componentName = in.readString();
                components.add(new AddressComponent(componentName, in.createStringArrayList()));
            }
            return new Place(name, latLng, components == null ? null : AddressComponents.newInstance(components));
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };
}
