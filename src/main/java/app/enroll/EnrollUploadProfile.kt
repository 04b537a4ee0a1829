/*
 * Passes the profile image part, session data and form fields to enrollSession and returns its
 * result.
 */
package app.enroll

import app.network.call.ConfigRepository
import okhttp3.MultipartBody
import okhttp3.RequestBody

suspend fun enrollUploadProfile(
  params: HashMap<String, RequestBody>,
  profilePart: MultipartBody.Part,
  sessionData: String
) = ConfigRepository.apiService.enrollSession(profilePart, sessionData, params)
