package app.camera.capture

import android.widget.ToggleButton
import h.r.w

/**
 * Observer of [w] that checks the ToggleButton
 * when the incoming torch state is 1.
 */
class TorchObserver<T>(val button: ToggleButton) : w<T> {
    override fun a(value: T) {
        // A null or any value other than 1 unchecks the button, and a non-Int value throws.
        val state = value as Int?
        button.isChecked = state == 1
        q.a.a.a("torch is ${button.isChecked} ")
    }

}
