/*
 * Drives one RecyclerView list that mixes banners, collapsible "new" and "favorites" group
 * sections, app users (SearchResult), directory users (DirectoryUser) and device contacts
 * (Contact). The init block registers one inner delegate adapter per row type under a numeric
 * code, and getViewType maps each data item's class to one of those codes. Select mode, search
 * term, guest flag, header flag, selected hashes and the click listener live in the outer adapter
 * and are read by every delegate at bind time, so rows reflect a change only once they are
 * rebound. Group sections are found by comparing their names to localized strings. Their contact
 * lists are rebuilt, sorted with SEARCH_RESULT_COMPARATOR and reinserted near the top, below the
 * contact-finder banner when one is present.
 */
package com.selrofen.enterprise.contacts

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanbetro.util.CoreUtils.isAscii
import com.lanbetro.selrofen.SelrofenUser
import com.lanbetro.selrofen.contacts.Contact
import com.selrofen.analytics.SelrofenAnalytics
import com.selrofen.enterprise.R
import com.selrofen.enterprise.adapters.DelegateAdapter
import com.selrofen.enterprise.adapters.DelegateRecyclerAdapter
import com.selrofen.enterprise.customviews.SelrofenUserImageView
import com.selrofen.enterprise.dialog.UserProfileDialogFragment
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.util.ViewUtil.getAttributeResID
import com.selrofen.enterprise.util.ViewUtil.getDrawable
import com.selrofen.enterprise.util.ViewUtil.setupUserNetworkStatusTextView
import com.selrofen.enterprise.util.getShownName
import com.selrofen.enterprise.util.helpers.UserProfileClickHelper
import com.selrofen.networking.model.DirectoryUser
import com.selrofen.search.SearchResult
import timber.log.Timber
import com.selrofen.enterprise.util.inflate
import com.selrofen.enterprise.util.setVisible

/**
 * The outer adapter owns the shared state and list-editing helpers. The inner classes are
 * non-static so each delegate can read that state directly, along with the data list inherited
 * from DelegateRecyclerAdapter.
 */
class ContactsAdapter(private val context: Context, private val profileClickHelper: UserProfileClickHelper) : DelegateRecyclerAdapter() {

    /**
     * When true, the contact and group rows pass a null fragment manager to bindUserProfile
     * instead of the helper's.
     */
    private var isGuestMode: Boolean = false

    fun getProfileClickHelper(): UserProfileClickHelper = profileClickHelper

    /**
     * Multi mode shows an add-user icon on unselected app-user rows. Single mode logs an analytics
     * event on row taps and turns the info icon into a profile-dialog opener.
     */
    private var selectMode: ContactsFragment.SelectMode = ContactsFragment.SelectMode.Multi

    /**
     * Does not notify the adapter, so rows already on screen keep the old mode until they are
     * rebound.
     */
    fun setSelectMode(selectMode: ContactsFragment.SelectMode) {
        this.selectMode = selectMode
    }

    /**
     * While this is non-empty, addNewContactsList and addFavoritesList add nothing. Groups that
     * already exist are left in place.
     */
    private var searchTerm: String? = null

    /**
     * Takes a non-null value, so the term can be cleared only by passing an empty string, which
     * isNullOrEmpty treats the same as null.
     */
    fun setSearchTerm(searchTerm: String) {
        this.searchTerm = searchTerm
    }

    fun getSearchTerm(): String? {
        return searchTerm
    }

    /**
     * Holds server ID hashes, not SearchResult objects. A hash can stay here after its row leaves
     * data. setSelected keeps each hash at most once.
     */
    private val selectedUsers = ArrayList<String>() //hashID

    fun isSelected(user: SearchResult) = user.serverIDHash in selectedUsers

    /**
     * The JvmName gives this getter a different JVM name, because its default getter name would
     * clash with the explicit getSelectedUsersSize() method below.
     */
    val selectedUsersSize: Int
        @JvmName("selectedUsersSizeProperty") get() = selectedUsers.size

    /**
     * Adding a hash that is already present, or removing one that is absent, changes nothing. No
     * notify call is made, so icons that depend on selection update only when their rows are
     * rebound.
     */
    fun setSelected(serverIDHash: String, selected: Boolean) {
        if (selected) {
            if (!selectedUsers.contains(serverIDHash)) {
                selectedUsers.add(serverIDHash)
            }
        } else {
            selectedUsers.remove(serverIDHash)
        }
    }

    /**
     * Optional. Every click handler in this adapter calls it through a safe call, so taps do
     * nothing while it is unset.
     */
    private var itemClickListener: ItemClickListener? = null
    /**
     * Only the contact and native-contact delegates read this flag. Banners and groups ignore it.
     */
    private var headersEnabled = true

    fun setItemClickListener(itemClickListener: ItemClickListener) {
        this.itemClickListener = itemClickListener
    }

    fun setHeadersEnabled(enableHeaders: Boolean) {
        headersEnabled = enableHeaders
    }

    /**
     * Receives the raw model of the tapped row: a BannerModel, SearchResult, DirectoryUser or
     * Contact. Implementations must check the type themselves.
     */
    interface ItemClickListener {
        fun onItemClicked(item: Any)
    }


    /**
     * The codes registered here must match those returned by getViewType. TYPE_UNKNOWN gets no
     * delegate.
     */
    init {
        addAdapter(TYPE_BANNER, BannerItemAdapter(this))
        addAdapter(TYPE_GROUP, GroupContactsAdapter(this))
        addAdapter(TYPE_CONTACT, ContactItemAdapter(this))
        addAdapter(TYPE_NETWORK_CONTACT, NetworkContactItemAdapter(this))
        addAdapter(TYPE_NATIVE_CONTACT, NativeContactItemAdapter(this))
    }

    /**
     * The inner delegates use this context for strings, theme attributes and drawables.
     */
    fun getContext(): Context {
        return context
    }

    fun isGuestMode(): Boolean {
        return isGuestMode
    }

    /**
     * Rebinds only when the flag really changes. The rebind covers positions 0 through
     * itemCount-1, so every visible row re-reads the guest flag.
     */
    fun setGuestMode(value: Boolean) {
        if (this.isGuestMode != value) {
            this.isGuestMode = value
            notifyItemRangeChanged(0, itemCount)
        }
    }

    /**
     * Linear scan that returns the first group titled with the "new" string, or -1 when none
     * exists. The string is looked up once per item.
     */
    private fun getNewListIndex(): Int {
        data.forEachIndexed { index, model ->
            if (model is GroupContactsModel && model.groupName == context.getString(R.string.contact_list_new)) return index
        }
        return -1
    }

