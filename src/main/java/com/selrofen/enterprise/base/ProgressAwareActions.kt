package com.selrofen.enterprise.base

/**
 * Contains actions which may be dispatched from a view capable
 * of providing a progress dialog or bar to the user.
 */
sealed interface ProgressAwareActions : BaseAction {
    /**
     * Display a progress dialog with the given [message].
     */
    data class ShowProgressDialog(val message: DisplayString?) : ProgressAwareActions

    /**
     * Dismiss any active progress dialogs.
     */
    object DismissProgressDialog : ProgressAwareActions
}
