// Stand-in for LatLng of com.google.android.gms.maps.model (play-services-maps): a point's
// latitude and longitude in degrees, as the app builds it for markers and the camera.
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
