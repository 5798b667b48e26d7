/*
 * Lets the user edit their profile (name, gender, province, grade, birthday and avatar) and sends
 * it to the server. The profile arrives as a serializable argument built by newInstance and fills
 * both the views and the private id fields province, gender, grade and birthday. The gender,
 * province and grade pickers report back through EventBus into onEvent, which updates the label
 * and the id field. The birthday dialog and the avatar picker write their fields directly, the
 * avatar only after background compression. saveProfile then builds a multipart Retrofit request,
 * with or without an image part, and this fragment, as its Callback, handles the reply.
 */
package ir.braderio.teentaak.View.Fragment.Drawer

import android.Manifest
import android.graphics.Bitmap
import android.media.ExifInterface
import android.net.Uri
import android.os.Bundle
import android.text.InputFilter
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import cn.jzvd.JZUtils

import com.google.gson.JsonObject

import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.Controller.Core.ImageCompressor
import ir.braderio.teentaak.Controller.Extention.getData
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.loadImageWithCallback
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Http.ApiProvider
import ir.braderio.teentaak.Model.ResponseData
import ir.braderio.teentaak.Model.UserProfile2 as UserProfile
import ir.braderio.teentaak.data.remote.ApiInterface
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.Permission.MPermission
import ir.norsabex.lib.Permission.PermissionCallback
import ir.norsabex.lib.Permission.PermissionItem
import ir.norsabex.lib.R
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.BottomDialog
import ir.norsabex.lib.View.BottomPicker.TedBottomPicker
import ir.norsabex.lib.View.CircleImageView
import ir.norsabex.lib.View.DatePicker.Listener
import ir.norsabex.lib.View.DatePicker.PersianDatePickerDialog
import ir.norsabex.lib.View.DatePicker.util.PersianCalendar
import ir.norsabex.lib.View.MButton
import ir.norsabex.lib.View.MEditText
import ir.norsabex.lib.View.MTextView

import app.model.LocationItem
import app.main.AppConfig
import app.main.DrawableIds
import app.main.LayoutIds
import app.main.StringIds
import app.main.R.style as StyleIds
import app.main.ViewIds
import app.settings.EventKeys
import app.prefs.UserPrefs
import app.model.types.ProfileField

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
 * Implements Retrofit's Callback itself, so both register calls pass this and replies land in
 * onResponse or onFailure. EventBus events reach onEvent only between onResume and onPause.
 */
class EditProfileFragment : BaseFragment(), Callback<JsonObject> {
    override fun getLayoutId(): Int =
        LayoutIds.fragment_edit_profile

    /**
     * Set only by loadArguments. onInitView reads it right after, so a fragment created without
     * the key_data argument throws UninitializedPropertyAccessException there.
     */
    private lateinit var userProfile: UserProfile
    /**
     * Item lists handed to the picker. genderItems is rebuilt on each click, and provinceItems and
     * gradeItems are reloaded from DataLoader on each click.
     */
    val genderItems: ArrayList<LocationItem> = ArrayList()
    var provinceItems: ArrayList<LocationItem> = ArrayList()
    var gradeItems: ArrayList<LocationItem> = ArrayList()
    /**
     * Ids sent to the server, held as strings. onInitView overwrites them from the profile, where
     * a null id becomes the text "null". The register methods turn "null" into "" for province and
     * into "0" for grade before sending.
     */
    private var province: String = ""
    private var gender: String = "1"
    private var grade: String = "0"
    /**
     * Written by the date picker as year/month/day and stored in prefs after a successful save.
     */
    private var birthday: String = ""


    /**
     * This is a field, not a local. When ExifInterface fails for a new image, the orientation
     * lookup reads the reader left from an earlier pick, or null on the first pick.
     */
    private var exif: ExifInterface? = null
    /**
     * Casts the stored argument without a check. With no arguments, userProfile stays unset.
     */
    private fun loadArguments() {
        val bundle: Bundle? = getArguments()
        if (bundle != null) {
            userProfile = bundle.getSerializable("key_data") as UserProfile
        }
    }

