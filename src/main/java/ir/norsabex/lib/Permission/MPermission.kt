package ir.norsabex.lib.Permission

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat

/**
 * Asks Android for a list of permissions. Those already granted are not asked for again; when
 * some are missing, a dialog (title, msg and each item's name and icon) explains them first,
 * and its OK button starts the system request.
 */
class MPermission private constructor(private val context: Context) {

    private var title: String? = null
    private var msg: String? = null
    private var animStyle = 0
    private var items: List<PermissionItem> = emptyList()

    fun title(title: String?): MPermission = apply { this.title = title }

    fun msg(msg: String?): MPermission = apply { this.msg = msg }

    /** A style of window animations for the dialog; 0 keeps the default. */
    fun animStyle(animStyle: Int): MPermission = apply { this.animStyle = animStyle }

    fun permissions(items: List<PermissionItem>): MPermission = apply { this.items = items }

    /**
     * Reports to callback: onFinish at once when every permission is already granted;
     * otherwise, after the user answers, onGuarantee or onDeny for each permission asked for,
     * then onFinish when all are granted or onClose when not. Closing the dialog gives onClose.
     */
    fun checkMutiPermission(callback: PermissionCallback) {
        val missing = items.indices.filter {
            ContextCompat.checkSelfPermission(context, items[it].permission) !=
                PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            callback.onFinish()
            return
        }
        val activity = findActivity(context)
        if (activity == null || activity.isFinishing) {
            request(missing, callback)
            return
        }
        val dialog = AlertDialog.Builder(activity)
            .setView(dialogContent(activity, missing))
            .setPositiveButton(android.R.string.ok) { _, _ -> request(missing, callback) }
            .setNegativeButton(android.R.string.cancel) { _, _ -> callback.onClose() }
            .setOnCancelListener { callback.onClose() }
        if (!title.isNullOrEmpty()) dialog.setTitle(title)
        val shown = dialog.show()
        if (animStyle != 0) shown.window?.setWindowAnimations(animStyle)
    }

    private fun dialogContent(activity: Activity, positions: List<Int>): LinearLayout {
        val padding = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 16f, activity.resources.displayMetrics
        ).toInt()
        val layout = LinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL
        layout.setPadding(padding, padding, padding, 0)
        if (!msg.isNullOrEmpty()) {
            layout.addView(TextView(activity).apply { text = msg })
        }
        for (position in positions) {
            val item = items[position]
            layout.addView(TextView(activity).apply {
                text = item.permissionName
                compoundDrawablePadding = padding / 2
                setPadding(0, padding / 2, 0, 0)
                setCompoundDrawablesRelativeWithIntrinsicBounds(item.permissionIconRes, 0, 0, 0)
            })
        }
        return layout
    }

    private fun request(positions: List<Int>, callback: PermissionCallback) {
        val names = positions.map { items[it].permission }.toTypedArray()
        PermissionActivity.start(context, names) { grantResults ->
            var all = true
            for ((i, position) in positions.withIndex()) {
                val permission = items[position].permission
                if (i < grantResults.size && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    callback.onGuarantee(permission, position)
                } else {
                    all = false
                    callback.onDeny(permission, position)
                }
            }
            if (all) callback.onFinish() else callback.onClose()
        }
    }

    private fun findActivity(context: Context): Activity? {
        var c: Context? = context
        while (c is ContextWrapper) {
            if (c is Activity) return c
            c = c.baseContext
        }
        return null
    }

    companion object {
        @JvmStatic
        fun create(context: Context?): MPermission = MPermission(requireNotNull(context))
    }
}
