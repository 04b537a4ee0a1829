package attendance.mainui

import com.obveren.attendance.self.activities.MainActivity

/** Hands the running activity to listeners that outlive a single call. */
interface ActivityOwner {
    /**
     * Ask at each use rather than keeping the result, since the activity can be recreated.
     */
    fun getActivity(): MainActivity
}
