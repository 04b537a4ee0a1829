/*
 * Gives typed access to the full-screen photo layout, which is a LinearLayout root holding a
 * toolbar and one image view.
 */
package com.obveren.attendance.self.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.google.android.material.appbar.MaterialToolbar
import com.obveren.attendance.self.R

/** View binding for layout/fullscreen_fragment.xml, in the shape the view binding generator gives. */
class FullscreenFragmentBinding private constructor(
    val root: LinearLayout,
    val toolbar: MaterialToolbar,
    val imageFullscreen: ImageView
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): FullscreenFragmentBinding {
            // Parent only supplies layout params here; the root is added to parent only when
            // attachToParent is true and parent is not null.
            val root = inflater.inflate(R.layout.fullscreen_fragment, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * Throws ClassCastException if the layout's root is not a LinearLayout.
         */
        @JvmStatic
        fun bind(view: View) = FullscreenFragmentBinding(
            view as LinearLayout,
            view.findViewById(R.id.toolbar),
            view.findViewById(R.id.imageFullscreen)
        )
    }
}
