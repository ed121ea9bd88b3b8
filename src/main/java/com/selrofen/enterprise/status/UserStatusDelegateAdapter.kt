/*
 * Builds user rows: each holder's buttons are wired to the listener once, and each bind fills the
 * name texts and picks button visibility, state and labels from the model's three flags, tested in
 * a fixed order.
 */
package com.selrofen.enterprise.status

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.selrofen.enterprise.R
import com.selrofen.enterprise.adapters.DelegateAdapter
import com.selrofen.enterprise.util.setVisible

internal class UserStatusDelegateAdapter(adapter: UserStatusAdapter, private val clickListener: UserStatusClickListener)
    : DelegateAdapter<UserStatusViewHolder, UserStatusModel>(adapter) {

    /**
     * The handlers look up the item through getItem when pressed rather than capturing one, so
     * they need no rewiring on rebind.
     */
    override fun onCreateViewHolder(parent: ViewGroup): UserStatusViewHolder {
        val viewHolder = UserStatusViewHolder(parent)

        viewHolder.itemView.findViewById<Button>(R.id.confirmButton).setOnClickListener {
            clickListener.onConfirmButtonClicked(getItem(viewHolder))
        }

        viewHolder.itemView.findViewById<Button>(R.id.rejectButton).setOnClickListener {
            clickListener.onRejectButtonClicked(getItem(viewHolder))
        }

        return viewHolder
    }

    override fun onBindViewHolder(holder: UserStatusViewHolder, item: UserStatusModel, payload: List<Any>) {
        holder.run {
            usernameText.text = item.username
            aliasText.text = item.alias

            // separate display name and alias if alias doesn't already equal display name
            val displayNameIsAlias = usernameText.text == aliasText.text

            // For example, username "sam" with alias "sam" hides the alias; setting visibility
            // either way keeps a reused row from showing an old state.
            if (displayNameIsAlias) {
                aliasText.setVisible(false)
            } else if (!displayNameIsAlias) {
                aliasText.setVisible(true)
            }

            // An inactive item with master controls takes this branch even if hasSwitchedNetworks
            // is true; only remove is usable, and confirm keeps its space but is hidden and
            // disabled.
            if (item.isInactive && item.showMasterControls) {
                confirmButton.run {
                    visibility = View.INVISIBLE
                    isEnabled = false
                    text = context.getString(R.string.button_confirm)
                }

                rejectButton.run {
                    visibility = View.VISIBLE
                    isEnabled = true
                    text = context.getString(R.string.button_remove)
                }
            } else if (item.hasSwitchedNetworks) {
                confirmButton.run {
                    visibility = View.VISIBLE
                    isEnabled = true
                    text = context.getString(R.string.button_confirm)
                }

                rejectButton.run {
                    visibility = View.VISIBLE
                    isEnabled = true
                    text = context.getString(R.string.button_remove)
                }
            } else if (item.showMasterControls) {
                confirmButton.run {
                    visibility = View.VISIBLE
                    isEnabled = true
                    text = context.getString(R.string.button_verify)
                }

                rejectButton.run {
                    visibility = View.VISIBLE
                    isEnabled = true
                    text = context.getString(R.string.button_approve)
                }
            } else {
                // Both buttons leave the layout and are disabled; their text is left from any
                // earlier bind.
                confirmButton.run {
                    visibility = View.GONE
                    isEnabled = false
                }

                rejectButton.run {
                    visibility = View.GONE
                    isEnabled = false
                }
            }
        }
    }
}
