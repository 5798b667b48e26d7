// Stand-in for CameraUpdateFactory of com.google.android.gms.maps (play-services-maps), with the
// one member the app calls: newCameraPosition, an update that moves the camera to that position.
package com.google.android.gms.maps;

import androidx.annotation.NonNull;
import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    @NonNull
    public static CameraUpdate newCameraPosition(@NonNull CameraPosition cameraPosition) {
        return new CameraUpdate(cameraPosition);
    }
}
