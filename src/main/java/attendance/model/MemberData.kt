/*
 * Gson model of a member record. Each SerializedName gives the JSON key, so memberId comes from
 * _id and mobile from mobileNumber. Every field is nullable, so a key missing from the JSON leaves
 * null.
 */
package attendance.model

import com.google.gson.annotations.SerializedName
import com.obveren.attendance.self.MemberAttendanceData

data class MemberData(

    @SerializedName("_id")
    val memberId: String?,

    @SerializedName("collectionId")
    val collectionId: String?,

    @SerializedName("name")
    val name: String?,

    @SerializedName("email")
    val email: String?,

    @SerializedName("localId")
    val localId: String?,

    @SerializedName("collectionName")
    val collectionName: String?,

    @SerializedName("mobileNumber")
    val mobile: String?,

    @SerializedName("photoUrl")
    val photoUrl: String?,

    @SerializedName("attendanceUrl")
    val attendanceUrl: String?,

    @SerializedName("attendance")
    val attendance: MemberAttendanceData?
)
