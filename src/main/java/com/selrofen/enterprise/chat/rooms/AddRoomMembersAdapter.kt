/*
 * Backs a RecyclerView for choosing people to add to a room, mixing banner rows, a favorites group
 * row, contact search results and existing conversation users in one list. getViewType maps each
 * item's class to a type key, and the init block registers one inner delegate under each key to
 * create and bind that kind of row. Selection lives only in selectedUsers as server ID hashes.
 * Binders read it to pick the select or check icon, while row clicks are just forwarded to the
 * ItemClickListener. The favorites row is found by its localized group name, and
 * addSelectedContact keeps contact rows sorted after every non-contact row.
 */
package com.selrofen.enterprise.chat.rooms

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lanbetro.util.CoreUtils
import com.lanbetro.selrofen.SelrofenConvoUser
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.enterprise.R
import com.selrofen.enterprise.adapters.DelegateAdapter
import com.selrofen.enterprise.adapters.DelegateRecyclerAdapter
import com.selrofen.enterprise.contacts.BannerModel
import com.selrofen.enterprise.contacts.GroupContactsModel
import com.selrofen.enterprise.customviews.SelrofenUserImageView
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.util.ViewUtil.addAccessibilityClass
import com.selrofen.enterprise.util.ViewUtil.replaceAccessibilityAction
import com.selrofen.enterprise.util.getShownName
import com.selrofen.enterprise.util.inflate
import com.selrofen.enterprise.util.setVisible
import com.selrofen.search.SearchResult

import timber.log.Timber

/**
 * Adapter for the add room members screen lists
 */
class AddRoomMembersAdapter(val context: Context) : DelegateRecyclerAdapter() {
    companion object {
        /**
         * View type keys returned by getViewType and used by init to register the matching
         * delegate. Any item of another class maps to TYPE_UNKNOWN, for which no delegate is
         * registered here.
         */
        const val TYPE_BANNER = 100
        const val TYPE_GROUP = 300
        const val TYPE_CONTACT = 400
        const val TYPE_ROOM_MEMBER = 500
        const val TYPE_UNKNOWN = -1

        /** orders search results by username (or alias when there is no username), ignoring case */
        private val SEARCH_RESULT_COMPARATOR = Comparator { searchResult1: SearchResult, searchResult2: SearchResult ->
            val username1 = if (searchResult1.username != null) searchResult1.username else searchResult1.alias
            val username2 = if (searchResult2.username != null) searchResult2.username else searchResult2.alias
            username1!!.compareTo(username2!!, true)
        }
    }

    init {

        // Each key registered here must equal the one getViewType returns for that item class, or
        // the item has no delegate to bind it. ContactItemAdapter and ConvoUserAdapter both
        // inflate the same row layout but bind from different models.
        addAdapter(TYPE_BANNER, BannerItemAdapter(this))
        addAdapter(TYPE_GROUP, GroupContactsAdapter(this))

        addAdapter(TYPE_CONTACT, ContactItemAdapter(this))

        addAdapter(TYPE_ROOM_MEMBER, ConvoUserAdapter(this))
    }

    /** search term associated with the viewer adapter, optional, defaults to null */
    var searchTerm: String? = null

    /** flag indicating that the viewer is in guest mode, defaults to false */
    var isGuestMode: Boolean = false
        set(value) {
            // The equality check means setting the same value twice triggers only one refresh.
            // Every row is rebound because profile pictures and the out-of-network label depend on
            // this flag.
            if (field != value) {
                field = value
                notifyItemRangeChanged(0, itemCount)
            }
        }

    /** flag indicating the viewer is going to create a direct message conversation */
    private var createDirectMessageMode: Boolean = false

    /** indicate if the viewer should bind headers, true by default */
    private var headersEnabled: Boolean = true

    /** viewer item click listener */
    private var itemClickListener: ItemClickListener? = null

    /**
     * The listener receives the clicked SearchResult or SelrofenConvoUser. Selection is not
     * toggled here, so the caller has to call setSelected and rebind the row before its icon
     * changes.
     */
    fun setItemClickListener(itemClickListener: ItemClickListener) {
        this.itemClickListener = itemClickListener
    }

    /**
     * Unlike isGuestMode, this sets the field without notifying, so it only affects rows bound
     * afterwards. Set it before items are added, or refresh the list afterwards.
     */
    fun setHeadersEnabled(enableHeaders: Boolean) {
        headersEnabled = enableHeaders
    }

    /**
     * Hides the add icon on contact and member rows. Like headersEnabled, it only takes effect on
     * the next bind.
     */
    fun setCreateDirectMessageMode(createDirectMessageMode: Boolean) {
        this.createDirectMessageMode = createDirectMessageMode
    }