    /**
     * Same scan as getNewListIndex, matched against the favorites title.
     */
    private fun getFavoritesListIndex(): Int {
        data.forEachIndexed { index, model ->
            if (model is GroupContactsModel && model.groupName == context.getString(R.string.contact_list_favorites)) return index
        }
        return -1
    }

    /**
     * The first matching branch wins. Items of any other class map to TYPE_UNKNOWN, for which init
     * registered no delegate.
     */
    override fun getViewType(item: Any): Int {
        return when (item) {
            is BannerModel -> TYPE_BANNER
            is GroupContactsModel -> TYPE_GROUP
            is SearchResult -> TYPE_CONTACT
            is DirectoryUser -> TYPE_NETWORK_CONTACT
            is Contact -> TYPE_NATIVE_CONTACT
            else -> TYPE_UNKNOWN
        }
    }

    /**
     * Returns only SearchResult items present in data whose hash is selected, in data order.
     * Selected hashes with no matching item are left out, so the result can be shorter than
     * getSelectedUsersSize().
     */
    fun getSelectedUsers(): List<SearchResult> {
        return getAll(SearchResult::class.java).filter { user -> user.serverIDHash in selectedUsers }
    }

    /**
     * Counts stored hashes, including hashes whose rows are no longer in data.
     */
    fun getSelectedUsersSize(): Int {
        return selectedUsers.size
    }

    fun removeNewList() {
        // Iterates over a copy because remove changes data inside the loop. Every group with the
        // "new" title is removed, not just the first.
        ArrayList(data).forEach { item ->
            if (item is GroupContactsModel && item.groupName == context.getString(R.string.contact_list_new)) remove(item)
        }
    }

    fun removeFavoritesList() {
        // Same copy-then-remove pattern as removeNewList, for favorites groups.
        ArrayList(data).forEach { item ->
            if (item is GroupContactsModel && item.groupName == context.getString(R.string.contact_list_favorites)) remove(item)
        }
    }

    fun removeItems() {
        // The local copy shadows the data property so the loop is not disturbed while remove
        // shrinks the real list. Only a banner titled with the contact-finder string survives;
        // other banners are removed.
        val data = ArrayList(data)
        for (item in data) {
            // Don't remove the contact finder banner
            if (item is BannerModel && item.bannerName == context.getString(R.string.contacts_enable_contact_finder)) {
                continue
            } else {
                remove(item)
            }
        }
    }

    fun notifyNewListChanged(contacts: List<SearchResult>?) {
        // getNewListIndex is called again on each use. The index therefore has to stay the same
        // between the check and the notify, which holds because nothing in between changes data.
        if (getNewListIndex() != -1) {
            val item = data[getNewListIndex()] as GroupContactsModel
            // A null list keeps the current contacts but still triggers notifyItemChanged, so the
            // group row is rebound either way.
            contacts?.let { item.contactList = it }
            notifyItemChanged(getNewListIndex())
        }
    }

    fun notifyFavoritesListChanged(contacts: List<SearchResult>?) {
        // Mirrors notifyNewListChanged for the favorites group.
        if (getFavoritesListIndex() != -1) {
            val item = data[getFavoritesListIndex()] as GroupContactsModel
            contacts?.let { item.contactList = it }
            notifyItemChanged(getFavoritesListIndex())
        }
    }

    fun notifyNewContactChanged(searchResult: SearchResult) {
        val index = getNewListIndex()
        if (index != -1) {
            // Remove any existing entry so the result can be reinserted in sorted order
            val item = data[index] as GroupContactsModel
            // Keys the group's current contacts by server ID hash, so at most one entry per hash
            // remains after the update.
            val contactMap: HashMap<String, Any> = hashMapOf()
            // Convert the list to a hashMap to check for existing entries
            item.contactList.forEach { contact -> contactMap[contact.serverIDHash] = contact }
            // Example: the group holds Ann and Bob, and Bob's update arrives with isNew false. Bob
            // is removed and not re-added, leaving [Ann]. If a later update for Ann also has isNew
            // false, the list becomes empty and the group is removed.
            contactMap.remove(searchResult.serverIDHash)
            // Selected users are kept out of the New group, even when they are flagged new.
            if (searchResult.isNew && !selectedUsers.contains(searchResult.serverIDHash)) {
                contactMap[searchResult.serverIDHash] = searchResult
            }
            // HashMap values have no defined order, so the list is sorted afterwards to restore
            // name order.
            val newList = contactMap.values.map { it as SearchResult }.sortedWith(SEARCH_RESULT_COMPARATOR)
            if (newList.isNotEmpty()) {
                notifyNewListChanged(newList)
            } else {
                removeNewList()
            }
        } else if (searchResult.isNew && !selectedUsers.contains(searchResult.serverIDHash)) {
            // This branch runs only when no New group exists yet. The group is created with just
            // this one result, and addNewContactsList still skips it while a search term is set.
            val newList: MutableList<SearchResult> = ArrayList()
            newList.add(searchResult)
            // Create the list if it doesn't exist
            addNewContactsList(newList)
        }
    }

    /**
     * Works like notifyNewContactChanged, but membership is decided by the result's favorite flag
     * and the favorites group is used.
     */
    fun notifyFavoriteContactChanged(searchResult: SearchResult) {
        val index = getFavoritesListIndex()
        if (index != -1) {
            // Remove any existing entry so the result can be reinserted in sorted order
            val item = data[index] as GroupContactsModel
            val contactMap: HashMap<String, Any> = hashMapOf()
            // Convert the list to a hashMap to check for existing entries
            item.contactList.forEach { contact -> contactMap[contact.serverIDHash] = contact }
            // Drops any old copy of this user first, so the new state replaces it instead of
            // duplicating it.
            contactMap.remove(searchResult.serverIDHash)
            if (searchResult.favorite && !selectedUsers.contains(searchResult.serverIDHash)) {
                contactMap[searchResult.serverIDHash] = searchResult
            }
            val newList = contactMap.values.map { it as SearchResult }.sortedWith(SEARCH_RESULT_COMPARATOR)
            if (newList.isNotEmpty()) {
                notifyFavoritesListChanged(newList)
            } else {
                removeFavoritesList()
            }
        } else if (searchResult.favorite && !selectedUsers.contains(searchResult.serverIDHash)) {
            // No favorites group exists yet, so one is created with this single favorite. It is
            // placed by addFavoritesList's ordering rules.
            val newList: MutableList<SearchResult> = ArrayList()
            newList.add(searchResult)
            // Create the list if it doesn't exist
            addFavoritesList(newList)
        }
    }

