package com.selrofen.enterprise.util

/**
 * Interface for showing progress - i.e. alerting user that app is working on something.
 */
interface ProgressAware {
    /**
     * Show a progress indicator along with a message for what is being done.
     * @param message the message describing to the user what action is being taken - should be short
     */
    fun showProgressDialog(message: String? = null) {}

    /**
     * Dismiss a showing progress indicator. If no indicator is being shown, do nothing.
     */
    fun dismissProgressDialog() {}
}
