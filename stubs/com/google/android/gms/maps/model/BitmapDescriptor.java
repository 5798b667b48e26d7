// Stand-in for BitmapDescriptor of com.google.android.gms.maps.model (play-services-maps): a
// marker icon. It holds the Bitmap it was made from (BitmapDescriptorFactory.fromBitmap).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
