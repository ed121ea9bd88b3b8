/*
 * Callbacks the row delegates receive for node option and item taps, with an optional anchor view,
 * and for cancelling an upload row.
 */
package com.selrofen.enterprise.chat.rooms

import android.view.View

import com.selrofen.files.FileVaultDirectory

interface FileDirectoryInteractor {

    fun onOptionsButtonClicked(view: View, node: FileVaultDirectory.Node)
    fun onDirectoryItemClicked(node: FileVaultDirectory.Node, optionsButtonAnchorView: View?)
    fun onCancelUploadButtonClicked(fileUploadItem: FileUploadItemModel)

}
