package app.network

import android.content.Context
import com.google.gson.Gson
import okhttp3.OkHttpClient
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

    /**
     * The host of the images whose relative paths the backend returns. The "portal.url" system
     * property, when set, replaces it and the API host alike.
     */
    val BASE_URL: String
        get() = System.getProperty("portal.url") ?: "https://console.portal.example"

    fun getRetrofit(baseUrl: String, context: Context): Retrofit {
        val client = OkHttpClient.Builder().addInterceptor(AuthInterceptor(context)).build()
        retrofit = Retrofit.Builder()
            .baseUrl(System.getProperty("portal.url") ?: baseUrl)
            .client(client)
            .addConverterFactory(converterFactory)
            .build()
        return retrofit
    }

    private object GsonConverterFactoryProvider : () -> GsonConverterFactory {
        override operator fun invoke(): GsonConverterFactory {
            val gson = Gson()
            return GsonConverterFactory.create(gson)
        }
    }
}
