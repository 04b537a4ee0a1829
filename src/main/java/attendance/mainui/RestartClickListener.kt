/*
 * Asks the activity's app update manager to finish installing a downloaded update when the
 * snackbar action is tapped.
 */
package attendance.mainui

import android.view.View

import com.obveren.attendance.self.activities.MainActivity

class RestartClickListener(val activity: MainActivity) : View.OnClickListener {

	override fun onClick(view: View) {
		MainActivity.getAppUpdateManager(this.activity).completeUpdate()
	}
}
