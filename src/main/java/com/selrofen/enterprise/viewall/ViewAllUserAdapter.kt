/*
 * Binds MessageErrorUserModel items to rows through a delegate adapter. Those items get view type
 * TYPE_MESSAGE_ERROR_USER and are bound by the inner delegate, and the diff callback decides which
 * rows change. The guest-mode flag is read on every bind, so changing it rebinds every row.
 */
package com.selrofen.enterprise.viewall

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import com.selrofen.enterprise.R
import com.selrofen.enterprise.adapters.DelegateAdapter
import com.selrofen.enterprise.adapters.DelegateRecyclerAdapter
import com.selrofen.enterprise.messages.info.MessageErrorUserViewHolder
import com.selrofen.enterprise.util.helpers.UserProfileClickHelper
import com.selrofen.enterprise.util.inflate
import com.selrofen.enterprise.viewall.datasources.MessageErrorUserDataSource.MessageErrorUserModel

/**
 * Lists the users of a view-all screen. Rows open the user's profile through the click helper's
 * FragmentManager, except in guest mode.
 */
class ViewAllUserAdapter(
    val context: Context,
    private val userProfileClickHelper: UserProfileClickHelper
) : DelegateRecyclerAdapter() {

    companion object {
        const val TYPE_UNKNOWN = -1
        const val TYPE_MESSAGE_ERROR_USER = 100
    }

    private var isGuestMode = false

    init {
        addAdapter(TYPE_MESSAGE_ERROR_USER, MessageErrorUserItemAdapter(this))
        // Rows are the same user when serverIdHash matches; contents are compared with the model's
        // equals, so any changed field rebinds the row.
        addDiffCallbackHandler(MessageErrorUserModel::class.java, object : DiffUtil.ItemCallback<MessageErrorUserModel>() {
            override fun areItemsTheSame(oldItem: MessageErrorUserModel, newItem: MessageErrorUserModel) =
                oldItem.serverIdHash == newItem.serverIdHash

            override fun areContentsTheSame(oldItem: MessageErrorUserModel, newItem: MessageErrorUserModel) =
                oldItem == newItem
        })
    }

    fun setGuestMode(guestMode: Boolean) {
        // Setting the same mode again does nothing, so repeated calls cause no rebinding.
        if (isGuestMode != guestMode) {
            isGuestMode = guestMode
            // Rebinds the rows so the network line and profile clicks follow the new mode.
            notifyItemRangeChanged(0, itemCount)
        }
    }

    inner class MessageErrorUserItemAdapter(adapter: DelegateRecyclerAdapter) :
        DelegateAdapter<MessageErrorUserViewHolder, MessageErrorUserModel>(adapter) {

        override fun onCreateViewHolder(parent: ViewGroup) =
            MessageErrorUserViewHolder(parent.inflate(R.layout.item_message_error_user))

        override fun onBindViewHolder(holder: MessageErrorUserViewHolder, item: MessageErrorUserModel, payload: List<Any>) {
            // Guest mode passes a null fragment manager to the holder. Otherwise the helper is
            // asked on every bind, so the manager it currently returns is the one used.
            val fm = if (isGuestMode) null else userProfileClickHelper.fragmentManager
            holder.bind(item.user, item.isConvoModerator, fm, isGuestMode)
        }
    }

    /**
     * Any other item type gets TYPE_UNKNOWN, for which no delegate is registered here.
     */
    override fun getViewType(item: Any) = if (item is MessageErrorUserModel) TYPE_MESSAGE_ERROR_USER else TYPE_UNKNOWN
}
