/*
 * Holds a text message row: the superclass builds it from containerLayout, and the init block
 * inflates contentLayout into the message content area. The row allows copy, reply and reactions
 * but not pinning. It exposes lazily found views for the message text, a quoted reply, links, a
 * chip group of buttons, and a translation block with a spinner, translated text, source language,
 * truncate button and error text.
 */
package com.selrofen.enterprise.messages.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.material.chip.ChipGroup
import com.selrofen.enterprise.R
import com.selrofen.enterprise.util.inflate

class TextMessageViewHolder(parent: ViewGroup, containerLayout: Int, contentLayout: Int) :
    MessageViewHolder(parent, containerLayout) {

    override val supportsPin get () = false
    override val supportsCopy get () = true
    override val supportsReply get () = true
    override val supportsReactions get () = true

    /**
     * Some ids come from com.selrofen.pro.R and others from com.selrofen.enterprise.R, so each lookup
     * must use the R class that declares that id.
     */
    val messageText by lazy { itemView.findViewById<TextView>(com.selrofen.pro.R.id.messageText) }

    /**
     * This lookup uses the enterprise R class while the nearby reply views use the pro one. Each
     * id must be resolved against the class that declares it.
     */
    val replyLayout by lazy { itemView.findViewById<ViewGroup>(R.id.replyMessageLayout) }
    val replyImagePreview by lazy { itemView.findViewById<ImageView>(com.selrofen.pro.R.id.replyImagePreview) }
    val replyImageLoadingView by lazy { itemView.findViewById<ProgressBar>(com.selrofen.pro.R.id.replyImageLoadingView) }
    val replyFileExtensionText by lazy { itemView.findViewById<TextView>(com.selrofen.pro.R.id.replyFileExtensionText) }
    val replySenderName by lazy { itemView.findViewById<TextView>(com.selrofen.pro.R.id.replySenderText) }
    val replyContent by lazy { itemView.findViewById<TextView>(com.selrofen.pro.R.id.replyContentText) }
    val replyCloseButton by lazy { itemView.findViewById<View>(com.selrofen.pro.R.id.replyCloseButton) }

    val linksLayout by lazy { itemView.findViewById<LinearLayout>(R.id.linksLayout) }

    val messageButtonGroup by lazy { itemView.findViewById<ChipGroup>(R.id.messageButtonGroup) }

    // Translated message
    val translationSpinner by lazy { itemView.findViewById<ImageView>(R.id.translation_progress_spinner) }
    val translationLayout by lazy { itemView.findViewById<ViewGroup>(R.id.translationLayout) }
    val translatedMessageText by lazy { itemView.findViewById<TextView>(R.id.translatedContentText) }
    val translatedSourceLangText by lazy { itemView.findViewById<TextView>(R.id.translatedSourceLanguage) }
    val translateTruncateMessageButton by lazy {itemView.findViewById<ImageView>(R.id.truncateMessageButton) }
    val translationErrorMessage by lazy { itemView.findViewById<TextView>(R.id.translatedErrorText) }

    /**
     * Inflation runs after the superclass constructor. The lazy views above are not resolved until
     * first use, so they can find views inside the inflated content.
     */
    init { messageContent.inflate(contentLayout, true) }
}
