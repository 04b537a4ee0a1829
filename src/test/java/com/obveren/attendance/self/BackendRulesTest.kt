/*
 * Each call is wrapped in makeCall, so a refusal arrives as ConfigResult.Failure.Http carrying the
 * server's status code.
 */
package com.obveren.attendance.self

import app.network.ApiProvider
import app.network.call.ConfigRepository
import app.network.call.ConfigResult
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The stand-in backend's answers that the app's error paths rest on, seen through ConfigRepository. */
@RunWith(RobolectricTestRunner::class)
class BackendRulesTest {
    @Test
    fun unknownSessionRollNumberAndMemberAreRefused() = runBlocking {
        val server = AppHarness.startServer()
        // Built against this server's URL before apiService is read on the lines that follow.
        ApiProvider.getRetrofit(server.url, RuntimeEnvironment.getApplication())
        val image = MultipartBody.Part.createFormData("image", "image.jpeg", AppHarness.jpeg().toRequestBody())
        val api = ConfigRepository.apiService
        fun form(roll: String) = hashMapOf("name" to "Ravi".toRequestBody(), "localId" to roll.toRequestBody())
        // Expected codes, in order: an unknown session, a roll number not on the class list,
        // attendance for a roll number never enrolled, and an unknown member.
        assertEquals(ConfigResult.Failure.Http(481), ConfigRepository.makeCall("e") { api.enrollSession(image, "S-404", form("101")) })
        assertEquals(ConfigResult.Failure.Http(401), ConfigRepository.makeCall("e") { api.enrollSession(image, "S-1001", form("999")) })
        // No enrolment happens in this test, so roll 101 has no member on this fresh server.
        assertEquals(ConfigResult.Failure.Http(401), ConfigRepository.makeCall("e") { api.postAttendance(image, "S-1001", "101", hashMapOf()) })
        assertEquals(ConfigResult.Failure.Http(404), ConfigRepository.makeCall("e") { api.getMemberAttendance("class10a", "m9", "2026-01-05") })
        // A session that allows remote enrolment takes a roll number not on the class list.
        val enrolled = ConfigRepository.makeCall("e") { api.enrollSession(image, "S-1003", form("999")) }
        // The success result carries the new member, whose localId echoes the roll number that was
        // submitted.
        assertEquals("999", (enrolled as ConfigResult.ConfigResultSuccess).data.data?.localId)
        server.stop()
    }
}
