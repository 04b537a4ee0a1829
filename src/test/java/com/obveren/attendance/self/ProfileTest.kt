/*
 * Robolectric tests of the profile screen, opened with the main screen's profile button. The first
 * test enrols a member and records two attendances, then reads the five value cells of the profile
 * table. It opens the photo full screen, then checks that going back and rotating the screen reuse
 * what was loaded without another request. The second test saves a session for a member the server
 * does not know. It expects the app to clear that session and return to the main screen.
 */
package com.obveren.attendance.self

import android.view.View
import android.widget.Button
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children
import app.fullscreen.FullscreenFragmentArgs
import app.network.SessionStore
import attendance.self.app.core.util.currentDate
import com.obveren.attendance.self.AppHarness.currentFragment
import com.obveren.attendance.self.AppHarness.destination
import com.obveren.attendance.self.AppHarness.idleUntil
import com.obveren.attendance.self.activities.MainActivity
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private val server = AppHarness.startServer()

    @After
    fun stop() = server.stop()

    /**
     * Returns the controller rather than the activity, so a test can drive a configuration change
     * through it.
     */
    private fun openProfile(): ActivityController<MainActivity> {
        val controller = AppHarness.launch()
        controller.get().currentFragment()!!.requireView().findViewById<Button>(R.id.buttonProfile).performClick()
        return controller
    }

    @Test
    fun showsCountsAndOpensThePhotoFullScreen() {
        val member = AppHarness.enrol(server, "101", "Asha Rao")
        // One attendance is dated today and one is on an earlier date, in two different sessions.
        AppHarness.attend("S-1001", "101", currentDate())
        AppHarness.attend("S-1002", "101", "2026-01-06")
        val controller = openProfile()
        val activity = controller.get()
        val table = { activity.currentFragment()?.view?.findViewById<TableLayout>(R.id.tableProfile) }
        // The table fills only after the member data arrives, so the wait is for all five rows.
        idleUntil { table()?.childCount == 5 }
        val values = table()!!.children.map { (it as TableRow).findViewById<TextView>(R.id.textValue).text.toString() }
        // Two attended out of three held is 66.7%, which is shown rounded as 67%.
        assertEquals(listOf("Class 10 A", "101", "3", "2", "67%"), values.toList())
        val profile = activity.currentFragment()!!.requireView()
        assertEquals(View.VISIBLE, profile.findViewById<View>(R.id.cardAttendancePhoto).visibility)

        profile.findViewById<View>(R.id.cardStudentProfile).performClick()
        idleUntil { activity.destination() == R.id.fullscreenFragment && activity.currentFragment()?.view != null }
        val fullscreen = activity.currentFragment()!!
        assertEquals("Asha Rao", fullscreen.requireView().findViewById<Toolbar>(R.id.toolbar).title)
        val args = FullscreenFragmentArgs.fromBundle(fullscreen.requireArguments())
        // The full-screen argument is the member's photo path on the test server.
        assertEquals("${server.url}/images/members/${member.memberId}.jpg", args.imageUrl)

        // Back, then a turn of the phone: the profile shows what it showed, with no new request.
        val loads = { server.requests.count { "/collections/" in it } }
        val loaded = loads()
        val shown = {
            idleUntil { activity.destination() == R.id.profileFragment && activity.currentFragment()?.view != null }
            assertEquals(5, table()!!.childCount)
            assertEquals(View.VISIBLE, activity.currentFragment()!!.requireView().findViewById<View>(R.id.fabCSV).visibility)
            assertEquals(loaded, loads())
        }
        activity.onBackPressedDispatcher.onBackPressed()
        shown()
        // Switches to landscape and recreates the activity through the controller.
        RuntimeEnvironment.setQualifiers("+land")
        controller.configurationChange()
        shown()
        // After the rotation the card still opens the full-screen photo.
        activity.currentFragment()!!.requireView().findViewById<View>(R.id.cardStudentProfile).performClick()
        idleUntil { activity.destination() == R.id.fullscreenFragment }
    }

    @Test
    fun memberUnknownToTheServerClearsTheSessionAndGoesBack() {
        val store = SessionStore(RuntimeEnvironment.getApplication())
        // Saves a session for member "m404", whom the server has not enrolled.
        store.saveSession(Json.encodeToString(MemberSessionData("m404", "class10a", "token")))
        val activity = openProfile().get()
        // The wait ends only back on the main screen with its view built, and by then the stored
        // session must be gone.
        idleUntil { activity.destination() == R.id.mainFragment && activity.currentFragment()?.view != null }
        assertNull(store.loadSession())
    }
}
