/*
 * Builds the navigation actions that leave the profile screen. One opens the download dialog with
 * the collection and member ids. The other hands off to the shared global action that shows an
 * image fullscreen by URL and name.
 */
package app.profile.nav

import android.os.Bundle
import androidx.navigation.NavDirections
import attendance.model.MainNavDirections
import com.obveren.attendance.self.R

class ProfileFragmentDirections {

	data class ActionProfileFragmentToDialogDownload(val collectionId: String, val memberId: String) : NavDirections {

		override val actionId = R.id.action_profileFragment_to_dialogDownload

		/**
		 * A new Bundle is built on each read from the two id properties.
		 */
		override val arguments: Bundle
			get() {
				val result = Bundle()
				result.putString("collectionId", this.collectionId)
				result.putString("memberId", this.memberId)
				return result
			}
	}

	companion object {

		fun newDownloadAction(collectionId: String, memberId: String): NavDirections {
			return ActionProfileFragmentToDialogDownload(collectionId, memberId)
		}

		fun actionGlobalFullscreenAction(imageUrl: String, name: String): NavDirections {
			return MainNavDirections.ActionGlobalFullscreenFragment(imageUrl, name)
		}
	}
}
