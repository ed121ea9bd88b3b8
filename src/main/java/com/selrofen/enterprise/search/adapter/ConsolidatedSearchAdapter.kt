/*
 * Shows consolidated search results (messages, convos, group headers and search query rows) in one
 * RecyclerView, reusing the message binding pipeline of MessageAdapter with search-specific
 * delegates and layouts. The init block registers one delegate per view type, and getViewType maps
 * each item class to one of those types. onCreateViewHolder attaches click handlers that pass a
 * chosen message or convo to searchResultInteractor. The bind overrides drop per-message
 * decorations that the search list does not show. Group headers are GroupSearchModel items
 * identified by their localized groupName; the remove and update methods trim them as results
 * change, and the group delegate toggles expansion through groupExpandListener.
 */
package com.selrofen.enterprise.search.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.lanbetro.config.SelrofenConfig
import com.lanbetro.selrofen.SelrofenMsgClass
import com.selrofen.enterprise.R
import com.selrofen.enterprise.adapters.DelegateAdapter
import com.selrofen.enterprise.adapters.DelegateRecyclerAdapter
import com.selrofen.enterprise.dashboard.SelrofenConvoModel
import com.selrofen.enterprise.messages.adapter.MessageAdapter
import com.selrofen.enterprise.messages.adapter.MessageInteractor
import com.selrofen.enterprise.messages.adapter.delegates.DecryptionErrorMessageAdapter
import com.selrofen.enterprise.messages.adapter.delegates.FileMessageAdapter
import com.selrofen.enterprise.messages.adapter.delegates.InvalidMessageAdapter
import com.selrofen.enterprise.messages.adapter.delegates.LocationMessageAdapter
import com.selrofen.enterprise.messages.adapter.delegates.PhotoMessageAdapter
import com.selrofen.enterprise.messages.adapter.delegates.PreviewDataMessageAdapter
import com.selrofen.enterprise.messages.adapter.delegates.SafeAdapter
import com.selrofen.enterprise.messages.adapter.delegates.TextMessageAdapter
import com.selrofen.enterprise.messages.adapter.delegates.VoiceMemoAdapter
import com.selrofen.enterprise.messages.model.FileMessageModel
import com.selrofen.enterprise.messages.model.LocationMessageModel
import com.selrofen.enterprise.messages.model.MessageModel
import com.selrofen.enterprise.messages.model.PhotoMessageModel
import com.selrofen.enterprise.messages.model.ReadState
import com.selrofen.enterprise.messages.model.VoiceMemoModel
import com.selrofen.enterprise.messages.viewholder.MessageViewHolder
import com.selrofen.enterprise.search.ExpandableGroupsListener
import com.selrofen.enterprise.search.SearchResultInteractor
import com.selrofen.enterprise.search.adapter.delegates.ConvoAdapter
import com.selrofen.enterprise.search.adapter.delegates.SearchQueryAdapter
import com.selrofen.enterprise.search.model.GroupSearchModel
import com.selrofen.enterprise.search.viewholder.ConvoViewHolder
import com.selrofen.enterprise.util.inflate
import com.selrofen.enterprise.util.setVisible
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.util.SelrofenEnterpriseUtil
import com.selrofen.files.FileManager
import com.selrofen.markdown.MarkdownRenderer
import com.selrofen.search.SearchQuery
import java.util.concurrent.TimeUnit

