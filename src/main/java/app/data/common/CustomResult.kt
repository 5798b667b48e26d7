/*
 * Carries one API outcome as a status plus optional data and ErrorMessage, built through the
 * Factory companion. getResult in BaseRepo makes SUCCESS and ERROR results, and callApi reads
 * status, data, errorMessage and serverError to choose the callback; among the factory methods
 * only error sets serverError.
 */
package app.data.common

data class CustomResult<out T : Any>(
    val status: Status,
    val data: T?,
    val errorMessage: ErrorMessage?,
    val serverError: Boolean = false
) {
    enum class Status {
        SUCCESS,
        ERROR,
        LOADING
    }


    companion object Factory {
        // The names callers also reach this companion by: CustomResult.factory and CustomResult.Companion.
        val factory: Factory get() = this
        val Companion: Factory get() = this
        // ErrorBody(...) and ErrorInfo(...), as some callers name it, build an ErrorMessage.
        fun ErrorBody(message: String?): ErrorMessage = ErrorMessage(message)
        fun ErrorInfo(message: String?): ErrorMessage = ErrorMessage(message)

        fun <T : Any> error(
            errorMessage: ErrorMessage? = null,
            data: T? = null,
            serverError: Boolean = false
        ): CustomResult<T> {
            return CustomResult(
                Status.ERROR,
                data,
                errorMessage,
                serverError = serverError
            )
        }

        fun <T : Any> loading(data: T? = null): CustomResult<T> {
            return CustomResult(
                Status.LOADING,
                data,
                null
            )
        }
        /**
         * Unlike success, this carries no data, so readers must expect null data even when status
         * is SUCCESS.
         */
        fun <T : Any> successEmpty(): CustomResult<T> {
            return CustomResult(
                Status.SUCCESS,
                null,
                null
            )
        }

        fun <T : Any> success(data: T): CustomResult<T> {
            return CustomResult(
                Status.SUCCESS,
                data,
                null
            )
        }

    }

    /**
     * message is a var and can be changed after creation, unlike code and errorBody; code defaults
     * to -1, the value BaseRepo also uses for exception errors.
     */
    data class ErrorMessage(
        var message: String? = null,
        val code: Int? = -1,
        val errorBody: String? = null
    )
}
