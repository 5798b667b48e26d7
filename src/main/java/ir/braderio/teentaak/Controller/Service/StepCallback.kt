package ir.braderio.teentaak.Controller.Service

/**
 * Told by StepService of each new count, on the main thread.
 */
interface StepCallback {
    fun onStepChanged(steps: Int)
}
