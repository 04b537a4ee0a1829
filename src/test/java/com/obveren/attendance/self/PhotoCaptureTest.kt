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
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The camera is a device: under Robolectric CameraX finds none, so binding fails and is logged. */
@RunWith(RobolectricTestRunner::class)
class PhotoCaptureTest {
    @Test
    fun cameraScreenSwitchesLensReportsCaptureErrorAndGoesBack() {
        val server = AppHarness.startServer()
        val infos = mutableListOf<String>()
        val errors = mutableListOf<Throwable>()
        Logger.sinks = arrayOf(object : Logger.LogSink() {
            override fun info(input: String, vararg argc: Any?) { synchronized(infos) { infos += input } }
            override fun error(t: Throwable, input: String, vararg argc: Any?) { synchronized(errors) { errors += t } }
        })
        val activity = AppHarness.launch().get()
        activity.currentFragment()!!.requireView().findViewById<Button>(R.id.buttonCamera).performClick()
        idleUntil { activity.destination() == R.id.photoCaptureFragment }
        val fragment = activity.currentFragment() as PhotoCaptureFragment
        idleUntil { "Use case binding failed" in synchronized(infos) { infos.toList() } }
        val firstCapture = fragment.imageCapture
        val view = fragment.requireView()

        view.findViewById<Button>(R.id.buttonSwitch).performClick()
        idleUntil { fragment.imageCapture !== firstCapture }
        assertEquals(CameraSelector.LENS_FACING_BACK, ViewModelProvider(fragment)[CameraViewModel::class.java].lensFacing)
        assertNotSame(firstCapture, fragment.imageCapture)

        view.findViewById<Button>(R.id.cameraCaptureButton).performClick()
        idleUntil { synchronized(errors) { errors.isNotEmpty() } }
        assertTrue(errors.single() is ImageCaptureException)
        // The capture's screen flash ends 150 ms after the tap.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)

        view.findViewById<Button>(R.id.buttonBack).performClick()
        idleUntil { activity.destination() == R.id.mainFragment }
        Logger.sinks = Logger.EMPTY
        server.stop()
    }
}
