/*
 * Shows the members of one secure room, either as a short preview or, in view-all mode, as a full
 * list with a toolbar, search and a delete action. onCreate and onViewCreated read the mode flags
 * from the arguments, build the presenter through a module and set up the adapter. onStart
 * attaches the presenter and listens for profile updates, and onResume asks for members, which
 * come back through refreshList. Taps and long presses open a profile or an option sheet whose
 * actions go to the presenter behind a progress dialog. Room events then update the menu, leave
 * the screen or reload the list.
 */
package com.selrofen.enterprise.chat.rooms

import android.animation.LayoutTransition
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.DialogInterface
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.messaging.SecureRoomManager
import com.lanbetro.messaging.upload.UploadMessageService
import com.lanbetro.selrofen.SelrofenConvoUser
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BaseFragment
import com.selrofen.enterprise.chat.ConversationPresenter
import com.selrofen.enterprise.di.SecureRoomMemberListModule
import com.selrofen.enterprise.dialog.SmartOptionDialogBuilder
import com.selrofen.enterprise.dialog.UserProfileDialogFragment
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.util.SelrofenEnterpriseUtil
import com.selrofen.enterprise.util.helpers.UserProfileClickHelper
import com.selrofen.networking.requests.RefreshUserProfileService
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import timber.log.Timber

/**
 * Acts as the presenter's view, the adapter's click handler, a profile handler and a room-info
 * listener, so each callback below comes from one of those roles.
 */
