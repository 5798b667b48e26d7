package ir.norsabex.lib

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Base64
import android.view.View
import android.widget.Toast
import java.io.File
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/** Small view, dialog, app-launch, text and crypto helpers shared by the whole app. */
object Utils {

    private const val CHROME_PACKAGE = "com.android.chrome"

    /** Lifetime of an Abr Arvan secure link: one day. */
    private const val ABR_ARVAN_LINK_SECONDS = 24 * 60 * 60L

    private const val GCM_IV_BYTES = 12
    private const val GCM_TAG_BITS = 128

    /** true makes the view VISIBLE, false GONE (it takes no space). A null view is ignored. */
    fun show(show: Boolean, view: View?) {
        view?.visibility = if (show) View.VISIBLE else View.GONE
    }

    /** true makes the view VISIBLE, false INVISIBLE (it keeps its space). */
    fun invisible(show: Boolean, view: View?) {
        view?.visibility = if (show) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Shows msg in a dialog with one button labelled okText that closes it; an empty title
     * shows none. A dialog needs a live activity window: with any other context (the
     * application, a finishing activity) the message is shown as a toast instead.
     */
    fun showMessage(context: Context, msg: String?, title: String?, okText: String?) {
        val activity = findActivity(context)
        if (activity == null || activity.isFinishing) {
            Toast.makeText(context.applicationContext, msg, Toast.LENGTH_LONG).show()
            return
        }
        val builder = AlertDialog.Builder(activity)
            .setMessage(msg)
            .setPositiveButton(okText) { dialog, _ -> dialog.dismiss() }
        if (!title.isNullOrEmpty()) builder.setTitle(title)
        builder.show()
    }

    /** dp to whole pixels at the screen's density, rounded; 3 dp at density 2.0 is 6 px. */
    fun dpToPx(context: Context, dp: Int): Int {
        return Math.round(dp * context.resources.displayMetrics.density)
    }

    /**
     * Opens url in Chrome, or in any app that can view it when Chrome is missing. A null
     * context (the application not created yet) opens nothing.
     */
    fun openUrlInChrome(context: Context?, url: String) {
        if (context == null) return
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (findActivity(context) == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.setPackage(CHROME_PACKAGE)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            intent.setPackage(null)
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }
    }

    /** Whether an app with this package name is installed. */
    fun appInstalledOrNot(context: Context, packageName: String): Boolean {
        return try {
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /** Starts the installed app's launcher activity; an app without one is not started. */
    fun runApp(context: Context, packageName: String) {
        val intent = context.packageManager.getLaunchIntentForPackage(packageName) ?: return
        if (findActivity(context) == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /** Replaces Latin and Arabic-Indic digits with Persian ones: "12:30" becomes "۱۲:۳۰". */
    fun ConvertToPersion(text: String): String {
        val out = StringBuilder(text.length)
        for (c in text) {
            out.append(
                when (c) {
                    in '0'..'9' -> '۰' + (c - '0')
                    in '٠'..'٩' -> '۰' + (c - '٠')
                    else -> c
                }
            )
        }
        return out.toString()
    }

    /**
     * An English week-day name (any case, e.g. "saturday") becomes its Persian name; any other
     * text is returned with its digits in Persian.
     */
    fun ConvertToPersionDay(day: String): String {
        return when (day.trim().lowercase()) {
            "saturday" -> "شنبه"
            "sunday" -> "یکشنبه"
            "monday" -> "دوشنبه"
            "tuesday" -> "سه‌شنبه"
            "wednesday" -> "چهارشنبه"
            "thursday" -> "پنجشنبه"
            "friday" -> "جمعه"
            else -> ConvertToPersion(day)
        }
    }

    /** Makes the folder at path and its parents; true when it exists afterwards. */
    fun createDirIfNotExists(path: String): Boolean {
        val dir = File(path)
        return dir.isDirectory || dir.mkdirs()
    }

    /**
     * The headers of an Abr Arvan API request: the API key as "Authorization: Apikey <key>". A
     * key that already starts with "Apikey " is sent as it is.
     */
    fun getAbrArvanToken(apiKey: String?): Map<String, String> {
        val key = apiKey.orEmpty().trim()
        val value = if (key.startsWith("Apikey ", ignoreCase = true)) key else "Apikey $key"
        return mapOf("Authorization" to value)
    }

    /** The secure_expire_time of a requested link: a Unix time in seconds, one day from now. */
    fun getAbrArvanExpireTime(): String {
        return (System.currentTimeMillis() / 1000 + ABR_ARVAN_LINK_SECONDS).toString()
    }

    /**
     * Encrypts data with AES-GCM under key, whose UTF-8 bytes are the AES key (16, 24 or 32
     * bytes, as for the app's file cipher; any other length throws). The result is Base64 of a
     * fresh random 12-byte IV followed by the ciphertext and tag, so equal texts encrypt
     * differently. A null data is encrypted as "".
     */
    fun encryptData(key: String?, data: String?): String {
        val iv = ByteArray(GCM_IV_BYTES)
        SecureRandom().nextBytes(iv)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, aesKey(key), GCMParameterSpec(GCM_TAG_BITS, iv))
        val sealed = cipher.doFinal(data.orEmpty().toByteArray(Charsets.UTF_8))
        return Base64.encodeToString(iv + sealed, Base64.NO_WRAP)
    }

    /**
     * The text encryptData(key, text) encrypted, or null when data is null, is not such a text,
     * or was encrypted under another key (the GCM tag does not check).
     */
    fun decrypt(data: String?, key: String?): String? {
        if (data == null) return null
        return try {
            val bytes = Base64.decode(data, Base64.NO_WRAP)
            if (bytes.size <= GCM_IV_BYTES) return null
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(
                Cipher.DECRYPT_MODE, aesKey(key),
                GCMParameterSpec(GCM_TAG_BITS, bytes, 0, GCM_IV_BYTES)
            )
            String(
                cipher.doFinal(bytes, GCM_IV_BYTES, bytes.size - GCM_IV_BYTES),
                Charsets.UTF_8
            )
        } catch (e: Exception) {
            null
        }
    }

    private fun aesKey(key: String?): SecretKeySpec {
        requireNotNull(key) { "no encryption key" }
        return SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES")
    }

    private fun findActivity(context: Context): Activity? {
        var c: Context? = context
        while (c is ContextWrapper) {
            if (c is Activity) return c
            c = c.baseContext
        }
        return null
    }
}
