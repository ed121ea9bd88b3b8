/*
 * Large banner shown for a user who is not verified. The primary button opens VerificationActivity
 * for this user. The secondary button sends a postponement message and then shows a caution
 * dialog. Every text and action is built anew from the context's string resources each time the
 * property is read.
 */
package com.selrofen.enterprise.views

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import androidx.fragment.app.FragmentManager
import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.selrofen.enterprise.control.VideoVerificationMessage
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.dialog.AlertDialogFragment
import com.selrofen.enterprise.verification.VerificationActivity

class UnverifiedUserBannerStyle(
        private val context: Context,
        private val user: SelrofenUserInterface,
        private val convo: SelrofenConvoInterface,
        private val fragmentManager: FragmentManager?
) : BannerStyle.Large() {
    override fun hasPrimaryButton(): Boolean {
        return true
    }

    override val primaryButtonText: String get() {
        return context.getString(R.string.button_verify)
    }

    /**
     * Each read returns a fresh lambda. The verification screen receives the user's server id hash
     * under the "userHash" extra.
     */
    override val primaryButtonAction: () -> Unit get() {
        return {
            context.startActivity(Intent(context, VerificationActivity::class.java).apply {
                putExtra("userHash", user.serverIdHash)
            })
        }
    }

    override fun hasSecondaryButton(): Boolean {
        return true
    }

    override val secondaryButtonText: String get() {
        return context.getString(R.string.button_approve)
    }

    override val secondaryButtonAction: () -> Unit get() {
        return {
            val dialogTitle = context.getString(R.string.dialog_title_caution)
            val dialogMessage = context.getString(R.string.dialog_message_reenable)
            // The dialog's OK button only dismisses it and triggers nothing further.
            val positiveButtonListener = DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
            }
            val positiveButtonText = context.getString(R.string.dialog_button_ok)


            // The message is sent as soon as the button is tapped, before the dialog appears. The
            // dialog therefore only informs the user and offers no way to cancel the postponement.
            VideoVerificationMessage.sendPostponeMessage(context, user)
            // fragmentManager is forced non-null with !!, so it must be supplied whenever this
            // button can be pressed.
            AlertDialogFragment.newInstance(dialogTitle, dialogMessage, true)
                    .setPositiveButtonText(positiveButtonText)
                    .setPositiveButtonListener(positiveButtonListener)
                    .show(fragmentManager!!, "AlertDialogFragment")
        }
    }

    override val title: String get() {
        return context.getString(R.string.header_unverified_banner)
    }

    override val message: String get() {
        return context.getString(R.string.msg_unverified_user_banner)
    }

}
