/*
 * Inflates each of the calendar library's view bindings by reflection, named from a list, so that
 * a layout missing a bound view fails by name. It first tries the three-argument inflate with
 * attachToParent set to false and falls back to the one-argument form when that method does not
 * exist. A root, if one can be read, must then have no parent. Last, the compass bottom bar is
 * inflated with attach set to true, and must hold a QiblaCompassView and be attached to the
 * parent.
 */
package app.tools

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.cepmuvakkit.times.view.QiblaCompassView
import ir.norsabex.libs.calendar.binding.CompassBottomBarBinding
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The calendar and compass screen parts: each binding inflates its layout under a Material theme
 * and finds every view it binds (a missing one throws); the compass bar holds the qibla compass.
 */
@RunWith(RobolectricTestRunner::class)
class CalendarBindingsTest {

    private val bindings = listOf(
        "BottomNav", "Button", "Calendars", "CardDay", "CompassBottomBar", "DateInfo", "DateTexts", "DayDetail",
        "DayHeader", "DayLabels", "EventDetails", "ImageList", "MainCalendar", "MainTabs", "NavigationDrawer",
        "Recycler", "SunPanel", "TimePicker", "TitleSubtitle",
    )

    @Test
    fun eachBindingInflatesItsLayout() {
        val app = RuntimeEnvironment.getApplication()
        // The Material theme is looked up by name in the app's resources; the binding layouts are
        // inflated through a ContextThemeWrapper using it.
        val theme = app.resources.getIdentifier("Theme.MaterialComponents.Light.NoActionBar", "style", app.packageName)
        val inflater = LayoutInflater.from(ContextThemeWrapper(app, theme))
        val parent = FrameLayout(inflater.context)
        for (name in bindings) {
            val type = Class.forName("ir.norsabex.libs.calendar.binding.${name}Binding")
            // Method.invoke wraps an inflation failure in an InvocationTargetException. Only a
            // missing method falls through to the other inflate form.
            val binding = runCatching {
                type.getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.javaPrimitiveType)
                    .invoke(null, inflater, parent, false)
            }.getOrElse {
                // Any other failure is rethrown as an AssertionError named after the binding, with
                // the wrapped cause.
                if (it !is NoSuchMethodException) throw AssertionError(name, it.cause ?: it)
                type.getMethod("inflate", LayoutInflater::class.java).invoke(null, inflater)
            }
            assertNotNull(name, binding)
            // If getRoot cannot be found or called, the root is null and the parent check is
            // skipped.
            val root = runCatching { type.getMethod("getRoot").invoke(binding) as View }.getOrNull()
            if (root != null) assertTrue(name, root.parent == null)
        }
        // With attach set to true the bar's root must end up inside the FrameLayout parent itself.
        val compass = CompassBottomBarBinding.inflate(inflater, parent, true)
        assertTrue(compass.compass is QiblaCompassView)
        assertTrue(compass.root.parent === parent)
    }
}
