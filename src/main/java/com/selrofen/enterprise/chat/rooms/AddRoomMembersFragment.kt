/*
 * Lets the user pick people to add to a room or group, to promote to moderators, or to start a
 * direct message with, showing picked people as removable chips above a searchable list. Arguments
 * from the companion factories set the mode and preselected hashes in onViewCreated, which then
 * builds the presenter, the adapter and the input listeners in that order. Typing filters locally
 * through the presenter, while a submit key or a two-second pause on an empty list triggers a
 * remote search whose result arrives through the event bus. Selection state is kept in step across
 * three places (adapter flags, presenter lists and chip views), and the confirm button hands a
 * copied list to whichever host implements OnContactsSelectedListener.
 */
package com.selrofen.enterprise.chat.rooms

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.InputDevice
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jakewharton.rxbinding4.widget.textChanges
import com.lanbetro.config.VerificationMode
import com.lanbetro.config.SelrofenConfig
import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.networking.requests.SearchContactService
import com.lanbetro.selrofen.SelrofenConvoUser
import com.lanbetro.selrofen.SelrofenUser
import com.lanbetro.selrofen.SelrofenUserVerificationStatus
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BaseFragment
import com.selrofen.enterprise.coachmarks.ScreenUtils
import com.selrofen.enterprise.contacts.BannerModel
import com.selrofen.enterprise.di.AddRoomMembersModule
import com.selrofen.enterprise.util.BuildUtils
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.util.helpers.UserProfileClickHelper
import com.selrofen.enterprise.util.runOnUiThread
import com.selrofen.enterprise.verification.VerificationActivity
import com.selrofen.networking.requests.RefreshUserProfileService
import com.selrofen.search.SearchResult

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable

import java.util.concurrent.TimeUnit

import kotlin.jvm.JvmStatic

import kotlinx.android.synthetic.main.fragment_add_room_members.view.*

import org.apmem.tools.layouts.FlowLayout
import org.greenrobot.eventbus.Subscribe

import timber.log.Timber

/**
 * Implements the presenter's view callbacks, the adapter's click callback and profile-dialog
 * callbacks; the presenter is attached in onStart, detached in onStop and refreshed in onResume,
 * so any presenter-driven update arrives only while the fragment is started.
 */
class AddRoomMembersFragment : BaseFragment(), AddRoomMembersPresenter.View, AddRoomMembersAdapter.ItemClickListener, UserProfileClickHelper {

    /**
     * Result callback for the host; contact picks go through onContactsSelected and moderator
     * picks through onModeratorsSelected, never both for one confirm.
     */
    interface OnContactsSelectedListener {
        fun onContactsSelected(selectedUsers: List<SelrofenUserInterface>)
        fun onModeratorsSelected(selectedModerators: ArrayList<SelrofenConvoUser>)
    }

    /**
     * Read from arguments; stays 0 when the factory omits it, as for direct messages, which never
     * reach the limit check in addSelectedUser.
     */
    private var maxSelectedUsers: Int = 0
    /**
     * Server id hashes passed in by the host; these rows are marked selected but are locked, since
     * every click and chip-close path ignores them.
     */
    private var previouslySelectedUsers = ArrayList<String>()
    /**
     * Resolved in onAttach; when no host implements the interface, confirm and direct-message
     * picks do nothing.
     */
    private var selectListener: OnContactsSelectedListener? = null
    /**
     * Debounced remote-search stream, replaced on each focus gain and disposed on focus loss.
     */
    private var searchSubscription: Disposable? = null
    private var contactTitle: String? = null
    private var vGroupID: String = ""
    private var moderatorsMode: Boolean = false
    private var createRoomMode: Boolean = false
    private var createGroupMode: Boolean = false
    private var createDirectMessageMode = false

