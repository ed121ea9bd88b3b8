/*
 * Binds chat rows for attachments that carry a preview thumbnail, keeping two file records apart:
 * the thumbnail keyed by metaData.previewGuid and the full content keyed by metaData.guid. A full
 * bind shows the thumbnail state and the file name, while partial payloads refresh only the piece
 * that changed. Both binding and clicks read FileManager state and may start downloads or
 * decryption, gated by the files-enabled config and by the unread, auto-unlock and prefetch flags.
 * The show*State helpers are the single place that toggles the content, error, progress and
 * play-button views.
 */
package com.selrofen.enterprise.messages.adapter.delegates

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView

import com.lanbetro.config.SelrofenConfig
import com.lanbetro.selrofen.SelrofenSession
import com.selrofen.enterprise.R
import com.selrofen.enterprise.chat.ChatAdapter
import com.selrofen.enterprise.messages.adapter.MessageAdapter
import com.selrofen.enterprise.messages.model.MessagePartialUpdate
import com.selrofen.enterprise.messages.model.PreviewDataMessageModel
import com.selrofen.enterprise.messages.model.ReadState
import com.selrofen.enterprise.messages.viewholder.PreviewDataMessageViewHolder
import com.selrofen.enterprise.search.adapter.ConsolidatedSearchAdapter
import com.selrofen.enterprise.settings.PreferenceUtil
import com.selrofen.enterprise.util.downloadAttachment
import com.selrofen.enterprise.util.formatAsSize
import com.selrofen.enterprise.util.loadImageAttachmentPreview
import com.selrofen.enterprise.util.visible
import com.selrofen.enterprise.util.StringUtils
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.files.FileManager
import com.selrofen.files.FileState

import pl.droidsonroids.gif.GifImageView

import timber.log.Timber

