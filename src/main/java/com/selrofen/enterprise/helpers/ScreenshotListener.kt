package com.selrofen.enterprise.helpers

/**
 * Pairs a screenshot callback with the single vGroupID it was registered under.
 */
internal interface ScreenshotListener {

    /**
     * Returns the vGroupID this listener is registered for.
     */
    fun getRegisteredVGroupID(): String

    /**
     * Invoked when a screenshot gets taken.
     * @param screenshot specifies associated vGroupID.
     */
    fun onScreenshotTaken(screenshot: Screenshot)
}
