/*
 * Handles a choice made in the burn-on-read selection dialog. The custom sentinel opens a
 * free-entry ExpirationDialog bounded by the min and max seconds, which reports back through
 * BurnOnReadCallback. Any other value goes straight to the presenter.
 */
package com.selrofen.enterprise.chat

import com.selrofen.enterprise.convo.helpers.ExpirationDialog
import com.selrofen.enterprise.views.SelectExpirationDialog

import timber.log.Timber

internal class BurnOnReadDialogListener(private val selectDialog: SelectExpirationDialog,
                               private val fragment: ConversationFragment,
                               private val minBurnOnRead: Long,
                               private val maxBurnOnRead: Long) : (Long) -> Unit {
    override fun invoke(value: Long) {
        if (value == SelectExpirationDialog.EXPIRATION_CUSTOM) {
            Timber.i("Showing custom expiration dialog")
            val dialog = ExpirationDialog.newInstance()
            dialog.setCallback(BurnOnReadCallback(minBurnOnRead, maxBurnOnRead, fragment))
            // Uses the selection dialog's fragment manager, and requireFragmentManager throws if
            // that dialog is no longer attached.
            dialog.show(selectDialog.requireFragmentManager(), "ExpirationDialog")
        } else {
            fragment.convoPresenter.onBurnOnReadSelected(value)
        }
    }
}
