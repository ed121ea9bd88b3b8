/*
 * Shows an alert dialog for a file-management error event on the given activity. The parent
 * folder's display name is resolved first, then the branch is chosen by the error's concrete type.
 * An upload failure offers Try again and Cancel. Try again dismisses the dialog, opens the file
 * directory for the event's group at the parent folder's UUID (passed through
 * toUUID().toString()), and applies a slide transition. Cancel calls event.cancel() before
 * dismissing. In each duplicate-name case the only button is OK, which just dismisses. The
 * activity is cast to BaseView to reach showAlertDialog, so a ValidSessionActivity that is not a
 * BaseView makes the cast throw.
 */
package com.selrofen.enterprise.util

import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BaseView
import com.selrofen.enterprise.base.ValidSessionActivity
import com.selrofen.enterprise.chat.rooms.FileDirectoryActivity
import com.selrofen.enterprise.chat.rooms.FileManagementErrorEvent
import com.selrofen.files.FileVaultManager
import com.selrofen.files.toUUID

object FileManagementErrorUtil {
    fun showFileManagementError(activity: ValidSessionActivity, event: FileManagementErrorEvent) {
        // The root folder has no usable name of its own, so a localized root name stands in for
        // it. Any other parent uses the folder name carried by the error. The value is computed
        // once, before the branch. It fills the second placeholder of the upload-failed and
        // duplicate-name messages, while both move messages use only the item name.
        val parentName =
            (if (event.isRootFolder) (activity.getString(R.string.file_directory_root_name)) else (event.getError().parentFolder.name))

        // Binding the error in the when subject smart-casts it in each branch, so the branch can
        // read that subtype's fileName or folderName directly.
        when (val error = event.getError()) {
            is FileVaultManager.FileManagementError.FileUploadFailed -> {
                // The Try again label is wrapped in a SpannableString so it can carry styling. It
                // is passed as positiveText, whereas every other button label here is a plain
                // String.
                val tryAgainHighlighted = SpannableString(activity.getString(R.string.dialog_button_try_again)).apply {
                    // The span runs from index 0 to the label's length, so every character takes
                    // the primary colour; the flags argument is 0.
                    setSpan(ForegroundColorSpan(activity.getColor(R.color.primary)), 0, this.length, 0)
                }
                (activity as BaseView).showAlertDialog(
                    title = activity.getString(R.string.upload_failed_title),
                    message = activity.getString(R.string.upload_failed_body, error.fileName, parentName),
                    positiveText = tryAgainHighlighted,
                    positiveClickListener = { di, _ ->
                        di.dismiss()
                        FileDirectoryActivity.showFileDirectory(
                            activity,
                            event.getVGroupId(),
                            null,
                            event.getError().parentFolder.uuid.toUUID().toString(),
                        )
                        activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_from_left)
                    },
                    negativeText = activity.getString(R.string.dialog_button_cancel),
                    negativeClickListener = { di, _ ->
                        event.cancel()
                        di.dismiss()
                    },
                )
            }
            is FileVaultManager.FileManagementError.FileNameAlreadyExistsInFolder -> {
                (activity as BaseView).showAlertDialog(
                    title = activity.getString(R.string.duplicate_file_folder_name_title),
                    message = activity.getString(R.string.duplicate_file_folder_name_body, error.fileName, parentName),
                    positiveText = activity.getString(R.string.dialog_button_ok),
                    positiveClickListener = { di, _ ->
                        di.dismiss()
                    },
                )
            }
            is FileVaultManager.FileManagementError.FolderNameAlreadyExistsInFolder -> {
                (activity as BaseView).showAlertDialog(
                    title = activity.getString(R.string.duplicate_file_folder_name_title),
                    message = activity.getString(R.string.duplicate_file_folder_name_body, error.folderName, parentName),
                    positiveText = activity.getString(R.string.dialog_button_ok),
                    positiveClickListener = { di, _ ->
                        di.dismiss()
                    },
                )
            }
            is FileVaultManager.FileManagementError.MoveFolderNameAlreadyExistsInFolder -> {
                (activity as BaseView).showAlertDialog(
                    title = activity.getString(R.string.cannot_move_folder_title),
                    message = activity.getString(R.string.move_folder_same_name_error, error.folderName),
                    positiveText = activity.getString(R.string.dialog_button_ok),
                    positiveClickListener = { di, _ ->
                        di.dismiss()
                    },
                )
            }
            is FileVaultManager.FileManagementError.MoveFileNameAlreadyExistsInFolder -> {
                (activity as BaseView).showAlertDialog(
                    title = activity.getString(R.string.cannot_move_file_title),
                    message = activity.getString(R.string.move_file_same_name_error, error.fileName),
                    positiveText = activity.getString(R.string.dialog_button_ok),
                    positiveClickListener = { di, _ ->
                        di.dismiss()
                    },
                )
            }
        }
    }
}
