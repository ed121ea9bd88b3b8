/*
 * UserMention is a mention candidate for the spyglass mention library, built from a conversation
 * user, from a Parcel, or as a synthetic "all users" entry. getUserMentions builds the candidate
 * list with that entry first, followed by the other conversation users. getSuggestions narrows the
 * list for the text typed so far, and getTextForDisplayMode decides what text a chosen mention
 * inserts. The Parcel constructor must read the fields in exactly the order writeToParcel writes
 * them.
 */
package com.selrofen.enterprise.chat.mentions

import android.content.Context
import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import com.linkedin.android.spyglass.mentions.Mentionable
import com.linkedin.android.spyglass.tokenization.QueryToken
import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.selrofen.SelrofenConvoUser
import com.selrofen.enterprise.R
import com.selrofen.enterprise.util.SelrofenUtil

data class UserMention(
    val id: Int,
    val primaryName: String,
    val fullName: String?,
    val alias: String,
    val image: Bitmap? = null,
    val isBot: Boolean = false
) : Mentionable {

    /**
     * The user's userName fills the fullName slot, so display text prefers it over the alias.
     */
    constructor(user: SelrofenUserInterface) : this(
        user.id,
        user.primaryName,
        user.userName,
        user.userAlias,
        user.userImage,
        user.isBot
    )

    companion object {
        // Sentinel id that getTextForDisplayMode checks to tell the all-users entry apart from
        // real users.
        const val MENTION_ID_ALL = -1234

        @JvmField
        val CREATOR = object : Parcelable.Creator<UserMention> {
            override fun createFromParcel(source: Parcel): UserMention {
                return UserMention(source)
            }

            override fun newArray(size: Int): Array<UserMention?> {
                return arrayOfNulls(size)
            }
        }

        fun createAllMention(context: Context):
                UserMention {
            val name = context.getString(R.string.mention_all_users)
            val userName =
                SelrofenUtil.getNotificationMentionName(context.getString(R.string.notification_mention_all_lowercase))
            val alias =
                SelrofenUtil.getNotificationMentionName(context.getString(R.string.notification_mention_all_lowercase))
            return UserMention(MENTION_ID_ALL, name, userName, alias, null, false)
        }

        fun getUserMentions(context: Context, convoUsers: List<SelrofenConvoUser>): List<UserMention> {
            // The all-users entry always comes first here, but getSuggestions re-sorts by alias,
            // so that position does not last.
            val result = mutableListOf(createAllMention(context))
            convoUsers.forEach { user ->
                if (!user.user.isSelf) {
                    result.add(UserMention(user.user))
                }
            }
            return result
        }

        fun getSuggestions(
            mentions: List<UserMention>, queryToken: QueryToken, mentionKeyword: String
        ): List<UserMention> = mentions.filter {
            // For example, token "@jo" with keyword "@" gives "jo", which matches "John" or the
            // alias "jojo" ignoring case. An empty query matches every mention.
            val queryStr = queryToken.tokenString.substringAfter(mentionKeyword)
            it.primaryName.contains(queryStr, true) || it.alias.contains(queryStr, true)
        }
            .sortedBy { it.alias }
    }


    override fun getSuggestibleId() = id

    override fun getSuggestiblePrimaryText() = primaryName

    override fun getTextForDisplayMode(mode: Mentionable.MentionDisplayMode): String =
        when (mode) {
            Mentionable.MentionDisplayMode.NONE -> ""
            else -> when {
                // The "all users" mention already carries its formatted name as alias
                suggestibleId == MENTION_ID_ALL -> {
                    alias
                }
                // A non-blank fullName wins. A null or blank one falls back to the alias.
                !fullName.isNullOrBlank() -> {
                    SelrofenUtil.getNotificationMentionName(fullName)
                }
                else -> {
                    SelrofenUtil.getNotificationMentionName(alias)
                }
            }
        }


    override fun getDeleteStyle() = Mentionable.MentionDeleteStyle.FULL_DELETE

    /**
     * A null string read here becomes "", so a null fullName comes back as "", and display still
     * falls back to the alias.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readString() ?: "",
        source.readString() ?: "",
        source.readString() ?: "",
        source.readParcelable(Bitmap::class.java.classLoader),
        source.readInt() == 1
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeString(primaryName)
        writeString(fullName)
        writeString(alias)
        writeParcelable(image, flags)
        // isBot is written as 1 or 0, and the Parcel constructor reads it back by comparing with
        // 1.
        writeInt(if (isBot) 1 else 0)
    }
}
