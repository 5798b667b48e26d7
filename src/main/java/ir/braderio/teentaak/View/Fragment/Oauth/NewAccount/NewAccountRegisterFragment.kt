/*
 * Collects sign-up details (name, birthday, gender, province, grade and an optional avatar) and
 * posts them as a multipart registration request. Pickers opened through DataLoader send the
 * chosen value back as a ResponseData event, and onEvent splits it into a label for the screen and
 * a code kept in a field; the fragment receives these events only between onResume and onPause.
 * The avatar path asks for storage permission, previews a rotated 200x200 thumbnail and compresses
 * the file in the background into imageFile, whose nullness on submit chooses the register method.
 * Both register methods enqueue a Retrofit call with this fragment as its callback, and onResponse
 * or onFailure hides the progress view and then either restarts the main task or shows an error.
 */
package ir.braderio.teentaak.View.Fragment.Oauth.NewAccount

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.ExifInterface
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import cn.jzvd.JZUtils
import com.google.gson.JsonObject
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.Controller.Core.ImageCompressor
import ir.braderio.teentaak.Controller.Extention.getData
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Http.ApiProvider.ApiClient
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
import app.main.AppConfig
import app.shared.main.R
import app.model.types.ProfileField
import app.model.LocationItem
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Acts as the Retrofit callback for both registration paths, so one onResponse and one onFailure
 * handle the calls with and without an image.
 */
class NewAccountRegisterFragment : BaseFragment(),Callback<JsonObject>{

    private var imageUri: Uri? = null
    /**
     * Set to null when the EXIF data cannot be read, so the orientation lookup then falls back to
     * 0.
     */
    private var exifInfo: ExifInterface? = null
    /**
     * Set only by the compression subscriber on an io thread. Until that emission arrives it keeps
     * its earlier value, so a submit before compression ends takes whichever path that earlier
     * value selects.
     */
    private var imageFile: File? = null
    /**
     * Cleared and refilled on every gender click, so repeated clicks never stack duplicate
     * entries.
     */
    val genderItems: ArrayList<LocationItem> = ArrayList()
    var provinceItems: ArrayList<LocationItem> = ArrayList()
    var gradeItems: ArrayList<LocationItem> = ArrayList()
    /**
     * Province, gender and grade codes are overwritten by onEvent and sent as form parts. They
     * start as "", "1" and "0", and the register methods turn a literal "null" text back into
     * these defaults for province and grade.
     */
    private var province: String = ""
    private var gender: String = "1"
    private var grade: String = "0"

    /**
     * Read from the "key_id" argument; the value "0" hides the toolbar.
     */
    private var argumentId: String = ""

