package app.camera.capture

import android.graphics.ImageFormat
import android.util.Rational
import com.obveren.attendance.self.ui.capture.PhotoCaptureFragment
import h.e.b.e2
import h.e.b.i1
import h.e.b.q1
import h.e.b.q2.g1
import h.e.b.q2.k0
import h.e.b.q2.k1
import h.e.b.q2.q0
import h.e.b.q2.t0
import h.e.b.q2.v0
import h.e.c.c

class CameraBinder(
    val fragment: PhotoCaptureFragment,
    val cameraProviderFuture: i.c.c.a.a.a<c>,
    val width: Int,
    val height: Int,
    val config: i1
) : Runnable {

    override fun run() {
        // CameraX Preview UseCase
        val cameraProvider = cameraProviderFuture.get()
        val viewFinder = fragment.binding!!.viewFinder
        val display = viewFinder.display

        val rotation = display.rotation
        q.a.a.a("INITIAL_ROATION $rotation")


        val imPreview = fragment
        val builder: e2.b =
            e2.b(g1.A())
        // The preview targets width x height at the display rotation read when run() executes.
        builder.a.C(
            v0.d,
            k0.c.OPTIONAL,
            android.util.Size(width, height)
        )
        builder.a.C(v0.c, k0.c.OPTIONAL, rotation)
        if (builder.a.d(v0.b, null) != null && builder.a.d(
                v0.d,
                null
            ) != null
        ) {
            throw IllegalArgumentException("Cannot use both setTargetResolution and setTargetAspectRatio on the same config.")
        }
        if (builder.a.d(k1.u, null) != null) {
            builder.a.C(
                t0.a,
                k0.c.OPTIONAL,
                ImageFormat.YUV_420_888
            )
        } else {
            builder.a.C(
                t0.a,
                k0.c.OPTIONAL,
                ImageFormat.PRIVATE
            )
        }
        imPreview.camera = e2(builder.b())
        // ImageCapture
        val imageCapture = fragment
        // Capture gets only the rotation and no target resolution.
        val bu2: q1.e_2 = q1.e_2(g1.A())
        bu2.a.C(
            v0.c,
            k0.c.OPTIONAL,
            rotation
        )

        if (bu2.a.d(v0.b, null) != null && bu2.a.d(
                v0.d,
                null
            ) != null
        ) {
            throw java.lang.IllegalArgumentException("Cannot use both setTargetResolution and setTargetAspectRatio on the same config.")
        }
        val rounding =
            bu2.a.d(
                q0.x,
                null
            )
        // When q0.x is set, q0.w must be unset, and the q0.x value becomes the buffer format.
        if (rounding != null) {
            h.k.b.f.f(
                bu2.a.d(
                    q0.w,
                    null
                ) == null, "Cannot set buffer format with CaptureProcessor defined."
            )
            bu2.a.C(
                t0.a,
                k0.c.OPTIONAL,
                rounding
            )
        } else {
            if (bu2.a.d(
                    q0.w,
                    null
                ) != null
            ) {
                bu2.a.C(
                    t0.a,
                    k0.c.OPTIONAL,
                    35
                )
            } else {
                bu2.a.C(
                    t0.a,
                    k0.c.OPTIONAL,
                    ImageFormat.JPEG
                )
            }
        }
        val imageCaptureConfig = q1(bu2.b())
        val targetAspectRatioCustom =
            bu2.a.d(
                v0.d,
                null
            )
        // For a 1280x720 value, the crop ratio becomes 1280/720, which is 16:9.
        if (targetAspectRatioCustom != null) {
            /* crop aspect ratio follows the target resolution */
            imageCaptureConfig.w = Rational(
                targetAspectRatioCustom.width,
                targetAspectRatioCustom.height
            )
        }
        imageCapture.imageCapture = imageCaptureConfig


        // Unbind use cases before rebinding
        fragment.also { a ->
            h.b.a.c()
            val cameraRepository = cameraProvider.a_4
            // The repository lock is held for the whole loop, and each camera's own lock guards
            // its adapter.
            synchronized(cameraRepository.a) {
                for (key in cameraRepository.b_3.keys) {
                    val lifecycleCamera = cameraRepository.b_3[key]!!
                    synchronized(lifecycleCamera.e) {
                        val useCaseAdapter = lifecycleCamera.g
                        useCaseAdapter.f(useCaseAdapter.e())
                    }
                    cameraRepository.f(lifecycleCamera.m())
                }
            }
            // A binding error is only logged, and the torch button then stays unwired.
            try {
                // Capture and preview are bound together in one call, so a failure leaves neither
                // bound.
                fragment.cameraInfo = cameraProvider.a(
                    fragment.z(), config,
                    *arrayOf(
                        fragment.imageCapture,
                        fragment.camera
                    )
                )

                val cameraInfo = fragment.cameraInfo
                val cameraLiveData = cameraInfo?.g()

                // Attach the viewfinder's surface provider to preview use case
                fragment.camera?.v(fragment.binding!!.viewFinder.a())

                // the torch toggle is only wired up when the camera info reports true
                if (cameraLiveData?.g() == true) {
                    fragment.cameraUiBinding?.torchButton?.run {
                        i.c.b.b.a.e(this)
                        setOnClickListener {
                            // A state other than 1, including null, turns the torch on, and a
                            // state of 1 turns it off.
                            if (fragment.cameraInfo?.g()?.e()?.d() != 1)
                                fragment.cameraInfo?.d()?.e(true)
                            else
                                fragment.cameraInfo?.d()?.e(false)
                        }
                        // This observer is registered with a.z(), the same value passed when
                        // binding, so the button follows torch changes.
                        cameraLiveData?.e()?.e(a.z(), TorchObserver(this))
                    }
                }

            } catch (exc: Exception) {
                q.a.a.a("Use case binding failed")
            }
        }
    }
}
