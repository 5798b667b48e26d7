package ir.norsabex.lib.Easywaylocation

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import androidx.core.content.ContextCompat

/**
 * The device's location from Android's LocationManager, reported to listener. With
 * requireFineGps only the GPS provider is used; otherwise GPS and the network provider both
 * are, whichever gives a fix.
 */
class EasyWayLocation(context: Context?, private val requireFineGps: Boolean, private val listener: Listener) {

    private val context: Context = requireNotNull(context).applicationContext
    private val locationManager =
        this.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
    private var updating = false

    private val updates = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            listener.currentLocation(location)
        }

        // Needed below API 29, where these have no default body.
        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

        override fun onProviderEnabled(provider: String) {}

        override fun onProviderDisabled(provider: String) {}
    }

    /**
     * Starts updates (every 5 s or 5 m): locationOn, then the freshest last known fix if there
     * is one, then each new fix. Without a location permission or an enabled provider it
     * reports locationCancelled instead.
     */
    @SuppressLint("MissingPermission")
    fun startLocation() {
        val manager = locationManager
        val providers = providers().filter { manager != null && manager.isProviderEnabled(it) }
        if (manager == null || providers.isEmpty()) {
            listener.locationCancelled()
            return
        }
        endUpdates()
        try {
            for (provider in providers) {
                manager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, updates, Looper.getMainLooper())
            }
        } catch (e: SecurityException) {
            manager.removeUpdates(updates)
            listener.locationCancelled()
            return
        }
        updating = true
        listener.locationOn()
        providers.mapNotNull { manager.getLastKnownLocation(it) }
            .maxByOrNull { it.time }
            ?.let { listener.currentLocation(it) }
    }

    /** Stops the updates; nothing more is reported until startLocation. */
    fun endUpdates() {
        if (updating) {
            locationManager?.removeUpdates(updates)
            updating = false
        }
    }

    /** GPS needs the fine permission; the network provider either one. */
    private fun providers(): List<String> {
        val fine = granted(Manifest.permission.ACCESS_FINE_LOCATION)
        val coarse = granted(Manifest.permission.ACCESS_COARSE_LOCATION)
        val providers = ArrayList<String>()
        if (fine) providers.add(LocationManager.GPS_PROVIDER)
        if (!requireFineGps && (fine || coarse)) providers.add(LocationManager.NETWORK_PROVIDER)
        return providers
    }

    private fun granted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /** A place on the earth, in degrees. */
    class Point(val latitude: Double, val longitude: Double)

    companion object {
        private const val MIN_TIME_MS = 5000L
        private const val MIN_DISTANCE_M = 5f

        /** The distance between two points along the earth's surface, in metres. */
        @JvmStatic
        fun calculateDistance(from: Point, to: Point): Double {
            val result = FloatArray(1)
            Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, result)
            return result[0].toDouble()
        }
    }
}