class ConsolidatedSearchAdapter(
    context: Context,
    messageInteractor: MessageInteractor,
    fileManager: FileManager,
    markdownRenderer: MarkdownRenderer,
    private val searchResultInteractor: SearchResultInteractor,
    private val groupExpandListener: ExpandableGroupsListener
) : MessageAdapter(context, messageInteractor, fileManager, markdownRenderer) {
    /**
     * View type constants are chained off TYPE_CONVO, so they resolve to 9000, 10000 and 11000 and
     * stay distinct from each other. GROUP_PREVIEW_SIZE is the group size above which a header
     * offers the show all/show less toggle.
     */
    companion object {
        const val TYPE_CONVO = 9000
        const val TYPE_GROUP = TYPE_CONVO + 1000
        const val GROUP_PREVIEW_SIZE = 5
        const val TYPE_SEARCH_QUERY = TYPE_GROUP + 1000
    }

    /**
     * Defaults to true, which on its own lets a convo click reach searchResultInteractor even when
     * searchTerm is empty.
     */
    override var searchMode = true

    /**
     * Each delegate is keyed by the view type that getViewType returns, so a type with no
     * registration here has no delegate to bind it. Message delegates share the search container
     * layout. Text and location keep the regular content layouts, while file, photo and voice memo
     * use search-specific content layouts.
     */
    init {
        addAdapter(TYPE_UNKNOWN, SafeAdapter(this))
        addAdapter(TYPE_DECRYPTION_ERROR, DecryptionErrorMessageAdapter(this, R.layout.layout_message_search_container))
        // Use search message content layouts (if available)
        addAdapter(TYPE_TEXT,
            TextMessageAdapter(this, context, messageInteractor, fileManager, getPhoneNumberUtil(),
                R.layout.layout_message_search_container, R.layout.layout_message_content_text))

        addAdapter(TYPE_FILE,
            FileMessageAdapter(this, context, fileManager,
                R.layout.layout_message_search_container, R.layout.layout_message_search_content_file))

        addAdapter(TYPE_PHOTO,
            PhotoMessageAdapter(this, context, fileManager,
                R.layout.layout_message_search_container, R.layout.layout_message_search_content_photo))

        addAdapter(TYPE_VOICE_MEMO,
            VoiceMemoAdapter(this, context, fileManager,
                R.layout.layout_message_search_container, R.layout.layout_message_search_content_voice_memo))

        addAdapter(TYPE_LOCATION,
            LocationMessageAdapter(this, context,
                R.layout.layout_message_search_container, R.layout.layout_message_content_location))

        addAdapter(TYPE_CONVO, ConvoAdapter(this, context))
        addAdapter(TYPE_GROUP, GroupSearchAdapter(this))
        addAdapter(TYPE_SEARCH_QUERY, SearchQueryAdapter(this, searchResultInteractor))

        addAdapter(TYPE_PREVIEW,
            PreviewDataMessageAdapter(this, context, fileManager, R.layout.layout_message_search_container))

        addAdapter(TYPE_INVALID, InvalidMessageAdapter(this))
    }

    /**
     * The PhoneNumberUtil singleton is handed only to the text delegate.
     */
    private fun getPhoneNumberUtil(): PhoneNumberUtil = PhoneNumberUtil.getInstance()

    /**
     * Click listeners are attached once per created holder, not on each bind. Each listener reads
     * the holder's position at click time, so a recycled holder always acts on the item it
     * currently shows.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder = super.onCreateViewHolder(parent, viewType)

        // Clicking a message item selects that message as the search result
        if (viewHolder is MessageViewHolder) {
            viewHolder.itemView.setOnClickListener {
                val position = viewHolder.bindingAdapterPosition
                // bindingAdapterPosition is -1 when the holder is no longer bound to an adapter
                // position, for example during a pending removal, and a stale index can exceed
                // data.size. Either case ignores the click.
                if (position < 0 || position >= data.size) return@setOnClickListener

                // The cast depends on getViewType sending only MessageModel items to delegates
                // that create MessageViewHolder.
                val item = data[position] as MessageModel

                // Notify the search result interactor of the selected message
                searchResultInteractor.selectSearchedMessage(item)
            }
        }

        if (viewHolder is ConvoViewHolder) {
            viewHolder.itemView.setOnClickListener {
                val position = viewHolder.bindingAdapterPosition
                if (position < 0 || position >= data.size) return@setOnClickListener

                val item = data[position] as SelrofenConvoModel

                // Notify the search result interactor of the selected convo
                if (searchTerm.isNotEmpty() || searchMode) {
                    searchResultInteractor.selectSearchedConvo(item)
                }
            }
        }
        return viewHolder
    }

    /**
     * Search-only item classes are checked first. Anything else, such as the message models, falls
     * back to the base mapping.
     */
    override fun getViewType(item: Any): Int {
        return when (item) {
            is SelrofenConvoModel -> TYPE_CONVO
            is GroupSearchModel -> TYPE_GROUP
            is SearchQuery -> TYPE_SEARCH_QUERY
            else -> super.getViewType(item)
        }
    }

    /**
     * In search results the sender row names the convo the message came from as well as the
     * sender, because results from several convos are mixed in one list.
     */
    override fun bindMessageSender(holder: MessageViewHolder, item: MessageModel) {
        if (!holder.supportsSenderInfo) return

        holder.senderRoom?.text = item.convoName
        holder.senderName?.text = item.senderName
    }

    override fun bindMessageTimestamp(holder: MessageViewHolder, item: MessageModel) { /* Do not show timestamp */ }

    /**
     * The header combines the item's date string with its time of day. item.timestamp is read as
     * seconds. For example, a date of "Mon" and a time of 3:05 PM give "Mon - 3:05 PM".
     */
    override fun bindMessageDate(holder: MessageViewHolder, item: MessageModel) {
        if (!holder.supportsDateHeader) return

        val time = SelrofenEnterpriseUtil.formatTimestamp(
            item.timestamp,
            TimeUnit.SECONDS,
            "h:mm a"
        )

        holder.date?.text = "${item.date} - $time"
    }

    override fun bindMessageExpiration(holder: MessageViewHolder, item: MessageModel) { /* Do not show expiration */ }

    override fun bindMessageReadReceiptStatus(
        holder: MessageViewHolder,
        item: MessageModel
    ) { /* Do not show receipt status */ }

    override fun bindMessageReactions(holder: MessageViewHolder, item: MessageModel) { /* Do not show reactions */ }
    override fun bindMessageErrorView(holder: MessageViewHolder, item: MessageModel) { /* Do not show error view */ }
    override fun bindMessageSentState(holder: MessageViewHolder, item: MessageModel) { /* Do not show sent state */ }

    /**
     * A message that is read, or any message when autoUnlock is set, shows its content unless its
     * feature is disabled in SelrofenConfig. Files, photos and voice memos depend on
     * areFilesEnabled, and locations depend on isLocationEnabled. A disabled feature hides the
     * content and shows the lock with the feature-disabled text. Unread messages show the lock
     * with click-to-unlock text. Any other read state leaves the views as they were.
     */
    override fun bindMessageReadState(holder: MessageViewHolder, item: MessageModel) {
        if (!holder.supportsUnlocking) return

        if (item.readState == ReadState.READ || autoUnlock) {
            val config = SelrofenConfig
            if ((item is FileMessageModel && !config.areFilesEnabled())
                || (item is PhotoMessageModel && !config.areFilesEnabled())
                || (item is VoiceMemoModel && !config.areFilesEnabled())
                || (item is LocationMessageModel && !config.isLocationEnabled())) {
                holder.messageContent.children.forEach { it.visibility = View.INVISIBLE }
                holder.readLock?.setVisible(true)
                holder.lockText?.text = context.getString(R.string.permissions_feature_disabled_message)

            } else {
                ViewUtil.children(holder.messageContent).forEach { it.visibility = View.VISIBLE }
                holder.readLock?.setVisible(false)
            }
            // Clears the unlock handler that a recycled holder may still carry from an earlier
            // unread message, so tapping the lock cannot call readMessage for a message that is
            // already shown.
            holder.readLock?.setOnClickListener(null)
        } else if (item.readState == ReadState.UNREAD) {
            // Hide all message elements, show "click to unlock" text
            ViewUtil.children(holder.messageContent).forEach { it.visibility = View.INVISIBLE }
            holder.readLock?.setVisible(true)
            holder.lockText?.text = context.getString(R.string.msg_click_to_unlock)
            // The lambda captures this bind's item. Rebinding replaces the listener, so the lock
            // always unlocks the message currently shown.
            holder.readLock?.setOnClickListener { messageInteractor.readMessage(item) }
        }
    }

    override fun bindMessageStarState(holder: MessageViewHolder, item: MessageModel) {
        if (!holder.supportsStar) return

        holder.messageStarIcon?.setVisible(item.isStarred)
    }

    /**
     * Only file-class messages show the icon, and photo and preview holders are excluded even for
     * that class. File and voice memo holders get their drawable tinted with primary_1. A
     * file-class message in any other holder type makes the icon visible with whatever drawable
     * the view already has. Every other message hides the icon.
     */
    override fun bindMessageLayout(holder: MessageViewHolder, item: MessageModel) {
        if (item.messageClass == SelrofenMsgClass.SELROFEN_MSGCLASS_FILE &&
            holder.itemViewType != TYPE_PHOTO &&
            holder.itemViewType != TYPE_PREVIEW) {
            if (holder.itemViewType == TYPE_FILE) {
                holder.fileIcon?.setImageDrawable(ViewUtil.getDrawable(
                    context,
                    R.drawable.ic_file_rest,
                    ViewUtil.getAttributeResID(context, R.attr.primary_1)))
            }
            else if (holder.itemViewType == TYPE_VOICE_MEMO) {
                holder.fileIcon?.setImageDrawable(ViewUtil.getDrawable(
                    context,
                    R.drawable.ic_search_voice_memo,
                    ViewUtil.getAttributeResID(context, R.attr.primary_1)))
            }
            holder.fileIcon?.setVisible(true)
        } else {
            holder.fileIcon?.setVisible(false)
        }
    }

    /**
     * Group headers are matched by their localized title string, so renaming the string resource
     * changes which headers these methods find.
     */
    fun removeGroupsForMessages() {
        val messagesTitle = context.getString(R.string.consolidated_search_group_messages)
        getAll().filterIsInstance<GroupSearchModel>().forEach { if (it.groupName == messagesTitle) this.remove(it) }
    }

    fun removeGroupsForFiles() {
        val filesTitle = context.getString(R.string.consolidated_search_group_files)
        val recentFilesTitle = context.getString(R.string.consolidated_search_group_recent_files)
        getAll().filterIsInstance<GroupSearchModel>()
            .forEach { if (it.groupName == filesTitle || it.groupName == recentFilesTitle) this.remove(it) }
    }

    /**
     * Removes the messages, files and recent starred headers. The recent files header is left in
     * place.
     */
    fun removeGroupsForStarred() {
        val messagesTitle = context.getString(R.string.consolidated_search_group_messages)
        val filesTitle = context.getString(R.string.consolidated_search_group_files)
        val recentStarredTitle = context.getString(R.string.consolidated_search_group_recent_starred)
        getAll().filterIsInstance<GroupSearchModel>()
            .forEach { if (it.groupName == messagesTitle || it.groupName == filesTitle || it.groupName == recentStarredTitle) this.remove(it) }
    }

    /**
     * Splits the new results by message class into file and non-file lists, then adjusts the
     * matching headers. A header larger than GROUP_PREVIEW_SIZE whose new list holds 1 to 5
     * results is collapsed and resized. For example, a header of size 12 with 3 new text results
     * becomes collapsed with size 3. A header whose list is empty is removed. Otherwise the header
     * is unchanged, so 8 new results leave a size-12 header untouched.
     */
    fun updateGroupsForMessages(messageResults: ArrayList<MessageModel>) {
        val textResults = arrayListOf<MessageModel>()
        val fileResults = arrayListOf<MessageModel>()
        messageResults.forEach { message ->
            if (message.messageClass == SelrofenMsgClass.SELROFEN_MSGCLASS_FILE) {
                fileResults.add(message)
            } else {
                textResults.add(message)
            }
        }
        val messagesTitle = context.getString(R.string.consolidated_search_group_messages)
        val filesTitle = context.getString(R.string.consolidated_search_group_files)
        val recentFilesTitle = context.getString(R.string.consolidated_search_group_recent_files)
        getAll().forEach { item ->
            when {
                item !is GroupSearchModel -> {}
                item.groupName == messagesTitle -> {
                    if (item.groupSize > GROUP_PREVIEW_SIZE && textResults.isNotEmpty() && textResults.size <= GROUP_PREVIEW_SIZE) {
                        item.isExpanded = false
                        item.groupSize = textResults.size
                        this.updateItem(item)
                    } else if (textResults.isEmpty()) {
                        this.remove(item)
                    }
                }
                // The files and recent files headers are both resized or removed using the same
                // file result list.
                item.groupName == filesTitle || item.groupName == recentFilesTitle -> {
                    if (item.groupSize > GROUP_PREVIEW_SIZE && fileResults.isNotEmpty() && fileResults.size <= GROUP_PREVIEW_SIZE) {
                        item.isExpanded = false
                        item.groupSize = fileResults.size
                        this.updateItem(item)
                    } else if (fileResults.isEmpty()) {
                        this.remove(item)
                    }
                }
            }
        }
    }

    /**
     * Both views are looked up on first access and then cached for the life of the holder.
     */
    inner class GroupSearchViewHolder(layout: View) : RecyclerView.ViewHolder(layout) {
        val groupTitle: TextView by lazy { itemView.findViewById(R.id.group_title) }
        val expandText: TextView by lazy { itemView.findViewById(R.id.show_all_less_text) }
    }

    inner class GroupSearchAdapter(adapter: DelegateRecyclerAdapter) : DelegateAdapter<GroupSearchViewHolder, GroupSearchModel>(adapter) {

        /**
         * Expansion state is stored on the GroupSearchModel, not the holder, so it survives
         * recycling. The final if/else sets the toggle text from whatever isExpanded is after the
         * branch runs.
         */
        override fun onBindViewHolder(
            holder: GroupSearchViewHolder,
            item: GroupSearchModel,
            payload: List<Any>
        ) {
            holder.groupTitle.text = item.groupName
            when {
                // A header that has shrunk to preview size while marked expanded is reset to
                // collapsed, hides its toggle and stops responding to clicks.
                item.groupSize <= GROUP_PREVIEW_SIZE && item.isExpanded -> {
                    holder.expandText.visibility = View.GONE
                    holder.expandText.text = context.getString(R.string.consolidated_search_show_all)
                    item.isExpanded = false
                    holder.itemView.setOnClickListener(null)
                }
                item.groupSize <= GROUP_PREVIEW_SIZE -> {
                    holder.expandText.visibility = View.GONE
                    holder.itemView.setOnClickListener(null)
                }
                else -> {
                    holder.expandText.visibility = View.VISIBLE
                    // Each click flips isExpanded, tells groupExpandListener to add or drop the
                    // group's extra rows, then rebinds this header.
                    holder.itemView.setOnClickListener {
                        if (item.isExpanded) {
                            holder.expandText.text = context.getString(R.string.consolidated_search_show_all)
                            item.isExpanded = false
                            groupExpandListener.collapseGroup(item)
                        } else {
                            holder.expandText.text = context.getString(R.string.consolidated_search_show_less)
                            item.isExpanded = true
                            groupExpandListener.expandGroup(item)
                        }
                        // The position is looked up at click time, because rows inserted or
                        // removed by expandGroup or collapseGroup can shift where the header sits.
                        notifyItemChanged(indexOf(item))
                    }
                }
            }
            if (item.isExpanded) {
                holder.expandText.text = context.getString(R.string.consolidated_search_show_less)
            } else {
                holder.expandText.text = context.getString(R.string.consolidated_search_show_all)
            }
        }

        /**
         * Inflates the header layout with the shared inflate helper on the parent.
         */
        override fun onCreateViewHolder(parent: ViewGroup): GroupSearchViewHolder =
            GroupSearchViewHolder(parent.inflate(R.layout.layout_search_group_item))
    }
}
