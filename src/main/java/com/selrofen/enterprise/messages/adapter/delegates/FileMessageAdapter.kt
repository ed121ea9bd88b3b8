/*
 * Binds chat messages that carry a file attachment, showing the file name with search
 * highlighting, its size and extension, and a status area driven by the file's current state. The
 * state is read from fileManager by the metadata guid, and progress comes from
 * messageAdapter.fileProgress under the same guid. Each state is routed to one show method that
 * sets every status view's visibility. A full bind (empty payload) writes both info and state,
 * while partial binds refresh only the state or the name. Click listeners are attached once per
 * holder and look up the model at tap time, so a recycled holder acts on whatever item it
 * currently shows.
 */
package com.selrofen.enterprise.messages.adapter.delegates

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

import com.selrofen.enterprise.R
import com.selrofen.enterprise.chat.ChatAdapter
import com.selrofen.enterprise.messages.adapter.MessageAdapter
import com.selrofen.enterprise.messages.model.FileMessageModel
import com.selrofen.enterprise.messages.model.MessagePartialUpdate
import com.selrofen.enterprise.messages.viewholder.FileMessageViewHolder
import com.selrofen.enterprise.util.StringUtils
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.util.downloadAttachment
import com.selrofen.enterprise.util.formatAsSize
import com.selrofen.enterprise.util.visible
import com.selrofen.files.FileManager
import com.selrofen.files.FileState

import timber.log.Timber

/**
 * Delegate adapter for message with attached file.
 *
 */
