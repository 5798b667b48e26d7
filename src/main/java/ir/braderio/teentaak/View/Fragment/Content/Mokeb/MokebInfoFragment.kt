/*
 * Shows one camp's details: it reads the camp id from the fragment arguments, fetches the camp's
 * record over HTTP, and on success fills the header, builds three child tabs from the parsed
 * record and wires up the bookmark toggle. The fragment is itself the Retrofit callback for the
 * detail request and the listener for location fixes, so the mokeb field is shared state: it
 * starts empty, is replaced once by the response, and is then read by the tabs, the bookmark click
 * and the distance label. Location work runs alongside: onInitView creates the helper before
 * asking for permission, the permission callback starts updates, and onPause ends them.
 */
package ir.braderio.teentaak.View.Fragment.Content.Mokeb

import android.Manifest
import android.content.Context
import android.location.Location
import android.os.Bundle
import androidx.appcompat.widget.AppCompatImageView
import androidx.viewpager.widget.ViewPager
import app.main.R
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.MediaPagerAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.getData
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.loadImage
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Http.ApiProvider.ApiClient as Http
import ir.braderio.teentaak.Model.Center as MokebInfo
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.Easywaylocation.EasyWayLocation
import ir.norsabex.lib.Easywaylocation.GetLocationDetail
import ir.norsabex.lib.Easywaylocation.Listener
import ir.norsabex.lib.Easywaylocation.LocationData
import ir.norsabex.lib.Permission.MPermission
import ir.norsabex.lib.Permission.PermissionCallback
import ir.norsabex.lib.Permission.PermissionItem
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.RtlTabLayout
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Serves as its own callback for the detail request, location fixes and address lookups, so those
 * results all land in this instance's fields.
 */
