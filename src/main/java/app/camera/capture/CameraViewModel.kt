package app.camera.capture

import h.r.g0

class CameraViewModel : g0() {
    /**
     * It is a plain field that starts at 0, and changing it notifies no one.
     */
    var torchState = 0
}
