/*
 * Runs the registration screen: it loads app settings first, then lets the user pick a photo,
 * gender, province, grade and birthday, and submits a multipart registration request. onInitView
 * starts the settings load, and only a successful load calls saveProfile, which fills AppConfig
 * and attaches every click listener, so the form stays inert until settings arrive. Picker choices
 * come back as ResponseData events through EventBus and are stored in the fragment's id fields.
 * Submitting sends those ids through Retrofit with this fragment as the callback. A successful
 * response encrypts and saves the user record, writes the chosen ids to preferences, and finishes
 * the activity.
 */
package ir.braderio.teentaak.View.Fragment.Oauth

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Color
import android.media.ExifInterface
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import app.model.LocationItem
import app.main.AppConfig
import app.main.R.style as StyleIds
import app.main.DrawableIds
import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds
import app.data.common.CustomResult
import app.prefs.SessionPrefs
import app.prefs.UserPrefs
import app.media.repository.GeneralRepo
import app.model.types.EventType
import app.model.types.ProfileField
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.Controller.Core.ImageCompressor
import ir.braderio.teentaak.Controller.Core.RecordSaver
import ir.braderio.teentaak.Controller.Extention.AgeFormatter
import ir.braderio.teentaak.Controller.Extention.getData
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Model.AppSettings
import ir.braderio.teentaak.Model.ResponseData
import ir.braderio.teentaak.Model.UserProfile2
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.Permission.MPermission
import ir.norsabex.lib.Permission.PermissionCallback
import ir.norsabex.lib.Permission.PermissionItem
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.BottomPicker.TedBottomPicker
import ir.norsabex.lib.View.CircleImageView
import ir.norsabex.lib.View.DatePicker.Listener
import ir.norsabex.lib.View.DatePicker.PersianDatePickerDialog
import ir.norsabex.lib.View.DatePicker.util.PersianCalendar
import ir.norsabex.lib.View.MButton
import ir.norsabex.lib.View.MEditText
import ir.norsabex.lib.View.MTextView
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Serves as its own Retrofit callback, so both request paths (with and without image) end in
 * onResponse or onFailure below.
 */
