package app.enroll

import androidx.lifecycle.ViewModel

class EnrollViewModel : ViewModel() {

	/**
	 * Starts true for each new ViewModel instance, and callers may clear it after the first load.
	 */
	var isInitialLoad: Boolean = true
}
