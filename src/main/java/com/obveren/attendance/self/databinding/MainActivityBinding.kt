/*
 * Gives typed access to the main activity layout's root and its ad view.
 */
package com.obveren.attendance.self.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.google.android.gms.ads.AdView
import com.obveren.attendance.self.R

/** View binding for layout/main_activity.xml, in the shape the view binding generator gives. */
class MainActivityBinding private constructor(
    val root: LinearLayout,
    val adView: AdView
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): MainActivityBinding {
            // Inflates without attaching, then adds the root to parent only when attachToParent is
            // true and parent is not null.
            val root = inflater.inflate(R.layout.main_activity, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * The root must be a LinearLayout or the cast throws.
         */
        @JvmStatic
        fun bind(view: View) = MainActivityBinding(
            view as LinearLayout,
            view.findViewById(R.id.adView)
        )
    }
}
