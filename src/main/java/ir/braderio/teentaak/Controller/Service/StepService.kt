package ir.braderio.teentaak.Controller.Service

import android.app.Service
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Binder
import android.os.IBinder

/**
 * Counts the steps taken since the service was created, from the device's step counter sensor (or
 * its step detector when there is no counter). A device with neither counts nothing. The bound
 * client reads the count through [getStepCount] and hears of each change through its callback.
 */
class StepService : Service(), SensorEventListener {
    private val binder = StepBinder()
    private var sensorManager: SensorManager? = null
    private var callback: StepCallback? = null
    private var steps = 0

    /** The counter's value at the first event; it counts from the last reboot, not from now. */
    private var baseline = -1f

    inner class StepBinder : Binder() {
        fun getService(): StepService = this@StepService
    }

    override fun onCreate() {
        super.onCreate()
        val manager = getSystemService(SENSOR_SERVICE) as SensorManager
        val sensor = manager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)
            ?: manager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR)
            ?: return
        manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL)
        sensorManager = manager
    }

    override fun onDestroy() {
        sensorManager?.unregisterListener(this)
        callback = null
        super.onDestroy()
    }

    override fun onBind(intent: Intent): IBinder = binder

    fun getStepCount(): Int = steps

    /** Replaces any earlier callback. */
    fun registerCallback(callback: StepCallback) {
        this.callback = callback
    }

    override fun onSensorChanged(event: SensorEvent) {
        when (event.sensor.type) {
            Sensor.TYPE_STEP_COUNTER -> {
                if (baseline < 0) {
                    baseline = event.values[0]
                }
                steps = (event.values[0] - baseline).toInt()
            }
            // Each detector event is one step.
            Sensor.TYPE_STEP_DETECTOR -> steps++
            else -> return
        }
        callback?.onStepChanged(steps)
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
    }
}
