/*
 * Runs a search screen that shows results for conversations, messages and files in one list, with
 * tab 0 for everything and tab 1 for files only. Text typed into the toolbar SearchView goes to
 * the presenter. The presenter calls back through the ConsolidatedSearchView methods, either with
 * whole result sets or with one category at a time. Each callback flattens its data into
 * GroupSearchModel headers, each followed by at most GROUP_PREVIEW_SIZE items, and writes them
 * into the adapter. Partial callbacks insert their group at an offset counted from the presenter's
 * other lists, which keeps a fixed group order. A star toggle switches to starred messages, and
 * the presenter and event bus are wired only between onStart and onStop.
 */
package com.selrofen.enterprise.search

import android.animation.LayoutTransition
import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.tabs.TabLayout
import com.lanbetro.config.VerificationMode
import com.lanbetro.config.SelrofenConfig
import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.networking.requests.SearchContactService
import com.lanbetro.selrofen.SelrofenMsgClass
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.analytics.logEvent
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.ValidSessionFragment
import com.selrofen.enterprise.base.helpers.DividerItemDecoration
import com.selrofen.enterprise.chat.ConversationActivity
import com.selrofen.enterprise.dashboard.DashboardListActivity
import com.selrofen.enterprise.dashboard.DashboardPresenter
import com.selrofen.enterprise.dashboard.SelrofenConvoModel
import com.selrofen.enterprise.di.SearchModule
import com.selrofen.enterprise.messages.model.MessageModel
import com.selrofen.enterprise.search.ConsolidatedSearchPresenter.Companion.GROUP_PREVIEW_SIZE
import com.selrofen.enterprise.search.adapter.ConsolidatedSearchAdapter
import com.selrofen.enterprise.search.model.GroupSearchModel
import com.selrofen.enterprise.util.ContextUtils
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.util.runOnUiThread
import com.selrofen.files.FileManager
import com.selrofen.markdown.MarkdownRenderer
import com.selrofen.search.SearchQuery
import com.selrofen.search.SearchResult
import com.selrofen.session.SessionManager

import io.reactivex.rxjava3.disposables.Disposable

import kotlinx.android.synthetic.main.fragment_consolidated_search.*

import org.greenrobot.eventbus.Subscribe

import timber.log.Timber

/**
 * Serves as the presenter's view and as the listener for group expand and collapse. createAdapter
 * passes this fragment to the adapter as its last argument.
 */
