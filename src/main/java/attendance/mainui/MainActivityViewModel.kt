/*
 * Keeps main-screen state across configuration changes: a lazily built session store, the current
 * captured file URI, and the current URL. The URI is exposed to observers only as read-only
 * LiveData. Replacing the URI through setUriData deletes the old file by default, and clearing the
 * view model deletes the last one. getConfigurations returns null for any result other than a
 * success.
 */
package attendance.mainui

import android.app.Application

import androidx.core.net.toFile
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import app.network.SessionStore

import attendance.model.UriData
import app.network.call.ConfigRepository
import app.network.call.ConfigRepository.asLiveData
import app.network.call.ConfigResult

import com.obveren.attendance.self.ConfigurationData

class MainActivityViewModel(val app: Application) : AndroidViewModel(app) {

	val sessionStore: SessionStore by lazy { SessionStore(app) }

	val mutableUriData = MutableLiveData<UriData?>()

	val uriLiveData: LiveData<UriData?> = mutableUriData.asLiveData()

	var currentUrl: String? = null

	override fun onCleared() {
		try {
			// toFile throws for a URI whose scheme is not file, which the catch absorbs along with
			// delete failures.
			mutableUriData.value?.uri?.let { it.toFile().delete() }
		} catch (e: Exception) {
			// deleting the previous file is best effort
		}
	}

	suspend fun getConfigurations(): ConfigurationData? {
		val configResult = ConfigRepository.makeCall("Failed to load configurations") {
			ConfigRepository.apiService.getConfigurations()
		}
		// A success carries the payload, whose data is the configuration.
		return if (configResult is ConfigResult.ConfigResultSuccess)
			configResult.data.data
		else
			null
	}

	fun setUriData(uriData: UriData?, deletePrevious: Boolean = true) {
		if (deletePrevious) {
			try {
				// The old URI is read before the new value is stored, so it is the previous file
				// that gets deleted.
				mutableUriData.value?.uri?.let { it.toFile().delete() }
			} catch (e: Exception) {
				// deleting the previous file is best effort
			}
		}
		// LiveData.setValue must run on the main thread.
		mutableUriData.value = uriData
	}
}
