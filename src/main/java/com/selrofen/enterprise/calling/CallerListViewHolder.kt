/*
 * Holds one caller row's image, name and audio icon views. Each view is looked up by ID on first
 * access and cached after that.
 */
package com.selrofen.enterprise.calling

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selrofen.enterprise.R
import com.selrofen.enterprise.customviews.SelrofenUserImageView

class CallerListViewHolder(layout: View) : RecyclerView.ViewHolder(layout) {

    /**
     * This ID comes from the com.selrofen.pro R class, not the app's own R.
     */
    val userImageView: SelrofenUserImageView by lazy { itemView.findViewById<SelrofenUserImageView>(com.selrofen.pro.R.id.userImageView) }
    val callerName: TextView by lazy { itemView.findViewById<TextView>(R.id.callerName) }
    /**
     * The delegate adapter sets this icon's image and click listener on every audio-state bind.
     */
    val audioIcon : ImageView by lazy { itemView.findViewById<ImageView>(R.id.audioIcon) }
}
