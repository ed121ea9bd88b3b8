/*
 * Receives a mute request for a caller, with the requested state in mute.
 */
package com.selrofen.enterprise.calling

interface CallerClickListener {
    fun onCallerMuteClicked(caller: Caller, mute: Boolean)
}
