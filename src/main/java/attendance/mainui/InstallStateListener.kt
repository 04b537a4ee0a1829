/*
 * Responds to in-app update progress reported by the Play Core library. When a download finishes,
 * it shows a snackbar on the owner's activity with a RESTART action, and RestartClickListener then
 * completes the update. Once the update is installed, it unregisters itself. Every other status is
 * only logged.
 */
package attendance.mainui

import android.graphics.Color
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.InstallStatus
import com.obveren.attendance.self.activities.MainActivity
import timber.log.Timber

class InstallStateListener(val owner: ActivityOwner) : InstallStateUpdatedListener {
	override fun onStateUpdate(state: InstallState) {
		if (state.installStatus() == InstallStatus.DOWNLOADED) {
			val activity = owner.getActivity()
			val binding = activity.binding
			val view = binding.root
			// Stays on screen until the user restarts into the downloaded update
			val snackbar = Snackbar.make(view, "An update has just been downloaded.", Snackbar.LENGTH_INDEFINITE)
			val restartClickListener = RestartClickListener(activity)
			snackbar.setAction("RESTART", restartClickListener)
			snackbar.setActionTextColor(Color.GREEN)
			snackbar.show()
		} else if (state.installStatus() == InstallStatus.INSTALLED) {
			// Unregistering here ends callbacks to this listener, so later status changes reach no
			// snackbar or log line.
			MainActivity.getAppUpdateManager(owner.getActivity()).unregisterListener(this)
		} else {
			Timber.d("InstallStateUpdatedListener: state: ${state.installStatus()}")
		}
	}
}
