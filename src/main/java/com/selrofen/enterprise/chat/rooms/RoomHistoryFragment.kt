/*
 * Shows the history of one room or group conversation as a list of control messages, with the work
 * of loading and filtering done by a presenter that calls back into this view. onViewCreated reads
 * the fragment arguments and builds the presenter, adapter and list; those lateinit fields must be
 * set before onStart runs. Each onStart subscribes to the app event bus, attaches the presenter
 * and asks for a fresh load, and onStop undoes those steps. The list's empty callback switches the
 * empty-state views and, once items exist, scrolls a single time to a message passed in as an
 * argument. Secure-room events for the same group either reload the history or close the activity.
 */
package com.selrofen.enterprise.chat.rooms

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.messaging.SecureRoomManager
import com.selrofen.enterprise.App
import com.selrofen.enterprise.base.ValidSessionFragment
import com.selrofen.enterprise.dialog.SmartOptionDialogBuilder
import com.selrofen.enterprise.helpers.SmoothScrollLinearLayoutManager
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.util.runOnUiThread
import com.selrofen.enterprise.util.setVisible
import com.selrofen.enterprise.customviews.AdvancedRecyclerView
import com.selrofen.enterprise.R
import kotlinx.android.synthetic.main.fragment_room_history.view.*
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber

/**
 * Fragment displaying a list of control message entries describing a room's history.
 *
 * See [RoomHistoryPresenter] for business logic.
 */
class RoomHistoryFragment : ValidSessionFragment(), RoomHistoryPresenter.RoomHistoryView, AdvancedRecyclerView.EmptyCallback {

    private lateinit var convo: SelrofenConvoInterface
    private lateinit var vGroupID: String
    /**
     * Id of a message to scroll to once the list fills; it is set back to null after a match so
     * later reloads do not jump again.
     */
    private var messageID: String? = null
    private lateinit var presenter: RoomHistoryPresenter
    private lateinit var layoutManager: LinearLayoutManager

