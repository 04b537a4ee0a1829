/*
 * Gives typed access to the enrol screen's toolbar, four text fields, profile image, submit area
 * and loading image. inflate builds the view tree and bind wraps a tree that is already inflated.
 */
package com.obveren.attendance.self.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.appbar.MaterialToolbar
import com.obveren.attendance.self.R

/** View binding for layout/enroll_fragment.xml, in the shape the view binding generator gives. */
class EnrollFragmentBinding private constructor(
    val root: LinearLayout,
    val toolbar: MaterialToolbar,
    val editTextName: EditText,
    val editTextID: EditText,
    val editTextMobileNumber: EditText,
    val editTextEmail: EditText,
    val imageStudentProfile: ImageView,
    val layoutButton: FrameLayout,
    val textSubmit: TextView,
    val loading: ImageView
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): EnrollFragmentBinding {
            // Inflates unattached so that parent still provides the layout params, then adds the
            // root by hand only when attachToParent is true; a null parent means nothing is
            // attached.
            val root = inflater.inflate(R.layout.enroll_fragment, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * The root is cast to LinearLayout, which throws for any other root type; the children are
         * found once here, so later reads need no lookup.
         */
        @JvmStatic
        fun bind(view: View) = EnrollFragmentBinding(
            view as LinearLayout,
            view.findViewById(R.id.toolbar),
            view.findViewById(R.id.editTextName),
            view.findViewById(R.id.editTextID),
            view.findViewById(R.id.editTextMobileNumber),
            view.findViewById(R.id.editTextEmail),
            view.findViewById(R.id.imageStudentProfile),
            view.findViewById(R.id.layoutButton),
            view.findViewById(R.id.textSubmit),
            view.findViewById(R.id.loading)
        )
    }
}