    /**
     * Implemented by the screen hosting the list. Both the add icon and the whole contact row call
     * it with the same item.
     */
    interface ItemClickListener {

        fun onItemClicked(item: Any)
    }

    /** server ID hashes of the selected contacts */
    private val selectedUsers = ArrayList<String>()

    /**
     * Order matters: a class matching more than one branch would get the first one. Unmatched
     * items return TYPE_UNKNOWN.
     */
    override fun getViewType(item: Any): Int {

        return when (item) {
            is BannerModel -> TYPE_BANNER
            is GroupContactsModel -> TYPE_GROUP
            is SearchResult -> TYPE_CONTACT
            is SelrofenConvoUser -> TYPE_ROOM_MEMBER
            else -> TYPE_UNKNOWN
        }
    }

    /**
     * get the list of selected contacts in this adapter
     *
     * @return the list of selected contacts
     */
    fun getSelectedUsers(): List<SearchResult> {
        // Walks the SearchResult rows in list order and keeps those whose hash is selected.
        // Selected hashes of room-member rows, or of contacts no longer in the list, are not
        // returned, so the result can be shorter than getSelectedUsersSize.
        val contactList = mutableListOf<SearchResult>()
        val searchResults = getAll(SearchResult::class.java)
        for (contact in searchResults) {
            if (selectedUsers.contains(contact.serverIDHash)) {
                contactList.add(contact)
            }
        }
        return contactList
    }

    /**
     * get the number of selected contacts in this adapter
     *
     * @return the number of selected contacts
     */
    fun getSelectedUsersSize() = selectedUsers.size

    /**
     * check if the contact is selected in the viewer
     *
     * @param serverIDHash hash identifier for the contact
     * @return true if the contact is selected, false otherwise
     */
    fun isSelected(serverIDHash: String) = selectedUsers.contains(serverIDHash)

    /**
     * set the selected state for the contact in the viewer
     *
     * @param serverIDHash hash identifier for the contact
     * @param selected true if the contact is selected, false otherwise
     */
    fun setSelected(serverIDHash: String, selected: Boolean) {
        // Checking before adding keeps each hash at most once, so isSelected and the size count
        // stay accurate when a contact is selected twice.
        if (selected) {
            if (!selectedUsers.contains(serverIDHash)) {
                selectedUsers.add(serverIDHash)
            }
        } else {
            // Removing a hash that is not selected leaves the list unchanged.
            selectedUsers.remove(serverIDHash)
        }
    }

    /**
     * get the index of the favorites list
     *
     * @return the index of the favorites list, -1 if there is none
     */
    private fun getFavoritesListIndex(): Int {
        // Position counts every row type, so it is the adapter position of the first group row
        // whose name equals the localized favorites string.
        var index = 0
        for (item in data) {
            if (item is GroupContactsModel && item.groupName == context.getString(R.string.contact_list_favorites)) {
                return index
            }
            ++index
        }
        return -1
    }

    /**
     * remove the favorites list from the viewer
     */
    fun removeFavoritesList() {
        // Iterates over a copy because remove() changes data, and the loop must not walk the list
        // it is shrinking.
        val currentData = ArrayList(data)
        for (item in currentData) {
            if (item is GroupContactsModel) {
                if (item.groupName == context.getString(R.string.contact_list_favorites)) {
                    remove(item)
                }
            }
        }
    }

