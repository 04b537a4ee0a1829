/*
 * Holds the roll number and session id of a submitted attendance.
 */
package app.main

data class AttendanceResult(
    val rollNumber: String,
    val sessionId: String
)
