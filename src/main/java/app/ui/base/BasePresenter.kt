/*
 * Base presenter bound to its view. Both lifecycle callbacks do nothing.
 */
package app.ui.base

import android.os.Bundle

open class BasePresenter<out T>(
    private var presenterView: PresenterView<T>
) : LifecycleCallbacks 
{

    override fun onCreate(savedInstanceState: Bundle?) {
    }

    override fun onDestroy() {
    }
}