    companion object {
        /**
         * Stores the value under "key_id", which readArguments reads back when onInitView runs.
         */
        fun newInstance(type: String): NewAccountRegisterFragment {
            val bundle = Bundle()
            bundle.putString("key_id", type)
            val fragment = NewAccountRegisterFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    private fun readArguments() {
        if (arguments != null) {
            // The "" default means a missing key behaves like any non-"0" value, so the toolbar is
            // shown.
            argumentId = arguments!!.getString("key_id", "")
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId2(): Int {
        return R.layout.fragment_new_account_register
    }


    override fun onInitView(savedInstanceState: Bundle?) {
        readArguments()
        if (argumentId == "0") {
            Utils.show(false, requireView().findViewById(R.id.toolbar_new_account))
        }
        else {
            Utils.show(true, requireView().findViewById(R.id.toolbar_new_account))
        }
        requireView().findViewById<MTextView>(R.id.tv_content_header_title).text = getString(R.string.create_account_title)

        try {
            requireView().findViewById<CircleImageView>(R.id.profile_image).setImageResource(R.drawable.default_avatar)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        requireView().findViewById<AppCompatImageView>(R.id.btn_back).setOnClickListener(View.OnClickListener {
            fragmentNavigation.popFragment()

        })
        requireView().findViewById<MTextView>(R.id.tv_register_province).setOnClickListener(View.OnClickListener {
            // Provinces are reloaded on each click. The choice arrives later in onEvent, which
            // matches it by the province field name carried in the event message.
            provinceItems = DataLoader.getInstance().loadProvinces(requireContext())
            DataLoader.getInstance().showPicker(
                requireActivity(),
                provinceItems,
                getString(R.string.select_province),
                ProfileField.province.name
            )
        })
        requireView().findViewById<MTextView>(R.id.tv_register_gender).setOnClickListener(View.OnClickListener {
            genderItems.clear()
            // Ids 0 and 1 go to the picker with the labels; the chosen entry comes back through
            // onEvent, which stores the second comma-separated part as gender.
            genderItems.add(LocationItem(0, getString(R.string.gril)))
            genderItems.add(LocationItem(1, getString(R.string.boy)))
            DataLoader.getInstance().showPicker(
                requireActivity(),
                genderItems,
                getString(R.string.select_gender),
                ProfileField.gender.name
            )
        })
        requireView().findViewById<AppCompatImageView>(R.id.change_user_image).setOnClickListener(View.OnClickListener {
            pickImage()
        })
        requireView().findViewById<MTextView>(R.id.tv_register_grade).setOnClickListener(View.OnClickListener {
            // Grades are reloaded on each click; the choice is reported through onEvent under the
            // grade field name.
            gradeItems = DataLoader.getInstance().loadGrades(requireActivity())
            DataLoader.getInstance().showPicker(
                requireActivity(),
                gradeItems,
                getString(R.string.select_grade),
                ProfileField.grade.name
            );
        })
        requireView().findViewById<MTextView>(R.id.tv_register_birthday).setOnClickListener(View.OnClickListener {
            showBirthdayPicker()
        })
        requireView().findViewById<MButton>(R.id.btnsubmit).setOnClickListener(View.OnClickListener {
            // Name is checked before birthday, so only the first empty field is reported and no
            // request is sent.
            if (requireView().findViewById<MEditText>(R.id.et_register_name_family).text.toString().isEmpty()) {
                Utils.showMessage(
                    requireActivity(),
                    getString(R.string.name_empty_error),
                    "",
                    getString(R.string.ok)
                )
                return@OnClickListener
            } else if (requireView().findViewById<MTextView>(R.id.tv_register_birthday).text.toString().isEmpty()) {
                Utils.showMessage(
                    requireActivity(),
                    getString(R.string.birthday_empty_error),
                    "",
                    getString(R.string.ok)
                )
                return@OnClickListener
            }
            val loading = requireView().findViewById<View>(R.id.pv_register)
            // The progress view is shown before the request is built and is hidden again at the
            // start of onResponse, in onFailure, or when the request cannot be built.
            Utils.show(true, loading)
            // The choice depends only on imageFile, which the compression subscriber sets once a
            // picked image has been processed.
            if (imageFile == null) {
                registerWithoutImage()
            } else {
                registerWithImage()
            }
        })
        // With no grades loaded the grade row stays hidden, and grade keeps "0" unless an event
        // changes it.
        if (DataLoader.getInstance().getGrades().size == 0) {
            Utils.show(false, requireView().findViewById<LinearLayout>(R.id.ll_register_grade))
        } else {
            Utils.show(true, requireView().findViewById<LinearLayout>(R.id.ll_register_grade))
        }
    }
    /**
     * Shows a permission dialog for external storage and opens the image picker from onFinish. The
     * grant and deny callbacks do nothing, so the picker does not depend on them.
     */
    fun pickImage() {
        val permissionItemList = ArrayList<PermissionItem>()
        permissionItemList.add(
            PermissionItem(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                getString(R.string.permission_write_to_external_storage),
                R.drawable.ic_storage
            )
        )
        MPermission.create(requireActivity())
            .title(getString(R.string.difference))
            .permissions(permissionItemList)
            .msg(getString(R.string.permission_msg))
            .animStyle(R.style.PermissionAnimation)
            .checkMutiPermission(object : PermissionCallback {
                override fun onGuarantee(PermissionName: String, requestCode: Int) {
                }

                override fun onDeny(PermissionName: String, requestCode: Int) {

                }

                override fun onFinish() {
                    val tedBottomPicker: TedBottomPicker.Builder = TedBottomPicker.Builder(requireActivity()).setOnImageSelectedListener(
                        TedBottomPicker.OnImageSelectedListener { uri ->

                            try {
                                // Treats the picked Uri's path as a file path, used for the EXIF
                                // read, the preview decode and the compression input.
                                val path = uri.path!!
                                val _imageFile = File(path)
                                try {
                                    exifInfo = ExifInterface(path)
                                } catch (e: IOException) {
                                    e.printStackTrace()
                                    exifInfo = null
                                }
                                // A missing orientation tag or unreadable EXIF gives 0, which is
                                // passed on to rotateBitmap.
                                val orientation = exifInfo?.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0) ?: 0
                                // Decoded at 200x200 only for the on-screen preview; the uploaded
                                // file comes from the compressor below.
                                val bitmap = DataLoader.getInstance().decodeBitmap(path, 200, 200)
                                val rotateImage = DataLoader.getInstance().rotateBitmap(bitmap, orientation)
                                requireView().findViewById<CircleImageView>(R.id.profile_image).setImageBitmap(rotateImage!!)
                                try {
                                    // Compresses to at most 200x200 JPEG at quality 75 under
                                    // AppConfig.imageDir. The result replaces imageFile
                                    // asynchronously, and an exception while setting this up
                                    // resets imageFile and the avatar to the default.
                                    val compress = ImageCompressor(requireActivity())
                                    compress.setMaxHeight(200)
                                    compress.setMaxWidth(200)
                                    compress.setQuality(75)
                                    compress.setFormat(Bitmap.CompressFormat.JPEG)
                                    compress.setSubdirectory(AppConfig.imageDir)
                                    compress.compressAsync(_imageFile)
                                        .subscribeOn(Schedulers.io())
                                        .subscribe(object : Consumer<File> {
                                            @Throws(Exception::class)
                                            override fun accept(file: File) {
                                                imageFile=file
                                            }
                                        })
                                } catch (ex: Exception) {
                                    ex.printStackTrace()
                                    imageFile = null
                                    requireView().findViewById<CircleImageView>(R.id.profile_image).setImageResource(R.drawable.default_avatar)
                                }
                            } catch (e: FileNotFoundException) {
                                e.printStackTrace()
                            }
                        }
                    )

                    // Peek height is half the screen height, e.g. a 1920-pixel display gives 960.
                    val bottomBuilder = tedBottomPicker
                        .setPeekHeight(resources.displayMetrics.heightPixels / 2)
                        .setSelectedUri(imageUri)
                        .showCameraTile(false)
                        .create()
                    bottomBuilder.show(childFragmentManager)
                    // Runs after the picker is shown: makes sure the image folder exists and
                    // downloads avatar.png only when it is not already there.
                    Utils.createDirIfNotExists(AppConfig.imageDir)
                    val avatar = File(AppConfig.imageDir, "avatar.png")
                    if (!avatar.exists())
                        DataLoader.getInstance().downloadAvatar(requireActivity())
                }

                override fun onClose() {

                }
            })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Pan mode moves the window when the keyboard opens instead of resizing the layout.
        JZUtils.getWindow(context).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // Pairs with the unregister in onPause. EventBus throws when one subscriber registers
        // twice, so the pair must stay balanced.
        EventBus.getDefault().register(this)
    }

    /**
     * Picks the field by testing, case-sensitively, whether the message contains the gender,
     * province or grade name, in that order. Part 0 of the comma-split contents is the label.
     * Gender and grade take part 1 and province takes part 2, so contents "Label,5" with a grade
     * message set grade to "5" and show "Label". Contents with too few parts throw an index
     * exception.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(mba: ResponseData) {

        val contents: String = mba.contents.toString()
        val message: String = mba.message ?: ""
        if (message.contains(ProfileField.gender.name,false)) {
            val item = contents.split(",")
            gender = item[1]
            requireView().findViewById<MTextView>(R.id.tv_register_gender).text = item[0]
        } else if (message.contains(ProfileField.province.name,false)) {
            val item = contents.split(",")
            province = item[2]
            requireView().findViewById<MTextView>(R.id.tv_register_province).text = item[0]
        } else if (message.contains(ProfileField.grade.name,false)) {
            val item = contents.split(",")
            grade = item[1]
            // A grade of "0" is stored but leaves the current label unchanged.
            if (grade != "0") requireView().findViewById<MTextView>(R.id.tv_register_grade).text = item[0]
        }
    }
    /**
     * Stops picker events while the fragment is not resumed.
     */
    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }
    /**
     * Opens a Persian calendar limited to years 1300 to 1400. The selection is written to the
     * birthday label as year/month/day without zero padding, e.g. year 1380, month 5, day 3 gives
     * 1380/5/3.
     */
    fun showBirthdayPicker() {
        val initDate = PersianCalendar()
        initDate.setPersianDate(1371, 1, 29)
        val datePickerDialog = PersianDatePickerDialog(context)
            .setPositiveButtonString(getString(R.string.ok))
            .setNegativeButton(getString(R.string.cancel))
            .setTodayButton(getString(R.string.today))
            .setTodayButtonVisible(true)
            .setMinYear(1300)
            .setMaxYear(1400)
            .setInitDate(initDate)
            .setActionTextColor(Color.GRAY)
            .setListener(object : Listener {
                override fun onDateSelected(persianCalendar: PersianCalendar) {
                    // setBirthday has an empty body, so the register methods read the birthday
                    // only from the label set next, which also clears the empty-birthday check on
                    // submit.
                    setBirthday(persianCalendar.persianYear.toString() + "/" + persianCalendar.persianMonth + "/" + persianCalendar.persianDay)
                    requireView().findViewById<MTextView>(R.id.tv_register_birthday).text = (
                            persianCalendar.persianYear.toString() + "/" + persianCalendar.persianMonth + "/" + persianCalendar.persianDay
                            )
                }

                override fun onDismissed() {}
            })
        datePickerDialog.show()
    }

    fun setBirthday(birthday:String){

    }
    /**
     * Builds each form part as plain text. The part named mobile holds the trimmed name field,
     * cell holds the number from DataLoader, age is fixed at "0", newAccount at "1", and an empty
     * token part takes the place the image uses in registerWithImage.
     */
    @SuppressLint("CheckResult")
    fun registerWithoutImage() {
        try {

            // Only the exact text "null" is replaced; any other province or grade value is sent
            // unchanged.
            if (province == "null")
                province = ""
            if (grade == "null") grade = "0"
            val mobile: RequestBody = RequestBody.create(MultipartBody.FORM, requireView().findViewById<MEditText>(R.id.et_register_name_family).text.toString().trim())
            val age: RequestBody = RequestBody.create(MultipartBody.FORM, "0")
            val cell: RequestBody = RequestBody.create(MultipartBody.FORM,DataLoader.getInstance().getMobile(requireActivity()))
            val grade: RequestBody = RequestBody.create(MultipartBody.FORM, grade)
            val province: RequestBody = RequestBody.create(MultipartBody.FORM, province)
            val sex: RequestBody = RequestBody.create(MultipartBody.FORM, gender)
            val birty: RequestBody = RequestBody.create(MultipartBody.FORM, requireView().findViewById<MTextView>(R.id.tv_register_birthday).text.toString().trim())
            val newAccount: RequestBody = RequestBody.create(MultipartBody.FORM, "1")

            val token: RequestBody = RequestBody.create(MultipartBody.FORM, "")
            val apiService = ApiClient.getApiService()

            // A null API service throws here, and the catch below hides the progress view and
            // shows the server error.
            val call = apiService!!.registerUser(mobile, cell, grade, province, sex, age, birty,newAccount, token)
            // Asynchronous; the result comes back through onResponse or onFailure on this
            // fragment.
            call.enqueue(this)
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.show(false, requireView().findViewById<View>(R.id.pv_register))
            Utils.showMessage(requireActivity(), getString(R.string.server_error), "", getString(R.string.ok))

        }
    }

    @SuppressLint("CheckResult")
    private fun registerWithImage() {
        try {

            if (province == "null")
                province = ""
            if (grade == "null") grade = "0"
            // The image travels as a part named "pic" carrying the compressed file's name, in
            // place of the token part used without an image.
            val requestFile: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), imageFile)


            val body = MultipartBody.Part.createFormData("pic", imageFile!!.name, requestFile)

            // add another part within the multipart request

            val mobile: RequestBody = RequestBody.create(MultipartBody.FORM, requireView().findViewById<MEditText>(R.id.et_register_name_family).text.toString().trim())
            val age: RequestBody = RequestBody.create(MultipartBody.FORM, "0")
            val cell: RequestBody = RequestBody.create(MultipartBody.FORM,DataLoader.getInstance().getMobile(requireActivity()))
            val grade: RequestBody = RequestBody.create(MultipartBody.FORM, grade)
            val province: RequestBody = RequestBody.create(MultipartBody.FORM, province)
            val sex: RequestBody = RequestBody.create(MultipartBody.FORM, gender)
            val birty: RequestBody = RequestBody.create(MultipartBody.FORM, requireView().findViewById<MTextView>(R.id.tv_register_birthday).text.toString().trim())
            val newAccount: RequestBody = RequestBody.create(MultipartBody.FORM, "1")
            val apiService = ApiClient.getApiService()

            // Same field order as registerWithoutImage; only the last argument differs.
            val call = apiService!!.registerUser(mobile, cell, grade, province, sex, age, birty,newAccount, body)
            call.enqueue(this)
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.show(false, requireView().findViewById<View>(R.id.pv_register))
            Utils.showMessage(requireActivity(), getString(R.string.server_error), "", getString(R.string.ok))

        }
    }

    /**
     * Hides the progress view first. A successful response whose status is 1 starts the main
     * action and finishes this activity. Any other status shows the error message taken from the
     * body, and a non-successful or empty response shows the generic server error.
     */
    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        try {
            Utils.show(false, requireView().findViewById<View>(R.id.pv_register))
            if (response.isSuccessful && response.body() != null) {
                if (parseCheck(response.body()!!).status == 1) {
                    val profiles = ArrayList<UserProfile2>()
                    // The data part is parsed into UserProfile2, so a parse failure lands in the
                    // catch and shows the server error.
                    val user = ExpensiveObject.mGson
                        .fromJson(getData(response.body()!!), UserProfile2::class.java)
                    val home =
                        Intent()
                    home.action = AppConfig.mainAction
                    // CLEAR_TASK together with NEW_TASK empties the current back stack, so back
                    // from the main screen does not return to registration.
                    home.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    requireActivity().startActivity(home)
                    requireActivity().finish()
                } else {
                    Utils.showMessage(
                        requireActivity(),
                        getErrors(response.body()!!).message.toString(),
                        "",
                        getString(R.string.ok)
                    )
                }
            } else {
                Utils.showMessage(
                    requireActivity(),
                    getString(R.string.server_error),
                    "",
                    getString(R.string.ok)
                )
            }
        } catch (_: Exception) {
            // Uses the activity only if it is still attached, so an exception raised after
            // detaching shows no message.
            activity?.let {
                Utils.showMessage(it, it.getString(R.string.server_error), "", it.getString(R.string.ok))
            }
        }
    }

    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        // The view may already be gone when the failure arrives, so the progress view is hidden
        // only if one exists.
        view?.let { Utils.show(false, it.findViewById<View>(R.id.pv_register)) }
        Utils.showMessage(
            requireActivity(),
            getString(R.string.server_error),
            "",
            getString(R.string.ok)
        )
    }
}
