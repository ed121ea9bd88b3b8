package com.selrofen.enterprise.coachmarks

import android.view.View

/**
 * A screen that walks the user through its controls with coachmarks. Hosts of the dashboard lists
 * are handed the lists' create buttons, so a coachmark can point at them.
 */
interface CoachmarksHelper {

    /** Shows the screen's coachmarks, if they are still due. */
    fun startCoachMarks() {}

    /** Marks the screen's coachmarks as seen without showing them. */
    fun skipCoachMarks() {}

    /** The button that creates a room. */
    fun setRoomFAB(view: View?) {}

    /** The button that starts a conversation. */
    fun setConvoFAB(view: View?) {}
}
