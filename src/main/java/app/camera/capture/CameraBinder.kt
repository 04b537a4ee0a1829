package app.camera.capture

import android.util.Size
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.core.TorchState
import androidx.camera.lifecycle.ProcessCameraProvider
import app.log.Logger
import attendance.self.app.core.util.makeVisible
import com.google.common.util.concurrent.ListenableFuture
import com.obveren.attendance.self.ui.capture.PhotoCaptureFragment

class CameraBinder(
    val fragment: PhotoCaptureFragment,
    val cameraProviderFuture: ListenableFuture<ProcessCameraProvider>,
    val width: Int,
    val height: Int,
    val config: CameraSelector
) : Runnable {

    override fun run() {
        // CameraX Preview UseCase
        val cameraProvider = cameraProviderFuture.get()
        if (fragment.binding == null) return
        val viewFinder = fragment.binding!!.viewFinder
        val display = viewFinder.display

        val rotation = display.rotation
        Logger.info("INITIAL_ROTATION $rotation")


        // The preview targets width x height at the display rotation read when run() executes.
        fragment.preview = Preview.Builder()
            .setTargetResolution(Size(width, height))
            .setTargetRotation(rotation)
            .build()
        // ImageCapture
        // Capture gets only the rotation and no target resolution.
        fragment.imageCapture = ImageCapture.Builder()
            .setTargetRotation(rotation)
            .build()


        // Unbind use cases before rebinding
        cameraProvider.unbindAll()
        // A binding error is only logged, and the torch button then stays unwired.
        try {
            // Capture and preview are bound together in one call, so a failure leaves neither
            // bound.
            fragment.camera = cameraProvider.bindToLifecycle(
                fragment.viewLifecycleOwner, config,
                fragment.imageCapture,
                fragment.preview
            )

            val camera = fragment.camera
            val cameraInfo = camera?.cameraInfo

            // Attach the viewfinder's surface provider to preview use case
            fragment.preview?.setSurfaceProvider(fragment.binding!!.viewFinder.surfaceProvider)

            // the torch toggle is only wired up when the camera info reports true
            if (cameraInfo?.hasFlashUnit() == true) {
                fragment.cameraUiBinding?.torchButton?.run {
                    makeVisible()
                    setOnClickListener {
                        // A state other than ON, including null, turns the torch on, and ON
                        // turns it off.
                        if (fragment.camera?.cameraInfo?.torchState?.value != TorchState.ON)
                            fragment.camera?.cameraControl?.enableTorch(true)
                        else
                            fragment.camera?.cameraControl?.enableTorch(false)
                    }
                    // This observer is registered with fragment.viewLifecycleOwner, the same value
                    // passed when binding, so the button follows torch changes.
                    cameraInfo?.torchState?.observe(fragment.viewLifecycleOwner, TorchObserver(this))
                }
            }

        } catch (exc: Exception) {
            Logger.info("Use case binding failed")
        }
    }
}
