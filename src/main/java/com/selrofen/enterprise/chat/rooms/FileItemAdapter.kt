/*
 * Binds file rows of a directory list to DirectoryViewHolder views as a delegate of
 * FileDirectoryAdapter. It fills in the name, uploader, size, date, icon and transfer state. A
 * full bind sets every field, while a partial bind carrying MessagePartialUpdate.FILE_STATE
 * refreshes only the state. The state comes from FileManager and the progress from the parent
 * adapter's fileProgress map. In move mode the text is greyed, no click listeners are attached,
 * the state is never bound and the options button is hidden. Clicks look up the row's current
 * model by binding position and pass its node to FileDirectoryInteractor.
 */
package com.selrofen.enterprise.chat.rooms

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import com.selrofen.enterprise.R
import com.selrofen.enterprise.adapters.DelegateAdapter
import com.selrofen.enterprise.messages.model.MessagePartialUpdate
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.util.formatAsSize
import com.selrofen.enterprise.util.getFileExtension
import com.selrofen.enterprise.util.getFormattedDate
import com.selrofen.enterprise.util.inflate
import com.selrofen.enterprise.util.setVisible
import com.selrofen.files.FileManager
import com.selrofen.files.FileState
import java.util.concurrent.TimeUnit

class FileItemAdapter(private val fileDirectoryAdapter: FileDirectoryAdapter,
                      private val fileDirectoryInteractor: FileDirectoryInteractor,
                      private val fileManager: FileManager,
                      private val context: Context,
                      private val isMoveAdapter: Boolean = false,
                      private val contentLayout: Int = R.layout.item_folder_file) :
        DelegateAdapter<DirectoryViewHolder, FileItemModel>(fileDirectoryAdapter) {

    /**
     * This is an attribute resource id rather than a colour, and it is passed to
     * ViewUtil.getDrawable to tint every file icon.
     */
    private val iconTintColor = ViewUtil.getAttributeResID(context, R.attr.file_icon_tint)

    private val nameActiveColor = ViewUtil.getAttributeColor(context, R.attr.primary_1)
    private val infoActiveColor = ViewUtil.getAttributeColor(context, R.attr.primary_4)

    private val textInactiveColor = ViewUtil.getAttributeColor(context, R.attr.outline)

    /**
     * Move mode draws both the name and the info text in the same outline colour.
     */
    private val nameTextColor: Int = if (isMoveAdapter) textInactiveColor else nameActiveColor
    private val infoTextColor: Int = if (isMoveAdapter) textInactiveColor else infoActiveColor

    override fun onCreateViewHolder(parent: ViewGroup): DirectoryViewHolder {
        // Listeners are attached once per holder, and they resolve the item when clicked, so a
        // recycled holder never acts on the item it was first bound to.
        return DirectoryViewHolder(parent.inflate(contentLayout)).also {
            bindClickListeners(it)
        }
    }

    override fun onBindViewHolder(holder: DirectoryViewHolder, item: FileItemModel, payload: List<Any>) {
        if (payload.isEmpty()) {
            holder.name?.text = item.metaData.name
            bindFileUploaderName(holder, item)
            holder.size?.text = item.metaData.size.formatAsSize()
            holder.date?.text = getDateModifiedOrCreated(item)

            holder.name?.setTextColor(nameTextColor)
            holder.size?.setTextColor(infoTextColor)
            holder.date?.setTextColor(infoTextColor)

            // Resets any progress UI left over from a recycled row before bindFileState may show
            // it again.
            hideLoadingState(holder)
            if (!isMoveAdapter) {
                bindFileState(holder, item)
            }
            // This must run after hideLoadingState, which always makes the options button visible.
            holder.optionsButton?.setVisible(!isMoveAdapter)
            bindFileIcon(holder, item)
        } else {
            payload.forEach {
                (it as List<*>).forEach {
                    when (it) {
                        // A partial update leaves the text, colours and icon untouched.
                        MessagePartialUpdate.FILE_STATE -> if (!isMoveAdapter) {
                            bindFileState(holder, item)
                        }
                    }
                }
            }
        }
    }

    private fun bindFileUploaderName(holder: DirectoryViewHolder, item: FileItemModel) {
        val attachmentUploader = item.metaData.uploader
        if (attachmentUploader != null) {
            holder.uploaderName?.setVisible(true)
            // The divider is shown only together with an uploader name.
            holder.firstDivider?.setVisible(true)
            holder.uploaderName?.text = attachmentUploader.getPrimaryName()
        } else {
            holder.uploaderName?.setVisible(false)
            holder.firstDivider?.setVisible(false)
            // The text is cleared so that a recycled view does not keep the previous row's
            // uploader.
            holder.uploaderName?.setText("")
        }
    }

    private fun bindFileState(holder: DirectoryViewHolder, item: FileItemModel) {
        // The GUID keys both the FileManager state lookup and the fileProgress map.
        val fileId = item.file.file.getFileMetadata().getGuid()
        val state = fileManager.getFileState(fileId)
        // When no progress has been recorded for this file, the bar starts at 0.
        val progress = fileDirectoryAdapter.fileProgress[fileId]?.toInt() ?: 0
        when (state) {
            // Only these four in-progress states show a progress bar. Every other state, failures
            // included, goes to hideLoadingState so that a failure can still show its text.
            FileState.Uploading, FileState.Downloading, FileState.Encrypting, FileState.Decrypting -> {
                showLoadingState(holder, item, progress, state)
            }
            else -> hideLoadingState(holder, state)
        }
    }

    private fun showLoadingState(holder: DirectoryViewHolder, item: FileItemModel, progress: Int, status: FileState) {
        holder.fileStatus?.visibility = View.VISIBLE
        holder.size?.setVisible(false)
        holder.date?.setVisible(false)

        holder.progressBar?.setVisible(true)
        // Progress is measured against the file size. For example, a size of 2000 with progress
        // 500 fills a quarter of the bar.
        holder.progressBar?.max = item.metaData.size.toInt()
        holder.progressBar?.progress = progress

        val statusText = getStatusText(status)
        statusText?.let { holder.fileStatus?.setText(it) }
        // getStatusText returns a string for all four in-progress states, so the status is visible
        // whenever this path is taken.
        holder.fileStatus?.visibility = if (statusText == null) View.GONE else View.VISIBLE
    }

    @StringRes
    private fun getStatusText(state: FileState): Int? = when (state) {
        FileState.Uploading -> R.string.file_status_uploading
        FileState.Downloading -> R.string.file_status_downloading
        FileState.Encrypting -> R.string.file_encrypting
        FileState.Decrypting -> R.string.file_decrypting
        FileState.FailedDownload -> R.string.file_status_download_failed
        FileState.FailedDecrypting -> R.string.file_status_failed_decrypting
        FileState.FailedEncrypting -> R.string.file_status_failed_encrypting
        else -> null
    }

    /**
     * There is no else branch, so any new FileState value must be added here for the when to stay
     * exhaustive.
     */
    private fun isError(state: FileState): Boolean = when (state) {
        FileState.Uploading,
        FileState.Downloading,
        FileState.Encrypting,
        FileState.Decrypting,
        FileState.NeedsDownload,
        FileState.Encrypted,
        FileState.Decrypted -> false
        FileState.FailedDownload,
        FileState.FailedDecrypting,
        FileState.FailedEncrypting,
        FileState.FailedUpload -> true
    }

    /**
     * Calling this with no state, as a full bind does, resets the row to idle with no status text.
     */
    fun hideLoadingState(holder: DirectoryViewHolder, state: FileState? = null) {
        holder.size?.setVisible(true)
        holder.date?.setVisible(true)
        // This runs even in move mode, and onBindViewHolder hides the button again afterwards.
        holder.optionsButton?.setVisible(true)
        holder.progressBar?.setVisible(false)
        holder.progressBar?.progress = 0
        holder.uploadCompleteButton?.visibility = View.GONE

        holder.fileStatus?.visibility = View.GONE
        // Only failure states keep a visible status text
        val statusText = state?.let { getStatusText(it) }
        // Status text is shown only for states that are both errors and have a string.
        // FailedDownload shows its text, but FailedUpload has no string, so its status stays
        // hidden.
        val isError = statusText != null && state != null && isError(state)
        if (isError) {
            holder.fileStatus?.setText(statusText!!)
        }
        holder.fileStatus?.visibility = if (isError) View.VISIBLE else View.GONE
    }

    private fun bindClickListeners(holder: DirectoryViewHolder) {
        if (!isMoveAdapter) {
            holder.itemLayout?.setOnClickListener { _ ->
                val node = (fileDirectoryAdapter.data.getOrNull(holder.bindingAdapterPosition) as? FileItemModel)?.file
                if (node != null) {
                    fileDirectoryInteractor.onDirectoryItemClicked(node, holder.optionsButton)
                }
            }

            // The tapped view is passed on together with the node.
            holder.optionsButton?.setOnClickListener { v ->
                val node = (fileDirectoryAdapter.data.getOrNull(holder.bindingAdapterPosition) as? FileItemModel)?.file
                if (node != null) {
                    fileDirectoryInteractor.onOptionsButtonClicked(v, node)
                }
            }
        }
    }

    private fun getDateModifiedOrCreated(item: FileItemModel): String {
        // The modified timestamp takes priority, then the pinned timestamp, and the uploaded
        // timestamp is used only when neither of the others is present.
        val date = when {
            item.file.file.getFileMetadata().hasModifiedTimestamp() ->
                item.file.file.getFileMetadata().getModifiedTimestamp()
            item.file.file.getFileMetadata().hasPinnedTimestamp() ->
                item.file.file.getFileMetadata().getPinnedTimestamp()
            else ->
                item.file.file.getFileMetadata().getUploadedTimestamp()
        }

        // Timestamps are read as seconds and formatted with DATE_PATTERN.
        return date.getFormattedDate(context, DATE_PATTERN, TimeUnit.SECONDS)
    }

    private fun bindFileIcon(holder: DirectoryViewHolder, item: FileItemModel) {
        val mimetype = item.file.file.getFileMetadata().getMimetype()
        // A mimetype with no known extension yields the empty string, which falls through to the
        // default icon.
        val extension: String = getFileExtension(mimetype) ?: ""
        // getValue uses the withDefault fallback instead of throwing. For example, "docx" maps to
        // the docx icon, while "webp" maps to default_file_icon.
        val icon = fileExtensionMap.getValue(extension)
        holder.icon?.setImageDrawable(ViewUtil.getDrawable(context, icon, iconTintColor))
    }

    companion object {
        const val DATE_PATTERN = "MM/dd/yy"

        /**
         * Keys are lowercase extensions without a dot, and a key must match exactly to get its
         * icon.
         */
        val fileExtensionMap =
            mapOf(
                "ai" to R.drawable.ai_file_icon,
                "avi" to R.drawable.avi_file_icon,
                "bmp" to R.drawable.bmp_file_icon,
                "csv" to R.drawable.csv_file_icon,
                "doc" to R.drawable.doc_file_icon,
                "docx" to R.drawable.docx_file_icon,
                "eps" to R.drawable.eps_file_icon,
                "gif" to R.drawable.gif_file_icon,
                "html" to R.drawable.html_file_icon,
                "ppt" to R.drawable.ppt_file_icon,
                "pptx" to R.drawable.pptx_file_icon,
                "jpg" to R.drawable.jpg_file_icon,
                "key" to R.drawable.key_file_icon,
                "pdf" to R.drawable.pdf_file_icon,
                "mov" to R.drawable.mov_file_icon,
                "mp3" to R.drawable.mp3_file_icon,
                "mp4" to R.drawable.mp4_file_icon,
                "png" to R.drawable.png_file_icon,
                "psd" to R.drawable.psd_file_icon,
                "pub" to R.drawable.pub_file_icon,
                "raw" to R.drawable.raw_file_icon,
                "tiff" to R.drawable.tiff_file_icon,
                "txt" to R.drawable.txt_file_icon,
                "wav" to R.drawable.wav_file_icon,
                "wmv" to R.drawable.wmv_file_icon,
                "xls" to R.drawable.xls_file_icon,
                "xlsx" to R.drawable.xlsx_file_icon,
                "zip" to R.drawable.zip_file_icon
            ).withDefault {
                R.drawable.default_file_icon
            }
    }
}
