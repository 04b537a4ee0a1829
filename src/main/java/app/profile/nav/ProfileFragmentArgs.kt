/*
 * Rebuilds the profile screen's navigation arguments from a Bundle and requires a non-null
 * "sessionData" string.
 */
package app.profile.nav

import android.os.Bundle
import androidx.navigation.NavArgs

data class ProfileFragmentArgs(val sessionData: String) : NavArgs {

	companion object {

		@JvmStatic
		fun fromBundle(bundle: Bundle): ProfileFragmentArgs {
			// Set before reading so that Bundle contents are unparcelled with this class's loader.
			bundle.setClassLoader(ProfileFragmentArgs::class.java.classLoader)
			// A missing key and a key holding null both throw IllegalArgumentException, each with
			// its own message.
			if (bundle.containsKey("sessionData")) {
				val sessionData: String? = bundle.getString("sessionData")
				if (sessionData == null) {
					throw IllegalArgumentException("Argument \"sessionData\" is marked as non-null but was passed a null value.")
				} else {
					return ProfileFragmentArgs(sessionData)
				}
			} else {
				throw IllegalArgumentException("Required argument \"sessionData\" is missing and does not have an android:defaultValue")
			}
		}
	}
}
