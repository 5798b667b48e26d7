// Stand-in for OnMapReadyCallback of com.google.android.gms.maps (play-services-maps), whose map
// renderer needs Google Play services and never calls back here. The app's map screens implement
// it as `onMapReady(googleMap: GoogleMap?)`; SupportMapFragment.getMapAsync hands it the map.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
