package app.enroll

import androidx.lifecycle.ViewModel

class EnrollViewModel : ViewModel() {

	/**
	 * True while no enrolment is being sent; Back and the toolbar leave the screen only then.
	 */
	var isIdle: Boolean = true
}
