/*
 * Starts MediaPlayerService if it is not already running, binds to it, and passes the bound
 * service to the callback as a MediaPlayerController once connected. isBound tracks the binding so
 * that unbindFromService unbinds only once. stopService ends the started service.
 */
package ir.braderio.teentaak.Controller.Service.mediaplayer

import android.app.Activity
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder

class MediaPlayerConnector(mActivity: Activity,mCallBack: (MediaPlayerController) -> Unit){

    private val activity = mActivity
    private lateinit var mediaPlayerService: MediaPlayerService
    private var isBound = false

    /**
     * Scans the running services reported by ActivityManager and matches them on
     * MediaPlayerService's class name.
     */
    private fun isServiceRunning(): Boolean {
        val manager = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (MediaPlayerService::class.java.name == service.service.className) {
                return true
            }
        }
        return false
    }

    fun stopService() {
        val serviceIntent = Intent(activity, MediaPlayerService::class.java)
        activity.stopService(serviceIntent)

    }


    /**
     * Starting the service before binding keeps it alive after unbind until stopService is called.
     * BIND_ADJUST_WITH_ACTIVITY lets its priority follow the activity. isBound takes bindService's
     * result, which can be true before onServiceConnected runs.
     */
    fun bindToService() {
        val intent = Intent(activity, MediaPlayerService::class.java)

        // Start the service if not already running
        if (!isServiceRunning()) {
            activity.startService(intent)
        }

        // Bind to the service
        isBound = activity.bindService(intent, serviceConnection, Context.BIND_ADJUST_WITH_ACTIVITY)

    }

    fun unbindFromService() {
        if (isBound) {
            activity.unbindService(serviceConnection)
            isBound = false
        }
    }



    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        // The binder is cast to MediaPlayerBinder, so any other binder throws here. The callback
        // runs on every connection, including reconnects.
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            val binder = service as MediaPlayerService.MediaPlayerBinder
            mediaPlayerService = binder.getService()
            isBound = true


            mCallBack.invoke(mediaPlayerService)
        }

        // Only isBound is cleared; the stored service reference is kept.
        override fun onServiceDisconnected(name: ComponentName) {
            isBound = false
        }
    }
}
