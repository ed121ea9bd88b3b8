/*
 * Renders saved-photo rows in a saved-items list, and the file manager's state for each photo's
 * attachment guid decides what a row shows. onCreateViewHolder attaches the tap handlers once per
 * holder. onBindViewHolder does a full bind when the payload is empty; otherwise it only refreshes
 * the photo state for FILE_STATE partial updates. bindPhotoState maps each FileState to a loading,
 * completed or error view, and starts a download or decryption for NeedsDownload and Encrypted.
 * Handlers read the row's model from savedItemsAdapter.data by adapter position, and they check
 * deleteMode on the parent adapter when the event fires.
 */
package com.selrofen.enterprise.chat.rooms

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.lanbetro.config.SelrofenConfig
import com.lanbetro.util.CoreUtils
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.enterprise.R
import com.selrofen.enterprise.messages.adapter.delegates.BaseAttachmentAdapter
import com.selrofen.enterprise.messages.model.MessagePartialUpdate
import com.selrofen.enterprise.util.formatAsSize
import com.selrofen.enterprise.util.downloadAttachment
import com.selrofen.enterprise.util.loadImageAttachmentPreview
import com.selrofen.enterprise.util.visible
import com.selrofen.enterprise.util.SelrofenUtil
import com.selrofen.files.FileManager
import com.selrofen.files.FileState
import timber.log.Timber
import java.util.Locale

