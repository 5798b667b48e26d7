package app.ui.base

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

interface GenericUiScope<T> : PresenterView<T>, CoroutineScope {

    /**
     * Every coroutine launched here is a child of [job], which the implementer cancels on destroy.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    val job: Job
}
