/*
 * Each call returns a new Calendar set to the current moment.
 */
package app.network.call

import java.util.Calendar

internal object CalendarProvider : () -> Calendar {
    override fun invoke(): Calendar {
        return Calendar.getInstance()
    }
}
