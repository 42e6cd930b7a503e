// Stand-in for Google Maps' OnMapReadyCallback: receives the map once its fragment has one.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
