package app.core.util.settings.manager

/**
 * The app's settings manager, one per process. Every paging list calls init() when it is built.
 */
class AppManager private constructor() {

    /** Nothing has to be set up before a list pages, so this does nothing. */
    fun init() {
    }

    companion object {
        private val instance = AppManager()

        fun getInstance(): AppManager = instance
    }
}
