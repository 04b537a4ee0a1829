/*
 * Drives the app's in-app update handling through a fake Play update manager that is injected
 * before onCreate. The flexible test walks the fake from an offered update through download,
 * snackbar and restart, checking that the app's install listener is registered exactly once and
 * removed at the end. The immediate test checks that the immediate flow starts and leaves no
 * listener registered.
 */
package com.obveren.attendance.self

import android.widget.Button
import android.widget.TextView
import attendance.mainui.InstallStateListener
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.obveren.attendance.self.AppHarness.idleUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.google.android.material.R as MaterialR

/** Play's manager is the host's: the test puts Play's own FakeAppUpdateManager in its place. */
@RunWith(RobolectricTestRunner::class)
class AppUpdateTest {
    /**
     * Records each registration so the test can count listeners, and still calls through so the
     * fake's own state changes as usual.
     */
    class RecordingManager : FakeAppUpdateManager(RuntimeEnvironment.getApplication()) {
        val listeners = mutableListOf<InstallStateUpdatedListener>()
        override fun registerListener(listener: InstallStateUpdatedListener) {
            listeners += listener
            super.registerListener(listener)
        }
        override fun unregisterListener(listener: InstallStateUpdatedListener) {
            listeners -= listener
            super.unregisterListener(listener)
        }
    }

    /**
     * JUnit makes a new instance for each test, so each test gets its own server, which stop shuts
     * down.
     */
    private val server = AppHarness.startServer()
    private val manager = RecordingManager()

    @After
    fun stop() = server.stop()

    @Test
    fun flexibleUpdateDownloadsThenRestartsAndUnregisters() {
        // Offers version code 2 with only the flexible update type allowed.
        manager.setUpdateAvailable(2, AppUpdateType.FLEXIBLE)
        // The hook runs once the activity object exists but before setup calls onCreate, so the
        // app uses the fake from the start.
        val activity = AppHarness.launch { it.appUpdateManager = manager }.get()
        idleUntil { manager.isConfirmationDialogVisible }
        assertTrue(manager.listeners.single() is InstallStateListener)

        manager.userAcceptsUpdate()
        manager.downloadStarts()
        manager.downloadCompletes()
        idleUntil { activity.findViewById<TextView>(MaterialR.id.snackbar_text) != null }
        assertEquals("An update has just been downloaded.", activity.findViewById<TextView>(MaterialR.id.snackbar_text).text)
        val restart = activity.findViewById<Button>(MaterialR.id.snackbar_action)
        assertEquals("RESTART", restart.text)
        // Clicking RESTART is expected to make the app complete the update, which the fake reports
        // as the install splash screen.
        restart.performClick()
        assertTrue(manager.isInstallSplashScreenVisible)
        manager.installCompletes()
        assertTrue(manager.listeners.isEmpty())
    }

    @Test
    fun immediateUpdateIsTakenWhenAllowed() {
        manager.setUpdateAvailable(2)
        AppHarness.launch { it.appUpdateManager = manager }
        idleUntil { manager.isImmediateFlowVisible }
        assertTrue(manager.listeners.isEmpty())
    }
}
