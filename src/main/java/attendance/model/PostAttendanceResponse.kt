/*
 * Gson model of the reply to posting attendance. Every field is nullable, and clockIn stays a raw
 * string.
 */
package attendance.model

import com.google.gson.annotations.SerializedName

data class PostAttendanceResponse(
    @SerializedName("name")
    val name: String?,
    @SerializedName("memberId")
    val memberId: String?,
    @SerializedName("collectionId")
    val collectionId: String?,
    @SerializedName("clockIn")
    val clockIn: String?
)
