/*
 * Runs a step-counting screen that combines a bound step service, location updates and server
 * calls. Start binds and starts StepService, whose connection and registered StepCallback feed
 * updateSteps; updateSteps merges live counts with the offline count in GeneralPrefs and shows it
 * on top of the stored server total. Stop, and onDestroy when Stop has not already sent, upload
 * the offline count through saveSteps, whose callback stores the returned server total and resets
 * offline steps to zero. Location updates begin only after the permission flow finishes, and they
 * drive the distance text, the progress bar and whether the start controls are visible. The
 * step-to-point button asks for confirmation, calls the server and, on success, refreshes the
 * score shown.
 */
package ir.braderio.teentaak.View.Fragment.Content.Health

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.location.Location
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.widget.Chronometer
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.AgeFormatter
import ir.braderio.teentaak.Controller.Extention.getData
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Http.ApiProvider.ApiClient
import ir.braderio.teentaak.Controller.MApp
import ir.braderio.teentaak.Controller.Service.StepCallback
import ir.braderio.teentaak.Controller.Service.StepService
import ir.braderio.teentaak.Model.UserRank
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.Easywaylocation.EasyWayLocation
import ir.norsabex.lib.Easywaylocation.GetLocationDetail
import ir.norsabex.lib.Easywaylocation.Listener
import ir.norsabex.lib.Easywaylocation.LocationData
import ir.norsabex.lib.Permission.MPermission
import ir.norsabex.lib.Permission.PermissionCallback
import ir.norsabex.lib.Permission.PermissionItem
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.BottomDialog
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import app.main.R.style as StyleIds
import app.main.DrawableIds
import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds
import app.prefs.GeneralPrefs
import app.prefs.UserPrefs
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PedoMeterFragment : BaseFragment(), Listener, LocationData.AddressCallBack {
    private var easyWayLocation: EasyWayLocation? = null
    /**
     * Read from the "key_id" argument and shown in tv_score until fetchSimpleUserDetail replaces
     * it with the server score; stays "0" when the fragment has no arguments.
     */
    private var keyId: String = "0"
    /**
     * Server step total read from GeneralPrefs, added to the session steps only for display.
     */
    private var initialSteps: Int = 0
    /**
     * Offline steps carried into the current session, fixed when Start is pressed; updateSteps
     * adds the live service count to it.
     */
    private var pendingSteps: Int = 0
    /**
     * Result of bindService; unbindService is called only while this is true.
     */
    var serviceBound = false
    /**
     * Becomes true only after the permission flow finishes, so onResume does not start updates
     * before permission has been handled.
     */
    private var locationStarted = false
    /**
     * True after Stop has sent a save. It is cleared on the next Start, which also makes that
     * session begin from zero pending steps, and it lets onDestroy skip sending the same count
     * again.
     */
    private var stopSaveSent = false

    /**
     * On connect, the service's current count is shown at once; each later change re-reads the
     * stored offline count before merging.
     */
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName, service: IBinder) {
            // Throws ClassCastException if the binder returned is not a StepService.StepBinder.
            val binder = service as StepService.StepBinder
            val stepService = binder.getService()

            // Seeds the display before the first step event arrives.
            updateSteps(GeneralPrefs.getOfflineSteps(MApp.app), stepService.getStepCount())

            stepService.registerCallback(object : StepCallback {
                override fun onStepChanged(steps: Int) {
                    updateSteps(GeneralPrefs.getOfflineSteps(MApp.app), steps)
                }
            })
        }

        // Nothing is reset on disconnect; serviceBound keeps the value set at bind time.
        override fun onServiceDisconnected(componentName: ComponentName) {
        }
    }


    override fun onInitView(container: Bundle?) {
        // Must run before tv_score is filled below, otherwise the default "0" would show instead
        // of the argument.
        readArguments()

        GetLocationDetail(this, context)
        // Created before the permission request because startLocation dereferences it with !!.
        easyWayLocation = EasyWayLocation(context, false, this)
        requestLocationPermission()
        requireView().findViewById<LinearLayout>(ViewIds.ll_vow).setOnClickListener {
            fragmentNavigation.pushFragment(VowFragment.newInstance())
        }

        // The stored server total is the base added to live step counts; Start reads it again.
        initialSteps = GeneralPrefs.getSteps(requireActivity())

        requireView().findViewById<MTextViewBold>(ViewIds.tv_total_steps).text = "" + initialSteps
        requireView().findViewById<MTextViewBold>(ViewIds.tv_score).text = keyId

        // The check is on the displayed text, so only an exact "0" blocks the request. For
        // example, initialSteps 0 with no session steps shows "0" and gives the message instead of
        // the dialog.
        requireView().findViewById<LinearLayout>(ViewIds.ll_step_to_point).setOnClickListener {
            val tvSteps =
                requireView().findViewById<MTextViewBold>(ViewIds.tv_total_steps)
            val curSteps = tvSteps.text.toString()
            if (curSteps == "0") {
                Utils.showMessage(
                    requireActivity(),
                    getString(StringIds.step_not_set),
                    "",
                    requireActivity().getString(StringIds.ok)
                )
            } else {
                showStopDialog()
            }
        }

        // Local flag captured by the click lambda; each click toggles between the start branch and
        // the stop branch.
        var isActive = false
        requireView().findViewById<LinearLayout>(ViewIds.ll_start).setOnClickListener {
            if (!isActive) {
                requireView().findViewById<Chronometer>(ViewIds.chronometer).start()
                isActive = true
                // Steps that Stop has already sent are not carried into the new session.
                pendingSteps = if (stopSaveSent) 0 else GeneralPrefs.getOfflineSteps(MApp.app)
                stopSaveSent = false
                // Re-read here because StepSaveCallback may have stored a new server total after
                // the previous Stop.
                initialSteps = GeneralPrefs.getSteps(MApp.app)

                val intent = Intent(MApp.app, StepService::class.java)
                // BIND_AUTO_CREATE creates the service for the binding, and startService keeps it
                // running apart from the binding until stopService is called.
                serviceBound = MApp.app.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
                MApp.app.startService(intent)
            } else {
                requireView().findViewById<Chronometer>(ViewIds.chronometer).stop()
                isActive = false


                if (serviceBound) {
                    MApp.app.unbindService(serviceConnection)
                }

                val intent = Intent(MApp.app, StepService::class.java)
                MApp.app.stopService(intent)
                // With no network or a zero count, nothing is sent and stopSaveSent stays false.
                // The offline count then remains in prefs and becomes pendingSteps on the next
                // Start, or is sent from onDestroy.
                if (AgeFormatter.isNetworkAvailable()) {
                    if (GeneralPrefs.getOfflineSteps(MApp.app) != 0) {
                        saveSteps("${GeneralPrefs.getOfflineSteps(MApp.app)}")
                        stopSaveSent = true
                    }
                }
            }
            // The label names the action the next click will take.
            requireView().findViewById<MTextViewBold>(ViewIds.tv_start).text =
                getString(if (isActive) StringIds.stop else StringIds.start)
        }
    }

    override fun locationData(locationData: LocationData?) {
    }


    override fun currentLocation(location: Location?) {
        val msg = "" + location!!.latitude.toString() + " , " + location.longitude

        // Only the first fix ever received is stored as the start point; the flag keeps it across
        // later updates and launches.
        if (!UserPrefs.isSetMyLocation(MApp.app)) {
            UserPrefs.setStartMyLatitude(location.latitude.toString(), MApp.app)
            UserPrefs.setStartMyLongitude(location.longitude.toString(), MApp.app)
            UserPrefs.setSetMyLocation(true, MApp.app)
        }

        val startPoint = EasyWayLocation.Point(
            UserPrefs.getStartMyLatitude(MApp.app)!!.toDouble(),
            UserPrefs.getStartMyLongitude(MApp.app)!!.toDouble()
        )
        val myPoint = EasyWayLocation.Point(location.latitude, location.longitude)
        // Fixed end point; both distances below are measured to it.
        val endPoint = EasyWayLocation.Point(32.62, 44.03)
        val distance = EasyWayLocation.calculateDistance(myPoint, endPoint)
        // Distance from the stored start point to the end point, used as the progress bar's full
        // range.
        val maxDistance = EasyWayLocation.calculateDistance(startPoint, endPoint)

        view?.findViewById<MTextViewBold>(ViewIds.tv_pedometer_distance)?.let {
            // Divided by 1000 for the kilometre label and truncated by toInt, so 12,900 becomes
            // "12"; the same string is saved to GeneralPrefs.
            val s = (distance / 1000).toInt().toString()
            GeneralPrefs.setDistance((distance / 1000).toInt().toString(), MApp.app)
            val s1 = "$s ${getString(StringIds.kilometers)}"
            it.text = s1
        }
        view?.findViewById<ProgressBar>(ViewIds.pb_pedometer)?.let {
            it.max = maxDistance.toInt()
            // Progress grows as the user nears the end point. For example, maxDistance 600,000 and
            // distance 450,000 give progress 150,000 of 600,000.
            val progress = maxDistance.toInt() - distance.toInt()
            it.progress = progress
        }


        // Same distance as above, converted here to kilometres for the visibility check.
        var distance2 = EasyWayLocation.calculateDistance(myPoint, endPoint)
        distance2 /= 1000

        // Farther than 450 km from the end point: hide the controls and show the guide
        if (distance2.toInt() > 450) {
            Utils.show(false, requireView().findViewById<LinearLayout>(ViewIds.ll_start))
            Utils.show(false, requireView().findViewById<LinearLayout>(ViewIds.ll_timer))
            Utils.show(true, requireView().findViewById<MTextViewBold>(ViewIds.tv_guide))
        } else {
            Utils.show(true, requireView().findViewById<LinearLayout>(ViewIds.ll_start))
            Utils.show(true, requireView().findViewById<LinearLayout>(ViewIds.ll_timer))
            Utils.show(false, requireView().findViewById<MTextViewBold>(ViewIds.tv_guide))
        }
    }


    /**
     * Only onFinish starts location. Deny and close do nothing, so locationStarted stays false and
     * onResume will not start updates.
     */
    fun requestLocationPermission() {
        val data = ArrayList<PermissionItem>()
        data.add(
            PermissionItem(
                Manifest.permission.ACCESS_FINE_LOCATION,
                getString(StringIds.location_permission),
                DrawableIds.ic_location
            )
        )

        MPermission.create(requireActivity())
            .title(getString(StringIds.permission_title))
            .permissions(data)
            .msg(getString(StringIds.permission_message))
            .animStyle(StyleIds.permission_anim_style)
            .checkMutiPermission(object : PermissionCallback {
                override fun onFinish() {
                    startLocation()
                }

                override fun onDeny(permission: String, position: Int) {}

                override fun onClose() {}

                override fun onGuarantee(permission: String, position: Int) {
                }
            })
    }

    private fun readArguments() {
        arguments?.let {
            // A present argument bundle without "key_id" gives an empty string.
            keyId = it.getString("key_id", "")
        }
    }

    override fun locationOn() {
    }

    override fun onPause() {
        super.onPause()
        // Updates stop on every pause and restart in onResume only once startLocation has run.
        easyWayLocation!!.endUpdates()
    }

    override fun onResume() {
        super.onResume()
        if (locationStarted) {
            easyWayLocation!!.startLocation()
        }
    }

    override fun locationCancelled() {

    }

    private fun startLocation() {
        locationStarted = true
        easyWayLocation!!.startLocation()
    }


    companion object {
        /**
         * The score is stored under "key_id", the key readArguments reads back.
         */
        fun newInstance(score: String): PedoMeterFragment {
            val args = Bundle().apply {
                putString("key_id", score)
            }
            val fragment = PedoMeterFragment()
            fragment.arguments = args
            return fragment
        }
    }


    /**
     * autoDismiss(false) leaves closing to the two buttons, each of which dismisses the dialog
     * itself.
     */
    fun showStopDialog() {
        val inflater =
            requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(LayoutIds.dialog_step_to_point, null)

        val dialog = BottomDialog.Builder(requireContext())
            .setContent(getString(StringIds.step_to_point_confirm))
            .setCustomView(view)
            .autoDismiss(false)
            .setCancelable(true)
            .show()

        view.findViewById<MTextView>(ViewIds.tv_confirm).setOnClickListener {
            // The request is sent and the dialog closes without waiting for the server's answer.
            requestStepToPoint()
            dialog.dismiss()
        }


        view.findViewById<MTextView>(ViewIds.tv_cancel).setOnClickListener {
            dialog.dismiss()
        }
    }

    /**
     * Status 1 triggers a score refresh. Any other status shows the server's error message, and
     * network failure or a parse exception shows the generic server error.
     */
    fun requestStepToPoint() {
        ApiClient.getApiService().stepToPoint().enqueue(object : Callback<JsonObject> {
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                Utils.showMessage(
                    requireActivity(),
                    requireActivity().getString(StringIds.server_error),
                    "",
                    requireActivity().getString(StringIds.ok)
                )
            }

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                try {
                    // A null body throws at the !!, and the catch turns that into the generic
                    // server error message.
                    val getCheck = parseCheck(response.body()!!).getStatus()

                    if (getCheck == 1) {
                        fetchSimpleUserDetail()
                    } else {
                        Utils.showMessage(
                            requireActivity(),
                            "${getErrors(response.body()!!).getMessage()}",
                            "",
                            getString(StringIds.ok)
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Utils.showMessage(
                        requireActivity(),
                        requireActivity().getString(StringIds.server_error),
                        "",
                        requireActivity().getString(StringIds.ok)
                    )
                }
            }

        })
    }


    /**
     * Fails silently: an unsuccessful response, a null body, a status other than 1 or a parse
     * error leaves tv_score unchanged.
     */
    private fun fetchSimpleUserDetail() {
        ApiClient.getApiService()
            .getSimpleUserDetail()
            .enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    if (!response.isSuccessful) return
                    if (response.body() == null) return

                    try {
                        val getCheck = parseCheck(response.body()!!).getStatus()

                        if (getCheck == 1) {
                            val convertedUser = ExpensiveObject.mGson.fromJson(
                                getData(response.body()!!),
                                UserRank::class.java
                            )

                            requireView().findViewById<MTextViewBold>(ViewIds.tv_score).text =
                                "" + convertedUser.getScore()

                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                }

            })
    }


    /**
     * The count is sent as a form request body; the answer is handled by StepSaveCallback and not
     * by this fragment.
     */
    fun saveSteps(totalStep: String) {
        val totalSteps = RequestBody.create(
            MultipartBody.FORM,
            totalStep
        )

        ApiClient.getApiService().saveStep(totalSteps)
            .enqueue(StepSaveCallback())
    }

    /**
     * A nested class without inner, so it holds no reference to the fragment and works only
     * through MApp.app. This lets it finish after onDestroy has started the save.
     */
    private class StepSaveCallback : Callback<JsonObject> {
        override fun onFailure(call: Call<JsonObject>, t: Throwable) {
            Utils.showMessage(
                MApp.app!!,
                MApp.app!!.getString(StringIds.server_error),
                "",
                MApp.app!!.getString(StringIds.ok)
            )
        }

        override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
            try {
                val getCheck = parseCheck(response.body()!!).getStatus()

                if (getCheck == 1) {
                    // The server's total replaces the stored steps and the offline count is reset
                    // to 0, so the next Start reads the new total as initialSteps and carries no
                    // pending steps.
                    val steps = getData(response.body()!!).get("steps").asInt
                    GeneralPrefs.setSteps(steps, MApp.app)
                    GeneralPrefs.setOfflineSteps(0, MApp.app)
                } else {
                    Utils.showMessage(
                        MApp.app!!,
                        "${getErrors(response.body()!!).getMessage()}",
                        "",
                        MApp.app!!.getString(StringIds.ok)
                    )
                }

            } catch (e: Exception) {
                e.printStackTrace()
                Utils.showMessage(
                    MApp.app!!,
                    MApp.app!!.getString(StringIds.server_error),
                    "",
                    MApp.app!!.getString(StringIds.ok)
                )
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending offline steps not already sent by the stop button are flushed before the service
        // is stopped, under the same network and non-zero rule as the stop button.
        if (!stopSaveSent && AgeFormatter.isNetworkAvailable()) {
            if (GeneralPrefs.getOfflineSteps(MApp.app) != 0) {
                saveSteps("${GeneralPrefs.getOfflineSteps(MApp.app)}")
            }
        }


        // Any exception from unbinding is ignored so that stopService below still runs.
        try {
            if (serviceBound) {
                MApp.app.unbindService(serviceConnection)
            }
        } catch (e: Exception) {
        }

        val intent = Intent(MApp.app, StepService::class.java)
        MApp.app.stopService(intent)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The service count is added to the offline steps still pending when Start began the session,
     * and that sum and the stored offline count are merged by taking the larger, so a service that
     * restarts from zero cannot shrink the total. Example: initialSteps 1000, pendingSteps 200,
     * dbSteps 300, currentSteps 120 gives finalSteps 320, shows 1320 and stores 320.
     */
    fun updateSteps(dbSteps: Int, currentSteps: Int) {
        // Choosing the larger value means a dbSteps of 500 with pendingSteps 200 and currentSteps
        // 100 keeps 500 rather than 300.
        val finalSteps = if (pendingSteps + currentSteps < dbSteps) dbSteps else pendingSteps + currentSteps

        view?.findViewById<MTextViewBold>(ViewIds.tv_total_steps)?.let {
            it.text = "" + (initialSteps + finalSteps)
        }

        // Only the steps not yet uploaded are stored as offline steps. The server total stays in
        // initialSteps and is added only for display.
        GeneralPrefs.setOfflineSteps(finalSteps, MApp.app)
    }

    /**
     * Layout that holds every view id looked up in this fragment.
     */
    override fun getLayoutId2(): Int {
        return LayoutIds.fragment_pedometer
    }
}
