/*
 * Holds the two string arguments the download dialog needs and rebuilds them from a navigation
 * Bundle. It fails fast with IllegalArgumentException when either key is absent or holds null.
 */
package app.download

import android.os.Bundle
import androidx.navigation.NavArgs

data class DialogDownloadArgs(
    val collectionId: String,
    val memberId: String
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): DialogDownloadArgs {
            // Sets the class loader before any read, so the bundle unpacks its values with this
            // app's classes.
            bundle.classLoader = DialogDownloadArgs::class.java.classLoader
            if (!bundle.containsKey("collectionId")) {
                throw IllegalArgumentException("Required argument \"collectionId\" is missing and does not have an android:defaultValue")
            }
            // A key that is present but holds null passes the containsKey check and is rejected
            // here, so both checks are needed for each argument.
            val collectionId = bundle.getString("collectionId")
                ?: throw IllegalArgumentException("Argument \"collectionId\" is marked as non-null but was passed a null value.")
            if (!bundle.containsKey("memberId")) {
                throw IllegalArgumentException("Required argument \"memberId\" is missing and does not have an android:defaultValue")
            }
            val memberId = bundle.getString("memberId")
                ?: throw IllegalArgumentException("Argument \"memberId\" is marked as non-null but was passed a null value.")
            return DialogDownloadArgs(
                collectionId = collectionId,
                memberId = memberId
            )
        }
    }
}