    /**
     * check if the viewer has a list of favorite contacts
     *
     * @return true if the viewer has a list of favorite contacts, false otherwise
     */
    fun hasFavoritesList(): Boolean {
        // Same name match as getFavoritesListIndex, answering presence only.
        for (item in data) {
            if (item is GroupContactsModel) {
                if (item.groupName == context.getString(R.string.contact_list_favorites)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * notify the favorites list item in the viewer has changed
     *
     * @param contacts list of contacts to be displayed in the favorites list
     */
    fun notifyFavoritesListChanged(contacts: List<SearchResult>?) {
        // Does nothing when there is no favorites row. A null list keeps the current contacts and
        // only rebinds the row.
        val favoriteListIndex = getFavoritesListIndex()
        if (favoriteListIndex != -1) {
            val o = data[favoriteListIndex]
            contacts?.let {
                (o as GroupContactsModel).contactList = it
            }
            notifyItemChanged(favoriteListIndex)
        }
    }

    /**
     * notify when a contact has been changed within the favorites list in the viewer
     *
     * @param contact contact that was changed
     */
    fun notifyFavoriteContactChanged(contact: SearchResult) {
        val favoriteListIndex = getFavoritesListIndex()
        if (favoriteListIndex != -1) {
            val o = data[favoriteListIndex]
            // Keys the current favorites by hash so the changed contact replaces its older copy
            // instead of appearing twice.
            val favoriteContacts = (o as GroupContactsModel).contactList.associateBy { it.serverIDHash } as MutableMap
            favoriteContacts.remove(contact.serverIDHash)

            // The contact is put back only if still a favorite. For example, with favorites Ann
            // and Bob, unfavoriting Bob leaves just Ann and the row is rebound.
            if (contact.favorite) {
                favoriteContacts[contact.serverIDHash] = contact
            }

            // Re-sorting puts a newly favorited contact in name order, not at the end.
            val favorites = favoriteContacts.values.sortedWith(SEARCH_RESULT_COMPARATOR)

            // An empty result removes the whole row. Continuing the example, unfavoriting Ann
            // afterwards drops the favorites row entirely.
            if (!favorites.isNullOrEmpty()) {
                notifyFavoritesListChanged(favorites)
            } else {
                removeFavoritesList()
            }
        } else {
            // With no favorites row yet, a newly favorited contact creates one holding just
            // itself. Unfavoriting a contact when no row exists does nothing.
            if (contact.favorite) {
                val contactList = mutableListOf<SearchResult>()
                contactList.add(contact)
                addFavoritesList(contactList)
            }
        }
    }

    /**
     * add the favorites list to the viewer, unless a search term is set
     *
     * @param contacts list of contacts to be displayed in the viewer
     */
    fun addFavoritesList(contacts: List<SearchResult>) {
        // Favorites are only shown when not searching. Any non-empty search term returns without
        // adding, while a null or empty term lets the row be added.
        if (searchTerm != null) {
            val query = searchTerm
            if (query != null) {
                if (query.isNotEmpty()) {
                    return
                }
            }
        }
        val headerText = context.getString(R.string.contact_list_favorites)
        // Position 0 always places the favorites group at the top, above banners and contacts.
        add(GroupContactsModel(headerText, false, contacts), 0)
    }

    /**
     * Clears every row except the contact-finder banner, recognized by its localized banner name.
     * Works on a copy because remove() changes data.
     */
    fun removeItems() {
        val currentData = ArrayList(data)
        for (item in currentData) {
            if ((item is BannerModel) && (item.bannerName == context.getString(R.string.contacts_enable_contact_finder))) {
                continue
            }
            remove(item)
        }
    }

    /**
     * Returns the adapter position, counting all row types, of the first contact row with this
     * hash, or -1 if there is none.
     */
    fun indexOf(serverIdHash: String): Int {
        var index = 0
        for (item in data) {
            if (item is SearchResult) {
                if (item.serverIDHash == serverIdHash) {
                    return index
                }
            }
            ++index
        }
        return -1
    }

    /**
     * Ignores a contact already present by equality, so re-adding never duplicates a row.
     */
    fun addSelectedContact(contact: SearchResult) {
        val contactList: MutableList<SearchResult> = ArrayList(getAll(SearchResult::class.java))
        if (contactList.contains(contact)) {
            return
        }

        contactList.add(contact)
        // Sorting the contacts plus the new one gives its rank among contact rows.
        contactList.sortWith(SEARCH_RESULT_COMPARATOR)
        val listIndex = contactList.indexOf(contact)
        val itemList = ArrayList(getAll())
        // What is left is the non-contact rows. The insert position assumes they all come before
        // the contacts. Example: with [banner, favorites, Ann, Cy], adding Bea gives rank 1 and
        // two other rows, so Bea goes in at position 3.
        itemList.removeAll(contactList)
        add(contact, itemList.size + listIndex)
    }

    /**
     * Skips a member already in the list and otherwise inserts at the caller's index without
     * sorting, so the caller decides where the member goes.
     */
    fun addSelectedRoomMember(member: SelrofenConvoUser, indexOfRoomMember: Int) {
        val roomMemberList: MutableList<SelrofenConvoUser> = ArrayList(getAll(SelrofenConvoUser::class.java))
        if (roomMemberList.contains(member)) {
            return
        }

        add(member, indexOfRoomMember)
    }

    /** Adapter for binding banner items to room member views */
    inner class BannerItemAdapter(parentAdapter: DelegateRecyclerAdapter) : DelegateAdapter<BannerViewHolder, BannerModel>(parentAdapter) {

        /** Inflate a new view holder from the recycler parent based on room member views */
        override fun onCreateViewHolder(parent: ViewGroup): BannerViewHolder {
            // One banner layout serves every banner. All of its content comes from the model at
            // bind time.
            return BannerViewHolder(parent.inflate(R.layout.item_room_member_banner))
        }

        override fun onBindViewHolder(holder: BannerViewHolder, item: BannerModel, payload: List<Any>) {
            // Both the text and its color come from the model, so a recycled holder never keeps a
            // previous banner's color.
            holder.bannerText.text = item.bannerName
            holder.bannerText.setTextColor(item.textColor)
        }
    }

    /** Banner view holder for the room member item adapter*/
    inner class BannerViewHolder(layout: View) : RecyclerView.ViewHolder(layout) {
        /**
         * The lazy delegate looks the view up on first access and reuses it on every later bind of
         * this holder.
         */
        val bannerText: TextView by lazy { itemView.findViewById<TextView>(R.id.banner_text) }
    }

    /**
     * Binds the favorites group as a single RecyclerView row that holds one child view per contact
     * inside a LinearLayout, rather than one RecyclerView row per contact.
     */
    inner class GroupContactsAdapter(parentAdapter: DelegateRecyclerAdapter) :
            DelegateAdapter<GroupContactsViewHolder, GroupContactsModel>(parentAdapter) {
        override fun onCreateViewHolder(parent: ViewGroup): GroupContactsViewHolder {
            return GroupContactsViewHolder(parent.inflate(R.layout.layout_room_member_header))
        }

        override fun onBindViewHolder(holder: GroupContactsViewHolder, item: GroupContactsModel, payload: List<Any>) {
            bindGroupContacts(holder, item.contactList)
        }

        /**
         * Reuses the child at index i only when its tag is the same contact. Otherwise it inflates
         * a fresh row, then swaps it in and trims leftovers. Example: children tagged [A,B,C] with
         * new list [A,C] keeps A, replaces B with a new C row, then removes the old C beyond index
         * 1.
         */
        private fun bindGroupContacts(holder: GroupContactsViewHolder, headerContactList: List<SearchResult>) {
            for (i in headerContactList.indices) {
                val contact = headerContactList[i]

                @Suppress("SENSELESS_COMPARISON")
                val view = if (holder.groupContactList.getChildAt(i) != null && holder.groupContactList.getChildAt(i)?.tag == contact) {
                    holder.groupContactList.getChildAt(i)
                } else {
                    val inflater = LayoutInflater.from(holder.groupContactList.context)
                    inflater.inflate(R.layout.item_add_room_member, holder.groupContactList, false)!!
                }

                val headerIcon = view.findViewById<ImageView>(R.id.headerIcon)
                val contactRow = view.findViewById<View>(R.id.contactRow)
                val userNameTextView = view.findViewById<TextView>(R.id.contactUsername)
                val userAliasTextView = view.findViewById<TextView>(R.id.contactAlias)
                val userOutOfNetworkTextView = view.findViewById<TextView>(R.id.contactOutOfNetwork)
                val userProfilePicture = view.findViewById<SelrofenUserImageView>(com.selrofen.pro.R.id.userImageView)
                val addMemberIcon = view.findViewById<ImageView>(R.id.addMemberIcon)

                if (i == 0) {
                    // Only the first contact shows the group icon. INVISIBLE keeps the icon's
                    // space so later rows stay aligned with it.
                    headerIcon.visibility = View.VISIBLE
                } else {
                    headerIcon.visibility = View.INVISIBLE
                }

                if (createDirectMessageMode) {
                    addMemberIcon.visibility = View.GONE
                } else {
                    addMemberIcon.visibility = View.VISIBLE
                }

                // The local user record may be null, in which case the username is shown and may
                // itself be null.
                val user = SelrofenUser.getUserWithServerIDHash(contact.serverIDHash)
                val username: CharSequence? = contact.username
                val alias: CharSequence = contact.alias
                val displayName: CharSequence? = user?.getShownName(context) ?: username
                userNameTextView.text = displayName
                userAliasTextView.text = alias

                val contentDescription = context.getString(R.string.accessibility_content_description_select_member, userNameTextView.text)

                val selectedCheckDescription = context.getString(R.string.accessibility_content_description_member_selected_check, userNameTextView.text)

                // A blank alias that differs from the username changes nothing here, so a reused
                // child keeps its earlier alias visibility.
                if (alias == username) {
                    userAliasTextView.visibility = View.GONE
                } else if (alias.isNotBlank()) {
                    userAliasTextView.visibility = View.VISIBLE
                }
                userProfilePicture.bindUserProfile(user, null, isGuestMode)
                // The selection icon and its accessibility description and action are set from the
                // same selected check, so assistive text always matches the icon.
                if (!selectedUsers.contains(contact.serverIDHash)) {
                    addMemberIcon.setImageDrawable(ViewUtil.getDrawable(context, R.drawable.select_member, ViewUtil.getAttributeResID(context, R.attr.primary_4)))
                    addMemberIcon.contentDescription = contentDescription
                    addMemberIcon.replaceAccessibilityAction(context.getString(R.string.accessibility_add_action))
                } else {
                    addMemberIcon.setImageDrawable(ViewUtil.getDrawable(context, R.drawable.member_selected_check, ViewUtil.getAttributeResID(context, R.attr.utility_2)))
                    addMemberIcon.contentDescription = selectedCheckDescription
                    addMemberIcon.replaceAccessibilityAction(context.getString(R.string.accessibility_remove_action))
                }

                // A fresh listener is set on every bind, so reused child views report the contact
                // they now show.
                addMemberIcon.setOnClickListener {
                    itemClickListener?.onItemClicked(contact)
                }

                // Guest mode always hides the network label. Otherwise ViewUtil derives it from
                // the local user, which may be null.
                if (isGuestMode) {
                    userOutOfNetworkTextView.visibility = View.GONE
                } else {
                    ViewUtil.setupUserNetworkStatusTextView(userOutOfNetworkTextView, user)
                }

                contactRow.addAccessibilityClass(Button::class)
                contactRow.replaceAccessibilityAction(context.getString(R.string.accessibility_add_action))

                contactRow.setOnClickListener {
                    itemClickListener?.onItemClicked(contact)
                }
                when {
                    // No child at i means the list grew, so the new view is appended.
                    holder.groupContactList.getChildAt(i) == null -> {
                        view.tag = contact
                        holder.groupContactList.addView(view)
                    }
                    // A child showing another contact is replaced in place so the later children
                    // keep their order.
                    holder.groupContactList.getChildAt(i) != null && holder.groupContactList.getChildAt(i).tag != contact -> {
                        holder.groupContactList.removeViewAt(i)
                        view.tag = contact
                        holder.groupContactList.addView(view, i)
                    }
                    else -> {
                        // the existing child already shows this contact
                    }
                }
            }
            // Drops children left over from a longer earlier list. For example, 5 children with 3
            // contacts removes 2 starting at index 3.
            if (holder.groupContactList.childCount > headerContactList.size) {
                holder.groupContactList.removeViews(headerContactList.size, holder.groupContactList.childCount - headerContactList.size)
            }
        }
    }

    /** Group contacts view holder for the group contacts item adapter*/
    inner class GroupContactsViewHolder(layout: View) : RecyclerView.ViewHolder(layout) {
        /**
         * Container for the per-contact child rows built in bindGroupContacts.
         */
        val groupContactList: LinearLayout by lazy { itemView.findViewById<LinearLayout>(R.id.group_contact_list) }
    }

    /**
     * Binds SearchResult rows. Priority 0 and 1 select different ways of drawing the picture and
     * status, and a letter section header is computed from the row above.
     */
    inner class ContactItemAdapter(parentAdapter: DelegateRecyclerAdapter) : DelegateAdapter<ContactViewHolder, SearchResult>(parentAdapter) {

        override fun onCreateViewHolder(parent: ViewGroup): ContactViewHolder {
            return ContactViewHolder(parent.inflate(R.layout.item_add_room_member))
        }

        override fun onBindViewHolder(holder: ContactViewHolder, item: SearchResult, payload: List<Any>) {
            val user = SelrofenUser.getUserWithServerIDHash(item.serverIDHash)
            // Falls back to the alias when there is no username. This value drives both the alias
            // check and the section header letter.
            val username: CharSequence = item.username ?: item.alias
            val alias: CharSequence = item.alias
            val displayName: CharSequence = user?.getShownName(context) ?: username
            holder.userName.text = displayName
            holder.userAlias.text = alias
            // The alias shows only when it adds information, meaning it is non-blank and differs
            // from the username or its alias fallback.
            holder.userAlias.setVisible((alias != username) && (alias.isNotBlank()))

            val contentDescription = context.getString(R.string.accessibility_content_description_select_member, holder.userName.text)
            val selectedCheckDescription = context.getString(R.string.accessibility_content_description_member_selected_check, holder.userName.text)
            // Priority 0 draws the picture from the search result and always hides the network
            // label. Priority 1 uses the local user record. Any other value skips both blocks,
            // leaving the icon and picture as the recycled holder had them.
            if (item.priority == 0) {
                holder.userImageView.bindUserResult(item, true)
                holder.userOutOfNetwork.setVisible(false)
                if (createDirectMessageMode) {
                    holder.addMemberIcon.visibility = View.GONE
                } else {
                    holder.addMemberIcon.visibility = View.VISIBLE
                }

                if (!selectedUsers.contains(item.serverIDHash)) {
                    holder.addMemberIcon.setImageDrawable(ViewUtil.getDrawable(context, R.drawable.select_member, ViewUtil.getAttributeResID(context, R.attr.primary_4)))
                    holder.addMemberIcon.contentDescription = contentDescription
                    holder.addMemberIcon.replaceAccessibilityAction(context.getString(R.string.accessibility_add_action))
                } else {
                    holder.addMemberIcon.setImageDrawable(ViewUtil.getDrawable(context, R.drawable.member_selected_check, ViewUtil.getAttributeResID(context, R.attr.utility_2)))
                    holder.addMemberIcon.contentDescription = selectedCheckDescription
                    holder.addMemberIcon.replaceAccessibilityAction(context.getString(R.string.accessibility_remove_action))
                }

                holder.addMemberIcon.setOnClickListener {
                    itemClickListener?.onItemClicked(item)
                }
            } else if (item.priority == 1) {
                if (createDirectMessageMode) {
                    holder.addMemberIcon.visibility = View.GONE
                } else {
                    holder.addMemberIcon.visibility = View.VISIBLE
                }
                holder.userImageView.bindUserProfile(user, null, isGuestMode)
                if (!selectedUsers.contains(item.serverIDHash)) {
                    holder.addMemberIcon.setImageDrawable(ViewUtil.getDrawable(context, R.drawable.select_member, ViewUtil.getAttributeResID(context, R.attr.primary_4)))
                    holder.addMemberIcon.contentDescription = contentDescription
                    holder.addMemberIcon.replaceAccessibilityAction(context.getString(R.string.accessibility_add_action))
                } else {
                    holder.addMemberIcon.setImageDrawable(ViewUtil.getDrawable(context, R.drawable.member_selected_check, ViewUtil.getAttributeResID(context, R.attr.utility_2)))
                    holder.addMemberIcon.contentDescription = selectedCheckDescription
                    holder.addMemberIcon.replaceAccessibilityAction(context.getString(R.string.accessibility_remove_action))
                }

                holder.addMemberIcon.setOnClickListener {
                    itemClickListener?.onItemClicked(item)
                }

                if (isGuestMode) {
                    holder.userOutOfNetwork.visibility = View.GONE
                } else {
                    ViewUtil.setupUserNetworkStatusTextView(holder.userOutOfNetwork, user)
                }
            }

            // Every row announces itself as a button with an add action and reports the same item
            // as the icon, whatever its priority.
            holder.contactRow.addAccessibilityClass(Button::class)
            holder.contactRow.replaceAccessibilityAction(context.getString(R.string.accessibility_add_action))

            holder.contactRow.setOnClickListener {
                itemClickListener?.onItemClicked(item)
            }

            // determine the text to display as the current section header.
            if (!headersEnabled || item.priority == 0) {
                holder.headerText.visibility = View.GONE
                holder.headerLayout.visibility = View.GONE
                return
            }
            // Any exception while working out the header is logged. The row then keeps the state
            // set just below, with the layout visible and no header text. An empty name fails this
            // way on substring.
            try {
                holder.headerText.visibility = View.GONE
                holder.headerLayout.visibility = View.VISIBLE
                val headerTextNumber = context.getString(R.string.contact_list_number)
                val headerTextOther = context.getString(R.string.contact_list_other)
                var previousItem: Any? = null
                // Compares with the row just above. Only a SearchResult above is compared. The
                // first row, or one below another kind of row, takes the else branch and always
                // gets a header.
                if (holder.adapterPosition > 0) {
                    previousItem = this@AddRoomMembersAdapter.data[holder.adapterPosition - 1]
                }
                if ((holder.adapterPosition > 0) && (previousItem != null) && (previousItem is SearchResult)) {
                    val user1FirstLetter = username.substring(0, 1)
                    var user2FirstLetter = previousItem.username?.substring(0, 1)
                    if (user2FirstLetter == null) {
                        user2FirstLetter = previousItem.alias.substring(0, 1)
                    }
                    // && binds tighter than ||, so this means the row above starts with a digit,
                    // or with '+' followed by a digit. Example: "+1555…" above "dave" shows header
                    // D and returns.
                    if (user2FirstLetter[0].isDigit() || (user2FirstLetter[0] == '+') && (previousItem.username!!.substring(1, 2)[0].isDigit())) {
                        if (user1FirstLetter[0].isLetter()) {
                            holder.headerText.text = user1FirstLetter.toUpperCase()
                            holder.headerText.visibility = View.VISIBLE
                            return
                        }
                    }
                    // Two ASCII letters that differ ignoring case start a new section. For
                    // example, "bob" above "Carol" shows C, while "anna" above "Andy" shows
                    // nothing.
                    if ((CoreUtils.isAscii(user2FirstLetter)) && (CoreUtils.isAscii(user1FirstLetter))) {
                        if ((user2FirstLetter[0].isLetter()) && (user1FirstLetter[0].isLetter()) && (!user1FirstLetter.equals(user2FirstLetter, true))) {
                            holder.headerText.text = user1FirstLetter.toUpperCase()
                            holder.headerText.visibility = View.VISIBLE
                        }
                    } else if (CoreUtils.isAscii(user2FirstLetter) && (!CoreUtils.isAscii(user1FirstLetter))) {
                        holder.headerText.text = headerTextOther
                        holder.headerText.visibility = View.VISIBLE
                    }
                } else {
                    when {
                        // A leading digit uses the number label, a letter is upper-cased, and
                        // anything else uses the "other" label.
                        username[0].isDigit() -> holder.headerText.text = headerTextNumber
                        username[0].isLetter() -> {
                            val sectionVal = username.substring(0, 1)
                            holder.headerText.text = sectionVal.toUpperCase()
                        }
                        else -> holder.headerText.text = headerTextOther
                    }
                    holder.headerText.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }

    /** Contact view holder for room member adapters*/
    inner class ContactViewHolder(layout: View) : RecyclerView.ViewHolder(layout) {
        /**
         * Shared by ContactItemAdapter and ConvoUserAdapter, both of which inflate the same
         * layout. Each view is looked up lazily once per holder.
         */
        val userImageView: SelrofenUserImageView by lazy { itemView.findViewById<SelrofenUserImageView>(com.selrofen.pro.R.id.userImageView) }
        val contactRow: View by lazy { itemView.findViewById<View>(R.id.contactRow) }
        val headerLayout: RelativeLayout by lazy { itemView.findViewById<RelativeLayout>(R.id.headerLayout) }
        val headerText: TextView by lazy { itemView.findViewById<TextView>(com.selrofen.pro.R.id.headerText) }
        val userName: TextView by lazy { itemView.findViewById<TextView>(R.id.contactUsername) }
        val userAlias: TextView by lazy { itemView.findViewById<TextView>(R.id.contactAlias) }
        val userOutOfNetwork: TextView by lazy { itemView.findViewById<TextView>(R.id.contactOutOfNetwork) }
        val addMemberIcon: ImageView by lazy { itemView.findViewById<ImageView>(R.id.addMemberIcon) }
    }

    /**
     * Binds existing conversation users with the same row layout as contacts. The name comes from
     * item.user and headers are not limited by priority.
     */
    inner class ConvoUserAdapter(parentAdapter: DelegateRecyclerAdapter) : DelegateAdapter<ContactViewHolder, SelrofenConvoUser>(parentAdapter) {

        override fun onCreateViewHolder(parent: ViewGroup): ContactViewHolder {
            return ContactViewHolder(parent.inflate(R.layout.item_add_room_member))
        }

        override fun onBindViewHolder(holder: ContactViewHolder, item: SelrofenConvoUser, payload: List<Any>) {
            val selrofenUser = item.user
            // The alias is hidden when it is blank or equal to the shown name.
            val displayName = selrofenUser.getShownName(context)
            val alias = selrofenUser.userAlias
            holder.userName.text = displayName
            holder.userAlias.text = alias
            holder.userAlias.setVisible((alias != displayName) && (alias.isNotBlank()))

            val contentDescription = context.getString(R.string.accessibility_content_description_select_member, holder.userName.text)
            val selectedCheckDescription = context.getString(R.string.accessibility_content_description_member_selected_check, holder.userName.text)
            if (createDirectMessageMode) {
                holder.addMemberIcon.visibility = View.GONE
            } else {
                holder.addMemberIcon.visibility = View.VISIBLE
            }
            holder.userImageView.bindUserProfile(selrofenUser, null, isGuestMode)

            // Selection is keyed by the conversation user's hash, so these rows count in
            // getSelectedUsersSize but never appear in getSelectedUsers.
            if (!selectedUsers.contains(item.serverIDHash)) {
                holder.addMemberIcon.setImageDrawable(ViewUtil.getDrawable(context, R.drawable.select_member, ViewUtil.getAttributeResID(context, R.attr.primary_4)))
                holder.addMemberIcon.contentDescription = contentDescription
                holder.addMemberIcon.replaceAccessibilityAction(context.getString(R.string.accessibility_add_action))
            } else {
                holder.addMemberIcon.setImageDrawable(ViewUtil.getDrawable(context, R.drawable.member_selected_check, ViewUtil.getAttributeResID(context, R.attr.utility_2)))
                holder.addMemberIcon.contentDescription = selectedCheckDescription
                holder.addMemberIcon.replaceAccessibilityAction(context.getString(R.string.accessibility_remove_action))
            }

            holder.addMemberIcon.setOnClickListener {
                itemClickListener?.onItemClicked(item)
            }

            // The same guest-mode rule as contact rows. Guest mode also passes through to
            // bindUserProfile.
            if (isGuestMode) {
                holder.userOutOfNetwork.visibility = View.GONE
            } else {
                ViewUtil.setupUserNetworkStatusTextView(holder.userOutOfNetwork, selrofenUser)
            }

            holder.contactRow.addAccessibilityClass(Button::class)
            holder.contactRow.replaceAccessibilityAction(context.getString(R.string.accessibility_add_action))

            holder.contactRow.setOnClickListener {
                itemClickListener?.onItemClicked(item)
            }

            // determine the text to display as the current section header.
            if (!headersEnabled) {
                holder.headerLayout.visibility = View.GONE
                holder.headerText.visibility = View.GONE
                return
            }
            try {
                holder.headerLayout.visibility = View.VISIBLE
                holder.headerText.visibility = View.GONE
                val headerTextNumber = context.getString(R.string.contact_list_number)
                val headerTextOther = context.getString(R.string.contact_list_other)
                var previousItem: Any? = null
                // Only a SearchResult above is compared. When the row above is another room
                // member, the else branch runs, so each such row shows its own letter header.
                if (holder.adapterPosition > 0) {
                    previousItem = this@AddRoomMembersAdapter.data[holder.adapterPosition - 1]
                }
                if ((holder.adapterPosition > 0) && (previousItem != null) && (previousItem is SearchResult)) {
                    // The first character of the shown name is compared against the previous
                    // contact's username, or its alias when the username is null.
                    val user1FirstLetter = displayName.substring(0, 1)
                    var user2FirstLetter = previousItem.username?.substring(0, 1)
                    if (user2FirstLetter == null) {
                        user2FirstLetter = previousItem.alias.substring(0, 1)
                    }
                    // This covers the same digit or '+' digit case as contact rows. A letter after
                    // a phone-like name always starts a new section.
                    if (user2FirstLetter[0].isDigit() || (user2FirstLetter[0] == '+') && (previousItem.username!!.substring(1, 2)[0].isDigit())) {
                        if (user1FirstLetter[0].isLetter()) {
                            holder.headerText.text = user1FirstLetter.toUpperCase()
                            holder.headerText.visibility = View.VISIBLE
                            return
                        }
                    }
                    // Two ASCII letters differing ignoring case show the upper-cased letter of
                    // this row, such as "anna" above "Ben" giving B.
                    if ((CoreUtils.isAscii(user2FirstLetter)) && (CoreUtils.isAscii(user1FirstLetter))) {
                        if ((user2FirstLetter[0].isLetter()) && (user1FirstLetter[0].isLetter()) && (!user1FirstLetter.equals(user2FirstLetter, true))) {
                            holder.headerText.text = user1FirstLetter.toUpperCase()
                            holder.headerText.visibility = View.VISIBLE
                            holder.headerLayout.visibility = View.VISIBLE
                        }
                    } else if (CoreUtils.isAscii(user2FirstLetter) && (!CoreUtils.isAscii(user1FirstLetter))) {
                        holder.headerText.text = headerTextOther
                        holder.headerText.visibility = View.VISIBLE
                    }
                } else {
                    // This header is computed from the shown name, so a leading digit gives the
                    // number label and a letter gives its upper case.
                    when {
                        displayName[0].isDigit() -> holder.headerText.text = headerTextNumber
                        displayName[0].isLetter() -> {
                            val sectionVal = displayName.substring(0, 1)
                            holder.headerText.text = sectionVal.toUpperCase()
                        }
                        else -> holder.headerText.text = headerTextOther
                    }
                    holder.headerText.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                // Errors are logged as for contact rows, and the row is left with the header
                // layout visible and no text.
                Timber.e(e)
            }
        }
    }
}
