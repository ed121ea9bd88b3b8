/*
 * Holds the views for a voice memo message. It passes the container layout to the base holder,
 * then inflates the memo content layout into messageContent while it is being built. The playback,
 * duration, progress, loading and error views are found lazily under itemView. Reply and reactions
 * are turned on, and pinning is turned off.
 */
package com.selrofen.enterprise.messages.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.wang.avi.AVLoadingIndicatorView
import com.selrofen.enterprise.R
import com.selrofen.enterprise.util.inflate

class VoiceMemoViewHolder(parent: ViewGroup, @LayoutRes containerLayout: Int, @LayoutRes contentLayout: Int) :
    MessageViewHolder(parent, containerLayout) {

    override val supportsPin: Boolean = false

    override val supportsReply: Boolean = true

    override val supportsReactions: Boolean = true

    val playbackLayout by lazy { itemView.findViewById<View>(R.id.playback_layout) }

    val playbackButton by lazy { itemView.findViewById<ImageView>(R.id.voice_memo_playback_button) }

    val audioDuration by lazy { itemView.findViewById<TextView>(R.id.voice_memo_duration) }

    val circularProgressBar by lazy { itemView.findViewById<ProgressBar>(R.id.circular_progress_bar) }

    val loadingIndicator by lazy { itemView.findViewById<AVLoadingIndicatorView>(R.id.voice_memo_loading_indicator) }

    val errorIndicator by lazy { itemView.findViewById<ImageView>(R.id.voice_memo_error_indicator) }

    init {
        // Runs after the base constructor has set up messageContent. The lazy lookups above only
        // run on first access, so they can find the views this inflation attaches.
        messageContent.inflate(contentLayout, true)
    }
}
