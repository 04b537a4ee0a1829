package app.profile.nav

import app.network.call.ConfigRepository
import app.network.call.ConfigResult
import attendance.self.app.core.util.currentDate

/**
 * Publishes Loading first so observers can show progress, then the outcome of the call.
 */
internal suspend fun loadProfileDataSuspend(viewModel: ProfileViewModel) {
	viewModel.mutableResult.value = ConfigResult.Loading

	// Wrapped in makeCall so a failed request becomes a result value rather than an exception.
	val result = ConfigRepository.makeCall("error") {
		ConfigRepository.apiService.getMemberAttendance(
				viewModel.memberSession.collectionId,
				viewModel.memberSession.memberId,
				currentDate()
		)
	}

	viewModel.mutableResult.value = result
}
