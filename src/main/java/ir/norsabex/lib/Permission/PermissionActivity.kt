package ir.norsabex.lib.Permission

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.app.ActivityCompat

/**
 * A see-through activity that only asks Android for the permissions in its intent and hands
 * the grant results to the waiting MPermission. One request is waited on at a time: a newer
 * one replaces the older one's result handler.
 */
class PermissionActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val permissions = intent.getStringArrayExtra(EXTRA_PERMISSIONS)
        if (permissions.isNullOrEmpty()) {
            finish()
            return
        }
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != REQUEST_CODE) return
        val handler = pending
        pending = null
        finish()
        handler?.invoke(grantResults)
    }

    companion object {
        private const val EXTRA_PERMISSIONS = "permissions"
        private const val REQUEST_CODE = 1

        private var pending: ((IntArray) -> Unit)? = null

        /** An empty result (the request was interrupted) counts as all denied. */
        fun start(context: Context, permissions: Array<String>, onResult: (IntArray) -> Unit) {
            pending = onResult
            val intent = Intent(context, PermissionActivity::class.java)
                .putExtra(EXTRA_PERMISSIONS, permissions)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
