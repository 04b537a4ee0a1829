package com.obveren.attendance.self

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The README's start command, not part of the test run: starts the stand-in backend and MainActivity
 * in Robolectric, then writes a screenshot of the first screen to target/screenshot-main.png.
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    @Test
    fun start() {
        val server = AppHarness.startServer()
        val activity = AppHarness.launch().get()
        // One pass runs what is queued on the main looper before the screen is drawn.
        AppHarness.idleUntil { true }
        val root = activity.window.decorView
        // Sized from the decor view, so it must already be measured; a zero width or height makes
        // createBitmap throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The target folder must already exist, because outputStream does not create it.
        File("target/screenshot-main.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("App started against ${server.url}; screenshot: target/screenshot-main.png")
        server.stop()
    }
}
