/*
 * Handles a click on the profile screen by logging a "button_csv" analytics event, then opening
 * the download dialog with the session's collection and member ids.
 */
package app.profile.nav

import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.findNavController
import com.obveren.attendance.self.ui.profile.ProfileFragment

class DownloadClickListener(private val fragment: ProfileFragment) : View.OnClickListener {

    override fun onClick(view: View?) {
        val bundle = Bundle()
        bundle.putString("clicked", "1")
        fragment.firebaseAnalytics.logEvent("button_csv", bundle)
        val navController = fragment.findNavController()
        val memberData = fragment.viewModel.memberSession
        // The ids are read when the click happens, so the view model's current session is used.
        val action = ProfileFragmentDirections.newDownloadAction(
                memberData.collectionId,
                memberData.memberId
        )
        navController.navigate(action)
    }
}
