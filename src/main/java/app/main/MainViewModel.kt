/*
 * Posts one attendance mark with a photo and publishes the outcome as LiveData. markAttendance
 * builds timestamp fields and a JPEG part, then sends them through ConfigRepository. It then
 * stores the roll number and session id in enrollArgs before setting result.
 */
package app.main

import androidx.core.net.toFile
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import attendance.model.PostAttendanceResponse
import attendance.model.UriData
import app.network.call.ConfigPayload
import app.network.call.ConfigRepository
import app.network.call.ConfigResult
import attendance.self.app.core.util.currentDate
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

class MainViewModel : ViewModel() {

    private val mutableResult =
            MutableLiveData<ConfigResult<ConfigPayload<PostAttendanceResponse>>>()
    val result: LiveData<ConfigResult<ConfigPayload<PostAttendanceResponse>>> = mutableResult

    var enrollArgs: AttendanceResult? = null

    suspend fun markAttendance(
        rollNumber: String,
        sessionId: String,
        uriData: UriData?
    ) {
        val params: HashMap<String, RequestBody> = HashMap()
        params["date"] = currentDate().toRequestBody()
        // The clock field holds the current instant as ISO-8601 text in UTC.
        params["clock"] = DateTime(DateTimeZone.UTC).toString().toRequestBody()

        // uriData and its uri must be non-null, and toFile accepts only file-scheme URIs;
        // otherwise this line throws.
        val body = uriData?.uri?.let {
            val file = it.toFile()
            file.asRequestBody("image/jpeg".toMediaType())
        }!!

        val image = MultipartBody.Part.createFormData("image", "image.jpeg", body)

        val response = ConfigRepository.makeCall("Something went wrong! Please try again") {
            ConfigRepository.apiService.postAttendance(image, sessionId, rollNumber, params)
        }
        enrollArgs = AttendanceResult(rollNumber, sessionId)
        // LiveData.setValue must run on the main thread, so this suspend function has to resume
        // there.
        mutableResult.value = response
    }
}
