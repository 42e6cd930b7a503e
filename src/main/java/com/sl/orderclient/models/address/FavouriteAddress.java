package com.sl.orderclient.models.address;

import com.norbelor.places.v1.GeoLocation;

import java.io.Serializable;
import java.util.UUID;

/**
 * An address the user saved under a name. uid identifies the entry; a new one gets a random uid.
 */
public class FavouriteAddress implements Serializable {

    private String uid = UUID.randomUUID().toString();
    private String name;
    private GeoLocation geoLocation;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public GeoLocation getGeoLocation() {
        return geoLocation;
    }

    public void setGeoLocation(GeoLocation geoLocation) {
        this.geoLocation = geoLocation;
    }
}
