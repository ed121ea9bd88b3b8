/*
 * Picks and confirms file attachments for one chat room on behalf of a fragment.
 * selectFileAttachment checks the files feature flag and launches a picker for a result.
 * confirmAttachment then either shows a warning dialog for the room's lowest security label or
 * goes straight to startFileConfirmationScreen, which opens FileUploadConfirmationActivity for a
 * result. The inner SecurityCheck holds the label, and its Continue button calls back into
 * startFileConfirmationScreen. The fragment must also be a BaseView, because dialogs are shown
 * through that cast.
 */
package com.selrofen.enterprise.chat.rooms

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import com.lanbetro.config.SelrofenConfig
import com.lanbetro.selrofen.SelrofenConvo
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BaseFragment
import com.selrofen.enterprise.base.BaseView
import com.selrofen.enterprise.chat.ConfirmFileAttachmentData
import com.selrofen.enterprise.messages.files.FileUploadConfirmationActivity
import com.selrofen.enterprise.util.getRoomType
import com.selrofen.util.getSelectionIntent
import timber.log.Timber

class FileAttachmentSelectorImpl(
    val instance: BaseFragment,
    val vGroupId: String,
    private val shownName: String,
    lowestSecurityLevelLabel: String?,
    private val messageInput: View? = null
) : FileAttachmentSelector {

    companion object {
        /**
         * The fragment uses these request codes to tell returned results apart, so the three must
         * stay distinct: 700 for the picker, 200 for a confirmed file and 800 for a voice memo.
         */
        const val REQUEST_SELECT_FILE = 700
        const val REQUEST_CONFIRM_ATTACHMENT = 200
        const val REQUEST_SEND_VOICE_MEMO = 800
    }

    private val securityCheck = SecurityCheck(lowestSecurityLevelLabel)

    /**
     * It is inner so its dialog can reach the outer fragment and startFileConfirmationScreen; a
     * null label means no warning is shown.
     */
    inner class SecurityCheck(var lowestSecurityLevelLabel: String? = null) {

        // The dialog is not modal. Continue opens the confirmation screen with the same data,
        // while Cancel only dismisses the dialog, so nothing moves on.
        fun showSentinelAlertDialog(lowestSecurityLevelLabel: String, fileAttachmentData: ConfirmFileAttachmentData) {
            (instance as BaseView).showAlertDialog(
                title = lowestSecurityLevelLabel,
                message = instance.getString(R.string.guard_chat_block_message),
                modal = false,
                positiveText = instance.getString(R.string.dialog_button_continue),
                positiveClickListener = DialogInterface.OnClickListener { _, _ -> startFileConfirmationScreen(fileAttachmentData) },
                negativeText = instance.getString(R.string.dialog_button_cancel),
                negativeClickListener = DialogInterface.OnClickListener { di, _ -> di.dismiss() })
        }
    }

    override fun selectFileAttachment() {
        Timber.d("Select file attachment called")
        if (!SelrofenConfig.areFilesEnabled()) {
            (instance as BaseView).showAlertDialog(instance.getString(R.string.permissions_feature_disabled_title), instance.getString(R.string.permissions_feature_disabled_message))
            return
        }

        val intent = getSelectionIntent()
        val packageManager: PackageManager? = instance.activity?.packageManager

        // packageManager is null when the fragment has no activity, and resolveActivity returns
        // null when no app handles the intent; in either case only an error is logged and the user
        // sees nothing.
        if (packageManager != null && intent.resolveActivity(packageManager) != null) {
            Timber.i("Selecting file attachment")
            instance.startActivityForResult(intent, REQUEST_SELECT_FILE, false)
            messageInput?.requestFocus()
        } else {
            Timber.e("No file attachment app found")
        }
    }

    override fun confirmAttachment(uri: Uri, isNew: Boolean, fromShare: Boolean) =
            confirmAttachment(ConfirmFileAttachmentData(uri, isNew), fromShare)

    override fun confirmAttachment(confirmFileAttachmentData: ConfirmFileAttachmentData, fromShare: Boolean) {
        // Shared files skip the warning: with a label set, fromShare false shows the dialog, while
        // fromShare true opens the confirmation screen directly.
        if (securityCheck.lowestSecurityLevelLabel != null && !fromShare) {
            securityCheck.showSentinelAlertDialog(securityCheck.lowestSecurityLevelLabel!!, confirmFileAttachmentData)
        } else startFileConfirmationScreen(confirmFileAttachmentData)
    }

    override fun startFileConfirmationScreen(confirmFileAttachmentData: ConfirmFileAttachmentData) {
        Timber.d("Confirming attachment with uri: ${confirmFileAttachmentData.uri}, fileName: ${confirmFileAttachmentData.fileName}, mimeType: ${confirmFileAttachmentData.mimeType}")
        val isPrivateChat = getRoomType(vGroupId) == SelrofenConvo.RoomType.PRIVATE_CHAT

        val intent = Intent(instance.activity, FileUploadConfirmationActivity::class.java).apply {
            setData(confirmFileAttachmentData.uri)
            // These extra keys are plain strings, so the confirmation activity must read the same
            // names.
            putExtra("fileName", confirmFileAttachmentData.fileName)
            putExtra("mimeType", confirmFileAttachmentData.mimeType)
            putExtra("isNew", confirmFileAttachmentData.isNew)
            putExtra("bypassConfirm", confirmFileAttachmentData.bypassConfirm)
            putExtra("isPrivateChat", isPrivateChat)
            putExtra("sharingTo", shownName)
        }

        // Voice memos return under 800 and everything else under 200, so the fragment can handle
        // the two results differently.
        if (confirmFileAttachmentData.isVoiceMemo) {
            instance.startActivityForResult(intent, REQUEST_SEND_VOICE_MEMO)
        } else {
            instance.startActivityForResult(intent, REQUEST_CONFIRM_ATTACHMENT)
        }
    }
}
