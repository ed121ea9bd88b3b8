/*
 * Runs a contact picker screen that lists contacts under up to three tabs (the app's own contacts,
 * a network directory and the device phone book), searches across them, and hands the chosen users
 * to a listener. Data flows one way: the fragment forwards tab changes, queries and selections to
 * ContactsPresenter, and the presenter calls back through the View methods (setSelrofenContacts,
 * addNetworkContacts, setSearchResults and others) to fill ContactsAdapter. In Multi mode each
 * selected user also gets a removable chip in a FlowLayout, kept in step with the adapter's
 * selection and the presenter's selected list. The presenter is attached in onStart and detached
 * in onStop. Event bus subscriptions deliver config changes and contact-search results back to the
 * UI thread.
 */
package com.selrofen.enterprise.contacts

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout
import com.lanbetro.config.VerificationMode
import com.lanbetro.config.SelrofenConfig
import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.networking.requests.SearchContactService
import com.lanbetro.selrofen.SelrofenUser
import com.lanbetro.selrofen.SelrofenUserVerificationStatus
import com.lanbetro.selrofen.contacts.Contact
import com.lanbetro.selrofen.contacts.ContactFetcher
import com.selrofen.analytics.SelrofenAnalytics
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.ValidSessionFragment
import com.selrofen.enterprise.base.helpers.DividerItemDecoration
import com.selrofen.enterprise.coachmarks.CoachmarksHelper
import com.selrofen.enterprise.di.ContactListModule
import com.selrofen.enterprise.settings.PreferenceUtil
import com.selrofen.enterprise.util.BuildUtils
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.util.children
import com.selrofen.enterprise.util.firstViewOrNull
import com.selrofen.enterprise.util.setVisible
import com.selrofen.enterprise.util.helpers.PermissionManager
import com.selrofen.enterprise.util.helpers.UserProfileClickHelper
import com.selrofen.enterprise.verification.VerificationActivity
import com.selrofen.enterprise.wickrcoachmark.SelrofenCoachmarkDialog
import com.selrofen.enterprise.wickrcoachmark.SelrofenCoachmarkItem
import com.selrofen.enterprise.wickrcoachmark.SelrofenCoachmarkListener
import com.selrofen.networking.requests.ContactFinderService
import com.selrofen.networking.requests.RefreshUserProfileService
import com.selrofen.registration.LoginResult
import com.selrofen.search.SearchResult

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import java.lang.ref.WeakReference

import org.apmem.tools.layouts.FlowLayout
import org.greenrobot.eventbus.Subscribe

import timber.log.Timber

/**
 * Screen controller for picking contacts; it acts as the presenter's view, the adapter's click
 * listener, the contact-finder dialog callback and the coach-mark host all at once.
 */
class ContactsFragment : ValidSessionFragment(), ContactsPresenter.View, ContactsAdapter.ItemClickListener, ContactFinderPermissionDialog.Callback, UserProfileClickHelper, CoachmarksHelper {

    /**
     * Single hands one tapped contact straight to the listener. Multi builds a chip list and waits
     * for the select button.
     */
    enum class SelectMode {
        Single, Multi
    }

    /**
     * Argument keys and factory methods. Each factory sets ARG_CONTACT_SELECT_MODE, which
     * onViewCreated casts without a fallback.
     */
    companion object {

        /**
         * Request code for the READ_CONTACTS request; onRequestPermissionsResult reacts only to
         * this code.
         */
        private const val REQUEST_CONTACT_FINDER = 1000

        const val ARG_TITLE = "titleText"
        const val ARG_USE_PARENT_TOOLBAR = "useParentToolbar"
        const val ARG_SELECTED_CONTACTS = "selectedContacts"
        const val ARG_PERSIST_SELECT_BUTTON = "persistSelectButton"
        const val ARG_SELECT_BUTTON_TEXT = "selectButtonText"
        const val ARG_MAX_SELECTED_USERS = "maxSelectedUsers"
        const val ARG_CONTACT_SELECT_MODE = "contactSelectMode"

        /**
         * Selection cap used by the room factories: 500 on production variants and 1000 on the
         * others.
         */
        @JvmField
        val MAX_ROOM_MEMBERS = if (BuildUtils.isProductionVariant()) 500 else 1000

        /**
         * Multi-select room creation. It is the only factory that sets ARG_PERSIST_SELECT_BUTTON,
         * so its button shows even with no chips.
         */
        @JvmStatic
        fun newCreateSecureRoomChatInstance(context: Context) = ContactsFragment().apply {
            this.arguments = bundleOf(
                    ARG_TITLE to context.getString(R.string.room_new_title),
                    ARG_PERSIST_SELECT_BUTTON to true,
                    ARG_SELECT_BUTTON_TEXT to context.getString(R.string.button_create),
                    ARG_MAX_SELECTED_USERS to MAX_ROOM_MEMBERS,
                    ARG_CONTACT_SELECT_MODE to SelectMode.Multi
            )
        }

        /**
         * Multi-select group creation. The select button appears only once at least one chip
         * exists.
         */
        @JvmStatic
        fun newCreateGroupChatInstance(context: Context) = ContactsFragment().apply {
            this.arguments = bundleOf(
                    ARG_TITLE to context.getString(R.string.room_new_title),
                    ARG_SELECT_BUTTON_TEXT to context.getString(R.string.button_create),
                    ARG_MAX_SELECTED_USERS to MAX_ROOM_MEMBERS,
                    ARG_CONTACT_SELECT_MODE to SelectMode.Multi
            )
        }

        /**
         * Single-select direct message that reuses the host activity's toolbar when one is
         * present.
         */
        @JvmStatic
        fun newCreatePrivateChatInstance(context: Context) = ContactsFragment().apply {
            this.arguments = bundleOf(
                    ARG_TITLE to context.getString(R.string.room_new_direct_message),
                    ARG_CONTACT_SELECT_MODE to SelectMode.Single,
                    ARG_USE_PARENT_TOOLBAR to true
            )
        }

        /**
         * Single-select contacts screen opened from the menu. It keeps its own toolbar and has no
         * selection cap, since maxSelectedUsers reads as 0.
         */
        @JvmStatic
        fun newPrivateChatFromMenuInstance(context: Context) = ContactsFragment().apply {
            this.arguments = bundleOf(
                    ARG_TITLE to context.getString(R.string.nav_drawer_menu_contacts),
                    ARG_CONTACT_SELECT_MODE to SelectMode.Single
            )
        }
    }

    /**
     * Receives the chosen users. onAttach picks the parent fragment, the target fragment or the
     * activity, whichever implements it.
     */
    interface OnContactsSelectedListener {
        fun onContactsSelected(selectedUsers: List<SelrofenUserInterface>)
    }

    /**
     * Set when the directory tab opens before server login has finished. handleLoginResult clears
     * it and loads the directory once login succeeds.
     */
    private var needsDirectoryRefresh = false
    private var contactTitle: String? = null
    private var persistSelectButton = false
    private var selectButtonText: String? = null
    /**
     * Limit read from arguments and checked in addSelectedUser. It is 0 when the argument is
     * absent.
     */
    private var maxSelectedUsers = 0

    internal lateinit var presenter: ContactsPresenter

