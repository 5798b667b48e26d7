/*
 * Shows an update screen for a serialized Update passed in the fragment arguments. Depending on
 * that data, it opens the market, opens the APK link in a browser, installs an APK already on
 * disk, or downloads it with PRDownloader once a storage permission dialog finishes. onInitView
 * must read the arguments before binding views, because bindViews reads updateData. A forced
 * upgrade hides cancel, disables the download button and starts installOrDownload at once. When a
 * download completes, installOrDownload runs again, and the companion-held download id lets
 * onDestroy cancel a running task.
 */
package ir.braderio.teentaak.View.Fragment.update

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import app.model.types.OpenTarget as DirectType
import app.model.types.EventType
import app.main.AppConfig
import app.main.DrawableIds
import app.main.LayoutIds
import app.main.StringIds
import app.main.R.style as StyleIds
import app.main.ViewIds
import app.prefs.UserPrefs
import app.settings.getAppApkFile as getDownloadAppFolderPath
import app.ui.base.PresenterView
import app.util.FragmentNavigator
import com.downloader.Error
import com.downloader.OnCancelListener
import com.downloader.OnDownloadListener
import com.downloader.OnPauseListener
import com.downloader.OnProgressListener
import com.downloader.OnStartOrResumeListener
import com.downloader.PRDownloader
import com.downloader.Progress
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.Controller.Extention.AgeFormatter
import ir.braderio.teentaak.Controller.Extention.gone
import ir.braderio.teentaak.Controller.Extention.show
import ir.braderio.teentaak.Controller.Extention.visible
import ir.braderio.teentaak.Model.Update
import ir.braderio.teentaak.View.Fragment.Oauth.login.LoginFragment
import ir.norsabex.lib.Permission.MPermission
import ir.norsabex.lib.Permission.PermissionCallback
import ir.norsabex.lib.Permission.PermissionItem
import ir.norsabex.lib.View.MButton
import ir.norsabex.lib.View.MTextView

class UpdateFragment : BaseFragment(), PresenterView<Any> {

    override fun getLayoutId2(): Int =
        LayoutIds.fragment_update

    /**
     * Set only in readArguments, so if arguments are null it stays uninitialized and any later
     * read throws UninitializedPropertyAccessException.
     */
    private lateinit var updateData: Update
    /**
     * Built by reflection from the class name stored in the arguments and shown when cancel is
     * pressed by a user who is not logged in.
     */
    private lateinit var loginFragment: Fragment

    companion object {
        private const val loginClassKey = "login_class"
        /**
         * Lives in the companion, so every UpdateFragment instance shares it; it stays 0 until a
         * download has started.
         */
        private var downloadId: Int = 0

        fun newInstance(update: Update): UpdateFragment {
            return newInstanceWithClass(update, null)
        }

        /**
         * A null loginClass falls back to LoginFragment's canonical name, so the arguments always
         * carry a class name to instantiate.
         */
        fun newInstanceWithClass(update: Update, loginClass: String?): UpdateFragment {
            val bundle = Bundle()
            bundle.putSerializable("key_data", update)
            bundle.putSerializable(loginClassKey, loginClass ?: LoginFragment::class.java.canonicalName)
            val fragment = UpdateFragment()
            fragment.arguments = bundle
            return fragment
        }

        fun setDownloadId(id: Int) {
            downloadId = id
        }
    }

    override fun onInitView(bundle: Bundle?) {
        readArguments()
        bindViews()
    }

    /**
     * Each run of the listener builds a new Downloader and calls onStarted on it directly.
     */
    fun checkPermissionAndDownload() {
        val listener: () -> Unit = {
            Downloader().onStarted()
        }

        // The checks run in order, so a true isMarket wins over a browse directType; a null
        // isMarket counts as false.
        if (updateData.isMarket == true) {
            finishUpdate()
        } else if (updateData.directType == DirectType.browse.name) {
            val browseIntent = Intent(Intent.ACTION_VIEW, Uri.parse(updateData.apkUrl))
            startActivity(browseIntent)
        } else {
            val permissionitems = ArrayList<PermissionItem>()

            permissionitems.add(
                PermissionItem(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    getString(StringIds.storage_permission),
                    DrawableIds.ic_storage
                )
            )
            MPermission.create(requireActivity())
                .title(getString(StringIds.permission_title))
                .permissions(permissionitems)
                .msg(getString(StringIds.permission_message))
                .animStyle(StyleIds.permission_anim)
                .checkMutiPermission(object : PermissionCallback {
                    // Closing the dialog or denying the permission starts nothing, so the screen
                    // waits for another click.
                    override fun onClose() {}
                    override fun onFinish() {
                        listener()
                    }

                    override fun onDeny(permission: String, position: Int) {}
                    override fun onGuarantee(permission: String, position: Int) {}
                })
        }
    }

    fun readArguments() {
        arguments?.let {
            updateData = it.getSerializable("key_data") as Update

            val loginClassString = it.getString(loginClassKey)
            // Class.forName expects a binary name, which matches the canonical name only for
            // top-level classes.
            val loginClazz: Class<*> =
                Class.forName(loginClassString)
            // The class needs a public no-argument constructor, otherwise getConstructor throws
            // and view setup never runs.
            val constructor = loginClazz.getConstructor()
            loginFragment = constructor.newInstance() as Fragment
        }

    }

