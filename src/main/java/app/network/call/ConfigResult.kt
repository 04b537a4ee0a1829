/*
 * Models a call's state: success with data, HTTP or exception failure, empty, or loading.
 */
package app.network.call

sealed class ConfigResult<out T> {
    class ConfigResultSuccess<T>(val data: T) : ConfigResult<T>()

    sealed class Failure : ConfigResult<kotlin.Nothing>() {
        /**
         * Without a message, the code is embedded, e.g. 404 gives "Error: Http 404".
         */
        data class Http(val code: Int, val message: String = "Error: Http $code") : Failure()
        data class Exception(val message: String) : Failure()
    }

    object Empty : ConfigResult<kotlin.Nothing>()

    object Loading : ConfigResult<kotlin.Nothing>()
}