class ConsolidatedSearchFragment : ValidSessionFragment(),
    ConsolidatedSearchPresenter.ConsolidatedSearchView, ExpandableGroupsListener {

    companion object {
        /**
         * Takes no arguments, because all state comes from app-level objects that are resolved
         * lazily below.
         */
        fun newInstance() = ConsolidatedSearchFragment()
    }

    /**
     * Built on first access by adding a SearchModule to the app component. It is created once per
     * fragment instance and kept across stop and start, where only its view is detached and
     * reattached.
     */
    private val presenter by lazy {
        App.appContext.plus(SearchModule.create(App.appContext)).consolidatedSearchPresenter
    }
    private val sessionManager: SessionManager by lazy { App.appContext.sessionManager }
    private val fileManager: FileManager by lazy { App.appContext.fileManager }
    /**
     * Lazy because createAdapter calls requireContext, which needs the fragment to be attached. It
     * is first touched during onViewCreated, when setupStarSearchView reads searchTerm.
     */
    private val searchAdapter: ConsolidatedSearchAdapter by lazy { createAdapter() }
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Non-null only when the host is DashboardListActivity. The routing methods use it to open
     * conversations in place instead of starting ConversationActivity and finishing.
     */
    private var dashboardListPresenter: DashboardPresenter? = null
    /**
     * True while the star toggle is on. It makes updateShownResults, expandGroup and collapseGroup
     * read presenter.starredResults instead of the query results.
     */
    private var showingStarredMessages = false
    /**
     * Records whether starIcon is currently a child of searchLayout, so showStarView adds or
     * removes the icon only when its state changes.
     */
    private var showingStarIcon = false
    private var searchMenuItem: MenuItem? = null
    private var searchView: SearchView? = null
    private var searchLayout: LinearLayout? = null
    /**
     * Created in setupStarSearchView during onViewCreated. showStarView and the click handler must
     * not run before that.
     */
    private lateinit var starIcon: ImageView

    val markdownRenderer: MarkdownRenderer
        get() = App.appContext.markdownRenderer
    /**
     * Read again on each access. onStart and onStop skip all wiring when it is null.
     */
    private val session
        get() = sessionManager.activeSession
    /**
     * Disposed in onStop. The safe call skips it when it is null.
     */
    private var messageListObserver: Disposable? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_consolidated_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs first because it creates searchView, searchLayout and starIcon, which the later
        // steps and callbacks read.
        setupToolbar()
        setupTabs()
        setupList()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The as? cast leaves the presenter null under any other host activity. Routing then falls
        // back to starting ConversationActivity and finishing this activity.
        dashboardListPresenter = (context as? DashboardListActivity)?.presenter
    }

    private fun setupToolbar() {
        ViewUtil.setupToolbarBack(toolbar, activity)

        Timber.d("Creating message options menu")
        // Inflates the menu straight onto the Toolbar, so the search item exists as soon as the
        // view is set up, without the options-menu callbacks.
        toolbar.inflateMenu(R.menu.menu_search)

        // The first also tints the search icon. mutate() keeps the color filter from spreading to
        // other users of the same drawable state. The second also passes the item and its action
        // view on, and the cast there throws if the action view is not a SearchView. Without a
        // search item, the whole chain is skipped.
        toolbar.menu?.findItem(R.id.menu_search)
            ?.also { item ->
                item.icon?.let { icon ->
                    icon.mutate()
                    icon.setColorFilter(
                        ViewUtil.getAttributeColor(requireContext(), R.attr.header_p2),
                        PorterDuff.Mode.SRC_ATOP
                    )
                }
            }?.also { item ->
                initializeSearch(item, item.actionView as SearchView)
            }
        // Must follow initializeSearch, because it finds the search plate through searchView,
        // which is null until then.
        setupStarSearchView()
    }

    override fun onStart() {
        super.onStart()

        // Without an active session, none of the bus, the presenter view or the adapter is
        // started. onStop makes the same check, so subscribe and unsubscribe stay paired as long
        // as the session does not appear or vanish in between.
        session ?: return

        // Registers this fragment on the bus so that handleContactSearchEvent receives events.
        App.subscribe(this)
        // Attached only after the views exist, so the presenter's callbacks can write to tabs and
        // results_list. It is detached in onStop so callbacks stop reaching the views while the
        // fragment is stopped.
        presenter.attachView(this)
        searchAdapter.start()
    }

    override fun onStop() {
        super.onStop()

        session ?: return

        App.unsubscribe(this)
        presenter.detachView()
        messageListObserver?.dispose()
    }

    private fun setupTabs() {
        // The order of addTab fixes the positions checked throughout this class: 0 is All and 1 is
        // Files.
        tabs.newTab().also { tab ->
            tab.setCustomView(R.layout.layout_tab)
            tab.text = getString(R.string.consolidated_search_tab_all)
            tabs.addTab(tab)
        }
        tabs.newTab().also { tab ->
            tab.setCustomView(R.layout.layout_tab)
            tab.text = getString(R.string.consolidated_search_tab_files)
            tabs.addTab(tab)
        }

        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Logs an analytics event for the chosen tab, then rebuilds the list for it.
                when (tab.position) {
                    0 -> logEvent(getString(R.string.countly_search_all_tab))
                    1 -> logEvent(getString(R.string.countly_search_files_tab))
                }
                updateShownResults()
            }

            override fun onTabReselected(tab: TabLayout.Tab) {}

            override fun onTabUnselected(tab: TabLayout.Tab) {}
        })

        // Starts on the All tab.
        tabs.getTabAt(0)?.select()
    }

    /**
     * Chooses what to show from star mode, whether the adapter holds a non-empty term, and the
     * tab. Star mode wins over a typed term, and a typed term wins over the recent lists. It
     * rebuilds from the presenter's current lists without sending a new query. For example, with
     * star mode off, term "abc" and tab 1, it asks the presenter to show file results.
     */
    private fun updateShownResults() {
        if (showingStarredMessages && tabs.selectedTabPosition == 0) {
            setStarredResults(presenter.starredResults)
        } else if (showingStarredMessages && tabs.selectedTabPosition == 1) {
            showStarredFileResults()
        } else if (searchAdapter.searchTerm.length > 0 && tabs.selectedTabPosition == 0) {
            setSearchResults(
                presenter.messageResults,
                presenter.fileResults,
                presenter.convoResults
            )
        } else if (searchAdapter.searchTerm.length > 0 && tabs.selectedTabPosition == 1) {
            presenter.showFileResults()
        } else if (tabs.selectedTabPosition == 0) {
            setRecentResults(
                presenter.fileResults,
                presenter.convoResults,
                presenter.starredResults,
                presenter.searchQueryResults
            )
        } else if (tabs.selectedTabPosition == 1) {
            showRecentFileResults()
        }
    }

    private fun setupList() {
        // The adapter is attached here. Until then, results written into it are not drawn.
        results_list.adapter = searchAdapter
        results_list.layoutManager = LinearLayoutManager(results_list.context, LinearLayoutManager.VERTICAL, false)

        results_list.addItemDecoration(
            DividerItemDecoration(
                ViewUtil.getDrawable(requireContext(), R.drawable.list_divider)
            )
        )
        // No item animator, so repeated clear-and-addAll rebuilds and row inserts during expand
        // happen without animation.
        results_list.itemAnimator = null
        layoutManager = results_list.layoutManager as LinearLayoutManager
    }

    /**
     * Keeps the menu item and SearchView for setQuery and the star view setup, then restyles the
     * view. It hides the magnifier by giving it zero size and GONE, animates layout changes inside
     * the search bar, and tints the hint text.
     */
    private fun initializeSearch(searchItem: MenuItem, searchView: SearchView) {
        searchMenuItem = searchItem
        this.searchView = searchView
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        searchView.findViewById<View>(R.id.search_mag_icon)?.also {
            it.layoutParams = LinearLayout.LayoutParams(0, 0)
            it.visibility = View.GONE
        }
        searchView.findViewById<LinearLayout>(R.id.search_bar)?.also {
            it.layoutTransition = LayoutTransition()
        }
        (searchView.findViewById<View>(R.id.search_src_text) as EditText).setHintTextColor(
            ViewUtil.getAttributeColor(requireContext(), R.attr.onSurfaceVariant)
        )
        // MAX_VALUE lets the field span the whole toolbar. Not iconified by default keeps the text
        // field open instead of showing only an icon.
        searchView.maxWidth = Integer.MAX_VALUE
        searchView.setIconifiedByDefault(false)
        // Both callbacks return true, which lets the item expand and collapse normally.
        searchItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                return true
            }
        })

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Every text change, including clearing the field, goes through onQueryChange. A null
            // text is treated as empty. Returning false keeps the default handling.
            override fun onQueryTextChange(newText: String?): Boolean {
                onQueryChange(newText ?: "")
                return false
            }

            // Submitting only hides the keyboard and hands the text to updateSearchQueries. The
            // search itself already ran on each text change.
            override fun onQueryTextSubmit(query: String?): Boolean {
                searchView.clearFocus()
                query?.also {
                    presenter.updateSearchQueries(it)
                }
                return false
            }
        })
    }

    /**
     * Shows the star toggle only for empty text. The term is stored in the adapter before the
     * presenter is asked, so updateShownResults and the adapter see the new term when results
     * arrive.
     */
    fun onQueryChange(newText: String) {
        showStarView(newText.isEmpty())

        searchAdapter.searchTerm = newText
        presenter.onQueryEntered(newText)
    }

    /**
     * Adds a star toggle to the SearchView's plate. Each click flips showingStarredMessages, swaps
     * the selected and unselected drawables, and tells the presenter the new mode. Turning it on
     * also logs an analytics event.
     */
    private fun setupStarSearchView() {
        // Found through rootView. If the plate is missing, searchLayout stays null and
        // showStarView only flips its flag.
        searchLayout = searchView?.rootView?.findViewById(R.id.search_plate)
        starIcon = ImageView(context)
        starIcon.setImageDrawable(context?.run {
            ViewUtil.getDrawable(
                this,
                R.drawable.ic_star_bubble_unselected,
                ViewUtil.getAttributeResID(this, R.attr.onSurfaceVariant)
            )
        })
        starIcon.setOnClickListener { _ ->
            if (showingStarredMessages) {
                showingStarredMessages = false
                starIcon.setImageDrawable(context?.run {
                    ViewUtil.getDrawable(
                        this,
                        R.drawable.ic_star_bubble_unselected,
                        ViewUtil.getAttributeResID(this, R.attr.onSurfaceVariant)
                    )
                })
                presenter.updateStarMode(false)
            } else {
                showingStarredMessages = true
                starIcon.setImageDrawable(context?.run {
                    ViewUtil.getDrawable(
                        this,
                        R.drawable.ic_star_bubble_selected,
                        ViewUtil.getAttributeResID(this, R.attr.onSurfaceVariant)
                    )
                })
                presenter.updateStarMode(true)
                logEvent(getString(R.string.countly_search_by_starred))
            }
        }
        // The value returned by ContextUtils.toDp for 26 is used for both width and height, so the
        // icon is square and centered.
        val size = ContextUtils.toDp(requireContext(), 26)
        starIcon.layoutParams = LinearLayout.LayoutParams(size, size).also {
            it.gravity = Gravity.CENTER
        }

        // Uses the adapter's current term. If the view is recreated while the kept adapter still
        // holds a term, the icon is not shown.
        showStarView(TextUtils.isEmpty(searchAdapter.searchTerm))
    }

    /**
     * Does nothing when the fragment has no activity, and otherwise posts to the activity's UI
     * thread. The showingStarIcon check turns repeated calls with the same value into no-ops, so
     * the icon is never added twice.
     */
    private fun showStarView(show: Boolean) {
        if (activity != null) {
            requireActivity().runOnUiThread {
                if (show && !showingStarIcon) {
                    // childCount - 1 places the icon just before the plate's last child. On an
                    // empty plate the index is -1, which addView treats as the end.
                    searchLayout?.addView(starIcon, searchLayout!!.childCount - 1)
                    showingStarIcon = true
                } else if (!show && showingStarIcon) {
                    searchLayout?.removeView(starIcon)
                    showingStarIcon = false
                }
            }
        }
    }

    /**
     * Puts a recent query into the field without submitting it. The text listener then runs
     * onQueryChange and the search.
     */
    override fun searchQueryClicked(searchQuery: String) {
        searchView?.setQuery(searchQuery, false)
    }

    /**
     * With a dashboard presenter, the conversation opens at this message in place. Otherwise
     * ConversationActivity is started for it and this activity finishes, so Back does not return
     * to the search.
     */
    override fun routeToMessage(convo: SelrofenConvoInterface, message: MessageModel) {
        dashboardListPresenter?.also { presenter ->
            presenter.showConversation(convo.vGroupID, message.messageID)
        } ?: run {
            ConversationActivity.startConvo(
                requireContext(),
                convo.vGroupID,
                message.messageID
            )
            activity?.finish()
        }
    }

    override fun routeToConvo(convo: SelrofenConvoInterface) {
        // Same routing as routeToMessage, but without a message to scroll to.
        dashboardListPresenter?.also { presenter ->
            presenter.showConversation(convo.vGroupID)
        } ?: run {
            ConversationActivity.startConvo(
                requireContext(),
                convo.vGroupID
            )
            activity?.finish()
        }
    }

    /*
     * ConsolidatedSearchView
     */

    override fun clearSearchAdapter() {
        // Goes through the runOnUiThread helper, so the adapter is cleared on the main thread
        // whichever thread the presenter calls from.
        this.runOnUiThread {
            searchAdapter.clear()
        }
    }

    /**
     * Fully replaces the list for a completed query. On the Files tab it defers to the presenter's
     * file view. Otherwise it builds convos, messages and files, each as a header with the full
     * count followed by at most GROUP_PREVIEW_SIZE rows. With a preview size of 3 and 5 messages,
     * the header carries 5, three rows follow, and the other two appear only on expand.
     */
    override fun setSearchResults(
        messageResults: ArrayList<MessageModel>,
        fileResults: ArrayList<MessageModel>,
        convoResults: ArrayList<SelrofenConvoModel>
    ) {
        if (tabs.selectedTabPosition == 1) {
            presenter.showFileResults()
        } else {
            // Typed Any because headers and convo and message models share one list.
            val groupSearchItems = ArrayList<Any>()
            // An empty category gets no header. The partial callbacks count such a category as
            // zero rows.
            if (convoResults.isNotEmpty()) {
                groupSearchItems.add(
                    GroupSearchModel(
                        getString(R.string.consolidated_search_group_convos),
                        false,
                        convoResults.size
                    )
                )
                // subList is a view of the caller's list, and addAll copies its elements into
                // groupSearchItems.
                if (convoResults.size > GROUP_PREVIEW_SIZE) groupSearchItems.addAll(
                    convoResults.subList(
                        0,
                        GROUP_PREVIEW_SIZE
                    )
                ) else groupSearchItems.addAll(convoResults)
            }

            if (messageResults.isNotEmpty()) {
                groupSearchItems.add(
                    GroupSearchModel(
                        getString(R.string.consolidated_search_group_messages),
                        false,
                        messageResults.size
                    )
                )
                if (messageResults.size > GROUP_PREVIEW_SIZE) groupSearchItems.addAll(
                    messageResults.subList(
                        0,
                        GROUP_PREVIEW_SIZE
                    )
                ) else groupSearchItems.addAll(messageResults)
            }
            if (fileResults.isNotEmpty()) {
                groupSearchItems.add(
                    GroupSearchModel(
                        getString(R.string.consolidated_search_group_files),
                        false,
                        fileResults.size
                    )
                )
                if (fileResults.size > GROUP_PREVIEW_SIZE) groupSearchItems.addAll(
                    fileResults.subList(
                        0,
                        GROUP_PREVIEW_SIZE
                    )
                ) else groupSearchItems.addAll(fileResults)
            }
            // Clearing first discards any groups that the partial setQuery callbacks inserted
            // earlier.
            searchAdapter.clear()
            searchAdapter.addAll(groupSearchItems)

            hideLoadingIndicator()
            refreshScreenView()
        }
    }

    /**
     * Partial callback for convos, always inserted at index 0 because convos are the first group.
     * It does not clear, so rows already present stay unless clearSearchAdapter ran first.
     */
    override fun setQueryConvoResults(convoResults: ArrayList<SelrofenConvoModel>) {
        if (tabs.selectedTabPosition == 1) {
            showRecentFileResults()
        } else {
            val groupSearchItems = ArrayList<Any>()
            if (convoResults.isNotEmpty()) {
                groupSearchItems.add(
                    GroupSearchModel(
                        getString(R.string.consolidated_search_group_convos),
                        false,
                        convoResults.size
                    )
                )
                if (convoResults.size > GROUP_PREVIEW_SIZE) groupSearchItems.addAll(
                    convoResults.subList(
                        0,
                        GROUP_PREVIEW_SIZE
                    )
                ) else groupSearchItems.addAll(convoResults)
            }
            searchAdapter.addAll(groupSearchItems, 0)

            // The spinner hides only when all three query categories report loaded, whichever
            // callback arrives last.
            if (presenter.messagesLoaded && presenter.filesLoaded && presenter.convosLoaded) {
                hideLoadingIndicator()
            }
            refreshScreenView()
        }
    }

    override fun setQueryMessageResults(messageResults: ArrayList<MessageModel>) {
        if (tabs.selectedTabPosition == 1) {
            showRecentFileResults()
        } else {
            val groupSearchItems = ArrayList<Any>()
            if (messageResults.isNotEmpty()) {
                groupSearchItems.add(
                    GroupSearchModel(
                        getString(R.string.consolidated_search_group_messages),
                        false,
                        messageResults.size
                    )
                )
                if (messageResults.size > GROUP_PREVIEW_SIZE) groupSearchItems.addAll(
                    messageResults.subList(
                        0,
                        GROUP_PREVIEW_SIZE
                    )
                ) else groupSearchItems.addAll(messageResults)
            }
            // Messages go after the convo block. That block takes one header row plus min(size,
            // GROUP_PREVIEW_SIZE) item rows, or nothing when there are no convos. With 5 convos
            // and a preview size of 3, messages start at index 4.
            val position =
                if (!presenter.convoResults.isNullOrEmpty()) ((if (presenter.convoResults.size > GROUP_PREVIEW_SIZE) GROUP_PREVIEW_SIZE else presenter.convoResults.size) + 1) else 0
            searchAdapter.addAll(groupSearchItems, position)

            if (presenter.messagesLoaded && presenter.filesLoaded && presenter.convosLoaded) {
                hideLoadingIndicator()
            }
            refreshScreenView()
        }
    }

    override fun setQueryFileResults(fileResults: ArrayList<MessageModel>) {
        if (tabs.selectedTabPosition == 1) {
            showRecentFileResults()
        } else {
            val groupSearchItems = ArrayList<Any>()
            if (fileResults.isNotEmpty()) {
                groupSearchItems.add(
                    GroupSearchModel(
                        getString(R.string.consolidated_search_group_files),
                        false,
                        fileResults.size
                    )
                )
                if (fileResults.size > GROUP_PREVIEW_SIZE) groupSearchItems.addAll(
                    fileResults.subList(
                        0,
                        GROUP_PREVIEW_SIZE
                    )
                ) else groupSearchItems.addAll(fileResults)
            }
            // Files go after both the convo and message blocks. With a preview size of 3, 2 convos
            // take 3 rows and 7 messages take 4, so files start at 7. This holds only if the
            // presenter's lists match what is already in the adapter.
            var position = 0
            if (!presenter.convoResults.isNullOrEmpty()) position =
                (if (presenter.convoResults.size > GROUP_PREVIEW_SIZE) GROUP_PREVIEW_SIZE else presenter.convoResults.size) + 1
            if (!presenter.messageResults.isNullOrEmpty()) {
                position += ((if (presenter.messageResults.size > GROUP_PREVIEW_SIZE) GROUP_PREVIEW_SIZE else presenter.messageResults.size) + 1)
            }
            searchAdapter.addAll(groupSearchItems, position)

            if (presenter.messagesLoaded && presenter.filesLoaded && presenter.convosLoaded) {
                hideLoadingIndicator()
            }
            refreshScreenView()
        }
    }

    /**
     * Used when no term is typed. Rebuilds the whole list from recent convos, files, starred
     * messages and past queries, in that order. Headers get 0 as their count, so the non-last
     * loops in expandGroup and collapseGroup, which run from GROUP_PREVIEW_SIZE up to that count,
     * do nothing for these groups.
     */
    override fun setRecentResults(
        filesResults: ArrayList<MessageModel>,
        convoResults: ArrayList<SelrofenConvoModel>,
        starredResults: ArrayList<MessageModel>,
        searchQueries: ArrayList<SearchQuery>
    ) {
        if (tabs.selectedTabPosition == 1) {
            showRecentFileResults()
        } else {
            val groupSearchItems = ArrayList<Any>()
            if (convoResults.isNotEmpty()) {
                groupSearchItems.add(
                    GroupSearchModel(
                        getString(R.string.consolidated_search_group_recent_convos),
                        false,
                        0
                    )
                )
                if (convoResults.size > GROUP_PREVIEW_SIZE) groupSearchItems.addAll(
                    convoResults.subList(
                        0,
                        GROUP_PREVIEW_SIZE
                    )
                ) else groupSearchItems.addAll(convoResults)
            }
            if (filesResults.isNotEmpty()) {
                groupSearchItems.add(
                    GroupSearchModel(
                        getString(R.string.consolidated_search_group_recent_files),
                        false,
                        0
                    )
                )
                if (filesResults.size > GROUP_PREVIEW_SIZE) groupSearchItems.addAll(
                    filesResults.subList(
                        0,
                        GROUP_PREVIEW_SIZE
                    )
                ) else groupSearchItems.addAll(filesResults)
            }
            if (starredResults.isNotEmpty()) {
                groupSearchItems.add(
                    GroupSearchModel(
                        getString(R.string.consolidated_search_group_recent_starred),
                        false,
                        0
                    )
                )
                if (starredResults.size > GROUP_PREVIEW_SIZE) groupSearchItems.addAll(
                    starredResults.subList(
                        0,
                        GROUP_PREVIEW_SIZE
                    )
                ) else groupSearchItems.addAll(starredResults)
            }
            if (searchQueries.isNotEmpty()) {
                groupSearchItems.add(
                    GroupSearchModel(
                        getString(R.string.consolidated_search_group_recent_searches),
                        false,
                        0
                    )
                )
                if (searchQueries.size > GROUP_PREVIEW_SIZE) groupSearchItems.addAll(
                    searchQueries.subList(
                        0,
                        GROUP_PREVIEW_SIZE
                    )
                ) else groupSearchItems.addAll(searchQueries)
            }
            searchAdapter.clear()
            searchAdapter.addAll(groupSearchItems)

            hideLoadingIndicator()
            refreshScreenView()
        }
    }

    /**
     * Recent counterpart of setQueryConvoResults. Its loaded check covers starred messages and
     * queries instead of query messages.
     */
    override fun setRecentConvoResults(convoResults: ArrayList<SelrofenConvoModel>) {
        if (tabs.selectedTabPosition == 1) {
            showRecentFileResults()
        } else {
            val groupSearchItems = ArrayList<Any>()
            if (convoResults.isNotEmpty()) {
                groupSearchItems.add(
                    GroupSearchModel(
                        getString(R.string.consolidated_search_group_recent_convos),
                        false,
                        0
                    )
                )
                if (convoResults.size > GROUP_PREVIEW_SIZE) groupSearchItems.addAll(
                    convoResults.subList(
                        0,
                        GROUP_PREVIEW_SIZE
                    )
                ) else groupSearchItems.addAll(convoResults)
            }
            searchAdapter.addAll(groupSearchItems, 0)

            if (presenter.starredMessagesLoaded && presenter.filesLoaded && presenter.convosLoaded && presenter.queriesLoaded) {
                hideLoadingIndicator()
            }
            refreshScreenView()
        }
    }

    override fun setRecentFileResults(fileResults: ArrayList<MessageModel>) {
        if (tabs.selectedTabPosition == 1) {
            showRecentFileResults()
        } else {
            val groupSearchItems = ArrayList<Any>()
            if (fileResults.isNotEmpty()) {
                groupSearchItems.add(
                    GroupSearchModel(
                        getString(R.string.consolidated_search_group_recent_files),
                        false,
                        0
                    )
                )
                if (fileResults.size > GROUP_PREVIEW_SIZE) groupSearchItems.addAll(
                    fileResults.subList(
                        0,
                        GROUP_PREVIEW_SIZE
                    )
                ) else groupSearchItems.addAll(fileResults)
            }
            // Recent files follow the recent convo block, so the offset matches the one for
            // messages in the query layout.
            val position =
                if (!presenter.convoResults.isNullOrEmpty()) ((if (presenter.convoResults.size > GROUP_PREVIEW_SIZE) GROUP_PREVIEW_SIZE else presenter.convoResults.size) + 1) else 0
            searchAdapter.addAll(groupSearchItems, position)

            if (presenter.starredMessagesLoaded && presenter.filesLoaded && presenter.convosLoaded && presenter.queriesLoaded) {
                hideLoadingIndicator()
            }
            refreshScreenView()
        }
    }

    override fun setRecentStarredResults(starredResults: ArrayList<MessageModel>) {
        if (tabs.selectedTabPosition == 1) {
            showRecentFileResults()
        } else {
            val groupSearchItems = ArrayList<Any>()
            if (starredResults.isNotEmpty()) {
                groupSearchItems.add(
                    GroupSearchModel(
                        getString(R.string.consolidated_search_group_recent_starred),
                        false,
                        0
                    )
                )
                if (starredResults.size > GROUP_PREVIEW_SIZE) groupSearchItems.addAll(
                    starredResults.subList(
                        0,
                        GROUP_PREVIEW_SIZE
                    )
                ) else groupSearchItems.addAll(starredResults)
            }
            // Starred rows follow the convo and file blocks, so the offset is the sum of both.
            var position = 0
            if (!presenter.convoResults.isNullOrEmpty()) position =
                (if (presenter.convoResults.size > GROUP_PREVIEW_SIZE) GROUP_PREVIEW_SIZE else presenter.convoResults.size) + 1
            if (!presenter.fileResults.isNullOrEmpty()) {
                position += ((if (presenter.fileResults.size > GROUP_PREVIEW_SIZE) GROUP_PREVIEW_SIZE else presenter.fileResults.size) + 1)
            }
            searchAdapter.addAll(groupSearchItems, position)

            if (presenter.starredMessagesLoaded && presenter.filesLoaded && presenter.convosLoaded && presenter.queriesLoaded) {
                hideLoadingIndicator()
            }
            refreshScreenView()
        }
    }

    override fun setRecentSearchQueryResults(searchQueryResults: ArrayList<SearchQuery>) {
        if (tabs.selectedTabPosition == 1) {
            showRecentFileResults()
        } else {
            val groupSearchItems = ArrayList<Any>()
            if (searchQueryResults.isNotEmpty()) {
                groupSearchItems.add(
                    GroupSearchModel(
                        getString(R.string.consolidated_search_group_recent_searches),
                        false,
                        0
                    )
                )
                if (searchQueryResults.size > GROUP_PREVIEW_SIZE) groupSearchItems.addAll(
                    searchQueryResults.subList(
                        0,
                        GROUP_PREVIEW_SIZE
                    )
                ) else groupSearchItems.addAll(searchQueryResults)
            }
            // Searches are the last recent group. With a preview size of 3, no convos, 4 files (4
            // rows) and 1 starred item (2 rows) give an offset of 6.
            var position = 0
            if (!presenter.convoResults.isNullOrEmpty()) position =
                (if (presenter.convoResults.size > GROUP_PREVIEW_SIZE) GROUP_PREVIEW_SIZE else presenter.convoResults.size) + 1
            if (!presenter.fileResults.isNullOrEmpty()) {
                position += ((if (presenter.fileResults.size > GROUP_PREVIEW_SIZE) GROUP_PREVIEW_SIZE else presenter.fileResults.size) + 1)
            }
            if (!presenter.starredResults.isNullOrEmpty()) {
                position += ((if (presenter.starredResults.size > GROUP_PREVIEW_SIZE) GROUP_PREVIEW_SIZE else presenter.starredResults.size) + 1)
            }
            searchAdapter.addAll(groupSearchItems, position)

            if (presenter.starredMessagesLoaded && presenter.filesLoaded && presenter.convosLoaded && presenter.queriesLoaded) {
                hideLoadingIndicator()
            }
            refreshScreenView()
        }
    }

    /**
     * Star-mode list. Starred items are split into a messages group and a files group that reuse
     * the query group names, so expandGroup and collapseGroup handle them. Those methods then read
     * starredResults while showingStarredMessages is set. An empty input leaves the adapter
     * cleared, and refreshScreenView then shows the empty state.
     */
    override fun setStarredResults(starredResults: ArrayList<MessageModel>) {
        if (tabs.selectedTabPosition == 1) {
            showStarredFileResults()
        } else {
            val groupSearchItems = ArrayList<Any>()
            if (starredResults.isNotEmpty()) {
                val messageResults = ArrayList<MessageModel>()
                val fileResults = ArrayList<MessageModel>()
                // An item counts as a file only when its messageClass equals
                // SELROFEN_MSGCLASS_FILE. Every other class goes into the messages group.
                for (message in starredResults)
                    if (message.messageClass == SelrofenMsgClass.SELROFEN_MSGCLASS_FILE) fileResults.add(message) else messageResults.add(
                        message
                    )
                if (messageResults.isNotEmpty()) {
                    groupSearchItems.add(
                        GroupSearchModel(
                            getString(R.string.consolidated_search_group_messages),
                            false,
                            messageResults.size
                        )
                    )
                    if (messageResults.size > GROUP_PREVIEW_SIZE) groupSearchItems.addAll(
                        messageResults.subList(
                            0,
                            GROUP_PREVIEW_SIZE
                        )
                    ) else groupSearchItems.addAll(messageResults)
                }
                if (fileResults.isNotEmpty()) {
                    groupSearchItems.add(
                        GroupSearchModel(
                            getString(R.string.consolidated_search_group_files),
                            false,
                            fileResults.size
                        )
                    )
                    if (fileResults.size > GROUP_PREVIEW_SIZE) groupSearchItems.addAll(
                        fileResults.subList(
                            0,
                            GROUP_PREVIEW_SIZE
                        )
                    ) else groupSearchItems.addAll(fileResults)
                }
            }
            searchAdapter.clear()
            searchAdapter.addAll(groupSearchItems)

            hideLoadingIndicator()
            refreshScreenView()
        }
    }

    /**
     * Replaces the list with plain file rows under no header.
     */
    override fun setFileResults(fileResults: ArrayList<MessageModel>) {
        searchAdapter.clear()
        searchAdapter.addAll(fileResults)

        hideLoadingIndicator()
        refreshScreenView()
    }

    /**
     * Files tab with no term. Lists every one of the presenter's fileResults, with no preview cut.
     * The header is inserted at index 0 only when there is at least one file, so an empty list
     * leads to the empty state.
     */
    private fun showRecentFileResults() {
        val items = ArrayList<Any>()
        for (file in presenter.fileResults) items.add(file)
        if (items.isNotEmpty()) {
            items.add(
                0,
                GroupSearchModel(
                    getString(R.string.consolidated_search_group_recent_files),
                    false,
                    0
                )
            )
        }

        searchAdapter.clear()
        searchAdapter.addAll(items)

        hideLoadingIndicator()
        refreshScreenView()
    }

    /**
     * Files tab in star mode. Shows only starred items of the file class, with no header.
     */
    private fun showStarredFileResults() {
        val items = ArrayList<Any>()
        for (file in presenter.starredResults)
            if (file.messageClass == SelrofenMsgClass.SELROFEN_MSGCLASS_FILE) items.add(file)

        searchAdapter.clear()
        searchAdapter.addAll(items)

        hideLoadingIndicator()
        refreshScreenView()
    }

    /**
     * Switches between the list and the empty state based on the adapter's data. When empty on tab
     * 0, only the image and header group show. When empty on tab 1, both subtext views also show,
     * with file-specific text.
     */
    private fun refreshScreenView() {
        if (searchAdapter.data.isNotEmpty()) {
            results_list.visibility = View.VISIBLE
            results_empty_header_group.visibility = View.GONE
            results_empty_subtext_files.visibility = View.GONE
        } else {
            if (tabs.selectedTabPosition == 0) {
                results_empty_image.setImageDrawable(
                    ViewUtil.getDrawable(
                        requireContext(),
                        R.drawable.ic_search_no_results_2,
                        ViewUtil.getAttributeResID(requireContext(), R.attr.primary_5)
                    )
                )
                results_empty_subtext.setText(R.string.consolidated_search_empty_subtext)

                results_list.visibility = View.GONE
                results_empty_header_group.visibility = View.VISIBLE
                results_empty_subtext_files.visibility = View.GONE
                results_empty_subtext.visibility = View.GONE
            } else if (tabs.selectedTabPosition == 1) {
                results_empty_image.setImageDrawable(
                    ViewUtil.getDrawable(
                        requireContext(),
                        R.drawable.ic_search_no_results_files,
                        ViewUtil.getAttributeResID(requireContext(), R.attr.primary_5)
                    )
                )
                results_empty_subtext.setText(R.string.consolidated_search_empty_subtext_files)

                results_list.visibility = View.GONE
                results_empty_header_group.visibility = View.VISIBLE
                results_empty_subtext.visibility = View.VISIBLE
                results_empty_subtext_files.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The presenter fills two argument positions, and this fragment, which implements
     * ExpandableGroupsListener, comes last.
     */
    private fun createAdapter(): ConsolidatedSearchAdapter {
        return ConsolidatedSearchAdapter(
            requireContext(),
            presenter,
            fileManager,
            markdownRenderer,
            presenter,
            this
        )
    }

    /**
     * Receives the result of a contact search while the bus registration from onStart is active.
     * The progress dialog is dismissed on the UI thread for any outcome, and only a successful
     * event opens a conversation.
     */
    @Subscribe
    fun handleContactSearchEvent(event: SearchContactService.Event) {
        Timber.i("Contact search success: %s", event.success)
        requireActivity().runOnUiThread {
            dismissProgressDialog()
            if (event.success) {
                createConversation(event.result)
            }
        }
    }

    /**
     * Returns silently when canChatWithUser rejects the contact. In the dashboard, a progress
     * dialog covers the asynchronous start, and the callback shows the conversation it returns.
     * Otherwise ConversationActivity starts and this activity finishes.
     */
    private fun createConversation(contact: SearchResult) {
        if (!canChatWithUser(contact)) return

        val wui = presenter.convertResult(contact)

        if (dashboardListPresenter != null) {
            showProgressDialog()
            ConversationActivity.startConvoCallback(requireContext(), wui) {
                dismissProgressDialog()
                dashboardListPresenter?.showConversation(it)
            }
        } else {
            ConversationActivity.startConvo(requireContext(), wui)
            requireActivity().finish()
        }
    }

    /**
     * Allows chat only if all three checks pass. Verification must not be required, or the
     * converted user must be verified. The result must not be blocked. Its alias must differ from
     * the signed-in user's, ignoring case. So in REQUIRED mode an unverified, unblocked user is
     * still refused.
     */
    private fun canChatWithUser(result: SearchResult): Boolean {
        val wui = presenter.convertResult(result)
        val verification = SelrofenConfig.getVerificationMode() === VerificationMode.REQUIRED
        return !(verification && !wui.isVerified)
                && !result.blocked
                && !result.alias.equals(SelrofenUser.getSelfUser().userAlias, ignoreCase = true)
    }

    /**
     * Called with the models removed as expired, per category. For each non-empty category, the
     * group is removed if the presenter's list is now empty and updated from that list otherwise.
     * Then each cleaned model is removed from the adapter. The screen refreshes only if some list
     * was non-empty, so three empty lists change nothing.
     */
    override fun removeExpiredMessages(
        cleanedMessageModels: ArrayList<MessageModel>,
        cleanedFileModels: ArrayList<MessageModel>,
        cleanedStarredModels: ArrayList<MessageModel>
    ) {
        if (cleanedMessageModels.isNotEmpty()) {
            if (presenter.messageResults.isEmpty()) searchAdapter.removeGroupsForMessages()
            else searchAdapter.updateGroupsForMessages(presenter.messageResults)
            for (remMessageModel in cleanedMessageModels) searchAdapter.remove(remMessageModel)
        }
        if (cleanedFileModels.isNotEmpty()) {
            if (presenter.fileResults.isEmpty()) searchAdapter.removeGroupsForFiles()
            else searchAdapter.updateGroupsForMessages(presenter.fileResults)
            for (remFileModel in cleanedFileModels) searchAdapter.remove(remFileModel)
        }
        if (cleanedStarredModels.isNotEmpty()) {
            if (presenter.starredResults.isEmpty()) searchAdapter.removeGroupsForStarred()
            else searchAdapter.updateGroupsForMessages(presenter.starredResults)
            for (remStarredModel in cleanedStarredModels) searchAdapter.remove(remStarredModel)
        }

        if (cleanedMessageModels.isNotEmpty() || cleanedFileModels.isNotEmpty() || cleanedStarredModels.isNotEmpty()) {
            refreshScreenView()
        }
    }

    override fun showLoadingIndicator() {
        Timber.i("Showing progress bar")
        this.runOnUiThread {
            // The check leaves an already visible bar untouched.
            if (progressBar.visibility != View.VISIBLE) progressBar.visibility = View.VISIBLE
        }
    }

    private fun hideLoadingIndicator() {
        Timber.i("Hiding progress bar")
        this.runOnUiThread {
            progressBar.visibility = View.GONE
        }
    }

    /**
     * Inserts a group's rows beyond its preview. index is the slot just after the header and its
     * preview rows: a header at 4 with a preview size of 3 gives 8. Groups are matched by
     * comparing groupName with the string resources, so recent groups, which use other names,
     * match none of the branches.
     */
    override fun expandGroup(groupItem: GroupSearchModel) {
        val groupIndex = searchAdapter.data.indexOf(groupItem)
        var index = groupIndex + GROUP_PREVIEW_SIZE + 1
        var isLast = true
        for (i in groupIndex until searchAdapter.data.size) {
            if (searchAdapter.data[i] is GroupSearchModel) {
                isLast = false
                break
            }
        }

        // If the group is last, the remaining convos are appended at the end. Otherwise they are
        // inserted one at a time from index, for positions from GROUP_PREVIEW_SIZE up to the
        // header's count.
        if (groupItem.groupName == getString(R.string.consolidated_search_group_convos)) {
            if (isLast) {
                val convoResults = ArrayList<Any>()
                convoResults.addAll(
                    presenter.convoResults.subList(
                        GROUP_PREVIEW_SIZE,
                        presenter.convoResults.size
                    )
                )
                searchAdapter.addAll(convoResults)
            } else for (i in GROUP_PREVIEW_SIZE until groupItem.groupSize) {
                searchAdapter.add(presenter.convoResults[i], index)
                index++
            }
        }

        if (groupItem.groupName == getString(R.string.consolidated_search_group_messages)) {
            val messagesOnly = ArrayList<MessageModel>()
            // In star mode, the rows come from starredResults filtered to non-file items, the same
            // split that setStarredResults made. Otherwise the presenter handles the expansion
            // with the same flag and insertion index.
            if (showingStarredMessages) {
                for (message in presenter.starredResults)
                    if (message.messageClass != SelrofenMsgClass.SELROFEN_MSGCLASS_FILE)
                        messagesOnly.add(message)
                expandMessageGroup(isLast, messagesOnly, groupItem, index)
            } else presenter.expandMessageResults(isLast, groupItem, index)
        }

        if (groupItem.groupName == getString(R.string.consolidated_search_group_files)) {
            val filesOnly = ArrayList<MessageModel>()
            if (showingStarredMessages) {
                for (message in presenter.starredResults)
                    if (message.messageClass == SelrofenMsgClass.SELROFEN_MSGCLASS_FILE)
                        filesOnly.add(message)
                expandMessageGroup(isLast, filesOnly, groupItem, index)
            } else presenter.expandFileResults(isLast, groupItem, index)
        }
    }

    /**
     * Adds the tail of a list after its preview. The tail is appended when the group is last, or
     * else inserted one at a time from expandIndex so the rows keep their order. The list must
     * hold at least groupItem.groupSize entries for the inner loop. It finishes by hiding the
     * spinner.
     */
    override fun expandMessageGroup(
        isLastGroup: Boolean,
        fileResults: ArrayList<MessageModel>,
        groupItem: GroupSearchModel,
        expandIndex: Int
    ) {
        var index = expandIndex
        if (isLastGroup) {
            val results = ArrayList<Any>()
            results.addAll(fileResults.subList(GROUP_PREVIEW_SIZE, fileResults.size))
            searchAdapter.addAll(results)
        } else for (i in GROUP_PREVIEW_SIZE until groupItem.groupSize) {
            searchAdapter.add(fileResults[i], index)
            index++
        }

        hideLoadingIndicator()
    }

    /**
     * Reverses expandGroup. It hides the spinner and cancels the presenter's group expansion
     * first, then removes, by object, the items from GROUP_PREVIEW_SIZE up to the header's count.
     */
    override fun collapseGroup(groupItem: GroupSearchModel) {
        hideLoadingIndicator()
        presenter.cancelGroupExpand()

        if (groupItem.groupName == getString(R.string.consolidated_search_group_convos)) {
            // presenter.convoResults is indexed directly, so it must still hold groupSize entries.
            for (i in GROUP_PREVIEW_SIZE until groupItem.groupSize) {
                searchAdapter.remove(presenter.convoResults[i])
            }
        }

        if (groupItem.groupName == getString(R.string.consolidated_search_group_messages)) {
            val messagesOnly = ArrayList<MessageModel>()
            // Rebuilds the same filtered list that expansion used, so the objects removed are the
            // ones that were inserted.
            if (showingStarredMessages) {
                for (message in presenter.starredResults)
                    if (message.messageClass != SelrofenMsgClass.SELROFEN_MSGCLASS_FILE)
                        messagesOnly.add(message)
            } else for (message in presenter.messageResults)
                if (message.messageClass != SelrofenMsgClass.SELROFEN_MSGCLASS_FILE)
                    messagesOnly.add(message)
            // Starting at GROUP_PREVIEW_SIZE keeps the preview rows. With a count of 5 and a
            // preview size of 3, indexes 3 and 4 are removed.
            for (i in GROUP_PREVIEW_SIZE until groupItem.groupSize)
                searchAdapter.remove(messagesOnly[i])
        }

        if (groupItem.groupName == getString(R.string.consolidated_search_group_files)) {
            val filesOnly = ArrayList<MessageModel>()
            if (showingStarredMessages) {
                for (message in presenter.starredResults)
                    if (message.messageClass == SelrofenMsgClass.SELROFEN_MSGCLASS_FILE)
                        filesOnly.add(message)
            } else for (message in presenter.fileResults)
                if (message.messageClass == SelrofenMsgClass.SELROFEN_MSGCLASS_FILE)
                    filesOnly.add(message)
            // Same removal for files, from the starred list in star mode or from
            // presenter.fileResults otherwise.
            for (i in GROUP_PREVIEW_SIZE until groupItem.groupSize)
                searchAdapter.remove(filesOnly[i])
        }
    }
}