class FileMessageAdapter(
    private val messageAdapter: MessageAdapter,
    context: Context,
    fileManager: FileManager,
    @LayoutRes private val containerLayout: Int = R.layout.layout_message_chat_bubble,
    @LayoutRes private val contentLayout: Int = R.layout.layout_message_content_file
) : BaseAttachmentAdapter<FileMessageViewHolder, FileMessageModel>(messageAdapter, context, fileManager) {
    /**
     * Resolved once from the theme when the adapter is built and reused for every name bind, full
     * or partial.
     */
    private val highlightColor = ViewUtil.getAttributeColor(context, R.attr.search_highlight_color)

    /**
     * Listeners are set here rather than in onBindViewHolder so each holder gets them only once,
     * not again on every rebind.
     */
    override fun onCreateViewHolder(parent: ViewGroup): FileMessageViewHolder = FileMessageViewHolder(parent, containerLayout, contentLayout)
            .also {
                bindClickListeners(it)
            }

    override fun onBindViewHolder(holder: FileMessageViewHolder, item: FileMessageModel, payload: List<Any>) {
        // Each non-empty payload element is cast to List<*>, so a payload that is not a list
        // throws. Partial types other than FILE_STATE and SEARCH_TERM are ignored.
        if (payload.isEmpty()) {
            bindFileInfo(holder, item)
            bindFileState(holder, item)
        } else {
            payload.forEach {
                (it as List<*>).forEach { partialType ->
                    when (partialType) {
                        MessagePartialUpdate.FILE_STATE -> bindFileState(holder, item)
                        MessagePartialUpdate.SEARCH_TERM -> bindFileName(holder, item)
                    }
                }

            }
        }

        // Runs on every bind, including partial ones, so the description and accessibility action
        // always match the current item.
        holder.fileLayout?.apply {
            contentDescription = item.metaData.name
            with(ViewUtil) { replaceAccessibilityAction(context.getString(R.string.accessibility_action_open_file)) }
        }
    }

    private fun bindClickListeners(holder: FileMessageViewHolder) {
        // Tap and long-press handlers are installed only inside a ChatAdapter; in any other
        // adapter the bubble has no listeners from this class.
        if (adapter is ChatAdapter) {
            // download the file if the user taps on the message bubble, or decrypt/open it if it's already
            // downloaded
            holder.messageContent.setOnClickListener {
                // A holder that is being removed or is not yet laid out has no position, and
                // indexing data with it would fail.
                if (holder.adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                with(messageAdapter.data[holder.adapterPosition] as FileMessageModel) {
                    val fileState = fileManager.getFileState(metaData.guid)
                    // The tap action depends on the state at tap time; for example, an Encrypted
                    // file is decrypted, and a Decrypted one is opened. The failed download passes
                    // true where the first download passes false. The in-progress states and any
                    // others are only logged.
                    when (fileState) {
                        FileState.NeedsDownload -> fileManager.downloadAttachment(context, metaData, false)
                        FileState.Encrypted -> startFileDecryption(metaData, true)
                        FileState.Decrypted -> openFileExternally(metaData)
                        FileState.FailedDownload -> fileManager.downloadAttachment(context, metaData, true)
                        FileState.FailedDecrypting -> startFileDecryption(metaData, true)
                        else -> Timber.d("Ignoring state: ${fileState.name}")
                    }
                }
            }

            // for files that exist in any state on the disk, allow exporting the message
            holder.messageContent.setOnLongClickListener {
                // Returns false without a position, so the long press is not consumed.
                if (holder.adapterPosition == RecyclerView.NO_POSITION) return@setOnLongClickListener false
                with(messageAdapter.data[holder.adapterPosition] as FileMessageModel) {
                    val fileState = fileManager.getFileState(metaData.guid)
                    when (fileState) {
                        FileState.Encrypted -> displayExportFileDialog(metaData)
                        FileState.Decrypted -> displayExportFileDialog(metaData)
                        else -> Timber.d("Ignoring state: ${fileState.name}")
                    }
                }
                // Once the position is valid, the long press is consumed in every state, even when
                // the state was only logged.
                true
            }
        }
    }

    private fun bindFileInfo(holder: FileMessageViewHolder, item: FileMessageModel) {
        bindFileName(holder, item)
        holder.fileSizeText?.text = item.metaData.size.formatAsSize()

        // Split the extension out of the file name
        val dotIndex = item.metaData.name.lastIndexOf(".")
        if (dotIndex > -1) {
            holder.fileExtensionText?.text = item.metaData.name.substring(dotIndex + 1).toUpperCase()
            holder.fileContainerExtension?.text = item.metaData.name.substring(dotIndex + 1)
                    .toUpperCase()
        }
    }

    /**
     * Also serves the SEARCH_TERM partial update, so a changed search term re-highlights the name
     * without touching the state views.
     */
    private fun bindFileName(holder: FileMessageViewHolder, item: FileMessageModel) {
        holder.fileNameText?.text = StringUtils.highlightText(
            text = item.metaData.name,
            context = messageAdapter.context,
            selfUser = selfUser,
            highlightColor = highlightColor,
            mentions = emptyList(),
            searchTerm = messageAdapter.searchTerm
        )
    }

    private fun bindFileState(holder: FileMessageViewHolder, item: FileMessageModel) {
        val state = fileManager.getFileState(item.metaData.guid)
        // With no progress entry for the guid, progress is 0, and toInt drops any fraction.
        val progress = messageAdapter.fileProgress[item.metaData.guid]?.toInt() ?: 0

        // Any state not listed leaves the status views as the previous bind left them.
        when (state) {
            FileState.NeedsDownload -> showNeedsDownloadState(holder)
            FileState.Downloading -> showLoadingState(holder, item, state, progress, withHorizontalProgress = true)
            FileState.Encrypting -> showLoadingState(holder, item, state, progress)
            FileState.Uploading -> showLoadingState(holder, item, state, progress, withHorizontalProgress = true)
            FileState.FailedDecrypting -> showErrorState(holder, state)
            FileState.FailedDownload -> showErrorState(holder, state)
            FileState.FailedEncrypting -> showErrorState(holder, state)
            FileState.FailedUpload -> showErrorState(holder, state)
            FileState.Encrypted -> showDownloadedState(holder)
            FileState.Decrypted -> showDownloadedState(holder)
            FileState.Decrypting -> showLoadingState(holder, item, state, progress)
            else -> {}
        }
    }

    /**
     * Only the download button and the extension are shown. The action text is INVISIBLE, so it
     * keeps its space in the layout.
     */
    private fun showNeedsDownloadState(holder: FileMessageViewHolder) {
        holder.fileStatusIcon?.visible = false
        holder.fileProgressBar?.visible = false
        holder.fileExtensionText?.visible = true
        holder.fileDownloadButton?.visibility = View.VISIBLE
        holder.fileActionText?.visibility = View.INVISIBLE
        holder.fileNetworkProgressBar?.visible = false
    }

    /**
     * Only Downloading and Uploading pass withHorizontalProgress, so Encrypting and Decrypting
     * show the indeterminate bar alone.
     */
    private fun showLoadingState(holder: FileMessageViewHolder, item: FileMessageModel, state: FileState, progress: Int, withHorizontalProgress: Boolean = false) {
        holder.fileStatusIcon?.visible = false
        holder.fileExtensionText?.visible = false
        holder.fileDownloadButton?.visibility = View.INVISIBLE
        holder.fileActionText?.visibility = View.VISIBLE

        if (holder.fileProgressBar?.visible == false) {
            holder.fileProgressBar?.visible = true
        }

        if (withHorizontalProgress) {
            if (holder.fileNetworkProgressBar?.visible == false) {
                holder.fileNetworkProgressBar?.visible = true
            }
            // The bar's max is the file size and its progress is the fileProgress value. For
            // example, size 2000 with progress 500 fills a quarter of the bar.
            holder.fileNetworkProgressBar?.max = item.metaData.size.toInt()
            holder.fileNetworkProgressBar?.progress = progress
        }

        // This sets the label for the four loading states. bindFileState routes no other state
        // here, so the else branch only logs.
        when (state) {
            FileState.Downloading -> {
                holder.fileActionText?.text = context.getString(R.string.file_downloading)
            }
            FileState.Encrypting -> {
                holder.fileActionText?.text = context.getString(R.string.file_encrypting)
            }
            FileState.Uploading -> {
                holder.fileActionText?.text = context.getString(R.string.file_uploading)
            }
            FileState.Decrypting -> {
                holder.fileActionText?.text = context.getString(R.string.file_decrypting)
            }
            else -> Timber.d("Ignoring state: ${state.name}")
        }
    }

    /**
     * Encrypted and Decrypted look the same. The tap handler tells them apart by decrypting or
     * opening.
     */
    private fun showDownloadedState(holder: FileMessageViewHolder) {
        holder.fileStatusIcon?.visible = false
        holder.fileProgressBar?.visible = false
        holder.fileExtensionText?.visible = true
        holder.fileDownloadButton?.visibility = View.INVISIBLE
        holder.fileActionText?.visibility = View.VISIBLE
        holder.fileNetworkProgressBar?.visible = false

        holder.fileActionText?.text = context.getString(R.string.file_tap_to_open)
    }

    /**
     * For example, FailedDownload shows the error icon and the download button and hides the
     * extension. FailedDecrypting shows the error icon and the "tap to decrypt" text.
     * FailedEncrypting and FailedUpload show only the extension.
     */
    private fun showErrorState(holder: FileMessageViewHolder, state: FileState) {
        holder.fileProgressBar?.visible = false
        holder.fileExtensionText?.visible = state != FileState.FailedDownload && state != FileState.FailedDecrypting
        holder.fileDownloadButton?.visibility = if (state == FileState.FailedDownload) View.VISIBLE else View.INVISIBLE
        holder.fileNetworkProgressBar?.visible = false

        if (state == FileState.FailedDownload || state == FileState.FailedDecrypting) {
            holder.fileStatusIcon?.setImageDrawable(ViewUtil.getDrawable(context, R.drawable.ic_error_outline_white_24dp))
            holder.fileStatusIcon?.visible = true
        } else {
            holder.fileStatusIcon?.visible = false
        }

        if (state == FileState.FailedDecrypting) {
            holder.fileActionText?.text = context.getString(R.string.file_tap_to_decrypt)
            holder.fileActionText?.visibility = View.VISIBLE
        } else {
            holder.fileActionText?.visibility = View.INVISIBLE
        }
    }
}
