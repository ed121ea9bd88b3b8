/*
 * Shows a call's participants in a searchable list, with a mute-all button and a one-time
 * coachmark for that button. The host pushes each CallActivity.CallUIUpdate through
 * updateCallerList. That method stores the update as lastSeenState, updates the toolbar and the
 * button, and gives the filtered callers to the adapter. Search changes re-filter that stored
 * state through refreshList. Close, mute-all and per-caller mute actions go out through the host's
 * Callback, and per-caller mutes are first checked against the initiator and private-chat rules.
 */
package com.selrofen.enterprise.calling

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.selrofen.enterprise.R
import com.selrofen.enterprise.coachmarks.CoachmarksHelper
import com.selrofen.enterprise.helpers.SmoothScrollLinearLayoutManager
import com.selrofen.enterprise.settings.PreferenceUtil
import com.selrofen.enterprise.util.visible
import com.selrofen.enterprise.util.ViewUtil.addTitleAccessibilityHeading
import com.selrofen.enterprise.util.ViewUtil.getAttributeColor
import com.selrofen.enterprise.util.ViewUtil.getDrawable
import com.selrofen.enterprise.base.ValidSessionFragment
import com.selrofen.enterprise.wickrcoachmark.SelrofenCoachmarkDialog
import com.selrofen.enterprise.wickrcoachmark.SelrofenCoachmarkItem
import com.selrofen.enterprise.wickrcoachmark.SelrofenCoachmarkListener
import timber.log.Timber
import java.lang.ref.WeakReference

class CallerListFragment : ValidSessionFragment(), CallerClickListener, CoachmarksHelper {

    interface Callback {
        fun onCallerListCloseClicked()
        fun onCallerMuteClicked(userID: String, mute: Boolean)
    }

    /**
     * Built on first use in onViewCreated, when requireContext() is valid. It registers
     * CallerDiffUtil under the Caller type in typeDiffer.
     */
    private val callerAdapter by lazy {
        val adapter = CallerListAdapter(requireContext(), this@CallerListFragment)
        adapter.typeDiffer.put(Caller::class.java, CallerDiffUtil())
        adapter
    }

    /**
     * Set only when the attached context implements Callback. While it is null, close and mute
     * actions are dropped without error.
     */
    private var callback: Callback? = null

    private val closeIcon by lazy {
        val color = getAttributeColor(requireContext(), R.attr.primary_1)
        getDrawable(requireActivity(), R.drawable.ic_close_white_24dp, color, true)
    }

