/*
 * Gets and sets whether the user accepted a first-time disclosure.
 */
package com.selrofen.enterprise.settings

interface ChimeMeetingsPreferenceUtil {
    fun hasUserAcceptedChimeLauncherFirstTimeDisclosure(): Boolean
    fun setUserAcceptedChimeLauncherFirstTimeDisclosure(accepted: Boolean)
}
