/*
 * Robolectric tests of the main screen's submit button, which sends a session ID, a roll number
 * and a photo. A roll number the server knows is marked present. An unknown roll number opens
 * enrolment with both values as arguments. An unknown session keeps the app on the main screen
 * with a toast, and an empty roll number sends nothing. Each test gets a fresh server from the
 * field initialiser, which is stopped after the test.
 */
package com.obveren.attendance.self

import android.widget.Button
import android.widget.EditText
import app.enroll.EnrollFragmentArgs
import attendance.self.app.core.util.currentDate
import com.obveren.attendance.self.AppHarness.currentFragment
import com.obveren.attendance.self.AppHarness.destination
import com.obveren.attendance.self.AppHarness.idleUntil
import com.obveren.attendance.self.AppHarness.setPhoto
import com.obveren.attendance.self.activities.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val server = AppHarness.startServer()

    @After
    fun stop() = server.stop()

    /**
     * Fills in both fields and taps submit. The photo must already be set by the caller.
     */
    private fun submit(activity: MainActivity, session: String, roll: String) {
        val view = activity.currentFragment()!!.requireView()
        view.findViewById<EditText>(R.id.editTextSession).setText(session)
        view.findViewById<EditText>(R.id.editTextRollNumber).setText(roll)
        view.findViewById<Button>(R.id.buttonSubmit).performClick()
    }

    @Test
    fun enrolledRollNumberIsMarkedPresent() {
        // Enrols roll number 102 on the server before launch, so the attendance request finds a
        // member.
        AppHarness.enrol(server, "102")
        val activity = AppHarness.launch().get()
        activity.setPhoto()
        submit(activity, "S-1002", "102")
        // The wait requires the word "present", so an unrelated earlier toast does not end it.
        idleUntil { ShadowToast.getTextOfLatestToast()?.contains("present") == true }
        val attendance = server.attendances.single()
        // The attendance is stored under the submitted session and today's date as currentDate
        // gives it.
        assertEquals("S-1002" to currentDate(), attendance.sessionId to attendance.date)
        // The toast repeats the clock-in time the server recorded.
        assertEquals("Asha Rao marked present at ${attendance.clockIn}", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun unknownRollNumberOpensEnrolment() {
        val activity = AppHarness.launch().get()
        activity.setPhoto()
        submit(activity, "S-1001", "103")
        idleUntil { activity.destination() == R.id.enrollFragment }
        // The navigation arguments carry the typed session and roll number through to enrolment.
        val args = EnrollFragmentArgs.fromBundle(activity.currentFragment()!!.requireArguments())
        assertEquals(EnrollFragmentArgs("S-1001", "103"), args)
    }

    @Test
    fun unknownSessionIsReported() {
        val activity = AppHarness.launch().get()
        activity.setPhoto()
        submit(activity, "S-404", "101")
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        // The server's status code 481 comes straight through into the toast text.
        assertEquals("Error: Http 481", ShadowToast.getTextOfLatestToast())
        assertEquals(R.id.mainFragment, activity.destination())
    }

    @Test
    fun emptyRollNumberSendsNothing() {
        val activity = AppHarness.launch().get()
        activity.setPhoto()
        submit(activity, "S-1001", "")
        idleUntil { true }
        assertEquals("Please enter the session ID and roll number, and take a photo.", ShadowToast.getTextOfLatestToast())
        // No path under /v2/api/sessions was requested, so neither attendance nor enrolment was
        // sent.
        assertTrue(server.requests.none { it.startsWith("/v2/api/sessions") })
        assertEquals(R.id.mainFragment, activity.destination())
    }
}
