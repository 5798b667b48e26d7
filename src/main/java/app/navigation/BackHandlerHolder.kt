package app.navigation

/**
 * Receives a [BackHandler] to use for back presses.
 */
interface BackHandlerHolder {
    /**
     * Accepts null, so a holder can be given no handler.
     */
    fun setBackHandler(handler: BackHandler?)
}
