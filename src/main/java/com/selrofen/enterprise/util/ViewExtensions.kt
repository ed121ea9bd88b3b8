/*
 * Provides view extensions that show a spinner in an ImageView, load decrypted images or GIF
 * attachments into it, toggle visibility, tint and ellipsize toolbars, and find views among
 * RecyclerView children. The attachment loader reports start and end through a callback, which the
 * convenience overload turns into loading and play-button visibility. The spinner helpers reuse or
 * remove a CircularProgressDrawable only when it is the current drawable.
 */
package com.selrofen.enterprise.util

import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.IdRes
import androidx.appcompat.view.menu.ActionMenuItemView
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.selrofen.bugreporter.SelrofenBugReporter
import com.selrofen.enterprise.R
import com.selrofen.enterprise.messages.model.AttachmentMetaData
import com.selrofen.imagecaching.CachingManager
import com.selrofen.util.getDecryptedFile
import java.lang.ref.WeakReference
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifDrawableBuilder
import timber.log.Timber

/**
 * Reuses a spinner that is already the current drawable, restyling it and restarting it if
 * stopped, so repeated calls don't stack drawables. Otherwise it installs a new spinner tinted
 * with the theme's accent color.
 */
fun ImageView.showLoadingPreview(@CircularProgressDrawable.ProgressDrawableSize style: Int = 0): CircularProgressDrawable {
    drawable?.let {
        if (it is CircularProgressDrawable) {
            it.setStyle(style)
            if (!it.isRunning) {
                it.start()
            }
            return it
        }
    }
    val circularProgressDrawable = CircularProgressDrawable(context)
    circularProgressDrawable.setStyle(style)
    circularProgressDrawable.setColorSchemeColors(ViewUtil.getAttributeColor(context, android.R.attr.colorAccent))
    circularProgressDrawable.start()
    setImageDrawable(circularProgressDrawable)

    return circularProgressDrawable
}

fun ImageView.stopLoadingPreview() {
    // Clears the image only while the spinner is showing, so an image that has already replaced it
    // stays.
    drawable?.let {
        if (it is CircularProgressDrawable) {
            it.stop()
            setImageDrawable(null)
        }
    }
}

/*
 * @param attachmentMetaData containing metadata about the attachment
 * @param loadingView to set visibility
 * @param maxSize used to scale the image, if image is too large
 * @param shouldDisplayPreviewData displays the preview data bytes instead of the downloaded attachment
 */
fun ImageView.loadImageAttachmentPreview(
    attachmentMetaData: AttachmentMetaData,
    maxSize: Long,
    loadingView: View?,
    shouldDisplayPreviewData: Boolean = false,
    playButtonView: View? = null
) {
    // Weak references keep the asynchronous load from holding these views alive. Both views follow
    // the same flag: shown while loading and gone afterwards.
    val weakLoadingViewRef = WeakReference(loadingView)
    val weakPlayButtonViewRef = WeakReference(playButtonView)

    loadImageAttachmentPreview(attachmentMetaData, maxSize, shouldDisplayPreviewData) { isLoading ->
        weakLoadingViewRef.get()?.apply {
            visible = isLoading
        }
        weakPlayButtonViewRef.get()?.apply {
            visible = isLoading
        }
    }
}

/*
 * @param attachmentMetaData containing metadata about the attachment
 * @param maxSize used to scale the image, if image is too large
 * @param shouldDisplayPreviewData displays the preview data bytes instead of the downloaded attachment
 * @param loadingCallback notified with true when loading starts and false when it ends
 */
