package app.network

import com.google.gson.Gson
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiProvider {
    /**
     * Gson and its converter factory are built once, on first access.
     */
    val converterFactory: GsonConverterFactory by lazy(GsonConverterFactoryProvider)

    /**
     * Must be assigned before first read, or access throws UninitializedPropertyAccessException.
     */
    lateinit var retrofit: Retrofit

    private object GsonConverterFactoryProvider : () -> GsonConverterFactory {
        override operator fun invoke(): GsonConverterFactory {
            val gson = Gson()
            return GsonConverterFactory.create(gson)
        }
    }
}
