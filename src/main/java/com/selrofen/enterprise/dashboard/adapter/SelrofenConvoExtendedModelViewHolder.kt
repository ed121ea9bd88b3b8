/*
 * Holds the extended row's child views for the binders. Each property looks its view up by id the
 * first time it is read and keeps it, so a holder searches its layout at most once per view. Views
 * a bind never reads are never looked up. Ids come from two R classes, the app's and
 * com.selrofen.pro's, and all of them must exist in layout_dashboard_item_extended.
 */
package com.selrofen.enterprise.dashboard.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.imageview.ShapeableImageView
import com.wang.avi.AVLoadingIndicatorView
import com.selrofen.enterprise.R
import com.selrofen.enterprise.customviews.SelrofenCircleImageView
import com.selrofen.enterprise.customviews.SelrofenUserImageView
import com.selrofen.enterprise.useractivityindicator.SelrofenTypingIndicator
import com.selrofen.enterprise.util.inflate

/**
 * View holder for the two-line (extended) dashboard row; inflates layout_dashboard_item_extended
 * and resolves each child view on first access.
 */
class SelrofenConvoExtendedModelViewHolder(parent: ViewGroup) :
    SelrofenConvoModelViewHolder(parent.inflate(R.layout.layout_dashboard_item_extended)) {

    val root: View by lazy { itemView.findViewById<View>(R.id.root) }

    val userImageView: SelrofenUserImageView by lazy {
        // Resolved through com.selrofen.pro.R rather than the app's R class; botLabel below does
        // the same.
        itemView.findViewById<SelrofenUserImageView>(com.selrofen.pro.R.id.userImageView)
    }

    val roomTitleText: TextView by lazy { itemView.findViewById<TextView>(R.id.roomTitle) }

    /**
     * Only the extended row has this view; the adapter fills it with the preview text after the
     * shared binder runs.
     */
    val lastMessageText: TextView by lazy { itemView.findViewById<TextView>(R.id.lastMessageText) }

    val lastMessageDate: TextView by lazy { itemView.findViewById<TextView>(R.id.lastMessageDate) }

    val unreadMessagesIcon: SelrofenCircleImageView by lazy {
        itemView.findViewById<SelrofenCircleImageView>(R.id.messageCount)
    }

    val unreadMentionsIcon: ShapeableImageView by lazy {
        itemView.findViewById<ShapeableImageView>(R.id.mentionIndicator)
    }

    val unacknowledgedErrorMessageAlertBadge: ShapeableImageView by lazy {
        itemView.findViewById<ShapeableImageView>(R.id.alertBadge)
    }

    val callActionButton: View by lazy { itemView.findViewById<View>(R.id.callButton) }

    val botLabel: View by lazy { itemView.findViewById<View>(com.selrofen.pro.R.id.botLabel) }

    val typingIndicator: AVLoadingIndicatorView by lazy {
        // The typing animation is installed on first read only, so later binds reuse the same
        // SelrofenTypingIndicator instead of creating a new one each time.
        itemView.findViewById<AVLoadingIndicatorView>(R.id.typingIndicator).apply {
            indicator = SelrofenTypingIndicator(itemView.context, true)
        }
    }

    val messageSendingProgressImage: ImageView by lazy {
        itemView.findViewById<ImageView>(R.id.messageSendingProgressImage)
    }

    /**
     * Passed together with the text view below to SelrofenConvoRowBinder, which needs both to
     * resolve in this layout.
     */
    val userClassificationTag: ConstraintLayout by lazy {
        itemView.findViewById<ConstraintLayout>(R.id.userClassificationTag)
    }

    val userClassificationTagText: AppCompatTextView by lazy {
        itemView.findViewById<AppCompatTextView>(R.id.userClassificationTagText)
    }
}