class SavedPhotoAdapter(
    private val savedItemsAdapter: SavedItemsAdapter,
    private val savedItemInteractor: SavedItemInteractor,
    context: Context,
    fileManager: FileManager,
    private val containerLayout: Int = R.layout.layout_saved_item_container,
    private val contentLayout: Int = R.layout.layout_saved_item_content_photo
) :
    BaseAttachmentAdapter<SavedPhotoViewHolder, SavedPhotoModel>(
        savedItemsAdapter,
        context,
        fileManager
    ) {

    override fun onCreateViewHolder(parent: ViewGroup): SavedPhotoViewHolder {
        // Tap handlers are set once, at creation. Holders are reused for other rows, so the
        // handlers look up the current model by position instead of capturing one.
        return SavedPhotoViewHolder(parent, containerLayout, contentLayout).also { holder ->
            bindClickListeners(holder)
        }
    }

    override fun onBindViewHolder(
        holder: SavedPhotoViewHolder,
        item: SavedPhotoModel,
        payload: List<Any>
    ) {
        // An empty payload means a full bind. A non-empty payload rebinds only what its update
        // keys name.
        if (payload.isEmpty()) {
            // The long-click listener depends on deleteMode at bind time, so it is rebound on
            // every full bind.
            bindLongClickListener(holder)
            bindPhotoState(holder, item)
            bindFileName(holder, item)
            bindFileOptions(holder, item)
        } else {
            // Each payload entry is cast to a List, so a payload that is not a list throws. Keys
            // other than FILE_STATE are ignored. For example, a payload of [[FILE_STATE]]
            // refreshes only the photo view and leaves the name, sender and options as they were.
            payload.map { it as List<*> }.forEach { list ->
                list.forEach {
                    when (it) {
                        MessagePartialUpdate.FILE_STATE -> {
                            bindPhotoState(holder, item)
                        }
                    }
                }
            }
        }
    }

    private fun bindClickListeners(holder: SavedPhotoViewHolder) {
        holder.imageErrorView?.setOnClickListener {
            if (!savedItemsAdapter.deleteMode) {
                // adapterPosition is negative while the holder is not bound to a row, for example
                // during removal. The tap is dropped then.
                if (holder.adapterPosition < 0) return@setOnClickListener
                // The cast assumes the row at this position is a SavedPhotoModel. Any other row
                // type throws here.
                val model = savedItemsAdapter.data[holder.adapterPosition] as SavedPhotoModel
                val fileState = fileManager.getFileState(model.metaData.guid)
                // Only the two failure states with a retry path act on a tap: download again, or
                // decrypt again. FailedUpload and FailedEncrypting also show the error view, but a
                // tap on it only logs.
                when (fileState) {
                    FileState.FailedDownload -> {
                        fileManager.downloadAttachment(context, model.metaData, true)
                    }
                    FileState.FailedDecrypting -> {
                        startFileDecryption(model.metaData, false)
                    }
                    else -> {
                        Timber.e("Error clicked while in state: ${fileState.name}")
                    }
                }
            }
        }
        holder.photoContainer?.setOnClickListener {
            if (!savedItemsAdapter.deleteMode) {
                if (holder.adapterPosition < 0) return@setOnClickListener
                val model = savedItemsAdapter.data[holder.adapterPosition] as SavedPhotoModel
                val fileState = fileManager.getFileState(model.metaData.guid)
                when (fileState) {
                    // Only the states that showCompletedState renders open the attachment.
                    FileState.Uploading, FileState.Decrypted -> {
                        displayAttachment(model.metaData)
                    }
                    else -> {
                        Timber.d("Ignoring state: ${fileState.name}")
                    }
                }
            } else {
                // In delete mode the tap is passed on to the row's itemView, so tapping the photo
                // acts like tapping the whole row.
                holder.itemView.performClick()
            }
        }
    }

    private fun bindLongClickListener(holder: SavedPhotoViewHolder) {
        // In delete mode the listener is removed, so no long-press export is offered.
        if (savedItemsAdapter.deleteMode) {
            holder.photoContainer?.setOnLongClickListener(null)
        } else {
            holder.photoContainer?.setOnLongClickListener {
                // deleteMode is checked again because it can change after this bind, without a
                // rebind removing the listener.
                if (!savedItemsAdapter.deleteMode) {
                    if (holder.adapterPosition < 0) return@setOnLongClickListener true
                    val model = savedItemsAdapter.data[holder.adapterPosition] as SavedPhotoModel
                    displayExportFileDialog(model.metaData)
                }
                // Returning true consumes the long press even when nothing is shown.
                true
            }
        }
    }

    private fun bindFileOptions(
        holder: SavedPhotoViewHolder,
        item: SavedPhotoModel
    ) {
        // The options button is hidden in delete mode, but its listener is still set.
        holder.optionsButton?.visible = !savedItemsAdapter.deleteMode
        holder.optionsButton?.setOnClickListener {
            // The item is captured at bind time, unlike the other handlers, which look it up by
            // position.
            savedItemInteractor.showPhotoOptions(holder, item)
        }
    }

    private fun bindFileName(
        holder: SavedPhotoViewHolder,
        photoModel: SavedPhotoModel
    ) {
        val name = photoModel.metaData.name
        holder.imageFileName?.text = name
        holder.imageFileSize?.text = photoModel.metaData.size.formatAsSize()
        // The sender line needs the uploader, the timestamp and a resolvable user. If any is
        // missing, it is made INVISIBLE rather than GONE, so the row keeps its height.
        if (photoModel.file.fileMetadata.hasUploadedByUser() && photoModel.file.fileMetadata.hasUploadedTimestamp()) {
            val uploadedByUserServerSelrofenId =
                SelrofenUser.getUserWithServerIDHash(photoModel.file.fileMetadata.uploadedByUser)
            if (uploadedByUserServerSelrofenId != null) {
                holder.senderNameText?.visibility = View.VISIBLE
                holder.senderTimeText?.visibility = View.VISIBLE
                holder.senderNameText?.text = uploadedByUserServerSelrofenId.primaryName
                val timestamp = CoreUtils.formatTimestamp(
                    photoModel.file.fileMetadata.uploadedTimestamp, true, false
                )
                holder.senderTimeText?.text = timestamp
            } else {
                holder.senderNameText?.visibility = View.INVISIBLE
                holder.senderTimeText?.visibility = View.INVISIBLE
            }
        } else {
            holder.senderNameText?.visibility = View.INVISIBLE
            holder.senderTimeText?.visibility = View.INVISIBLE
        }

        // "Modified" information takes precedence over "pinned". Only one of them is shown, and if
        // neither applies the line is GONE.
        if (photoModel.file.fileMetadata.hasModifiedByUser() && photoModel.file.fileMetadata.hasModifiedTimestamp()) {
            val modifiedByUserServerSelrofenId =
                SelrofenUser.getUserWithServerIDHash(photoModel.file.fileMetadata.modifiedByUser)
            if (modifiedByUserServerSelrofenId != null) {
                holder.modifiedText?.visibility = View.VISIBLE
                val renameString = modifiedByUserServerSelrofenId.primaryName
                // The timestamp is lowercased and then compared, ignoring case, with the localized
                // today and yesterday labels.
                val timestamp = CoreUtils.formatTimestamp(
                    photoModel.file.fileMetadata.modifiedTimestamp, true, false
                ).lowercase(Locale.getDefault())
                // Relative days use the today/yesterday string with the timestamp argument first.
                // Other dates use the "by" string with the user's name first.
                if (timestamp.equals(context.getString(R.string.today), true)
                    || timestamp.equals(context.getString(R.string.Yesterday), true)
                ) {
                    holder.modifiedText?.text =
                        context.getString(
                            R.string.saved_items_renamed_today_yesterday,
                            timestamp,
                            renameString
                        )
                } else {
                    holder.modifiedText?.text =
                        context.getString(
                            R.string.saved_items_renamed_by,
                            renameString,
                            timestamp
                        )
                }
            } else {
                holder.modifiedText?.visibility = View.GONE
            }
        } else if (photoModel.file.fileMetadata.hasPinnedByUser() && photoModel.file.fileMetadata.hasPinnedTimestamp()) {
            // This is the same pattern as the modified branch, but with the pinning user, the
            // pinned timestamp and the saved_items_saved strings.
            val modifiedByUserServerSelrofenId =
                SelrofenUser.getUserWithServerIDHash(photoModel.file.fileMetadata.pinnedByUser)
            if (modifiedByUserServerSelrofenId != null) {
                holder.modifiedText?.visibility = View.VISIBLE
                val renameString = modifiedByUserServerSelrofenId.primaryName
                val timestamp = CoreUtils.formatTimestamp(
                    photoModel.file.fileMetadata.pinnedTimestamp, true, false
                ).lowercase(Locale.getDefault())
                if (timestamp.equals(context.getString(R.string.today), true)
                    || timestamp.equals(context.getString(R.string.Yesterday), true)
                ) {
                    holder.modifiedText?.text = context.getString(
                        R.string.saved_items_saved_today_yesterday,
                        timestamp,
                        renameString
                    )
                } else {
                    holder.modifiedText?.text = context.getString(
                        R.string.saved_items_saved_by,
                        renameString,
                        timestamp
                    )
                }
            } else {
                holder.modifiedText?.visibility = View.GONE
            }
        } else {
            holder.modifiedText?.visibility = View.GONE
        }
    }

    private fun bindPhotoState(
        holder: SavedPhotoViewHolder,
        photoModel: SavedPhotoModel
    ) {
        // Failed states show the error view, and Uploading and Decrypted show the image. The
        // in-progress states, NeedsDownload and Encrypted show the loading view. Unlisted states
        // leave the views as they were.
        when (fileManager.getFileState(photoModel.metaData.guid)) {
            FileState.FailedDownload -> {
                showErrorState(holder)
            }
            FileState.FailedDecrypting -> {
                showErrorState(holder)
            }
            FileState.Uploading -> {
                showCompletedState(holder, photoModel)
            }
            FileState.Decrypted -> {
                showCompletedState(holder, photoModel)
            }
            FileState.NeedsDownload -> {
                showLoadingState(holder)
                // When files are disabled, the row stays in the loading state and no download
                // starts.
                if (SelrofenConfig.areFilesEnabled()) {
                    // This runs on every bind that sees NeedsDownload, so repeated binds before
                    // the state changes request the download again.
                    fileManager.downloadAttachment(context, photoModel.metaData, true)
                }
            }
            FileState.Downloading -> {
                showLoadingState(holder)
            }
            FileState.Encrypting -> {
                showLoadingState(holder)
            }
            FileState.Decrypting -> {
                showLoadingState(holder)
            }
            FileState.Encrypted -> {
                showLoadingState(holder)
                // Decryption is started from bind. A later FILE_STATE update rebinds the row into
                // its new state.
                startFileDecryption(photoModel.metaData, false)
            }
            FileState.FailedEncrypting -> {
                showErrorState(holder)
            }
            FileState.FailedUpload -> {
                showErrorState(holder)
            }
            else -> {
                // Do Nothing
            }
        }
    }

    private fun showLoadingState(holder: SavedPhotoViewHolder) {
        holder.photoContainer?.isEnabled = false
        holder.imageContentView?.visible = false
        holder.imageErrorView?.visible = false
        if (holder.imageLoadingView?.visible == false) {
            holder.imageLoadingView?.visible = true
        }
    }

    private fun showCompletedState(
        holder: SavedPhotoViewHolder,
        photoModel: SavedPhotoModel
    ) {
        holder.photoContainer?.isEnabled = true
        holder.imageContentView?.visible = true
        holder.imageErrorView?.visible = false
        // The loading view stays up until the image view has a drawable. The preview loader also
        // receives the loading view.
        holder.imageLoadingView?.visible = holder.imageContentView?.drawable == null
        // Dimensions are scaled with a bound of 1024, which is the same value passed to the
        // preview loader.
        val scaledDimensions = SelrofenUtil.getScaledImageDimension(
            photoModel.metaData.width, photoModel.metaData.height,
            1024L
        )
        holder.imageContentView?.layoutParams = holder.imageContentView?.layoutParams?.apply {
            // A non-positive scaled size, such as one from missing metadata, falls back to
            // WRAP_CONTENT for that axis.
            width = if (scaledDimensions.x > 0) scaledDimensions.x else ViewGroup.LayoutParams.WRAP_CONTENT
            height = if (scaledDimensions.y > 0) scaledDimensions.y else ViewGroup.LayoutParams.WRAP_CONTENT
        }
        holder.imageContentView?.loadImageAttachmentPreview(
            photoModel.metaData, 1024L,
            holder.imageLoadingView
        )
    }

    private fun showErrorState(holder: SavedPhotoViewHolder) {
        // Disabling the container makes photo taps ignored while in error. Retries go through the
        // error view's own handler.
        holder.photoContainer?.isEnabled = false
        holder.imageContentView?.visible = false
        holder.imageErrorView?.visible = true
        holder.imageLoadingView?.visible = false
    }

}