    /**
     * Created in setupList; listeners set up earlier in onViewCreated touch it only when they
     * fire, by which time it exists.
     */
    lateinit var adapter: AddRoomMembersAdapter
    private lateinit var presenter: AddRoomMembersPresenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_add_room_members, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )

        // All values come from the factory bundles; a missing boolean reads as false and a missing
        // int as 0.
        arguments?.run {
            contactTitle = requireArguments().getString(ARG_TITLE)
            previouslySelectedUsers = requireArguments().getStringArrayList(ARG_SELECTED_CONTACTS)?: ArrayList()
            maxSelectedUsers = requireArguments().getInt(ARG_MAX_SELECTED_USERS)
            // Removes the signed-in user's own hash so the user never shows as a locked
            // preselected row.
            if (previouslySelectedUsers.size > 0) {
                val selfHash = SelrofenUser.getSelfUser().serverIdHash
                if (previouslySelectedUsers.contains(selfHash)) {
                    previouslySelectedUsers.remove(selfHash)
                }
            }

            vGroupID = arguments?.getString("vGroupID") ?: ""
            moderatorsMode = arguments?.getBoolean(EXTRA_MODERATORS_MODE) ?: false
            createRoomMode = arguments?.getBoolean(EXTRA_CREATE_ROOM) ?: false
            createGroupMode = arguments?.getBoolean(EXTRA_CREATE_GROUP) ?: false
            createDirectMessageMode = arguments?.getBoolean(EXTRA_CREATE_DIRECT_MESSAGE) ?: false
        }

        // Must run before any presenter call because the presenter is lateinit and gets the group
        // id and mode it needs from here.
        injectDependencies(vGroupID, moderatorsMode)

        presenter.setPreviouslySelectedContacts(previouslySelectedUsers)

        // The order matters only in that setupList must finish before any listener fires; toolbar
        // and button setup read fields already parsed above.
        setupSelectedMembersLayout()
        setupList()
        setupToolbar()
        setupAddButton()
    }

    private fun setupSelectedMembersLayout() {
        if (moderatorsMode) {
            requireView().searchMembersInput.hint = getString(R.string.search_moderators)
        } else {
            requireView().searchMembersInput.hint = getString(R.string.search_room_member)
        }

        // Both the chip area and its container route taps to the search field and ask for the soft
        // keyboard, so tapping anywhere near the chips starts typing.
        requireView().selectedMembers.setOnClickListener {
            requireView().searchMembersInput.requestFocus()
            val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.showSoftInput(requireView().searchMembersInput, InputMethodManager.SHOW_IMPLICIT)
        }

        requireView().selectedMembersLayout.setOnClickListener {
            requireView().searchMembersInput.requestFocus()
            val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.showSoftInput(requireView().searchMembersInput, InputMethodManager.SHOW_IMPLICIT)
        }

        requireView().searchMembersInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            // Runs on every edit, including the programmatic clear after a chip is added, so
            // clearing the field also restores the unfiltered list.
            override fun afterTextChanged(s: Editable) {
                val newQuery = s.toString().trim()

                Timber.d("Search query changed to: %s", newQuery)

                adapter.searchTerm = newQuery
                // Section headers show only for an empty query outside moderator mode; a typed
                // query shows a flat filtered list.
                adapter.setHeadersEnabled(newQuery.isEmpty() && !moderatorsMode)

                presenter.onQueryEntered(newQuery)
            }
        })

        requireView().searchMembersInput.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // Two seconds after typing stops, a remote search runs only if local filtering
                // left the adapter empty; e.g. typing a name with no local match fires one search
                // 2000 ms after the last keystroke.
                searchSubscription = requireView().searchMembersInput.textChanges()
                    .debounce(2000L, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        if (adapter.data.isEmpty()) {
                            searchForUser(it.toString())
                        }
                    }
            } else {
                // Focus loss ends the debounce, so a pending remote search is dropped once the
                // field is cleared of focus by a submit or back press.
                searchSubscription?.dispose()
            }
        }

        // Any of the four IME submit actions counts as a submit; returning the flag tells the
        // framework whether the action was consumed.
        requireView().searchMembersInput.setOnEditorActionListener { _, actionId, _ ->
            val keyEvent = actionId in intArrayOf(EditorInfo.IME_ACTION_SEARCH,
                EditorInfo.IME_ACTION_DONE,
                EditorInfo.IME_ACTION_SEND,
                EditorInfo.IME_ACTION_GO
            )
            if (keyEvent) {
                // Clearing focus also disposes the debounced search through the focus listener, so
                // only this explicit search runs.
                dismissKeyboard()
                requireView().searchMembersInput.clearFocus()
                // Moderator mode picks from existing members listed by the presenter, so no remote
                // user search is sent.
                if (!moderatorsMode) {
                    val searchTerm = requireView().searchMembersInput.text.toString()
                        .replace("\\s+".toRegex(), "")
                    Timber.d("Searching for $searchTerm")
                    searchForUser(requireView().searchMembersInput.text.toString())
                }
            }
            keyEvent
        }

        requireView().searchMembersInput.setOnKeyListener { _, keyCode, event ->
            var keyboard = false
            val device = event.device
            // Infix and binds tighter than ==, so this tests the keyboard source bit; a missing
            // device or a virtual keyboard counts as soft input.
            if (device == null || device.isVirtual && device.sources and InputDevice.SOURCE_KEYBOARD == InputDevice.SOURCE_KEYBOARD) {
                keyboard = true
            }
            // Only a hardware Enter press without Shift submits here; soft-keyboard Enter is left
            // to the editor action listener above.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN && !event.isShiftPressed && !keyboard) {
                dismissKeyboard()
                requireView().searchMembersInput.clearFocus()
                if (!moderatorsMode) {
                    val searchTerm = requireView().searchMembersInput.text.toString()
                        .replace("\\s+".toRegex(), "")
                    Timber.d("Searching for $searchTerm")
                    searchForUser(requireView().searchMembersInput.text.toString())
                }
                return@setOnKeyListener true
            }
            false
        }
    }
    
    private fun setupAddButton() {
        // Room and group creation relabel the confirm button; the other modes keep the layout's
        // own label.
        if (createRoomMode || createGroupMode) {
            requireView().addMembersText.text = getString(R.string.button_create)
        }
        requireView().addMemberButton.setOnClickListener {
            if (moderatorsMode) {
                addModerators()
            } else {
                addRoomMembers()
            }
        }
        // Announces the tappable container as a button to accessibility services.
        ViewUtil.addAccessibilityClass(requireView().addMemberButton, Button::class)
    }

    private fun injectDependencies(vGroupID: String, moderatorsMode: Boolean) {
        // Builds a presenter from the app component extended with a module carrying the group id
        // and moderator flag.
        presenter = App.appContext.plus(AddRoomMembersModule.create(App.appContext, vGroupID, moderatorsMode)).addRoomMembersPresenter
    }

    private fun setupToolbar() {
        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        // The toolbar is looked up by id and may be absent from the inflated layout, in which case
        // title and back handling are skipped.
        if (toolbar != null ) {
            toolbar.title = contactTitle
            ViewUtil.setupToolbarBack(toolbar, activity)
            toolbar.setOnMenuItemClickListener { item -> onMenuItemSelected(item) }
            ViewUtil.addTitleAccessibilityHeading(toolbar)
        }
    }

    private fun setupList() {
        val context = requireContext()
        adapter = AddRoomMembersAdapter(context)
        adapter.setItemClickListener(this)

        // The alert text is shown only in moderator mode.
        requireView().alertTextView.visibility = if (moderatorsMode) View.VISIBLE else View.GONE

        requireView().membersList.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().membersList.adapter = adapter
        requireView().membersList.isLongClickable = true
        // Animations are turned off because selection changes redraw through notifyDataSetChanged.
        requireView().membersList.itemAnimator = null
        // Marks locked preselections before any data arrives, so rows show as checked as soon as
        // they load.
        previouslySelectedUsers.forEach { adapter.setSelected(it, true) }
        adapter.setHeadersEnabled(!moderatorsMode)
        adapter.setCreateDirectMessageMode(createDirectMessageMode)
    }

    private fun onMenuItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                requireActivity().onBackPressed()
                true
            }
            else -> {
                false
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The host lookup tries the activity, then the target fragment, then the parent fragment;
        // the first that implements the interface wins.
        if (context is OnContactsSelectedListener) {
            selectListener = context
        }

        if (selectListener == null && targetFragment != null) {
            val target = targetFragment

            if (target is OnContactsSelectedListener) {
                selectListener = target
            }
        }

        if (selectListener == null && parentFragment != null) {
            val parent = parentFragment

            if (parent is OnContactsSelectedListener) {
                selectListener = parent
            }
        }

    }

    override fun onStart() {
        super.onStart()

        // Event bus registration is paired with App.unsubscribe in onStop, so remote search
        // results are handled only while the fragment is started.
        App.subscribe(this)

        presenter.attachView(this)

        // Profile refresh events are moved to the main thread before the presenter sees them;
        // onStop does not dispose this subscription itself, it is held in activeUIBag.
        val contactObservable = RefreshUserProfileService.userProfileEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { presenter.onContactUpdated(it) }

        activeUIBag.add(contactObservable)
    }

    override fun onStop() {
        super.onStop()

        App.unsubscribe(this)

        presenter.detachView()
    }

    override fun onResume() {
        super.onResume()

        // Runs after onStart has attached the view, so results from the refresh always have a view
        // to land on.
        presenter.refresh()
    }

    override fun onBackPressed(): Boolean {
        // Hides the keyboard and drops focus, which also cancels any pending debounced search,
        // before normal back handling decides the return value.
        dismissKeyboard()
        requireView().searchMembersInput.clearFocus()
        return super.onBackPressed()
    }

    override fun refreshMode(isGuestMode: Boolean) {
        adapter.isGuestMode = isGuestMode
    }

    override fun setFavoriteContacts(favoriteContacts: List<SearchResult>) {
        // Three cases: add the favourites block and jump to the top when it is new, update it when
        // it exists, remove it when the new list is empty; empty input with no block changes
        // nothing.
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
     * The order is fixed: Selrofen contacts, network contacts, then the global match. Each block gets
     * its banner only when it has entries.
     */
    override fun setSearchResults(selrofenContacts: List<SearchResult>, networkContacts: List<SearchResult>, globalSelrofenContact: SearchResult?) {
        // Show selrofen contacts header item and selrofen contacts
        val items = ArrayList<Any>()
        // Example: two Selrofen matches, no network matches and a global match give five rows:
        // banner, match, match, banner, global match.
        if (selrofenContacts.isNotEmpty()) {
            items.add(BannerModel(getString(R.string.contacts_tab_selrofen), ViewUtil.getAttributeColor(requireContext(), R.attr.primary_1), false))
            items.addAll(selrofenContacts)
        }

        // Show network contacts header item and network contacts
        if (networkContacts.isNotEmpty()) {
            items.add(BannerModel(getString(R.string.contacts_tab_network), ViewUtil.getAttributeColor(requireContext(), R.attr.primary_1), false))
            items.addAll(networkContacts)
        }

        if (globalSelrofenContact != null) {
            items.add(BannerModel(getString(R.string.contacts_global_selrofen_network), ViewUtil.getAttributeColor(requireContext(), R.attr.primary_1), false))
            items.add(globalSelrofenContact)
        }

        // The whole list is replaced, so any earlier global result appended by the event handler
        // is dropped.
        adapter.clear()
        adapter.addAll(items)
    }

    override fun setSelrofenContacts(contacts: List<SearchResult>) {
        // Replaces the item rows, then recomputes the confirm button and hint since the selection
        // counts may have changed with the data.
        adapter.removeItems()
        adapter.addAll(contacts)

        updateSelectedMembersViews()
    }

    override fun setNonModerators(nonModerators: List<SelrofenConvoUser>) {
        adapter.removeItems()
        adapter.addAll(nonModerators)

        updateSelectedMembersViews()
    }

    private fun updateSelectedMembersViews() {
        // The confirm button shows when the count for the current mode is above zero, or always in
        // room creation so a room can be created with no one added.
        if ((moderatorsMode && presenter.selectedModeratorsSize > 0) || (!moderatorsMode && presenter.selectedContactsSize > 0)) {
            requireView().addMemberButton.visibility = View.VISIBLE
            requireView().searchMembersIcon.visibility = View.GONE
            // The hint is cleared while chips are present so it does not crowd them.
            requireView().searchMembersInput.hint = ""
        } else {
            if(!createRoomMode) {
                requireView().addMemberButton.visibility = View.GONE
            } else {
                requireView().addMemberButton.visibility = View.VISIBLE
            }
            requireView().searchMembersIcon.visibility = View.VISIBLE

            if (moderatorsMode) {
                requireView().searchMembersInput.hint = getString(R.string.search_moderators)
            } else {
                requireView().searchMembersInput.hint = getString(R.string.search_room_member)
            }
        }

        // When the button is visible the list gets bottom padding equal to the gap from the
        // button's top to the screen bottom, so the last rows can scroll above it.
        if (requireView().addMemberButton.visibility != View.GONE && activity != null) {
            // Posted so the button has been laid out before its on-screen position is read; the
            // activity is checked again because it may be gone by then. E.g. screen height 2000
            // and button top at 1850 give 150 px of padding.
            requireView().addMemberButton.post {
                activity?.let {
                    val screenHeight = ScreenUtils.getScreenHeight(it)
                    val addButtonYPositionOnScreen = ScreenUtils.getAxisYpositionOfViewOnScreen(
                        requireView().addMemberButton
                    )
                    val distanceFromScreenBottom = screenHeight - addButtonYPositionOnScreen
                    requireView().membersList.setPadding(0, 0, 0, distanceFromScreenBottom)
                    // With clipping off, rows draw into the padded strip instead of being cut at
                    // its edge.
                    requireView().membersList.clipToPadding = false
                }
            }
        } else {
            requireView().membersList.setPadding(0, 0, 0, 0)
            requireView().membersList.clipToPadding = true
        }
    }

    override fun loadingEnded() {
        adapter.isLoadingPage = false
    }

    override fun removePageListener() {
        // Swapping in a no-op stops the adapter from asking for more pages.
        adapter.onPageRequestedListener = {}
    }

    override fun refreshBlockUser(finalRefreshedContact: SearchResult) {
        // Acts only on a selected contact: its chip, adapter flag and presenter entry are all
        // dropped and the button and hint recomputed.
        if (adapter.isSelected(finalRefreshedContact.serverIDHash)) {
            val chip = requireView().selectedMembersLayout.findViewWithTag<View>(finalRefreshedContact.serverIDHash)
            requireView().selectedMembersLayout.removeView(chip)
            adapter.setSelected(finalRefreshedContact.serverIDHash, false)
            presenter.removeSelectedContact(finalRefreshedContact)
            updateSelectedMembersViews()
        }
    }

    private fun addRoomMembers() {
        // Copies the presenter's list so the host gets a snapshot that later selection changes do
        // not alter.
        val selectedContacts = ArrayList(presenter.selectedContacts)
        selectListener?.onContactsSelected(presenter.convertSearchResults(selectedContacts))
    }

    private fun addModerators() {
        val selectedModerators = ArrayList(presenter.selectedModerators)
        selectListener?.onModeratorsSelected(selectedModerators)
    }

    override fun scrollToTop() {
        val layoutManager = requireView().membersList.layoutManager
        (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, 0)
    }

    override fun refreshContactList(searchResult: SearchResult) {
        adapter.updateItem(searchResult)
    }

    override fun refreshFavoriteContact(searchResult: SearchResult) {
        adapter.notifyFavoriteContactChanged(searchResult)
    }

    override fun addSelectedContact(searchResult: SearchResult) {
        // The adapter keeps its own copy of the picked contact; the chip is built separately in
        // addSelectedUser.
        adapter.addSelectedContact(searchResult)
        adapter.notifyDataSetChanged()
    }

    override fun removeSelectedContact(searchResult: SearchResult) {
        // Only redraws; chip removal and the adapter flag are already handled where the removal
        // starts in this class.
        adapter.notifyDataSetChanged()
    }

    override fun addSelectedRoomMember(convoUser: SelrofenConvoUser, indexOfRoomMember: Int) {
        // Clamps the insert index to the current item count; e.g. index 12 with 10 items inserts
        // at 10, at the end.
        adapter.addSelectedRoomMember(convoUser, indexOfRoomMember.coerceAtMost(adapter.itemCount))
        adapter.notifyDataSetChanged()
    }

    override fun removeSelectedRoomMember(convoUser: SelrofenConvoUser) {
        adapter.notifyDataSetChanged()
    }

    private fun canChatWithUser(result: SearchResult): Boolean {
        val user: SelrofenUserInterface = presenter.convert(result)
        // Verification matters only when the config mode is REQUIRED; blocked users and the
        // signed-in user, matched by alias ignoring case, are always refused.
        val verificationRequired = SelrofenConfig.getVerificationMode() == VerificationMode.REQUIRED
        val isSelf = result.alias.equals(SelrofenUser.getSelfUser().userAlias, true)

        return (!verificationRequired || user.isVerified) && !result.blocked && !isSelf
    }

    /**
     * Order of checks: eligibility, locked preselection, deselect if already picked, then add
     * directly for in-network users or messenger builds, else ask for confirmation first.
     */
    private fun selectUser(user: SearchResult) {
        if (!canChatWithUser(user)) {
            return
        }

        if (adapter.isSelected(user.serverIDHash) && previouslySelectedUsers.contains(user.serverIDHash)) {
            return
        }

        if (adapter.isSelected(user.serverIDHash)) {
            val chip = requireView().selectedMembersLayout.findViewWithTag<View>(user.serverIDHash)
            requireView().selectedMembersLayout.removeView(chip)
            adapter.setSelected(user.serverIDHash, false)
            presenter.removeSelectedContact(user)
            updateSelectedMembersViews()
        } else if (user.inNetwork || BuildUtils.isMessengerBuild()) {
            // Direct-message mode skips chips and limits and hands the single tapped user straight
            // to the host.
            if (createDirectMessageMode) {
                selectListener?.onContactsSelected(arrayListOf(presenter.convert(user)))
            } else {
                addSelectedUser(user)
            }
        } else {
            // Out-of-network users need a confirmation dialog; only the positive action adds them,
            // and the negative action does nothing.
            val mainMessage = getString(R.string.dialog_message_add_out_of_network, user.username)
            showAlert(
                getString(R.string.dialog_title_are_you_sure),
                mainMessage,
                true,
                getString(R.string.button_yes),
                { _, _ ->
                    if (createDirectMessageMode) {
                        selectListener?.onContactsSelected(arrayListOf(presenter.convert(user)))
                    } else {
                        addSelectedUser(user)
                    }
                },
                null,
                { _, _ -> }
            )
        }
    }

    /**
     * Moderator candidates skip the eligibility check used for contacts; a tap toggles them
     * between picked and not picked unless they are locked.
     */
    private fun selectUser(user: SelrofenConvoUser) {
        if (adapter.isSelected(user.serverIDHash) && previouslySelectedUsers.contains(user.serverIDHash)) {
            return
        }

        if (adapter.isSelected(user.serverIDHash)) {
            val chip = requireView().selectedMembersLayout.findViewWithTag<View>(user.serverIDHash)
            requireView().selectedMembersLayout.removeView(chip)
            adapter.setSelected(user.serverIDHash, false)
            presenter.removeSelectedRoomMember(user)
            updateSelectedMembersViews()
        } else {
            addSelectedMember(user)
        }
    }

    private fun setRoomMemberCount(totalRoomMembers: Int) {
        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        if (toolbar != null) {
            toolbar.subtitle = if (totalRoomMembers >= 0) getString(R.string.room_info_member_count, totalRoomMembers + 1, MAX_ROOM_MEMBERS) else null
        }
    }

    /**
     * Keeps adapter flag, presenter list and chip in step; every removal path undoes all three
     * together.
     */
    private fun addSelectedMember(user: SelrofenConvoUser) {
        adapter.setSelected(user.serverIDHash, true)
        presenter.addSelectedRoomMember(user)

        val chip = createChipLayout(user)
        chip.tag = user.serverIDHash

        val closeButton = chip.findViewById<ImageView>(R.id.close_button)
        closeButton.setOnClickListener {
            // Locked preselections keep their chip even when the close button is tapped.
            if (!previouslySelectedUsers.contains(user.serverIDHash)) {
                requireView().selectedMembersLayout.removeView(chip)
                adapter.setSelected(user.serverIDHash, false)
                presenter.removeSelectedRoomMember(user)
                updateSelectedMembersViews()
            }
        }

        // Two density-independent pixels converted to device pixels; e.g. density 3.0 gives a 6 px
        // margin on each side.
        val margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, requireContext().resources.displayMetrics).toInt()

        val layoutParams = FlowLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams.setMargins(margin, margin, margin, margin)
        chip.layoutParams = layoutParams

        // Inserting at childCount - 1 keeps the layout's last child at the end, so new chips
        // always sit just before it.
        requireView().selectedMembersLayout.addView(chip, requireView().selectedMembersLayout.childCount - 1)

        // Posted so the scroll happens after the new chip is laid out, keeping the newest chip in
        // view.
        requireView().selectedMembersHolder.post { requireView().selectedMembersHolder.fullScroll(View.FOCUS_DOWN) }

        // Clearing a non-empty query fires the text watcher with an empty string, which restores
        // the full list and headers.
        if (presenter.lastQuery.isNotEmpty()) {
            requireView().searchMembersInput.setText("")
            dismissKeyboard()
        }

        updateSelectedMembersViews()
    }

    private fun addSelectedUser(user: SearchResult) {
        // One slot below the limit is already a stop; e.g. with a limit of 500, a pick made while
        // 499 are selected shows the error instead.
        if (adapter.getSelectedUsersSize() >= maxSelectedUsers - 1) {
            val title = getString(R.string.dialog_title_error)
            val message = String.format(getString(R.string.error_too_many_members_in_room), maxSelectedUsers)
            showAlert(title, message)
        } else {
            adapter.setSelected(user.serverIDHash, true)
            presenter.addSelectedContact(user)

            val chip = createChipLayout(user)
            chip.tag = user.serverIDHash

            val closeButton = chip.findViewById<ImageView>(R.id.close_button)
            closeButton.setOnClickListener {
                if (!previouslySelectedUsers.contains(user.serverIDHash)) {
                    requireView().selectedMembersLayout.removeView(chip)
                    adapter.setSelected(user.serverIDHash, false)
                    presenter.removeSelectedContact(user)
                    updateSelectedMembersViews()
                }
            }

            val margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, requireContext().resources.displayMetrics).toInt()

            val layoutParams = FlowLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layoutParams.setMargins(margin, margin, margin, margin)
            chip.layoutParams = layoutParams

            requireView().selectedMembersLayout.addView(chip, requireView().selectedMembersLayout.childCount - 1)

            requireView().selectedMembersHolder.post { requireView().selectedMembersHolder.fullScroll(View.FOCUS_DOWN) }

            if (presenter.lastQuery.isNotEmpty()) {
                requireView().searchMembersInput.setText("")
                dismissKeyboard()
            }
        }

        // Runs in both branches, so the button and hint reflect the count even when the limit
        // blocks the pick.
        updateSelectedMembersViews()
    }

    private fun createChipLayout(user: SearchResult): View {
        // Inflated without a parent; the caller sets the layout parameters before adding it to the
        // flow layout.
        val chip = requireActivity().layoutInflater.inflate(R.layout.item_room_member_chip, null)
        // Falls back to the alias when the username is null or empty.
        chip.findViewById<TextView>(R.id.username).text = if (user.username.isNullOrEmpty()) user.alias else user.username

        return chip
    }

    private fun createChipLayout(user: SelrofenConvoUser): View {
        val chip = requireActivity().layoutInflater.inflate(R.layout.item_room_member_chip, null)
        // Falls back to the user alias when the primary name is null or empty.
        chip.findViewById<TextView>(R.id.username).text = if (user.user.getPrimaryName().isNullOrEmpty()) user.user.userAlias else user.user.getPrimaryName()

        return chip
    }

    fun searchForUser(searchTerm: String) = presenter.onSearchSubmitted(searchTerm)

    override fun showNetworkError() {
        showError(getString(R.string.event_string_network_error_occurred))
    }

    override fun onItemClicked(item: Any) {
        if (item is SearchResult) {
            // Users whose verification failed cannot be picked; either dialog listener dismisses
            // it and opens verification for that user's hash only when the reported button is
            // BUTTON_NEGATIVE.
            if (item.status == SelrofenUserVerificationStatus.FAILED.value) {
                showAlert(getString(R.string.dialog_title_error),
                    getString(R.string.error_cannot_select_failed_user, item.alias),
                    false,
                    getString(R.string.dialog_button_ok),
                    { dialog, button ->
                        dialog.dismiss()
                        if (button == DialogInterface.BUTTON_NEGATIVE) {
                            val verificationIntent = Intent(context, VerificationActivity::class.java)
                            verificationIntent.putExtra("userHash", item.serverIDHash)
                            startActivity(verificationIntent)
                        }
                    },
                    getString(R.string.button_verify),
                    { dialog, button ->
                        dialog.dismiss()
                        if (button == DialogInterface.BUTTON_NEGATIVE) {
                            val verificationIntent = Intent(context, VerificationActivity::class.java)
                            verificationIntent.putExtra("userHash", item.serverIDHash)
                            startActivity(verificationIntent)
                        }
                    })
            } else {
                // Locked preselections ignore taps, so they can never be unselected from the list.
                if (!previouslySelectedUsers.contains(item.serverIDHash)) {
                    selectUser(item)
                }
            }
        } else if (item is SelrofenConvoUser) {
            if (!previouslySelectedUsers.contains(item.serverIDHash)) {
                selectUser(item)
            }
        }

    }

    override fun onProfileDialogDismissed(changeMade: Boolean, serverIDHash: String) {
        // The presenter reloads the contact only when the profile dialog reports a change.
        if (changeMade) {
            presenter.onContactUpdated(serverIDHash)
        }
    }

    @Subscribe
    fun handleContactSearchEvent(event: SearchContactService.Event) {
        Timber.i("Contact search success: %s", event.success)

        // Event bus delivery may come on another thread, so dismissing the progress dialog and any
        // list edits happen on the UI thread.
        runOnUiThread {
            this.dismissProgressDialog()
            if (event.success) {
                var isShown = false
                // Checks every current row; a result whose hash is already listed is not added
                // again.
                for (result in adapter.getAll()) {
                    if (result is SearchResult) {
                        if ((result).serverIDHash == event.result.serverIDHash) {
                            isShown = true
                        }
                    }
                }
                if (!isShown) {
                    // Appends a banner and then the result at the end; e.g. with seven rows the
                    // banner goes to index 7 and the result to index 8.
                    adapter.add(BannerModel(getString(R.string.contacts_global_selrofen_network), ViewUtil.getAttributeColor(
                        requireContext(), R.attr.primary_1), false), adapter.getAll().size)
                    adapter.add(event.result, adapter.getAll().size)
                }
            }
        }
    }

    companion object {
        const val ARG_MAX_SELECTED_USERS = "maxSelectedUsers"
        const val ARG_SELECTED_CONTACTS = "selectedContacts"
        const val ARG_TITLE = "titleText"
        const val EXTRA_CREATE_DIRECT_MESSAGE = "createDirectMessageMode"
        const val EXTRA_CREATE_GROUP = "createGroupMode"
        const val EXTRA_CREATE_ROOM = "createRoom"
        const val EXTRA_MODERATORS_MODE = "moderatorsMode"
        /**
         * The room size limit is 500 in production builds and 1000 otherwise, and every factory
         * except direct messages passes it as the selection limit.
         */
        @JvmField
        val MAX_ROOM_MEMBERS = if (BuildUtils.isProductionVariant()) 500 else 1000

        @JvmStatic
        fun addRoomMembersInstance(context: Context, vGroupID: String, userIds: ArrayList<String>): AddRoomMembersFragment {
            val fragment = AddRoomMembersFragment()
            fragment.arguments = bundleOf(
                ARG_TITLE to context.getString(R.string.room_add_members_title),
                ARG_MAX_SELECTED_USERS to MAX_ROOM_MEMBERS,
                ARG_SELECTED_CONTACTS to userIds,
                "vGroupID" to vGroupID
            )
            return fragment
        }

        @JvmStatic
        fun addRoomModeratorsInstance(context: Context, vGroupID: String, userIds: ArrayList<String>): AddRoomMembersFragment {
            val fragment = AddRoomMembersFragment()
            fragment.arguments = bundleOf(
                ARG_TITLE to context.getString(R.string.room_add_moderators_title),
                ARG_MAX_SELECTED_USERS to MAX_ROOM_MEMBERS,
                ARG_SELECTED_CONTACTS to userIds,
                EXTRA_MODERATORS_MODE to true,
                "vGroupID" to vGroupID
            )
            return fragment
        }

        @JvmStatic
        fun newRoomInstance(context: Context): AddRoomMembersFragment {
            val fragment = AddRoomMembersFragment()
            fragment.arguments = bundleOf(
                ARG_TITLE to context.getString(R.string.room_add_participants),
                ARG_MAX_SELECTED_USERS to MAX_ROOM_MEMBERS,
                EXTRA_MODERATORS_MODE to false,
                EXTRA_CREATE_ROOM to true
            )
            return fragment
        }

        @JvmStatic
        fun newGroupInstance(context: Context): AddRoomMembersFragment {
            val fragment = AddRoomMembersFragment()
            fragment.arguments = bundleOf(
                ARG_TITLE to context.getString(R.string.room_new_group),
                ARG_MAX_SELECTED_USERS to MAX_ROOM_MEMBERS,
                EXTRA_MODERATORS_MODE to false,
                EXTRA_CREATE_GROUP to true
            )
            return fragment
        }

        @JvmStatic
        fun newDirectMessageInstance(context: Context): AddRoomMembersFragment {
            val fragment = AddRoomMembersFragment()
            fragment.arguments = bundleOf(
                ARG_TITLE to context.getString(R.string.room_new_direct_message),
                EXTRA_MODERATORS_MODE to false,
                EXTRA_CREATE_DIRECT_MESSAGE to true
            )
            return fragment
        }
    }
}
