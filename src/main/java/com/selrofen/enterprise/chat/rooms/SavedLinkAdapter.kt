/*
 * Binds saved chat links into list rows, showing who first sent the link, who saved it and when,
 * the site name, title, description, a preview image and a favicon. A row's click handler is
 * attached once when the row is created, and each bind then fills metadata, the options button,
 * text and images in that order. Images come inline from the link itself, or from a decrypted
 * cached file read on an IO thread; when that file does not exist yet, a download is requested
 * instead. A SavedLinkPreviewTag stored on the row view records position, image guid and whether
 * images are shown, so repeated binds skip work and late async results for a reused row are
 * dropped.
 */
package com.selrofen.enterprise.chat.rooms

import android.content.Context
import android.graphics.Bitmap
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.Toast

import androidx.annotation.LayoutRes

import com.lanbetro.config.SelrofenConfig
import com.lanbetro.util.CoreUtils
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.bugreporter.Severity
import com.selrofen.bugreporter.SelrofenBugReporter
import com.selrofen.enterprise.R
import com.selrofen.enterprise.adapters.DelegateAdapter
import com.selrofen.enterprise.util.displayDescription
import com.selrofen.enterprise.util.displayTitle
import com.selrofen.enterprise.util.downloadLinkImageMeta
import com.selrofen.enterprise.util.setVisible
import com.selrofen.enterprise.util.showLoadingPreview
import com.selrofen.enterprise.util.stopLoadingPreview
import com.selrofen.enterprise.util.toBitmap
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.files.FileManager
import com.selrofen.proto.LinkProto
import com.selrofen.util.getDecryptedFile

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

import java.io.FileInputStream

import timber.log.Timber

/**
 * savedItemsAdapter is shared state here: it supplies deleteMode, the backing data list read at
 * click time, and fileEventObservers, which collects each image load or download started by a
 * bind.
 */
