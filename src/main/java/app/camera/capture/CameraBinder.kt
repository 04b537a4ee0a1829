package app.camera.capture

import android.util.Size
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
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
        Logger.info("INITIAL_ROATION $rotation")


        val imPreview = fragment
        // The preview targets width x height at the display rotation read when run() executes.
        imPreview.camera = Preview.Builder()
            .setTargetResolution(Size(width, height))
            .setTargetRotation(rotation)
            .build()
        // ImageCapture
        val imageCapture = fragment
        // Capture gets only the rotation and no target resolution.
        imageCapture.imageCapture = ImageCapture.Builder()
            .setTargetRotation(rotation)
            .build()


        // Unbind use cases before rebinding
        fragment.also { a ->
            cameraProvider.unbindAll()
            // A binding error is only logged, and the torch button then stays unwired.
            try {
                // Capture and preview are bound together in one call, so a failure leaves neither
                // bound.
                fragment.cameraInfo = cameraProvider.bindToLifecycle(
                    fragment.viewLifecycleOwner, config,
                    *arrayOf(
                        fragment.imageCapture,
                        fragment.camera
                    )
                )

                val cameraInfo = fragment.cameraInfo
                val cameraLiveData = cameraInfo?.cameraInfo

                // Attach the viewfinder's surface provider to preview use case
                fragment.camera?.setSurfaceProvider(fragment.binding!!.viewFinder.surfaceProvider)

                // the torch toggle is only wired up when the camera info reports true
                if (cameraLiveData?.hasFlashUnit() == true) {
                    fragment.cameraUiBinding?.torchButton?.run {
                        makeVisible()
                        setOnClickListener {
                            // A state other than 1, including null, turns the torch on, and a
                            // state of 1 turns it off.
                            if (fragment.cameraInfo?.cameraInfo?.torchState?.value != 1)
                                fragment.cameraInfo?.cameraControl?.enableTorch(true)
                            else
                                fragment.cameraInfo?.cameraControl?.enableTorch(false)
                        }
                        // This observer is registered with a.viewLifecycleOwner, the same value
                        // passed when binding, so the button follows torch changes.
                        cameraLiveData?.torchState?.observe(a.viewLifecycleOwner, TorchObserver(this))
                    }
                }

            } catch (exc: Exception) {
                Logger.info("Use case binding failed")
            }
        }
    }
}
