package app.navigation

/**
 * Handles a back press; returns whether it was handled.
 */
interface BackHandler {
    /**
     * False means the press was not handled here.
     */
    fun handleBack(): Boolean
}