class SavedLinkAdapter(
    private val savedItemsAdapter: SavedItemsAdapter,
    private val savedItemInteractor: SavedItemInteractor,
    private val context: Context,
    private val fileManager: FileManager,
    @LayoutRes private val containerLayout: Int = R.layout.layout_saved_item_container,
    @LayoutRes private val contentLayout: Int = R.layout.layout_saved_item_content_link
) : DelegateAdapter<SavedLinkViewHolder, SavedLinkModel>(savedItemsAdapter) {

    /**
     * Click handling is wired once per view holder rather than per bind; the handler looks the
     * item up by adapterPosition when clicked, so it follows whatever item the reused row shows.
     */
    override fun onCreateViewHolder(parent: ViewGroup): SavedLinkViewHolder {
        return SavedLinkViewHolder(parent, containerLayout, contentLayout).also {
            bindClickListeners(it)
        }
    }

    /**
     * The payload is ignored, so every bind redraws the whole row, with image work cut short by
     * the preview tag.
     */
    override fun onBindViewHolder(holder: SavedLinkViewHolder, item: SavedLinkModel, payload: List<Any>) {
        bindLinkMetadata(holder, item.link)
        bindLinkOptions(holder, item)
        bindLinkBasicData(holder, item)
        bindLinkImage(holder, item)
    }

    private fun bindLinkBasicData(holder: SavedLinkViewHolder, item: SavedLinkModel) {
        val link = item.link

        // The site name is preferred; the raw URL is shown only when the link has no site name.
        when {
            link.hasSiteName() -> holder.linkSiteName?.text = link.siteName
            link.hasUrl() -> holder.linkSiteName?.text = link.url
        }
        when {
            link.hasPageTitle() -> {
                holder.linkTitle?.visibility = VISIBLE
                holder.linkTitle?.text = link.displayTitle
            }
            else -> holder.linkTitle?.visibility = GONE
        }
        when {
            link.hasDescription() -> {
                holder.linkDescription?.visibility = VISIBLE
                holder.linkDescription?.text = link.displayDescription
            }
            else -> holder.linkDescription?.visibility = GONE
        }
    }

    private fun bindLinkImage(holder: SavedLinkViewHolder, item: SavedLinkModel) {
        // A blank guid becomes null, so the tag comparison and the isNullOrBlank checks below
        // treat blank and missing guids the same way.
        val linkImageGuid = item.link.linkImageMeta?.guid?.ifBlank { null }

        val linkPosition = holder.adapterPosition
        // The existing tag is reused only if it belongs to this exact position and guid. Example:
        // a row at position 3 with guid g, already loaded, keeps its tag and returns early; if the
        // row now shows position 5 or a different guid, a fresh tag with loaded=false is stored
        // and the images are drawn again.
        val linkPreviewTag = (holder.itemView.tag as? SavedLinkPreviewTag)?.takeIf {
            it.linkIndex == linkPosition && it.linkGuid == linkImageGuid
        } ?: SavedLinkPreviewTag(linkPosition, linkImageGuid, false)

        holder.itemView.tag = linkPreviewTag

        //return early to prevent unnecessary work
        if (linkPreviewTag.loaded) return

        //image
        holder.linkImage?.let { linkImageView ->
            when {
                // Inline image bytes win over a URL and need no async step, so the tag is marked
                // loaded right away, even when decoding fails and the image is hidden.
                item.link.hasImage() -> {
                    linkImageView.stopLoadingPreview()
                    val bitmap = item.link.image.toBitmap()
                    linkPreviewTag.loaded = true
                    if (bitmap == null) {
                        linkImageView.visibility = GONE
                    } else {
                        linkImageView.setImageBitmap(bitmap)
                        linkImageView.visibility = VISIBLE
                    }
                }
                // With only an image URL, a loading preview is shown if a guid exists, since the
                // cached file load below can fill it; without a guid there is nothing to wait for,
                // so the view is hidden.
                item.link.hasImageUrl() -> {
                    if (!linkImageGuid.isNullOrBlank()) {
                        linkImageView.showLoadingPreview()
                        linkImageView.visibility = VISIBLE
                    } else {
                        linkImageView.stopLoadingPreview()
                        linkImageView.visibility = GONE
                    }
                }
                else -> {
                    linkImageView.stopLoadingPreview()
                    linkImageView.visibility = GONE
                }
            }
        }

        //icon
        holder.linkIcon?.let { linkIconView ->
            when {
                // An inline favicon is decoded here; if decoding fails, the placeholder shape
                // tinted by the primary_4 theme attribute is used. This branch does not set the
                // tag's loaded flag.
                item.link.hasFavIcon() -> {
                    linkIconView.stopLoadingPreview()
                    val bitmap = item.link.favIcon.toBitmap()
                    when {
                        bitmap == null -> {
                            linkIconView.setImageDrawable(
                                ViewUtil.getDrawable(
                                    linkIconView.context,
                                    R.drawable.shape,
                                    ViewUtil.getAttributeResID(
                                        linkIconView.context,
                                        R.attr.primary_4
                                    )
                                )
                            )
                        }
                        else -> linkIconView.setImageBitmap(bitmap)
                    }

                }
                // The favicon spinner is shown only when a cached image file can arrive (a guid
                // exists) and link previews are enabled in config; otherwise the placeholder is
                // shown.
                item.link.hasFavIconUrl() && !linkImageGuid.isNullOrBlank() && SelrofenConfig.areLinkPreviewsEnabled() -> {
                    linkIconView.showLoadingPreview()
                }
                else -> {
                    linkIconView.stopLoadingPreview()
                    linkIconView.setImageDrawable(
                        ViewUtil.getDrawable(
                            linkIconView.context,
                            R.drawable.shape,
                            ViewUtil.getAttributeResID(
                                linkIconView.context,
                                R.attr.primary_4
                            )
                        )
                    )
                }
            }
        }

        //check if we have a saved link image
        if (!linkImageGuid.isNullOrBlank()) {
            // When the decrypted file already exists it is read and parsed; otherwise a download
            // of the image meta is requested for the original sender. Either result is added to
            // savedItemsAdapter.fileEventObservers, and the ?.let skips the add when it is null.
            val linkEventObserver = if (context.getDecryptedFile(linkImageGuid).exists()) {
                // Parsing and bitmap decoding run on the IO scheduler, and the result is delivered
                // on the main thread, where views may be touched. An error from the read,
                // including a file that cannot be opened, reaches the error callback and is only
                // logged.
                Single.just(linkImageGuid)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .map { guid ->
                        loadLinkImageData(guid, item.link)
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ pairedBitmaps ->
                        val loadedData = SavedLinkLoadedData(
                            linkPosition,
                            item.link,
                            pairedBitmaps.first,
                            pairedBitmaps.second
                        )
                        // The holder may have been rebound while loading ran, so
                        // bindLinkImageLoaded checks the tag again before drawing.
                        bindLinkImageLoaded(holder, loadedData)
                    }, { thrown ->
                        Timber.e(thrown)
                    })
            } else {
                // The original sender is looked up by server ID hash and passed to the download as
                // is.
                val linkOriginalSender = SelrofenUser.getUserWithServerIDHash(
                    item.link.originallySentByUser
                )
                fileManager.downloadLinkImageMeta(
                    context,
                    linkOriginalSender,
                    item.link.linkImageMeta
                )
            }
            linkEventObserver?.let { savedItemsAdapter.fileEventObservers?.add(linkEventObserver) }
        }

    }

    /**
     * Applies asynchronously loaded images only while the row's tag still matches: it must exist,
     * be unloaded, and carry the holder's current position and the link's guid. Example: a load
     * started for position 3 whose row has since been rebound to position 7 finds a tag for 7 and
     * returns without touching any view.
     */
    fun bindLinkImageLoaded(holder: SavedLinkViewHolder, loadedData: SavedLinkLoadedData) {
        val linkImageGuid = loadedData.link.linkImageMeta?.guid?.ifBlank { null }
        val linkPreviewTag = (holder.itemView.tag as? SavedLinkPreviewTag).takeIf {
            it != null && !it.loaded && it.linkIndex == holder.adapterPosition && it.linkGuid == linkImageGuid
        } ?: return

        // Only URL-based images are touched here; links with inline image bytes were already drawn
        // during bind.
        if (loadedData.link.hasImageUrl()) {
            holder.linkImage?.let {
                it.stopLoadingPreview()

                if (loadedData.ogImage == null) {
                    it.visibility = GONE
                } else {
                    it.visibility = VISIBLE
                    it.setImageBitmap(loadedData.ogImage)
                }
            }
        }

        // A favicon missing from the cache file falls back to the same tinted placeholder used
        // during bind.
        if (loadedData.link.hasFavIconUrl()) {
            holder.linkIcon?.let {
                it.stopLoadingPreview()
                if (loadedData.favIcon == null) {
                    it.setImageDrawable(
                        ViewUtil.getDrawable(
                            it.context,
                            R.drawable.shape,
                            ViewUtil.getAttributeResID(
                                it.context,
                                R.attr.primary_4
                            )
                        )
                    )
                } else {
                    it.setImageBitmap(loadedData.favIcon)
                }
            }
        }

        // The tag is marked loaded last, so later binds of the same position and guid return early
        // and keep these bitmaps.
        linkPreviewTag.loaded = true
    }

    private fun bindLinkOptions(holder: SavedLinkViewHolder, item: SavedLinkModel) {
        // The options button is hidden in delete mode, and its listener is reset on each bind so
        // it captures the current item.
        holder.optionsButton?.setVisible(!savedItemsAdapter.deleteMode)
        holder.optionsButton?.setOnClickListener {
            savedItemInteractor.showLinkOptions(holder, item)
        }
    }

    private fun bindLinkMetadata(holder: SavedLinkViewHolder, link: LinkProto.Link) {

        //check link original sender
        when {
            // Both the sender and the timestamp must be present; INVISIBLE keeps the views' layout
            // space, unlike GONE.
            link.hasOriginallySentByUser() && link.hasOriginallySentTimestamp() -> {
                val originalSender = SelrofenUser.getUserWithServerIDHash(link.originallySentByUser)
                val timeStamp = CoreUtils.formatTimestamp(link.originallySentTimestamp, true, false)
                if (originalSender != null) {
                    holder.senderNameText?.visibility = VISIBLE
                    holder.senderTimeText?.visibility = VISIBLE
                    holder.senderNameText?.text = originalSender.primaryName
                    holder.senderTimeText?.text = timeStamp
                } else {
                    holder.senderNameText?.visibility = INVISIBLE
                    holder.senderTimeText?.visibility = INVISIBLE
                }
            }
            else -> {
                holder.senderNameText?.visibility = INVISIBLE
                holder.senderTimeText?.visibility = INVISIBLE
            }
        }

        //check link saved metadata
        when {
            link.hasPinnedByUser() && link.hasPinnedTimestamp() -> {
                val pinnedByUser = SelrofenUser.getUserWithServerIDHash(link.pinnedByUser)
                if (pinnedByUser != null) {
                    holder.savedText?.visibility = VISIBLE
                    val userName = pinnedByUser.primaryName
                    val originalPinnedTimestamp = link.pinnedTimestamp
                    val timeStamp = CoreUtils.formatTimestamp(originalPinnedTimestamp, true, false)
                    // The lowercased timestamp is both compared, ignoring case, with the today and
                    // Yesterday strings and used as the displayed text. Those relative days use a
                    // format whose arguments come in the order timestamp then name, while other
                    // dates use saved_by with name then timestamp.
                    val normalizedTimeStamp = timeStamp.toLowerCase()
                    when {
                        normalizedTimeStamp.equals(context.getString(R.string.today), true)
                                || normalizedTimeStamp.equals(
                            context.getString(R.string.Yesterday), true
                        ) -> holder.savedText?.text = context.getString(
                            R.string.saved_items_saved_today_yesterday,
                            normalizedTimeStamp,
                            userName
                        )
                        else -> {
                            holder.savedText?.text = context.getString(
                                R.string.saved_items_saved_by,
                                userName,
                                normalizedTimeStamp
                            )
                        }
                    }

                } else {
                    holder.savedText?.visibility = GONE
                }
            }
            else -> {
                holder.savedText?.visibility = GONE
            }
        }
    }

    /**
     * Returns (favicon, og image) from the decrypted cache file. Each bitmap is kept only when the
     * URL stored in the file equals the link's current URL, so a file cached for a different URL
     * yields null for that image. A parse failure is logged and yields two nulls; the stream is
     * closed in finally either way.
     */
    private fun loadLinkImageData(linkGuid: String, link: LinkProto.Link): Pair<Bitmap?, Bitmap?> {
        val decryptedLinkImageMeta = context.getDecryptedFile(linkGuid)
        // The stream is opened before the try, so a missing file throws out of this method to the
        // caller's Rx error handler instead of being caught below.
        val linkImageMetaInputStream = FileInputStream(decryptedLinkImageMeta)
        var favIconBitmap: Bitmap? = null
        var ogImageBitmap: Bitmap? = null
        try {
            val linkImageDataItem = LinkProto.LinkImageDataItem.parseFrom(linkImageMetaInputStream)
            val favIcon = linkImageDataItem.getFaviconImage()
            favIconBitmap = when {
                link.hasFavIconUrl() && linkImageDataItem.hasFavIconUrl() && link.favIconUrl == linkImageDataItem.favIconUrl && favIcon != null -> {
                    favIcon.toBitmap()
                }
                else -> null
            }
            ogImageBitmap = when {
                link.hasImageUrl() && linkImageDataItem.hasImageUrl() && link.imageUrl == linkImageDataItem.imageUrl -> linkImageDataItem.ogImage?.toBitmap()
                else -> null
            }
        } catch (thrown: Exception) {
            Timber.e(thrown)
            Timber.e("Failed to parse linkImageDataItem: $linkGuid")
        } finally {
            linkImageMetaInputStream.close()
        }
        return Pair(favIconBitmap, ogImageBitmap)
    }

    private fun bindClickListeners(holder: SavedLinkViewHolder) {
        holder.linkContent?.setOnClickListener {
            when {
                // In delete mode the tap is forwarded to the row view's own click handling instead
                // of opening the link.
                !savedItemsAdapter.deleteMode -> {
                    // getOrNull returns null for a position outside the data list, for example
                    // while the row is being removed, and the click is then ignored.
                    val itemData = (savedItemsAdapter.data.getOrNull(holder.adapterPosition) as SavedLinkModel?) ?: return@setOnClickListener
                    if (itemData.link.hasUrl()) {
                        val linkUrl = itemData.link.url
                        if (!linkUrl.startsWith("https://")) {
                            Toast.makeText(
                                context,
                                R.string.saved_items_invalid_link_detected,
                                Toast.LENGTH_SHORT
                            ).show()
                            SelrofenBugReporter.report(
                                Exception("Invalid link url detected when opening saved link"),
                                Severity.WARNING
                            )
                            return@setOnClickListener
                        }
                        savedItemInteractor.navigateToUrl(linkUrl)
                    }
                }
                else -> holder.itemView.performClick()
            }
        }
    }
}

/**
 * Wraps each link in a SavedLinkModel, keeping the list order; an empty list gives an empty
 * mutable list.
 */
fun List<LinkProto.Link>.toSavedLinkModels(): MutableList<SavedLinkModel> {
    val ret = mutableListOf<SavedLinkModel>()
    for (n in this)
        ret.add(SavedLinkModel(n))
    return ret
}
