package app.health

import android.content.ComponentName
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.view.View
import android.view.ViewGroup
import app.main.ViewIds
import app.start.AppHost
import app.start.MainScreenTest
import ir.braderio.teentaak.Controller.Service.StepService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

/** Opens the pedometer as the home screen does: the steps tile's steps row (server/health, tile 0). */
object HealthHosts {
    fun openPedometer(host: AppHost) {
        val grid = MainScreenTest.shown(host)!!.requireView().findViewById<ViewGroup>(ViewIds.gridList)
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1080, 4000)
        grid.findViewById<View>(ViewIds.profileSectionTwo).performClick()
        host.settle()
    }

    /** The device's step counter (it counts from the last reboot); add it before the app starts. */
    fun stepCounter(host: AppHost): Sensor = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER).also {
        shadowOf(host.app.getSystemService(SensorManager::class.java)).addSensor(it)
    }

    /** The step service Android creates when the pedometer binds it; destroy() ends it as Android does. */
    fun stepService(host: AppHost) = Robolectric.buildService(StepService::class.java).create().also {
        shadowOf(host.app).setComponentNameAndServiceForBindService(
            ComponentName(host.app, StepService::class.java), it.get().onBind(Intent()),
        )
    }

    /** The step counter reports each of [values]. */
    fun walk(host: AppHost, counter: Sensor, vararg values: Float) {
        val sensors = shadowOf(host.app.getSystemService(SensorManager::class.java))
        for (value in values) sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, floatArrayOf(value)).build())
        host.settle()
    }
}