class PreviewDataMessageAdapter constructor(private val messageAdapter: MessageAdapter,
                                            context: Context,
                                            fileManager: FileManager,
                                            private val containerLayout: Int = R.layout.layout_message_chat_bubble,
                                            private val contentLayout: Int = R.layout.layout_message_content_preview)
    : BaseAttachmentAdapter<PreviewDataMessageViewHolder, PreviewDataMessageModel>(messageAdapter, context, fileManager) {

    /**
     * Read once at construction, so later changes to the preference or session setting reach only
     * adapters created afterwards; the !! throws if no session is active when the adapter is
     * built.
     */
    private val shouldPrefetch = PreferenceUtil.shouldPrefetchPhotos(context)
    private val autoUnlock = SelrofenSession.getActiveSession()!!.settings.isUnlockMessagesEnabled
    private val highlightColor = ViewUtil.getAttributeColor(context, R.attr.search_highlight_color)

    override fun onCreateViewHolder(parent: ViewGroup): PreviewDataMessageViewHolder {
        val holder = PreviewDataMessageViewHolder(parent, containerLayout, contentLayout)
        bindClickListeners(holder)
        return holder
    }

    /**
     * An empty payload is a full rebind; otherwise every payload element must be a List, or the
     * cast throws, and each MessagePartialUpdate flag in it triggers its own binder.
     */
    override fun onBindViewHolder(holder: PreviewDataMessageViewHolder, item: PreviewDataMessageModel, payload: List<Any>) {
        if (payload.isEmpty()) {
            bindPreviewState(holder, item)
            bindFileName(holder, item)
        } else {
            payload.forEach {
                (it as List<*>).forEach {
                    when (it) {
                        MessagePartialUpdate.READ_STATE -> bindPreviewState(holder, item)
                        MessagePartialUpdate.PREVIEW_FILE_STATE -> bindPreviewState(holder, item)
                        // Only this path refreshes the content file's progress; a full bind covers
                        // the thumbnail alone.
                        MessagePartialUpdate.FILE_STATE -> bindFileState(holder, item)
                        MessagePartialUpdate.SEARCH_TERM -> bindFileName(holder, item)
                    }
                }
            }
        }

        // Runs on every bind, full or partial, so the description and the click action label
        // always match the current item.
        holder.previewContentView?.apply {
            contentDescription = item.metaData.name
            with(ViewUtil) { replaceAccessibilityAction(
                actionClick = context.getString(R.string.accessibility_action_play_video)
            ) }
        }
    }

    private fun bindFileName(holder: PreviewDataMessageViewHolder, item: PreviewDataMessageModel) {
        // The name is highlighted against the adapter's current search term with no mentions,
        // which is why a SEARCH_TERM update rebinds just this.
        holder.previewFileName?.text = StringUtils.highlightText(
            text = item.metaData.name,
            context = messageAdapter.context,
            selfUser = selfUser,
            highlightColor = highlightColor,
            mentions = listOf(),
            searchTerm = messageAdapter.searchTerm
        )
        holder.previewFileSize?.text = item.metaData.size.formatAsSize()
    }

    /**
     * Listeners are set once per holder and look up the item at click time through
     * adapterPosition, so recycled holders act on whatever message they show now.
     */
    private fun bindClickListeners(holder: PreviewDataMessageViewHolder) {
        holder.previewErrorView?.setOnClickListener {
            // getOrNull turns a stale or missing position into a silent no-op instead of an index
            // exception.
            val message = (messageAdapter.data.getOrNull(holder.adapterPosition) ?: return@setOnClickListener) as PreviewDataMessageModel
            // Error retries act on the thumbnail only: a failed download is fetched again, a
            // failed decryption is redone, and any other state is just logged.
            val fileState = fileManager.getFileState(message.metaData.previewGuid!!)
            when (fileState) {
                FileState.FailedDownload -> fileManager.downloadAttachment(context, message.metaData, decryptAfterDownloading = true, shouldDisplayPreviewData = true)
                FileState.FailedDecrypting -> startFileDecryption(message.metaData, openAfterDecrypting = false, shouldDisplayPreviewData = true)
                else -> Timber.e("Error clicked while in state: ${fileState.name}")
            }
        }

        // Content tap and long-press handling exist only inside the chat list; other adapters,
        // such as search, get no content listeners.
        if (adapter is ChatAdapter) {
            holder.previewContentView?.setOnClickListener {
                val message = (messageAdapter.data.getOrNull(holder.adapterPosition) ?: return@setOnClickListener) as PreviewDataMessageModel
                val previewFileState = fileManager.getFileState(message.metaData.previewGuid!!)
                val contentFileSate = fileManager.getFileState(message.metaData.guid)
                val isImage = message.metaData.mimeType.startsWith("image")

                // message is still locked and photos are not prefetched
                val shouldBlock = message.readState == ReadState.UNREAD && !autoUnlock && !shouldPrefetch

                // The thumbnail is resolved first; only once it no longer needs downloading does
                // the tap act on the full content.
                when (previewFileState) {
                    FileState.NeedsDownload -> {
                        // The spinner is shown before the guards, so a blocked or disabled
                        // download leaves the row in its loading state.
                        showLoadingState(holder, message)

                        // Example: an UNREAD message with auto-unlock off and prefetch off returns
                        // here, and nothing is fetched until it is read or a setting allows it.
                        if (shouldBlock) return@setOnClickListener
                        if (!SelrofenConfig.areFilesEnabled()) return@setOnClickListener

                        fileManager.downloadAttachment(context, message.metaData, decryptAfterDownloading = true, shouldDisplayPreviewData = true)
                        // Called as soon as downloadAttachment returns, without checking the
                        // thumbnail's new state.
                        showCompletedState(holder, message)
                    }
                    else -> when (contentFileSate) {
                        // Encrypted images are decrypted without opening and shown in the in-app
                        // viewer; other types are decrypted and then opened.
                        FileState.Encrypted -> when {
                            isImage -> {
                                showLoadingState(holder, message)
                                startFileDecryption(message.metaData, openAfterDecrypting = false)
                                displayAttachment(message.metaData)
                            }
                            else -> startFileDecryption(message.metaData, openAfterDecrypting = true)
                        }
                        FileState.Decrypted -> when {
                            isImage -> displayAttachment(message.metaData)
                            else -> openFileExternally(message.metaData)
                        }
                        // Only images pass through the unread and files-enabled guards here; other
                        // types start a download without decryption regardless of them.
                        FileState.NeedsDownload -> when {
                            isImage -> {
                                showLoadingState(holder, message)

                                if (shouldBlock) return@setOnClickListener
                                if (!SelrofenConfig.areFilesEnabled()) return@setOnClickListener

                                fileManager.downloadAttachment(context, message.metaData, decryptAfterDownloading = true)
                                displayAttachment(message.metaData)
                            }
                            else -> fileManager.downloadAttachment(context, message.metaData, decryptAfterDownloading = false)
                        }
                        // Failed images do nothing on tap here; their retry goes through the error
                        // view instead.
                        FileState.FailedDownload -> if (!isImage) {
                            fileManager.downloadAttachment(context, message.metaData, decryptAfterDownloading = true)
                        }
                        FileState.FailedDecrypting -> if (!isImage) {
                            startFileDecryption(message.metaData, openAfterDecrypting = true)
                        }
                        // Images still uploading can already be viewed; other types ignore the
                        // tap.
                        FileState.Uploading -> when {
                            isImage -> displayAttachment(message.metaData)
                        }
                        else -> Timber.d("Ignoring state: ${contentFileSate.name}")
                    }
                }
            }

            // Export is offered only once the content is stored locally, encrypted or not; the
            // long-press is consumed in every state, even when ignored.
            holder.previewContentView?.setOnLongClickListener {
                val message = (messageAdapter.data.getOrNull(holder.adapterPosition) ?: return@setOnLongClickListener false) as PreviewDataMessageModel
                val fileState = fileManager.getFileState(message.metaData.guid)

                when (fileState) {
                    FileState.Encrypted -> displayExportFileDialog(message.metaData)
                    FileState.Decrypted -> displayExportFileDialog(message.metaData)
                    else -> Timber.d("Ignoring state: ${fileState.name}")
                }

                return@setOnLongClickListener true
            }
        }
    }

    /**
     * Binding is not side-effect free: drawing a row may itself start the thumbnail download or
     * decryption.
     */
    private fun bindPreviewState(holder: PreviewDataMessageViewHolder, item: PreviewDataMessageModel) {
        when (fileManager.getFileState(item.metaData.previewGuid!!)) {
            FileState.FailedDownload -> showErrorState(holder)
            FileState.FailedDecrypting -> showErrorState(holder)
            FileState.FailedEncrypting -> showErrorState(holder)
            FileState.FailedUpload -> showErrorState(holder)
            FileState.Uploading -> showCompletedState(holder, item)
            FileState.Decrypted -> showCompletedState(holder, item)
            FileState.NeedsDownload -> {
                showLoadingState(holder, item)

                // && binds tighter than ||, so this reads as files disabled, or unread with both
                // auto-unlock and prefetch off; e.g. files enabled, a READ message, prefetch off
                // still downloads.
                val autoDlBlocked = !SelrofenConfig.areFilesEnabled() ||
                        item.readState == ReadState.UNREAD && !autoUnlock && !shouldPrefetch

                // no thumbnail download / autoDlBlocked means stay in loading state
                if (autoDlBlocked) return

                fileManager.downloadAttachment(context, item.metaData, decryptAfterDownloading = true, shouldDisplayPreviewData = true)
            }
            FileState.Downloading,
            FileState.Encrypting,
            FileState.Decrypting -> showLoadingState(holder, item)
            // An encrypted thumbnail is decrypted right away so it can be shown without a tap.
            FileState.Encrypted -> {
                showLoadingState(holder, item)
                startFileDecryption(item.metaData, openAfterDecrypting = false, shouldDisplayPreviewData = true)
            }
            else -> {}
        }
    }

    private fun bindFileState(holder: PreviewDataMessageViewHolder, item: PreviewDataMessageModel) {
        // A guid with no progress entry yet counts as 0, so the bar starts empty.
        val progress = messageAdapter.fileProgress[item.metaData.guid]?.toInt() ?: 0
        val fileState = fileManager.getFileState(item.metaData.guid)
        when (fileState) {
            FileState.FailedDownload -> showErrorState(holder)
            FileState.FailedDecrypting -> showErrorState(holder)
            FileState.FailedEncrypting -> showErrorState(holder)
            FileState.FailedUpload -> showErrorState(holder)
            // Transfers get a determinate bar; encrypting and decrypting only get the spinner.
            FileState.Uploading -> showLoadingState(holder, item, progress, false)
            FileState.Decrypted -> showCompletedState(holder, item)
            FileState.Downloading -> showLoadingState(holder, item, progress, false)
            FileState.Encrypting,
            FileState.Decrypting -> showLoadingState(holder, item)
            // Unlike the thumbnail path, an encrypted content file counts as done; its decryption
            // waits for a tap.
            FileState.Encrypted -> showCompletedState(holder, item)
            else -> {}
        }
    }

    /**
     * The defaults give the indeterminate spinner; bindFileState passes real progress with
     * isIndeterminate false for transfers.
     */
    private fun showLoadingState(holder: PreviewDataMessageViewHolder,
                                 item: PreviewDataMessageModel,
                                 progress: Int = 0,
                                 isIndeterminate: Boolean = true) {
        holder.previewErrorView?.visible = false
        holder.previewPlayButton?.visible = false

        // Visibility is swapped only when the wanted indicator is hidden, so repeated progress
        // updates do not toggle views again; a null view compares unequal to false and is skipped.
        if (isIndeterminate && holder.previewIndeterminateLoadingView?.visible == false) {
            holder.previewLoadingView?.visible = false
            holder.previewIndeterminateLoadingView?.visible = true
        }

        if (!isIndeterminate) {
            if (holder.previewLoadingView?.visible == false) {
                holder.previewIndeterminateLoadingView?.visible = false
                holder.previewLoadingView?.visible = true
            }

            // The bar's max is the file size, so e.g. size 4000 with progress 1000 shows a quarter
            // filled.
            holder.previewLoadingView?.max = item.metaData.size.toInt()
            holder.previewLoadingView?.progress = progress
        }
    }

    /**
     * The spinner stays up while the image view has no drawable yet, and the play button appears
     * only for non-image types once a drawable exists.
     */
    private fun showCompletedState(holder: PreviewDataMessageViewHolder, item: PreviewDataMessageModel) {
        holder.previewContentView?.visible = true
        holder.previewErrorView?.visible = false
        holder.previewLoadingView?.visible = false
        holder.previewIndeterminateLoadingView?.visible = holder.previewContentView?.drawable == null
        holder.previewPlayButton?.visible = !item.metaData.mimeType.startsWith("image") && holder.previewContentView?.drawable != null

        // Search results load a smaller preview, 250 against 1024 in chat, passed as maxSize.
        val dimension = when (adapter) {
            is ConsolidatedSearchAdapter -> 250L
            else -> 1024L
        }

        // Full width with wrap-content height plus adjustViewBounds lets the image height follow
        // its aspect ratio.
        holder.previewContentView?.apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            adjustViewBounds = true

            layoutParams?.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }

        holder.previewContentView?.loadImageAttachmentPreview(
            attachmentMetaData = item.metaData,
            maxSize = dimension,
            loadingView = holder.previewIndeterminateLoadingView,
            shouldDisplayPreviewData = true,
            playButtonView = holder.previewPlayButton
        )
    }

    /**
     * Leaves only the tappable error view visible; the play button is not touched here.
     */
    private fun showErrorState(holder: PreviewDataMessageViewHolder) {
        holder.previewContentView?.visible = false
        holder.previewErrorView?.visible = true
        holder.previewLoadingView?.visible = false
        holder.previewIndeterminateLoadingView?.visible = false
    }
}
