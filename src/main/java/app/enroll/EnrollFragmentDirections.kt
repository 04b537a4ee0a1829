/*
 * Describes the navigation from enrollment to profile, packing sessionData into a Bundle under the
 * "sessionData" key.
 */
package app.enroll

import android.os.Bundle
import com.obveren.attendance.self.R
import androidx.navigation.NavDirections

/**
 * The constructor is private, so this class is never instantiated; only its nested action is
 * built.
 */
class EnrollFragmentDirections private constructor() {
  data class ActionEnrollFragmentToProfileFragment(
    val sessionData: String
  ) : NavDirections {
    override val actionId: Int
      get() = R.id.action_enrollFragment_to_profileFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("sessionData", this.sessionData)
        return result
      }
  }

  companion object
}
