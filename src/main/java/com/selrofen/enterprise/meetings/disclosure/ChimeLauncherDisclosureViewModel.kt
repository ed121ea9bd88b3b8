/*
 * Records, through the preferences helper, that the user accepted the first-time Chime launcher
 * disclosure; nothing else happens here.
 */
package com.selrofen.enterprise.meetings.disclosure

import androidx.lifecycle.ViewModel
import com.selrofen.enterprise.settings.ChimeMeetingsPreferenceUtil

class ChimeLauncherDisclosureViewModel(
    private val chimeMeetingsPreferenceUtil: ChimeMeetingsPreferenceUtil
) : ViewModel() {
    fun acceptChimeLauncherDisclosure() {
        chimeMeetingsPreferenceUtil.setUserAcceptedChimeLauncherFirstTimeDisclosure(true)
    }
}
