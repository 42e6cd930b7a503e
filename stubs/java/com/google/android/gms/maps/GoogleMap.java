// Stand-in for Google Maps' GoogleMap: keeps the camera, the shapes it hands out, the listeners and the my-location source; draws no tiles.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collection;

public final class GoogleMap {

    private static final float MIN_ZOOM = 2f, MAX_ZOOM = 21f;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final Collection<Object> shapes = new ArrayList<>();
    private View view;
    private CameraPosition camera = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(MIN_ZOOM).build();
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private OnCameraIdleListener onCameraIdleListener;
    private OnMarkerClickListener onMarkerClickListener;
    private MapStyleOptions mapStyle;
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private Location myLocation;
    private final LocationSource.OnLocationChangedListener myLocationListener = location -> myLocation = location;
    private final Runnable cameraIdle = () -> {
        if (onCameraIdleListener != null) {
            onCameraIdleListener.onCameraIdle();
        }
    };

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        /**
         * Markers are never hit-tested in this stub, so this listener is stored but never called;
         * the real map calls it when a marker is tapped.
         */
        boolean onMarkerClick(Marker marker);
    }

    GoogleMap() {
    }

    // The view the map fragments show: a plain light frame standing where the tiles would be; a finger drag pans the camera.
    View createView(Context context) {
        view = new FrameLayout(context) {
            private float lastX, lastY;
            private boolean moved;

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // Only one-finger panning is handled, and the scroll-gesture switch in uiSettings
                // is never checked. The real map also zooms on a pinch or a double tap and flings,
                // and it pans only while scroll gestures are enabled.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        moved = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        moved = true;
                        // The point that was under the finger follows it, as on the real map.
                        Point center = getProjection().toScreenLocation(camera.target);
                        center.offset(Math.round(lastX - event.getX()), Math.round(lastY - event.getY()));
                        camera = new CameraPosition.Builder().target(getProjection().fromScreenLocation(center)).zoom(camera.zoom).build();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Like the real map, the idle listener hears about a drag once it ends; a tap moves nothing.
                        if (moved) {
                            mainHandler.removeCallbacks(cameraIdle);
                            mainHandler.post(cameraIdle);
                        }
                        break;
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            }
        };
        view.setBackgroundColor(0xffeeebe4);
        return view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public boolean setMapStyle(MapStyleOptions style) {
        // The style is kept but changes nothing on screen, and every style gives true. The real
        // map returns false when the style JSON has problems.
        mapStyle = style;
        return true;
    }

    public void setLocationSource(LocationSource source) {
        if (myLocationEnabled && locationSource != null) {
            locationSource.deactivate();
        }
        locationSource = source;
        if (myLocationEnabled && source != null) {
            source.activate(myLocationListener);
        }
    }

    /** Like the real map, turning the layer on without a location permission throws SecurityException. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && view != null && !hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) && !hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        if (enabled == myLocationEnabled) {
            return;
        }
        myLocationEnabled = enabled;
        // With no source set, no location ever reaches myLocation here, while the real layer falls
        // back to its built-in location provider.
        if (locationSource != null) {
            if (enabled) {
                locationSource.activate(myLocationListener);
            } else {
                locationSource.deactivate();
            }
        }
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition position = update.change.apply(this);
        camera = new CameraPosition.Builder().target(position.target).zoom(Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom))).build();
        // Like the real map, the idle listener hears about it once the camera has settled.
        mainHandler.removeCallbacks(cameraIdle);
        mainHandler.post(cameraIdle);
    }

    /** No animation is drawn: the camera goes to the end position at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, shapes);
        shapes.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, shapes);
        shapes.add(polyline);
        return polyline;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        shapes.add(circle);
        return circle;
    }

    public Projection getProjection() {
        int width = view != null ? view.getWidth() : 0, height = view != null ? view.getHeight() : 0;
        return new Projection(camera.target, camera.zoom,
                paddingLeft + (width - paddingLeft - paddingRight) / 2.0,
                paddingTop + (height - paddingTop - paddingBottom) / 2.0, density());
    }

    // The camera that shows the bounds as large as they fit inside the padded view.
    CameraPosition fit(LatLngBounds bounds, int padding) {
        if (view == null || view.getWidth() == 0 || view.getHeight() == 0) {
            throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occurred for the map view.");
        }
        double width = Math.max(1, view.getWidth() - paddingLeft - paddingRight - 2 * padding);
        double height = Math.max(1, view.getHeight() - paddingTop - paddingBottom - 2 * padding);
        double west = Projection.worldX(bounds.southwest.longitude), east = Projection.worldX(bounds.northeast.longitude);
        if (east < west) {
            east += 1;
        }
        double north = Projection.worldY(bounds.northeast.latitude), south = Projection.worldY(bounds.southwest.latitude);
        double tile = 256.0 * density();
        double zoom = Math.min(log2(width / ((east - west) * tile)), log2(height / ((south - north) * tile)));
        LatLng target = new LatLng(Projection.latitude((north + south) / 2), Projection.longitude((west + east) / 2));
        return new CameraPosition.Builder().target(target).zoom((float) zoom).build();
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    private float density() {
        return (view != null ? view.getResources() : Resources.getSystem()).getDisplayMetrics().density;
    }

    private boolean hasPermission(String permission) {
        return view.getContext().checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }
}
