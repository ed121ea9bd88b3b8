/*
 * Collapses a multi-line message to one ellipsized line and wires a chevron button that toggles
 * between expanded and collapsed. It reads lineCount, so it is meant to run after the text has
 * been laid out. messageText must be non-null, or the double-bang throws.
 */
package com.selrofen.enterprise.messages.adapter.delegates

import android.text.TextUtils
import com.selrofen.enterprise.R
import com.selrofen.enterprise.messages.viewholder.TextMessageViewHolder
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.util.setVisible

class TruncatedMessageViewSetup(private val holder: TextMessageViewHolder) : () -> Unit {

    override fun invoke() {
        with(holder.messageText!!) {
            // TextView reports zero lines before layout, so a call made too early changes nothing.
            // Text that fits on one line also stays as it is.
            if (lineCount > 1) {
                // This flag is captured by the click listener below. True means collapsed, so the
                // first click expands the text.
                var messageTruncatedState = true
                // convert to single line
                holder.translateTruncateMessageButton?.let {
                    it.setVisible(true)
                    it.setImageDrawable(
                        ViewUtil.getDrawable(it.context, R.drawable.ic_chevron_down))
                    // Each click flips the state. A collapsed message expands to all lines and
                    // shows chevron up. An expanded one goes back to a single line with an end
                    // ellipsis and chevron down.
                    it.setOnClickListener { _ ->
                        if (messageTruncatedState) {
                            it.setImageDrawable(
                                ViewUtil.getDrawable(it.context, R.drawable.ic_chevron_up))
                            holder.messageText?.setSingleLine(false)
                            messageTruncatedState = false
                        } else {
                            it.setImageDrawable(
                                ViewUtil.getDrawable(it.context, R.drawable.ic_chevron_down))
                            holder.messageText?.setSingleLine(true)
                            holder.messageText?.ellipsize = TextUtils.TruncateAt.END
                            messageTruncatedState = true
                        }
                    }
                }
                // This collapse matches the flag's starting value of true and the down chevron set
                // above.
                holder.messageText?.setSingleLine(true)
                holder.messageText?.ellipsize = TextUtils.TruncateAt.END
            }
        }
    }
}
