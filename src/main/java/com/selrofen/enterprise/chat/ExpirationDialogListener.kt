/*
 * Handles a choice made in the expiration selection dialog. The custom sentinel opens a free-entry
 * ExpirationDialog bounded by the min and max seconds, which reports back through
 * ExpirationCallback. Any other value goes straight to onExpirationSelected.
 */
package com.selrofen.enterprise.chat

import com.selrofen.enterprise.convo.helpers.ExpirationDialog
import com.selrofen.enterprise.views.SelectExpirationDialog

import timber.log.Timber

internal class ExpirationDialogListener(private val selectDialog: SelectExpirationDialog,
                               private val fragment: ConversationFragment,
                               private val minExpiration: Long,
                               private val maxExpiration: Long) : (Long) -> Unit {
    override fun invoke(value: Long) {
        if (value == SelectExpirationDialog.EXPIRATION_CUSTOM) {
            Timber.i("Showing custom expiration dialog")
            val dialog = ExpirationDialog.newInstance()
            dialog.setCallback(ExpirationCallback(minExpiration, maxExpiration, fragment))
            // Uses the selection dialog's fragment manager, and requireFragmentManager throws if
            // that dialog is no longer attached.
            dialog.show(selectDialog.requireFragmentManager(), "ExpirationDialog")
        } else {
            fragment.convoPresenter.onExpirationSelected(value)
        }
    }
}
