/*
 * Exposes the member's attendance load as LiveData. The fragment observes result, while the loader
 * writes Loading and then the call's outcome into mutableResult.
 */
package app.profile.nav

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.network.call.ConfigPayload
import app.network.call.ConfigRepository.asLiveData
import app.network.call.ConfigResult
import attendance.model.MemberData
import com.obveren.attendance.self.MemberSessionData
import kotlinx.coroutines.launch

/**
 * Holds the member's session and loads their attendance data when created.
 */
class ProfileViewModel(val memberSession: MemberSessionData) : ViewModel() {

	/**
	 * Public and mutable so that loadProfileDataSuspend, outside this class, can set its values.
	 */
	val mutableResult = MutableLiveData<ConfigResult<ConfigPayload<MemberData>>>()

	val result: LiveData<ConfigResult<ConfigPayload<MemberData>>> = mutableResult.asLiveData()

	init {
		// On viewModelScope the load is cancelled once the view model is cleared.
		viewModelScope.launch {
			loadProfileDataSuspend(this@ProfileViewModel)
		}
	}
}