    fun bindViews() {
        requireView().findViewById<MButton>(ViewIds.btn_update_cancel).setOnClickListener {
            onCancelClicked()
        }
        requireView().findViewById<MButton>(ViewIds.btn_update_download).setOnClickListener {
            onDownloadClicked()
        }

        requireView().findViewById<MTextView>(ViewIds.tv_updete_changelog).text = updateData.changeLog
        requireView().findViewById<MTextView>(ViewIds.tv_updete_changelog).movementMethod =
            ScrollingMovementMethod()
        // A null forceUpgrade is handled like false, so cancel stays visible.
        if (updateData.forceUpgrade == true) {
            requireView().findViewById<MButton>(ViewIds.btn_update_cancel).gone(false)
            requireView().findViewById<MButton>(ViewIds.btn_update_download).isEnabled = false
            // A forced upgrade installs or downloads right away, because no enabled button is left
            // to trigger it.
            installOrDownload()
        } else {
            requireView().findViewById<MButton>(ViewIds.btn_update_cancel).visible(true)
        }

    }

    /**
     * Called from the download button, from a forced upgrade and again from the download
     * completion callback.
     */
    fun installOrDownload() {
        if (isApkDownloaded()) {
            // If installing throws, the trace is printed and the activity stays open. On success
            // the activity finishes.
            try {
                DataLoader.getInstance()
                    .installApk(requireActivity(), getDownloadAppFolderPath(updateData.appName!!).toString())
                requireActivity().finish()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else {
            checkPermissionAndDownload()
        }
    }

    fun isApkDownloaded(): Boolean {
        // The non-null assertion throws a NullPointerException when appName is null.
        val apkFile = getDownloadAppFolderPath(updateData.appName!!)
        return apkFile.exists()
    }

    fun onCancelClicked() {
        // Sends the user to the main activity only when the stored login status equals the
        // loginCompeleted event name. Any other status shows the login fragment instead.
        if (UserPrefs.getLoginStatus(requireActivity()) == EventType.loginCompeleted.name) {
            AgeFormatter.startMainActivity(requireActivity().application, requireActivity().intent.extras)
            requireActivity().finish()
        } else
            FragmentNavigator.replaceFragment(
                requireActivity(),
                loginFragment, ViewIds.fragment_container,
                FragmentNavigator.getAnimations()
            )
    }

    fun onDownloadClicked() {
        installOrDownload()
    }

    /**
     * Downloads the update APK and shows its progress.
     */
    private inner class Downloader : () -> Unit {

        override fun invoke() {
            onStarted()
        }

        fun onStarted() {
            val progress = requireView().findViewById<ProgressBar>(ViewIds.pb_update)
            progress.show()

            try {
                // The downloader is initialized before each download request.
                DataLoader.getInstance().initDownloader()
                // Saves the file as appName plus ".apk" in appsVersionDir. A null appName becomes
                // the text "null" in the template.
                val dbTask = PRDownloader.download(
                    updateData.apkUrl,
                    AppConfig.appsVersionDir, "${updateData.appName}.apk"
                )
                    .build()
                    .setOnStartOrResumeListener(ProgressResetListener())
                    .setOnPauseListener(NoOpPauseListener)
                    .setOnCancelListener(NoOpCancelListener)
                    .setOnProgressListener(ProgressListener())

                // start returns the task id, which is copied into the companion so onDestroy can
                // cancel it.
                val downloadId = dbTask.start(CompletionListener())
                setDownloadId(downloadId)

            } catch (error: Exception) {
                //Ignore
            }
        }

        private inner class ProgressResetListener : OnStartOrResumeListener {
            override fun onStartOrResume() {
                try {
                    // The indeterminate state is cleared only for forced upgrades.
                    if (updateData.forceUpgrade == true) {
                        val progress = requireView().findViewById<ProgressBar>(ViewIds.pb_update)
                                        progress.isIndeterminate = false
                    }
                } catch (error: Exception) {
                    //Ignore
                }
            }
        }

        private inner class ProgressListener : OnProgressListener {
            override fun onProgress(progress: Progress?) {
                try {
                    // The multiplication comes first, on Longs. For example, 2,500,000 of
                    // 10,000,000 bytes gives 250,000,000 / 10,000,000 = 25. A zero total throws
                    // ArithmeticException, which is caught, so the bar keeps its last value.
                    val percentage = (progress!!.currentBytes * 100) / progress.totalBytes
                    val progressBar = requireView().findViewById<ProgressBar>(ViewIds.pb_update)
                    progressBar.progress = percentage.toInt()
                } catch (error: Exception) {
                    //Ignore
                }
            }
        }

        private inner class CompletionListener : OnDownloadListener {
            override fun onDownloadComplete() {
                // If the APK is not found at the path isApkDownloaded checks, this goes back to
                // the permission and download path.
                installOrDownload()
            }

            /**
             * Resets and hides the bar and re-enables the download button, which a forced upgrade
             * had disabled, so the user can try again.
             */
            override fun onError(error: Error?) {
                try {
                    val progress = requireView().findViewById<ProgressBar>(ViewIds.pb_update)
                    progress.progress = 0
                    progress.visibility = View.GONE
                    requireView().findViewById<MButton>(ViewIds.btn_update_download).isEnabled = true
                } catch (e: Exception) {
                    //Ignore
                }
            }
        }
    }

    /**
     * Registered so pause and cancel events from PRDownloader are accepted without any effect.
     */
    private object NoOpCancelListener : OnCancelListener {
        override fun onCancel() {
        }
    }

    private object NoOpPauseListener : OnPauseListener {
        override fun onPause() {

        }
    }

    fun finishUpdate() {
        // Used when the update data marks the update as a market update.
        AgeFormatter.openMarket()
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Cancels by the shared id, which is still 0 if no download has started from any
            // instance. Exceptions from the cancel call are ignored.
            PRDownloader.cancel(downloadId)
        } catch (error: Exception) {
            //Ignore
        }
    }
}
