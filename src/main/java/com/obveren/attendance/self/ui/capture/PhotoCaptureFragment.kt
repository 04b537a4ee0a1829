/*
 * Runs a camera screen that saves a photo to a timestamped JPEG, passes its Uri to the
 * activity-scoped MainActivityViewModel and navigates back. After the view is created,
 * onActivityCreated picks the output folder and, once the viewfinder is attached, inflates the
 * controls and starts camera binding through CameraBinder. The capture listener reads the
 * imageCapture field, which this file never assigns, and saves on cameraExecutor. The screen stays
 * on from onCreate to onDestroy, and system bars are hidden shortly after each resume.
 */
package com.obveren.attendance.self.ui.capture

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.content.res.Configuration

import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels

import attendance.model.UriData
import com.obveren.attendance.self.databinding.CameraUiContainerBinding
import com.obveren.attendance.self.databinding.TextDetectionFragmentBinding
import app.camera.capture.CameraBinder
import app.camera.capture.CameraViewModel
import app.log.Logger
import attendance.mainui.MainActivityViewModel

import com.obveren.attendance.self.R

import androidx.camera.core.Camera
import androidx.camera.core.Preview
import androidx.navigation.fragment.findNavController

import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class PhotoCaptureFragment : Fragment() {
    var binding: TextDetectionFragmentBinding? = null
    private lateinit var outputDirectory: File
    private val sharedViewModel by activityViewModels<MainActivityViewModel>()
    private val cameraViewModel by viewModels<CameraViewModel>()
    /**
     * The single thread receives capture results and is shut down in onDestroy.
     */
    private val cameraExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    var imageCapture: ImageCapture? = null
    private val uiHideDelayMillis: Long = 500
    var preview: Preview? = null
    var cameraUiBinding: CameraUiContainerBinding? = null
    var camera: Camera? = null

    private val captureClickListener = View.OnClickListener {
        // Until imageCapture is assigned, a tap on the capture button does nothing.
        val imageCapture = imageCapture ?: return@OnClickListener
        // The pattern gives a 23-character stem of 17 digits and 6 dashes, then ".jpg".
        // Milliseconds keep two shots taken in the same second apart, and Locale.US keeps the
        // digits ASCII whatever the device locale.
        val photoFile = File(
            outputDirectory,
            SimpleDateFormat(
                FILENAME,
                Locale.US
            ).format(System.currentTimeMillis()) + PHOTO_EXTENSION
        )

        // Front-lens shots are saved mirrored, matching the preview the user saw.
        val metadata = ImageCapture.Metadata().apply {
            isReversedHorizontal =
                cameraViewModel.lensFacing == CameraSelector.LENS_FACING_FRONT
        }

        val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile)
            .setMetadata(metadata)
            .build()

        imageCapture.takePicture(
            outputOptions,
            cameraExecutor,
            object : ImageCapture.OnImageSavedCallback {
                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    // When the result carries no Uri, one is built from the same target file.
                    val savedUri = output.savedUri ?: Uri.fromFile(photoFile)
                    // This callback runs on cameraExecutor, not the main thread, so the shared value
                    // is set and the screen left on the main thread.
                    activity?.runOnUiThread {
                        sharedViewModel.setUriData(UriData(savedUri, false))
                        findNavController().navigateUp()
                    }
                    // This runs on the executor thread, so the log line may appear before the
                    // main-thread work above.
                    Logger.info("Photo capture succeeded: $savedUri")
                }

                // A failure only logs; the fragment stays open and no Uri is published.
                override fun onError(exc: ImageCaptureException) {
                    val message = "Photo capture failed: ${exc.message}"
                    // Log the failure to every planted tree
                    for (tree in Logger.sinks) {
                        tree.error(exc, message)
                    }
                }
            }
        )



        // View.foreground exists only from API 23, so older devices get no flash.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Nothing flashes if the view is destroyed before the delay runs.
            binding!!.faceDetection.postDelayed(
                {
                    val binding = binding ?: return@postDelayed
                    // The white overlay appears 100 ms after the tap and is cleared 50 ms later.
                    // The clearing lambda captures this non-null local binding, so it still runs
                    // after onDestroyView.
                    binding.faceDetection.foreground = ColorDrawable(Color.WHITE)
                    binding.faceDetection.postDelayed(
                        { binding.faceDetection.foreground = null },
                        50
                    )
                }, 100
            )
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The flag is set on the activity's window, and cleared again in onDestroy.
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding is held from here until onDestroyView nulls it.
        return TextDetectionFragmentBinding.inflate(inflater, container, false).also {
            binding = it
        }.root

    }

    override fun onDestroy() {
        super.onDestroy()
        // Tasks already queued may finish, but new captures on this executor are rejected.
        cameraExecutor.shutdown()
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Delayed callbacks posted earlier check for null after this point and return early.
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // Immersive flags are applied 500 ms after resume, unless the view is gone by
        // then.
        binding!!.root.postDelayed({
            if (binding == null) return@postDelayed
            // Both status and navigation bars are hidden. The sticky flag lets a swipe show them
            // briefly without clearing the flags.
            binding!!.root.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_LOW_PROFILE
                            or View.SYSTEM_UI_FLAG_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    )
        }, uiHideDelayMillis)
    }

    /**
     * Re-inflates the camera controls when the configuration changes.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        // Only the controls are rebuilt here; the camera is not rebound.
        super.onConfigurationChanged(newConfig)
        inflateCameraUi()
    }

    /**
     * Remove old camera UI container if it exists and inflate a new one.
     */
    private fun inflateCameraUi() {
        // Remove previous UI if any
        binding!!.faceDetection.findViewById<ConstraintLayout>(R.id.cameraUiContainer)?.let {
            // Removing the old container first keeps repeated calls from stacking copies of the
            // controls.
            binding!!.faceDetection.removeView(it)
        }
        // The capture button belongs to the main binding, so the listener is set again rather than
        // lost with the removed container.
        binding!!.cameraCaptureButton.setOnClickListener(captureClickListener)

        // Inflate a new view containing all UI for the camera
        val cameraUiBinding = CameraUiContainerBinding.inflate(
            layoutInflater,
            binding!!.faceDetection,
            true
        )
        this.cameraUiBinding = cameraUiBinding

        cameraUiBinding.buttonBack.setOnClickListener {
            findNavController().navigateUp()
        }
        // Flips between front and back lenses, then rebinds with the new selector.
        cameraUiBinding.buttonSwitch.setOnClickListener {
            // Toggle camera
            cameraViewModel.lensFacing =
                if (cameraViewModel.lensFacing == CameraSelector.LENS_FACING_FRONT)
                    CameraSelector.LENS_FACING_BACK
                else CameraSelector.LENS_FACING_FRONT
            bindCamera()
        }

    }

    private fun bindCamera() {

        // The real metrics span the full display, including system bar areas. The display is only
        // available once the viewfinder is attached, which is why first use is deferred through
        // post.
        val metrics = DisplayMetrics().also { binding!!.viewFinder.display.getRealMetrics(it) }
        val width = metrics.widthPixels
        val height = metrics.heightPixels

        val cameraSelector =
            CameraSelector.Builder().requireLensFacing(cameraViewModel.lensFacing).build()

        // CameraBinder runs on the main executor once the provider future completes, and it
        // receives this fragment together with the size and selector.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext())
        cameraProviderFuture.addListener(
            CameraBinder(
                this,
                cameraProviderFuture,
                width,
                height,
                cameraSelector
            ), ContextCompat.getMainExecutor(requireContext())
        )
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val context = requireContext().applicationContext

        // Uses a Temp folder under the first external media directory. If there is none, or the
        // folder still does not exist after mkdirs, takeIf yields null and internal filesDir is
        // used instead. For example, with no external media, firstOrNull gives null and the files
        // go to filesDir.
        outputDirectory =
            requireContext().externalMediaDirs.firstOrNull()?.let {
                File(it, "Temp").apply { mkdirs() }
            }
                .takeIf { it?.exists() == true }
                ?: context.filesDir


        // Controls must be inflated before binding, and both wait until the viewfinder is
        // attached.
        binding!!.viewFinder.post {
            inflateCameraUi()
            bindCamera()
        }
    }


    companion object {
        private const val PHOTO_EXTENSION = ".jpg"

        private const val FILENAME = "yyyy-MM-dd-HH-mm-ss-SSS"
    }
}
