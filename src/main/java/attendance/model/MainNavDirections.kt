/*
 * Navigation directions for the global action that opens the fullscreen fragment. The image URL
 * and name are carried as bundle arguments.
 */
package attendance.model

import android.os.Bundle

import com.obveren.attendance.self.R

import androidx.navigation.NavDirections

class MainNavDirections {
    data class ActionGlobalFullscreenFragment(
        val imageUrl: String,
        val name: String
    ) : NavDirections {
        override val actionId: Int
            get() = R.id.action_global_fullscreenFragment

        /**
         * A new Bundle is built on every read, and the destination must read the same key strings,
         * imageUrl and name.
         */
        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putString("imageUrl", this.imageUrl)
                result.putString("name", this.name)
                return result
            }
    }

    companion object
}
