/*
 * Binds a fixed list of user mentions into RecyclerView rows, each with an avatar or room-wide
 * label, a name and an alias highlighted against searchTerm. Changing searchTerm rebinds the rows,
 * and row clicks go to the MentionClickListener.
 */
package com.selrofen.enterprise.chat.mentions

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.enterprise.R
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.util.highlightText

class MentionsAdapter(
    private val context: Context,
    private val mentions: List<UserMention>,
    private val clickListener: MentionClickListener
) : RecyclerView.Adapter<UserMentionViewHolder>() {

    /**
     * Lazy, so the self user is looked up once, on first bind, and then reused.
     */
    private val selfUser: SelrofenUserInterface by lazy { SelrofenUser.getSelfUser() }

    private val highlightColor: Int by lazy {
        ViewUtil.getAttributeColor(context, R.attr.chat_mention_text_color)
    }

    var searchTerm = ""
        set(value) {
            field = value
            // Rebinds every row, since each row's highlighting depends on the term, while the item
            // count stays the same.
            notifyItemRangeChanged(0, itemCount)
        }

    override fun getItemCount() = mentions.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserMentionViewHolder {
        return UserMentionViewHolder(parent)
    }

    override fun onBindViewHolder(holder: UserMentionViewHolder, position: Int) {
        val mention = mentions[position]
        // -1234 marks the mention that addresses everyone in the room
        if (mention.suggestibleId != UserMention.MENTION_ID_ALL) {
            val user = SelrofenUser.getUserWithID(mention.suggestibleId)
            holder.userImageView.bindUserProfile(user)
        } else {
            holder.userImageView.bindText(context.getString(R.string.notification_mention_all))
        }
        // Full name is used unless it is null or blank, so a fullName of "  " with alias "jdoe"
        // gives the primary text "jdoe".
        val primaryText = mention.fullName?.ifBlank { null } ?: mention.alias
        val secondaryText = mention.alias
        holder.usernameText.text = primaryText.highlightText(
            context,
            selfUser,
            highlightColor,
            searchTerm = searchTerm
        )
        holder.aliasText.text = secondaryText.highlightText(
            context,
            selfUser,
            highlightColor,
            searchTerm = searchTerm
        )

        // When the primary text fell back to the alias, the alias line would repeat it, so it is
        // hidden but keeps its space.
        if (primaryText == secondaryText) {
            holder.aliasText.visibility = View.INVISIBLE
        } else {
            holder.aliasText.visibility = View.VISIBLE
        }

        // Position is read when the click happens, so a row that moved after binding reports the
        // mention it shows now.
        holder.itemView.setOnClickListener { clickListener.onMentionClicked(mentions[holder.adapterPosition]) }
    }
}
