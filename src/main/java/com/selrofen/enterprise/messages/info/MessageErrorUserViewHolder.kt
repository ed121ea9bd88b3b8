/*
 * Fills one user row under a message error with an avatar, a display name, an alias line, bot and
 * moderator labels, network status and a profile click handler. The caller passes whether the user
 * is a conversation moderator. Each bind sets every one of these views, so a recycled row shows
 * only the new user.
 */
package com.selrofen.enterprise.messages.info

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.lanbetro.interfaces.SelrofenUserInterface
import com.selrofen.enterprise.R
import com.selrofen.enterprise.customviews.SelrofenUserImageView
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.util.getShownName
import com.selrofen.enterprise.util.setVisible

class MessageErrorUserViewHolder(
    layout: View
) : RecyclerView.ViewHolder(layout) {
    fun bind(
        user: SelrofenUserInterface,
        isConvoMod: Boolean,
        fragmentManager: FragmentManager? = null,
        isGuestMode: Boolean
    ) {
        itemView.findViewById<SelrofenUserImageView>(R.id.userImageView).bindUserProfile(user, hideExternalIcon = false)

        // primaryName falls back to userAlias when it is null or blank. It only decides whether
        // the alias adds anything, because the shown name comes from getShownName. Example:
        // primaryName "" and alias "sam" give primaryName "sam", so alias becomes null and its
        // line is hidden.
        val primaryName = user.primaryName?.takeIf { !it.isBlank() } ?: user.userAlias
        val alias = user.userAlias?.takeIf { it != primaryName && !it.isBlank() }

        itemView.findViewById<TextView>(R.id.userPrimaryNameTextView).text = user.getShownName(itemView.context)
        itemView.findViewById<TextView>(R.id.userAliasTextView).text = alias
        itemView.findViewById<TextView>(R.id.userAliasTextView).setVisible(alias != null)

        itemView.findViewById<TextView>(R.id.botLabel).setVisible(user.isBot())
        itemView.findViewById<TextView>(R.id.moderatorLabel).setVisible(isConvoMod)
        // In guest mode the network line is hidden outright instead of going through the status
        // setup.
        if (isGuestMode) {
            itemView.findViewById<TextView>(R.id.userNetworkTextview).visibility = View.GONE
        } else {
            ViewUtil.setupUserNetworkStatusWithHidden(itemView.findViewById(R.id.userNetworkTextview), user)
        }

        // fragmentManager defaults to null when the caller omits it, and it is passed through
        // unchanged.
        ViewUtil.setupProfileClickListener(fragmentManager, itemView, user)
    }
}