    private var useParentToolbar = false
    private var selectListener: OnContactsSelectedListener? = null
    /**
     * Phone-book contact whose lookup is in flight. handleContactSearchEvent uses it to tell
     * phone-book lookups apart from typed searches, then clears it.
     */
    private var selectedPhoneBookContact: Contact? = null
    private lateinit var layoutManager: LinearLayoutManager
    internal lateinit var adapter: ContactsAdapter
    private var searchMenuItem: MenuItem? = null
    internal var debugShowBlockedMenuItem: MenuItem? = null
    /**
     * Progress bar created in setupToolbarMenu and shown inside searchLayout by showLoadingView.
     */
    private var searchProgressBar: ProgressBar? = null
    private var searchLayout: LinearLayout? = null
    /**
     * Guards showLoadingView so the progress bar is added or removed at most once per state
     * change.
     */
    private var showingProgressBar = false
    /**
     * Set by searchForUser. A successful search then opens a conversation with the result rather
     * than listing it, and onStop resets the flag.
     */
    private var didSendInvite = false
    /**
     * Mirrors whether the enable-contact-finder banner is in the list. The list setters re-add the
     * banner after clearing, and refreshEmptyView uses it to choose the subtext.
     */
    private var showingContactFinderBanner = false
    /**
     * Server id hashes that arrive already selected. They cannot be deselected and are filtered
     * out of the selrofen tab list.
     */
    private var previouslySelectedUsers = ArrayList<String>()
    private var selectMode: SelectMode = SelectMode.Multi

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Read in onCreate rather than with the other arguments, because setHasOptionsMenu must be
        // called before the options menu is built. Only then does onCreateOptionsMenu run for this
        // fragment.
        useParentToolbar = arguments?.getBoolean(ARG_USE_PARENT_TOOLBAR) ?: false
        if (useParentToolbar) {
            setHasOptionsMenu(true)
        }