fun ImageView.loadImageAttachmentPreview(
    attachmentMetaData: AttachmentMetaData,
    maxSize: Long,
    shouldDisplayPreviewData: Boolean = false,
    loadingCallback: (isLoading: Boolean) -> Unit = {}
) {
    // Loading starts synchronously. The GIF path ends it before returning, while the other path
    // ends it only from the caching callback.
    loadingCallback(true)
    val decryptedAttachment = when {
        // The preview path requires a non-null previewGuid, passed as both of the first two
        // arguments with a JPEG type; the !! throws otherwise.
        shouldDisplayPreviewData -> context?.getDecryptedFile(attachmentMetaData.previewGuid!!,
            attachmentMetaData.previewGuid!!,
            "image/jpeg")
        else -> context?.getDecryptedFile(attachmentMetaData)
    }
    when {
        !shouldDisplayPreviewData && attachmentMetaData.mimeType == "image/gif" -> {
            try {
                var gif: GifDrawable? = null
                // inJustDecodeBounds reads only the width and height, without decoding pixels, so
                // oversized GIFs are rejected before a drawable is built.
                val gifDimension = BitmapFactory.Options().apply {
                    inJustDecodeBounds = true
                }
                BitmapFactory.decodeFile(decryptedAttachment?.absolutePath, gifDimension)
                val imageHeight = gifDimension.outHeight
                val imageWidth = gifDimension.outWidth
                val maxDimension = 1024
                // Either side above 1024 fails: 1200x800 shows the error icon, while 1024x1024 is
                // built. On failure the view wraps its content, loses its click listener, and
                // reports the error outside production.
                if (imageHeight > maxDimension || imageWidth > maxDimension) {
                    val error = "GIF dimensions too large: Height: $imageHeight, Width: $imageWidth, displaying " +
                        "image error"
                    Timber.e(error)
                    val layoutParams = layoutParams
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    setLayoutParams(layoutParams)
                    setImageDrawable(ViewUtil.getDrawable(context,
                        R.drawable.ic_error_outline_white_48dp,
                        ViewUtil.getAttributeResID(context, R.attr.primary_1)))
                    setOnClickListener(null)
                    val reportError = Exception(error)
                    if (!BuildUtils.isProductionVariant()) {
                        SelrofenBugReporter.report(reportError)
                    }
                } else {
                    gif = GifDrawableBuilder()
                        .from(decryptedAttachment).build()
                }
                gif?.apply {
                    setImageDrawable(gif)
                }
            } catch (e: Exception) {
                Timber.e(e)
            }
            // Reached after success, the size error or a caught exception, so each of these cases
            // ends loading.
            loadingCallback(false)
        }
        else -> {
            val imageDimension = SelrofenUtil.getScaledImageDimension(attachmentMetaData.width, attachmentMetaData.height, maxSize)
            // Requires a decrypted file: a null context or file throws here, before the loading
            // callback can report the end.
            val requestCreator = CachingManager.with(context).load(decryptedAttachment!!)

            // scale the full attachment to the target width
            if (!shouldDisplayPreviewData && imageDimension.x > 0) {
                // Preview data and a non-positive scaled width skip resizing.
                requestCreator.resize(imageDimension.x, 0)
            }
            // Success and error both end loading, so the caller's loading state clears either way.
            requestCreator.into(this, object : com.selrofen.imagecaching.Callback {
                override fun onSuccess() {
                    loadingCallback(false)
                }

                override fun onError() {
                    loadingCallback(false)
                }
            })
        }
    }

}

/**
 * Reads true only for VISIBLE, so INVISIBLE reads false. Setting false always uses GONE, which
 * frees the layout space.
 */
var View.visible: Boolean
    get() = visibility == View.VISIBLE
    set(value) {
        visibility = if (value) View.VISIBLE else View.GONE
    }

/**
 * Defaults to GONE; passing false uses INVISIBLE, which keeps the view's space.
 */
fun View.hide(gone: Boolean = true) {
    visibility = if (gone) View.GONE else View.INVISIBLE
}

fun View.show() {
    visibility = View.VISIBLE
}


/**
 * SRC_ATOP paints the color over the icons' opaque pixels and keeps their shapes. The default
 * secondaryColor of 0 is a fully transparent color int, which hides the subtitle text.
 */
fun Toolbar.updateColor(@ColorInt primaryColor: Int, @ColorInt secondaryColor: Int = 0) {
    val primaryColorFilter = PorterDuffColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP)
    //Tinting navigation icon
    navigationIcon?.apply {
        colorFilter = primaryColorFilter
    }

    // Tinting overflow icon
    overflowIcon?.apply {
        colorFilter = primaryColorFilter
    }

    // Changing toolbar title font color
    setTitleTextColor(primaryColor)

    // Changing toolbar sub-title font color
    setSubtitleTextColor(secondaryColor)

    // Visits only direct children of the toolbar and of its ActionMenuView. Menu items are tinted
    // through their compound drawables, and null slots are skipped.
    ViewUtil.children(this)
        .forEach { view ->
            when (view) {
                is ActionMenuView -> {
                    ViewUtil.children(view)
                        .forEach { actionMenuItemView ->
                            if (actionMenuItemView is ActionMenuItemView) {
                                actionMenuItemView.compoundDrawables.forEach {
                                    it?.colorFilter = primaryColorFilter
                                }
                            }
                        }
                }
            }
        }
}

fun Toolbar.setTextEllipse(ellipseMode: TextUtils.TruncateAt) {
    // Reaches only TextViews that are direct children, such as the title and subtitle views once
    // created.
    ViewUtil.children(this).forEach { view ->
        when (view) {
            is TextView -> view.ellipsize = ellipseMode
        }
    }
}

inline fun RecyclerView.LayoutManager.children(): List<View> {
    val list = mutableListOf<View>()

    // Lists only the children currently attached to the layout, not every adapter item, and skips
    // null entries.
    for (i in 0 until this.childCount) {
        this.getChildAt(i)?.let { view ->
            list.add(view)
        }
    }

    return list
}

@Suppress("UNCHECKED_CAST")
inline fun <T : View> List<View>.firstViewOrNull(@IdRes resID: Int, filter: (view: View) -> Boolean): T? {
    // Checks each view itself first, then its descendants through findViewById. The cast is
    // unchecked, so a wrong T fails where the result is used.
    for (view in this) {
        if (view.id == resID && filter(view)) {
            return view as T
        }
        view.findViewById<View>(resID)?.let {
            if (filter(it)) {
                return it as T
            }
        }
    }
    return null
}
