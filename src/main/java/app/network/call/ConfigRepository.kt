/*
 * Runs a suspending call on the IO dispatcher and wraps its outcome in a ConfigResult: the value
 * on success, the HTTP status code on an HttpException, or the caller's message on any other
 * Exception.
 */
package app.network.call

import app.network.ApiProvider
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.network.ApiService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import retrofit2.HttpException

object ConfigRepository {

    /**
     * Built once, on first read, by CalendarProvider, so it keeps the moment of that first read.
     */
    private val calendar by lazy(CalendarProvider)

    /**
     * Each read builds a new service and throws if ApiProvider.retrofit has not been built yet.
     */
    val apiService: ApiService
        get() = ApiProvider.retrofit.create(ApiService::class.java)

    /** Exposes a MutableLiveData read-only. */
    fun <T> MutableLiveData<T>.asLiveData(): LiveData<T> = this

    suspend fun <T> makeCall(
        message: String,
        printErrors: Boolean = false,
        block: suspend () -> T
    ): ConfigResult<T> {
        return try {
            coroutineScope {
                withContext(Dispatchers.IO) {
                    ConfigResult.ConfigResultSuccess(block())
                }
            }
        } catch (e: HttpException) {
            if (printErrors) e.printStackTrace()
            ConfigResult.Failure.Http(e.code())
        } catch (e: Exception) {
            // HttpException is caught above, so only other failures reach here, and they keep only
            // the given message.
            if (printErrors) e.printStackTrace()
            ConfigResult.Failure.Exception(message)
        }
    }

}
