/*
 * Reads the fullscreen screen's image URL and name from a navigation Bundle, throwing
 * IllegalArgumentException when either key is absent or holds null.
 */
package app.fullscreen

import android.os.Bundle
import androidx.navigation.NavArgs

data class FullscreenFragmentArgs(
  val imageUrl: String,
  val name: String
) : NavArgs {
  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): FullscreenFragmentArgs {
      // Makes any parcelled values in the Bundle unpack with this app's class loader before they
      // are read.
      bundle.setClassLoader(FullscreenFragmentArgs::class.java.classLoader)
      val __imageUrl : String?
      if (bundle.containsKey("imageUrl")) {
        __imageUrl = bundle.getString("imageUrl")
        if (__imageUrl == null) {
          throw IllegalArgumentException("Argument \"imageUrl\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"imageUrl\" is missing and does not have an android:defaultValue")
      }
      // This is checked after imageUrl, so a Bundle missing both keys reports imageUrl first.
      val __name : String?
      if (bundle.containsKey("name")) {
        __name = bundle.getString("name")
        if (__name == null) {
          throw IllegalArgumentException("Argument \"name\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"name\" is missing and does not have an android:defaultValue")
      }
      // Both values are known to be non-null here, so the constructor takes them as String.
      return FullscreenFragmentArgs(__imageUrl, __name)
    }
  }
}
