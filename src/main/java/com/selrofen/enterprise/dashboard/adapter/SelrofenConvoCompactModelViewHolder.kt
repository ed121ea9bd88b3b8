/*
 * Builds the compact variant of a dashboard conversation row by inflating its own layout and
 * handing the resulting view to SelrofenConvoModelViewHolder. Every child view is exposed as a
 * lazy property, so each findViewById lookup runs on first access and the result is reused for
 * later binds of this holder. The properties share no state beyond itemView, so callers can touch
 * them in any order.
 */
package com.selrofen.enterprise.dashboard.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline

import com.google.android.material.imageview.ShapeableImageView
import com.wang.avi.AVLoadingIndicatorView
import com.selrofen.enterprise.R
import com.selrofen.enterprise.customviews.SelrofenCircleImageView
import com.selrofen.enterprise.customviews.SelrofenUserImageView
import com.selrofen.enterprise.useractivityindicator.SelrofenTypingIndicator
import com.selrofen.enterprise.util.inflate

/**
 * The parent group is used only to inflate the item layout and is not kept as a property.
 */
class SelrofenConvoCompactModelViewHolder(parent: ViewGroup) :
    SelrofenConvoModelViewHolder(parent.inflate(R.layout.layout_dashboard_item_compact)) {

    val root: ConstraintLayout by lazy {
        itemView.findViewById<ConstraintLayout>(R.id.dashoardItemRoot)
    }

    val networkIcon: ImageView by lazy {
        itemView.findViewById<ImageView>(R.id.networkIcon)
    }

    val userImageView: SelrofenUserImageView by lazy {
        // The id comes from com.selrofen.pro.R rather than the local R, so the view must exist in
        // that package's resources.
        itemView.findViewById<SelrofenUserImageView>(com.selrofen.pro.R.id.userImageView)
    }

    val roomTitleText: TextView by lazy {
        itemView.findViewById<TextView>(R.id.roomTitle)
    }

    val lastMessageDate: TextView by lazy {
        itemView.findViewById<TextView>(R.id.lastMessageDate)
    }

    val unreadMessagesIcon: SelrofenCircleImageView by lazy {
        itemView.findViewById<SelrofenCircleImageView>(R.id.messageCount)
    }

    val unreadMentionsIcon: ShapeableImageView by lazy {
        itemView.findViewById<ShapeableImageView>(R.id.mentionIndicator)
    }

    val unacknowledgedErrorMessageAlertBadge: ShapeableImageView by lazy {
        itemView.findViewById<ShapeableImageView>(R.id.alertBadge)
    }

    /**
     * Typed as a plain View, so any kind of view carrying the callButton id in the layout fits
     * here.
     */
    val callActionButton: View by lazy {
        itemView.findViewById<View>(R.id.callButton)
    }

    val botLabel: View by lazy {
        // Uses com.selrofen.pro.R as userImageView does, and is typed as a plain View, so callers
        // get only generic View operations such as visibility.
        itemView.findViewById<View>(com.selrofen.pro.R.id.botLabel)
    }

    /**
     * The custom SelrofenTypingIndicator is set inside the lazy block, so it is installed exactly
     * once, before any caller can start or show the indicator.
     */
    val typingIndicator: AVLoadingIndicatorView by lazy {
        itemView.findViewById<AVLoadingIndicatorView>(R.id.typingIndicator).apply {
            // Replaces the library's default indicator drawing with SelrofenTypingIndicator, built
            // from the item view's context.
            indicator = SelrofenTypingIndicator(itemView.context, true)
        }
    }

    val messageSendingProgressImage: ImageView by lazy {
        itemView.findViewById<ImageView>(R.id.messageSendingProgressImage)
    }

    /**
     * The classification tag is exposed as three separate views: this container, its background
     * image and its text, each with its own lookup.
     */
    val userClassificationTag: ConstraintLayout by lazy {
        itemView.findViewById<ConstraintLayout>(R.id.userClassificationTag)
    }

    val userClassificationTagView: ShapeableImageView by lazy {
        itemView.findViewById<ShapeableImageView>(R.id.userClassificationTagBackgroundColor)
    }

    val userClassificationTagText: AppCompatTextView by lazy {
        itemView.findViewById<AppCompatTextView>(R.id.userClassificationTagText)
    }

    val guideline: Guideline by lazy {
        itemView.findViewById<Guideline>(R.id.guideline)
    }
}
