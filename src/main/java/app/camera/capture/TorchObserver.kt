package app.camera.capture

import android.widget.ToggleButton
import androidx.lifecycle.Observer
import app.log.Logger

/**
 * Observer of [Observer] that checks the ToggleButton
 * when the incoming torch state is 1.
 */
class TorchObserver<T>(val button: ToggleButton) : Observer<T> {
    override fun onChanged(value: T) {
        // A null or any value other than 1 unchecks the button, and a non-Int value throws.
        val state = value as Int?
        button.isChecked = state == 1
        Logger.info("torch is ${button.isChecked} ")
    }

}
