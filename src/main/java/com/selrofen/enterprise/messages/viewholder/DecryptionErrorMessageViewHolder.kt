/*
 * Builds a row for an ordinary message that failed decryption. The base holder takes the container
 * layout, and init adds contentLayout into messageContent. Pin, star, recall and resend are off,
 * while the bubble, date header, sender info, timestamp, errors, sent state, more options, delete
 * and unlocking stay on.
 */
package com.selrofen.enterprise.messages.viewholder

import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.selrofen.enterprise.util.inflate

class DecryptionErrorMessageViewHolder(parent: ViewGroup, @LayoutRes containerLayout: Int, @LayoutRes contentLayout: Int) : MessageViewHolder(parent, containerLayout) {
    /**
     * Nullable, unlike the control variant, so a content layout without this id still binds.
     */
    val errorText: TextView? by lazy { itemView.findViewById<TextView?>(com.selrofen.pro.R.id.errorText) }

    override val supportsPin: Boolean
        get() = false

    override val supportsStar: Boolean
        get() = false

    override val supportsRecall: Boolean
        get() = false

    override val supportsResend: Boolean
        get() = false

    override val supportsBubbleLayout: Boolean
        get() = true

    override val supportsDateHeader: Boolean
        get() = true

    override val supportsSenderInfo: Boolean
        get() = true

    override val supportsTimestamp: Boolean
        get() = true

    override val supportsErrors: Boolean
        get() = true

    override val supportsSentState: Boolean
        get() = true

    override val supportsMoreOptions: Boolean
        get() = true

    override val supportsDelete: Boolean
        get() = true

    override val supportsUnlocking: Boolean
        get() = true

    init {
        messageContent.inflate(contentLayout, true)
    }
}