    /**
     * filterCaller matches this case-insensitively as a substring of each caller's primaryName. It
     * is kept so refreshList can re-filter without a new update.
     */
    internal var searchQuery = ""
    /**
     * Null until the first updateCallerList call. While it is null, refreshList and
     * onCallerMuteClicked do nothing.
     */
    private var lastSeenState : CallActivity.CallUIUpdate? = null
    private var isNavDrawerOpen = false
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_caller_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar).apply {
            title = getString(R.string.caller_list_participants_title_single)
            navigationIcon = closeIcon
            inflateMenu(R.menu.menu_caller_list)
            setNavigationOnClickListener {
                callback?.onCallerListCloseClicked()
            }
        }

        val searchItem = toolbar.menu.findItem(R.id.item_search_callers)
        if (searchItem != null) {
            initializeSearch(searchItem)
        }

        toolbar.addTitleAccessibilityHeading()

        // Sends the literal "all" as the user ID, always with mute true. There is no permission
        // check here: it relies on updateCallerList hiding the button unless the local user
        // started a non-private call.
        requireView().findViewById<Button>(R.id.muteAllButton).setOnClickListener {
            callback?.onCallerMuteClicked("all", true)
        }

        requireView().findViewById<RecyclerView>(R.id.callerList).apply {
            adapter = callerAdapter
            layoutManager = SmoothScrollLinearLayoutManager(context, false)
        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Callback) {
            callback = context
        }
    }

    override fun onStart() {
        super.onStart()
        callerAdapter.start()
    }

    override fun onStop() {
        super.onStop()
        callerAdapter.stop()
    }

    private fun initializeSearch(menuItem: MenuItem) {
        val searchIconColor = getAttributeColor(requireContext(), R.attr.header_p2)
        // mutate() gives this item its own drawable state, so the tint does not reach other users
        // of the same icon.
        menuItem.icon?.mutate()?.setColorFilter(PorterDuffColorFilter(searchIconColor, PorterDuff.Mode.SRC_ATOP))

        menuItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                // Opening or closing search clears the query and re-applies the filter to the
                // stored state.
                searchQuery = ""
                refreshList()
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                searchQuery = ""
                refreshList()
                return true
            }
        })

        val searchView = menuItem.actionView as SearchView
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                searchView.clearFocus()
                // Returning false leaves the submit to SearchView's default handling, since
                // filtering already happened in onQueryTextChange.
                return false
            }

            override fun onQueryTextChange(query: String): Boolean {
                Timber.d("Querying for $query")
                searchQuery = query
                refreshList()
                return true
            }
        })
    }

    fun updateCallerList(state: CallActivity.CallUIUpdate) {
        lastSeenState = state
        // The count uses the full caller list, not the filtered one. For example, with 5 callers
        // and 2 matching the search, the title still counts 5.
        requireView().findViewById<Toolbar>(R.id.toolbar).title = getString(R.string.caller_list_participants_title_multiple, state.callers.size)

        val muteButton = requireView().findViewById<Button>(R.id.muteAllButton)
        // This is the same condition onCallerMuteClicked uses for muting others: the local user
        // started the call and the conversation is not a private chat.
        muteButton.visible = !state.convo.isPrivateChat && state.state.initiator == state.state.userID

        callerAdapter.setItems(state.callers.filter { filterCaller(it) })

        // Runs 800 ms later on the list view. Each update may schedule another run, but
        // startCoachMarks re-checks the preference and clears it on first show, so the dialog
        // appears at most once.
        if (PreferenceUtil.shouldShowCoachmarks(requireContext(), R.string.pref_key_caller_list_coachmarks)) {
            requireView().findViewById<RecyclerView>(R.id.callerList)
                    .postDelayed({ startCoachMarks() }, 800)
        }
    }

    fun setIsNavDrawerOpen(isNavDrawerOpen: Boolean) {
        this.isNavDrawerOpen = isNavDrawerOpen
    }

    private fun filterCaller(caller: Caller) = caller.primaryName.contains(searchQuery, ignoreCase = true)

    internal fun refreshList() {
        lastSeenState?.also { state->
            callerAdapter.setItems(state.callers.filter { filterCaller(it) })
        }
    }

    override fun onCallerMuteClicked(caller: Caller, mute: Boolean) {
        // Taps are ignored until a first update has arrived.
        val lastSeen = lastSeenState ?: return
        val isUser = caller.userID == lastSeen.state.userID

        // We can mute a caller if we started the call and it isn't a private chat, or if the caller is ourselves
        val isInitiator = lastSeen.state.initiator == lastSeen.state.userID
        val isPrivateChat = lastSeen.convo.isPrivateChat

        // For example, the initiator of a group call can mute anyone. In a private chat, or for a
        // non-initiator, only a tap on one's own row reaches the callback.
        if ((!isPrivateChat && isInitiator) || isUser) {
            callback?.onCallerMuteClicked(caller.userID, mute)
        }
    }

    override fun startCoachMarks() {
        // On a tablet the coachmark runs only while the nav drawer is open. The checks that follow
        // cover changes between scheduling and this delayed run.
        if (isTablet && !isNavDrawerOpen) return
        if (!isVisible) return
        if (!PreferenceUtil.shouldShowCoachmarks(requireContext(), R.string.pref_key_caller_list_coachmarks)) return
        val muteButton = requireView().findViewById<Button>(R.id.muteAllButton)
        if (!muteButton.visible) return
        // The preference is cleared before the dialog shows, so however the dialog is dismissed,
        // it will not show again.
        PreferenceUtil.setShouldShowCoachMarks(requireContext(), R.string.pref_key_caller_list_coachmarks, false)
        val muteAllItem = muteButton.let {
            // The weak reference lets the dialog point at the button without keeping the view
            // alive after it is destroyed.
            val reference = WeakReference(it as View)
            val title = getString(R.string.coachmarks_mute_participants_title)
            val text = getString(R.string.coachmarks_mute_participants_message)
            val color = getAttributeColor(requireContext(), R.attr.primary_7)
            SelrofenCoachmarkItem.DirectItem(reference, title, text, color, enableBounceAnimation = false, arrowDirection = SelrofenCoachmarkItem.ArrowDirection.LEFT_OR_RIGHT)
        }
        val items = listOf(muteAllItem)
        val coachmark = SelrofenCoachmarkDialog(items)
        coachmark.listener = (object : SelrofenCoachmarkListener {
            override fun onSkipPressed() {
                super.onSkipPressed()
                // Skipping clears the preference again and shows an alert with the skip title and
                // message.
                skipCoachMarks()
            }
        })
        coachmark.show(childFragmentManager, "SelrofenCoachmarkDialog")
    }

    override fun skipCoachMarks() {
        PreferenceUtil.setShouldShowCoachMarks(requireContext(), R.string.pref_key_caller_list_coachmarks, false)
        val title = getString(R.string.coachmarks_skip_title)
        val text = getString(R.string.coachmarks_skip_message)
        showAlert(title, text)
    }
}