    fun addNewContactsList(searchResults: List<SearchResult>) {
        // Do not add new header if there is a search term in place
        if (searchTerm.isNullOrEmpty()) {
            // New list always go to the top
            val index = 0
            // This method does not check whether a New group already exists.
            // notifyNewContactChanged calls it only after finding none.
            val groupsModel = GroupContactsModel(context.getString(R.string.contact_list_new), false, searchResults)
            // The New group goes at position 0, or at 1 when the contact-finder banner is present.
            // The code assumes that banner sits at position 0.
            add(groupsModel, if (hasContactFinderBanner()) index + 1 else index)
        }
    }

    fun addFavoritesList(searchResults: List<SearchResult>) {
        // Do not add header if there is a search term in place
        if (searchTerm.isNullOrEmpty()) {
            // Favorites list always go to the top below new contacts
            val favoritesModel = GroupContactsModel(context.getString(R.string.contact_list_favorites), false, searchResults)
            // The position counts the top rows that precede the favorites group. Example: banner
            // and New group both present gives index 2; neither present gives index 0.
            var favoritesIndex = 0
            if (hasContactFinderBanner()) favoritesIndex += 1
            if (hasNewList()) favoritesIndex += 1
            add(favoritesModel, favoritesIndex)
        }
    }

    fun addSelectedContact(searchResult: SearchResult) {
        // This local list of SearchResult items in data shadows the selectedUsers hash field; it
        // is not the selection.
        val selectedUsers = ArrayList(getAll(SearchResult::class.java))
        // The duplicate check uses SearchResult equality, not the server ID hash.
        if (selectedUsers.contains(searchResult)) return
        selectedUsers.add(searchResult)
        selectedUsers.sortWith(SEARCH_RESULT_COMPARATOR)
        // This is the new item's rank among the SearchResult rows once sorted by name.
        val newIndex = selectedUsers.indexOf(searchResult)
        val allItems = ArrayList<Any>(getAll())
        // What remains are the non-SearchResult rows (banners, groups, directory and device
        // contacts). Their count is added to the rank.
        allItems.removeAll(selectedUsers)
        // Example: data is [banner, group, Ann, Cat] and Bob is added. The sorted results are
        // [Ann, Bob, Cat], so the rank is 1, two other rows remain, and Bob is inserted at 3. This
        // holds only while all other rows come before the SearchResult rows.
        add(searchResult, newIndex + allItems.size)
    }

    /**
     * Copies data before looping, since remove changes the list being scanned. Every banner with
     * this title is removed.
     */
    fun removeContactFinderBanner() {
        val data = ArrayList(data)
        for (item in data) {
            if (item is BannerModel && item.bannerName == context.getString(R.string.contacts_enable_contact_finder)) {
                remove(item)
            }
        }
    }

    fun hasContactFinderBanner(): Boolean {
        // Only top-level data is checked, and the check compares the banner's title text, not its
        // identity.
        return data.filterIsInstance<BannerModel>().any { it.bannerName == context.getString(R.string.contacts_enable_contact_finder) }
    }

    fun hasSelrofenContacts(): Boolean {
        // True when at least one app-user row exists at the top level. Contacts nested inside
        // group models are not counted.
        return data.filterIsInstance<SearchResult>().any()
    }

    fun hasNetworkContacts(): Boolean {
        return data.filterIsInstance<DirectoryUser>().any()
    }

    fun hasNativeContacts(): Boolean {
        return data.filterIsInstance<Contact>().any()
    }

    fun hasNewList(): Boolean {
        return data.filterIsInstance<GroupContactsModel>().any { it.groupName == context.getString(R.string.contact_list_new) }
    }

    fun hasFavoritesList(): Boolean {
        return data.filterIsInstance<GroupContactsModel>().any { it.groupName == context.getString(R.string.contact_list_favorites) }
    }

    /**
     * Returns the position of the first top-level SearchResult with this hash, or -1. Entries
     * inside group sections are not found.
     */
    fun indexOf(serverIDHash: String): Int {
        data.forEachIndexed { index, item ->
            if (item is SearchResult && item.serverIDHash == serverIDHash) return index
        }
        return -1
    }

    companion object {
        /**
         * The number of contact rows a group always shows inline. Groups with this many contacts
         * or fewer never show the expand icon.
         */
        const val GROUP_PREVIEW_SIZE = 2

        /**
         * Codes are spaced apart and must be unique. They are both registration keys in init and
         * return values of getViewType.
         */
        const val TYPE_UNKNOWN = -1
        const val TYPE_BANNER = 100
        const val TYPE_GROUP = 300
        const val TYPE_CONTACT = 400
        const val TYPE_NETWORK_CONTACT = 500
        const val TYPE_NATIVE_CONTACT = 600

        /**
         * Sorts case-insensitively by username, falling back to alias when username is null.
         * Example: usernames "bob" and "Ann" sort Ann before bob.
         */
        private val SEARCH_RESULT_COMPARATOR = Comparator<SearchResult> { filterA, filterB ->
            val a = filterA.username ?: filterA.alias
            val b = filterB.username ?: filterB.alias
            a!!.compareTo(b!!, true)
        }
    }

    inner class BannerViewHolder(layout: View) : RecyclerView.ViewHolder(layout) {
        /**
         * Lazy lookups run findViewById on first access and then reuse the result for the life of
         * the holder.
         */
        val bannerLayout: View by lazy { itemView.findViewById<View>(R.id.banner_layout) }
        val bannerText: TextView by lazy { itemView.findViewById<TextView>(R.id.banner_text) }
        val bannerIcon: ImageView by lazy { itemView.findViewById<ImageView>(R.id.banner_icon) }
    }

    inner class ContactViewHolder(layout: View) : RecyclerView.ViewHolder(layout) {
        /**
         * This view id comes from a different package's R class than the other ids in this holder.
         */
        val userImageView: SelrofenUserImageView by lazy { itemView.findViewById<SelrofenUserImageView>(com.selrofen.pro.R.id.userImageView) }
        val contactRow: View by lazy { itemView.findViewById<View>(R.id.contact_row) }
        val headerLayout: LinearLayout by lazy { itemView.findViewById<LinearLayout>(R.id.header_layout) }
        val headerText: TextView by lazy { itemView.findViewById<TextView>(R.id.header_text) }
        val userName: TextView by lazy { itemView.findViewById<TextView>(R.id.contact_row_username) }
        val userAlias: TextView by lazy { itemView.findViewById<TextView>(R.id.contact_row_user_alias) }
        val userOutOfNetwork: TextView by lazy { itemView.findViewById<TextView>(R.id.contact_row_out_of_network) }
        val userInfoIcon: ImageView by lazy { itemView.findViewById<ImageView>(R.id.user_info_icon) }
    }

