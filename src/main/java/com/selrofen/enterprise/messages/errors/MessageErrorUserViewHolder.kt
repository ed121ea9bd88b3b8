/*
 * Fills one user row of the message-error list with profile image, display name, optional alias,
 * bot and moderator labels, and network status, and wires the profile click.
 */
package com.selrofen.enterprise.messages.errors

import android.view.View
import android.widget.TextView

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

import com.lanbetro.interfaces.SelrofenUserInterface
import com.selrofen.enterprise.R
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.util.setVisible

import de.hdodenhof.circleimageview.CircleImageView

class MessageErrorUserViewHolder(layout: View) : RecyclerView.ViewHolder(layout) {

    fun bind(user: SelrofenUserInterface, isConvoMod: Boolean, fragmentManager: FragmentManager? = null) {
        ViewUtil.setupProfileImageView(itemView.context, fragmentManager, itemView.findViewById<CircleImageView>(R.id.userProfileImage), itemView.findViewById<CircleImageView>(R.id.userDeletedIcon), user, false, false)

        // A null or blank primary name falls back to the alias.
        val primaryName = user.getPrimaryName()?.takeIf { it.isNotBlank() } ?: user.userAlias
        // The alias is shown only when it is not blank and differs from the displayed name. When
        // the name already fell back to the alias, the alias line is hidden.
        val aliasText = user.userAlias?.takeIf { it != primaryName && it.isNotBlank() }

        itemView.findViewById<TextView>(R.id.userPrimaryNameTextView).text = primaryName
        itemView.findViewById<TextView>(R.id.userAliasTextView).text = aliasText
        itemView.findViewById<TextView>(R.id.userAliasTextView).setVisible(aliasText != null)

        itemView.findViewById<TextView>(R.id.botLabel).setVisible(user.isBot)
        // The moderator flag comes from the caller, not from the user object.
        itemView.findViewById<TextView>(R.id.moderatorLabel).setVisible(isConvoMod)

        ViewUtil.setupUserNetworkStatusWithHidden(itemView.findViewById<TextView>(R.id.userNetworkTextview), user)
        ViewUtil.setupProfileClickListener(fragmentManager, itemView, user)
    }
}
