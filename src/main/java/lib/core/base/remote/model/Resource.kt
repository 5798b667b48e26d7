package lib.core.base.remote.model

/**
 * Holds the state of a remote call. Status lists the values of app.data.common.CustomResult.Status
 * in the same order, so a table indexed by the ordinal of one fits the other. Java code needs
 * this class to write Resource.Status; a Kotlin alias would not reach it.
 */
class Resource private constructor() {
    enum class Status {
        SUCCESS,
        ERROR,
        LOADING
    }
}
