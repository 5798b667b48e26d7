/*
 * Lifecycle contract implemented by BasePresenter and extended by UiScope.
 */
package app.ui.base

import android.os.Bundle

interface LifecycleCallbacks {

    fun onCreate(savedInstanceState: Bundle?)

    fun onDestroy()
}