    inner class NetworkContactViewHolder(layout: View) : RecyclerView.ViewHolder(layout) {
        val contactRow: View by lazy { itemView.findViewById<View>(R.id.contact_row) }
        val userName: TextView by lazy { itemView.findViewById<TextView>(R.id.contact_row_username) }
        val userAlias: TextView by lazy { itemView.findViewById<TextView>(R.id.contact_row_user_alias) }
    }

    inner class NativeContactViewHolder(layout: View) : RecyclerView.ViewHolder(layout) {
        val headerLayout: LinearLayout by lazy { itemView.findViewById<LinearLayout>(R.id.header_layout) }
        val headerText: TextView by lazy { itemView.findViewById<TextView>(R.id.header_text) }
        val nativeContactsLayout: RelativeLayout by lazy { itemView.findViewById<RelativeLayout>(R.id.native_contacts_layout) }
        val userName: TextView by lazy { itemView.findViewById<TextView>(R.id.contact_row_username) }
    }

    inner class GroupContactsViewHolder(layout: View) : RecyclerView.ViewHolder(layout) {
        /**
         * Unlike the other holders, these views are looked up eagerly when the holder is
         * constructed.
         */
        val groupTitleLayout: RelativeLayout = itemView.findViewById<RelativeLayout>(R.id.group_title_layout)
        val groupTitle: TextView = itemView.findViewById<TextView>(R.id.group_title)
        val expandIcon: ImageView = itemView.findViewById<ImageView>(R.id.group_open_close_icon)
        val groupContactList: LinearLayout = itemView.findViewById<LinearLayout>(R.id.group_contact_list)
    }

    inner class BannerItemAdapter(adapter: DelegateRecyclerAdapter) : DelegateAdapter<BannerViewHolder, BannerModel>(adapter) {
        override fun onCreateViewHolder(parent: ViewGroup): BannerViewHolder {
            // The inflate extension receives only the layout id. Each delegate creates its holders
            // the same way.
            return BannerViewHolder(parent.inflate(R.layout.item_contact_banner))
        }

        override fun onBindViewHolder(holder: BannerViewHolder, item: BannerModel, payload: List<Any>) {
            // Both title and colour come from the model, so one layout serves every banner.
            holder.bannerText.text = item.bannerName
            holder.bannerText.setTextColor(item.textColor)
            // The trailing icon is shown only for clickable banners, and only those get a click
            // listener.
            holder.bannerIcon.setVisible(item.isClickable)
            if (item.isClickable) {
                holder.bannerLayout.setOnClickListener {
                    itemClickListener?.onItemClicked(item)
                }
            }
        }

    }

