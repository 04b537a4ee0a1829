/*
 * Declares the suspend Retrofit endpoints of the attendance backend, with paths resolved against
 * the base URL of the Retrofit instance that creates it. Most calls return a ConfigPayload wrapper
 * parsed by the converter. The CSV export instead returns the raw ResponseBody, so callers can
 * stream it straight to storage. The two multipart uploads send an image part plus a map of named
 * request-body parts, with session identifiers in the query string.
 */
package app.network

import app.network.call.ConfigPayload
import attendance.model.MemberData
import attendance.model.PostAttendanceResponse
import com.obveren.attendance.self.ConfigurationData
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Query
import java.util.HashMap

/**
 * ApiService - Retrofit interface for API endpoints.
 */
interface ApiService {
    @GET("v2/api/configurations")
    suspend fun getConfigurations(): ConfigPayload<ConfigurationData>

    /**
     * Both IDs fill the path segments and date goes into the query string; for example, c1, m7 and
     * date d give collections/c1/members/m7?date=d.
     */
    @GET("v2/api/collections/{collectionId}/members/{memberId}")
    suspend fun getMemberAttendance(
        @Path("collectionId") collectionId: String,
        @Path("memberId") memberId: String,
        @Query("date") date: String
    ): ConfigPayload<MemberData>

    /**
     * Retrofit leaves a null timezone out of the query string, so the default sends only
     * collectionId and memberId. Both download helpers call it that way.
     */
    @GET("v2/api/collections/export/csv")
    suspend fun exportAttendanceCsv(
        @Query("collectionId") collectionId: String,
        @Query("memberId") memberId: String,
        @Query("timezone") timezone: String? = null
    ): ResponseBody

    /** Uploads an image with form data to enroll for a session */
    @Multipart
    @POST("v2/api/sessions/enroll/")
    suspend fun enrollSession(
        @Part image: MultipartBody.Part,
        @Query("session") session: String,
        @PartMap data: HashMap<String, @JvmSuppressWildcards RequestBody>
    ): ConfigPayload<MemberData>

    /** Uploads an image with form data to record attendance for a session */
    @Multipart
    @POST("v2/api/sessions/attendances/")
    suspend fun postAttendance(
        @Part image: MultipartBody.Part,
        @Query("session") session: String,
        @Query("localId") localId: String,
        @PartMap data: HashMap<String, @JvmSuppressWildcards RequestBody>
    ): ConfigPayload<PostAttendanceResponse>

}