class SecureRoomMembersListFragment :
    BaseFragment(),
    UserProfileClickHelper,
    SecureRoomMembersListPresenter.View,
    UserProfileDialogFragment.UserProfileHandler,
    SecureRoomInfoFragment.SecureRoomInfoListener {

    private var viewAllMode = false
    private var botsMode = false
    private var moderatorsMode = false
    lateinit var presenter: SecureRoomMembersListPresenter
    var secureRoomMembersListAdapter: SecureRoomMembersListAdapter? = null

    companion object {
        const val EXTRA_VIEW_ALL_MODE = "viewAllMode"
        const val EXTRA_VIEW_BOTS_MODE = "viewBotsMode"
        const val EXTRA_MODERATORS_MODE = "moderatorsMode"
    }

    /**
     * Only viewAllMode is read this early, and it turns on hasToolbarMenu, so preview mode keeps
     * the inherited menu setting.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            viewAllMode = requireArguments().getBoolean(EXTRA_VIEW_ALL_MODE)
            if (viewAllMode) {
                hasToolbarMenu = true
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_room_members_list, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bundle.getBoolean gives false for a missing key, but vGroupID must be present or the !!
        // throws; botsMode and moderatorsMode have to be set before injectDependencies, which
        // reads those fields.
        botsMode = requireArguments().getBoolean(EXTRA_VIEW_BOTS_MODE)
        moderatorsMode = requireArguments().getBoolean(EXTRA_MODERATORS_MODE)
        val vgroupId = requireArguments().getString("vGroupID")!!
        injectDependencies(viewAllMode, vgroupId)
        setupToolbar(viewAllMode, moderatorsMode)
        // The fragment is passed twice, once for each listener role the adapter takes;
        // moderatorsMode changes how the adapter presents rows.
        secureRoomMembersListAdapter = SecureRoomMembersListAdapter(requireContext(), this, this, moderatorsMode)
        val membersList = requireView().findViewById<RecyclerView>(R.id.membersList)
        membersList.isFocusable = false
        membersList.setHasFixedSize(true)
        membersList.isNestedScrollingEnabled = false
        ViewUtil.addAccessibilityClass(membersList, Button::class)
        membersList.layoutManager = LinearLayoutManager(membersList.context, LinearLayoutManager.VERTICAL, false)
        membersList.adapter = secureRoomMembersListAdapter
        if (viewAllMode) {
            val list = requireView().findViewById<RecyclerView>(R.id.membersList)
            val listParams = list.layoutParams
            listParams.width = 0
            listParams.height = 0
            list.layoutParams = listParams
        }
    }

    private fun injectDependencies(viewAllMode: Boolean, vgroupId: String) {
        // 0 shows every member, otherwise the list is limited
        val max = if (viewAllMode) 0 else SecureRoomInfoFragment.ROOM_MEMBERS_PREVIEW_SIZE
        // The module carries the row limit, the group id and both mode flags, and the presenter
        // comes from the app graph extended with it.
        val secureRoomMemberListModule = SecureRoomMemberListModule.create(App.getAppContext(), max, vgroupId, botsMode, moderatorsMode)
        presenter = App.getAppContext().plus(secureRoomMemberListModule).getMemberInfoPresenter()
    }

    private fun setupToolbar(viewAllMode: Boolean, moderatorsMode: Boolean) {
        // A missing toolbar is tolerated, but the appbar lookup is not null-checked, so the layout
        // must contain it; preview mode hides it entirely.
        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        if (toolbar != null) {
            if (moderatorsMode) {
                toolbar.setTitle(R.string.room_all_moderators_title)
            } else {
                toolbar.setTitle(R.string.room_all_members_title)
            }
            ViewUtil.setupToolbarBack(toolbar, activity)
        }
        if (!viewAllMode) {
            requireView().findViewById<AppBarLayout>(R.id.appbar).visibility = View.GONE
        }
    }

    override fun onCreateToolbarOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateToolbarOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_members_list, menu)
    }

    override fun onPrepareToolbarOptionsMenu(menu: Menu) {
        super.onPrepareToolbarOptionsMenu(menu)
        // selfUser is null when the repository has no convo for this group id, and the delete item
        // then stays hidden.
        val convo = App.getAppContext().convoRepository.get(presenter.vGroupID)
        val selfUser = convo?.selfUser
        val searchMenuItem = menu.findItem(R.id.menu_search)
        val deleteMenuItem = menu.findItem(R.id.menu_delete)
        // mutate() keeps the tint from changing the drawable shared with other users of the same
        // icon.
        searchMenuItem?.icon?.mutate()?.setColorFilter(
            ViewUtil.getAttributeColor(
                requireContext(),
                R.attr.header_p2
            ),
            PorterDuff.Mode.SRC_ATOP
        )

        if (searchMenuItem != null) {
            val searchView = searchMenuItem.actionView as SearchView
            // The !! requires the menu to hold a delete item whenever it holds a search item.
            initializeSearch(searchMenuItem, searchView, deleteMenuItem!!, selfUser)
        }

        if (deleteMenuItem != null) {
            deleteMenuItem.icon?.mutate()?.setColorFilter(
                ViewUtil.getAttributeColor(
                    requireContext(),
                    R.attr.header_p2
                ),
                PorterDuff.Mode.SRC_ATOP
            )
            // Delete shows only to a room master with at least one row, for example hidden for a
            // non-master or an empty list.
            deleteMenuItem.isVisible = selfUser != null && selfUser.isMaster && secureRoomMembersListAdapter!!.itemCount > 0
        }
    }

    override fun onToolbarOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            // This turns on delete mode in the adapter, then still returns whatever the superclass
            // returns for the item.
            R.id.menu_delete -> secureRoomMembersListAdapter?.setDeleteMode(true)
        }
        return super.onToolbarOptionsItemSelected(menuItem)
    }

    /**
     * Hides the keyboard before popping the activity's back stack, then passes on the superclass
     * result.
     */
    override fun onBackPressed(): Boolean {
        dismissKeyboard()
        activity?.supportFragmentManager?.popBackStack()
        return super.onBackPressed()
    }

    /**
     * selfUser is captured when the menu is prepared, so collapse uses that value rather than a
     * fresh lookup.
     */
    private fun initializeSearch(searchMenuItem: MenuItem, searchView: SearchView, deleteMenuItem: MenuItem, selfUser: SelrofenConvoUser?) {
        searchMenuItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(menuItem: MenuItem): Boolean {
                // Delete is hidden while searching and restored by the same master-and-rows rule
                // on collapse.
                deleteMenuItem.isVisible = false
                return true
            }

            override fun onMenuItemActionCollapse(menuItem: MenuItem): Boolean {
                deleteMenuItem.isVisible = selfUser != null && selfUser.isMaster && secureRoomMembersListAdapter!!.itemCount > 0
                // Collapsing resets the presenter's term to an empty string so the search filter
                // no longer applies.
                presenter.setSearchTerm("")
                return true
            }
        })
        val searchBar = searchView.findViewById<LinearLayout>(R.id.search_bar)
        searchBar?.layoutTransition = LayoutTransition()
        // Without an unbounded max width the expanded SearchView would not fill the toolbar.
        searchView.maxWidth = Int.MAX_VALUE
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Submit only drops focus; returning false leaves the default handling in place.
            override fun onQueryTextSubmit(query: String?): Boolean {
                searchView.clearFocus()
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Every keystroke reaches the presenter, so filtering follows typing rather than
                // submit.
                onQueryChange(newText)
                return false
            }
        })
    }

    fun onQueryChange(newText: String?) {
        // A null query is ignored and leaves the current term unchanged.
        if (newText != null) {
            presenter.setSearchTerm(newText)
        }
    }

    override fun onStart() {
        super.onStart()
        // Profile refresh events carry a server ID hash and are observed on the main thread, so
        // the adapter can update that row directly.
        activeUIBag.add(
            RefreshUserProfileService.userProfileEvents()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { serverIDHash: String ->
                    secureRoomMembersListAdapter?.notifyUserUpdated(serverIDHash)
                }
        )
        // Attaching here, before onResume calls refresh, lets the presenter report to a live view.
        presenter.attachView(this)
    }

    override fun onStop() {
        super.onStop()
        presenter.detachView()
    }

    override fun onResume() {
        super.onResume()
        // The list reloads each time the fragment comes back to the foreground.
        refresh()
    }

    private fun refresh() {
        presenter.updateMembersList()
    }

    override fun setEditMode(editModeEnabled: Boolean) {
        presenter.setEditMode(editModeEnabled)
    }

    override fun refreshList(allMembers: List<SelrofenConvoUser>, isSecureRoom: Boolean, canDemote: Boolean, isRoomMaster: Boolean, isOnlyRoomMaster: Boolean) {
        // runOnUiThread runs at once on the main thread and posts otherwise, so adapter changes
        // always happen there.
        activity?.runOnUiThread {
            secureRoomMembersListAdapter?.setMembers(allMembers)
            secureRoomMembersListAdapter?.setIsSecureRoom(isSecureRoom)
            secureRoomMembersListAdapter?.setCanDemote(canDemote)
            secureRoomMembersListAdapter?.setIsRoomMaster(isRoomMaster)
            secureRoomMembersListAdapter?.setIsOnlyRoomMaster(isOnlyRoomMaster)
            // All flags are set before notifyDataSetChanged so every rebound row sees the same
            // state.
            secureRoomMembersListAdapter?.notifyDataSetChanged()
            // Profile refreshes started here report back through the userProfileEvents
            // subscription in onStart.
            presenter.startRefreshProfileService(requireContext(), allMembers)
            // Delete visibility depends on itemCount, so the menu is invalidated after the new
            // rows arrive.
            invalidateToolbarMenu()
        }
    }

    override fun onMemberClicked(convoUser: SelrofenConvoUser) {
        // Tapping your own row does nothing.
        if (!convoUser.user.isSelf) {
            openUserProfile(convoUser.serverIDHash)
        }
    }

    override fun onMemberLongClicked(
        anchorView: View,
        convoUser: SelrofenConvoUser,
        showMenu: Boolean,
        isRoomMaster: Boolean,
        canDemote: Boolean,
        isOnlyRoomMaster: Boolean
    ) {
        val user: SelrofenUserInterface = convoUser.user
        // Despite the name, this is true only for a master who is not a guest.
        val isMember = convoUser.isMaster && !convoUser.user.isGuestUser // master or moderator
        val context = anchorView.context ?: return
        val optionBuilder = SmartOptionDialogBuilder()
        // The listener only mirrors the pressed state onto the option view.
        optionBuilder.setPopupListener { optionView: View, selected: Boolean ->
            optionView.isSelected = selected
        }
        // Name info and the copy action are always offered, even when no management options
        // follow.
        optionBuilder.addUserInfoOption(user.primaryName, user.userAlias)
        optionBuilder.addSimpleOption(R.drawable.copy, R.string.room_member_bottom_sheet_copy) {
            val clipboard = context.getSystemService(ClipboardManager::class.java)
            // The clip is labelled with the app name and holds the member's primary name.
            val clip = ClipData.newPlainText(context.getString(R.string.app_name), user.primaryName)
            clipboard!!.setPrimaryClip(clip)
        }
        // Example: a room master long-pressing a non-guest plain member gets make moderator and
        // remove; a guest gets only remove; a master target when isOnlyRoomMaster is true matches
        // neither branch, leaving info and copy.
        if (showMenu && !user.isSelf) {
            if (isMember && isRoomMaster && canDemote && !isOnlyRoomMaster) {
                optionBuilder.addSimpleCriticalOption(R.drawable.remove_member, R.string.room_member_bottom_sheet_remove_moderator) {
                    onMemberRoleChange(convoUser)
                }
                optionBuilder.addSimpleCriticalOption(R.drawable.remove_member, R.string.room_member_bottom_sheet_remove_from_room) {
                    onMembersDelete(listOf(convoUser))
                }
            } else if (!isMember && isRoomMaster) {
                if (!convoUser.user.isGuestUser) {
                    optionBuilder.addSimpleOption(R.drawable.make_mod, R.string.room_member_bottom_sheet_make_moderator) {
                        onMemberRoleChange(convoUser)
                    }
                }
                optionBuilder.addSimpleCriticalOption(R.drawable.remove_member, R.string.room_member_bottom_sheet_remove_from_room) {
                    onMembersDelete(listOf(convoUser))
                }
            }
        }
        optionBuilder.show(context, anchorView)
    }

    override fun onConfigChanged() {
        // Rebinds every row after a configuration change, without reloading members.
        activity?.runOnUiThread {
            secureRoomMembersListAdapter?.notifyDataSetChanged()
        }
    }

    override fun onUploadMessageServiceEventFailed(event: UploadMessageService.Event) {
        activity?.runOnUiThread {
            // OK dismisses, deletes the failed outbox entry if one exists, and reloads the list.
            val onClickListener = DialogInterface.OnClickListener { dialog: DialogInterface, i: Int ->
                dialog.dismiss()
                event.outbox?.delete()
                refresh()
            }
            val errorMessage =
                if (TextUtils.isEmpty(event.errorMessage)) getString(R.string.event_string_network_error_occurred) else event.errorMessage
            showAlertDialog(getString(R.string.dialog_title_error), errorMessage, false, getString(R.string.dialog_button_ok), onClickListener)
        }
    }

    override fun onSecureRoomServiceEvent(event: SecureRoomManager.Event, vGroupID: String, selfUser: SelrofenConvoUser) {
        activity?.runOnUiThread {
            // The progress dialog opened by role or delete actions is closed here only in view-all
            // mode.
            if (viewAllMode) {
                dismissProgressDialog()
            }
            if (event.success) {
                when (event.roomOperation.operation) {
                    SecureRoomManager.Operation.LEAVE_ROOM -> {
                        // Leaving sends phones to the dashboard and skips refresh; tablets skip
                        // refresh as well. Other LEAVE_ROOM events fall through to refresh.
                        if (event.roomOperation.isUpload || !event.message.isInbox) {
                            if (!isTablet) {
                                SelrofenEnterpriseUtil.returnToDashboard(activity as Activity?)
                            }
                            return@runOnUiThread
                        }
                    }
                    SecureRoomManager.Operation.CHANGE_MEMBERSHIP -> {
                        // If you were among the removed users, phones get an alert that returns to
                        // the dashboard. Either way refresh is skipped.
                        if (event.roomOperation.removedUsers.contains(selfUser)) {
                            if (!isTablet) {
                                val onClickListener = DialogInterface.OnClickListener { dialog, which ->
                                    dialog.dismiss()
                                    SelrofenEnterpriseUtil.returnToDashboard(activity as Activity?)
                                }
                                showAlertDialog(getString(R.string.room_you_were_removed), "", true, getString(R.string.dialog_button_ok), onClickListener)
                            }
                            return@runOnUiThread
                        }
                        // A membership change that does not remove you ends delete mode before the
                        // list reloads.
                        secureRoomMembersListAdapter?.setDeleteMode(false)
                    }
                    SecureRoomManager.Operation.CHANGE_ROLES,
                    SecureRoomManager.Operation.CHANGE_PROPERTIES -> invalidateToolbarMenu()
                    SecureRoomManager.Operation.DELETE_ROOM -> {
                        // Tablets get no alert for a deleted room, but refresh is still skipped.
                        if (!isTablet) {
                            val onClickListener = DialogInterface.OnClickListener { dialog, which ->
                                dialog.dismiss()
                                SelrofenEnterpriseUtil.returnToDashboard(activity as Activity?)
                            }
                            showAlertDialog(getString(R.string.dialog_title_notice), getString(R.string.room_was_deleted), true, getString(R.string.dialog_button_ok), onClickListener)
                        }
                        return@runOnUiThread
                    }
                    else -> Timber.d("Ignoring operation: " + event.roomOperation.operation.name)
                }
            }
            // Reached by failed events, unmatched operations and the cases above that do not
            // return.
            refresh()
        }
    }

    override fun onMemberRoleChange(convoUser: SelrofenConvoUser) {
        // The dialog stays up until a room service event arrives, and is dismissed there only in
        // view-all mode.
        showProgressDialog()
        presenter.onMemberRoleChange(convoUser)
    }

    override fun onMembersDelete(convoUsers: List<SelrofenConvoUser>) {
        // An empty selection just leaves delete mode and sends no request, for example when delete
        // is confirmed with nothing checked.
        if (convoUsers.isEmpty()) {
            secureRoomMembersListAdapter?.setDeleteMode(false)
        } else {
            showProgressDialog()
            presenter.onMembersDelete(convoUsers)
        }
    }

    override fun setMode(isGuestMode: Boolean) {
        // Only the flag changes here; rows show it the next time they are bound.
        secureRoomMembersListAdapter?.isGuestMode = isGuestMode
    }

    override fun setOutOfNetworkLabel(convo: SelrofenConvoInterface, hideExternalInfo: Boolean) {
        activity?.runOnUiThread {
            val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
            // The network status label is applied only when the layout has a toolbar.
            toolbar?.let {
                ViewUtil.setupConvoNetworkStatus(it, convo, hideExternalInfo = hideExternalInfo)
            }
        }
    }

    override fun finish() {
        // On a tablet with a parent, finishing defers to the parent's exitScreen. If that parent
        // is not a ConversationView, nothing happens. Otherwise the whole activity finishes.
        if (isTablet && parentFragment != null) {
            (parentFragment as? ConversationPresenter.ConversationView)?.exitScreen()
        } else {
            activity?.finish()
        }
    }

    // Opens the profile through the parent's handler if there is one, otherwise as a dialog
    override fun openUserProfile(userIdHash: String) {
        val profileHandler = parentFragment as? UserProfileDialogFragment.UserProfileHandler
        if (profileHandler != null) {
            profileHandler.openUserProfile(userIdHash)
        } else {
            UserProfileDialogFragment.showDialog(userIdHash, fragmentManager)
        }
    }
}
