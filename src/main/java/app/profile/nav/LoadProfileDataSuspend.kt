package app.profile.nav

import app.common.util.request.RequestValues
import app.config.ConfigRepository
import app.config.ConfigResult

/**
 * Publishes Loading first so observers can show progress, then the outcome of the call.
 */
internal suspend fun loadProfileDataSuspend(viewModel: ProfileViewModel) {
	viewModel.mutableResult.value = ConfigResult.Loading

	// Wrapped in safeCall so a failed request becomes a result value rather than an exception.
	val result = ConfigRepository.safeCall("error") {
		val request = ConfigRepository.apiService().getMemberAttendance(
				viewModel.memberSession.collectionId,
				viewModel.memberSession.memberId,
				RequestValues.attendanceQueryValue()
		)
		request
	}

	viewModel.mutableResult.value = result
}
