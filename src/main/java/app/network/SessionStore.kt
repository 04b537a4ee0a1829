/*
 * Keeps the member session as a JSON string in private SharedPreferences, whose file name and key
 * come from string resources. Saving takes ready-made JSON, or null to remove the entry. Loading
 * decodes that JSON back into MemberSessionData, or returns null when nothing is stored.
 */
package app.network

import android.content.Context
import androidx.core.content.edit
import com.obveren.attendance.self.MemberSessionData
import com.obveren.attendance.self.R
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

class SessionStore(
    private val context: Context
) {
    private val preferences = context.getSharedPreferences(
        context.getString(R.string.pref_key_login),
        Context.MODE_PRIVATE
    )

    fun loadSession(): MemberSessionData? {
        // Decoding throws if the stored text is not valid JSON for MemberSessionData, while a
        // stored JSON null decodes to null.
        return preferences
            .getString(context.getString(R.string.pref_key_session_data), null)
            ?.let { Json.decodeFromString<MemberSessionData?>(it) }
    }

    /**
     * Expects already serialized JSON, since loadSession decodes it as MemberSessionData; null
     * removes the stored session.
     */
    fun saveSession(sessionData: String?) {
        // By default this edit helper applies the change asynchronously once the block finishes.
        preferences.edit {
            if (sessionData == null) remove(context.getString(R.string.pref_key_session_data))
            else putString(context.getString(R.string.pref_key_session_data), sessionData)
        }
    }

}
