/*
 * Holds the view lookups and capability flags shared by every row type of a message list in a
 * RecyclerView. The constructor inflates the given layout into the parent without attaching it,
 * because RecyclerView attaches item views itself. Each view reference is a lazy lookup on
 * itemView. The first read runs findViewById and later reads reuse the result, so a view that a
 * layout lacks is looked up once and stays null. Subclasses choose the layout and override the
 * supports flags to describe what their message type allows.
 */
package com.selrofen.enterprise.messages.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selrofen.enterprise.R
import com.selrofen.enterprise.customviews.SelrofenUserImageView

/**
 * layout is a layout resource id; subclasses may inflate more content into messageContent once
 * this constructor has returned.
 */
abstract class MessageViewHolder(parent: ViewGroup, layout: Int) :
    RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {

    /**
     * Unlike the rest, these two are typed non-null, so every layout given to this holder is
     * expected to contain both ids.
     */
    val messageContainer: ViewGroup by lazy { itemView.findViewById<ViewGroup>(R.id.messageContainer) }
    val messageContent: ViewGroup by lazy { itemView.findViewById<ViewGroup>(R.id.messageContent) }
    /**
     * From here on the lookups are nullable, so a layout may omit any of these views and readers
     * must handle null.
     */
    val reactionsLayout: ViewGroup? by lazy { itemView.findViewById<ViewGroup>(R.id.reactionsLayout) }
    val fileIcon: ImageView? by lazy { itemView.findViewById<ImageView>(R.id.file_type_image) }
    val fileContainerExtension: TextView? by lazy { itemView.findViewById<TextView>(R.id.fileContainerExtension) }
    val deviceSourceTextView: TextView? by lazy { itemView.findViewById<TextView>(R.id.deviceSourceText) }
    val dateContainer: ViewGroup? by lazy { itemView.findViewById<ViewGroup>(R.id.messageDateContainer) }
    val date: TextView? by lazy { itemView.findViewById<TextView>(R.id.messageDateText) }
    val senderContainer: ViewGroup? by lazy { itemView.findViewById<ViewGroup>(R.id.messageSenderContainer) }
    val senderRoom: TextView? by lazy { itemView.findViewById<TextView>(R.id.messageRoomText) }
    val senderNameContainer: ViewGroup? by lazy { itemView.findViewById<ViewGroup>(R.id.messageSenderTextContainer) }
    val senderName: TextView? by lazy { itemView.findViewById<TextView>(R.id.messageSenderText) }
    /**
     * These ids come from com.selrofen.pro.R rather than this module's R, so they must exist in that
     * package's resources.
     */
    val senderBotLabel: TextView? by lazy { itemView.findViewById<TextView>(com.selrofen.pro.R.id.botLabel) }
    val senderPresenceIcon: ImageView? by lazy { itemView.findViewById<ImageView>(com.selrofen.pro.R.id.presenceStatusIcon) }
    /**
     * Unlike the presence and bot views around it, this id comes from this module's R.
     */
    val senderVerifiedIcon: ImageView? by lazy { itemView.findViewById<ImageView>(R.id.verifiedStatusIcon) }
    val senderBotIcon: ImageView? by lazy { itemView.findViewById<ImageView>(com.selrofen.pro.R.id.botIcon) }
    val senderImageView: SelrofenUserImageView? by lazy { itemView.findViewById<SelrofenUserImageView>(R.id.senderImageView) }
    val messageStarIcon: ImageView? by lazy { itemView.findViewById<ImageView>(R.id.messageStarIcon) }
    val sendTime: TextView? by lazy { itemView.findViewById<TextView>(R.id.messageTimeText) }
    val errorLayout: View? by lazy { itemView.findViewById<View>(R.id.errorLayout) }
    val messageErrorText: TextView? by lazy { itemView.findViewById<TextView>(R.id.messageErrorText) }
    val sendState: ImageView? by lazy { itemView.findViewById<ImageView>(R.id.messageSentStateImage) }
    val sendProgressImage: ImageView? by lazy { itemView.findViewById<ImageView>(R.id.messageSendingProgressImage) }
    val expirationTime: TextView? by lazy { itemView.findViewById<TextView>(R.id.messageExpirationText) }
    val readLock: View? by lazy { itemView.findViewById<View>(R.id.lockedView) }
    val lockText: TextView? by lazy { itemView.findViewById<TextView>(R.id.lockedText) }
    val messageReactionContainer: ViewGroup? by lazy { itemView.findViewById<ViewGroup>(R.id.messageReactionContainer) }
    /**
     * By default copy, reactions and reply are off and every other capability is on; a subclass
     * overrides only the ones that differ for its message type.
     */
    open val supportsCopy = false
    open val supportsReactions = false
    open val supportsReply = false
    open val supportsBubbleLayout = true
    open val supportsDateHeader = true
    open val supportsSenderInfo = true
    open val supportsTimestamp = true
    open val supportsErrors = true
    open val supportsSentState = true
    open val supportsMoreOptions = true
    open val supportsDelete = true
    open val supportsResend = true
    open val supportsRecall = true
    open val supportsStar = true
    open val supportsPin = true
    open val supportsUnlocking = true

    /**
     * The setter forwards each assignment to itemView, so the stored field and the view's listener
     * stay in step; assigning null removes the listener from itemView.
     */
    var onLongClickListener: View.OnLongClickListener? = null
        set(value) {
            field = value
            itemView.setOnLongClickListener(value)
        }
}
