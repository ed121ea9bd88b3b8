package com.selrofen.enterprise.chat.rooms

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.selrofen.enterprise.R
import com.selrofen.enterprise.util.inflate
import pl.droidsonroids.gif.GifImageView

/**
 * Holds one saved photo item; the container layout is inflated by the base class and the content
 * layout is placed inside it.
 */
class SavedPhotoViewHolder(parent: ViewGroup, @LayoutRes containerLayout: Int, @LayoutRes contentLayout: Int) : SavedItemViewHolder(parent, containerLayout) {

    /**
     * Views are looked up lazily, so each findViewById runs on first access only and the result is
     * reused while the holder is recycled.
     */
    val photoContainer: View by lazy { itemView.findViewById<View>(R.id.photoContent) }
    val imageLoadingView: ProgressBar by lazy { itemView.findViewById<ProgressBar>(R.id.imageLoadingView) }
    val imageErrorView: ImageView by lazy { itemView.findViewById<ImageView>(R.id.imageErrorView) }
    val imageContentView: GifImageView by lazy { itemView.findViewById<GifImageView>(R.id.imageContentView) }
    /**
     * Some ids come from com.selrofen.pro.R rather than the enterprise R, so both resource sets must
     * define them.
     */
    val imageFileName: TextView by lazy { itemView.findViewById<TextView>(com.selrofen.pro.R.id.fileNameText)}
    val imageFileSize: TextView by lazy { itemView.findViewById<TextView>(R.id.fileSizeText)}
    val optionsButton: ImageView by lazy { itemView.findViewById<ImageView>(com.selrofen.pro.R.id.optionsButton) }
    val senderTimeText: TextView by lazy { itemView.findViewById<TextView>(R.id.senderTime) }
    val senderNameText: TextView by lazy { itemView.findViewById<TextView>(R.id.senderName) }
    val modifiedText: TextView by lazy { itemView.findViewById<TextView>(R.id.pinnedModifiedText) }

    init {
        // Attaches the content layout to savedContent, so it must run after the base class has
        // built the container.
        savedContent.inflate(contentLayout, true)
    }


}
