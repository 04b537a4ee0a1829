package com.obveren.attendance.self

import androidx.lifecycle.Lifecycle
import com.obveren.attendance.self.AppHarness.destination
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun startsOnTheMainScreen() {
        val server = AppHarness.startServer()
        // setup in launch brings the activity to RESUMED, so no idling is needed before these
        // checks.
        val activity = AppHarness.launch().get()
        assertEquals(Lifecycle.State.RESUMED, activity.lifecycle.currentState)
        assertEquals(R.id.mainFragment, activity.destination())
        server.stop()
    }
}
