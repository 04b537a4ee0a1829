package app.camera.capture

import androidx.lifecycle.ViewModel

class CameraViewModel : ViewModel() {
    /**
     * It is a plain field that starts at 0, and changing it notifies no one.
     */
    var lensFacing = 0
}
