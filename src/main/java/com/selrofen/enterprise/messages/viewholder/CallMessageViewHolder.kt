/*
 * Builds a list row for call messages: the base holder is built from a container layout, and the
 * init block adds the call content inside it. The icon, caller, status and summary views are
 * looked up lazily, and pin, star, recall, resend, delete and more options are all turned off.
 */
package com.selrofen.enterprise.messages.viewholder

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.selrofen.enterprise.R
import com.selrofen.enterprise.util.inflate

class CallMessageViewHolder(parent: ViewGroup, @LayoutRes containerLayout: Int, @LayoutRes contentLayout: Int) : MessageViewHolder(parent, containerLayout) {
    val icon: ImageView by lazy { itemView.findViewById<ImageView>(R.id.callIcon) }
    val caller: TextView by lazy { itemView.findViewById<TextView>(R.id.call_info_msg_caller) }
    val status: TextView by lazy { itemView.findViewById<TextView>(R.id.call_info_msg_status) }
    val summary: TextView by lazy { itemView.findViewById<TextView>(R.id.call_info_msg_summary) }

    override val supportsPin: Boolean
        get() = false

    override val supportsStar: Boolean
        get() = false

    override val supportsRecall: Boolean
        get() = false

    override val supportsResend: Boolean
        get() = false

    override val supportsDelete: Boolean
        get() = false

    override val supportsMoreOptions: Boolean
        get() = false

    init {
        // Runs during construction, so the content views exist before any lazy lookup above is
        // first read.
        messageContent.inflate(contentLayout, true)
    }
}
