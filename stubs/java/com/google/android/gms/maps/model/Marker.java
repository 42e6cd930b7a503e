// Stand-in for Google Maps' Marker: a marker the map handed out; remove() takes it off that map.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {

    private final Collection<Object> map;
    private LatLng position;
    private final BitmapDescriptor icon;
    private final String title;
    private String snippet;
    private Object tag;

    // Made by GoogleMap.addMarker; map is the collection of shapes on that map.
    public Marker(MarkerOptions options, Collection<Object> map) {
        this.map = map;
        position = options.position;
        icon = options.icon;
        title = options.title;
        snippet = options.snippet;
    }

    public void remove() {
        map.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
