// Stand-in for Marker of com.google.android.gms.maps.model (play-services-maps): a marker the
// GoogleMap stand-in's addMarker made and keeps. It has the position of its options and the tag
// the app sets (MapActivity reads it back in its info window and marker listener).
package com.google.android.gms.maps.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class Marker {

    private final LatLng position;
    private Object tag;

    public Marker(@NonNull MarkerOptions options) {
        position = options.getPosition();
    }

    @Nullable
    public LatLng getPosition() {
        return position;
    }

    @Nullable
    public Object getTag() {
        return tag;
    }

    public void setTag(@Nullable Object tag) {
        this.tag = tag;
    }
}
