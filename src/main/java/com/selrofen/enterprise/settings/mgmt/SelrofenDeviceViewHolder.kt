/*
 * Looks up the device row's views once when the holder is made, so binding can set text,
 * visibility and listeners without searching again.
 */
package com.selrofen.enterprise.settings.mgmt

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selrofen.enterprise.R

class SelrofenDeviceViewHolder(layout: View) : RecyclerView.ViewHolder(layout) {
    val root: View = itemView.findViewById(R.id.parent_layout)
    val description: TextView = itemView.findViewById(R.id.device_description)
    val loginTimestamp: TextView = itemView.findViewById(R.id.device_lastLoginTimestamp)
    /**
     * The suspend button is held as a plain View, since binding only toggles its visibility and
     * click handling.
     */
    val suspendButton: View = itemView.findViewById(R.id.deactivate_button)
}
