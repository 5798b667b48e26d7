// Stand-in for CameraPosition (+ Builder) of com.google.android.gms.maps.model
// (play-services-maps): the map camera's target and zoom. The app builds it with
// CameraPosition.builder() or CameraPosition.Builder(), target(LatLng), zoom(Float)
// and build().
package com.google.android.gms.maps.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class CameraPosition {

    @Nullable
    public final LatLng target;
    public final float zoom;

    CameraPosition(@Nullable LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @NonNull
    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {

        private LatLng target;
        private float zoom;

        public Builder() {
        }

        @NonNull
        public Builder target(@NonNull LatLng location) {
            target = location;
            return this;
        }

        @NonNull
        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        @NonNull
        public CameraPosition build() {
            return new CameraPosition(target, zoom);
        }
    }
}
