/*
 * Gives typed access to one key and value row of the profile table.
 */
package com.obveren.attendance.self.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TableRow
import android.widget.TextView
import com.obveren.attendance.self.R

/** View binding for layout/profile_row.xml, in the shape the view binding generator gives. */
class ProfileRowBinding private constructor(
    val root: TableRow,
    val textKey: TextView,
    val textValue: TextView
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): ProfileRowBinding {
            // Each row is inflated unattached; pass attachToParent to add it to the table in the
            // same call, which does nothing when parent is null.
            val root = inflater.inflate(R.layout.profile_row, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * The root must be a TableRow or the cast throws.
         */
        @JvmStatic
        fun bind(view: View) = ProfileRowBinding(
            view as TableRow,
            view.findViewById(R.id.textKey),
            view.findViewById(R.id.textValue)
        )
    }
}
