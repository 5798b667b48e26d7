// Stand-in for CameraUpdate of com.google.android.gms.maps (play-services-maps): the camera
// position a GoogleMap stand-in moves to. Made by CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
