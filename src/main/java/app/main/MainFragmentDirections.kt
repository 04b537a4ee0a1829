/*
 * Describes the navigation actions from the main screen to the profile and enrollment screens,
 * each packing its values into a Bundle.
 */
package app.main

import android.os.Bundle
import com.obveren.attendance.self.R
import androidx.navigation.NavDirections

class MainFragmentDirections private constructor() {
  data class ActionMainFragmentToProfileFragment(
    val sessionData: String
  ) : NavDirections {
    override val actionId: Int
      get() = R.id.action_mainFragment_to_profileFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("sessionData", this.sessionData)
        return result
      }
  }

  data class ActionMainFragmentToEnrollFragment(
    val sessionId: String,
    val rollNumber: String?
  ) : NavDirections {
    override val actionId: Int
      get() = R.id.action_mainFragment_to_enrollFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    override val arguments: Bundle
      get() {
        val result = Bundle()
        // These keys match the ones EnrollFragmentArgs.fromBundle requires; a null rollNumber
        // still stores the key, so the destination reads it as null instead of rejecting it.
        result.putString("sessionId", this.sessionId)
        result.putString("rollNumber", this.rollNumber)
        return result
      }
  }

  companion object
}
