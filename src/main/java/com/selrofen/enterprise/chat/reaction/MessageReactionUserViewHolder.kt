/*
 * Binds one row of the reaction-users list: the user's image, a display name with the alias shown
 * under it only when it differs, the reacted emoji with its screen-reader label, and a delete icon
 * on the signed-in user's own row. Clicks go to the listener the adapter passes in on each bind.
 */
package com.selrofen.enterprise.chat.reaction

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lanbetro.interfaces.SelrofenUserInterface
import com.selrofen.enterprise.R
import com.selrofen.enterprise.customviews.SelrofenUserImageView
import com.selrofen.enterprise.emoji.Emoji
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.util.setVisible
import kotlinx.android.synthetic.main.item_reaction_user.view.*

class MessageReactionUserViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_reaction_user, parent, false)) {

    fun bindUser(emoji: Emoji, user: SelrofenUserInterface, listener: MessageReactionUsersAdapter.ReactionUserListener?) {
        val context = itemView.context
        val imgView = itemView.findViewById(R.id.userImageView) as SelrofenUserImageView
        imgView.bindUserProfile(user, isSelf = true)

        // A blank or null primary name falls back to the alias. For example, primaryName "  " with
        // alias "jdoe" shows "jdoe" once, and the alias line is then hidden because both values
        // are equal.
        val displayName = user.primaryName?.takeIf { it.isNotBlank() } ?: user.userAlias
        val userAlias = user.userAlias
        itemView.userFullName.text = displayName
        itemView.userAlias.text = userAlias
        itemView.userAlias.setVisible(displayName != userAlias && !userAlias.isNullOrBlank())

        itemView.reactionTextView.text = emoji.emoji
        // The screen-reader label prefers the talkback text, then the short code, and only then
        // the raw emoji.
        itemView.reactionTextView.contentDescription = emoji.talkback ?: emoji.shortCode ?: emoji.emoji
        itemView.deleteIcon.setVisible(user.isSelf)

        itemView.deleteIcon.contentDescription = context.getString(com.selrofen.enterprise.R.string.reaction_remove_button_content_description)
        // Listeners are set again on every bind. This replaces those from the previous item this
        // recycled holder showed, so the captured emoji and user match the current row.
        itemView.deleteIcon.setOnClickListener {
            listener?.onSelfUserDeleteClicked(emoji.emoji)
        }
        itemView.setOnClickListener {
            // A click on the focused own row acts as the delete button
            if (user.isSelf) {
                // An unfocused own row does nothing on click. callOnClick reuses the delete icon's
                // listener, so both paths report the same emoji.
                if (it.isFocused) itemView.deleteIcon.callOnClick()
            } else {
                listener?.onUserClicked(user)
            }
        }
        ViewUtil.setupUserNetworkStatusWithHidden(itemView.userStatus, user)
    }

}
