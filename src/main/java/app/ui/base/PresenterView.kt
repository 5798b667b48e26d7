package app.ui.base

/**
 * Root interface for the views a presenter is bound to.
 */
interface PresenterView<out T>
