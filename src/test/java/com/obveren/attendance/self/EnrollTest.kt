/*
 * Robolectric tests of the enrolment screen, each run against its own local server. Each test
 * launches MainActivity and puts a photo in place with setPhoto. It then reaches the enrolment
 * fragment, either from the main screen or by navigating straight to it with sessionId and
 * rollNumber arguments. It fills in the name and taps the submit layout. Results are read from the
 * latest dialog or toast, from the members the server holds, and from the session that
 * SessionStore saved.
 */
package com.obveren.attendance.self

import android.app.AlertDialog.BUTTON_POSITIVE
import android.graphics.BitmapFactory
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.ViewModelProvider
import app.network.SessionStore
import attendance.mainui.MainActivityViewModel
import com.obveren.attendance.self.AppHarness.currentFragment
import com.obveren.attendance.self.AppHarness.destination
import com.obveren.attendance.self.AppHarness.idleUntil
import com.obveren.attendance.self.AppHarness.navController
import com.obveren.attendance.self.AppHarness.setPhoto
import com.obveren.attendance.self.activities.MainActivity
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EnrollTest {
    /**
     * JUnit builds a new instance for each test, so every test starts a fresh server here, and
     * stop below shuts it down afterwards.
     */
    private val server = AppHarness.startServer()

    @After
    fun stop() = server.stop()

    /**
     * Skips the main screen's lookup and goes straight to enrolment. The wait returns only once
     * the fragment's view exists, so callers can look up its widgets at once.
     */
    private fun openEnrol(session: String, roll: String): MainActivity {
        val activity = AppHarness.launch().get()
        activity.setPhoto()
        activity.navController().navigate(R.id.enrollFragment, bundleOf("sessionId" to session, "rollNumber" to roll))
        idleUntil { activity.currentFragment()?.view != null }
        return activity
    }

    /**
     * Only types the name and taps submit. The caller must then wait for the dialog or toast that
     * follows.
     */
    private fun submit(activity: MainActivity, name: String) {
        val view = activity.currentFragment()!!.requireView()
        view.findViewById<EditText>(R.id.editTextName).setText(name)
        view.findViewById<android.view.View>(R.id.layoutButton).performClick()
    }

    /**
     * The dialog shown most recently, cast to the AppCompat AlertDialog. It is null when no dialog
     * has been shown yet.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog?

    private fun message() = dialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    @Test
    fun unknownRollNumberEnrolsFromTheMainScreenAndOpensTheProfile() {
        val activity = AppHarness.launch().get()
        // A 400x300 photo taken sideways: its orientation is fixed, then it is shrunk to fit 200x200.
        ExifInterface(activity.setPhoto(400, 300)).apply {
            setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90.toString())
            saveAttributes()
        }
        val main = activity.currentFragment()!!.requireView()
        main.findViewById<EditText>(R.id.editTextSession).setText("S-1001")
        main.findViewById<EditText>(R.id.editTextRollNumber).setText("103")
        main.findViewById<Button>(R.id.buttonSubmit).performClick()
        // Navigation happens only after the server replies, so the wait needs both the destination
        // and the new fragment's view.
        idleUntil { activity.destination() == R.id.enrollFragment && activity.currentFragment()?.view != null }
        // The roll number typed on the main screen arrives in the enrolment form's ID field.
        assertEquals("103", activity.currentFragment()!!.requireView().findViewById<EditText>(R.id.editTextID).text.toString())

        submit(activity, "Kiran Das")
        // The dialog appears once enrolment is done, so the server already holds the member and
        // photo when the checks below run.
        idleUntil { dialog()?.isShowing == true }
        // single() fails on zero members or on several, so the enrolment was stored exactly once.
        val member = server.members.single()
        assertEquals("Kiran Das" to "103", member.name to member.localId)
        // Fetches the uploaded photo back from the server's member image path.
        val photo = OkHttpClient().newCall(Request.Builder().url("${server.url}/images/members/${member.id}.jpg").build())
            .execute().body!!.bytes()
        val bitmap = BitmapFactory.decodeByteArray(photo, 0, photo.size)
        // A 400x300 image turned 90 degrees becomes 300x400. Fitting it into 200x200 scales it by
        // 200/400 = 0.5, which gives 150x200.
        assertEquals(150 to 200, bitmap.width to bitmap.height)
        // Its pixels are turned, so its tag no longer asks a viewer to turn it again.
        assertEquals(ExifInterface.ORIENTATION_NORMAL, ExifInterface(photo.inputStream()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0))
        val session = SessionStore(RuntimeEnvironment.getApplication()).loadSession()
        // The saved session pairs the new member's id with class "class10a" and the token the
        // server issued.
        assertEquals(MemberSessionData(member.id, "class10a", member.token), session)

        // Only tapping the dialog's positive button moves on to the profile.
        dialog()!!.getButton(BUTTON_POSITIVE).performClick()
        idleUntil { activity.destination() == R.id.profileFragment }
    }

    @Test
    fun emptyNameOrNoPhotoSendsNothing() {
        val activity = openEnrol("S-1001", "101")
        submit(activity, "")
        idleUntil { dialog()?.isShowing == true }
        assertEquals("Please enter your name.", message())
        dialog()!!.dismiss()
        // Clears the photo Uri in the activity-scoped view model, so the second submit has a name
        // but no photo.
        ViewModelProvider(activity)[MainActivityViewModel::class.java].setUriData(null)
        submit(activity, "Asha Rao")
        idleUntil { dialog()?.isShowing == true }
        assertEquals("Please take a photo.", message())
        // After each refusal the submit layout is enabled again, and nothing reached the server or
        // the session store.
        assertTrue(activity.currentFragment()!!.requireView().findViewById<android.view.View>(R.id.layoutButton).isEnabled)
        assertTrue(server.members.isEmpty())
        assertNull(SessionStore(RuntimeEnvironment.getApplication()).loadSession())
    }

    @Test
    fun unknownSessionIsReported() {
        // "S-404" is a session the server does not know. On this screen the failure comes as a
        // dialog, not a toast.
        val activity = openEnrol("S-404", "101")
        submit(activity, "Asha Rao")
        idleUntil { dialog()?.isShowing == true }
        assertEquals("Session ID is invalid or has expired!", message())
        assertTrue(activity.currentFragment()!!.requireView().findViewById<android.view.View>(R.id.layoutButton).isEnabled)
    }

    @Test
    fun unreachableServerIsReported() {
        val activity = openEnrol("S-1001", "101")
        // The server stops after the screen is open, so only the submit finds it unreachable, and
        // the failure is shown as a toast.
        server.stop()
        submit(activity, "Asha Rao")
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Error occurred while communicating with server. Please check the network connectivity and try again.",
            ShadowToast.getTextOfLatestToast())
    }
}
