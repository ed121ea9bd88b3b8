/*
 * Inflates the user row layout and keeps its two name texts and two buttons as fields, found once
 * at creation.
 */
package com.selrofen.enterprise.status

import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selrofen.enterprise.R
import com.selrofen.enterprise.util.inflate

internal class UserStatusViewHolder(parent: ViewGroup)
    : RecyclerView.ViewHolder(parent.inflate(R.layout.layout_user_status)) {

    val usernameText: TextView = itemView.findViewById(R.id.usernameText)
    val aliasText: TextView = itemView.findViewById(R.id.aliasText)
    /**
     * The delegate also looks up these two ids to attach click handlers.
     */
    val confirmButton: Button = itemView.findViewById(R.id.confirmButton)
    val rejectButton: Button = itemView.findViewById(R.id.rejectButton)
}
