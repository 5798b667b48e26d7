/*
 * Shows the offline match screen for an event passed in through the fragment arguments, together
 * with the user's total score. If the match's question text file is not already in the books
 * directory, it asks the server for the match and stores the returned question file URL. It then
 * requests storage permission, and once the permission dialog finishes it downloads the file. The
 * start button enforces a per-day answer limit kept in MatchOfflinePrefs before pushing the
 * question screen. loadEventHandler must run before anything reads eventHandler.
 */
package ir.braderio.teentaak.View.Fragment.Content.Match

import android.Manifest
import android.content.Context
import android.os.Bundle
import android.view.View
import app.main.AppConfig
import app.main.R
import app.prefs.MatchOfflinePrefs
import app.prefs.UserPrefs
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.Controller.Extention.getData
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Http.ApiProvider
import ir.braderio.teentaak.Model.EventItem as EventHandler
import ir.norsabex.lib.Permission.MPermission
import ir.norsabex.lib.Permission.PermissionCallback
import ir.norsabex.lib.Permission.PermissionItem
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MButton
import ir.norsabex.lib.View.MTextViewBold
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OfflineMatchFragment : BaseFragment() {
    /**
     * Download URL taken from the server response; it stays empty until fetchOfflineMatch
     * succeeds, so downloadQuestionFile is only reached after that point.
     */
    private var questionFile: String = ""
    /**
     * Assigned only in loadEventHandler; with null arguments it stays unset and the first read
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var eventHandler: EventHandler

    companion object Factory {
        /**
         * The event is stored under "key_data", the same key loadEventHandler reads, so the two
         * keys must stay identical.
         */
        fun newInstance(Data: EventHandler): OfflineMatchFragment {
            val bundle = Bundle()
            bundle.putSerializable("key_data", Data)

            val fragment = OfflineMatchFragment()
            fragment.arguments = bundle

            return fragment
        }
    }

    override fun getLayoutId2(): Int {
        return R.layout.fragment_offline_match
    }

    private fun downloadQuestionFile() {
        try {
            val apiService = DataLoader.getInstance()

            apiService.show()

            // The target is booksDir with the match id plus ".txt", the same name onInitView
            // checks, so a completed download skips the server fetch on later visits.
            val downloadRequest = com.downloader.PRDownloader.download(
                questionFile,
                AppConfig.booksDir,
                eventHandler.match.toString() + ".txt"
            ).build()

            downloadRequest.setOnStartOrResumeListener(object : com.downloader.OnStartOrResumeListener {
                override fun onStartOrResume() {

                }
            })

            downloadRequest.setOnPauseListener(object : com.downloader.OnPauseListener {
                override fun onPause() {

                }
            })

            downloadRequest.setOnCancelListener(object : com.downloader.OnCancelListener {
                override fun onCancel() {

                }
            })

            downloadRequest.setOnProgressListener(object : com.downloader.OnProgressListener {
                override fun onProgress(progress: com.downloader.Progress?) {

                }
            })

            downloadRequest.start(object : com.downloader.OnDownloadListener {
                override fun onDownloadComplete() {

                }

                // Any download error shows the generic server error, but only while the fragment
                // is attached to an activity; otherwise nothing is shown.
                override fun onError(error: com.downloader.Error?) {
                    activity?.let {
                        Utils.showMessage(it, it.getString(R.string.server_error), "", it.getString(R.string.ok))
                    }
                }
            })
        } catch (e: Exception) {

        }
    }

    private fun loadEventHandler() {
        val arguments = this.arguments
        if (arguments != null) {
            eventHandler = arguments.getSerializable("key_data") as EventHandler
        }
    }

    override fun onInitView(bundle: Bundle?) {
        loadEventHandler()

        // Whether this file exists decides the flow: if it is present, no request is made and the
        // start button can be used directly.
        val offlineQuestionFile = "" + AppConfig.booksDir + eventHandler.match.toString() + ".txt"

        if (!File(offlineQuestionFile).exists()) {
            val rlLoading = requireView().findViewById<View>(R.id.pv_offline_match_loading)
            Utils.show(true, rlLoading)

            fetchOfflineMatch(requireContext())
        }

        requireView().findViewById<MButton>(R.id.btn_offline_match_start).setOnClickListener(View.OnClickListener {
            // The stored count is read and reset here but never raised in this fragment.
            val answerCount = MatchOfflinePrefs.getMatchOfflineCountDayAnswer(requireContext())
            // Days are compared as formatted strings, so any change of calendar day makes the
            // stored string differ and triggers the reset below.
            val sdf = SimpleDateFormat("dd-MMM-yyyy")
            val currentTimeMillis = sdf.format(Calendar.getInstance().time)

            val offlineDate = MatchOfflinePrefs.getCurrentTimeMillis(requireContext())

            var countAnswer = answerCount
            // On a new day the count is treated as 0 and 0 is saved, so yesterday's answers don't
            // count against today.
            if (currentTimeMillis != offlineDate) {
                countAnswer = 0
                MatchOfflinePrefs.setMatchOfflineCountDayAnswer(0, requireContext())
            }

            // The limit is an integer division; if timeoutSeconds were 30 and retryCount 3, counts
            // 0 through 9 pass and 10 is refused.
            if (countAnswer < (AppConfig.timeoutSeconds / AppConfig.retryCount)) {
                // Today's date is saved only when the user is allowed to start, which is what the
                // next day's comparison is made against.
                MatchOfflinePrefs.setCurrentTimeMillis(currentTimeMillis, requireContext())
                fragmentNavigation.pushFragment(OfflineQuestionFragment.newInstance(eventHandler.match.toString()))
            } else {
                Utils.showMessage(
                    requireActivity(),
                    getString(R.string.offline_match_today),
                    "",
                    getString(R.string.ok)
                )
            }


        })

        val myPoint = requireView().findViewById<MTextViewBold>(R.id.tv_score_match_offline)
        myPoint.text = UserPrefs.getTotalScore(requireActivity()).toString()

    }

    fun requestStoragePermission() {
        val permissions: MutableList<PermissionItem> = ArrayList()
        permissions.add(
            PermissionItem(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                requireContext().getString(R.string.storage_permission_description),
                R.drawable.ic_storage_permission
            )
        )
        // The download starts from onFinish; the deny and grant callbacks do nothing, so this
        // fragment does not check whether the permission was actually granted.
        MPermission
            .create(context)
            .title(requireContext().getString(R.string.permission_title))
            .permissions(permissions)
            .msg(requireContext().getString(R.string.permission_message))
            .animStyle(R.style.AnimBottomTop)
            .checkMutiPermission(object : PermissionCallback {
                override fun onClose() {
                }

                override fun onFinish() {
                    downloadQuestionFile()
                }

                override fun onDeny(permission: String, position: Int) {

                }

                override fun onGuarantee(permission: String, position: Int) {

                }
            })
    }

    /**
     * The request is asynchronous; the passed context, not the fragment's, is used for every
     * message shown from the callbacks.
     */
    fun fetchOfflineMatch(context: Context) {
        val apiService = ApiProvider.apiService

        val call = apiService.getOfflineMatch(eventHandler.match)
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                try {
                    // Hiding the loading view comes first so it is hidden on both error and
                    // success; if the view is already destroyed, requireView throws and the catch
                    // shows the server error.
                    val rlLoading = requireView().findViewById<View>(R.id.pv_offline_match_loading)
                    Utils.show(false, rlLoading)

                    // A null body throws here and lands in the catch below, which shows the server error.
                    val json: JsonObject = response.body()!!

                    val result = parseCheck(json).first
                    // Only a parseCheck status of exactly 1 counts as success; a null or any other
                    // value shows the first error from getErrors and stops.
                    if (result == null || result != 1) {
                        val err = getErrors(json).first.toString()

                        Utils.showMessage(context, err, "", context.getString(R.string.ok))

                        return
                    } else {
                        // A missing "question_file" key makes get return null, and asString then
                        // throws into the catch below.
                        this@OfflineMatchFragment.questionFile = getData(json).get("question_file").asString

                        requestStoragePermission()
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    Utils.showMessage(context, context.getString(R.string.server_error), "", context.getString(R.string.ok))
                }

            }

            // Network or conversion failures show the same generic server error as a bad body.
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                Utils.showMessage(context, context.getString(R.string.server_error), "", context.getString(R.string.ok))
            }
        })
    }
}
