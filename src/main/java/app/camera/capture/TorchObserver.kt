package app.camera.capture

import android.widget.ToggleButton
import androidx.camera.core.TorchState
import androidx.lifecycle.Observer
import app.log.Logger

/**
 * Observer of [Observer] that checks the ToggleButton
 * when the incoming torch state is ON.
 */
class TorchObserver(val button: ToggleButton) : Observer<Int> {
    override fun onChanged(value: Int) {
        // Any state other than ON unchecks the button.
        button.isChecked = value == TorchState.ON
        Logger.info("torch is ${button.isChecked} ")
    }

}