        // Builds the presenter from the app component extended with a contact-list module.
        presenter = App.appContext.plus(ContactListModule.create(App.appContext)).contactsPresenter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_contacts_new, container, false)
    }

    /**
     * Arguments are parsed before any setup call because setupTabs needs selectMode to decide
     * whether a phone-book tab exists, and setupList marks previouslySelectedUsers as selected.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (arguments != null) {
            contactTitle = requireArguments().getString(ARG_TITLE)
            previouslySelectedUsers = requireArguments().getStringArrayList(ARG_SELECTED_CONTACTS) ?: ArrayList()
            persistSelectButton = requireArguments().getBoolean(ARG_PERSIST_SELECT_BUTTON, false)
            // When no button text is passed, the room_create_new string is used.
            selectButtonText = requireArguments().getString(ARG_SELECT_BUTTON_TEXT, getString(R.string.room_create_new))
            maxSelectedUsers = requireArguments().getInt(ARG_MAX_SELECTED_USERS)
            selectMode = requireArguments().getSerializable(ARG_CONTACT_SELECT_MODE) as SelectMode

            //make sure previously selected users does not contain self user
            if (previouslySelectedUsers.size > 0) {
                // The self user can never be preselected. Preselected hashes are also kept out of
                // the selrofen list and cannot be deselected.
                val selfUserHash = SelrofenUser.getSelfUser().serverIdHash
                // Keeps the self hash out of the list before it reaches the presenter and the
                // adapter's selected state.
                if (previouslySelectedUsers.contains(selfUserHash)) {
                    previouslySelectedUsers.remove(selfUserHash)
                }
            }
            // The presenter gets the list even when it is empty, so an earlier preselection does
            // not carry over.
            presenter.setPreviouslySelectedContacts(previouslySelectedUsers)
        }

        // Order matters here. Tabs and the adapter must exist before displayDefaultTab selects a
        // tab, because the tab listener touches the adapter and the presenter. The select button
        // is set up last so it reads the final mode.
        setupTabs()
        setupList()
        setupToolbar()
        displayDefaultTab()
        setupSelectButton()
    }

    /**
     * Completes a directory load that onNetworkTabSelected postponed while the session had not
     * finished server login.
     */
    override fun handleLoginResult(result: LoginResult) {
        super.handleLoginResult(result)

        if (result.success && needsDirectoryRefresh) {
            needsDirectoryRefresh = false
            presenter.populateNetworkContactList()
        }
    }

    /**
     * Configures the fragment's own toolbar unless a parent toolbar is in use.
     */
    private fun setupToolbar() {
        if (useParentToolbar && (activity?.findViewById<Toolbar>(com.selrofen.pro.R.id.toolbar) != null)) {
            // On phones, when the host activity has a toolbar and the parent toolbar is requested,
            // the fragment's toolbar is hidden and the menu comes from onCreateOptionsMenu
            // instead. Tablets still configure their own toolbar.
            if (!isTablet) {
                requireView().findViewById<Toolbar>(R.id.toolbar)?.setVisible(false)
                return
            }
        }

        requireView().findViewById<Toolbar>(R.id.toolbar)?.let { toolbar ->
            toolbar.title = contactTitle
            ViewUtil.setupToolbarBack(toolbar, activity)
            // Inflates the same contacts menu the options-menu path uses, so setupToolbarMenu
            // wires search identically in both cases.
            requireView().findViewById<Toolbar>(R.id.toolbar)?.inflateMenu(R.menu.menu_contacts)
            requireView().findViewById<Toolbar>(R.id.toolbar)?.menu?.let {
                setupToolbarMenu(it)
            }
            // Toolbar item clicks and options-menu clicks both end in onMenuItemSelected.
            toolbar.setOnMenuItemClickListener { item -> onMenuItemSelected(item) }
            ViewUtil.addTitleAccessibilityHeading(toolbar)
        }
    }

    /**
     * Called only when setHasOptionsMenu(true) was set in onCreate, that is, in parent-toolbar
     * mode.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_contacts, menu)
        setupToolbarMenu(menu)

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return onMenuItemSelected(item)
    }

    /**
     * Completes the READ_CONTACTS request started by requestContactFinderPermission.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // all() on an empty array is true, so an empty grantResults counts as granted here.
        val allPermissionsGranted = grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        if (requestCode == REQUEST_CONTACT_FINDER && allPermissionsGranted) {
            enableContactFinder()
            removeContactFinderBanner()
            populateNativeContacts()
            // Index of the phone-book tab. Messenger builds have no network tab, so the phone book
            // sits at 1; other builds put it at 2.
            val tabPosition = if(BuildUtils.isMessengerBuild()) 1 else 2
            // The list is reloaded only if the user is already on the phone-book tab. Otherwise
            // the tab listener loads it on the next switch.
            if (requireView().findViewById<TabLayout>(R.id.tabs).selectedTabPosition == tabPosition) {
                populatePhoneBook()
                refreshEmptyView()
            }
        }
    }

    /**
     * Adds tabs in a fixed order (selrofen, network, phone book). Every position check in this
     * class depends on that order.
     */
    private fun setupTabs() {

        val selrofenTab = requireView().findViewById<TabLayout>(R.id.tabs).newTab()
        selrofenTab.setCustomView(R.layout.layout_tab)
        selrofenTab.text = getString(R.string.contacts_tab_selrofen)
        requireView().findViewById<TabLayout>(R.id.tabs).addTab(selrofenTab)

        // Messenger builds skip the network tab, which shifts the phone book from index 2 to index
        // 1.
        if(!BuildUtils.isMessengerBuild()) {
            val networkTab = requireView().findViewById<TabLayout>(R.id.tabs).newTab()
            networkTab.setCustomView(R.layout.layout_tab)
            networkTab.text = getString(R.string.contacts_tab_network)
            requireView().findViewById<TabLayout>(R.id.tabs).addTab(networkTab)
        }

        // The phone-book tab exists only outside enterprise builds and outside Multi mode. For
        // example, a non-enterprise group picker shows two tabs at most.
        if(!BuildUtils.isEnterpriseBuild() && selectMode != SelectMode.Multi) {
            val phoneBookTab = requireView().findViewById<TabLayout>(R.id.tabs).newTab()
            phoneBookTab.setCustomView(R.layout.layout_tab)
            phoneBookTab.text = getString(R.string.contacts_tab_native)
            requireView().findViewById<TabLayout>(R.id.tabs).addTab(phoneBookTab)
        }

        // Reacts to user and programmatic tab changes; displayDefaultTab's first select() also
        // lands here.
        requireView().findViewById<TabLayout>(R.id.tabs).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Collapsing the expanded search runs dismissSearch through the expand listener
                // set in setupToolbarMenu.
                if (searchMenuItem?.isActionViewExpanded == true) {
                    searchMenuItem?.collapseActionView()
                }
                loadingEnded()

                // If a search term remains after collapsing, the search results stay on screen and
                // the new tab's content is not loaded.
                val searchTerm = adapter.getSearchTerm()
                if (!searchTerm.isNullOrEmpty()) {
                    return
                }

                // Network requests are cancelled through the presenter before the new tab's load
                // starts.
                presenter.cancelNetworkRequests()
                when (tab.position) {
                    // Tab 0 clears the paging callback so scrolling to the end does not fetch
                    // directory pages. An empty query reloads the full contact list.
                    0 -> {
                        SelrofenAnalytics.logEvent(getString(R.string.countly_contacts_tab))
                        adapter.onPageRequestedListener = {}
                        presenter.onQueryEntered("")
                        if (!isTablet) {
                            // On phones, coach marks start 250 ms after the tab opens, when list
                            // rows are expected to be laid out. On tablets setSelrofenContacts
                            // starts them instead.
                            Handler(Looper.getMainLooper()).postDelayed({ startCoachMarks() }, 250)
                        }
                    }

                    // Position 1 is the directory, or the phone book on messenger builds; the same
                    // mapping appears in refreshContactListByTab and dismissSearch.
                    1 -> {
                        if(!BuildUtils.isMessengerBuild()) {
                            SelrofenAnalytics.logEvent(getString(R.string.countly_directory_tab))
                            onNetworkTabSelected()
                        } else {
                            SelrofenAnalytics.logEvent(getString(R.string.countly_phone_book_tab))
                            onPhoneBookTabSelected()
                        }
                    }

                    // Reached only on builds that have both the network and the phone-book tabs.
                    2 -> {
                        SelrofenAnalytics.logEvent(getString(R.string.countly_phone_book_tab))
                        onPhoneBookTabSelected()
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    /**
     * Opens the directory tab when the user cache is empty, except on messenger builds, which have
     * no directory tab.
     */
    private fun displayDefaultTab() {
        if (SelrofenUser.getUserCacheList().isEmpty() && !BuildUtils.isMessengerBuild()) {
            requireView().findViewById<TabLayout>(R.id.tabs).getTabAt(1)?.select()
        } else {
            requireView().findViewById<TabLayout>(R.id.tabs).getTabAt(0)?.select()
        }
    }

    /**
     * Used when a search is dismissed on tab 0. It refreshes the list directly instead of sending
     * an empty query.
     */
    private fun onSelrofenTabSelected() {
        adapter.onPageRequestedListener = {}
        presenter.refreshContactList()
    }

    /**
     * Clears the list and loads the first directory page. If server login has not completed, it
     * sets needsDirectoryRefresh so handleLoginResult performs the load later.
     */
    private fun onNetworkTabSelected() {
        val sessionManager = App.appContext.sessionManager
        adapter.removeItems()

        if (sessionManager.activeSession?.completedServerLogin == true) {
            presenter.populateNetworkContactList()
        } else {
            needsDirectoryRefresh = true
        }
    }

    /**
     * Without READ_CONTACTS the list is emptied and the empty view shows phone-book wording. With
     * it, the presenter loads native contacts.
     */
    private fun onPhoneBookTabSelected() {
        adapter.onPageRequestedListener = {}
        if (PermissionManager.hasPermission(context, Manifest.permission.READ_CONTACTS)) {
            populatePhoneBook()
        } else {
            adapter.removeItems()
            refreshEmptyView()
        }
    }

    /**
     * Builds the adapter and RecyclerView once per view. Preselected users are marked selected
     * here before any data arrives.
     */
    private fun setupList() {
        val context = requireContext()

        adapter = ContactsAdapter(context, this).apply { setItemClickListener(this@ContactsFragment) }
        adapter.setSelectMode(selectMode)
        // Paging threshold handed to the adapter; the adapter calls onPageRequestedListener based
        // on it.
        adapter.nextPageOffset = 30
        layoutManager = LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false)

        requireView().findViewById<RecyclerView>(R.id.contact_list)?.layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.contact_list)?.adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.contact_list)?.isLongClickable = true
        requireView().findViewById<RecyclerView>(R.id.contact_list)?.let {
            val divider = ViewUtil.getDrawable(context, R.drawable.list_divider)
            it.addItemDecoration(DividerItemDecoration(divider))
        }

        // Item change animations are turned off for this list.
        requireView().findViewById<RecyclerView>(R.id.contact_list)?.itemAnimator = null

        for (contact in previouslySelectedUsers) {
            adapter.setSelected(contact, true)
        }
        // Clear the list's bottom constraint in single select mode
        if (selectMode == SelectMode.Single) {
            val set = ConstraintSet()
            set.clone(requireView().findViewById<ConstraintLayout>(R.id.root))
            set.clear(requireView().findViewById<RecyclerView>(R.id.contact_list).id, ConstraintSet.BOTTOM)
            set.applyTo(requireView().findViewById<ConstraintLayout>(R.id.root))
        }
    }

    /**
     * The button does nothing when no listener is attached. When one is, it passes every
     * presenter-selected contact at once.
     */
    private fun setupSelectButton() {
        requireView().findViewById<Button>(R.id.selectButton)?.setOnClickListener {
            if (selectListener != null) {
                createConversation()
            }
        }
        updateSelectButton()
    }

    /**
     * Shows the empty layout only when the adapter holds no contacts of any kind and nothing is
     * selected. The text then depends on whether the phone-book tab is current.
     */
    override fun refreshEmptyView() {
        val shouldDisplay = !adapter.hasSelrofenContacts() && !adapter.hasNetworkContacts() &&
                !adapter.hasNativeContacts() && presenter.getSelectedContacts().isEmpty()
        // Matches the phone-book tab at index 1 on messenger builds and index 2 on the others,
        // using the same rule as onRequestPermissionsResult.
        if (shouldDisplay && ((BuildUtils.isMessengerBuild() &&
            requireView().findViewById<TabLayout>(R.id.tabs).selectedTabPosition == 1) ||
            (!BuildUtils.isMessengerBuild() && requireView().findViewById<TabLayout>(R.id.tabs).selectedTabPosition == 2)) ) {
            // The phone-book subtext appears only while the contact-finder banner is showing;
            // otherwise only the phone-book title is set.
            if (showingContactFinderBanner) {
                requireView().findViewById<TextView>(R.id.contacts_empty_subtext)?.setVisible(true)
                requireView().findViewById<TextView>(R.id.contacts_empty_subtext)?.setText(R.string.contacts_empty_subtext_phone_book)
            } else {
                requireView().findViewById<TextView>(R.id.contacts_empty_subtext)?.setVisible(false)
            }
            requireView().findViewById<TextView>(R.id.contacts_empty_title).setText(R.string.contacts_empty_title_phone_book)
        } else if(shouldDisplay && BuildUtils.isEnterpriseBuild()){
            requireView().findViewById<TextView>(R.id.contacts_empty_title).setText(R.string.contacts_empty_title)
            requireView().findViewById<TextView>(R.id.contacts_empty_subtext)?.setVisible(false)
        } else if(shouldDisplay) {
            requireView().findViewById<TextView>(R.id.contacts_empty_title).setText(R.string.contacts_empty_title)
            requireView().findViewById<TextView>(R.id.contacts_empty_subtext)?.setVisible(false)
        }

        // Visibility is applied in every case, so a list that gains items hides the empty layout
        // again.
        requireView().findViewById<ConstraintLayout>(R.id.contacts_empty_layout)?.setVisible(shouldDisplay)
    }

    /**
     * Shared by the toolbar and options-menu paths. It caches the search and debug items, wires
     * search callbacks and creates the search progress bar.
     */
    private fun setupToolbarMenu(menu: Menu) {
        debugShowBlockedMenuItem = menu.findItem(R.id.debug_show_blocked)
        searchMenuItem = menu.findItem(R.id.search_item_contacts)
        // The debug item starts hidden and is toggled through onMenuItemSelected.
        debugShowBlockedMenuItem?.isVisible = false

        // Set icon color
        searchMenuItem?.icon?.apply {
            // mutate() gives this icon its own drawable state, so the tint does not spread to
            // other users of the same drawable.
            mutate()
            setColorFilter(ViewUtil.getAttributeColor(requireContext(), R.attr.header_p2), PorterDuff.Mode.SRC_ATOP)
        }
        val searchView = searchMenuItem?.actionView as? SearchView

        // Let the search view take the full width
        searchView?.maxWidth = Int.MAX_VALUE

        // The gray overlay covers the list while search is expanded, and tapping it collapses
        // search.
        searchView?.queryHint = getString(R.string.search_contacts)

        requireView().findViewById<View>(R.id.graySearchOverlay)?.let { grayView ->
            grayView.setOnClickListener {
                searchMenuItem?.collapseActionView()
            }
        }

        // Expanding shows the overlay; collapsing runs dismissSearch, which reloads the tab and
        // hides the overlay. Returning true allows both transitions.
        searchMenuItem?.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                requireView().findViewById<View>(R.id.graySearchOverlay)?.visibility = View.VISIBLE
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                dismissSearch()
                return true
            }
        })
        // Each text change filters locally through the adapter term and the presenter query.
        // Submit starts a server-side search for the exact term.
        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // The return value of searchForUser tells the SearchView whether the submit was
            // handled.
            override fun onQueryTextSubmit(query: String): Boolean {
                searchView?.clearFocus()
                return searchForUser(query, false)
            }

            override fun onQueryTextChange(newText: String): Boolean {
                adapter.setSearchTerm(newText)
                presenter.onQueryEntered(newText)
                return true
            }
        })

        // The progress bar is inserted into the search view's plate layout. When that view is
        // absent, showLoadingView does nothing.
        searchLayout = searchView?.rootView?.findViewById(R.id.search_plate)
        searchProgressBar = ProgressBar(context)

        // The progress bar is 20 dp square, for example 40 px on a screen with density 2.0, and
        // centred in the plate.
        val sizeInPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, requireContext().resources.displayMetrics).toInt()
        val params = LinearLayout.LayoutParams(sizeInPx, sizeInPx).apply { gravity = Gravity.CENTER }
        searchProgressBar?.layoutParams = params
    }

    /**
     * Returns true for handled items, which the toolbar listener and onOptionsItemSelected both
     * pass back to the framework.
     */
    private fun onMenuItemSelected(item: MenuItem) = when (item.itemId) {
        // Toggles the debug check state, passes it to the presenter, and refreshes immediately
        // only while the selrofen tab is current.
        R.id.debug_show_blocked -> {
            debugShowBlockedMenuItem?.let { it.isChecked = !it.isChecked }
            presenter.enableBlockedResults(debugShowBlockedMenuItem?.isChecked!!)
            if (requireView().findViewById<TabLayout>(R.id.tabs)?.selectedTabPosition == 0) {
                presenter.refreshContactList()
            }
            true
        }

        // Home first collapses an open search and navigates back only when search is closed,
        // matching onBackPressed.
        android.R.id.home -> {
            if (searchMenuItem != null && searchMenuItem!!.isActionViewExpanded) {
                searchMenuItem?.collapseActionView()
            } else {
                requireActivity().onBackPressed()
            }
            true
        }

        else -> false
    }

    /**
     * Later checks overwrite earlier ones, so the parent fragment takes priority over the target
     * fragment, which takes priority over the activity.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnContactsSelectedListener) {
            selectListener = context
        }

        val target = targetFragment
        if (target != null && target is OnContactsSelectedListener) {
            selectListener = target
        }

        val parent = this.parentFragment
        if (parent != null && parent is OnContactsSelectedListener) {
            selectListener = parent
        }
    }

    /**
     * Event-bus subscription and presenter attachment are paired with onStop, so presenter
     * callbacks reach the view only while it is started.
     */
    override fun onStart() {
        super.onStart()
        App.subscribe(this)
        presenter.attachView(this)

        // Profile updates are observed on the main thread and forwarded to the presenter. The
        // disposable goes into the base class's activeUIBag.
        val disposable = RefreshUserProfileService.userProfileEvents().observeOn(AndroidSchedulers.mainThread()).subscribe {
            presenter.onContactUpdated(it)
        }
        activeUIBag.add(disposable)

        // Sets the banner state and loads native contacts before the tab refresh, so the reload
        // below can re-add the banner.
        handleContactFinderUI()
        populateNativeContacts()

        // Skipped while a query is active, so returning to the screen does not replace search
        // results with the tab list.
        if (presenter.getLastQuery().isEmpty()) {
            refreshContactListByTab()
        }
    }

    /**
     * Undoes onStart and clears didSendInvite, so a search result arriving later is not turned
     * into a conversation.
     */
    override fun onStop() {
        super.onStop()
        App.unsubscribe(this)
        presenter.detachView()
        // Only the invite flag is reset here; selectedPhoneBookContact is cleared by
        // handleContactSearchEvent.
        didSendInvite = false
    }

    /**
     * Consumes back to close an open search before the base class handles it.
     */
    override fun onBackPressed(): Boolean {
        return if (searchMenuItem?.isActionViewExpanded == true) {
            searchMenuItem?.collapseActionView()
            true
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Reloads whichever tab is current using the same index mapping as the tab listener, but
     * without analytics or coach marks.
     */
    internal fun refreshContactListByTab() {
        if (requireView().findViewById<TabLayout>(R.id.tabs)?.selectedTabPosition == 0) {
            adapter.onPageRequestedListener = {}
            presenter.onQueryEntered("")
        } else if (requireView().findViewById<TabLayout>(R.id.tabs)?.selectedTabPosition == 1) {
            if(!BuildUtils.isMessengerBuild()) {
                onNetworkTabSelected()
            } else {
                onPhoneBookTabSelected()
            }
        } else if (requireView().findViewById<TabLayout>(R.id.tabs)?.selectedTabPosition == 2) {
            onPhoneBookTabSelected()
        }
    }

    /**
     * Three cases: add the section and scroll up, update it in place, or remove it when the list
     * is empty. Empty input with no existing section does nothing.
     */
    override fun setNewContacts(newContacts: List<SearchResult>) {
        if (newContacts.isNotEmpty() && !adapter.hasNewList()) {
            Timber.i("Adding New list")
            adapter.addNewContactsList(newContacts)
            scrollToTop()
        } else if (newContacts.isNotEmpty() && adapter.hasNewList()) {
            Timber.i("Updating New list")
            adapter.notifyNewListChanged(newContacts)
        } else if (newContacts.isEmpty() && adapter.hasNewList()) {
            Timber.i("Removing New list")
            adapter.removeNewList()
        }
    }

    /**
     * Same add, update or remove logic as setNewContacts, applied to the favorites section.
     */
    override fun setFavoriteContacts(favoriteContacts: List<SearchResult>) {
        if (favoriteContacts.isNotEmpty() && !adapter.hasFavoritesList()) {
            Timber.i("Adding Favorites list")
            adapter.addFavoritesList(favoriteContacts)
            scrollToTop()
        } else if (favoriteContacts.isNotEmpty() && adapter.hasFavoritesList()) {
            Timber.i("Updating Favorites list")
            adapter.notifyFavoritesListChanged(favoriteContacts)
        } else if (favoriteContacts.isEmpty() && adapter.hasFavoritesList()) {
            Timber.i("Removing Favorites list")
            adapter.removeFavoritesList()
        }
    }

    /**
     * Replaces the whole adapter content with search results grouped under header banners in a
     * fixed order: selrofen, network, phone book, then the single global result.
     */
    override fun setSearchResults(selrofenContacts: List<SearchResult>, networkContacts: List<SearchResult>, nativeContacts: List<Contact>, globalSelrofenContact: SearchResult?) {
        // Holds both BannerModel headers and contact items, so its type is Any.
        val searchResults = mutableListOf<Any>()

        if (!selrofenContacts.isNullOrEmpty()) {
            val title = getString(R.string.contacts_tab_selrofen)
            val color = ViewUtil.getAttributeColor(requireContext(), R.attr.primary_1)
            val selrofenBanner = BannerModel(title, color, false)
            searchResults.add(selrofenBanner)
            searchResults.addAll(selrofenContacts)
        }

        if (!networkContacts.isNullOrEmpty()) {
            val title = getString(R.string.contacts_tab_network)
            val color = ViewUtil.getAttributeColor(requireContext(), R.attr.primary_1)
            val networkBanner = BannerModel(title, color, false)
            searchResults.add(networkBanner)
            searchResults.addAll(networkContacts)
        }

        if (!nativeContacts.isNullOrEmpty()) {
            val title = getString(R.string.contacts_tab_native)
            val color = ViewUtil.getAttributeColor(requireContext(), R.attr.primary_1)
            val nativeBanner = BannerModel(title, color, false)
            searchResults.add(nativeBanner)
            searchResults.addAll(nativeContacts)
        }

        if(globalSelrofenContact != null) {
            val title = getString(R.string.contacts_global_selrofen_network)
            val color = ViewUtil.getAttributeColor(requireContext(), R.attr.primary_1)
            val nativeBanner = BannerModel(title, color, false)
            searchResults.add(nativeBanner)
            searchResults.add(globalSelrofenContact)
        }

        // Clearing also drops any contact-finder banner; refreshEmptyView then decides whether the
        // empty layout shows.
        adapter.clear()
        adapter.addAll(searchResults)
        if (adapter.data.isNotEmpty()) {
            showLoadingView(false)
        }
        refreshEmptyView()
    }

    /**
     * Fills the selrofen tab. Users in previouslySelectedUsers are dropped, so preselected members
     * never show as rows; their state is held only by the adapter's selection.
     */
    override fun setSelrofenContacts(contacts: List<SearchResult>) {

        // Example: with preselected hashes [a] and contacts a, b, c, only b and c are listed.
        val filteredContacts = contacts.filter { !previouslySelectedUsers.contains(it.serverIDHash) }

        adapter.removeItems()
        // removeItems() clears the banner as well, so it is restored at position 0 when the finder
        // is still being offered.
        if (showingContactFinderBanner) {
            addContactFinderBanner()
        }
        if (filteredContacts.isNotEmpty()) {
            showLoadingView(false)
        }
        adapter.addAll(filteredContacts)
        refreshEmptyView()
        updateSelectButton()

        if (isTablet) {
            Handler(Looper.getMainLooper()).postDelayed({ startCoachMarks() }, 250)
        }
    }

    /**
     * Appends a directory page without clearing, since onNetworkTabSelected already emptied the
     * list before the first page.
     */
    override fun addNetworkContacts(networkContacts: List<SearchResult>) {
        if (showingContactFinderBanner) {
            addContactFinderBanner()
        }

        if (networkContacts.isNotEmpty()) {
            showLoadingView(false)
        }

        adapter.addAll(networkContacts)
        // A non-empty page installs the next-page callback. The presenter can remove it through
        // removePageListener when paging stops.
        if (networkContacts.isNotEmpty()) {
            adapter.onPageRequestedListener = { presenter.loadNextNetworkPage() }
        }
        loadingEnded()
        refreshEmptyView()
    }

    /**
     * Replaces the list with phone-book entries. Unlike the selrofen setter, it does not restore
     * the contact-finder banner.
     */
    override fun setNativeContacts(nativeContacts: List<Contact>) {
        adapter.removeItems()
        adapter.addAll(nativeContacts)
        if (nativeContacts.isNotEmpty()) {
            showLoadingView(false)
        }
        refreshEmptyView()
    }

    /**
     * Clears the adapter's page-loading flag so it may request the next page again.
     */
    override fun loadingEnded() {
        adapter.isLoadingPage = false
    }

    override fun removePageListener() {
        adapter.onPageRequestedListener = {}
    }

    /**
     * Runs on the UI thread because presenter and event callbacks may come from other threads.
     */
    override fun showLoadingView(show: Boolean) {
        activity?.runOnUiThread {
            if (show && !showingProgressBar) {
                // Inserts the bar just before the plate's last child; for example, with 3 children
                // it goes to index 2.
                searchLayout?.addView(searchProgressBar, searchLayout!!.childCount - 1)
                showingProgressBar = true
            } else if (!show && showingProgressBar) {
                searchLayout?.removeView(searchProgressBar)
                showingProgressBar = false
            }
        }
    }

    /**
     * In Multi mode, a selected contact that became blocked loses its chip and selection. Single
     * mode keeps nothing selected, so nothing needs removing.
     */
    override fun refreshBlockUser(finalRefreshedContact: SearchResult) {
        if (selectMode == SelectMode.Multi) {
            if (adapter.isSelected(finalRefreshedContact)) {
                val contactView = requireView().findViewById<FlowLayout>(R.id.selectedContactsLayout)?.findViewWithTag<View>(finalRefreshedContact.serverIDHash)
                requireView().findViewById<FlowLayout>(R.id.selectedContactsLayout)?.removeView(contactView)
                adapter.setSelected(finalRefreshedContact.serverIDHash, false)
                updatePillSeparator()
                updateSelectButton()
            }
        }
    }

    /**
     * Single-select path: checks chat eligibility, then passes one converted user to the listener,
     * asking for confirmation first when the contact belongs to another network.
     */
    private fun createConversation(contact: SearchResult) {
        if (!canChatWithUser(contact)) return
        // The prompt appears only when a network id is present and the contact is outside the
        // user's network, never on messenger builds.
        if (!contact.networkID.isNullOrEmpty() && !contact.inNetwork && !BuildUtils.isMessengerBuild()) {
            val title = getString(R.string.dialog_title_are_you_sure)
            val body = getString(R.string.dialog_message_add_out_of_network, contact.username)
            val positive = getString(R.string.button_yes)
            val positiveListener = DialogInterface.OnClickListener { _, _ -> selectListener?.onContactsSelected(presenter.convert(arrayListOf<SearchResult>(contact))) }
            val negativeListener = DialogInterface.OnClickListener { _, _ -> }
            showAlert(title, body, true, positive, positiveListener, negativeClickListener = negativeListener)
        } else {
            selectListener?.onContactsSelected(presenter.convert(arrayListOf<SearchResult>(contact)))
        }
    }

    /**
     * Multi-select path: copies the presenter's selection into a new list before converting it, so
     * the listener does not receive the presenter's own list.
     */
    override fun createConversation() {
        val contacts = ArrayList(presenter.getSelectedContacts())
        selectListener?.onContactsSelected(presenter.convert(contacts))
    }

    /**
     * Adds the finder banner at the top once. It is skipped during a search so banners do not mix
     * into search results.
     */
    private fun addContactFinderBanner() {
        // The finder banner is built with true as the third argument, unlike the section headers,
        // and onItemClicked recognises it by its title text.
        if (!adapter.hasContactFinderBanner() && presenter.getLastQuery().isEmpty()) {
            val title = getString(R.string.contacts_enable_contact_finder)
            val banner = BannerModel(title, ViewUtil.getAttributeColor(requireContext(), R.attr.utility_1), true)
            adapter.add(banner,0)
            scrollToTop()
            showingContactFinderBanner = true
        }
    }

    /**
     * Keeps showingContactFinderBanner false once the banner is gone, so later list setters do not
     * bring it back.
     */
    private fun removeContactFinderBanner() {
        if (adapter.hasContactFinderBanner()) {
            adapter.removeContactFinderBanner()
            showingContactFinderBanner = false
        }
    }

    /**
     * Jumps to the first row with no offset, without smooth scrolling.
     */
    override fun scrollToTop() {
        (requireView().findViewById<RecyclerView>(R.id.contact_list).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, 0)
    }

    override fun refreshContactList(searchResult: SearchResult) {
        adapter.updateItem(searchResult)
    }

    override fun refreshNewContact(searchResult: SearchResult) {
        adapter.notifyNewContactChanged(searchResult)
    }

    override fun refreshFavoriteContact(searchResult: SearchResult) {
        adapter.notifyFavoriteContactChanged(searchResult)
    }

    /**
     * Both selection setters redraw the whole list after changing the adapter.
     */
    override fun addSelectedContact(searchResult: SearchResult) {
        adapter.addSelectedContact(searchResult)
        adapter.notifyDataSetChanged()
    }

    override fun removeSelectedContact(searchResult: SearchResult) {
        adapter.remove(searchResult)
        adapter.notifyDataSetChanged()
    }

    /**
     * A user is chatable when verification is optional or the user is verified, the user is not
     * blocked, and the alias differs from the self alias, ignoring case.
     */
    private fun canChatWithUser(user: SearchResult): Boolean {
        val selrofenUser: SelrofenUserInterface = presenter.convert(user)
        val verificationRequired = SelrofenConfig.getVerificationMode() == VerificationMode.REQUIRED
        // Example: the aliases "Ann" and "ann" count as the same user, so that row is not
        // chatable.
        val isSelf = user.alias.equals(SelrofenUser.getSelfUser().userAlias, true)
        return (!verificationRequired || selrofenUser.isVerified) && !user.blocked && !isSelf
    }

    /**
     * Toggles a user in Multi mode and keeps the chip, adapter selection and presenter list in
     * step.
     */
    private fun selectUser(user: SearchResult) {
        if(!canChatWithUser(user)) {
            return
        }
        // Preselected users stay selected, so tapping them again does nothing.
        if (adapter.isSelected(user) && previouslySelectedUsers.contains(user.serverIDHash)) {
            return
        }
        if (adapter.isSelected(user)) {
            val removeContactView = requireView().findViewById<FlowLayout>(R.id.selectedContactsLayout)?.findViewWithTag<View>(user.serverIDHash)
            requireView().findViewById<FlowLayout>(R.id.selectedContactsLayout)?.removeView(removeContactView)
            adapter.setSelected(user.serverIDHash, false)
            presenter.removeSelectedContact(user)
            updatePillSeparator()
            updateSelectButton()
        } else {
            // Adding an out-of-network user asks first, except on messenger builds. The user is
            // added only when "yes" is pressed.
            if (!user.inNetwork && !BuildUtils.isMessengerBuild()) {
                val title = getString(R.string.dialog_title_are_you_sure)
                val body = getString(R.string.dialog_message_add_out_of_network, user.username)
                val positive = getString(R.string.button_yes)
                val positiveListener = DialogInterface.OnClickListener { _, _ -> addSelectedUser(user) }
                val negativeListener = DialogInterface.OnClickListener { _, _ -> }
                showAlert(title, body, true, positive, positiveListener, negativeClickListener = negativeListener)
            } else {
                addSelectedUser(user)
            }
        }
    }

    /**
     * Adds the selection, chip and presenter entry together, or shows a too-many-members error.
     * Pill and button state refresh in both cases.
     */
    private fun addSelectedUser(user: SearchResult) {
        // Accepts only while the count is below the limit minus one; for example, with a limit of
        // 500, adding works with 498 selected and fails at 499.
        if (adapter.selectedUsersSize < maxSelectedUsers - 1) {
            adapter.setSelected(user.serverIDHash, true)
            presenter.addSelectedContact(user)
            val contactView = createChipLayout(user).apply {
                tag = user.serverIDHash
                findViewById<ImageView>(R.id.close_button).setOnClickListener {
                    // The chip's close button ignores preselected users, mirroring the check in
                    // selectUser.
                    if (!previouslySelectedUsers.contains(user.serverIDHash)) {
                        requireView().findViewById<FlowLayout>(R.id.selectedContactsLayout).removeView(this)
                        adapter.setSelected(user.serverIDHash, false)
                        presenter.removeSelectedContact(user)
                        updatePillSeparator()
                        updateSelectButton()
                    }
                }
            }
            // A 2 dp margin on each side spaces the chips inside the FlowLayout.
            val margins = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, requireContext().resources.displayMetrics).toInt()
            val flowParams = FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT).apply {
                setMargins(margins, margins, margins, margins)
            }
            contactView.layoutParams = flowParams
            requireView().findViewById<FlowLayout>(R.id.selectedContactsLayout).addView(contactView)
            // Posted so the scroll runs after the new chip has been laid out, keeping the newest
            // chip in view.
            requireView().findViewById<ScrollView>(R.id.selectedContactsHolder)?.post {
                requireView().findViewById<ScrollView>(R.id.selectedContactsHolder)?.fullScroll(View.FOCUS_DOWN)
            }

        } else {
            val title = getString(R.string.dialog_title_error)
            val body = String.format(getString(R.string.error_too_many_members_in_room), maxSelectedUsers)
            showAlert(title, body)
        }
        // Runs on both branches, including the error path where no chip was added.
        updatePillSeparator()
        updateSelectButton()
    }

    /**
     * The separator and chip holder are shown only while at least one chip exists.
     */
    private fun updatePillSeparator() {
        if (requireView().findViewById<FlowLayout>(R.id.selectedContactsLayout).childCount == 0) {
            requireView().findViewById<View>(R.id.selectedContactsSeparator)?.visibility = View.GONE
            requireView().findViewById<ScrollView>(R.id.selectedContactsHolder)?.visibility = View.GONE
        } else {
            requireView().findViewById<View>(R.id.selectedContactsSeparator)?.visibility = View.VISIBLE
            requireView().findViewById<ScrollView>(R.id.selectedContactsHolder)?.visibility = View.VISIBLE
        }
    }

    /**
     * Chip label uses the username, falling back to the alias when the username is null or empty.
     */
    private fun createChipLayout(user: SearchResult) = requireActivity().layoutInflater.inflate(R.layout.item_contact_chip, null).apply {
        val username = findViewById<TextView>(R.id.username)
        username.text = if (user.username.isNullOrEmpty()) user.alias else user.username
    }

    /**
     * Only Multi mode has a select button. It stays visible when persistSelectButton is set or a
     * chip exists, and its text is replaced only when selectButtonText is not empty.
     */
    private fun updateSelectButton() {
        if (selectMode == SelectMode.Multi) {
            if (persistSelectButton || requireView().findViewById<FlowLayout>(R.id.selectedContactsLayout).childCount > 0) {
                requireView().findViewById<Button>(R.id.selectButton)?.visibility = View.VISIBLE
            } else {
                requireView().findViewById<Button>(R.id.selectButton)?.visibility = View.GONE
            }

            if (!TextUtils.isEmpty(selectButtonText)) {
                requireView().findViewById<Button>(R.id.selectButton)?.text = selectButtonText
            }
        }
    }

    /**
     * Called when search collapses. If a term was typed, it reloads the current tab with the same
     * index mapping as the tab listener, then clears the term; the overlay is hidden in every
     * case.
     */
    fun dismissSearch() {
        val searchTerm = adapter.getSearchTerm()
        if (!searchTerm.isNullOrEmpty()) {
            when (requireView().findViewById<TabLayout>(R.id.tabs)?.selectedTabPosition) {
                0 -> onSelrofenTabSelected()
                1 -> if(!BuildUtils.isMessengerBuild()) {
                    onNetworkTabSelected()
                } else {
                    onPhoneBookTabSelected()
                }
                2 -> onPhoneBookTabSelected()
            }
            adapter.setSearchTerm("")
        }
        requireView().findViewById<View>(R.id.graySearchOverlay).visibility = View.GONE
    }

    /**
     * The flag is stored even when the presenter declines the search, so handleContactSearchEvent
     * decides from the latest call.
     */
    internal fun searchForUser(search: String, sendInvite: Boolean): Boolean {
        val searchActivated = presenter.onSearchSubmitted(search)
        didSendInvite = sendInvite
        return searchActivated
    }

    /**
     * Shown through the base class's showError with the generic network error text.
     */
    override fun showNetworkError() {
        showError(getString(R.string.event_string_network_error_occurred))
    }

    /**
     * Routes taps by item type: contacts select or open a chat, phone-book entries start a server
     * lookup, and the finder banner opens the permission dialog.
     */
    override fun onItemClicked(item: Any) {
        if (item is SearchResult) {
            when (selectMode) {
                SelectMode.Single -> {
                    createConversation(item)
                }
                SelectMode.Multi -> {
                    // Users whose verification failed cannot be selected. Both dialog buttons
                    // share one listener; only the negative button, labelled verify, opens
                    // VerificationActivity for that user's hash.
                    if (item.status == SelrofenUserVerificationStatus.FAILED.value) {
                        val listener = DialogInterface.OnClickListener { dialog, which ->
                            dialog.dismiss()
                            when(which) {
                                DialogInterface.BUTTON_NEGATIVE -> {
                                    val intent = Intent(context, VerificationActivity::class.java)
                                    intent.putExtra("userHash", item.serverIDHash)
                                    startActivity(intent)
                                }
                            }
                        }
                        showAlert(getString(R.string.dialog_title_error), getString(R.string.error_cannot_select_failed_user, item.alias), false,
                                getString(R.string.dialog_button_ok), listener, getString(R.string.button_verify), listener)
                    } else {
                        // Preselected users are left alone, but the search still collapses after
                        // the tap.
                        if(!previouslySelectedUsers.contains(item.serverIDHash)) {
                            selectUser(item)
                        }
                        if(searchMenuItem?.isActionViewExpanded == true) {
                            searchMenuItem?.collapseActionView()
                        }
                    }
                }
            }
        } else if (item is Contact) {
            // Remembered so the search event is treated as a phone-book lookup. A progress dialog
            // covers the wait until handleContactSearchEvent dismisses it.
            selectedPhoneBookContact = item
            showProgressDialog()
            // The first email is preferred; the first phone number is used only when there are no
            // emails.
            val searchActivated = when {
                item.emails.isNotEmpty() -> searchForUser(item.emails[0], false)
                else -> searchForUser(item.numbers[0], false)
            }
            if (!searchActivated) {
                dismissProgressDialog()
                showError(getString(R.string.contacts_error_invite_self))
            }
        } else if (item is BannerModel) {
            // The finder banner is recognised by comparing its title with the
            // enable-contact-finder string. Other banners are section headers and ignore taps.
            if (item.bannerName == getString(R.string.contacts_enable_contact_finder)) {
                ContactFinderPermissionDialog.create().show(childFragmentManager, null)
            }
        }
    }

    /**
     * The presenter is asked to refresh a contact only when the profile dialog reports a change.
     */
    override fun onProfileDialogDismissed(changeMade: Boolean, serverIDHash: String) {
        if (changeMade) {
            presenter.onContactUpdated(serverIDHash)
        }
    }

    /**
     * The phone-book list comes from the presenter's native contacts, which populateNativeContacts
     * must have supplied first.
     */
    private fun populatePhoneBook() {
        presenter.setNativeContacts()
    }

    /**
     * Passes the device contacts to the presenter only when READ_CONTACTS is held; otherwise the
     * presenter is not updated.
     */
    private fun populateNativeContacts() {
        if (PermissionManager.hasPermission(context, Manifest.permission.READ_CONTACTS)) {
            val contacts = ContactFetcher.getInstance().contacts
            presenter.populateNativeContactList(contacts)
        }
    }

    override fun onEnableContactFinderClicked() {
        requestContactFinderPermission()
    }

    /**
     * Decides the banner state in onStart: nothing when the finder is disabled by config, banner
     * removed and finder enabled when permission is held, banner shown otherwise.
     */
    private fun handleContactFinderUI() {
        val permissionGranted = PermissionManager.hasPermission(context, Manifest.permission.READ_CONTACTS)
        val permanentDecline = PermissionManager.isPermanentlyDeclined(requireActivity(), Manifest.permission.READ_CONTACTS)

        // When disabled by config, the banner state set earlier is left as it is.
        if (!SelrofenConfig.isFriendFinderEnabled()) {
            Timber.e("Ignoring Contact Finder because the admin disabled it")
        } else if (permissionGranted) {
            removeContactFinderBanner()
            enableContactFinder()
        } else {
            addContactFinderBanner()
            when {
                permanentDecline -> Timber.e("User permanently denied contacts permission")
            }
        }
    }

    /**
     * A permanently declined permission cannot be requested again, so the app's system settings
     * page opens instead. Otherwise the request uses REQUEST_CONTACT_FINDER.
     */
    private fun requestContactFinderPermission() {
        if (PermissionManager.isPermanentlyDeclined(requireActivity(), Manifest.permission.READ_CONTACTS)) {
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + context?.packageName)
            ).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(this)
            }
        } else {
            PermissionManager.requestPermissions(this, REQUEST_CONTACT_FINDER, Manifest.permission.READ_CONTACTS)
        }
    }

    /**
     * Switches the finder on at most once per session setting. Analytics, the flag and
     * ContactFinderService run only when settings exist and the finder is still off.
     */
    private fun enableContactFinder() {
        Timber.i("Enabling Contact Finder")
        val settings = App.appContext.sessionManager.activeSession?.settings
        if (settings != null && !settings.isFriendFinderEnabled) {
            SelrofenAnalytics.logEvent(getString(R.string.countly_contact_permissions_enabled))
            SelrofenAnalytics.logEvent(getString(R.string.countly_contact_finder_enabled))
            settings.isFriendFinderEnabled = true
            ContactFinderService.start(requireContext().applicationContext)
        }
    }

    /**
     * Redraws the list after a successful config change on the base class's UI-ready thread; any
     * exception thrown while notifying is logged and not rethrown.
     */
    @Subscribe
    fun handleConfigChanged(event: SelrofenConfig.Event) {
        if (event.success) {
            runOnUiReadyThread {
                try {
                    adapter.notifyDataSetChanged()
                } catch (e: Exception) {
                    Timber.e(e)
                }
            }
        }
    }

    /**
     * Handles the result of a server contact search on the UI thread. Branch order matters: a
     * pending phone-book lookup is resolved first, then an invite search, then a plain search.
     */
    @Subscribe
    fun handleContactSearchEvent(event: SearchContactService.Event) {
        Timber.i("Contact search success: %s", event.success)
        requireActivity().runOnUiThread {
            showLoadingView(false)
            dismissProgressDialog()
            when {
                // A found phone-book contact opens a chat in Single mode or is toggled into the
                // selection in Multi mode, unless it was preselected.
                event.success && selectedPhoneBookContact != null -> {
                    when (selectMode) {
                        SelectMode.Single -> {
                            createConversation(event.result)
                        }
                        SelectMode.Multi -> {
                            if(!previouslySelectedUsers.contains(event.result.serverIDHash)) {
                                selectUser(event.result)
                            }
                        }
                    }
                    selectedPhoneBookContact = null
                }
                // A failed phone-book lookup logs the invite analytics event and shows the
                // admin-only invite notice.
                !event.success && selectedPhoneBookContact != null -> {
                    SelrofenAnalytics.logEvent(getString(R.string.countly_invite_from_phone_book))
                    showAlert(getString(R.string.dialog_title_notice), getString(R.string.invite_user_admin_only), false, getString(R.string.dialog_button_ok), DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                    selectedPhoneBookContact = null
                }
                // A successful search started with the invite flag opens a chat with the result
                // and clears the flag.
                event.success && didSendInvite -> {
                    createConversation(event.result)
                    didSendInvite = false
                }
                // A plain successful search appends the global-network header and the result at
                // the end, unless a row with the same server hash is already listed.
                event.success && !didSendInvite-> {
                    var selrofenInNetworkBanner = false
                    adapter.getAll().forEach {
                        if(it is SearchResult && it.serverIDHash == event.result.serverIDHash) {
                            selrofenInNetworkBanner = true
                        }
                    }
                    if(!selrofenInNetworkBanner) {
                        val title = getString(R.string.contacts_global_selrofen_network)
                        val color = ViewUtil.getAttributeColor(requireContext(), R.attr.primary_1)
                        val nativeBanner = BannerModel(title, color, false)
                        adapter.add(nativeBanner, adapter.getAll().size)
                        adapter.add(event.result, adapter.getAll().size)
                    }
                    refreshEmptyView()
                }
                else -> {
                    // Any remaining case, including a failed plain search, clears both pending
                    // markers so the next event starts fresh.
                    refreshEmptyView()
                    selectedPhoneBookContact = null
                    didSendInvite = false
                }
            }
        }
    }

    /**
     * Shows the profile-card coach mark once. It needs the preference still set, a non-empty
     * adapter, laid-out rows and a visible user_info_icon in one of them.
     */
    override fun startCoachMarks() {
        if (!PreferenceUtil.shouldShowContactsScreenCoachMarks(requireContext())) {
            return
        }
        // Both the adapter and layout-manager checks are needed, because items can exist before
        // any row has been laid out.
        if (adapter.itemCount == 0) {
            return
        }
        if (layoutManager.childCount == 0) {
            return
        }

        // The coach mark points at the first laid-out row whose user_info_icon is visible.
        val view = layoutManager.children().firstViewOrNull<View>(
                R.id.user_info_icon) { it.visibility == View.VISIBLE }

        if (view == null) {
            return
        }

        // The preference is cleared before showing, so the coach mark is not offered again even if
        // the dialog is dismissed without finishing.
        PreferenceUtil.setShouldShowContactsScreenCoachMarks(requireContext(), false)

        val items = listOf(
                SelrofenCoachmarkItem.DirectItem(WeakReference(view),
                        getString(R.string.coachmarks_new_profile_card_title),
                        getString(R.string.coachmarks_new_profile_card_message),
                        ViewUtil.getAttributeColor(requireContext(), R.attr.primary_7),
                        true,
                        SelrofenCoachmarkItem.ArrowDirection.LEFT_OR_RIGHT))

        // Skipping from the dialog routes to skipCoachMarks, which also explains how to see coach
        // marks again.
        val dialog = SelrofenCoachmarkDialog(items)
        dialog.listener = object : SelrofenCoachmarkListener {
            override fun onSkipPressed() {
                super.onSkipPressed()
                skipCoachMarks()
            }
        }
        dialog.show(childFragmentManager, "SelrofenCoachmarkDialog")
    }

    /**
     * Clears the preference, then shows the skip message in an alert.
     */
    override fun skipCoachMarks() {
        PreferenceUtil.setShouldShowContactsScreenCoachMarks(requireContext(), false)
        val title = getString(R.string.coachmarks_skip_title)
        val message = getString(R.string.coachmarks_skip_message)
        showAlert(title, message)
    }

    /**
     * Passes guest mode to the adapter.
     */
    override fun refreshMode(isGuestMode: Boolean) {
        adapter.setGuestMode(isGuestMode)
    }
}
