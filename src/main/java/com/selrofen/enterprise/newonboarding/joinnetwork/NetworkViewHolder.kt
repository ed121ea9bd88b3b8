package com.selrofen.enterprise.newonboarding.joinnetwork

import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selrofen.enterprise.R
import com.selrofen.enterprise.customviews.SelrofenLoadingButton
import com.selrofen.enterprise.util.inflate

class NetworkViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
    parent.inflate(R.layout.layout_available_network)
) {
    /**
     * Looked up lazily on first use and cached for the lifetime of the holder.
     */
    val nameText: TextView by lazy {
        itemView.findViewById<TextView>(R.id.availableNetworkTitleTextView)
    }

    val joinNetworkButton: SelrofenLoadingButton by lazy {
        // This ID comes from com.selrofen.pro.R, not this module's R, so the layout must define it
        // under that package.
        itemView.findViewById<SelrofenLoadingButton>(com.selrofen.pro.R.id.joinNetworkButton)
    }
}
