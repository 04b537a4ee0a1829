/*
 * Gives typed access to the start screen's session and roll number fields, the student photo and
 * its three buttons.
 */
package com.obveren.attendance.self.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import com.obveren.attendance.self.R

/** View binding for layout/main_fragment.xml, in the shape the view binding generator gives. */
class MainFragmentBinding private constructor(
    val root: LinearLayout,
    val editTextSession: EditText,
    val editTextRollNumber: EditText,
    val imageStudent: ImageView,
    val buttonCamera: Button,
    val buttonSubmit: Button,
    val buttonProfile: Button
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): MainFragmentBinding {
            // Parent is used only for layout params during inflation; the root is added afterwards
            // only when attachToParent is true and parent is not null.
            val root = inflater.inflate(R.layout.main_fragment, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * The root must be a LinearLayout or the cast throws; each child is found by its id once,
         * here.
         */
        @JvmStatic
        fun bind(view: View) = MainFragmentBinding(
            view as LinearLayout,
            view.findViewById(R.id.editTextSession),
            view.findViewById(R.id.editTextRollNumber),
            view.findViewById(R.id.imageStudent),
            view.findViewById(R.id.buttonCamera),
            view.findViewById(R.id.buttonSubmit),
            view.findViewById(R.id.buttonProfile)
        )
    }
}