    inner class ContactItemAdapter(adapter: DelegateRecyclerAdapter) : DelegateAdapter<ContactViewHolder, SearchResult>(adapter) {
        override fun onCreateViewHolder(parent: ViewGroup): ContactViewHolder {
            // The same layout is inflated for the inline rows inside group sections.
            return ContactViewHolder(parent.inflate(R.layout.item_contact_new))
        }

        override fun onBindViewHolder(holder: ContactViewHolder, item: SearchResult, payload: List<Any>) {
            // A local SelrofenUser may or may not exist for this hash. Several steps below branch
            // on user being null.
            val user = SelrofenUser.getUserWithServerIDHash(item.serverIDHash)
            val username = item.username ?: item.alias
            val userAlias = item.alias

            // Name precedence: the local user's shown name, then username, then alias.
            holder.userName.text = user?.getShownName(getContext()) ?: username

            holder.userAlias.text = userAlias
            // The alias is hidden when it merely repeats the displayed fallback name or is blank.
            // Example: username "ann" with alias "ann" shows only one line.
            holder.userAlias.setVisible(!(userAlias == username || userAlias.isBlank()))

            // Resolves the theme attribute to the tint applied to both the add-user and info icons
            // below.
            val primaryContactsIconTint = getAttributeResID(getContext(), R.attr.contacts_add_user_icon_tint)
            val selectMemberContentDescription = getContext().getString(R.string.accessibility_content_description_select_member, holder.userName.text)
            val contactDetailsContentDescription = getContext().getString(R.string.accessibility_content_description_contact_details, holder.userName.text)

            // Priority 0 rows bind straight from the search result, hide the out-of-network label
            // and never get a letter header. Priority 1 rows bind from the local user profile.
            // Other priority values skip both branches.
            if (item.priority == 0) {
                holder.userImageView.bindUserResult(item, true)
                holder.userOutOfNetwork.setVisible(false)

                // Show the add-user-icon if multi-select-mode & set on click
                if (selectMode == ContactsFragment.SelectMode.Multi) {
                    // In multi mode an unselected row shows the add-user icon. A selected row has
                    // its drawable cleared, but the icon view stays visible and its click listener
                    // stays set.
                    if (!selectedUsers.contains(item.serverIDHash)) {
                        holder.userInfoIcon.setImageDrawable(getDrawable(getContext(), R.drawable.ic_add_user, primaryContactsIconTint))
                        holder.userInfoIcon.contentDescription = selectMemberContentDescription
                    } else {
                        holder.userInfoIcon.setImageDrawable(null)
                    }
                    holder.userInfoIcon.visibility = View.VISIBLE
                    holder.userInfoIcon.setOnClickListener {
                        itemClickListener?.onItemClicked(item)
                    }
                } else {
                    holder.userInfoIcon.visibility = View.GONE
                }
            }

            else if (item.priority == 1) {
                holder.userInfoIcon.visibility = View.VISIBLE
                // takeIf yields null in guest mode, so bindUserProfile gets no fragment manager
                // there.
                holder.userImageView.bindUserProfile(user, profileClickHelper.fragmentManager?.takeIf { !isGuestMode() })
                // Set the info-icon if single-select-mode & set on click
                if (selectMode == ContactsFragment.SelectMode.Multi) {
                    if (!selectedUsers.contains(item.serverIDHash)) {
                        holder.userInfoIcon.setImageDrawable(getDrawable(getContext(), R.drawable.ic_add_user, primaryContactsIconTint))
                        holder.userInfoIcon.contentDescription = selectMemberContentDescription
                    } else {
                        holder.userInfoIcon.setImageDrawable(null)
                    }
                    holder.userInfoIcon.setOnClickListener {
                        itemClickListener?.onItemClicked(item)
                    }
                } else {
                    // In single mode the icon becomes an info button that opens the profile dialog
                    // rather than selecting the user.
                    holder.userInfoIcon.setImageDrawable(getDrawable(getContext(), R.drawable.ic_information_off, primaryContactsIconTint))
                    holder.userInfoIcon.contentDescription = contactDetailsContentDescription
                    holder.userInfoIcon.setOnClickListener {
                        // The dialog opens only for a known, non-self user with a fragment manager
                        // available, and only when no dialog with the same tag is already
                        // attached. A second quick tap therefore does not stack a second dialog.
                        if (user != null && !user.isSelf && profileClickHelper.fragmentManager != null
                            && profileClickHelper.fragmentManager!!.findFragmentByTag(UserProfileDialogFragment::class.qualifiedName) == null
                        ) {
                            UserProfileDialogFragment.newInstance(user.serverIdHash)
                                .show(profileClickHelper.fragmentManager!!, UserProfileDialogFragment::class.qualifiedName)
                        }
                    }
                }
                // The group rows call this helper without the trailing true argument.
                setupUserNetworkStatusTextView(holder.userOutOfNetwork, user, true)
            }


            // Announces the row to accessibility services as a button.
            ViewUtil.addAccessibilityClass(holder.contactRow, Button::class)
            holder.contactRow.setOnClickListener {
                // The analytics event is logged only in single mode and before the listener runs,
                // so it fires even when no listener is set.
                if (selectMode == ContactsFragment.SelectMode.Single) {
                    val countlyStartConversation = getContext().getString(R.string.countly_start_convo_contacts)
                    SelrofenAnalytics.logEvent(countlyStartConversation)
                }
                itemClickListener?.onItemClicked(item)
            }
            //#-,A-Z,a-z
            if (headersEnabled && item.priority != 0) {
                // Letter headers appear only at a change of initial between this row and the
                // previous data item. Any exception here, for example substring on an empty name,
                // is logged and leaves the header hidden, because visibility is set to GONE first.
                try {
                    holder.headerLayout.visibility = View.GONE
                    val digitHeader: String = getContext().getString(R.string.contact_list_number)
                    val otherHeader: String = getContext().getString(R.string.contact_list_other)

                    // The placeholder is not a SearchResult, so a first row falls through to the
                    // unconditional header branch.
                    var previousContact = Any()
                    // adapterPosition is -1 (NO_POSITION) while the holder is not tied to a
                    // position. That fails the > 0 test, so such a row is treated as the first
                    // row.
                    if (holder.adapterPosition > 0) previousContact = data[holder.adapterPosition - 1]
                    if (holder.adapterPosition > 0 && previousContact != null && previousContact is SearchResult) {
                        // The previous row's initial uses its username, or its alias when username
                        // is null, matching how this row's name fallback was chosen.
                        val prevUsernameChar = if (previousContact.username != null) previousContact.username!!.substring(0, 1) else previousContact.alias.substring(0, 1)
                        // username here is the username-or-alias fallback, not the shown name, so
                        // headers follow the sort key rather than the displayed text.
                        val currentUsernameChar = username.substring(0, 1)

                        // Previous contact starts with a digit or a phone number prefix
                        if ((Character.isDigit(prevUsernameChar[0])
                            || (prevUsernameChar[0] == '+' && Character.isDigit(previousContact.username!!.substring(1, 2)[0])))
                            && Character.isLetter(currentUsernameChar[0])
                        ) {
                            // Moving from a digit, or from '+' followed by a digit, to a letter
                            // starts the first lettered section. Example: previous "9lives",
                            // current "ann" gives header "A".
                            holder.headerText.text = currentUsernameChar.toUpperCase()
                            holder.headerLayout.visibility = View.VISIBLE
                        } else if (isAscii(prevUsernameChar) && isAscii(currentUsernameChar)) {
                            // Between ASCII initials, a header appears only when both are letters
                            // and they differ ignoring case. Example: "ann" then "Bob" gives "B",
                            // while "ann" then "Alex" gives none.
                            if (Character.isLetter(prevUsernameChar[0]) && Character.isLetter(currentUsernameChar[0]) && !currentUsernameChar.equals(prevUsernameChar, true)) {
                                holder.headerText.text = currentUsernameChar.toUpperCase()
                                holder.headerLayout.visibility = View.VISIBLE
                            }
                        } else if (isAscii(prevUsernameChar) && !isAscii(currentUsernameChar)) {
                            // The first non-ASCII initial after an ASCII one opens a single
                            // "other" section. Later non-ASCII rows add no further header.
                            holder.headerText.text = otherHeader
                            holder.headerLayout.visibility = View.VISIBLE
                        }
                    } else {
                        // Rows with no SearchResult before them always get a header: the number
                        // string for a digit, the upper-cased letter for a letter, otherwise the
                        // "other" string.
                        val first = username[0]
                        if (Character.isDigit(first)) {
                            holder.headerText.text = digitHeader
                        } else if (Character.isLetter(first)) {
                            holder.headerText.text = username.substring(0, 1).toUpperCase()
                        } else {
                            holder.headerText.text = otherHeader
                        }
                        holder.headerLayout.visibility = View.VISIBLE
                    }
                } catch (e: Exception) {
                    Timber.e(e)
                }
            } else {
                // Rows with headers disabled or priority 0 must hide the header explicitly,
                // because a recycled holder may still show one.
                holder.headerLayout.visibility = View.GONE
            }
        }
    }

    inner class NetworkContactItemAdapter(adapter: DelegateRecyclerAdapter) : DelegateAdapter<NetworkContactViewHolder, DirectoryUser>(adapter) {
        override fun onCreateViewHolder(parent: ViewGroup): NetworkContactViewHolder {
            return NetworkContactViewHolder(parent.inflate(R.layout.item_network_contact))
        }

        override fun onBindViewHolder(holder: NetworkContactViewHolder, item: DirectoryUser, payload: List<Any>) {
            // The directory user's full name is preferred, with the alias as fallback.
            val username = item.fullName ?: item.alias
            val userAlias = item.alias
            holder.userName.text = username
            holder.userAlias.text = userAlias
            // The alias is hidden when it equals the displayed name, and shown when it differs and
            // is not blank.
            if (userAlias == username) {
                holder.userAlias.visibility = View.GONE
            } else if (!userAlias.isBlank()) {
                holder.userAlias.visibility = View.VISIBLE
            }

            ViewUtil.addAccessibilityClass(holder.contactRow, Button::class)
            // Directory rows log a different analytics event from app-user rows, again only in
            // single mode.
            holder.contactRow.setOnClickListener {
                if (selectMode == ContactsFragment.SelectMode.Single) {
                    val countlyStartConversation = getContext().getString(R.string.countly_start_convo_directory)
                    SelrofenAnalytics.logEvent(countlyStartConversation)
                }
                itemClickListener?.onItemClicked(item)
            }
        }
    }

