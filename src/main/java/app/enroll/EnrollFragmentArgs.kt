/*
 * Rebuilds the enrollment screen's arguments from a navigation Bundle, checking that both keys
 * exist and that sessionId is not null.
 */
package app.enroll

import android.os.Bundle
import androidx.navigation.NavArgs

data class EnrollFragmentArgs(
    val sessionId: String,
    val rollNumber: String?
) : NavArgs {
  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): EnrollFragmentArgs {
      // Makes any parcelled values in the Bundle unpack with this app's class loader.
      bundle.setClassLoader(EnrollFragmentArgs::class.java.classLoader)
      val __sessionId : String?
      if (bundle.containsKey("sessionId")) {
        __sessionId = bundle.getString("sessionId")
        if (__sessionId == null) {
          throw IllegalArgumentException("Argument \"sessionId\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"sessionId\" is missing and does not have an android:defaultValue")
      }
      // The rollNumber key must be present, but its value may be null; a Bundle built with
      // rollNumber = null still holds the key, so it passes.
      val __rollNumber : String?
      if (bundle.containsKey("rollNumber")) {
        __rollNumber = bundle.getString("rollNumber")
      } else {
        throw IllegalArgumentException("Required argument \"rollNumber\" is missing and does not have an android:defaultValue")
      }
      return EnrollFragmentArgs(__sessionId, __rollNumber)
    }
  }
}
