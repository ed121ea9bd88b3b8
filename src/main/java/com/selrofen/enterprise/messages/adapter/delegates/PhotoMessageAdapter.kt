/*
 * Shows photo attachment messages in a list by reading each photo's file state from the
 * FileManager and switching its view holder between three views: the image, a loading view and an
 * error view. A full bind draws the state and the file name, while a partial bind redraws only
 * what the payload flags name. Binding a photo that still needs downloading or is still encrypted
 * also starts the download or the decryption. When the photo is ready, the image view is sized
 * from the photo's width and height, the screen size and the device type before its preview is
 * loaded.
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
import com.selrofen.enterprise.messages.model.PhotoMessageModel
import com.selrofen.enterprise.messages.model.ReadState
import com.selrofen.enterprise.messages.viewholder.PhotoMessageViewHolder
import com.selrofen.enterprise.search.adapter.ConsolidatedSearchAdapter
import com.selrofen.enterprise.settings.PreferenceUtil
import com.selrofen.enterprise.util.StringUtils
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.util.SelrofenUtil
import com.selrofen.enterprise.util.downloadAttachment
import com.selrofen.enterprise.util.getVisible
import com.selrofen.enterprise.util.loadImageAttachmentPreview
import com.selrofen.enterprise.util.setVisible
import com.selrofen.files.FileManager
import com.selrofen.files.FileState

import pl.droidsonroids.gif.GifImageView

import timber.log.Timber

class PhotoMessageAdapter(
    private val messageAdapter: MessageAdapter,
    context: Context,
    fileManager: FileManager,
    private val containerLayout: Int = R.layout.layout_message_chat_bubble,
    private val contentLayout: Int = R.layout.layout_message_content_photo
) : BaseAttachmentAdapter<PhotoMessageViewHolder, PhotoMessageModel>(messageAdapter, context, fileManager) {

    /**
     * These three values are read once when the adapter is built, so later changes to the
     * preference or the session setting only apply to a new adapter instance.
     */
    private val shouldPrefetch = PreferenceUtil.shouldPrefetchPhotos(context)
    /**
     * The constructor needs an active session; with none, the non-null assertion throws before any
     * binding happens.
     */
    private val autoUnlock = SelrofenSession.getActiveSession()!!.settings.isUnlockMessagesEnabled
    private val highlightColor = ViewUtil.getAttributeColor(context, R.attr.search_highlight_color)

    override fun onCreateViewHolder(parent: ViewGroup): PhotoMessageViewHolder {
        return PhotoMessageViewHolder(parent, containerLayout, contentLayout).apply {
            // Click listeners are attached once per holder and look up their item only when
            // clicked, so a recycled holder never acts on a stale item.
            bindClickListeners(this)
        }
    }

    override fun onBindViewHolder(
        holder: PhotoMessageViewHolder,
        item: PhotoMessageModel,
        payload: List<Any>
    ) {
        // An empty payload means a full bind. A non-empty payload holds lists of partial update
        // flags from which only the named parts are redrawn.
        if (payload.isEmpty()) {
            bindPhotoState(holder, item)
            bindFileName(holder, item)
        } else {
            payload.forEach { payloadItems ->
                (payloadItems as List<MessagePartialUpdate>).forEach { payloadItem ->
                    when (payloadItem) {
                        // Read state and file state changes both go through bindPhotoState,
                        // because being read can decide whether a pending download is started.
                        MessagePartialUpdate.READ_STATE -> {
                            bindPhotoState(holder, item)
                        }
                        MessagePartialUpdate.FILE_STATE -> {
                            bindPhotoState(holder, item)
                        }
                        MessagePartialUpdate.SEARCH_TERM -> {
                            bindFileName(holder, item)
                        }
                        else -> {}
                    }
                }
            }
        }

        // Runs on every bind, full or partial, so the description and the open-image accessibility
        // action always match the current item.
        holder.imageContentView?.run {
            contentDescription = item.metaData.name
            with(ViewUtil) { replaceAccessibilityAction(
                context.getString(R.string.accessibility_action_open_image),
                null
            ) }
        }
    }

    private fun bindFileName(
        holder: PhotoMessageViewHolder,
        item: PhotoMessageModel
    ) {
        // The name gets a leading dash and has any text matching the adapter's current search term
        // highlighted, with no mentions.
        holder.imageFileName?.text = StringUtils.highlightText(
            text = " - ${item.metaData.name}",
            context = messageAdapter.context,
            selfUser = selfUser,
            highlightColor = highlightColor,
            mentions = listOf(),
            messageAdapter.searchTerm
        )
    }

    private fun bindClickListeners(holder: PhotoMessageViewHolder) {
        holder.imageErrorView?.setOnClickListener {
            // The item is fetched by the holder's current position; getOrNull gives null for a
            // position outside the data, so the click is then ignored.
            val item = (messageAdapter.data.getOrNull(holder.adapterPosition) ?: return@setOnClickListener) as PhotoMessageModel
            val fileState = fileManager.getFileState(item.metaData.guid)
            when (fileState) {
                // Only a failed download or a failed decryption can be retried from the error
                // view. Other error states, such as a failed upload, only log.
                FileState.FailedDownload -> fileManager.downloadAttachment(
                    context,
                    item.metaData,
                    decryptAfterDownloading = true,
                    shouldDisplayPreviewData = false
                )
                FileState.FailedDecrypting -> startFileDecryption(item.metaData, false)
                else -> {
                    Timber.e("Error clicked while in state: ${fileState.name}")
                }
            }
        }

        // Opening and long-press export are wired only inside a ChatAdapter; in any other adapter,
        // clicking the image does nothing here.
        if (adapter is ChatAdapter) {
            holder.imageContentView?.setOnClickListener {
                val item = (messageAdapter.data.getOrNull(holder.adapterPosition) ?: return@setOnClickListener) as PhotoMessageModel
                val fileState = fileManager.getFileState(item.metaData.guid)
                when (fileState) {
                    // Both a photo still uploading and a decrypted photo can be opened; every
                    // other state is logged and ignored.
                    FileState.Uploading -> displayAttachment(item.metaData)
                    FileState.Decrypted -> displayAttachment(item.metaData)
                    else -> Timber.d("Ignoring state: ${fileState.name}")
                }
            }
            holder.imageContentView?.setOnLongClickListener {
                val item = (messageAdapter.data.getOrNull(holder.adapterPosition) ?: return@setOnLongClickListener false) as PhotoMessageModel
                displayExportFileDialog(item.metaData)
                true
            }
        }
    }

    private fun bindPhotoState(holder: PhotoMessageViewHolder, item: PhotoMessageModel) {
        when (fileManager.getFileState(item.metaData.guid)) {
            FileState.FailedDownload,
            FileState.FailedDecrypting -> showErrorState(holder)
            FileState.Uploading,
            FileState.Decrypted -> showCompletedState(holder, item)
            // The loading view always shows here, but a download starts only if files are enabled
            // and the photo is read, or auto-unlock or prefetching is on. For example, an unread
            // photo with both settings off stays in the loading state with no download started.
            FileState.NeedsDownload -> {
                showLoadingState(holder)
                // Unread photos are only fetched when auto-unlock or prefetching is enabled
                if (
                    (item.readState != ReadState.UNREAD || autoUnlock || shouldPrefetch) &&
                    SelrofenConfig.areFilesEnabled()
                ) {
                    fileManager.downloadAttachment(
                        context,
                        item.metaData,
                        decryptAfterDownloading = true,
                        shouldDisplayPreviewData = false
                    )
                }
            }
            FileState.Downloading,
            FileState.Encrypting,
            FileState.Decrypting -> showLoadingState(holder)
            // The file is on the device but still encrypted, so decryption is started while the
            // loading view is shown.
            FileState.Encrypted -> {
                showLoadingState(holder)
                startFileDecryption(item.metaData, false)
            }
            FileState.FailedEncrypting,
            FileState.FailedUpload -> showErrorState(holder)
            else -> {}
        }
    }

    private fun showLoadingState(holder: PhotoMessageViewHolder) {
        holder.imageContentView?.setVisible(false)
        holder.imageErrorView?.setVisible(false)
        holder.imageLoadingView?.run {
            // The loading view is made visible only when it is hidden, so a repeated bind leaves
            // an already visible loading view as it is.
            if (!getVisible()) {
                setVisible(true)
            }
        }
    }

    private fun showCompletedState(holder: PhotoMessageViewHolder, item: PhotoMessageModel) {
        holder.imageContentView?.setVisible(true)
        holder.imageErrorView?.setVisible(false)
        // The loading view stays up until the image view has a drawable, and it is passed to the
        // preview loader below.
        holder.imageLoadingView?.setVisible(holder.imageContentView?.drawable == null)

        val isTablet = holder.itemView.context.resources.getBoolean(R.bool.isTablet)
        // Previews are limited to 250 in search results and to 1024 in other lists. The same limit
        // is used for scaling and for loading.
        val maxImageSize = if (adapter is ConsolidatedSearchAdapter) 250L else 1024L
        val displayMetrics = holder.itemView.context.resources.displayMetrics
        val screenWidth = displayMetrics.widthPixels
        // A tall image is at most 55 percent of the screen height; for a 2000 pixel high screen
        // that is 1100.
        val maxTallImageHeight = (displayMetrics.heightPixels * 0.55f).toInt()
        val imageRatio = item.metaData.height.toFloat() / item.metaData.width.toFloat()

        val imagePoint = SelrofenUtil.getScaledImageDimension(item.metaData.width, item.metaData.height, maxImageSize)
        val isSearchAdapter = adapter is ConsolidatedSearchAdapter
        // A scaled dimension that is zero or less falls back to wrapping the content.
        val width = if (imagePoint.x > 0) imagePoint.x else ViewGroup.LayoutParams.WRAP_CONTENT
        val height = if (imagePoint.y > 0) imagePoint.y else ViewGroup.LayoutParams.WRAP_CONTENT

        // On tablets the scaled size is used in every adapter, and the whole image fits inside it
        // without cropping.
        if (isTablet) {
            holder.imageContentView?.scaleType = ImageView.ScaleType.FIT_CENTER
            holder.imageContentView?.adjustViewBounds = false
            holder.imageContentView?.layoutParams?.width = width
            holder.imageContentView?.layoutParams?.height = height
        } else {
            // A portrait image counts as tall when it would exceed the cap at full screen width.
            // For example, with a 1080 pixel wide screen, a 1000 by 1200 photo has a ratio of 1.2,
            // giving 1296, which is at least 1100, so outside search it is cropped to full width
            // and 1100 high.
            if (item.metaData.height > item.metaData.width && ((screenWidth * imageRatio) >= maxTallImageHeight)) {
                holder.imageContentView?.scaleType = ImageView.ScaleType.CENTER_CROP
                holder.imageContentView?.adjustViewBounds = false
                holder.imageContentView?.layoutParams?.width =
                    if (isSearchAdapter) width else ViewGroup.LayoutParams.MATCH_PARENT
                holder.imageContentView?.layoutParams?.height =
                    if (isSearchAdapter) height else maxTallImageHeight
            } else {
                holder.imageContentView?.scaleType = ImageView.ScaleType.CENTER_CROP
                // Other phone images keep their bounds and take full width with a wrapped height,
                // except in search, where the scaled size is used.
                holder.imageContentView?.adjustViewBounds = true
                holder.imageContentView?.layoutParams?.width =
                    if (isSearchAdapter) width else ViewGroup.LayoutParams.MATCH_PARENT
                holder.imageContentView?.layoutParams?.height =
                    if (isSearchAdapter && imagePoint.y > 0) imagePoint.y else ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }

        holder.imageContentView?.loadImageAttachmentPreview(
            item.metaData,
            maxImageSize,
            holder.imageLoadingView
        )
    }

    /**
     * Used both for failed downloads or decryption and for failed encryption or upload.
     */
    private fun showErrorState(holder: PhotoMessageViewHolder) {
        holder.imageContentView?.setVisible(false)
        holder.imageErrorView?.setVisible(true)
        holder.imageLoadingView?.setVisible(false)
    }
}
