/*
 * Shows saved-file rows in the saved items list, binding each SavedFileModel's name, size,
 * extension, uploader and rename or save info and current FileState into a SavedFileViewHolder.
 * Click listeners are attached once when a holder is created and look up the row's current model
 * through holder.adapterPosition, while long-click and options listeners are rebound on every full
 * bind so they follow savedItemsAdapter.deleteMode. A full bind redraws everything, but a partial
 * bind with a FILE_STATE payload redraws only the state views. Each state view ends by
 * reconnecting the file name's end constraint to whichever view then sits to its right.
 */
package com.selrofen.enterprise.chat.rooms

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.END
import androidx.constraintlayout.widget.ConstraintSet.START

import com.lanbetro.util.CoreUtils
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.enterprise.R
import com.selrofen.enterprise.messages.adapter.delegates.BaseAttachmentAdapter
import com.selrofen.enterprise.messages.model.MessagePartialUpdate
import com.selrofen.enterprise.util.ContextUtils
import com.selrofen.enterprise.util.downloadAttachment
import com.selrofen.enterprise.util.formatAsSize
import com.selrofen.enterprise.util.getVisible
import com.selrofen.enterprise.util.setVisible
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.files.FileManager
import com.selrofen.files.FileState

import timber.log.Timber

/**
 * Reads deleteMode, data and fileProgress from the owning savedItemsAdapter, so row appearance and
 * click behaviour always reflect that adapter's current state rather than anything stored here.
 */
