/*
 * Shows how long a message has left before it expires, as a coloured label and an icon. bind
 * subtracts the app clock's current time from the expiration timestamp and hides the container
 * when nothing remains. It then picks a colour from the remaining amount and applies it to both
 * the text span and the icon drawable.
 */
package com.selrofen.enterprise.messages.info

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lanbetro.util.CoreUtils
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.util.ViewUtil
import java.util.Locale

class MessageExpirationInfoViewHolder(layout: View) : RecyclerView.ViewHolder(layout) {

    private val expirationTextView by lazy { this.itemView.findViewById<TextView>(R.id.expirationBorExpandedTextView) }
    private val expirationIcon by lazy { this.itemView.findViewById<ImageView>(R.id.expirationTypeIcon) }
    private val container by lazy { this.itemView.findViewById<View>(R.id.expirationContainer) }
    /**
     * The caution and critical colours are resolved once per holder, while the neutral tint is
     * read from the theme on each bind.
     */
    private val ttlWarningColor = ContextCompat.getColor(itemView.context, R.color.ttl_caution_color)
    private val ttlCriticalColor = ContextCompat.getColor(itemView.context, R.color.ttl_critical_color)

    fun bind(messageExpirationInfo: MessageExpirationInfo) {
        val ttl = messageExpirationInfo.expirationTimestamp - App.appContext.appClock.currentTime

        // With any non-negative clock, the default timestamp of -1 gives a negative ttl, so an
        // unset expiry keeps the row hidden.
        container.visibility = if (ttl > 0) View.VISIBLE else View.GONE

        if (messageExpirationInfo.isInbox) {
            container.setBackgroundResource(R.drawable.msg_stroked_border_sender_4dp)
        } else {
            container.setBackgroundResource(R.drawable.msg_stroked_border_user_4dp)
        }

        val expirationColor = getExpirationColor(ttl)
        expirationTextView.text = getFormattedTTL(itemView.context, ttl, expirationColor)
        expirationIcon.setImageDrawable(ViewUtil.getDrawable(itemView.context,
                if (messageExpirationInfo.isBOR) R.drawable.bor else R.drawable.exp_timer, expirationColor, true))
    }

    private fun getFormattedTTL(context: Context, timeRemaining: Long, color: Int): Spannable {
        val textColor = ForegroundColorSpan(color)
        val timeRemainingLabel = CoreUtils.formatTTLForLabel(context, timeRemaining, true)
        // Lowercasing with Locale.ROOT keeps the label's case mapping independent of the device
        // locale.
        val spannable = SpannableStringBuilder(context.getString(R.string.message_info_expires_in, timeRemainingLabel.lowercase(Locale.ROOT)))
        spannable.setSpan(textColor, 0, spannable.length, 0)

        return spannable
    }

    @ColorInt
    private fun getExpirationColor(timeRemaining: Long): Int {
        return when {
            // The thresholds are inclusive: 45 or 60 gives the critical colour, 300 or 600 gives
            // the caution colour, and 601 falls through to the theme tint.
            timeRemaining <= 60L -> ttlCriticalColor
            timeRemaining <= 600L -> ttlWarningColor
            else -> ViewUtil.getAttributeColor(itemView.context, R.attr.chat_bubble_time_tint)
        }
    }
}