class MokebInfoFragment : BaseFragment(), Callback<JsonObject>, Listener,
    LocationData.AddressCallBack {
    /**
     * Appended to by setupTabs and handed to the pager adapter as the tab labels, index-aligned
     * with the child fragment list.
     */
    private val tabTitles = ArrayList<String>()
    private var pagerAdapter: MediaPagerAdapter? = null

    /**
     * Starts as an empty Center and is replaced wholesale by the parsed detail response; every
     * reader sees the empty object until then.
     */
    private var mokeb = MokebInfo()
    /**
     * Mirrors the icon state: set from the detail response in setupTabs and then from each
     * bookmark reply.
     */
    private var bookmarked = false
    /**
     * Stays "0" only when the fragment has no arguments; a missing key yields "" from readCampId
     * instead.
     */
    private var campId: String = "0"

    /**
     * Assigned in onInitView and dereferenced with !! by startLocation and onPause, which both
     * rely on onInitView having run first.
     */
    private var locationHelper: EasyWayLocation? = null

    companion object {
        /**
         * The id is stored under "key_id", the same key readCampId reads back.
         */
        fun newInstance(campId: String): MokebInfoFragment {
            val bundle = Bundle()
            bundle.putString("key_id", campId)
            return MokebInfoFragment().apply { arguments = bundle }
        }
    }

    private fun setupTabs() {
        try {
            val titleArray = arrayOf(
                getString(R.string.tabFirst), getString(R.string.tabSecond),
                getString(R.string.tabThird)
            )
            // The pages added below follow this order: the main page, then the map, then the
            // details page.
            tabTitles.addAll(titleArray.asList())
            val fragmentList = ArrayList<BaseFragment>()

            for (i in tabTitles.indices) {
                when (i) {
                    // Each child gets the same parsed mokeb, which is why setupTabs runs only
                    // after the response has replaced the empty one.
                    0 -> fragmentList.add(MokebFragment.newInstance(mokeb))
                    1 -> fragmentList.add(MokebMapFragment.newInstance(mokeb))
                    2 -> fragmentList.add(MokebDetailsFragment.newInstance(mokeb))
                }
            }

            pagerAdapter = MediaPagerAdapter(childFragmentManager, fragmentList, tabTitles)
            val viewPager = requireView().findViewById<ViewPager>(R.id.viewPager)
            // A limit equal to the page count keeps all three child fragments alive, so switching
            // tabs does not recreate them.
            viewPager.offscreenPageLimit = pagerAdapter!!.count
            viewPager.adapter = pagerAdapter

            // ViewPager clamps an index past the end to the last page, so with three pages this
            // selects index 2, the details page.
            viewPager.currentItem = pagerAdapter!!.count
            val tabLayout = requireView().findViewById<RtlTabLayout>(R.id.tab_layout)
            tabLayout.setupWithViewPager(viewPager)
            tabLayout.tabMode = TabLayout.MODE_SCROLLABLE
            for (i in 0 until tabLayout.tabCount) {
                // Each tab's text is taken from the adapter's title for the same position.
                tabLayout.getTabAt(i)!!.text = pagerAdapter!!.getPageTitle(i)
            }
            tabLayout.addOnTabSelectedListener(TabListener())
            viewPager.addOnPageChangeListener(PageListener())

        } catch (e: Exception) {
            e.printStackTrace()
        }


        // This runs outside the try above. A null flag throws into the caller, where onResponse's
        // catch shows a server error.
        bookmarked = mokeb.bookmarked!!
        val imvBookmark =
            requireView().findViewById<AppCompatImageView>(R.id.imv_bookmark)
        // The icon reflects the flag read from the server record just above.
        if (!bookmarked) {
            imvBookmark.setImageResource(R.drawable.bookmarkOff)

        } else {
            imvBookmark.setImageResource(R.drawable.bookmarkOn)

        }

        // Sends the camp's id from the current record; the icon changes only when the server
        // answers, in bookmarkCamp.
        imvBookmark.setOnClickListener {
            bookmarkCamp(
                requireContext(),
                getMokeb().id!!
            )
        }
    }

    /**
     * All callbacks are empty; the tab and pager are already linked by setupWithViewPager.
     */
    private class TabListener : TabLayout.OnTabSelectedListener {
        override fun onTabReselected(tab: TabLayout.Tab?) {

        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {

        }

        override fun onTabSelected(tab: TabLayout.Tab?) {
        }

    }

    private fun startLocation() {
        // Called only from the permission callback, after onInitView has created the helper.
        locationHelper!!.startLocation()
    }


    private class PageListener : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {

        }

        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {

        }

        override fun onPageSelected(position: Int) {
        }

    }

    private fun readCampId() {
        // With arguments present but no "key_id", the default "" replaces "0"; with no arguments
        // the let block is skipped.
        arguments?.getString("key_id", "")?.let {
            campId = it
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragmentMokebInfo
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        // Must precede the request below, since the request uses campId.
        readCampId()
        Utils.show(true, requireView().findViewById(R.id.pv_mokeb_loading))
        Http.getApiService().getCampDetail(campId).enqueue(this)

        // Passes this fragment, which implements the address callback.
        GetLocationDetail(this, context)
        // Created before the permission request on the next line, because that request's finish
        // callback calls startLocation, which dereferences this helper.
        locationHelper = EasyWayLocation(context, false,  this)

        requestLocationPermission()
    }

    /**
     * Needs the camp's coordinates, which are set only after the detail response. A fix arriving
     * earlier is ignored.
     */
    override fun currentLocation(location: Location) {
        val campLatitude = mokeb.latitude ?: return
        val campLongitude = mokeb.longitude ?: return
        // Until the detail arrives these are Center's 0.0 defaults, not the camp's place.
        if (campLatitude == 0.0 && campLongitude == 0.0) return
        // Compares the fix with the camp's stored coordinates.
        val currentPoint = EasyWayLocation.Point(location.latitude, location.longitude)
        val distance = EasyWayLocation.calculateDistance(
            currentPoint, EasyWayLocation.Point(campLatitude, campLongitude)
        )
        // The view may already be gone when a late fix arrives; the safe calls then skip the
        // update.
        val tvDistance = view?.findViewById<MTextView>(R.id.tv_mokeb_info_distance)
        // Truncated toward zero, so 2999.9 is shown as "2999".
        tvDistance?.text = "${distance.toInt()} ${getString(R.string.meters)}"
    }

    override fun locationCancelled() {

    }

    override fun locationData(locationData: LocationData) {
    }

    override fun locationOn() {
    }

    /**
     * Posts the id as a multipart/form-data body and takes the new bookmark state from the reply
     * rather than flipping it locally.
     */
    fun bookmarkCamp(context: Context, id: String) {

        val typedId = RequestBody.create(MultipartBody.FORM,
            id)
        val api = Http.getApiService()
        api.campBookMark(typedId).enqueue(object : Callback<JsonObject> {
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                // The call can finish after the fragment is detached, and requireContext would
                // then throw.
                if (!isAdded) return
                Utils.showMessage(
                    requireContext(),
                    getString(R.string.server_error),
                    "",
                    getString(R.string.ok)
                )
            }

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                try {
                    // A null body here covers both an empty reply and a non-2xx status, since
                    // Retrofit gives no body for error codes.
                    if (response.body() == null) {
                        Utils.showMessage(
                            requireContext(),
                            getString(R.string.server_error),
                            "",
                            getString(R.string.ok)
                        )
                        return
                    }

                    val code = parseCheck(response.body()!!).code
                    if (code == 1) {

                        val json = getData(response.body()!!)
                        val value = json["value"].asInt
                        // The server's value sets the state: 0 turns the bookmark off, and any
                        // other number, e.g. 1, turns it on.
                        if (value == 0) {
                            bookmarked = false
                            requireView().findViewById<AppCompatImageView>(R.id.imv_bookmark)
                                .setImageResource(R.drawable.bookmarkOff)
                        } else {
                            bookmarked = true
                            requireView().findViewById<AppCompatImageView>(R.id.imv_bookmark)
                                .setImageResource(R.drawable.bookmarkOn)
                        }
                    } else {
                        val message = getErrors(response.body()!!).message

                        Utils.showMessage(
                            requireContext(),
                            message.toString(),
                            "",
                            getString(R.string.ok)
                        )
                    }
                } catch (e: Exception) {
                    // Parse errors, such as a missing "value" field, are only logged, and the icon
                    // keeps its previous state.
                    e.printStackTrace()
                }
            }

        })
    }

    /**
     * Asks for fine location only, with a description and icon for the dialog; location updates
     * start only from onFinish.
     */
    fun requestLocationPermission() {
        val items: ArrayList<PermissionItem> = ArrayList()
        items.add(
            PermissionItem(
                Manifest.permission.ACCESS_FINE_LOCATION,
                getString(R.string.locationPermissionDesc),
                R.drawable.locationPermission
            )
        )

        MPermission.create(requireActivity())
            .title(getString(R.string.permissionTitle))
            .permissions(items)
            .msg(getString(R.string.permissionMessage))
            .animStyle(R.style.animStyle)
            .checkMutiPermission(object : PermissionCallback {
                override fun onClose() {
                }

                override fun onFinish() {
                    startLocation()
                }

                override fun onDeny(permission: String, position: Int) {

                }

                override fun onGuarantee(permission: String, position: Int) {
                }

            })
    }


    fun getMokeb(): MokebInfo {
        return mokeb
    }

    fun showDetails() {
        requireView().findViewById<MTextViewBold>(R.id.tv_mokeb_name).text = mokeb.name
        // logs and cover are read with !!, so a record without them throws into onResponse's
        // catch, which shows a server error.
        requireView().findViewById<MTextView>(R.id.tv_mokeb_rate).text = mokeb.logs!!.rate
        requireView().findViewById<MTextViewBold>(R.id.tv_mokeb_capacity).text = mokeb.capacity
        val resource = mokeb.cover!!

        val imvBanner = requireView().findViewById<AppCompatImageView>(R.id.imv_mokeb_info_banner)
        // An empty cover gets the bundled placeholder; otherwise the image loads from the cover
        // value with its own progress view.
        if (resource.isEmpty()) {
            imvBanner.setImageResource(R.drawable.mokebPlaceholder)

        } else {
            if (resource != "") {
                imvBanner.loadImage(
                    requireActivity(),
                    resource,
                    requireView().findViewById(R.id.pv_loading_media_music)
                )
            } else imvBanner.setImageResource(R.drawable.mokebPlaceholder)
        }
        // Runs last, once the header fields are set, and passes the parsed record to the child
        // tabs.
        setupTabs()


    }

    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        // No view means the fragment's UI is gone, so there is no spinner to hide and nothing is
        // shown.
        val root = view ?: return
        Utils.show(false, root.findViewById(R.id.pv_mokeb_loading))
        // The throwable is not used; every failure path shows the same generic server-error
        // message.
        Utils.showMessage(
            requireActivity(),
            requireActivity().getString(R.string.server_error),
            "",
            requireActivity().getString(R.string.ok)
        )
    }

    override fun onPause() {
        super.onPause()
        // Stops the updates that the permission callback started.
        locationHelper!!.endUpdates()
    }

    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        // An empty body leaves the spinner visible and shows nothing.
        if (response.isSuccessful) {
            if (response.body() != null) {
                try {
                    // Hidden before parsing, so the spinner is also gone when an error message
                    // follows.
                    Utils.show(false, requireView().findViewById(R.id.pv_mokeb_loading))
                    val code = parseCheck(response.body()!!).code
                    if (code == 1) {
                        // Replacing the field lets later location fixes find real coordinates; the
                        // distance appears only on the first fix after this.
                        mokeb = ExpensiveObject.mGson
                            .fromJson(getData(response.body()!!), MokebInfo::class.java)
                        showDetails()
                    } else {
                        val message = getErrors(response.body()!!).message

                        Utils.showMessage(
                            requireActivity(),
                            message.toString(),
                            "",
                            requireActivity().getString(R.string.ok)
                        )
                    }
                } catch (e: Exception) {
                    // Any exception while parsing or showing the details shows a server error.
                    onFailure(call, e)
                }
            }
        } else {
            // The HTTP status message is wrapped in a throwable only to reuse onFailure, which
            // shows the generic error instead.
            onFailure(call, Throwable(response.message()))
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
