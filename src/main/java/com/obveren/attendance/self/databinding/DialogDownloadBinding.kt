/*
 * Gives typed access to the download dialog's title, progress bar, message and three buttons, all
 * bound from the root of the inflated layout.
 */
package com.obveren.attendance.self.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.obveren.attendance.self.R

/** View binding for layout/dialog_download.xml, in the shape the view binding generator gives. */
class DialogDownloadBinding private constructor(
    val root: LinearLayout,
    val titleText: TextView,
    val progressIndicator: ProgressBar,
    val MessageText: TextView,
    val buttonCancel: Button,
    val buttonOpen: Button,
    val buttonShare: Button
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): DialogDownloadBinding {
            // Inflates without attaching so that parent still sets the layout params; the root is
            // added to parent only when attachToParent is true, and is not added when parent is
            // null.
            val root = inflater.inflate(R.layout.dialog_download, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * The root must be a LinearLayout or the cast throws; each child is looked up by its id
         * once, here.
         */
        @JvmStatic
        fun bind(view: View) = DialogDownloadBinding(
            view as LinearLayout,
            view.findViewById(R.id.titleText),
            view.findViewById(R.id.progressIndicator),
            view.findViewById(R.id.MessageText),
            view.findViewById(R.id.buttonCancel),
            view.findViewById(R.id.buttonOpen),
            view.findViewById(R.id.buttonShare)
        )
    }
}
