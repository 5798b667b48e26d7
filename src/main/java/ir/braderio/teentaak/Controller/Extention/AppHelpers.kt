package ir.braderio.teentaak.Controller.Extention

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.os.Bundle
import app.main.AppConfig
import app.main.DrawableIds
import app.main.StringIds
import app.prefs.SessionPrefs
import ir.braderio.teentaak.Controller.MApp
import ir.norsabex.lib.Permission.MPermission
import ir.norsabex.lib.Permission.PermissionCallback
import ir.norsabex.lib.Permission.PermissionItem

/** True when the device has a connected network. */
fun isNetworkAvailable(): Boolean {
    val manager = MApp.getApp().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    @Suppress("DEPRECATION")
    return manager.activeNetworkInfo?.isConnected == true
}

/**
 * A field of the app's generated BuildConfig class ("VERSION_CODE", "VERSION_NAME",
 * "APPLICATION_ID"), read by reflection; null when the class or the field is missing.
 */
fun getBuildConfigValue(context: Context, fieldName: String): Any? =
    try {
        Class.forName(context.packageName + ".BuildConfig").getField(fieldName).get(null)
    } catch (e: ReflectiveOperationException) {
        null
    }

val Context.isNightMode: Boolean
    get() = (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
        Configuration.UI_MODE_NIGHT_YES

/**
 * Starts the app again from its splash screen in a fresh task, closing the screens it had open;
 * extras are handed to the splash screen.
 */
fun Application.restartApp(extras: Bundle? = null) {
    val intent = Intent(AppConfig.splashAction).setPackage(packageName)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    extras?.let { intent.putExtras(it) }
    startActivity(intent)
}

@JvmName("restartAppWith")
fun restartApp(app: Application, extras: Bundle?) = app.restartApp(extras)

/** Ends the session the server no longer accepts: both stored tokens are cleared and the app restarts. */
fun forceLogout() {
    val app = MApp.getApp()
    SessionPrefs.setToken("", app)
    SessionPrefs.setUserToken("", app)
    app.restartApp()
}

/** Deletes everything in the app's cache folder. */
fun Context.clearAppCache() {
    cacheDir.listFiles()?.forEach { it.deleteRecursively() }
}

/** Runs onGranted once storage may be written, asking the user first when it may not. */
fun Context.checkStoragePermission(onGranted: () -> Unit) {
    MPermission.create(this)
        .title(getString(StringIds.permission_title))
        .permissions(
            arrayListOf(
                PermissionItem(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    getString(StringIds.storage_permission),
                    DrawableIds.ic_storage
                )
            )
        )
        .msg(getString(StringIds.permission_message))
        .checkMutiPermission(object : PermissionCallback {
            override fun onClose() {}

            override fun onFinish() {
                onGranted()
            }

            override fun onDeny(permission: String, position: Int) {}

            override fun onGuarantee(permission: String, position: Int) {}
        })
}

@JvmName("checkStoragePermissionFor")
fun checkStoragePermission(context: Context, onGranted: () -> Unit) =
    context.checkStoragePermission(onGranted)
