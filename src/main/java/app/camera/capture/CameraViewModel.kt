package app.camera.capture

import androidx.camera.core.CameraSelector
import androidx.lifecycle.ViewModel

class CameraViewModel : ViewModel() {
    /**
     * It is a plain field that starts at the front lens, and changing it notifies no one.
     */
    var lensFacing = CameraSelector.LENS_FACING_FRONT
}
