package com.obveren.attendance.self

import android.view.View
import backend.BackendServer
import com.obveren.attendance.self.AppHarness.idleUntil
import com.obveren.attendance.self.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AdTest {
    /**
     * portal.url is set here as well, because one test starts its own server instead of calling
     * startServer.
     */
    private fun launchWith(server: BackendServer, enrolled: Boolean): MainActivity {
        System.setProperty("portal.url", server.url)
        if (enrolled) AppHarness.enrol(server)
        val activity = AppHarness.launch().get()
        // Enrolling is one request, so two means the app has sent at least one more; with no
        // enrolment the wait ends at once.
        idleUntil { server.requests.size >= if (enrolled) 2 else 0 }
        // One more looper pass lets work posted by the responses run before the assertions.
        idleUntil { true }
        return activity
    }

    @Test
    fun adShowsToAnEnrolledStudentWhenTheConfigurationAsks() {
        val server = AppHarness.startServer()
        val activity = launchWith(server, enrolled = true)
        idleUntil { activity.binding.adView.childCount == 1 }
        assertEquals(View.VISIBLE, activity.binding.adView.visibility)
        server.stop()
    }

    @Test
    fun adStaysHiddenWhenTheConfigurationSaysNo() {
        val seed = File.createTempFile("seed", ".json")
        // A copy of the seed data with the ad flag turned off, served by its own server.
        seed.writeText(File("stubs/backend/seed.json").readText().replace("\"showStudentAd\": true", "\"showStudentAd\": false"))
        val server = BackendServer(seed).start()
        val activity = launchWith(server, enrolled = true)
        assertTrue("/v2/api/configurations" in server.requests)
        assertEquals(View.GONE, activity.binding.adView.visibility)
        server.stop()
    }

    @Test
    fun newUserSendsNoConfigurationRequest() {
        val server = AppHarness.startServer()
        val activity = launchWith(server, enrolled = false)
        assertTrue(server.requests.isEmpty())
        assertEquals(View.GONE, activity.binding.adView.visibility)
        server.stop()
    }
}
