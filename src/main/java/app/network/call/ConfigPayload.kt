package app.network.call

import com.google.gson.annotations.SerializedName

class ConfigPayload<out T> {
    /**
     * Gson fills these by reflection, and a key missing from the JSON leaves its field null.
     */
    @SerializedName("status") private val status: String? = null
    @SerializedName("token") val token: String? = null
    @SerializedName("data") val data: T? = null

    @Transient private var handled = false

    /** Returns data the first time only, then null, so a redelivered result is not shown twice. */
    fun getContentIfNotHandled(): T? {
        if (handled) return null
        handled = true
        return data
    }
}
