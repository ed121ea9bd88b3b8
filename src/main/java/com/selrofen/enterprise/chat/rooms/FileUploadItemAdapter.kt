/*
 * Binds rows for files still uploading in the directory list. A full bind (empty payload) resets
 * the row to an uploading look, with zero progress and the cancel button shown. A partial bind
 * carrying FILE_STATE re-reads the file manager's state and the adapter's shared progress map,
 * then either moves the bar or switches the row to its completed look. The cancel click finds its
 * item by the holder's current position, so it acts on whatever the row shows now.
 */
package com.selrofen.enterprise.chat.rooms

import android.content.Context
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.selrofen.enterprise.R
import com.selrofen.enterprise.adapters.DelegateAdapter
import com.selrofen.enterprise.messages.model.MessagePartialUpdate
import com.selrofen.enterprise.util.getFileExtension
import com.selrofen.enterprise.util.inflate
import com.selrofen.enterprise.util.setVisible
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.files.FileManager
import com.selrofen.files.FileState

class FileUploadItemAdapter(
    private val fileDirectoryAdapter: FileDirectoryAdapter,
    private val fileDirectoryInteractor: FileDirectoryInteractor,
    private val fileManager: FileManager,
    private val context: Context,
    @LayoutRes private val contentLayout: Int = R.layout.item_folder_file
) : DelegateAdapter<DirectoryViewHolder, FileUploadItemModel>(fileDirectoryAdapter) {
    /**
     * Resolved once from the theme at construction and reused for every icon this adapter draws.
     */
    private val iconTintColor = ViewUtil.getAttributeResID(context, R.attr.file_icon_tint)

    override fun onCreateViewHolder(parent: ViewGroup): DirectoryViewHolder =
        DirectoryViewHolder(parent.inflate(contentLayout)).apply {
            bindClickListeners(this)
        }

    override fun onBindViewHolder(
        holder: DirectoryViewHolder,
        item: FileUploadItemModel,
        payload: List<Any>
    ) {
        // Recycled holders may come from file or folder rows, so size, date, options and uploader
        // views are hidden explicitly here rather than assumed hidden.
        if (payload.isEmpty()) {
            with(holder) {
                size?.setVisible(false)
                date?.setVisible(false)
                optionsButton?.setVisible(false)

                uploaderName?.setVisible(false)
                firstDivider?.setVisible(false)
                uploaderName?.text = ""

                name?.text = item.uploadParams.fileName
                fileStatus?.setText(R.string.file_status_uploading)
                fileStatus?.setVisible(true)
                progressBar?.progress = 0
                progressBar?.setVisible(true)
                cancelUploadButton?.setVisible(true)
                uploadCompleteButton?.setVisible(false)
            }
            bindFileIcon(holder, item)
        } else {
            // Each payload entry must itself be a List; any other type throws ClassCastException
            // on this cast.
            payload.forEach { partialUpdates ->
                (partialUpdates as List<*>).forEach { update ->
                    when (update) {
                        MessagePartialUpdate.FILE_STATE -> bindFileState(holder, item)
                    }
                }
            }
        }
    }

    private fun bindClickListeners(holder: DirectoryViewHolder) {
        holder.cancelUploadButton?.setOnClickListener {
            (fileDirectoryAdapter.data.getOrNull(holder.bindingAdapterPosition) as? FileUploadItemModel)?.also {
                fileDirectoryInteractor.onCancelUploadButtonClicked(it)
            }
        }
    }

    private fun bindFileIcon(holder: DirectoryViewHolder, item: FileUploadItemModel) {
        val mimeType = item.uploadParams.mimeType
        // A mime type with no known extension falls back to the empty string, and getValue throws
        // unless the map yields a value for that key too.
        val fileExtension = getFileExtension(mimeType) ?: ""
        val iconResId = (FileItemAdapter.fileExtensionMap.getValue(fileExtension)).toInt()
        holder.icon?.setImageDrawable(ViewUtil.getDrawable(context, iconResId, iconTintColor))
    }

    private fun bindFileState(holder: DirectoryViewHolder, item: FileUploadItemModel) {
        val state = fileManager.getFileState(item.uploadParams.guid)
        // With no progress entry for this guid, the bar shows 0; the stored value is truncated by
        // toInt.
        val progress = fileDirectoryAdapter.fileProgress[item.uploadParams.guid]?.toInt() ?: 0
        when (state) {
            FileState.Uploading -> {
                showLoadingState(holder, item, progress, true)
            }
            // Encrypted or Decrypted both mean the upload has finished; any other state leaves the
            // row as it is.
            FileState.Encrypted, FileState.Decrypted -> {
                showLoadingState(holder, item, 0, false)
            }
            else -> Unit
        }
    }

    private fun showLoadingState(
        holder: DirectoryViewHolder,
        item: FileUploadItemModel,
        progress: Int,
        fileUploading: Boolean = false
    ) {
        if (fileUploading) {
            holder.progressBar?.setVisible(true)
            // Max is set on every update from the item's Long maxProgress; with a max of 100 and
            // progress of 40, the bar shows 40 percent.
            holder.progressBar?.max = item.maxProgress.toInt()
            holder.progressBar?.progress = progress
        } else {
            // File uploaded. Show checkmark instead of cancel button;
            holder.progressBar?.progress = item.maxProgress.toInt()
            holder.cancelUploadButton?.setVisible(false)
            holder.uploadCompleteButton?.setVisible(true)
            holder.fileStatus?.setText(R.string.file_status_complete)
        }
    }
}
