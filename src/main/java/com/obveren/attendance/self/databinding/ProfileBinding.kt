/*
 * Gives typed access to the profile screen under a FrameLayout root: the toolbar, the loading
 * image, two photo cards with their images, the CSV button, the details table and the name text.
 */
package com.obveren.attendance.self.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TableLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.obveren.attendance.self.R

/** View binding for layout/profile.xml, in the shape the view binding generator gives. */
class ProfileBinding private constructor(
    val root: FrameLayout,
    val toolbar: MaterialToolbar,
    val parentLayout: LinearLayout,
    val imageLoading: ImageView,
    val cardStudentProfile: CardView,
    val imageStudentProfile: ImageView,
    val cardAttendancePhoto: CardView,
    val imageAttendancePhoto: ImageView,
    val fabCSV: ExtendedFloatingActionButton,
    val tableProfile: TableLayout,
    val textProfileName: TextView
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): ProfileBinding {
            // Inflates unattached so that parent still shapes the layout params; the root is added
            // to parent only when attachToParent is true, and stays detached when parent is null.
            val root = inflater.inflate(R.layout.profile, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * Throws ClassCastException unless the root is a FrameLayout; all ten children are looked
         * up once by id and held for later use.
         */
        @JvmStatic
        fun bind(view: View) = ProfileBinding(
            view as FrameLayout,
            view.findViewById(R.id.toolbar),
            view.findViewById(R.id.parentLayout),
            view.findViewById(R.id.imageLoading),
            view.findViewById(R.id.cardStudentProfile),
            view.findViewById(R.id.imageStudentProfile),
            view.findViewById(R.id.cardAttendancePhoto),
            view.findViewById(R.id.imageAttendancePhoto),
            view.findViewById(R.id.fabCSV),
            view.findViewById(R.id.tableProfile),
            view.findViewById(R.id.textProfileName)
        )
    }
}
