/*
 * Shows a searchable list of users in a RecyclerView, with the list's content chosen by a mode
 * stored in the fragment's arguments. The companion factory packs the mode ordinal and the message
 * fields into the arguments. onViewCreated decodes the mode, builds the adapter and toolbar, then
 * creates the presenter with the whole arguments bundle. onStart and onStop attach or detach the
 * presenter and start or stop the adapter. The presenter pushes title, progress, guest flag and
 * items back through updateState.
 */
package com.selrofen.enterprise.viewall

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BaseFragment
import com.selrofen.enterprise.util.setVisible
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.util.helpers.UserProfileClickHelper
import com.selrofen.proto.MessageProto
import timber.log.Timber

class ViewAllUserFragment : BaseFragment(), ViewAllUserPresenter.View, UserProfileClickHelper {

    private lateinit var viewAllUserAdapter: ViewAllUserAdapter
    /**
     * Decoded in onViewCreated from the enum ordinal stored under ARG_MODE.
     */
    private lateinit var mode: ViewAllUserPresenter.ViewAllUserMode

    /**
     * Set only at the end of onViewCreated, which is why the lifecycle callbacks check
     * isInitialized before using it.
     */
    lateinit var presenter: ViewAllUserPresenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_view_all_user, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing bundle or key yields -1, which matches no ordinal, so the fragment throws
        // instead of running without a mode. Reordering the enum changes which mode a stored
        // ordinal selects.
        mode = arguments?.getInt(ARG_MODE, -1)
            ?.let { modeOrdinal ->
                ViewAllUserPresenter.ViewAllUserMode.values()
                    .firstOrNull { it.ordinal == modeOrdinal }
            }
            ?: throw RuntimeException("Using an invalid mode for ${ViewAllUserFragment::class.simpleName}")

        viewAllUserAdapter = ViewAllUserAdapter(view.context, this)
        view.findViewById<RecyclerView>(R.id.userList).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = viewAllUserAdapter
        }

        setupToolbar()

        // The full arguments bundle is passed so that mode-specific keys such as "MessageId"
        // travel with it. The repositories come from App.appContext.
        presenter = App.appContext.run {
            ViewAllUserPresenter(view.context, mode, requireArguments(), sessionManager, messageRepository, convoRepository)
        }
    }

    private fun setupToolbar() {
        ViewUtil.setupToolbarBack(requireView().findViewById(R.id.toolbar), requireActivity())

        requireView().findViewById<Toolbar>(R.id.toolbar).apply {
            inflateMenu(R.menu.menu_view_all_user)
            val searchMenuItem = menu.findItem(R.id.item_search_users)
            // findItem returns null when the inflated menu lacks this id, and search is then
            // simply not wired.
            if (searchMenuItem != null) {
                initializeSearch(searchMenuItem)
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // The guards keep a start or stop that happens before onViewCreated has run from touching
        // uninitialized lateinit fields.
        if (::presenter.isInitialized) {
            presenter.attachView(this)
        }

        if (::viewAllUserAdapter.isInitialized) {
            viewAllUserAdapter.start()
        }
    }

    override fun onStop() {
        if (::presenter.isInitialized) {
            presenter.detachView()
        }

        if (::viewAllUserAdapter.isInitialized) {
            viewAllUserAdapter.stop()
        }

        // super.onStop runs last, after the presenter and adapter are released.
        super.onStop()
    }

    override fun updateState(state: ViewAllUserPresenter.State, isGuestMode: Boolean) {
        // Each state fully replaces the title, progress visibility and item list; nothing is
        // merged with earlier state.
        requireView().findViewById<Toolbar>(R.id.toolbar).title = state.title
        ViewUtil.addTitleAccessibilityHeading(requireView().findViewById<Toolbar>(R.id.toolbar))
        requireView().findViewById<ContentLoadingProgressBar>(R.id.progressBar).setVisible(state.showProgressBar)

        viewAllUserAdapter.setGuestMode(isGuestMode)
        viewAllUserAdapter.setItems(state.items)
    }

    /**
     * If the fragment is detached, activity is null and the call does nothing.
     */
    override fun finish() {
        activity?.onBackPressed()
    }

    private fun initializeSearch(menuItem: MenuItem) {
        val textColor = ViewUtil.getAttributeColor(requireContext(), R.attr.header_p2)
        menuItem.icon?.apply {
            // mutate keeps the color filter from spreading to other drawables that share this
            // icon's state.
            mutate()
            colorFilter = PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_ATOP)
        }

        menuItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            // Opening and closing search both clear the filter, so the list is unfiltered at
            // either edge. Returning true lets the expand or collapse proceed.
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                // reset the query
                presenter.submitQuery("")
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                // reset the query
                presenter.submitQuery("")
                return true
            }
        })

        // The cast throws if the menu item's action view is not an appcompat SearchView.
        val searchView = menuItem.actionView as SearchView
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // Filtering already happens on every keystroke, so submitting only clears focus to
                // hide the keyboard. Returning false leaves SearchView's default handling in
                // place.
                searchView.clearFocus()
                return false
            }

            override fun onQueryTextChange(query: String): Boolean {
                Timber.d("Querying for $query")
                presenter.submitQuery(query)
                return true
            }
        })
    }

    companion object {
        private const val ARG_MODE = "MODE"

        /**
         * Creates a new instance of ViewAllUserFragment for
         * viewing message upload errors
         *
         * @return ViewAllUserFragment
         */
        fun newMessageErrorInstance(
            messageId: Int,
            inboxMessage: Boolean,
            errorCode: MessageProto.MessageBody.UploadError.ErrorCode
        ): ViewAllUserFragment = ViewAllUserFragment().apply {
            // The mode and error code are stored as ordinals, so whatever reads them must map them
            // back with the same enum ordering.
            arguments = bundleOf(
                Pair(ARG_MODE, ViewAllUserPresenter.ViewAllUserMode.MESSAGE_UPLOAD_ERROR.ordinal),
                Pair("MessageId", messageId),
                Pair("MessageInbox", inboxMessage),
                Pair("ErrorCode", errorCode.ordinal)
            )
        }
    }
}
