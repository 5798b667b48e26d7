package com.google.android.gms.maps

import android.os.Looper
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The stubs/ stand-in of play-services-maps: SupportMapFragment hands out a map that keeps markers. */
@RunWith(RobolectricTestRunner::class)
class MapStandInTest {

    @Test
    fun mapComesOnceTheViewExistsAndKeepsMarkersAndCamera() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val container = FrameLayout(activity).apply { id = 0x7f0fff01 }
        activity.setContentView(container)

        var map: GoogleMap? = null
        val fragment = SupportMapFragment.newInstance()
        fragment.getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(googleMap: GoogleMap?) { map = googleMap }
        })
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(map) // no view yet
        activity.supportFragmentManager.beginTransaction().replace(container.id, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        val ready = map!!
        assertNotNull(fragment.view)

        var later: GoogleMap? = null
        fragment.getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(googleMap: GoogleMap?) { later = googleMap }
        })
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(ready, later)

        val marker = ready.addMarker(MarkerOptions().X("a").position(LatLng(35.7, 51.4)))
        marker.tag = "first"
        ready.addMarker(MarkerOptions().position(LatLng(1.0, 2.0)))
        assertEquals(2, ready.markers.size)
        assertSame(marker, ready.markers[0])
        assertEquals("first", ready.markers[0].tag)
        assertEquals(35.7, ready.markers[0].position!!.latitude, 0.0)
        assertEquals(2.0, ready.markers[1].position!!.longitude, 0.0)

        ready.e(CameraUpdateFactory.newCameraPosition(
            CameraPosition.Builder().target(LatLng(3.0, 4.0)).e(5f).build()))
        assertEquals(3.0, ready.cameraPosition!!.target!!.latitude, 0.0)
        assertEquals(5f, ready.cameraPosition!!.zoom, 0f)
        ready.animateCamera(CameraUpdateFactory.newCameraPosition(
            CameraPosition.builder().target(LatLng(6.0, 7.0)).e(16f).build()), 1200, null)
        assertEquals(7.0, ready.cameraPosition!!.target!!.longitude, 0.0)
        assertEquals(16f, ready.cameraPosition!!.zoom, 0f)
    }
}
