package app.main.core

import app.main.AppConfig

/**
 * Holds the running flavour's settings. A flavour's Application writes them through config at
 * start, and the rest of the app reads the same object as AppConfig.
 */
object AppCore {
    val config: AppConfig get() = AppConfig
}