    /**
     * Runs on the main thread, so it can touch views. The message picks the branch by substring,
     * checked in the order gender, province, grade, errorHandler, so the first match wins. The
     * contents are split on commas and read by position: the label is at index 0, the id at index
     * 1 for gender and grade but at index 2 for province. For example, contents "X,5" under a
     * grade message set grade to "5" and the grade label to "X". Fewer parts than the index read
     * throws IndexOutOfBoundsException.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onEvent(model: ResponseData) {
        val s = model.contents
        val message = model.message ?: ""
        if (message.contains(ProfileField.gender.name)) {
            val results  =  s.toString().split(",")
            val gender1: String = results.get(0)
            gender = results.get(1)
            requireView().findViewById<MTextView>(ViewIds.tv_edit_profile_gender).setText(gender1)
        } else if (message.contains(ProfileField.province.name)) {
            val results  =  s.toString().split(",")
            val province1: String = results.get(0)
            // The province id is the third field; the second field is skipped.
            province = results.get(2)

            requireView().findViewById<TextView>(ViewIds.tv_edit_profile_province).setText(province1)
        } else if (message.contains(ProfileField.grade.name)) {
            val results  =  s.toString().split(",")
            val grade1: String = results.get(0)
            grade = results.get(1)
            // Grade id "0" keeps the current label.
            if(grade != "0")
            {
                requireView().findViewById<TextView>(ViewIds.tv_edit_profile_grade).setText(grade1)

            }

        } else if (message.contains("errorHandler")) {
            // An errorHandler message shows the progress view and runs saveProfile again with the
            // form as it is now.
            val view = requireView().findViewById<View>(ViewIds.pv_edit_profile)
            Utils.show(true, view)
            saveProfile()

        }
    }


    companion object {
        /**
         * Stores the profile under key_data, the same key loadArguments reads back.
         */
        fun newInstance(userProfile2: UserProfile): EditProfileFragment{
            val args : Bundle = Bundle()

            args.putSerializable("key_data", userProfile2)
            val fragment : EditProfileFragment = EditProfileFragment()
            fragment.setArguments(args)
            return fragment
        }
    }
    @Volatile
    private var avatarFile: File? = null

    /**
     * loadArguments must run first, because every following step reads userProfile.
     */
    override fun onInitView(savedInstanceState: Bundle?) {

        loadArguments()
        // toString turns a null id into "null", which the register methods later map.
        grade = userProfile.gradeId.toString()
        gender = userProfile.genderId.toString()
        province = userProfile.provinceId.toString()
        birthday = userProfile.birthday.toString()
        requireView().findViewById<MEditText>(ViewIds.et_edit_profile_username).setText(userProfile.name )
        // setFilters replaces every filter the field had, including any length limit set in the
        // layout, with one that changes nothing.
        requireView().findViewById<MEditText>(ViewIds.et_edit_profile_username).setFilters(arrayOf<InputFilter>(
            PassThroughFilter()
        ))

        // Gender "0" is girl and "1" is boy, the same ids the gender picker offers. Any other
        // value leaves the label as laid out.
        if (gender.equals("0")) {
            requireView().findViewById<MTextView>(ViewIds.tv_edit_profile_gender).setText(getString(StringIds.gril))

        } else if (gender.equals("1")) {
            requireView().findViewById<MTextView>(ViewIds.tv_edit_profile_gender).setText(getString(StringIds.boy))

        }
        // A trailing space is appended here and to the birthday text. The register methods trim
        // the birthday label before sending.
        requireView().findViewById<TextView>(ViewIds.tv_edit_profile_grade).setText(userProfile.grade.toString() + " ")
        requireView().findViewById<TextView>(ViewIds.tv_edit_profile_province).setText(userProfile.province.toString() + " ")
        requireView().findViewById<TextView>( ViewIds.tv_edit_profile_birthday).setText(birthday + " ")


        // Loads the remote picture only when pic is non-null, non-empty and lacks
        // AppConfig.baseUrl followed by a slash. Both other cases show the default avatar.
        if (!userProfile.pic.equals("") && userProfile.pic != null) {
            if (!userProfile.pic!!.contains(AppConfig.baseUrl + "/")) {
                requireView().findViewById<CircleImageView>(ViewIds.imv_edit_profile_icon).loadImageWithCallback(requireActivity(), userProfile.pic!!)


            }
            else {
                requireView().findViewById<CircleImageView>(ViewIds.imv_edit_profile_icon).setImageResource(DrawableIds.default_avatar)

            }


        }
        else {
            requireView().findViewById<CircleImageView>(ViewIds.imv_edit_profile_icon).setImageResource(DrawableIds.default_avatar)

        }
        requireView().findViewById<MTextView>(ViewIds.tv_edit_profile_province).setOnClickListener(object :
            View.OnClickListener {

            override fun onClick(v: View) {
                // Reloaded on every click, so the picker always gets a fresh list from DataLoader.
                provinceItems = DataLoader.getInstance().getProvinces(requireActivity())
                // ProfileField.province.name is the text onEvent matches to route the chosen item
                // back.
                DataLoader.getInstance().showPicker(requireActivity(),
                    provinceItems,
                    getString(StringIds.select_province),
                    ProfileField.province.name)
            }
        })
        requireView().findViewById<MTextView>(ViewIds.tv_edit_profile_gender).setOnClickListener(object: View.OnClickListener{

            override fun onClick(v: View) {
                // Cleared first so repeated clicks do not pile up entries. Ids 0 and 1 match the
                // gender codes onInitView maps to labels.
                genderItems.clear()
                genderItems.add(LocationItem(0, getString(StringIds.gril)))
                genderItems.add(LocationItem(1, getString(StringIds.boy)))
                DataLoader.getInstance().showPicker(requireActivity(),
                    genderItems,
                    getString(StringIds.select_gender),
                    ProfileField.gender.name)
            }
        })
        requireView().findViewById<AppCompatImageView>(ViewIds.imv_edit_profile_change_avatar).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                pickAvatar()
            }
        })
        requireView().findViewById<MTextView>(ViewIds.tv_edit_profile_grade).setOnClickListener(object: View.OnClickListener{

            override fun onClick(v: View) {
                gradeItems = DataLoader.getInstance().getGrades(requireActivity())
                DataLoader.getInstance().showPicker(requireActivity(),
                    gradeItems,
                    getString(StringIds.select_grade),
                    ProfileField.grade.name)
            }
        })
        requireView().findViewById<MTextView>(ViewIds.tv_edit_profile_birthday).setOnClickListener(object :
            View.OnClickListener {

            override fun onClick(v: View) {
            showBirthdayPicker()
            }
        })

        requireView().findViewById<MButton>(ViewIds.btn_edit_profile_save).setOnClickListener(object :
            View.OnClickListener {

            override fun onClick(v: View) {

                saveProfile()
            }
        })

        // The grade row is shown only when DataLoader's grade list is non-empty.
        if (DataLoader.getInstance().getGradeList().size.equals(0))
        {
            Utils.show(false, requireView().findViewById<LinearLayout>(ViewIds.ll_edit_profile_grade))
        }
        else
        {
            Utils.show(true, requireView().findViewById<LinearLayout>(ViewIds.ll_edit_profile_grade))

        }

    }

    /**
     * Gate for both register calls. An empty name (untrimmed length 0) shows a message and sends
     * nothing. A name of only spaces passes this check and is sent trimmed.
     */
    private fun saveProfile() {
       val username = requireView().findViewById<MEditText>(ViewIds.et_edit_profile_username)
        if (username.getText().toString().length == 0) {
            Utils.showMessage(requireActivity(),
                getString(StringIds.name_empty_error),
                "",
                requireActivity().getString(StringIds.ok))
        } else {
            val view = requireView().findViewById<View>(ViewIds.pv_edit_profile)
            Utils.show(true, view)

            // avatarFile is non-null only after a picked image has finished compressing; in that
            // case the multipart call with the pic part is used.
            if (avatarFile != null)
                registerUserWithImage()
            else
                registerUser()
        }
    }

    private var selectedUri: Uri? = null

    /**
     * Asks for storage write permission through the permission dialog, then opens the bottom image
     * picker from onFinish. Picking an image previews it at once and starts compression in the
     * background.
     */
    fun pickAvatar() {
        val list: MutableList<PermissionItem> = ArrayList()
        list.add(PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            getString(StringIds.permission_storage_description),
            DrawableIds.ic_permission_storage))

        MPermission.create(requireActivity())
            .title(getString(StringIds.permission_title))
            .permissions(list)
            .msg(getString(StringIds.permission_message))
            .animStyle(StyleIds.PermissionAnimStyle)
            .checkMutiPermission(object : PermissionCallback {
                override fun onClose() {
                }

                // The picker, the image folder setup and the avatar file check all run only in
                // this callback.
                public override fun onFinish() {
                    // The sheet peeks at half the screen height (for example, 960 px on a 1920 px
                    // tall screen) and hides the camera tile.
                    val bottomSheetDialogFragment =
                        TedBottomPicker.Builder(requireActivity())
                            .setOnImageSelectedListener(object : TedBottomPicker.OnImageSelectedListener {
                                public override fun onImageSelected(uri: Uri) {
                                    try {
                                        val path = uri.path
                                        // Kept as a File for the compressor, while the decode and
                                        // EXIF calls use the path string.
                                        val file = File(path!!)

                                        try {
                                            exif = ExifInterface(path)
                                        } catch (e: IOException) {
                                            e.printStackTrace()
                                        }
                                        // A missing reader or a missing tag both yield
                                        // ORIENTATION_UNDEFINED, which rotateBitmap receives as
                                        // is.
                                        val i: Int = exif?.getAttributeInt(
                                            ExifInterface.TAG_ORIENTATION,
                                            ExifInterface.ORIENTATION_UNDEFINED) ?: ExifInterface.ORIENTATION_UNDEFINED
                                        // decode the image scaled down to avoid running out of memory
                                        val bitmap =
                                            DataLoader.getInstance().decodeBitmap(path, 200, 200)
                                        // rotate according to the EXIF orientation
                                        val rotatedBitmap =
                                            DataLoader.getInstance().rotateBitmap(bitmap, i)
                                        // The preview shows right away, before compression ends.
                                        requireView().findViewById<CircleImageView>(ViewIds.imv_edit_profile_icon)
                                            .setImageBitmap(rotatedBitmap!!)

                                        try {
                                            // Output is at most 200 by 200 pixels, JPEG at quality
                                            // 75, written under AppConfig.imageDir. compressAsync
                                            // works on the originally picked file, not on the
                                            // preview bitmap.
                                            val imageCompressor = ImageCompressor(requireActivity())
                                            imageCompressor.setMaxHeight(200)
                                            imageCompressor.setMaxWidth(200)
                                            imageCompressor.setQuality(75)
                                            imageCompressor.setFormat(Bitmap.CompressFormat.JPEG)
                                            imageCompressor.setSubdirectory(AppConfig.imageDir)
                                            // subscribeOn(io) keeps compression off the main
                                            // thread. accept only stores the result and touches no
                                            // view.
                                            imageCompressor.compressAsync(file)
                                                .subscribeOn(Schedulers.io())
                                                .subscribe(
                                                    object : Consumer<File?> {
                                                        public override fun accept(file: File?) {
                                                            avatarFile = file
                                                        }
                                                    })

                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    } catch (e: FileNotFoundException) {
                                        e.printStackTrace()
                                    }



                                }
                            })
                            .setPeekHeight(resources.displayMetrics.heightPixels / 2)
                            .setSelectedUri(selectedUri)
                            .showCameraTile(false)

                            .create()
                    // Shown through the child fragment manager, so the sheet belongs to this
                    // fragment.
                    bottomSheetDialogFragment.show(getChildFragmentManager())
                    // The image folder is created before the compressor writes into it. avatar.png
                    // there is created through DataLoader only when absent.
                    Utils.createDirIfNotExists(AppConfig.imageDir)
                    val nomedia = File(AppConfig.imageDir, "avatar.png")
                    if (!nomedia.exists()) DataLoader.getInstance().createAvatarFile(requireActivity())
                }

                // The per-permission callbacks do nothing; only onFinish acts.
                override fun onDeny(permission: String, position: Int) {}
                override fun onGuarantee(permission: String, position: Int) {}
            })
    }

    public override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Pan the window instead of resizing it when the keyboard opens
        JZUtils.getWindow(requireContext()).setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        // The view itself comes from BaseFragment's onCreateView.
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    public override fun onResume() {
        super.onResume()
        // Each register is matched by the unregister in onPause, because EventBus throws when an
        // object registers twice. Picker results posted while this fragment is paused are not
        // delivered here.
        EventBus.getDefault().register(this)

    }

    public override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    // Accepts every input unchanged.
    class PassThroughFilter : InputFilter {
        /**
         * Returning null tells the framework to keep the typed text as is.
         */
        public override fun filter(
            source: CharSequence?,
            start: Int,
            end: Int,
            dest: Spanned?,
            dstart: Int,
            dend: Int,
        ): CharSequence? {
            return null
        }
    }

    /**
     * Opens on the Persian date 1370/1/1 whatever birthday already holds, limits the range to
     * years 1300 through 1400, and hides the today button.
     */
    fun showBirthdayPicker() {


        val initDate = PersianCalendar()
        initDate.setPersianDate(
            1370,
            1,
            1
        )
        val datePickerDialog: PersianDatePickerDialog = PersianDatePickerDialog(requireContext())
            .setPositiveButtonString(getString(StringIds.ok))
            .setNegativeButton(getString(StringIds.cancel))
            .setTodayButton(getString(StringIds.today))
            .setTodayButtonVisible(false)
            .setMinYear(1300)
            .setMaxYear(1400)
            .setInitDate(initDate)
            .setActionTextColor(-0x777778)
            .setListener(object : Listener {
                public override fun onDateSelected(persianCalendar: PersianCalendar) {
                    // Numbers are joined without padding, so year 1375, month 6, day 3 gives
                    // "1375/6/3".
                    birthday = persianCalendar.persianYear.toString() + "/" + persianCalendar.persianMonth + "/" + persianCalendar.persianDay
                    requireView().findViewById<MTextView>(ViewIds.tv_edit_profile_birthday).text = birthday
                }

                public override fun onDismissed() {}
            })

        datePickerDialog.show()

    }

    /**
     * Sends the profile without a picture. The name and birthday are read from the views and
     * trimmed, so the trailing space onInitView added is dropped. Grade, province and gender come
     * from the fields. Age and isNewChild are fixed at "0", and the notification token is empty.
     */
    fun registerUser() {

        try {
            if (province.equals("null")) {
                province = ""
            }
            if (grade.equals("null")) {
                grade = "0"
            }

            // Every text part uses the multipart form media type.
            val reauest_body: MediaType =
                MultipartBody.FORM
            val name = RequestBody
                .create(reauest_body, requireView().findViewById<MEditText>(ViewIds.et_edit_profile_username).getText().toString().trim())

            val age = RequestBody
                .create(reauest_body, "0")
            val mobile = RequestBody.create(reauest_body,
                 DataLoader.getInstance().getMobile(requireActivity())
             )
            val gt = RequestBody.create(reauest_body, grade)
            val prov = RequestBody.create(reauest_body, province)
            // The right side still reads the gender field, because a local is not in scope inside
            // its own initializer.
            val gender = RequestBody.create(reauest_body, gender)
            val birthday = RequestBody.create(reauest_body, requireView().findViewById<MTextView>(ViewIds.tv_edit_profile_birthday).getText().toString().trim())
            val isNewChild = RequestBody.create(reauest_body, "0")
            val notifToken = RequestBody.create(reauest_body, "")

            // A null client throws at !! and lands in the catch, where the exception is only
            // printed and no callback runs.
            val client: ApiInterface? =
                ApiProvider.ApiClient.getApiService()
            client!!.registerUser(name,
                mobile,

                gt,
                prov,
                gender,
                age,
                birthday,
                isNewChild,
                notifToken).enqueue(this)


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends the same text parts as registerUser, minus the notification token, plus the compressed
     * avatar as a part named pic carrying the file's own name. It depends on avatarFile being set,
     * which saveProfile checks before calling it.
     */
    fun registerUserWithImage() {

        try {
            if (province.equals("null")) {
                province = ""
            }
            if (grade.equals("null")) {
                grade = "0"
            }
             // The file part is typed multipart/form-data and carries avatarFile's contents.
             val reqFile = RequestBody.create(
                MediaType.parse("multipart/form-data"),
                avatarFile
            )
            val imageToUpload = MultipartBody.Part.createFormData("pic",
                avatarFile!!.getName(),
                reqFile)

            val reauest_body: MediaType =
                MultipartBody.FORM
            val name = RequestBody
                .create(reauest_body, requireView().findViewById<MEditText>(ViewIds.et_edit_profile_username).getText().toString().trim())

            val age = RequestBody
                .create(reauest_body, "0")
            val mobile = RequestBody.create(reauest_body,
                DataLoader.getInstance().getMobile(requireActivity())
            )
            val gt = RequestBody.create(reauest_body, grade)
            val prov = RequestBody.create(reauest_body, province)
            val gender = RequestBody.create(reauest_body, gender)
            val birthday = RequestBody.create(reauest_body, requireView().findViewById<MTextView>(ViewIds.tv_edit_profile_birthday).getText().toString().trim())
            val isNewChild = RequestBody.create(reauest_body, "0")

           val client: ApiInterface =
                ApiProvider.ApiClient.getApiService()!!
            client.registerUser(name,
                mobile,

                gt,
                prov,
                gender,
                age,
                birthday,
                isNewChild,imageToUpload).enqueue(this)


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Retrofit on Android calls this on the main thread. The progress view is hidden first,
     * whatever the outcome.
     */
    public override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
        try {

            // On an unsuccessful or empty response the progress view is hidden and the server
            // error message is shown.
            val view = requireView().findViewById<View>(ViewIds.pv_edit_profile)
            Utils.show(false, view)

            // Both an HTTP error and an empty body end here with the generic server error, not the
            // server's own message.
            if (!response.isSuccessful || response.body() == null) {
                Utils.showMessage(requireActivity(),
                    getString(StringIds.server_error),
                    "",
                    requireActivity().getString(StringIds.ok))
                return
            }

            val p = response.body()!!.parseCheck()
            // Status 1 from parseCheck is the only success. Any other status shows the error
            // message taken from the body.
            if (p.status == 1) {
                val mGson = ExpensiveObject.mGson

                // The data section is parsed with the shared Gson instance into a fresh profile,
                // whose id keys the saved name and picture.
                val userProfile2: UserProfile =
                    mGson.fromJson(response.body()!!.getData(), UserProfile::class.java)

                val userManager = DataLoader.getInstance()
                // toString turns a null name or pic into the text "null" before it is saved.
                userManager.saveUserName(userProfile2.name.toString(), userProfile2.id)
                userManager.saveUserPic(userProfile2.pic.toString(), userProfile2.id)

                // With autoDismiss(false) and cancelling turned off, only the OK button closes the
                // dialog, and that button also leaves this screen through onBackPressed.
                BottomDialog.Builder(requireActivity())
                    .setContent_2(requireActivity().getString(StringIds.update_profile_successfully)).setNegativeText(
                    requireActivity().getString(StringIds.ok))
                    .setNegativeTextColor(
                        ContextCompat.getColor(requireActivity(),
                            R.color.colorAccent))
                    .autoDismiss(false).setCancelable_2(false).onNegative(object : BottomDialog.ButtonCallback {
                         override fun onClick(dialog: BottomDialog) {

                            dialog.dismiss()
                             requireActivity().onBackPressed()
                        }
                    }).show()

                // These store the fragment's own field values, not the ones in the server's reply.
                UserPrefs.setProvinceId(province, requireActivity())
                UserPrefs.setBirthday(birthday, requireActivity())
                UserPrefs.setGenderId(gender, requireActivity())
                UserPrefs.setGradeId(grade, requireActivity())
                // Broadcasts editProfile with an empty UserProfile, so subscribers learn that the
                // profile changed but get no data in the event.
                EventBus.getDefault().post(ResponseData(EventKeys.editProfile, UserProfile()))
            } else {
                Utils.showMessage(requireActivity(),
                    response.body()!!
                        .getErrors().message.toString(),
                        "",
                        requireActivity().getString(StringIds.ok))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Runs when the call could not complete. It hides the progress view and shows the connection
     * error.
     */
    public override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
        // requireView throws IllegalStateException once the view is gone; the catch absorbs that
        // here, as it does in onResponse.
        try {
            Utils.show(false, requireView().findViewById<View>(ViewIds.pv_edit_profile))
            Utils.showMessage(requireActivity(),
                getString(StringIds.connection_error_message),
                "",
                requireActivity().getString(StringIds.ok))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
