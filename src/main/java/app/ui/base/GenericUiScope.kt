package app.ui.base

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

interface GenericUiScope<T> : PresenterView<T>, CoroutineScope {

    /**
     * Each read builds a new Job on Main, so separately launched coroutines share no parent.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    // هر بار یک Job تازه ساخته می‌شود
    private val job: Job
        get() = Job()
}
