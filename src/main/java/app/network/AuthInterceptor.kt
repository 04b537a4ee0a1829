/*
 * Adds a bearer Authorization header to each outgoing request when a stored session has a token.
 * The session is read on every request, so a later save or removal applies without rebuilding the
 * client.
 */
package app.network

import android.content.Context
import okhttp3.Interceptor
import okhttp3.Response

class AuthInterceptor(application: Context) : Interceptor {
    private val sessionStore = SessionStore(application)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        // Starting from the existing headers keeps them on the request, and the token is added
        // alongside them.
        val newRequest = originalRequest.headers.newBuilder()
        // Attach the stored session token, if any, as a bearer token
        val session = sessionStore.loadSession()
        if (null != session?.token) {
            newRequest.add("Authorization", "Bearer ${session.token}")
        }
        return chain.proceed(
            originalRequest.newBuilder()
                .headers(newRequest.build())
                .build())
    }
}
