/*
 * Shows centers as markers on a Google map and opens detail or search screens over it. onCreate
 * sets the layout and requests the map asynchronously. onMapReady then sets a fixed wide camera
 * view and schedules a move to the configured location three seconds later. It also wires the
 * search controls and requests the center list, with this activity as the Retrofit callback.
 * onResponse turns a successful reply into markers whose tag holds the center, and the info window
 * and marker callback read that tag back. The delayed task and the pending call are both cancelled
 * in onDestroy, so neither acts on a destroyed activity.
 */
package ir.braderio.teentaak.View.Activity

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.speech.RecognizerIntent
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import app.main.R
import app.util.FragmentNavigator
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.Controller.Extention.bitmapDescriptorFromVector
import ir.braderio.teentaak.Controller.Extention.getDataArray
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.loadImage
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Http.ApiProvider
import ir.braderio.teentaak.Model.Center as MokebInfo
import ir.braderio.teentaak.View.Fragment.Content.Mokeb.MokebInfoFragment
import ir.braderio.teentaak.View.Fragment.Content.Mokeb.MokebSearchFragment
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MEditText
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.ProgressView
import ir.norsabex.lib.View.StatusBarUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MapActivity : AppCompatActivity(), OnMapReadyCallback, Callback<JsonObject> {
    /**
     * Null until onMapReady. The methods that use map!! are reached only after that callback has
     * stored it.
     */
    private var map: GoogleMap? = null

    /**
     * One tag is shared by the info and search fragments pushed into R.id.container.
     */
    private var fragmentTag: String = "mokebInfo"

    /**
     * Builds a camera position at the given point and zoom and animates there over 1200 ms with no
     * completion callback. moveToSavedLocation calls it with zoom 16.
     */
    private fun animateTo(latitude: Double, longitude: Double, zoom: Int) {
        val latLng = LatLng(latitude, longitude)
        val builder = CameraPosition.builder()
        builder.target(latLng)
        builder.zoom(zoom.toFloat())
        val cameraPosition = builder.build()
        val cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition)
        this@MapActivity.map!!.animateCamera(cameraUpdate, 1200, null)
    }
    /**
     * Each center needs a non-null latitude and longitude. A null throws NullPointerException,
     * which onResponse catches, so markers added before it stay and the rest are skipped.
     */
    private fun addMokebMarkers(centers: List<MokebInfo>) {
        for (i in centers.indices) {
            var marker = this.map!!.addMarker(
                MarkerOptions()
                    .icon(
                        bitmapDescriptorFromVector(
                            this@MapActivity,
                            R.drawable.mokeb_pin_min,
                            Color.parseColor("#00CCCC")
                        )
                    )
                    .X(centers[i].name)
                    .position(LatLng(centers[i].latitude!!, centers[i].longitude!!))
            )
            // Stores the whole center on the marker, so the info window and the click callback can
            // read it back without a lookup.
            marker.tag = centers[i]
            // The adapter takes everything it shows from marker.tag, so the same adapter serves
            // every marker.
            this.map!!.setInfoWindowAdapter(object : GoogleMap.InfoWindowAdapter {
                override fun b(marker: Marker): View? {
                    return null
                }

                // Inflates adapter_mark and fills name, rate and cover from the tagged center.
                // With no cover URL, the placeholder drawable is shown instead of loading an
                // image.
                override fun a(marker: Marker): View {
                    val v = layoutInflater.inflate(R.layout.adapter_mark, null)!!
                    val cover = v.findViewById<View>(R.id.cover) as AppCompatImageView
                    val progressView = v.findViewById<View>(R.id.progressView2) as ProgressView
                    val name = v.findViewById<View>(R.id.name) as MTextViewBold
                    val rate = v.findViewById<View>(R.id.rate) as MTextView
                    val center = MokebInfo()
                    val info =
                        marker.tag as MokebInfo
                    name.text = info.name
                    // This is null when the center has no logs, which leaves the rate text empty.
                    rate.text = info.logs?.rate
                    if (!info.cover.isNullOrEmpty()) {
                        cover.loadImage(
                            v.context, info.cover!!,
                            progressView
                        )
                    } else cover.setImageResource(R.drawable.place_holder_b)
                    return v
                }
            })
        }
    }

    private fun moveToSavedLocation() {
        // A latitude of exactly 0.0 is treated as no configured location, so the camera stays on
        // the initial wide view.
        if (DataLoader.serverConfig().latitude != 0.0) {
            animateTo(
                DataLoader.serverConfig().latitude,
                DataLoader.serverConfig().longitude, 16
            )
        }
    }

    private fun handleIntentExtras() {
        intent?.extras?.let {
        }
    }

    /**
     * Created on the main thread during construction, so posted tasks run on the UI thread.
     */
    private val handler = Handler()

    /**
     * Kept so onDestroy can cancel the request if it is still running.
     */
    private var campCall: Call<JsonObject>? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Accepts only speech results from startVoiceSearch, matched by request code 100, and only
        // when the user did not cancel.
        if (requestCode == speechRequestCode && resultCode == Activity.RESULT_OK && data != null) {
            val results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)

            // The first recognized phrase replaces the search text. No search is started here.
            findViewById<MEditText>(R.id.edt_search).setText(results?.get(0))

        }
    }

    override fun onBackPressed() {
        try {
            // Any exception from the default back handling is caught and dropped.
            super.onBackPressed()

        } catch (e: Exception) {

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        handleIntentExtras()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            window.decorView.layoutDirection = View.LAYOUT_DIRECTION_LTR

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map)
        val color = resources.getColor(R.color.colorAccent)
        StatusBarUtil.setColor(this,color,0)
        StatusBarUtil.setDarkMode(this)
        val mapFragment = supportFragmentManager
            .findFragmentById(R.id.map_fragment) as SupportMapFragment
        mapFragment.getMapAsync(this)

        val title = findViewById<MTextView>(R.id.tv_content_header_title);
        title.text = getString(R.string.Cur_Location)
    }

    /**
     * A call cancelled in onDestroy also ends here. Returning early avoids showing a dialog for a
     * closing screen.
     */
    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        if (call.isCanceled) return
        val title = getString(R.string.server_error)
        val btnTitle = getString(R.string.ok)
        Utils.showMessage(this, title, "", btnTitle);

    }

    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        // Non-2xx or empty replies are dropped without any message.
        if (response.isSuccessful && response.body() != null) {
            try {
                val check: Int? = response.body()!!.parseCheck().status
                // Status 1 means the data array holds centers. Any other status shows the server's
                // error message instead.
                if (check == 1) {
                    val mokebArray: Array<MokebInfo> = ExpensiveObject.mGson.fromJson<Array<MokebInfo>>(
                        response.body()!!.getDataArray(),
                        Array<MokebInfo>::class.java
                    )
                    addMokebMarkers(mokebArray.toList())
                } else {
                    val message: String = response.body()!!.getErrors().message.toString()

                    Utils.showMessage(this, message, "", getString(R.string.ok))

                }

            } catch (e: Exception) {
                // Parsing or marker errors are only logged, and markers already added remain on
                // the map.
                e.printStackTrace()
            }
        }
    }

    private val speechRequestCode = 100

 /**
  * Launches a free-form recognizer in Persian (fa_IR). The recognized text comes back through
  * onActivityResult.
  */
 fun startVoiceSearch() {
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        intent.putExtra(
            RecognizerIntent.EXTRA_LANGUAGE_MODEL,
            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
        )
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "fa_IR")
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, this@MapActivity.getString(R.string.SearchMokebBySpeech))
        try {
            this.startActivityForResult(intent, speechRequestCode)
        } catch (e: ActivityNotFoundException) {
            // Devices without a speech recognizer get a short toast instead of a crash.
            Toast.makeText(this, "speech_not_supported", Toast.LENGTH_SHORT).show()
        }

    }

    override fun onMapReady(googleMap: GoogleMap?) {
        // The map is stored first because every later step in this method and the delayed move
        // depend on it.
        map = googleMap;
        val mapSetting =  googleMap?.uiSettings

        if (mapSetting != null) {
            mapSetting.a(false)
            mapSetting.d(false)
            mapSetting.c(false)
            mapSetting.b(true)
        }
        map?.h(true)
        // Sets an initial view at fixed coordinates and zoom 5. The configured location replaces
        // it after the delay.
        val builder = CameraPosition.Builder()
        builder.target(LatLng(35.441653, 51.373361))
        builder.zoom(5.0f)
        val cameraPosition = builder.build()
        map?.e(CameraUpdateFactory.newCameraPosition(cameraPosition))
        // Runs after a 3000 ms delay. onDestroy removes it if it has not run yet.
        handler.postDelayed({moveToSavedLocation()},3000)


        val apiService = ApiProvider.apiService
        val call = apiService.getCampList()
        campCall = call
        // On Android, Retrofit delivers onResponse or onFailure on the main thread, so the marker
        // and dialog code can touch views directly.
        call.enqueue(this)

        map?.g(object : GoogleMap.c_2 {
            // Reads the center from the tag set in addMokebMarkers and pushes its detail fragment,
            // passing the id as text.
            override fun a(marker: Marker) {
                val clickCenter = MokebInfo()
                val info =
                    marker.tag as MokebInfo
                FragmentNavigator.pushFragment(
                    this@MapActivity, MokebInfoFragment.newInstance(info.id.toString()),
                    R.id.container, fragmentTag
                )
            }
        })
        findViewById<AppCompatImageView>(R.id.mapFilter)
            .setOnClickListener {
                // Opens search with whatever is typed in the search field, which may be empty.
                FragmentNavigator.pushFragment(
                    this, MokebSearchFragment.newInstance(this.findViewById<MEditText>(R.id.edt_search).text.toString()),
                    R.id.container, this.fragmentTag
                )
            }
        this.findViewById<AppCompatImageView>(R.id.close).setOnClickListener(object : View.OnClickListener {
            override  fun onClick(v: View?) {
                this@MapActivity.onBackPressed()
            }
        })
        findViewById<MEditText>(R.id.edt_search).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the keyboard search action is consumed by returning true. Other actions
                // return false, so default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    FragmentNavigator.pushFragment(
                        this@MapActivity, MokebSearchFragment.newInstance(this@MapActivity.findViewById<MEditText>(R.id.edt_search).text.toString()),
                        R.id.container, this@MapActivity.fragmentTag)
                    return true
                }
                return false
            }
        })

        findViewById<AppCompatImageView>(R.id.voiceSearch)
            .setOnClickListener {
                this.startVoiceSearch()
            }


    }

    override fun onDestroy() {
        // The null token removes every pending task on this handler, including the delayed camera
        // move.
        handler.removeCallbacksAndMessages(null)
        campCall?.cancel()
        super.onDestroy()
    }

    companion object {

        fun start(context: Context) {
            val starter = Intent(context, MapActivity::class.java)
            // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as the application context,
            // start this screen.
            starter.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(starter)
        }
    }


}
