// Stand-in for MarkerOptions of com.google.android.gms.maps.model (play-services-maps): what a
// marker is made from. The app sets icon(BitmapDescriptor), position(LatLng) and, under obscured
// names, X(String) (handed the place's name) and S(BitmapDescriptor); each stores its value and
// returns these options.
package com.google.android.gms.maps.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class MarkerOptions {

    private BitmapDescriptor icon;
    private LatLng position;
    private String x;
    private BitmapDescriptor s;

    public MarkerOptions() {
    }

    @NonNull
    public MarkerOptions icon(@Nullable BitmapDescriptor descriptor) {
        icon = descriptor;
        return this;
    }

    @NonNull
    public MarkerOptions position(@NonNull LatLng latLng) {
        position = latLng;
        return this;
    }

    @NonNull
    public MarkerOptions X(@Nullable String value) {
        x = value;
        return this;
    }

    @NonNull
    public MarkerOptions S(@Nullable BitmapDescriptor descriptor) {
        s = descriptor;
        return this;
    }

    @Nullable
    public LatLng getPosition() {
        return position;
    }
}
