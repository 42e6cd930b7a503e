/*
 * Serializable event carrying an Android Location; the no-argument constructor leaves it null, so
 * getLocation can return null.
 */
package com.sl.orderclient.taxameter.events;

import android.location.Location;

import java.io.Serializable;

public class OnLocationChangedEvent implements Serializable {
    private Location location;

    public OnLocationChangedEvent() {
    }

    public OnLocationChangedEvent(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