class SavedFileAdapter(
        private val savedItemsAdapter: SavedItemsAdapter,
        private val savedItemInteractor: SavedItemInteractor,
        context: Context,
        fileManager: FileManager,
        private val containerLayout: Int = R.layout.layout_saved_item_container,
        private val contentLayout: Int = R.layout.layout_saved_item_content_file
) : BaseAttachmentAdapter<SavedFileViewHolder, SavedFileModel>(savedItemsAdapter, context, fileManager) {

    /**
     * Computed once per adapter from the context and used as the margin in every ConstraintSet
     * connection between the file name and the view to its right.
     */
    private val value8dp = ContextUtils.toDp(context, 8)

    /**
     * Click listeners are attached here, not in onBindViewHolder, so they are set once per holder
     * and must resolve the current item at click time instead of capturing a bound model.
     */
    override fun onCreateViewHolder(parent: ViewGroup): SavedFileViewHolder {
        val holder = SavedFileViewHolder(parent, containerLayout, contentLayout)
        bindClickListeners(holder)
        return holder
    }

    /**
     * An empty payload means a full bind; a non-empty payload is a partial update from the owning
     * adapter.
     */
    override fun onBindViewHolder(holder: SavedFileViewHolder, item: SavedFileModel, payload: List<Any>) {
        if (payload.isEmpty()) {
            bindLongClickListener(holder)
            bindFileInfo(holder, item)
            bindFileState(holder, item)
            bindFileOptions(holder, item)
        } else {
            // Each payload entry is cast to a List, so a non-list payload would throw a
            // ClassCastException; update types other than FILE_STATE are ignored.
            payload.forEach { list ->
                (list as List<*>).forEach { updateType ->
                    when (updateType) {
                        MessagePartialUpdate.FILE_STATE -> bindFileState(holder, item)
                    }
                }
            }
        }

    }

    /**
     * The row is looked up by adapterPosition at click time, and getOrNull plus the nullable cast
     * make the click do nothing when the position is no longer in data.
     */
    private fun bindClickListeners(holder: SavedFileViewHolder) {
        holder.fileContent?.setOnClickListener {
            if (!savedItemsAdapter.deleteMode) {
                (savedItemsAdapter.data.getOrNull(holder.adapterPosition) as SavedFileModel?)?.let { itemModel ->
                    val state = fileManager.getFileState(itemModel.metaData.guid)
                    // Tapping moves the file one step forward: it starts a download, decrypts an
                    // encrypted file, opens a decrypted one, or retries after a failure. Busy
                    // states such as Downloading fall to the else branch and only log.
                    when (state) {
                        FileState.NeedsDownload -> {
                            // The first download and the retry after FailedDownload call
                            // downloadAttachment with the same arguments except the last flag,
                            // false here and true below.
                            fileManager.downloadAttachment(context, itemModel.metaData, false)
                        }
                        FileState.Encrypted -> {
                            // FailedDecrypting below makes the same call, so a retry of decryption
                            // is the same as a first decryption.
                            startFileDecryption(itemModel.metaData, true)
                        }
                        FileState.Decrypted -> {
                            openFileExternally(itemModel.metaData)
                        }
                        FileState.FailedDownload -> {
                            fileManager.downloadAttachment(context, itemModel.metaData, true)
                        }
                        FileState.FailedDecrypting -> {
                            startFileDecryption(itemModel.metaData, true)
                        }
                        else -> {
                            Timber.d("Ignoring state: ${state.name}")
                        }
                    }
                }
            } else {
                // In delete mode the tap is handed to the row's itemView, so the whole row handles
                // it instead of the file action.
                holder.itemView.performClick()
            }
        }
    }

    /**
     * Rebound on each full bind because the listener depends on deleteMode; in delete mode it is
     * removed completely, so a long press on the file content has no handler of its own.
     */
    private fun bindLongClickListener(holder: SavedFileViewHolder) {
        if (savedItemsAdapter.deleteMode) {
            holder.fileContent?.setOnLongClickListener(null)
        } else {
            holder.fileContent?.setOnLongClickListener {
                // Checked again inside the listener because deleteMode can change after the
                // listener was attached without this row being rebound.
                if (!savedItemsAdapter.deleteMode) {
                    (savedItemsAdapter.data.getOrNull(holder.adapterPosition) as SavedFileModel?)?.let { itemModel ->
                        val state = fileManager.getFileState(itemModel.metaData.guid)
                        // Export is offered only once the file is on the device, whether still
                        // encrypted or already decrypted; every other state only logs.
                        when (state) {
                            FileState.Encrypted -> {
                                displayExportFileDialog(itemModel.metaData)
                            }
                            FileState.Decrypted -> {
                                displayExportFileDialog(itemModel.metaData)
                            }
                            else -> {
                                Timber.e("Ignoring state: ${state.name}")
                            }
                        }
                    }
                }
                // Returns true on every path, so the long press is consumed even when no dialog
                // opens.
                true
            }
        }
    }

    private fun bindFileOptions(holder: SavedFileViewHolder, item: SavedFileModel) {
        // The options button is hidden in delete mode, but its click listener is still reattached
        // with the item from this bind.
        holder.optionsButton?.setVisible(!savedItemsAdapter.deleteMode)
        holder.optionsButton?.setOnClickListener {
            savedItemInteractor.showFileOptions(holder, item)
        }
    }

    private fun bindFileInfo(holder: SavedFileViewHolder, item: SavedFileModel) {
        bindFileName(holder, item)
        // Sender name and time are shown only when both the uploader hash and the upload timestamp
        // are set and the user can be found; otherwise they become INVISIBLE, which keeps their
        // space in the layout.
        if (item.file.fileMetadata.hasUploadedByUser() && item.file.fileMetadata.hasUploadedTimestamp()) {
            val user = SelrofenUser.getUserWithServerIDHash(item.file.fileMetadata.uploadedByUser)
            if (user != null) {
                holder.senderNameText?.visibility = View.VISIBLE
                holder.senderTimeText?.visibility = View.VISIBLE
                holder.senderNameText?.text = user.primaryName
                holder.senderTimeText?.text = CoreUtils.formatTimestamp(item.file.fileMetadata.uploadedTimestamp, true, false)
            } else {
                holder.senderNameText?.visibility = View.INVISIBLE
                holder.senderTimeText?.visibility = View.INVISIBLE
            }
        } else {
            holder.senderNameText?.visibility = View.INVISIBLE
            holder.senderTimeText?.visibility = View.INVISIBLE
        }
        // Rename info wins over pin info: the pinned branch runs only when the modified user or
        // timestamp is missing, and the line is GONE when neither pair is complete or the user
        // cannot be found.
        if (item.file.fileMetadata.hasModifiedByUser() && item.file.fileMetadata.hasModifiedTimestamp()) {
            val renamedByUser = SelrofenUser.getUserWithServerIDHash(item.file.fileMetadata.modifiedByUser)
            if (renamedByUser != null) {
                val renamedByUserName = renamedByUser.primaryName
                holder.modifiedText?.visibility = View.VISIBLE
                val formattedTimestamp = CoreUtils.formatTimestamp(item.file.fileMetadata.modifiedTimestamp, true, false)
                // The lowercased text is used in both branches. For example, "Today" becomes
                // "today", matches R.string.today ignoring case, and selects the "renamed
                // today/yesterday" wording; any other date text goes into the "renamed by" wording
                // after the user name.
                val todayYesterday = formattedTimestamp.toLowerCase()
                if (todayYesterday.equals(context.getString(R.string.today), true) || todayYesterday.equals(context.getString(R.string.Yesterday), true)) {
                    holder.modifiedText?.text = context.getString(R.string.saved_items_renamed_today_yesterday, todayYesterday, renamedByUserName)
                } else {
                    holder.modifiedText?.text = context.getString(R.string.saved_items_renamed_by, renamedByUserName, todayYesterday)
                }
            } else {
                holder.modifiedText?.visibility = View.GONE
            }
        } else if (item.file.fileMetadata.hasPinnedByUser() && item.file.fileMetadata.hasPinnedTimestamp()) {
            val savedByUser = SelrofenUser.getUserWithServerIDHash(item.file.fileMetadata.pinnedByUser)
            if (savedByUser != null) {
                val savedByUserName = savedByUser.primaryName
                holder.modifiedText?.visibility = View.VISIBLE
                val formattedTimestamp = CoreUtils.formatTimestamp(item.file.fileMetadata.pinnedTimestamp, true, false)
                // Same today/yesterday test as the rename case, but with the saved wording and the
                // pinned timestamp.
                val todayYesterday = formattedTimestamp.toLowerCase()
                if (todayYesterday.equals(context.getString(R.string.today), true) || todayYesterday.equals(context.getString(R.string.Yesterday), true)) {
                    holder.modifiedText?.text = context.getString(R.string.saved_items_saved_today_yesterday, todayYesterday, savedByUserName)
                } else {
                    holder.modifiedText?.text = context.getString(R.string.saved_items_saved_by, savedByUserName, todayYesterday)
                }
            } else {
                holder.modifiedText?.visibility = View.GONE
            }
        } else {
            holder.modifiedText?.visibility = View.GONE
        }
        holder.fileSizeText?.text = item.metaData.size.formatAsSize()
        // The extension is what follows the last dot, uppercased: "report.final.pdf" gives "PDF".
        // A name with no dot leaves fileExtensionText unchanged.
        val ext = item.metaData.name.lastIndexOf(".")
        if (ext > -1) {
            holder.fileExtensionText?.text = item.metaData.name.substring(ext + 1).toUpperCase()
        }
    }

    private fun bindFileName(holder: SavedFileViewHolder, item: SavedFileModel) {
        holder.fileNameText?.text = item.metaData.name
    }

    private fun bindFileState(holder: SavedFileViewHolder, item: SavedFileModel) {
        val state = fileManager.getFileState(item.metaData.guid)
        // The progress comes from savedItemsAdapter.fileProgress by guid and is 0 when there is no
        // entry, so a transfer shows an empty bar until progress is first reported.
        val progress = savedItemsAdapter.fileProgress[item.metaData.guid]?.toInt() ?: 0
        when (state) {
            FileState.NeedsDownload -> {
                showNeedsDownloadState(holder)
            }
            FileState.Encrypted -> {
                showDownloadedState(holder)
            }
            FileState.Decrypted -> {
                showDownloadedState(holder)
            }
            FileState.FailedDownload -> {
                showErrorState(holder, state)
            }
            FileState.FailedDecrypting -> {
                showErrorState(holder, state)
            }
            // Only network transfers (Downloading, Uploading) show the horizontal progress bar;
            // Encrypting and Decrypting show only the spinner-style fileProgressBar.
            FileState.Downloading -> {
                showLoadingState(holder, item, state, progress, true)
            }
            FileState.Uploading -> {
                showLoadingState(holder, item, state, progress, true)
            }
            FileState.Encrypting -> {
                showLoadingState(holder, item, state, progress)
            }
            FileState.Decrypting -> {
                showLoadingState(holder, item, state, progress)
            }
            FileState.FailedEncrypting -> {
                showErrorState(holder, state)
            }
            FileState.FailedUpload -> {
                showErrorState(holder, state)
            }
            else -> {
                // No-op
            }
        }
    }

    // DOWNLOAD
    private fun showNeedsDownloadState(holder: SavedFileViewHolder) {
        holder.fileStatusIcon?.setVisible(false)
        holder.fileProgressBar?.setVisible(false)
        holder.fileExtensionText?.setVisible(true)
        if (!savedItemsAdapter.deleteMode) {
            holder.fileDownloadButton?.visibility = View.VISIBLE
        } else {
            holder.fileDownloadButton?.visibility = View.INVISIBLE
        }
        holder.fileActionText?.visibility = View.INVISIBLE
        holder.fileNetworkProgressBar?.setVisible(false)
        // The check on fileActionText guards the constraint change, but fileNameText and
        // fileDownloadButton are dereferenced with !!, so layouts that have fileActionText must
        // also contain those two views.
        if (holder.fileActionText != null) {
            // Cloning fileLayout keeps its current constraints; only the file name's end is moved
            // to the start of the download button, with value8dp as margin.
            val set = ConstraintSet()
            set.clone(holder.fileLayout)
            set.connect(holder.fileNameText!!.id, END, holder.fileDownloadButton!!.id, START, value8dp)
            set.applyTo(holder.fileLayout)
        }
    }

    // LOADING
    private fun showLoadingState(holder: SavedFileViewHolder, item: SavedFileModel, state: FileState, progress: Int, withHorizontalProgress: Boolean = false) {
        holder.fileStatusIcon?.setVisible(false)
        holder.fileExtensionText?.setVisible(false)
        holder.fileDownloadButton?.visibility = View.INVISIBLE
        if (!savedItemsAdapter.deleteMode) {
            holder.fileActionText?.visibility = View.VISIBLE
        } else {
            holder.fileActionText?.visibility = View.INVISIBLE
        }
        // Visibility is only changed when the bar is hidden, so repeated FILE_STATE updates during
        // a transfer only touch max and progress.
        if (holder.fileProgressBar?.getVisible() == false) {
            holder.fileProgressBar?.setVisible(true)
        }
        if (withHorizontalProgress) {
            if (holder.fileNetworkProgressBar?.getVisible() == false) {
                holder.fileNetworkProgressBar?.setVisible(true)
            }
            // The file size is the bar's maximum, so progress is read on the same scale: with size
            // 2000 and progress 500 the bar is a quarter full.
            holder.fileNetworkProgressBar?.max = item.metaData.size.toInt()
            holder.fileNetworkProgressBar?.progress = progress
        }
        when (state) {
            FileState.Downloading -> {
                holder.fileActionText?.text = context.getString(R.string.file_downloading)
            }
            FileState.Uploading -> {
                holder.fileActionText?.text = context.getString(R.string.file_uploading)
            }
            FileState.Encrypting -> {
                holder.fileActionText?.text = context.getString(R.string.file_encrypting)
            }
            FileState.Decrypting -> {
                holder.fileActionText?.text = context.getString(R.string.file_decrypting)
            }
            else -> {
                Timber.d("Ignoring state: $state")
            }
        }
        if (holder.fileActionText != null) {
            val set = ConstraintSet()
            set.clone(holder.fileLayout)
            // While loading, the name is constrained against the action text that shows
            // "downloading", "uploading" and the like.
            set.connect(holder.fileNameText!!.id, END, holder.fileActionText!!.id, START, value8dp)
            set.applyTo(holder.fileLayout)
        }
    }

    // ENCRYPTED, DECRYPTED
    private fun showDownloadedState(holder: SavedFileViewHolder) {
        // Both Encrypted and Decrypted show the same checkmark and "tap to open" text; the click
        // listener is what treats them differently.
        holder.fileStatusIcon?.setImageDrawable(ViewUtil.getDrawable(context, R.drawable.ic_file_checkmark, ViewUtil.getAttributeResID(context, R.attr.primary_1)))
        holder.fileStatusIcon?.setVisible(true)
        holder.fileProgressBar?.setVisible(false)
        holder.fileExtensionText?.setVisible(true)
        holder.fileDownloadButton?.visibility = View.INVISIBLE
        if (!savedItemsAdapter.deleteMode) {
            holder.fileActionText?.visibility = View.VISIBLE
        } else {
            // Unlike the other states, delete mode uses GONE here, so the action text takes no
            // space.
            holder.fileActionText?.visibility = View.GONE
        }
        holder.fileNetworkProgressBar?.setVisible(false)
        holder.fileActionText?.text = context.getString(R.string.file_tap_to_open)
        if (holder.fileActionText != null) {
            val set = ConstraintSet()
            set.clone(holder.fileLayout)
            set.connect(holder.fileNameText!!.id, END, holder.fileActionText!!.id, START, value8dp)
            set.applyTo(holder.fileLayout)
        }
    }

    // ERROR
    private fun showErrorState(holder: SavedFileViewHolder, state: FileState) {
        holder.fileProgressBar?.setVisible(false)
        // The extension text is hidden for failed download and failed decryption, where the error
        // icon is shown, and kept for failed encryption and upload, where no status icon is shown.
        holder.fileExtensionText?.setVisible(state != FileState.FailedDownload && state != FileState.FailedDecrypting)
        // The download button is visible only for FailedDownload outside delete mode, the one
        // error that a tap retries by downloading.
        holder.fileDownloadButton?.visibility = if (state == FileState.FailedDownload && !savedItemsAdapter.deleteMode) View.VISIBLE else View.INVISIBLE
        holder.fileNetworkProgressBar?.setVisible(false)
        if (state == FileState.FailedDownload || state == FileState.FailedDecrypting) {
            holder.fileStatusIcon?.setImageDrawable(ViewUtil.getDrawable(context, R.drawable.ic_error_outline_white_24dp, ViewUtil.getAttributeResID(context, R.attr.primary_1)))
            holder.fileStatusIcon?.setVisible(true)
        } else {
            holder.fileStatusIcon?.setVisible(false)
        }
        // Only a failed decryption gets visible action text, since tapping the row retries
        // decryption; every other error hides it.
        if (state == FileState.FailedDecrypting) {
            holder.fileActionText?.text = context.getString(R.string.file_tap_to_decrypt)
            if (!savedItemsAdapter.deleteMode) {
                holder.fileActionText?.visibility = View.VISIBLE
            } else {
                holder.fileActionText?.visibility = View.INVISIBLE
            }
        } else {
            holder.fileActionText?.visibility = View.INVISIBLE
        }
        if (holder.fileActionText != null) {
            val set = ConstraintSet()
            set.clone(holder.fileLayout)
            // In every error state the name is constrained against the download button, even when
            // that button is INVISIBLE. INVISIBLE still takes space, so the name stays clear of
            // that area.
            set.connect(holder.fileNameText!!.id, END, holder.fileDownloadButton!!.id, START, value8dp)
            set.applyTo(holder.fileLayout)
        }
    }
}
