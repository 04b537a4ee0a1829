/*
 * Gives typed access to the camera overlay's root and its three controls, either by inflating the
 * layout or by wrapping a view that is already inflated.
 */
package com.obveren.attendance.self.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ToggleButton
import androidx.constraintlayout.widget.ConstraintLayout
import com.obveren.attendance.self.R

/** View binding for layout/camera_ui_container.xml, in the shape the view binding generator gives. */
class CameraUiContainerBinding private constructor(
    val root: ConstraintLayout,
    val buttonBack: Button,
    val buttonSwitch: Button,
    val torchButton: ToggleButton
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): CameraUiContainerBinding {
            // Inflates unattached so that parent still supplies the layout params, then adds the
            // root by hand only when attachToParent is true; nothing is added when parent is null.
            val root = inflater.inflate(R.layout.camera_ui_container, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * Throws ClassCastException if the layout's root is not a ConstraintLayout.
         */
        @JvmStatic
        fun bind(view: View) = CameraUiContainerBinding(
            view as ConstraintLayout,
            view.findViewById(R.id.buttonBack),
            view.findViewById(R.id.buttonSwitch),
            view.findViewById(R.id.torchButton)
        )
    }
}