    inner class NativeContactItemAdapter(adapter: DelegateRecyclerAdapter) : DelegateAdapter<NativeContactViewHolder, Contact>(adapter) {
        override fun onCreateViewHolder(parent: ViewGroup): NativeContactViewHolder {
            return NativeContactViewHolder(parent.inflate(R.layout.item_native_contact_new))
        }

        override fun onBindViewHolder(holder: NativeContactViewHolder, item: Contact, payload: List<Any>) {
            // Device contacts have only a name field, so no alias or avatar is bound.
            val username = item.name
            holder.userName.text = username
            holder.nativeContactsLayout.setOnClickListener {
                itemClickListener?.onItemClicked(item)
            }

            //#-,A-Z,a-z
            if (!headersEnabled) {
                holder.headerLayout.visibility = View.GONE
            } else {
                try {
                    // Starts hidden so every path that shows no header, including an empty name,
                    // ends with it hidden.
                    holder.headerLayout.visibility = View.GONE

                    // Headers are computed only for non-empty names. An empty name leaves the
                    // header hidden without reaching any substring call.
                    if (!TextUtils.isEmpty(username)) {
                        val otherHeader: String = getContext().getString(R.string.contact_list_other)
                        // The placeholder is never a Contact, so if position is 0 or unknown the
                        // first-row branch below runs.
                        var previousContact = Any()
                        if (holder.adapterPosition > 0) {
                            // The non-null assertion is backed by the isEmpty check above.
                            val myUsernameChar = username!!.substring(0, 1)
                            previousContact = data[holder.adapterPosition - 1]
                            // The previous item must be a device contact with a non-empty name.
                            // Otherwise this row is treated as the start of a list and always gets
                            // a header.
                            if (previousContact is Contact && !TextUtils.isEmpty(previousContact.name)) {
                                val prevUsernameChar = previousContact.name.substring(0, 1)
                                // A digit followed by a letter starts the lettered sections.
                                // Unlike the app-user rows, a '+' prefix is not considered here.
                                if (Character.isDigit(prevUsernameChar[0]) && Character.isLetter(myUsernameChar[0])) {
                                    holder.headerText.text = myUsernameChar.toUpperCase()
                                    holder.headerLayout.visibility = View.VISIBLE
                                } else if (isAscii(prevUsernameChar) && isAscii(myUsernameChar)) {
                                    // Two differing ASCII letter initials start a new letter
                                    // section. Example: "zed" after "yan" gives "Z".
                                    if (Character.isLetter(prevUsernameChar[0]) && Character.isLetter(myUsernameChar[0])) {
                                        if (!myUsernameChar.equals(prevUsernameChar, true)) {
                                            holder.headerText.text = myUsernameChar.toUpperCase()
                                            holder.headerLayout.visibility = View.VISIBLE
                                        }
                                    } else {
                                        // This branch differs from the app-user rows. Any ASCII
                                        // pair that is not two letters shows the "other" header.
                                        // Example: "Zoe" then "1800" gives "other", as does "12"
                                        // then "34".
                                        holder.headerText.text = otherHeader
                                        holder.headerLayout.visibility = View.VISIBLE
                                    }
                                } else if (isAscii(prevUsernameChar) && !isAscii(myUsernameChar)) {
                                    holder.headerText.text = otherHeader
                                    holder.headerLayout.visibility = View.VISIBLE
                                }
                            } else {
                                // Device-contact rows use a literal "#" for digits, while app-user
                                // rows use the contact_list_number string.
                                if (Character.isDigit(username[0])) {
                                    holder.headerText.text = "#"
                                } else if (Character.isLetter(username[0])) {
                                    holder.headerText.text = username.substring(0, 1).toUpperCase()
                                } else {
                                    holder.headerText.text = otherHeader
                                }
                                holder.headerLayout.visibility = View.VISIBLE
                            }
                        } else {
                            // Position 0 or unknown: same first-character header rules as the
                            // branch above.
                            if (Character.isDigit(username[0])) {
                                holder.headerText.text = "#"
                            } else if (Character.isLetter(username[0])) {
                                holder.headerText.text = username!!.substring(0, 1).toUpperCase()
                            } else {
                                holder.headerText.text = otherHeader
                            }
                            holder.headerLayout.visibility = View.VISIBLE
                        }
                    }
                } catch (e: Exception) {
                    Timber.e(e)
                }
            }
        }
    }


