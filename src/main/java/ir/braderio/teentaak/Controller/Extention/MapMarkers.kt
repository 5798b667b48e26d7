/*
 * Turns a drawable resource into a Google Maps marker icon by tinting a private copy and drawing
 * it onto a bitmap of the drawable's own size.
 */
package ir.braderio.teentaak.Controller.Extention

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory

/** A map marker icon drawn from a (vector) drawable, tinted with color, at its own size. */
fun bitmapDescriptorFromVector(context: Context, drawableId: Int, color: Int): BitmapDescriptor {
    // mutate keeps the tint off the state this drawable shares with other uses of the same
    // resource; the !! throws when the id gives no drawable.
    val drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableId)!!).mutate()
    DrawableCompat.setTint(drawable, color)
    // Bounds must be set before draw, or nothing is painted.
    drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
    val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
    drawable.draw(Canvas(bitmap))
    return BitmapDescriptorFactory.fromBitmap(bitmap)
}

fun tintedMarkerIcon(context: Context, drawableId: Int, color: Int): BitmapDescriptor =
    bitmapDescriptorFromVector(context, drawableId, color)
