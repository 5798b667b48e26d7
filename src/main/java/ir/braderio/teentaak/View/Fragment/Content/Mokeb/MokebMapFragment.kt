/*
 * Shows one center's address and marks its location on a Google map. newInstance serializes the
 * center into the arguments, and onInitView restores it and writes the address. onInitView also
 * creates a SupportMapFragment once per fragment instance, requests the map asynchronously and
 * places it in the googleMapFragment container as a child fragment. When the map is ready,
 * onMapReady configures it, moves the camera to the center's coordinates and adds a tinted marker
 * titled with the center's name. onMapReady depends on mokebInfo having been set by loadArguments
 * earlier.
 */
package ir.braderio.teentaak.View.Fragment.Content.Mokeb

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import app.main.res.R
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.tintedMarkerIcon
import ir.braderio.teentaak.Model.Center as MokebInfo
import ir.norsabex.lib.View.MTextViewBold

class MokebMapFragment : BaseFragment(), OnMapReadyCallback {

    private var map: GoogleMap? = null
    /**
     * Set only by loadArguments; reading the address or coordinates before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mokebInfo: MokebInfo
    /**
     * Kept across view recreation so getMapAsync is registered once, and the same instance is
     * placed again by replace.
     */
    private var mapFragment: SupportMapFragment? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_mokeb_map
    }

    private fun loadArguments() {
        arguments?.let {
            mokebInfo = it.getSerializable("key_data") as MokebInfo
        }
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        loadArguments()

        requireView().findViewById<MTextViewBold>(R.id.tv_mokeb_address).text = mokebInfo.address

        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance()
            mapFragment!!.getMapAsync(this)
        }
        // Using replace swaps out whatever the container holds, so running onInitView again does
        // not stack map fragments.
        val transaction = childFragmentManager.beginTransaction()
        transaction.replace(/* containerViewId = */ R.id.googleMapFragment,
                      /* fragment = */ mapFragment!!)
        transaction.commit()
    }

    @SuppressLint("MissingPermission")
    override fun onMapReady(googleMap: GoogleMap?) {
        map = googleMap

        map!!.uiSettings.a(false)
        map!!.uiSettings.d(false)
        map!!.uiSettings.c(false)
        map!!.uiSettings.b(true)
        map!!.h(true)
        // Both coordinates are force-unwrapped, so a center with no latitude or longitude throws
        // here; the camera opens at zoom 5.
        map!!.e(
            CameraUpdateFactory.newCameraPosition(
                CameraPosition
                    .Builder()
                    .target(
                        LatLng(
                            mokebInfo.latitude!!,
                            mokebInfo.longitude!!
                        )
                    )
                    .zoom(5f)
                    .build()
            )
        )

        val markerOptions = MarkerOptions()
        // The icon is the location_shadow drawable tinted with the parsed colour; context!! throws
        // if the fragment is no longer attached.
        markerOptions.S(
            tintedMarkerIcon(
                context!!, R.drawable.location_shadow, Color.parseColor("#00CCCC")
            )
        )
        markerOptions.X(mokebInfo.name)
        // Uses the same coordinates as the camera target, so the marker sits at the center of the
        // first view.
        markerOptions.position(
            LatLng(
                mokebInfo.latitude!!, mokebInfo.longitude!!
            )
        )
        map!!.addMarker(markerOptions)
    }


    companion object {
        /**
         * Passes the center under "key_data", the key that loadArguments reads.
         */
        fun newInstance(info: MokebInfo): MokebMapFragment {
            val b = Bundle()
            b.putSerializable("key_data", info)
            val f = MokebMapFragment()
            f.arguments = b
            return f
        }
    }
}
