/*
 * Gives typed access to the camera capture layout's root, its preview view and its capture button.
 */
package com.obveren.attendance.self.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import androidx.camera.view.PreviewView
import com.obveren.attendance.self.R

/** View binding for layout/text_detection_fragment.xml, in the shape the view binding generator gives. */
class TextDetectionFragmentBinding private constructor(
    val root: FrameLayout,
    val faceDetection: FrameLayout,
    val viewFinder: PreviewView,
    val cameraCaptureButton: Button
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): TextDetectionFragmentBinding {
            // Inflates without attaching so that parent still sets the layout params, then adds
            // the root only when attachToParent is true and parent is not null.
            val root = inflater.inflate(R.layout.text_detection_fragment, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * The root must be a FrameLayout or the cast throws; the preview and the button are looked
         * up by id.
         */
        @JvmStatic
        fun bind(view: View) = TextDetectionFragmentBinding(
            view as FrameLayout,
            view as FrameLayout,
            view.findViewById(R.id.viewFinder),
            view.findViewById(R.id.cameraCaptureButton)
        )
    }
}