class RegisterFragmentDef : BaseFragment(),
    Callback<JsonObject> {

    /**
     * Handed to the bottom picker as its preselected image.
     */
    private var selectedUri: Uri? = null

    /**
     * EXIF data of the most recently picked file; it is reset to null when reading fails, so
     * orientation then falls back to 0.
     */
    private var exif: ExifInterface? = null
    /**
     * Compressed upload file, assigned asynchronously when compression finishes;
     * submitRegistration reads it only at submit time to choose between the two request paths.
     */
    private var imageFile: File? = null

    /**
     * Rebuilt on every gender-row click, with ids 0 and 1.
     */
    val genderList = ArrayList<LocationItem>()
    /**
     * Replaced with a freshly loaded list on every province-row click.
     */
    var provinceList = ArrayList<LocationItem>()
    /**
     * Replaced with a freshly loaded list on every grade-row click.
     */
    var gradeList = ArrayList<LocationItem>()

    /**
     * Empty means no province has been chosen; outside debug mode that blocks submission.
     */
    private var provinceId: String = ""
    /**
     * Sent as a form field as-is; it stays at its default until a gender event arrives.
     */
    private var genderId: String = "1"
    val gender: String
        get() = genderId
    /**
     * The default "0" is also what the grade event handler treats as "no grade" when deciding
     * whether to update the label.
     */
    private var gradeId: String = "0"
    val grade: String
        get() = gradeId

    /**
     * Read, together with gender and grade, only after a successful save, to write the choices
     * into UserPrefs.
     */
    val province: String
        get() = provinceId

    /**
     * Set by the date picker and written to UserPrefs after a save; the request itself reads the
     * birthday label text instead of this field.
     */
    var birthday: String = ""

    /**
     * Koin-injected repository whose getSetting LiveData drives observeRegistration.
     */
    private val viewModel: GeneralRepo by inject()

    override fun getLayoutId2(): Int {
            return LayoutIds.fragmentRegister
        }


    /**
     * Starts the settings load as soon as the view is ready; no click listener exists until that
     * load succeeds.
     */
    override fun onInitView(savedInstanceState: Bundle?) {
        observeRegistration()
    }

    /**
     * Asks for storage write permission through MPermission, and opens the image picker only from
     * the onFinish callback.
     */
    fun pickImage() {
        val permissionItems = ArrayList<PermissionItem>()
        permissionItems.add(PermissionItem(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            getString(StringIds.storagePermissionDesc), DrawableIds.storagePermissionIcon))

        // The builder collects the title, the single permission item, the message and the
        // animation style before checkMutiPermission shows the flow.
        MPermission.create(requireActivity())
            .title(getString(StringIds.permissionTitle))//  permission title
            .permissions(permissionItems)                //  PermissionItem[]
            .msg(getString(StringIds.permissionMessage))       //  permission description
            .animStyle(StyleIds.animStyle)                 //  set anim style
            .checkMutiPermission(object : PermissionCallback {
                // Closing the permission dialog does nothing, so the picker is not opened.
                override fun onClose() {

                }

                // Shows the bottom picker, then right away makes sure the image directory and
                // default avatar file exist; show() does not wait for a selection, so that check
                // runs before the user picks anything.
                override fun onFinish() {
                    val bottomSheetDialogFragment = TedBottomPicker.Builder(requireActivity())
                        .setOnImageSelectedListener { uri ->
                            // here is selected image uri
                            try {
                                // The URI's path is used directly as a filesystem path, both for
                                // EXIF reading and for decoding and compression.
                                val s = uri.path!!
                                val file = File(s)
                                try {
                                    exif = ExifInterface(s)
                                } catch (e: IOException) {
                                    e.printStackTrace()
                                    exif = null
                                }

                                // A missing tag or unreadable EXIF gives 0, and that value is
                                // passed on to rotateBitmap unchanged.
                                val rotation = exif?.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0) ?: 0

                                val rotationInDegrees = rotation

                                val dataLoader = DataLoader.getInstance()
                                // Decodes a bitmap sampled down to about 200 by 200 for the
                                // on-screen preview only; the upload uses the compressor's output.
                                val bitmap = dataLoader.decodeSampledBitmap(s, 200, 200)
                                val rotatedBitmap = dataLoader.rotateBitmap(bitmap, rotationInDegrees)
                                requireView().findViewById<CircleImageView>(ViewIds.iv_register_image).setImageBitmap(rotatedBitmap!!)


                                try {

                                    // Produces a JPEG at quality 75, at most 200 by 200, in
                                    // AppConfig.imageDir; it runs on the io scheduler and assigns
                                    // imageFile from that thread when it completes.
                                    val compressor = ImageCompressor(requireActivity())
                                    compressor.setMaxHeight(200)
                                    compressor.setMaxWidth(200)
                                    compressor.setQuality(75)
                                    compressor.format = Bitmap.CompressFormat.JPEG
                                    compressor.subdirectory = AppConfig.imageDir
                                    compressor.compressAsync(file).subscribeOn(Schedulers.io()).subscribe(Consumer { file -> imageFile = file })


                                } catch (e:Exception){}
                            } catch (e: FileNotFoundException) {
                                e.printStackTrace()
                            }

                        }

                    // Peek height is half the screen height, so a 1920 pixel tall display gives a
                    // 960 pixel peek.
                    bottomSheetDialogFragment.setPeekHeight(resources.displayMetrics.heightPixels / 2)
                        .setSelectedUri(selectedUri)
                        .showCameraTile(false).create().show(childFragmentManager)

                     // The directory must exist before avatar.png is checked and possibly written.
                     Utils.createDirIfNotExists(AppConfig.imageDir)
                    val targetFile = File(AppConfig.imageDir, "avatar.png")
                    // Create the default avatar if it is missing
                    if (!targetFile.exists()) {
                        // Writes the default avatar only when avatar.png is absent, so an existing
                        // file is never overwritten here.
                        DataLoader.getInstance().saveDefaultAvatar(requireActivity())
                    }



                }

                // Denial and grant of an individual permission trigger nothing; only onFinish
                // acts.
                override fun onDeny(permission: String, position: Int) {
                }

                override fun onGuarantee(permission: String, position: Int) {}
            })



    }
    //region event bus
    /**
     * to manage life cycle of EventBus
     */

    override fun onResume() {
        super.onResume()
        // Registration in onResume and removal in onPause keep the pair symmetric, since EventBus
        // throws on registering the same subscriber twice; events posted while paused do not reach
        // this fragment.
        EventBus.getDefault().register(this)


    }


    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Receives Events from EventBus
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)

    fun onEvent(event: ResponseData) {

        // The payload is turned into text and split on commas; gender and grade take the name from
        // the first element and the id from the second.
        val response = event.contents

        val message = event.message ?: ""
        // Branches are checked in order with contains, so the first field name found in the
        // message wins; a gender payload "Name,1" sets the label to "Name" and genderId to "1".
        if (message.contains(ProfileField.gender.name)) {
            val v = response.toString().split(",")
            val genderName = v[0]
            genderId = v[1]
            requireView().findViewById<MTextView>(ViewIds.tv_register_gender).setText(genderName)

        } else if (message.contains(ProfileField.province.name)) {
            // Province keeps the first element for the label but the third as the id, so
            // "Name,5,12" sets provinceId to "12".
            val v = response.toString().split(",")
            val cityName = v[0]
            provinceId = v[2]


            requireView().findViewById<MTextView>(ViewIds.tv_register_province).setText(cityName)

        } else if (message.contains(ProfileField.grade.name)) {
            val v = response.toString().split(",")
            val gradeName = v[0]
            gradeId = v[1]
            // A grade id of "0" still overwrites gradeId but leaves the current label text
            // untouched.
            if (gradeId != "0") {
                requireView().findViewById<MTextView>(ViewIds.tv_register_grade).setText(gradeName)

            }

        } else if (message.contains("errorHandler")) {
            // An event whose message contains "errorHandler" runs the whole submit again,
            // validation included.
            submitRegistration()

        }


    }


    /**
     * Validates the name and, outside debug mode, the province, then shows progress and sends the
     * request with or without the image.
     */
    private fun submitRegistration() {

        val nameFamily = requireView().findViewById<MEditText>(ViewIds.et_register_name_family)

        // The length test uses the untrimmed text, so a name of only spaces passes here even
        // though the request later sends the trimmed value.
        if (nameFamily.text.toString().length == 0) {
            Utils.showMessage(
                requireActivity(),
                getString(StringIds.name_empty_error),
                "",
                requireActivity().getString(StringIds.ok)
            )
            return

        }


        // Debug mode skips the province requirement, allowing an empty provinceId to be sent.
        if (!AppConfig.debugMode){
            if (provinceId.isEmpty()) {
                Utils.showMessage(
                    requireActivity(),
                    getString(StringIds.province_not_null),
                    "",
                    requireActivity().getString(StringIds.ok)
                )
                return

            }

        }

        val pb = requireView().findViewById<View>(ViewIds.pv_register)
        // Progress stays visible until onResponse, onFailure or a request-building exception hides
        // it.
        Utils.show(true, pb)

        // The request path depends on whether compression has already produced a file at the
        // moment of submit.
        if (imageFile != null) {
            registerWithImage()
        } else {
            registerWithoutImage()
        }

    }

    private fun observeRegistration() {
        val pb = requireView().findViewById<View>(ViewIds.pv_register)
        // Shows progress while settings load; only the SUCCESS branch with data hides it.
        Utils.show(true, pb)

        viewModel.getSetting(lifecycleScope)
            .observe(this, Observer { result ->
                when (result.status) {
                    // Only a non-null error message with non-null text is shown to the user.
                    CustomResult.Status.ERROR -> {
                        // Show the error message
                        result.errorMessage?.let { errorMessage ->
                            errorMessage.message?.let {
                                Utils.showMessage(
                                    requireActivity(),
                                    it,
                                    "",
                                    getString(StringIds.ok)
                                )
                            }
                        }
                    }

                    // Any other status, such as loading, reaches the empty else branch and changes
                    // nothing.
                    CustomResult.Status.SUCCESS -> {
                        // A success with null data does nothing.
                        result.data?.let { s ->
                            // Hide loading
                            val pb = requireView().findViewById<View>(ViewIds.pv_register)
                            Utils.show(false, pb)

                            saveProfile(s)

                        }
                    }

                    else -> {}
                }
            })


    }

    /**
     * Copies settings into global AppConfig fields, each with a non-null assertion, so any null
     * field throws before setupClickListeners runs and the form stays without listeners.
     */
    private fun saveProfile(s: AppSettings) {

        AppConfig.sortOrder = s.classLevel!!
        AppConfig.apiVersion = s.video!!
        AppConfig.customerId = s.audio!!
        AppConfig.user = s.apiKey!!
        AppConfig.label = s.channelId!!
        AppConfig.chatUrl = s.onlineMatchServerLink!!
        // gradeItems must be set before setupClickListeners, which reads it to decide whether the
        // grade row is shown.
        DataLoader.getInstance().gradeItems=s.settingClasses!!

        setupClickListeners()


    }

    /**
     * Builds and enqueues the nine-part text-only registration request; any exception while
     * building it hides progress and shows a server error.
     */
    private fun registerWithoutImage() {
        try {
            // Replace missing province and grade values with defaults


            if (provinceId == "null") {
                provinceId = ""
            }

            if (gradeId == "null") {
                gradeId = "0"
            }



            // Every text field is wrapped as a part with the multipart form media type.
            val mFile = MultipartBody.FORM
            // Get form values
            val nameFamily =
                requireView().findViewById<MEditText>(ViewIds.et_register_name_family).text.toString().trim()
            // Age and the new-child flag are fixed at "0", and the notification token is sent
            // empty.
            val age = "0"
            val mobile = DataLoader.getInstance().getMobile(requireActivity())
            // The birthday sent is the label's trimmed text, which is whatever the label shows if
            // no date was picked.
            val birthday = requireView().findViewById<MTextView>(ViewIds.tv_register_birthday).text.toString().trim()
            val isNewChild = "0"
            val notifToken = ""

            // Get API service using ApiProvider
            val service = ir.braderio.teentaak.Controller.Http.ApiProvider.ApiClient.getApiService()
            // Arguments go positionally into registerUser, so their order must match its parameter
            // order; the ninth slot carries the token on this path and the image part on the
            // other.
            service.registerUser(
                RequestBody.create(mFile, nameFamily),
                RequestBody.create(mFile, mobile),
                RequestBody.create(mFile, gradeId),
                RequestBody.create(mFile, provinceId),
                RequestBody.create(mFile, genderId),
                RequestBody.create(mFile, age),
                RequestBody.create(mFile, birthday),
                RequestBody.create(mFile, isNewChild),
                RequestBody.create(mFile, notifToken)
            ).enqueue(this)

        } catch (e: Exception) {

            e.printStackTrace()
            Utils.show(false, requireView().findViewById<View>(ViewIds.pv_register))
            Utils.showMessage(requireActivity(), getString(StringIds.server_error), "", getString(StringIds.ok))
        }
    }

    /**
     * Same request as registerWithoutImage, except the ninth argument is the compressed image
     * instead of the token.
     */
    private fun registerWithImage() {
        try {
            // Replace missing province and grade values with defaults


            if (provinceId == "null") {
                provinceId = ""
            }

            if (gradeId == "null") {
                gradeId = "0"
            }


            // The file is uploaded under the form key "pic" with its own file name and a
            // multipart/form-data body type.
            val fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), imageFile!!)
            val filePart = MultipartBody.Part.createFormData(
                "pic",
                imageFile!!.name,
                fileBody
            ) //pic is the key from the server
            val mFile = MultipartBody.FORM
            // Get form values
            val nameFamily =
                requireView().findViewById<MEditText>(ViewIds.et_register_name_family).text.toString().trim()
            val age = "0"
            val mobile = DataLoader.getInstance().getMobile(requireActivity())
            val birthday = requireView().findViewById<MTextView>(ViewIds.tv_register_birthday).text.toString().trim()
            val isNewChild = "0"

            // Get API service using ApiProvider
            val service =
                ir.braderio.teentaak.Controller.Http.ApiProvider.ApiClient.getApiService()
            service.registerUser(
                RequestBody.create(mFile, nameFamily),
                RequestBody.create(mFile, mobile),
                RequestBody.create(mFile, gradeId),
                RequestBody.create(mFile, provinceId),
                RequestBody.create(mFile, genderId),
                RequestBody.create(mFile, age),
                RequestBody.create(mFile, birthday),
                RequestBody.create(mFile, isNewChild),
                filePart
            ).enqueue(this)

        } catch (e: Exception) {

            e.printStackTrace()
            Utils.show(false, requireView().findViewById<View>(ViewIds.pv_register))
            Utils.showMessage(requireActivity(), getString(StringIds.server_error), "", getString(StringIds.ok))
        }
    }


    override fun onResponse(
        call: Call<JsonObject>,
        response: Response<JsonObject>
    ) {
        try {

            // An unsuccessful HTTP response, an empty body or an exception while parsing hides
            // the progress view and shows a generic server error message.
            if (response.isSuccessful && response.body() != null) {
                // Progress is hidden before the status check, so both the success and the error
                // branches leave it hidden.
                val pb = requireView().findViewById<View>(ViewIds.pv_register)
                Utils.show(false, pb)

                // A parsed status of 1 means success; any other value shows the text extracted by
                // getErrors.
                val status = parseCheck(response.body()!!).data
                if (status == 1) {
                    // RecordSaver takes a list, so the single parsed user is wrapped in one.
                    val users = java.util.ArrayList<UserProfile2>()
                    val user = ExpensiveObject.mGson.fromJson(
                        getData(response.body()!!),
                        UserProfile2::class.java
                    )
                    user.id = user.id

                    // Each string field is passed through Utils.encryptData with the DataLoader
                    // key; a null field becomes the text "null" through toString before
                    // encryption. Ids, status, age, step and points are stored as parsed.
                    val key = DataLoader.getInstance().key
                    user.name = Utils.encryptData(key, user.name.toString())
                    user.family = Utils.encryptData(key, user.family.toString())
                    user.mobile = Utils.encryptData(key, user.mobile.toString())
                    user.status = user.status
                    user.genderId = user.genderId
                    user.gender = Utils.encryptData(key, user.gender.toString())
                    user.province = Utils.encryptData(key, user.province.toString())
                    user.provinceId = Utils.encryptData(key, user.provinceId.toString())
                    user.pic = Utils.encryptData(key, user.pic.toString())
                    user.phone = Utils.encryptData(key, user.phone.toString())
                    user.age = user.age
                    user.grade = Utils.encryptData(key, user.grade.toString())
                    user.gradeId = user.gradeId
                    user.birthday = Utils.encryptData(key , user.birthday.toString())
                    // The token comes from SessionPrefs, not from the response body.
                    user.token =
                        Utils.encryptData(key, SessionPrefs.getUserToken(requireContext()))
                    user.refreshToken = Utils.encryptData(key, user.refreshToken.toString())
                    user.serviceId = Utils.encryptData(key, user.serviceId.toString())
                    user.step = user.step
                    user.userPoint = user.userPoint

                    users.add(user)
                    // The user id is written before the record save, so it stays stored even if
                    // the save fails.
                    UserPrefs.setUserId(user.id, requireContext())

                    // Prefs are written and the activity is closed only after the record save
                    // completes; a save error shows a generic server error message and leaves
                    // the screen open.
                    val importCompletable = RecordSaver.save(users)
                    // The save runs on the io scheduler and its result is handled on the main
                    // thread, where the preference writes and finish happen.
                    importCompletable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            {

                                // The ids written here are the fragment's picker state, not the
                                // values returned by the server.
                                UserPrefs.setGradeId(grade, requireActivity())
                                UserPrefs.setGenderId(gender, requireActivity())
                                UserPrefs.setProvinceId(province, requireActivity())
                                UserPrefs.setBirthday(birthday, requireActivity())
                                UserPrefs.setLoginStatus(
                                    EventType.loginCompeleted.name,
                                    requireActivity()
                                )

                                SessionPrefs.setIntroCompleted(true, requireActivity())
                                AgeFormatter.init(requireActivity().application, null)

                                // Finishing the host activity ends registration; it is reached
                                // only after a successful save.
                                requireActivity().finish()

                            }, Consumer<Throwable> {
                                activity?.let {
                                    Utils.showMessage(it, it.getString(StringIds.server_error), "", it.getString(StringIds.ok))
                                }
                            }
                        )

                }
                else {
                    // The progress view is already hidden; the server's error data is shown as
                    // text.
                    Utils.showMessage(
                        requireActivity(),
                        getErrors(response.body()!!).data.toString(),
                        "",
                        requireActivity().getString(StringIds.ok)
                    )

                }

            } else {
                // A non-success HTTP code or a null body lands here.
                Utils.show(false, requireView().findViewById<View>(ViewIds.pv_register))
                Utils.showMessage(
                    requireActivity(),
                    getString(StringIds.server_error),
                    "",
                    getString(StringIds.ok)
                )
            }
        } catch (e: Exception) {
            // The null-safe view and activity lookups avoid a crash if the fragment was detached
            // before the response arrived.
            e.printStackTrace()
            view?.let { Utils.show(false, it.findViewById<View>(ViewIds.pv_register)) }
            activity?.let {
                Utils.showMessage(it, it.getString(StringIds.server_error), "", it.getString(StringIds.ok))
            }
        }
    }

    /**
     * Error consumer whose accept discards any Throwable; IGNORE_ERROR gives one shared instance.
     */
    internal class IgnoreErrorConsumer<T> : Consumer<Throwable> {

        override fun accept(t: Throwable) {
            // ignore
        }

        companion object {

            /**
             * Shared instance to ignore an error.
             */
            val IGNORE_ERROR: IgnoreErrorConsumer<Throwable> = IgnoreErrorConsumer()
        }
    }

    /**
     * Network failures hide the progress view and show a generic server error message.
     */
    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        // Progress is hidden only if the view still exists, but the message uses requireActivity,
        // which throws when detached.
        view?.let { Utils.show(false, it.findViewById<View>(ViewIds.pv_register)) }
        Utils.showMessage(
            requireActivity(),
            getString(StringIds.server_error),
            "",
            getString(StringIds.ok)
        )

    }


    /**
     * Wires every form control; it is called only from saveProfile after a successful settings
     * load.
     */
    private fun setupClickListeners() {

        // Handle province information
        requireView().findViewById<MTextView>(ViewIds.tv_register_province).setOnClickListener {


            // Each picker is tagged with a ProfileField name, which onEvent matches to route the
            // chosen item back into the right id field.
            provinceList=DataLoader.getInstance().loadProvinces(requireActivity())
            DataLoader.getInstance().showPicker(
                requireActivity(),
                provinceList,
                getString(StringIds.select_province),
                ProfileField.province.name
            )
        }

        // Handle gender information
        requireView().findViewById<MTextView>(ViewIds.tv_register_gender)
            .setOnClickListener {


                // Clearing first keeps repeated clicks from piling up duplicate entries.
                genderList.clear()
                genderList.add(
                    LocationItem(
                        0, getString(StringIds.gril)
                    )
                )
                genderList.add(
                    LocationItem(
                        1, getString(StringIds.boy)
                    )
                )

                DataLoader.getInstance().showPicker(
                    requireActivity(), genderList, getString(StringIds.select_gender), ProfileField.gender.name
                )
            }

        // Handle image click for file selection


        requireView().findViewById<AppCompatImageView>(ViewIds.iv_pick_image).setOnClickListener {

            // Opens the permission flow, which leads to the image picker.
            pickImage()

        }



        // Handle grade information
        requireView().findViewById<MTextView>(ViewIds.tv_register_grade)
            .setOnClickListener {

                gradeList=DataLoader.getInstance().loadGrades(requireActivity())

                DataLoader.getInstance().showPicker(
                    requireActivity(), gradeList, getString(StringIds.select_grade), ProfileField.grade.name
                )
            }




// Handle birthday picker
        requireView().findViewById<MTextView>(ViewIds.tv_register_birthday).setOnClickListener {
            // Opens the birthday picker dialog.
            showBirthdayPicker()
        }

        // Handle register button


        requireView().findViewById<MButton>(ViewIds.btn_register).setOnClickListener {

            // Runs the same validation and request path used by the retry event.
            submitRegistration()
        }


        // Show the grade row only when grades are available
        val gradeItems = DataLoader.getInstance().gradeItems

        // The grade row is hidden when settings supplied no classes and shown otherwise.
        if (gradeItems.size==0) {
            val gv = requireView().findViewById<LinearLayout>(ViewIds.ll_register_grade)
            Utils.show(false, gv)

        } else {
            val gv = requireView().findViewById<LinearLayout>(ViewIds.ll_register_grade)
            Utils.show(true, gv)

        }

    }

    private fun showBirthdayPicker() {
        // Default date shown when the picker opens
        val dateNow = PersianCalendar()
        // The dialog opens on this fixed date rather than today, and selection is limited to the
        // year range set below.
        dateNow.setPersianDate(1371, 1, 29)

        PersianDatePickerDialog(context)
            .setPositiveButtonString(getString(StringIds.ok))
            .setNegativeButton(getString(StringIds.cancel))
            .setTodayButton(getString(StringIds.today))
            .setTodayButtonVisible(true)
            .setMinYear(1300)
            .setMaxYear(1400)
            .setInitDate(dateNow)
            .setActionTextColor(Color.GRAY)
            .setListener(object : Listener {
                // Builds year/month/day without zero padding, so month 3 and day 7 end in "/3/7";
                // the result updates both the birthday field and its label.
                override fun onDateSelected(persianCalendar: PersianCalendar) {
                    val birthDateShamsi =
                        persianCalendar.getPersianYear().toString() + "/" + persianCalendar.getPersianMonth() + "/" + persianCalendar.getPersianDay()
                    birthday = birthDateShamsi
                    requireView().findViewById<MTextView>(ViewIds.tv_register_birthday).setText(birthDateShamsi)
                }

                // Dismissing leaves the birthday unchanged.
                override fun onDismissed() {
                    // Nothing implemented
                }
            }).show()
    }


/**
 * Only calls the superclass; no listeners or subscriptions are released here.
 */
override fun onDestroyView() {
    super.onDestroyView()
}

}
