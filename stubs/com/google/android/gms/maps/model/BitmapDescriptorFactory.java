// Stand-in for BitmapDescriptorFactory of com.google.android.gms.maps.model (play-services-maps),
// with the one member the app calls (Controller/Extention/MapMarkers.kt): fromBitmap.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import androidx.annotation.NonNull;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    @NonNull
    public static BitmapDescriptor fromBitmap(@NonNull Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
