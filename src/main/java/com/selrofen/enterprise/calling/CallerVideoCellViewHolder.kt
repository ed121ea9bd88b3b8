/*
 * Holds the views of one caller cell for the recycler adapter. Each view is looked up by id on
 * first access through lazy and then cached, so repeated binds skip findViewById.
 */
package com.selrofen.enterprise.calling

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selrofen.enterprise.R

class CallerVideoCellViewHolder(layout: View) : RecyclerView.ViewHolder(layout) {
    /**
     * The adapter adds and removes the participant's video view here and stores the bound userID
     * in the tag.
     */
    val videoContainer: ViewGroup by lazy { itemView!!.findViewById<ViewGroup>(R.id.callerVideo) }
    /**
     * Its visibility decides whether the initials text and the underlay are shown.
     */
    val profileImage: ImageView by lazy { itemView!!.findViewById<ImageView>(R.id.callerImage) }
    val profileTextView: TextView by lazy { itemView!!.findViewById<TextView>(R.id.callerTextView) }
    val profileImageUnderlay: ImageView by lazy { itemView!!.findViewById<ImageView>(R.id.callerImageUnderlay) }
    val callerName: TextView by lazy { itemView!!.findViewById<TextView>(R.id.callerName) }
    /**
     * Visibility follows the participant's hold state.
     */
    val onHoldView: View by lazy { itemView!!.findViewById<View>(R.id.onhold_caller) }
    val audioMutedIcon: ImageView by lazy { itemView!!.findViewById<ImageView>(R.id.audioMuted_caller) }
    val bandwidthIcon: ImageView by lazy {itemView!!.findViewById<ImageView>(R.id.bandwidthIcon)}
    val congestionContainer: View by lazy { itemView!!.findViewById<View>(R.id.callerCongestionContainer)}
    val congestionText: TextView by lazy { itemView!!.findViewById<TextView>(com.selrofen.pro.R.id.congestionText)}
}
