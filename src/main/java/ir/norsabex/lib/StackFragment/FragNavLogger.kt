package ir.norsabex.lib.StackFragment

/** Receives the errors [FragNavController] recovers from instead of throwing. */
interface FragNavLogger {
    fun error(message: String, throwable: Throwable)
}