    /**
     * Each group row shows its title plus inline contact rows inflated into groupContactList. The
     * first GROUP_PREVIEW_SIZE rows are always shown, and the rest are appended while the model is
     * expanded. Each inline view is tagged with its SearchResult so a rebind reuses children whose
     * tag still equals the contact at that index.
     */
    inner class GroupContactsAdapter(adapter: DelegateRecyclerAdapter) : DelegateAdapter<GroupContactsViewHolder, GroupContactsModel>(adapter) {
        override fun onCreateViewHolder(parent: ViewGroup): GroupContactsViewHolder {
            return GroupContactsViewHolder(parent.inflate(R.layout.layout_contact_header))
        }

        override fun onBindViewHolder(holder: GroupContactsViewHolder, item: GroupContactsModel, payload: List<Any>) {
            // Bind order matters: the preview rows are refreshed first, then the expand state
            // decides whether rows past the preview are added or removed, and the last divider is
            // hidden at the end.
            val headerContactList = item.contactList
            val totalGroupSize = headerContactList.size
            holder.groupTitle.text = item.groupName
            bindGroupPreview(holder, headerContactList)

            // A group that shrank to the preview size while expanded is collapsed, which resets
            // isExpanded on the model.
            if (totalGroupSize <= GROUP_PREVIEW_SIZE && item.isExpanded) {
                holder.expandIcon.visibility = View.GONE
                collapseGroupContacts(holder, item)
            } else if (totalGroupSize <= GROUP_PREVIEW_SIZE) {
                holder.expandIcon.visibility = View.GONE
            } else {
                holder.expandIcon.visibility = View.VISIBLE
            }

            // Example: 5 contacts, collapsed, gives 2 preview rows, the open icon and nothing
            // removed. After a tap, isExpanded is true, rows 2 to 4 are appended and the close
            // icon shows.
            if (item.isExpanded) {
                holder.expandIcon.setImageDrawable(getDrawable(getContext(), R.drawable.ic_cell_close, getAttributeResID(getContext(), R.attr.primary_5)))
                bindGroupContacts(holder, headerContactList)
            } else {
                holder.expandIcon.setImageDrawable(getDrawable(getContext(), R.drawable.ic_cell_open, getAttributeResID(getContext(), R.attr.primary_5)))
                removeGroupContacts(holder)
            }
            // Expand and collapse change the child views directly and never call
            // notifyItemChanged. The expanded flag is kept on the model so the next bind restores
            // the same state.
            holder.groupTitleLayout.setOnClickListener {
                if (item.isExpanded) {
                    collapseGroupContacts(holder, item)
                } else {
                    holder.expandIcon.setImageDrawable(getDrawable(getContext(), R.drawable.ic_cell_close, getAttributeResID(getContext(), R.attr.primary_5)))
                    item.isExpanded = true
                    // The current last row's separator was hidden by removeLastDivider. It is
                    // re-shown before more rows are appended below it, and the new last row's
                    // separator is hidden afterwards.
                    val lastView = holder.groupContactList.getChildAt(holder.groupContactList.childCount - 1)
                    if (lastView != null) {
                        val separator = lastView.findViewById<View>(R.id.contact_separator)
                        separator.visibility = View.VISIBLE
                    }

                    bindGroupContacts(holder, headerContactList)
                    removeLastDivider(holder)
                }
            }

            // Runs after every other step so the list never ends with a visible separator.
            removeLastDivider(holder)
        }

        private fun collapseGroupContacts(holder: GroupContactsViewHolder, item: GroupContactsModel) {
            // Shared by the header tap and by bind when a group has shrunk to the preview size.
            // Children past the preview are removed and the new last divider is hidden.
            holder.expandIcon.setImageDrawable(getDrawable(getContext(), R.drawable.ic_cell_open, getAttributeResID(getContext(), R.attr.primary_5)))
            item.isExpanded = false
            removeGroupContacts(holder)
            removeLastDivider(holder)
        }

        private fun removeLastDivider(holder: GroupContactsViewHolder) {
            // getChildAt returns null for index -1, so an empty list is a no-op.
            val lastView = holder.groupContactList.getChildAt(holder.groupContactList.childCount - 1)
            if (lastView != null) {
                val separator = lastView.findViewById<View>(R.id.contact_separator)
                separator.visibility = View.GONE
            }
        }

        private fun bindGroupPreview(holder: GroupContactsViewHolder, headerContactList: List<SearchResult>) {
            // Only the first GROUP_PREVIEW_SIZE contacts are bound here. Example: children [Ann,
            // Bob] with the list now [Ann, Cat]: child 0 is reused, while child 1's tag no longer
            // matches, so a fresh view is inflated and put in its place.
            for (i in 0 until GROUP_PREVIEW_SIZE) {
                if (i < headerContactList.size) {
                    val item = headerContactList[i]
                    // A reused view is still rebound in full below, so text, icons and listeners
                    // always reflect the current state.
                    val convertView = if (holder.groupContactList.getChildAt(i) != null && holder.groupContactList.getChildAt(i).tag == item) {
                        holder.groupContactList.getChildAt(i)
                    } else {
                        LayoutInflater.from(holder.groupContactList.context).inflate(R.layout.item_contact_new, holder.groupContactList, false)
                    }

                    val contactRowLayout = convertView.findViewById<View>(R.id.contact_row)
                    val userName = convertView.findViewById<TextView>(R.id.contact_row_username)
                    val userAlias = convertView.findViewById<TextView>(R.id.contact_row_user_alias)
                    val userOutOfNetwork = convertView.findViewById<TextView>(R.id.contact_row_out_of_network)
                    val userImageView = convertView.findViewById<SelrofenUserImageView>(com.selrofen.pro.R.id.userImageView)
                    val userInfoIcon = convertView.findViewById<ImageView>(R.id.user_info_icon)
                    val contactSeparatorView = convertView.findViewById<View>(R.id.contact_separator)
                    // Each inline row repeats ContactItemAdapter's priority-1 binding, except that
                    // there is no header and no priority check.
                    val user = SelrofenUser.getUserWithServerIDHash(item.serverIDHash)
                    val username = item.username
                    val alias = item.alias

                    // Inline rows fall back to username only, without the alias fallback used by
                    // top-level rows.
                    userName.text = user?.getShownName(getContext()) ?: username

                    userAlias.text = alias
                    if (alias == username)
                        userAlias.visibility = View.GONE
                    else if (!alias.isBlank()) {
                        userAlias.visibility = View.VISIBLE
                    }
                    val selectMemberContentDescription = getContext().getString(R.string.accessibility_content_description_select_member, userName.text)
                    val contactDetailsContentDescription = getContext().getString(R.string.accessibility_content_description_contact_details, userName.text)
                    // takeIf yields null in guest mode, so bindUserProfile gets no fragment
                    // manager there.
                    userImageView.bindUserProfile(user, profileClickHelper.fragmentManager?.takeIf { !isGuestMode })
                    // Unselected users get the add-user icon with its content description. Taps on
                    // the icon go to the shared listener in multi mode.
                    if (selectMode == ContactsFragment.SelectMode.Multi) {
                        if (!selectedUsers.contains(item.serverIDHash)) {
                            userInfoIcon.setImageDrawable(getDrawable(getContext(), R.drawable.ic_add_user, getAttributeResID(getContext(), R.attr.contacts_add_user_icon_tint)))
                            userInfoIcon.contentDescription = selectMemberContentDescription
                        }
                        userInfoIcon.setOnClickListener { itemClickListener?.onItemClicked(item) }
                    } else {
                        // In single mode the icon opens the same guarded profile dialog as
                        // top-level rows.
                        userInfoIcon.setImageDrawable(getDrawable(getContext(), R.drawable.ic_information_off, getAttributeResID(getContext(), R.attr.contacts_add_user_icon_tint)))
                        userInfoIcon.contentDescription = contactDetailsContentDescription
                        userInfoIcon.setOnClickListener {
                            if (user != null && !user.isSelf && profileClickHelper.fragmentManager != null
                                && profileClickHelper.fragmentManager!!.findFragmentByTag(UserProfileDialogFragment::class.qualifiedName) == null
                            ) {
                                UserProfileDialogFragment.newInstance(user.serverIdHash)
                                    .show(profileClickHelper.fragmentManager!!, UserProfileDialogFragment::class.qualifiedName)
                            }
                        }
                    }

                    // Called without the extra true argument used by top-level rows.
                    setupUserNetworkStatusTextView(userOutOfNetwork, user)
                    ViewUtil.addAccessibilityClass(contactRowLayout, Button::class)
                    contactRowLayout.setOnClickListener {
                        if (selectMode == ContactsFragment.SelectMode.Single) {
                            val countlyStartConversation = getContext().getString(R.string.countly_start_convo_contacts)
                            SelrofenAnalytics.logEvent(countlyStartConversation)
                        }
                        itemClickListener?.onItemClicked(item)
                    }

                    // Every bound row starts with its separator visible, and removeLastDivider
                    // later hides the last one.
                    contactSeparatorView.visibility = View.VISIBLE

                    // When there is no child at this index, addView appends. That lands at index i
                    // only because children 0 to i-1 were attached by earlier iterations.
                    if (holder.groupContactList.getChildAt(i) == null) {
                        convertView.tag = item
                        holder.groupContactList.addView(convertView)
                    } else if (holder.groupContactList.getChildAt(i) != null && holder.groupContactList.getChildAt(i).tag != item) {
                        // A mismatched child is swapped for the new view at the same index,
                        // keeping the other children's order.
                        holder.groupContactList.removeViewAt(i)
                        convertView.tag = item
                        holder.groupContactList.addView(convertView, i)
                    }
                }
            }
            // Drops children beyond the list size, for example when a two-contact group shrinks to
            // one.
            trimGroupPreview(holder, headerContactList)
        }

        private fun trimGroupPreview(holder: GroupContactsViewHolder, headerContactList: List<SearchResult>) {
            // Removes from the end until the child count is no larger than the contact count.
            // Example: 3 children and 2 contacts removes index 2.
            var currChildIndex = holder.groupContactList.childCount
            while (currChildIndex > headerContactList.size) {
                holder.groupContactList.removeViewAt(currChildIndex - 1)
                currChildIndex = holder.groupContactList.childCount
            }
        }

        private fun removeGroupContacts(holder: GroupContactsViewHolder) {
            // Walks down from the last child to index GROUP_PREVIEW_SIZE. Example: 5 children
            // removes indices 4, 3 and 2, keeping the two preview rows.
            var currChildIndex = holder.groupContactList.childCount - 1
            while (currChildIndex > GROUP_PREVIEW_SIZE - 1) {
                holder.groupContactList.removeViewAt(currChildIndex)
                currChildIndex--
            }
        }

        private fun bindGroupContacts(holder: GroupContactsViewHolder, headerContactList: List<SearchResult>) {
            val totalGroupSize = headerContactList.size
            // Binds only rows past the preview. The range is empty when the list has
            // GROUP_PREVIEW_SIZE contacts or fewer.
            for (i in GROUP_PREVIEW_SIZE until totalGroupSize) {
                val item = headerContactList[i]
                // Reuses the existing child only when its tag still equals this contact; otherwise
                // a fresh row is inflated.
                val convertView = if (holder.groupContactList.getChildAt(i) != null && holder.groupContactList.getChildAt(i).tag == item) {
                    holder.groupContactList.getChildAt(i)
                } else {
                    LayoutInflater.from(holder.groupContactList.context).inflate(R.layout.item_contact_new, holder.groupContactList, false)
                }

                val contactRowLayout = convertView.findViewById<View>(R.id.contact_row)
                val userName = convertView.findViewById<TextView>(R.id.contact_row_username)
                val userAlias = convertView.findViewById<TextView>(R.id.contact_row_user_alias)
                val userOutOfNetwork = convertView.findViewById<TextView>(R.id.contact_row_out_of_network)
                val userImageView = convertView.findViewById<SelrofenUserImageView>(com.selrofen.pro.R.id.userImageView)
                val userInfoIcon = convertView.findViewById<ImageView>(R.id.user_info_icon)
                val contactSeparatorView = convertView.findViewById<View>(R.id.contact_separator)
                val user = SelrofenUser.getUserWithServerIDHash(item.serverIDHash)
                val username = item.username
                val alias = item.alias

                userName.text = user?.getShownName(getContext()) ?: username

                userAlias.text = alias
                if (alias == username)
                    userAlias.visibility = View.GONE
                else if (!alias.isBlank()) {
                    userAlias.visibility = View.VISIBLE
                }
                val selectMemberContentDescription = getContext().getString(R.string.accessibility_content_description_select_member, userName.text)
                val contactDetailsContentDescription = getContext().getString(R.string.accessibility_content_description_contact_details, userName.text)
                userImageView.bindUserProfile(user, profileClickHelper.fragmentManager?.takeIf { !isGuestMode })
                // Same selection-dependent icon and click wiring as the preview rows, so expanded
                // and preview rows behave alike.
                if (selectMode == ContactsFragment.SelectMode.Multi) {
                    if (!selectedUsers.contains(item.serverIDHash)) {
                        userInfoIcon.setImageDrawable(getDrawable(getContext(), R.drawable.ic_add_user, getAttributeResID(getContext(), R.attr.contacts_add_user_icon_tint)))
                        userInfoIcon.contentDescription = selectMemberContentDescription
                    }
                    userInfoIcon.setOnClickListener { itemClickListener?.onItemClicked(item) }
                } else {
                    userInfoIcon.setImageDrawable(getDrawable(getContext(), R.drawable.ic_information_off, getAttributeResID(getContext(), R.attr.contacts_add_user_icon_tint)))
                    userInfoIcon.contentDescription = contactDetailsContentDescription
                    userInfoIcon.setOnClickListener {
                        if (user != null && !user.isSelf && profileClickHelper.fragmentManager != null
                            && profileClickHelper.fragmentManager!!.findFragmentByTag(UserProfileDialogFragment::class.qualifiedName) == null
                        ) {
                            UserProfileDialogFragment.newInstance(user.serverIdHash)
                                .show(profileClickHelper.fragmentManager!!, UserProfileDialogFragment::class.qualifiedName)
                        }
                    }
                }

                setupUserNetworkStatusTextView(userOutOfNetwork, user)
                ViewUtil.addAccessibilityClass(contactRowLayout, Button::class)
                contactRowLayout.setOnClickListener {
                    if (selectMode == ContactsFragment.SelectMode.Single) {
                        val countlyStartConversation = getContext().getString(R.string.countly_start_convo_contacts)
                        SelrofenAnalytics.logEvent(countlyStartConversation)
                    }
                    itemClickListener?.onItemClicked(item)
                }

                contactSeparatorView.visibility = View.VISIBLE
                // Appending works only because the preview children and earlier iterations already
                // fill indices 0 to i-1.
                if (holder.groupContactList.getChildAt(i) == null) {
                    convertView.tag = item
                    holder.groupContactList.addView(convertView)
                } else if (holder.groupContactList.getChildAt(i).tag != item) {
                    // No null check is needed here, since the branch above already handled a
                    // missing child.
                    holder.groupContactList.removeViewAt(i)
                    convertView.tag = item
                    holder.groupContactList.addView(convertView, i)
                }
            }
        }
    }
}