    private lateinit var adapter: RoomHistoryAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_room_history, container, false)

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // A missing group id argument makes the view creation throw, so the fragment cannot run
        // without one.
        vGroupID = arguments?.getString(ARG_VGROUPID) ?: throw IllegalArgumentException("Must provide valid vGroupID")
        messageID = arguments?.getString(ARG_MESSAGEID)

        val messageRepository = App.appContext.messageRepository
        val sessionManager = App.appContext.sessionManager
        presenter = RoomHistoryPresenter(messageRepository, sessionManager)

        val convoRepository = App.appContext.convoRepository
        // The conversation must already be in the repository; its room type goes to the adapter
        // and its group flag picks the toolbar title.
        convo = convoRepository.get(vGroupID) ?: throw IllegalArgumentException("Convo must not be null")

        adapter = RoomHistoryAdapter(requireContext(), convo.roomType, messageID)
        setupToolbar()
        requireView().roomHistoryList.adapter = adapter
        // Held in a field so scrollToSelectedControlMessage can read the list height and scroll by
        // position.
        layoutManager = SmoothScrollLinearLayoutManager(requireContext(), false)
        requireView().roomHistoryList.layoutManager = layoutManager
        // Registering as the empty callback is what drives onViewEmpty and onViewPopulated.
        requireView().roomHistoryList.setEmptyCallback(this)
        requireView().roomHistoryEmptyButton.setOnClickListener { refreshRoomHistory() }
    }

    /**
     * Subscribing and attaching come before the refresh so that both the result and any room
     * events reach this view; every return to the started state reloads the list.
     */
    override fun onStart() {
        super.onStart()
        App.subscribe(this)
        presenter.attachView(this)
        adapter.start()
        refreshRoomHistory()
    }

    /**
     * Undoes onStart so neither the presenter nor the event bus calls into a stopped fragment.
     */
    override fun onStop() {
        super.onStop()
        App.unsubscribe(this)
        presenter.detachView()
        adapter.stop()
    }

    override fun refreshMode(isGuestMode: Boolean) {
        adapter.isGuestMode = isGuestMode
    }

    private fun setupToolbar() {
        if (convo.isGroupConversation) {
            requireView().toolbar.setTitle(R.string.title_group_history)
        } else {
            requireView().toolbar.setTitle(R.string.title_room_history)
        }
        ViewUtil.addTitleAccessibilityHeading(requireView().toolbar)
        ViewUtil.setupToolbarBack(requireView().toolbar, activity)
        refreshToolbarMenu()
    }

    /**
     * Clearing first keeps repeated calls from adding the menu items twice.
     */
    private fun refreshToolbarMenu() {
        requireView().toolbar?.let { toolbar ->
            toolbar.menu?.clear()
            toolbar.inflateMenu(R.menu.menu_room_history)
            toolbar.setOnMenuItemClickListener { onMenuItemClicked(it) }

            val searchIcon = toolbar.menu.findItem(R.id.filter_item).icon
            // mutate gives this icon its own drawable state, so the tint does not spread to other
            // users of the same drawable.
            searchIcon?.mutate()
            searchIcon?.setColorFilter(
                ViewUtil.getAttributeColor(toolbar.context, R.attr.header_p2),
                PorterDuff.Mode.SRC_ATOP
            )
        }
    }

    /**
     * Home is reported as consumed; the filter item returns false even though it opens the dialog.
     */
    private fun onMenuItemClicked(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            R.id.filter_item -> {
                showFilterOptions()
                false
            }
            else -> false
        }
    }

    /**
     * The spinner is shown on the UI thread, while the request goes out on the calling thread;
     * setRoomHistoryItems or removeLoadingItem hides it again.
     */
    internal fun refreshRoomHistory() {
        runOnUiThread {
            addLoadingItem()
            dismissProgressDialog()
        }
        presenter.refreshRoomHistory(vGroupID)
    }

    override fun setRoomHistoryItems(roomHistoryItems: List<RoomHistoryControlModel>) {
        removeLoadingItem()
        adapter.setItems(roomHistoryItems)
    }

    override fun onViewEmpty() {
        requireView().roomHistoryEmptyIcon.setVisible(true)
        requireView().roomHistoryEmptyTitle.setVisible(true)
        requireView().roomHistoryEmptyMessage.setVisible(true)
        requireView().roomHistoryEmptyButton.setVisible(true)
    }

    override fun onViewPopulated() {
        requireView().roomHistoryEmptyIcon.setVisible(false)
        requireView().roomHistoryEmptyTitle.setVisible(false)
        requireView().roomHistoryEmptyMessage.setVisible(false)
        requireView().roomHistoryEmptyButton.setVisible(false)

        // Scrolling is tried only when a target id was given, and it stays pending until a load
        // contains that message.
        if (messageID.isNullOrEmpty().not()) {
            if (scrollToSelectedControlMessage { it.controlMessage.srvMsgID == messageID }) {
                messageID = null
            }
        }
    }

    private fun scrollToSelectedControlMessage(predicate: (RoomHistoryControlModel) -> Boolean): Boolean {
        // The adapter data may hold entries of other types, which never match; indexOfLast picks
        // the last match, so for [header, A(x), B(x)] with target x the position is 2.
        val position = (adapter.data as List<Any>).indexOfLast { if (it !is RoomHistoryControlModel) false else predicate.invoke(it) }
        if (position < 0) {
            Timber.d("Room History Control Message not found")
        } else {
            Timber.i("Scrolling to position $position")
            // An offset of half the list height puts the item's top near the middle, e.g. a 1000
            // px list places it 500 px down.
            layoutManager.scrollToPositionWithOffset(position, layoutManager.height / 2)
            return true
        }

        return false
    }

    /**
     * A failed refresh is only logged; the list keeps whatever it showed before.
     */
    override fun handleRefreshError() {
        Timber.d("Error during room history refresh")
    }

    private fun addLoadingItem() {
        requireView().progressBar.visibility = View.VISIBLE
    }

    override fun removeLoadingItem() {
        // INVISIBLE hides the bar but keeps its space in the layout.
        requireView().progressBar.visibility = View.INVISIBLE
    }

    private fun showFilterOptions() {
        // The anchor is looked up in the activity's view tree; if it or the context is missing, no
        // dialog is shown.
        val anchor = activity?.findViewById<View>(R.id.filter_item)
        val context = context

        if (anchor != null && context != null) {
            // Each option is drawn as selected when it matches the presenter's current filter, and
            // choosing "all" asks the presenter for the full history again.
            SmartOptionDialogBuilder().apply {
                addTitle(R.string.room_history_filter_by)
                addSimpleOption(
                    R.drawable.room_history_all,
                    R.string.room_history_all,
                    presenter.currentFilterType == RoomHistoryPresenter.FilterType.ALL
                ) {
                    presenter.refreshRoomHistory(vGroupID)
                }
                addSimpleOption(
                    R.drawable.new_room,
                    R.string.room_history_members,
                    presenter.currentFilterType == RoomHistoryPresenter.FilterType.MEMBERS
                ) {
                    presenter.filterMembersRoomHistory(vGroupID)
                }
                addSimpleOption(
                    R.drawable.cog,
                    R.string.room_history_settings,
                    presenter.currentFilterType == RoomHistoryPresenter.FilterType.SETTINGS
                ) {
                    presenter.filterSettingsRoomHistory(vGroupID)
                }
                addSimpleOption(
                    R.drawable.saved_item,
                    R.string.room_history_saved_items,
                    presenter.currentFilterType == RoomHistoryPresenter.FilterType.SAVED_ITEM
                ) {
                    presenter.filterSavedItemsRoomHistory(vGroupID)
                }
                show(requireContext(), anchor)
            }
        }
    }

    @Subscribe
    fun handleSecureRoomManagerEvent(event: SecureRoomManager.Event) {
        // Events with no room operation, or for another group, are dropped.
        val operationResult = event.roomOperation ?: return
        if (operationResult.vGroupID != vGroupID) return

        Timber.i("Received secure room event")

        // Run on the UI thread because the branches can finish the activity or change views.
        runOnUiThread {
            if (operationResult.success) {
                when (operationResult.operation) {
                    SecureRoomManager.Operation.LEAVE_ROOM -> {
                        // When the current user is the one who left, the screen closes; when
                        // another member leaves, the list reloads.
                        if (event.message.sender.isSelf) {
                            activity?.finish()
                        } else {
                            refreshRoomHistory()
                        }
                    }
                    SecureRoomManager.Operation.DELETE_ROOM -> {
                        activity?.finish()
                    }
                    // Role, property and membership changes only reload the list; other
                    // operations, and any failed ones, leave it as it is.
                    SecureRoomManager.Operation.CHANGE_ROLES,
                    SecureRoomManager.Operation.CHANGE_PROPERTIES,
                    SecureRoomManager.Operation.CHANGE_MEMBERSHIP -> refreshRoomHistory()
                    else -> Timber.d("Ignoring operation: ${operationResult.operation.name}")
                }
            }
        }
    }

    companion object {

        /**
         * Bundle keys that newInstance writes and onViewCreated reads back.
         */
        private const val ARG_VGROUPID = "vGroupID"
        private const val ARG_MESSAGEID = "messageID"

        /**
         * A null messageId means no scroll target, so the list simply shows the loaded history.
         */
        fun newInstance(vGroupId: String, messageId: String? = null): RoomHistoryFragment {
            val fragment = RoomHistoryFragment()
            fragment.arguments = bundleOf(
                ARG_VGROUPID to vGroupId,
                ARG_MESSAGEID to messageId
            )
            return fragment
        }
    }
}
