/*
 * Holds the views of one item_caller cell for CallerDelegateAdapter to write into, each looked up
 * by id through kotterknife's bindView when first accessed.
 */
package com.selrofen.enterprise.calling

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selrofen.enterprise.R
import kotterknife.bindView

class CallerViewHolder(layout: View) : RecyclerView.ViewHolder(layout) {

    /**
     * The adapter puts the participant's video view in here and stores the displayed userID in
     * this container's tag.
     */
    val videoContainer: ViewGroup by bindView(R.id.callerVideo)

    val profileImage: ImageView by bindView(R.id.callerImage)

    val profileImageUnderlay: ImageView by bindView(R.id.callerImageUnderlay)

    val callerName: TextView by bindView(R.id.callerName)

    val onHoldView: View by bindView(R.id.onhold_caller)

    val audioMutedIcon: View by bindView(R.id.audioMuted_caller)

    val switchCameraButton: View by bindView(R.id.switchCameraButton)

    val bandwidthIcon: ImageView by bindView(R.id.bandwidthIcon)

    val congestionContainer: View by bindView(R.id.callerCongestionContainer)

    /**
     * This id comes from a different R class than the other views.
     */
    val congestionText: TextView by bindView(com.selrofen.pro.R.id.congestionText)
}
