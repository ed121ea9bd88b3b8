/*
 * Routes each dashboard item by its runtime type to a delegate registered in init, with
 * unrecognized types going to SafeAdapter. The adapter holds two pieces of list-wide state, guest
 * mode and the selected conversation. Changing either one rebinds every row with a payload list of
 * DashboardAdapterDiffAction values, so rows can update partially. The selection highlight is
 * applied here before the base class passes the bind to the delegate.
 */
package com.selrofen.enterprise.dashboard.adapter

import android.content.Context
import android.content.res.ColorStateList
import androidx.recyclerview.widget.RecyclerView
import com.lanbetro.selrofen.SelrofenConvo
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.adapters.DelegateRecyclerAdapter
import com.selrofen.enterprise.messages.adapter.delegates.SafeAdapter
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.markdown.MarkdownRenderer

class DashboardAdapter(
    context: Context,
    convoModelClickListener: SelrofenConvoModelClickListener,
    unreadHeaderClickListener: DashboardHeaderModelClickListener,
    selrofenConvoViewBindingListener: SelrofenConvoViewBindingListener
) : DelegateRecyclerAdapter() {

    /**
     * Built once from the constructor context, so bindSelectedState always compares against and
     * assigns this same instance.
     */
    private val openConversationBackgroundTint: ColorStateList = ViewUtil.createBackgroundSelectTint(context)

    var isGuestMode: Boolean = false
        set(value) {
            // Skips the full-range rebind when the value is unchanged.
            if (field != value) {
                field = value
                // Sends one payload list holding TITLE, SENDER and USERS to every row.
                notifyItemRangeChanged(0, itemCount, listOf(DashboardAdapterDiffAction.TITLE, DashboardAdapterDiffAction.SENDER, DashboardAdapterDiffAction.USERS))
            }
        }

    var selectedConvoVGroupID: String? = null
        set(value) {
            // There is no equality guard here, so reassigning the same id still rebinds every row
            // with SELECTED.
            field = value
            notifyItemRangeChanged(0, itemCount, listOf(DashboardAdapterDiffAction.SELECTED))
        }

    /**
     * Read from App on each access; init reads it once for the extended delegate.
     */
    private val markdownRenderer: MarkdownRenderer
        get() = App.appContext.markdownRenderer

    companion object {
        private const val VIEW_TYPE_UNKNOWN = -1
        private const val VIEW_TYPE_HEADER = 1
        private const val VIEW_TYPE_UNREAD_HEADER = 2
        private const val VIEW_TYPE_SELROFEN_CONVO_MODEL_COMPACT = 10
        private const val VIEW_TYPE_SELROFEN_CONVO_MODEL_EXTENDED = 11
        private const val VIEW_TYPE_DIVIDER = 0
    }

    init {
        addAdapter(VIEW_TYPE_UNKNOWN, SafeAdapter(this))
        addAdapter(VIEW_TYPE_DIVIDER, DashboardDividerDelegateAdapter(this))
        addAdapter(VIEW_TYPE_HEADER, DashboardHeaderModelDelegateAdapter(context, unreadHeaderClickListener, this))
        addAdapter(VIEW_TYPE_SELROFEN_CONVO_MODEL_COMPACT, SelrofenConvoCompactModelDelegateAdapter(context, this, convoModelClickListener, selrofenConvoViewBindingListener))
        addAdapter(VIEW_TYPE_SELROFEN_CONVO_MODEL_EXTENDED, SelrofenConvoExtendedModelDelegateAdapter(context, this, convoModelClickListener, selrofenConvoViewBindingListener, markdownRenderer))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // Each payload is cast to List, matching the lists the two setters send. An empty payload
        // list means a full bind, so the highlight is reapplied. For example, [[SELECTED]] or []
        // runs bindSelectedState, while [[TITLE, SENDER, USERS]] does not.
        if (payloads.any { (it as List<*>).contains(DashboardAdapterDiffAction.SELECTED) } || payloads.isEmpty()) {
            val item = data[position]
            bindSelectedState(holder, item)
        }
        // The payloads still go to the row's delegate for its own partial updates.
        super.onBindViewHolder(holder, position, payloads)
    }

    override fun getViewType(item: Any): Int = when (item) {
        is DashboardDividerModel -> VIEW_TYPE_DIVIDER
        is DashboardHeaderModel -> VIEW_TYPE_HEADER
        is SelrofenConvoCompactModel -> VIEW_TYPE_SELROFEN_CONVO_MODEL_COMPACT
        is SelrofenConvoExtendedModel -> VIEW_TYPE_SELROFEN_CONVO_MODEL_EXTENDED
        else -> VIEW_TYPE_UNKNOWN
    }

    private fun bindSelectedState(holder: RecyclerView.ViewHolder, item: Any) {
        // Only SelrofenConvoModel items can show the highlight. Dividers and headers are left
        // untouched.
        if (item !is SelrofenConvoModel) return

        // The matching row gets the shared tint, and every other row is cleared to null so a
        // recycled view drops a stale highlight. The inner checks avoid writing a value that is
        // already set.
        if (item.vGroupID == selectedConvoVGroupID) {
            if (holder.itemView.backgroundTintList != openConversationBackgroundTint) {
                holder.itemView.backgroundTintList = openConversationBackgroundTint
            }
        } else {
            if (holder.itemView.backgroundTintList != null) {
                holder.itemView.backgroundTintList = null
            }
        }
    }

    /**
     * Gives accessibility role text for three room types; any other type yields an empty string.
     */
    fun getRoleDescriptionForRoomType(roomType: SelrofenConvo.RoomType, context: Context): String {
        return when (roomType) {
            SelrofenConvo.RoomType.GROUP_CONVERSATION -> context.getString(R.string.accessibility_role_description_group_conversation)
            SelrofenConvo.RoomType.SECURE_ROOM -> context.getString(R.string.accessibility_role_description_secure_room)
            SelrofenConvo.RoomType.PRIVATE_CHAT -> context.getString(R.string.accessibility_role_description_private_chat)
            else -> ""
        }
    }
}
