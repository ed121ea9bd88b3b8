/*
 * Coachmark skip and dismissal callbacks; both default to doing nothing, so implementers override
 * only what they need.
 */
package com.selrofen.enterprise.wickrcoachmark

interface SelrofenCoachmarkListener {
    fun onSkipPressed() {}

    fun onDismissedCoachmark(skipped: Boolean) {}
}
