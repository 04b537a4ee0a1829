/*
 * Small view, toast and date helpers; showToast needs the fragment to be attached, since
 * requireContext throws otherwise, and toFloatOrDefault calls default only when the Int is null.
 */
package attendance.self.app.core.util

import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import org.joda.time.LocalDate

fun View.makeVisible() {
    visibility = View.VISIBLE
}

fun View.makeGone() {
    visibility = View.GONE
}

fun View.makeInvisible() {
    visibility = View.INVISIBLE
}

fun Fragment.showToast(message: String, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(requireContext(), message, duration).show()
}

/** The local date, as the backend's "date" values take it (yyyy-MM-dd). */
fun currentDate(): String = LocalDate.now().toString()

fun Int?.toFloatOrDefault(default: () -> Float): Float = this?.toFloat() ?: default()
