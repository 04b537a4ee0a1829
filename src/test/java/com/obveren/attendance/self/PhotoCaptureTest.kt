/*
 * Robolectric tests of the camera screen, where CameraX has no camera to bind. One test swaps in
 * Logger sinks to wait for the binding-failure message and to catch the capture error. It then
 * switches lens, taps capture and goes back. The other test leaves the screen at once, then again
 * right after a capture tap, and checks that it returns to the main screen without a crash.
 * Methods run in name order, and each test starts and stops its own server inside its body.
 */
package com.obveren.attendance.self

import android.widget.Button
import androidx.lifecycle.ViewModelProvider
import app.camera.capture.CameraViewModel
import app.log.Logger
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCaptureException
import com.obveren.attendance.self.AppHarness.currentFragment
import com.obveren.attendance.self.AppHarness.destination
import com.obveren.attendance.self.AppHarness.idleUntil
import com.obveren.attendance.self.ui.capture.PhotoCaptureFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The camera is a device: under Robolectric CameraX finds none, so binding fails and is logged. */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class PhotoCaptureTest {
    @Test
    fun cameraScreenSwitchesLensReportsCaptureErrorAndGoesBack() {
        val server = AppHarness.startServer()
        val infos = mutableListOf<String>()
        val errors = mutableListOf<Throwable>()
        // Replaces the global log sinks for this test. Each list is locked on itself because the
        // wait loops read it while the sinks append to it.
        Logger.sinks = arrayOf(object : Logger.LogSink() {
            override fun info(input: String, vararg argc: Any?) { synchronized(infos) { infos += input } }
            override fun error(t: Throwable, input: String, vararg argc: Any?) { synchronized(errors) { errors += t } }
        })
        val activity = AppHarness.launch().get()
        activity.currentFragment()!!.requireView().findViewById<Button>(R.id.buttonCamera).performClick()
        idleUntil { activity.destination() == R.id.photoCaptureFragment }
        val fragment = activity.currentFragment() as PhotoCaptureFragment
        // Waits for binding to fail first, so imageCapture already holds the first lens's use case
        // before the switch.
        idleUntil { "Use case binding failed" in synchronized(infos) { infos.toList() } }
        val firstCapture = fragment.imageCapture
        val view = fragment.requireView()

        view.findViewById<Button>(R.id.buttonSwitch).performClick()
        // Switching lens builds a new capture use case, so the wait ends once the fragment holds a
        // different object.
        idleUntil { fragment.imageCapture !== firstCapture }
        assertEquals(CameraSelector.LENS_FACING_BACK, ViewModelProvider(fragment)[CameraViewModel::class.java].lensFacing)
        assertNotSame(firstCapture, fragment.imageCapture)

        view.findViewById<Button>(R.id.cameraCaptureButton).performClick()
        idleUntil { synchronized(errors) { errors.isNotEmpty() } }
        // single() requires exactly one logged error, and it must be an ImageCaptureException
        // because no camera was bound.
        assertTrue(errors.single() is ImageCaptureException)

        view.findViewById<Button>(R.id.buttonBack).performClick()
        idleUntil { activity.destination() == R.id.mainFragment }
        // Restores the empty sinks so later tests do not log into these lists.
        Logger.sinks = Logger.EMPTY
        server.stop()
    }

    /** Runs first (by name), so the camera provider gets ready only after the first leg has left. */
    @Test
    fun backAtOnceOrRightAfterACaptureTapDoesNotCrash() {
        val server = AppHarness.startServer()
        val activity = AppHarness.launch().get()
        val open = {
            activity.currentFragment()!!.requireView().findViewById<Button>(R.id.buttonCamera).performClick()
            idleUntil { activity.destination() == R.id.photoCaptureFragment }
            activity.currentFragment() as PhotoCaptureFragment
        }
        // Presses back, runs the main looper for one second of virtual time, then requires the
        // main screen.
        val leave = {
            activity.onBackPressedDispatcher.onBackPressed()
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            assertEquals(R.id.mainFragment, activity.destination())
        }
        // First leg: leaves before the camera provider has finished preparing.
        open()
        leave()

        val fragment = open()
        // Second leg: waits for a capture use case, so the back press comes with a capture request
        // just sent.
        idleUntil { fragment.imageCapture != null }
        fragment.requireView().findViewById<Button>(R.id.cameraCaptureButton).performClick()
        leave()
        server.stop()
    }
}
