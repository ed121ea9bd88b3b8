/*
 * Shows one room or group conversation, identified by the vGroupID argument, and lets a room
 * master edit its name, description, expiration and BOR timers, moderators and members. The
 * fragment is the passive View of SecureRoomInfoPresenter. Clicks and typed text are forwarded to
 * the presenter, and the presenter calls the overridden View methods back to fill labels, toggle
 * buttons and open dialogs. onViewCreated must read vGroupID and build the presenter before
 * anything else touches it; the presenter is then attached in onStart, refreshed in onResume and
 * detached in onStop. The inEditMode flag switches the screen between its read-only and edit
 * layouts. Sub-screens are pushed onto the fragment manager in the container that holds this
 * fragment.
 */
package com.selrofen.enterprise.chat.rooms

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.lanbetro.config.SelrofenConfig
import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.util.CoreUtils
import com.lanbetro.selrofen.NotificationMode
import com.lanbetro.selrofen.SelrofenConvo
import com.lanbetro.selrofen.SelrofenConvoUser
import com.lanbetro.selrofen.SelrofenUserValidator
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BaseFragment
import com.selrofen.enterprise.chat.ConversationPresenter
import com.selrofen.enterprise.contacts.ContactsFragment
import com.selrofen.enterprise.convo.helpers.ExpirationDialog
import com.selrofen.enterprise.convo.helpers.TimerType
import com.selrofen.enterprise.di.SecureRoomInfoModule
import com.selrofen.enterprise.dialog.SmartOptionDialogBuilder
import com.selrofen.enterprise.dialog.UserProfileDialogFragment
import com.selrofen.enterprise.settings.PreferenceUtil
import com.selrofen.enterprise.util.ContextUtils
import com.selrofen.enterprise.util.EXPIRATION_CUSTOM
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.util.helpers.UserProfileClickHelper
import com.selrofen.enterprise.util.setDefaultAnimation
import com.selrofen.enterprise.util.setVisible
import com.selrofen.enterprise.util.showErrorAlert
import com.selrofen.enterprise.views.SecureTextInputLayout

import timber.log.Timber

/**
 * Implements the presenter's View contract plus the result callbacks of the contacts, add-members,
 * profile and CRS error screens, so those screens can report back to the room screen they were
 * opened from.
 */
class SecureRoomInfoFragment : BaseFragment(),
        UserProfileClickHelper,
        SecureRoomInfoPresenter.View,
        ContactsFragment.OnContactsSelectedListener,
        AddRoomMembersFragment.OnContactsSelectedListener,
        UserProfileDialogFragment.UserProfileHandler,
        CRSRoomErrorFragment.OnValidMembersSelectedListener {

    /**
     * Assigned in injectDependencies during onViewCreated. Every later call depends on that having
     * happened first, including those in setupEditMode and the lifecycle hooks.
     */
    private lateinit var presenter: SecureRoomInfoPresenter

    /**
     * Kept so goToSubScreen can hide this screen's views from accessibility services while a
     * sub-screen covers them, and restore them once the back stack is empty.
     */
    private var rootView: View? = null
    /**
     * Set to the member preview child in setupMemberListPreview and told about each edit-mode
     * switch; it is null until that preview exists.
     */
    private var secureRoomInfoListener: SecureRoomInfoListener? = null
    /**
     * Preset expiration choices, rebuilt by updateDefaultExpirationOptions every time the
     * expiration menu opens so they follow the BOR current at that moment.
     */
    private var defaultExpirationValues = arrayListOf<Long>()
    /**
     * Preset BOR choices, rebuilt by updateDefaultBorOptions every time the BOR menu opens so they
     * stay below the current expiration.
     */
    private var defaultBorValues = arrayListOf<Long>()
    /**
     * True while the editors for name, description, timers and moderators are shown. It is read by
     * the back handling, the toolbar menu and showViewAllModeratorsButton.
     */
    private var inEditMode = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself;
        // the view is also stored in rootView for the accessibility toggling in goToSubScreen.
        rootView = inflater.inflate(R.layout.fragment_secure_room_info_new, container, false)
        return rootView as View
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The room ID
        arguments?.let {
            // Everything on this screen is keyed by the vGroupID argument. Without it this block
            // is skipped and the exception at the end of the method is thrown.
            it.getString("vGroupID")?.let { vGroupID ->
                hasToolbarMenu = true

                // The toolbar arrow gets its own handler so that in edit mode it leaves edit mode
                // instead of leaving the screen.
                val toolbar = requireView().findViewById<Toolbar?>(R.id.toolbar)
                toolbar?.let {
                    ViewUtil.setupToolbarBack(toolbar) {
                        if (inEditMode) {
                            // hasChangesPending tells whether the presenter holds unsaved edits.
                            // With none, edit mode is left without asking.
                            if (!presenter.hasChangesPending()) {
                                setupEditMode(false)
                            } else {
                                // With pending edits the user must confirm. Discard leaves edit
                                // mode and then drops the queued operations and reloads the
                                // values; Cancel keeps both edit mode and the edits.
                                showAlert(
                                    getString(R.string.dialog_title_discard_changes),
                                    getString(R.string.dialog_message_changes_will_be_lost),
                                    true,
                                    getString(R.string.dialog_button_discard),
                                    DialogInterface.OnClickListener { dialog: DialogInterface, _: Int ->
                                        setupEditMode(false)
                                        resetRoomSettings()
                                        dialog.dismiss()
                                    },
                                    getString(R.string.dialog_button_cancel),
                                    DialogInterface.OnClickListener { dialog: DialogInterface, _: Int ->
                                        dialog.dismiss()
                                    }
                                )
                            }
                        } else {
                            // Outside edit mode the toolbar arrow behaves like the system back
                            // key.
                            activity?.onBackPressed()
                        }
                    }
                }

                // Must run before setupEditMode and the click handlers below, because they all
                // reach the lateinit presenter.
                injectDependencies(vGroupID)

                // Clear fields in NON editing mode
                setupEditMode(false)

                // The member preview becomes secureRoomInfoListener here, after the
                // setupEditMode(false) call above. That first call therefore finds the listener
                // null and notifies no child.
                setupMemberListPreview(vGroupID)
                setupModeratorsListPreview(vGroupID)
                setupBotListPreview(vGroupID)

                requireView().findViewById<ConstraintLayout?>(R.id.secureRoomConstraintLayout)?.requestFocus()

                // Notification mode
                requireView().findViewById<ConstraintLayout>(R.id.notificationsLayout).setOnClickListener { v ->
                    showNotificationsOptions()
                }
                // Marks the row as a button for accessibility services, because it is a layout
                // with a click handler rather than a real Button; the same is done for the other
                // tappable rows below.
                requireView().findViewById<ConstraintLayout?>(R.id.notificationsLayout)?.let {
                    with(ViewUtil) { it.addAccessibilityClass(Button::class) }
                }

                // Room History
                requireView().findViewById<ConstraintLayout?>(R.id.roomHistoryLayout)?.setOnClickListener {
                    // The room ID is read from the presenter at click time; it is the same ID that
                    // was passed to injectDependencies.
                    showRoomHistory(presenter.vGroupID)
                }

                requireView().findViewById<ConstraintLayout?>(R.id.roomHistoryLayout)?.let {
                    with(ViewUtil) { it.addAccessibilityClass(Button::class) }
                }

                // With file management enabled, the saved-items row is relabelled and gets the
                // saved-links icon. Its click still goes to showRoomSavedItems.
                if (PreferenceUtil.isFileManagementEnabled(requireContext())) {
                    requireView().findViewById<ImageView?>(R.id.savedItemsIcon)?.let { icon ->
                        icon.setImageDrawable(ViewUtil.getDrawable(requireContext(), R.drawable.saved_links_icon))
                    }
                    requireView().findViewById<TextView?>(R.id.savedItemsTextview)?.let { textView ->
                        textView.text = getString(R.string.saved_links)
                    }
                }

                // Saved Items
                requireView().findViewById<ConstraintLayout?>(R.id.savedItemsLayout)?.setOnClickListener {
                    showRoomSavedItems(presenter.vGroupID)
                }
                requireView().findViewById<ConstraintLayout?>(R.id.savedItemsLayout)?.let {
                    with(ViewUtil) { it.addAccessibilityClass(Button::class) }
                }
                // Visibility follows SelrofenConfig.areFilesEnabled(), and onConfigChanged repeats
                // this call when the configuration changes.
                requireView().findViewById<ConstraintLayout?>(R.id.savedItemsLayout)?.setVisible(SelrofenConfig.areFilesEnabled())

                // Legacy Room Label
                requireView().findViewById<ImageView>(R.id.legacyConvoIcon).setOnClickListener {
                    // The FAQ address comes from a string resource and is opened with ACTION_VIEW
                    // in whatever installed app handles it.
                    val editUrl = getString(R.string.selrofen_room_state_faq)
                    val i = Intent(Intent.ACTION_VIEW) // Starts the browser
                    i.data = Uri.parse(editUrl)
                    // resolveActivity returns null when no installed app can handle the intent,
                    // and startActivity would then throw ActivityNotFoundException. The activity
                    // check also keeps requireActivity from throwing.
                    if (activity == null ||
                            i.resolveActivity(requireActivity().packageManager) == null
                    ) {
                        showError(getString(R.string.no_application_available))
                    } else {
                        startActivity(i)
                    }
                }

                requireView().findViewById<RelativeLayout?>(R.id.leaveRoomButton)?.setOnClickListener {
                    // Only forwards the request. The confirmation dialog is built by this view's
                    // askToLeaveRoom override, and leaving happens only after the user confirms
                    // there; delete below works the same way through askToDeleteRoom.
                    presenter.askToLeaveRoom()
                }
                requireView().findViewById<RelativeLayout?>(R.id.leaveRoomButton)?.let {
                    with(ViewUtil) { it.addAccessibilityClass(Button::class) }
                }

                // Delete Room
                requireView().findViewById<RelativeLayout?>(R.id.deleteRoomButton)?.setOnClickListener {
                    presenter.askToDeleteRoom()
                }
                requireView().findViewById<RelativeLayout?>(R.id.deleteRoomButton)?.let {
                    with(ViewUtil) { it.addAccessibilityClass(Button::class) }
                }

                // Marks the members title as a heading, so screen-reader users can jump to the
                // member section.
                ViewCompat.setAccessibilityHeading(requireView().findViewById<TextView>(R.id.roomMembersTextview), true)

                // Returning here is what skips the exception below.
                return
            }
        }
        // Reached when arguments are null or hold no vGroupID string.
        throw RuntimeException("vGroupID is missing!!!!")
    }

    private fun injectDependencies(vGroupID: String) {
        // Combines the app-wide component with a module created for this room ID, so the presenter
        // it returns is bound to vGroupID.
        presenter = App.appContext
                .plus(SecureRoomInfoModule.create(App.appContext, vGroupID))
                .infoPresenter
    }

    /**
     * In edit mode the system back key only leaves edit mode. Unlike the toolbar arrow it neither
     * asks about pending edits nor calls resetRoomSettings, and it returns true to mark the event
     * as consumed.
     */
    override fun onBackPressed(): Boolean {
        return if (inEditMode) {
            setupEditMode(false)
            true
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreateToolbarOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        super.onCreateToolbarOptionsMenu(menu, menuInflater)

        menuInflater.inflate(R.menu.menu_room_info, menu)
    }

    override fun onPrepareToolbarOptionsMenu(menu: Menu) {
        super.onPrepareToolbarOptionsMenu(menu)

        // The conversation is looked up again each time the menu is prepared, so the edit button
        // follows the user's current master status.
        val selrofenConvo = App.appContext.convoRepository.get(presenter.vGroupID)
        val currentUser = selrofenConvo?.selfUser

        menu.findItem(R.id.menu_edit)?.let { editMenu ->
            editMenu.icon?.let { icon ->
                icon.mutate()
                // The mutate() call above gives this icon its own drawable state, so tinting it
                // with the header colour does not change other users of the same drawable
                // resource.
                icon.setColorFilter(ViewUtil.getAttributeColor(requireContext(), R.attr.header_p2), PorterDuff.Mode.SRC_ATOP)
            }

            // Edit is offered only to a non-guest master of a conversation the repository knows,
            // and it is hidden while already editing. For example, a master who is in edit mode
            // sees no edit button.
            var menuVisible = selrofenConvo != null && currentUser != null && !currentUser.user.isGuestUser && currentUser.isMaster && !inEditMode
            editMenu.isVisible = menuVisible
        }
    }

    override fun onToolbarOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_edit) {
            // Entering edit mode invalidates the menu, and this hides this item again.
            setupEditMode(true)

        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Provides valid default ttl values for the expiration menu
     */
    private fun updateDefaultExpirationOptions() {
        val maxEnvelopeTTL = SelrofenConfig.getMaxEnvelopeTTL()
        val availableEnvelopeTTL = SelrofenConfig.getAvailableEnvelopeTTL()

        val currentBor = presenter.getCurrentBor()

        // Keeps each available value v with currentBor + 1 <= v <= maxEnvelopeTTL, so no preset
        // expiration is as short as the BOR. For example, available [60, 3600, 86400] with BOR 60
        // and max 86400 gives [3600, 86400].
        defaultExpirationValues =
                ArrayList(
                        availableEnvelopeTTL.filter { value ->
                            !(1 + currentBor > value || value > maxEnvelopeTTL)
                        }
                )

        // At minimum the default values include the max value
        if (defaultExpirationValues.isNotEmpty() &&
                defaultExpirationValues.last() < maxEnvelopeTTL &&
                maxEnvelopeTTL > currentBor
        ) {
            // The maximum is appended only when the list is not empty, its last entry is below the
            // maximum, and the maximum is above the BOR. With max 604800 the example above becomes
            // [3600, 86400, 604800]. An empty list stays empty, so the menu offers only the Custom
            // row.
            defaultExpirationValues.add(maxEnvelopeTTL)
        }
    }

    /**
     * Rebuilds defaultBorValues from the configured BOR choices so that every preset lies below
     * the current expiration.
     */
    private fun updateDefaultBorOptions() {
        val maxBurnOnReadTTL = SelrofenConfig.getMaxBurnOnReadTTL()
        val availableBurnOnReadTTL = SelrofenConfig.getAvailableBurnOnReadTTL()

        val currentExpiration = presenter.getCurrentExpiration()

        // A maximum of 0 selects the first filter, which keeps values from 0 up to but not
        // including the current expiration, so a 0 entry can survive. Any other maximum selects
        // the second filter, which keeps values from 1 up to below the smaller of the expiration
        // and the maximum.
        defaultBorValues =
                if (maxBurnOnReadTTL == 0L) {
                    ArrayList(
                            availableBurnOnReadTTL.filter { value ->
                                maxBurnOnReadTTL <= value &&
                                        value < currentExpiration
                            }
                    )
                } else {
                    // For example, available [0, 10, 30, 60] with max 60 and expiration 3600: the
                    // bound is min(3600, 60) = 60, so 0 and 60 are dropped and [10, 30] remains.
                    ArrayList(
                            availableBurnOnReadTTL.filter { value ->
                                1 <= value && value < kotlin.math.min(currentExpiration, maxBurnOnReadTTL)
                            }
                    )
                }

        // At minimum the default values include the max value
        if (defaultBorValues.isNotEmpty() &&
                defaultBorValues.last() < maxBurnOnReadTTL &&
                maxBurnOnReadTTL < currentExpiration
        ) {
            // Continuing the example, 30 < 60 and 60 < 3600, so 60 is appended and the list
            // becomes [10, 30, 60]. With a maximum of 0 every kept value is at least 0, so the
            // last < 0 test fails and nothing is appended.
            defaultBorValues.add(maxBurnOnReadTTL)
        }
    }

    /**
     * Only the discard path of the toolbar back handler calls this. The order matters: the queued
     * edits are dropped first, so the reload shows the stored values.
     */
    private fun resetRoomSettings() {
        // Clear out the edits
        presenter.resetRoomOperations()

        // Reset UI to original values
        refresh()
    }

    //----------------------------------------
    //  Edit Mode
    //----------------------------------------

    private fun setupEditMode(editModeEnabled: Boolean) {
        // The flag is set before anything else, because the menu preparation triggered next reads
        // it.
        inEditMode = editModeEnabled

        // Update the app bar to show/hide the edit button
        invalidateToolbarMenu()

        // The listener is still null on the first call from onViewCreated, before the member
        // preview exists.
        secureRoomInfoListener?.setEditMode(inEditMode)

        // Hide the keyboard
        dismissKeyboard()

        // Hide and disable some controls when editing or not.
        if (inEditMode) {
            // Show some controls when editing, hide others.

            // Hide name/description text, show name/description edit text
            requireView().findViewById<LinearLayout?>(R.id.roomTitleLayout)?.visibility = View.GONE
            requireView().findViewById<LinearLayout?>(R.id.roomTitleEditLayout)?.visibility = View.VISIBLE

            // Each keystroke sends the trimmed title to the presenter, so edits reach it as they
            // are typed and not only when saving. A programmatic setText in
            // updateRoomNameAndDescription also fires this watcher.
            requireView().findViewById<AppCompatEditText?>(R.id.roomTitleEditText)?.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    // The field is read again here instead of using s, and leading and trailing
                    // whitespace is trimmed before the value is passed on.
                    val newName = requireView().findViewById<AppCompatEditText>(R.id.roomTitleEditText).text.toString().trim()
                    presenter.editRoomName(newName)
                }
            })
            requireView().findViewById<AppCompatEditText?>(R.id.roomDescriptionEditText)?.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    // Same pattern as the title: the description is trimmed and handed to the
                    // presenter on every change.
                    val newDescription = requireView().findViewById<AppCompatEditText>(R.id.roomDescriptionEditText).text.toString().trim()
                    presenter.editRoomDescription(newDescription)
                }
            })

            // Show expiration/bor timers section
            requireView().findViewById<LinearLayout?>(R.id.expirationBorEditLayout)?.visibility = View.VISIBLE

            // Hide the media/links/files section
            requireView().findViewById<LinearLayout?>(R.id.mediaLinksFilesLayout)?.visibility = View.GONE

            // Moderator editing is shown only for rooms that are not group conversations. The
            // non-edit branch below hides it again in every case.
            presenter.secureRoom?.let { selrofenConvo ->
                if (!selrofenConvo.isGroupConversation) {
                    // Show the ability to edit the moderators.
                    requireView().findViewById<ConstraintLayout?>(R.id.moderatorsLayout)?.visibility = View.VISIBLE
                    requireView().findViewById<FrameLayout?>(R.id.moderatorsFragmentContainer)?.visibility = View.VISIBLE

                    // The members heading switches to its edit-mode label, both for the visible
                    // text and for what screen readers announce.
                    requireView().findViewById<TextView?>(R.id.roomMembersTextview)?.text = getString(R.string.members_label_edit_mode)
                    requireView().findViewById<TextView?>(R.id.roomMembersTextview)?.contentDescription = getString(R.string.members_label_edit_mode)
                }
            }

            // Setup save button
            requireView().findViewById<LinearLayout>(R.id.saveRoomInfoButton).setOnClickListener {
                // Applies the queued edits, then clears focus from both fields so the cursor
                // leaves them.
                presenter.applyRoomOperations()
                requireView().findViewById<AppCompatEditText>(R.id.roomTitleEditText).clearFocus()
                requireView().findViewById<AppCompatEditText>(R.id.roomDescriptionEditText).clearFocus()
            }
            // Asks the presenter to re-evaluate the save button now that edit mode is on, instead
            // of showing the button unconditionally.
            presenter.refreshSaveButton()
        } else {
            // Show some controls when editing, hide others.

            // Hide name/description edit text, show name/description text
            requireView().findViewById<LinearLayout?>(R.id.roomTitleLayout)?.visibility = View.VISIBLE
            requireView().findViewById<LinearLayout?>(R.id.roomTitleEditLayout)?.visibility = View.GONE

            // Hide expiration/bor timers section
            requireView().findViewById<LinearLayout?>(R.id.expirationBorEditLayout)?.visibility = View.GONE

            // Show the media/links/files section
            requireView().findViewById<LinearLayout?>(R.id.mediaLinksFilesLayout)?.visibility = View.VISIBLE

            requireView().findViewById<TextView?>(R.id.roomMembersTextview)?.text = getString(R.string.members_label)
            requireView().findViewById<TextView?>(R.id.roomMembersTextview)?.contentDescription = getString(R.string.members_label)

            // Hide the ability to edit the moderators.
            requireView().findViewById<ConstraintLayout?>(R.id.moderatorsLayout)?.visibility = View.GONE
            requireView().findViewById<FrameLayout?>(R.id.moderatorsFragmentContainer)?.visibility = View.GONE

            // Removing the click listener means the hidden save row cannot trigger
            // applyRoomOperations outside edit mode.
            requireView().findViewById<LinearLayout>(R.id.saveRoomInfoButton).setOnClickListener(null)

            // Hide save button
            hideSaveSettingsButton()
        }

        // Update all the necessary values/fields
        presenter.updateConvoValues()
    }

    /**
     * Shows the save row as an accessible button whose action is announced with the save label,
     * then raises the bottom margin of the leave/delete block to 100 so that block clears the save
     * row. hideSaveSettingsButton puts the margin back to 16.
     */
    override fun showSaveSettingsButton() {
        requireView().findViewById<LinearLayout?>(R.id.saveRoomInfoButton)?.visibility = View.VISIBLE
        requireView().findViewById<LinearLayout?>(R.id.saveRoomInfoButton)?.let {
            with(ViewUtil) { it.addAccessibilityClass(Button::class) }
        }
        requireView().findViewById<LinearLayout?>(R.id.saveRoomInfoButton)?.let {
            with(ViewUtil) { it.replaceAccessibilityAction(getString(R.string.accessibility_save_action)) }
        }

        // Adjust the margin for the leave/delete buttons when the save button is visible.
        if (requireView().findViewById<LinearLayout?>(R.id.leaveDeleteLayout) != null) {
            requireView().findViewById<LinearLayout?>(R.id.leaveDeleteLayout)?.let {
                val params = it.layoutParams as ViewGroup.MarginLayoutParams
                params.bottomMargin = ContextUtils.toDp(it.context, 100)
                // requestLayout is needed because changing the layout params object in place does
                // not trigger a new layout pass by itself; the same applies in
                // hideSaveSettingsButton.
                it.requestLayout()
            }
        }
    }

    override fun hideSaveSettingsButton() {
        requireView().findViewById<LinearLayout?>(R.id.saveRoomInfoButton)?.visibility = View.GONE

        // Adjust the margin for the leave/delete buttons when the save button is hidden.
        if (requireView().findViewById<LinearLayout?>(R.id.leaveDeleteLayout) != null) {
            requireView().findViewById<LinearLayout?>(R.id.leaveDeleteLayout)?.let {
                val params = it.layoutParams as ViewGroup.MarginLayoutParams
                params.bottomMargin = ContextUtils.toDp(it.context, 16)
                it.requestLayout()
            }
        }
    }

    /**
     * Embeds a short member list (viewAllMode false, moderatorsMode false) through the child
     * fragment manager and keeps it as the listener for edit-mode switches.
     */
    private fun setupMemberListPreview(vGroupID: String) {
        val fragment = SecureRoomMembersListFragment()
        fragment.arguments = bundleOf(
            Pair("viewAllMode", false),
            Pair("moderatorsMode", false),
            Pair("vGroupID", vGroupID)
        )

        secureRoomInfoListener = fragment

        // Using replace instead of add means a repeated call swaps out the previous preview rather
        // than stacking a second one.
        childFragmentManager
                .beginTransaction()
                .replace(R.id.roomMembersFragmentContainer, fragment)
                .commit()
    }

    /**
     * Uses the same preview fragment with moderatorsMode true. It is hosted in the moderators
     * container, which setupEditMode shows only while editing a room that is not a group
     * conversation.
     */
    override fun setupModeratorsListPreview(vGroupID: String) {
        val fragment = SecureRoomMembersListFragment()

        fragment.arguments = bundleOf(
            Pair("viewAllMode", false),
            Pair("moderatorsMode", true),
            Pair("vGroupID", vGroupID)
        )

        childFragmentManager
                .beginTransaction()
                .replace(com.selrofen.pro.R.id.moderatorsFragmentContainer, fragment)
                .commit()
    }

    override fun setupBotListPreview(vGroupID: String) {
        // Whatever the ID, the bot container starts hidden; showBotMemberLayout is what makes it
        // visible.
        requireView().findViewById<FrameLayout>(R.id.botMembersFragmentContainer).setVisible(false)
    }

    override fun showBotMemberLayout(visible: Boolean) {
        // The header, the list container and the view-all row are toggled together, so the bot
        // section is never left partly visible.
        requireView().findViewById<ConstraintLayout?>(R.id.botMembersLayout)?.setVisible(visible)
        requireView().findViewById<FrameLayout?>(R.id.botMembersFragmentContainer)?.setVisible(visible)
        requireView().findViewById<ConstraintLayout?>(R.id.viewAllBotsLayout)?.setVisible(visible)
    }

    /**
     * Room wording for the shared labels. setGroupConvoUI sets the same views with group wording
     * and also marks the leave text as a button.
     */
    override fun setRoomUI() {
        requireView().findViewById<Toolbar?>(R.id.toolbar)?.setTitle(R.string.room_details_title)
        ViewUtil.addTitleAccessibilityHeading(requireView().findViewById<Toolbar>(R.id.toolbar))
        requireView().findViewById<TextView>(R.id.roomHistoryTextview).text = getString(R.string.title_room_history)
        requireView().findViewById<TextView>(R.id.roomMembersTextview).text = getString(R.string.members_label)
        requireView().findViewById<TextView>(R.id.roomMembersTextview).contentDescription = getString(R.string.members_label)
        requireView().findViewById<TextView>(R.id.roomMembersDescription).text = getString(R.string.members_desc_oon)
        requireView().findViewById<TextView>(R.id.leaveRoomTextview).text = getString(R.string.room_info_leave_room)
        requireView().findViewById<TextView>(R.id.legacyConvoTextview).setText(R.string.room_info_legacy_room)
    }

    override fun setGroupConvoUI() {
        // These are specific to the group conversations
        requireView().findViewById<Toolbar?>(R.id.toolbar)?.setTitle(R.string.group_details_title)
        ViewUtil.addTitleAccessibilityHeading(requireView().findViewById<Toolbar>(R.id.toolbar))
        requireView().findViewById<TextView>(R.id.roomHistoryTextview).text = getString(R.string.title_group_history)
        requireView().findViewById<TextView>(R.id.roomMembersTextview).text = getString(R.string.group_members_label)
        requireView().findViewById<TextView>(R.id.roomMembersTextview).contentDescription = getString(R.string.group_members_label)
        requireView().findViewById<TextView>(R.id.roomMembersDescription).text = getString(R.string.group_members_desc_oon)
        requireView().findViewById<TextView>(R.id.leaveRoomTextview).text = getString(R.string.room_info_leave_group)
        with(ViewUtil) {
            requireView().findViewById<TextView>(R.id.leaveRoomTextview).addAccessibilityClass(Button::class)
        }
        requireView().findViewById<TextView>(R.id.legacyConvoTextview).setText(R.string.room_info_legacy_group)
    }

    override fun showLegacyRoomLabel(show: Boolean) {
        requireView().findViewById<RelativeLayout>(R.id.legacyConvoLabel).setVisible(show)
    }

    /**
     * The panel is shown only for rooms that report CRS support, but the version and generation
     * text is set in every case. That text is built inline and not taken from string resources.
     */
    override fun showCRSInfo(room: SelrofenConvoInterface) {
        requireView().findViewById<LinearLayout>(R.id.crsLayout).setVisible(room.supportsCRS())
        requireView().findViewById<TextView>(R.id.crsText).let {
            it.text = "RoomVersion: ${room.roomVersion}\nGeneration: ${room.generation}"
        }
    }

    /**
     * The presenter can drive the View methods only between attachView here and detachView in
     * onStop.
     */
    override fun onStart() {
        super.onStart()

        presenter.attachView(this)
    }

    override fun onStop() {
        super.onStop()

        presenter.detachView()
    }

    override fun onResume() {
        super.onResume()

        // Reloads the values every time the fragment resumes.
        refresh()
    }

    /**
     * Called on resume, after edits are discarded and after a profile change, and in each case it
     * reloads the values through updateConvoValues.
     */
    override fun refresh() {
        // Reset UI to original values
        presenter.updateConvoValues()
    }

    /**
     * The limit is checked on the untrimmed text with a strict greater-than, so exactly
     * ROOM_DESCRIPTION_LENGTH_MAX characters passes. A rejected entry puts its error on the
     * description field of the page, not on the dialog.
     */
    override fun showEditPurposeDialog(description: String) {
        val alertDialog = AlertDialog.Builder(requireActivity())
        val dialogView = inflateDialogView(alertDialog.context)
        val editText = dialogView.findViewById<EditText>(com.selrofen.pro.R.id.text_input)
        dialogView.findViewById<SecureTextInputLayout>(com.selrofen.pro.R.id.text_input_layout).hint = getString(R.string.room_info_description_hint)

        editText.setText(description)
        editText.setSelection(editText.text.length)

        alertDialog
                .setTitle(R.string.room_info_edit_room_purpose)
                .setView(dialogView)
                .setPositiveButton(getString(R.string.room_info_edit)
                ) { dialog, id ->
                    if (editText.text.length > SelrofenConvo.ROOM_DESCRIPTION_LENGTH_MAX) {
                        showRoomDescriptionTooLong()
                    } else {
                        // The progress dialog opens before the edit is sent, and nothing in this
                        // method closes it.
                        showProgressDialog()
                        presenter.editRoomDescription(editText.text.toString())
                    }
                }
                .setNegativeButton(getString(R.string.dialog_button_cancel)
                ) { dialog, id ->
                    Timber.d(getString(R.string.dialog_button_cancel))
                    dialog.dismiss()
                }

        val dialog = alertDialog.create()
        dialog.show()
    }

    override fun showEditNameDialog(name: String) {
        val alertDialog = AlertDialog.Builder(requireActivity())
        val dialogView = inflateDialogView(alertDialog.context)
        val editText = dialogView.findViewById<EditText>(com.selrofen.pro.R.id.text_input)
        dialogView.findViewById<SecureTextInputLayout>(com.selrofen.pro.R.id.text_input_layout).hint = getString(R.string.room_name_hint)

        editText.setText(name)
        editText.setSelection(editText.text.length)

        alertDialog
                .setTitle(R.string.room_info_edit_room_name)
                .setView(dialogView)
                .setPositiveButton(getString(R.string.room_info_edit)
                ) { dialog, id ->
                    // Check if entered name is too long.
                    val enteredName = editText.text.toString().trim { it <= ' ' }
                    // The trim with it <= ' ' drops spaces and control characters at both ends, so
                    // "  Team  " is sent as "Team". The trimmed length is what gets compared with
                    // ROOM_NAME_LENGTH_MAX.
                    if (enteredName.length > SelrofenConvo.ROOM_NAME_LENGTH_MAX) {
                        showRoomNameTooLong()
                    } else {
                        showProgressDialog()
                        presenter.editRoomName(enteredName)
                    }
                }
                .setNegativeButton(getString(R.string.dialog_button_cancel)
                ) { dialog, id ->
                    Timber.d(getString(R.string.dialog_button_cancel))
                    dialog.dismiss()
                }

        val dialog = alertDialog.create()
        // The watcher is attached after create() because it needs the dialog to reach the positive
        // button. From then on it enables that button only while the text is not blank.
        editText.addTextChangedListener(EditNameTextWatcher(dialog, editText))
        dialog.show()
    }

    override fun setNotificationSelection(notificationMode: NotificationMode) {
        // Only ALL and MENTIONS change the label; any other mode leaves the previous text in
        // place.
        if (notificationMode == NotificationMode.ALL) {
            requireView().findViewById<TextView>(R.id.notificationsCurrentMode).text = getString(R.string.notifications_option_all)
        } else if (notificationMode == NotificationMode.MENTIONS) {
            requireView().findViewById<TextView>(R.id.notificationsCurrentMode).text = getString(R.string.notifications_option_at_me)
        }
    }

    /**
     * Leave is hidden only for the sole master of a secure room. For example, secure=true,
     * master=true, masters=1 hides it, while masters=2 shows it. Delete appears only for a master
     * of a secure room, so both buttons can show at once.
     */
    override fun setLeaveAndDeleteButtons(isSecureRoom: Boolean, isRoomMaster: Boolean, numOfMasters: Int) {
        // Show/Hide the "Leave" button
        requireView().findViewById<RelativeLayout?>(R.id.leaveRoomButton)?.setVisible(!isSecureRoom || !isRoomMaster || numOfMasters != 1)

        // Show/Hide the "Delete" button
        requireView().findViewById<RelativeLayout?>(R.id.deleteRoomButton)?.setVisible(isSecureRoom && isRoomMaster)
    }

    /**
     * Used when no expiration can be shown: the expiration label reads not-available, while the
     * BOR is still formatted.
     */
    override fun setExpirationUnavailableAndBorValue(bor: Long) {
        val ttlValueString = getString(R.string.not_available)
        val borValueString = CoreUtils.formatTTLForLabel(context, bor, true)
        requireView().findViewById<TextView?>(R.id.expirationValue)?.text = ttlValueString
        requireView().findViewById<TextView?>(R.id.borValue)?.text = borValueString

        when {
            // A BOR of zero or less picks the summary format without a BOR part, so bor 0 produces
            // a summary that contains only the TTL text.
            bor <= 0 -> requireView().findViewById<TextView?>(R.id.expirationBorTextView)?.text = getString(R.string.room_info_expiration_no_bor, ttlValueString)

            else -> requireView().findViewById<TextView?>(R.id.expirationBorTextView)?.text = getString(R.string.room_info_expiration_bor, ttlValueString, borValueString)
        }
    }

    /**
     * Follows the same rule as setExpirationUnavailableAndBorValue, but with the TTL formatted as
     * well.
     */
    override fun setExpirationBorValue(ttl: Long, bor: Long) {
        val ttlValueString = CoreUtils.formatTTLForLabel(context, ttl, true)
        val borValueString = CoreUtils.formatTTLForLabel(context, bor, true)
        requireView().findViewById<TextView?>(R.id.expirationValue)?.text = ttlValueString
        requireView().findViewById<TextView?>(R.id.borValue)?.text = borValueString

        when {
            // When the BORValue is zero.
            bor <= 0 -> requireView().findViewById<TextView?>(R.id.expirationBorTextView)?.text =
                    getString(R.string.room_info_expiration_no_bor, ttlValueString)

            else -> requireView().findViewById<TextView?>(R.id.expirationBorTextView)?.text =
                    getString(R.string.room_info_expiration_bor, ttlValueString, borValueString)
        }
    }

    /**
     * Updates only the expiration value label; the combined summary text is left as it was.
     */
    override fun setExpirationValue(ttl: Long) {
        val ttlValueString = CoreUtils.formatTTLForLabel(context, ttl, true)

        requireView().findViewById<TextView?>(R.id.expirationValue)?.text = ttlValueString
    }

    /**
     * Updates only the BOR value label; the combined summary text is left as it was.
     */
    override fun setBorValue(bor: Long) {
        val borValueString = CoreUtils.formatTTLForLabel(context, bor, true)

        requireView().findViewById<TextView?>(R.id.borValue)?.text = borValueString
    }

    /**
     * Setting the edit fields also fires any TextWatchers added by setupEditMode, and they pass
     * the same trimmed values to the presenter.
     */
    override fun updateRoomNameAndDescription(name: String, description: String) {
        requireView().findViewById<AppCompatEditText?>(R.id.roomTitleEditText)?.setText(name)

        requireView().findViewById<AppCompatEditText?>(R.id.roomDescriptionEditText)?.setText(description)

        requireView().findViewById<TextView?>(R.id.roomNameTextview)?.text = name

        // Hide description if empty
        if (description.isEmpty()) {
            requireView().findViewById<TextView?>(R.id.roomDescriptionTextview)?.visibility = View.GONE
        } else {
            requireView().findViewById<TextView?>(R.id.roomDescriptionTextview)?.visibility = View.VISIBLE
            requireView().findViewById<TextView?>(R.id.roomDescriptionTextview)?.text = description
        }
    }

    /**
     * invalidateToolbarMenu makes onPrepareToolbarOptionsMenu run again, and it rereads master
     * status from the repository, so the edit icon follows this change.
     */
    override fun updateRoomMasterFeatures(isRoomMaster: Boolean) {
        // Update the edit button visibility to allow only admins to edit
        invalidateToolbarMenu()

        if (isRoomMaster) {
            showRoomMasterFeatures()
            addRoomMasterListeners()
        } else {
            hideRoomMasterFeatures()
            removeRoomMasterListeners()
        }
    }

    private fun showRoomMasterFeatures() {
        requireView().findViewById<ImageView?>(R.id.addMembersIcon)?.visibility = View.VISIBLE
        requireView().findViewById<ImageView?>(R.id.addModeratorsIcon)?.visibility = View.VISIBLE
    }

    private fun hideRoomMasterFeatures() {
        requireView().findViewById<ImageView?>(R.id.addMembersIcon)?.visibility = View.GONE
        requireView().findViewById<ImageView?>(R.id.addModeratorsIcon)?.visibility = View.GONE
    }

    /**
     * Wires the master-only actions: add members, add moderators, and the expiration and BOR rows.
     * The two timer rows also get the pressed-state background only while they are clickable, and
     * removeRoomMasterListeners undoes each of these steps.
     */
    private fun addRoomMasterListeners() {
        requireView().findViewById<ImageView?>(R.id.addMembersIcon)?.setOnClickListener {
            presenter.addRoomMembers()
        }
        requireView().findViewById<ImageView?>(R.id.addModeratorsIcon)?.setOnClickListener {
            presenter.addModerators()
        }
        requireView().findViewById<ConstraintLayout?>(R.id.expirationEditLayout)?.background = ViewUtil.getDrawable(requireActivity(), R.drawable.msg_timer_states)
        requireView().findViewById<ConstraintLayout?>(R.id.expirationEditLayout)?.setOnClickListener { showExpirationOptions() }
        requireView().findViewById<ConstraintLayout?>(R.id.borEditLayout)?.background = ViewUtil.getDrawable(requireActivity(), R.drawable.msg_timer_states)
        requireView().findViewById<ConstraintLayout?>(R.id.borEditLayout)?.setOnClickListener { showBorOptions() }
    }

    private fun removeRoomMasterListeners() {
        requireView().findViewById<ImageView?>(R.id.addMembersIcon)?.setOnClickListener(null)
        requireView().findViewById<ImageView?>(R.id.addModeratorsIcon)?.setOnClickListener(null)
        requireView().findViewById<ConstraintLayout?>(R.id.expirationEditLayout)?.background = null
        requireView().findViewById<ConstraintLayout?>(R.id.expirationEditLayout)?.setOnClickListener(null)
        requireView().findViewById<ConstraintLayout?>(R.id.borEditLayout)?.background = null
        requireView().findViewById<ConstraintLayout?>(R.id.borEditLayout)?.setOnClickListener(null)
    }

    /**
     * The layout is inflated without a parent, so the dialog that receives it through setView
     * decides its placement.
     */
    private fun inflateDialogView(context: Context): View {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        return inflater.inflate(R.layout.dialog_text_input, null)
    }

    /**
     * Without an active session there is no call manager, and the method returns without showing
     * any dialog.
     */
    override fun askToDeleteRoom(vGroupID: String) {
        // The call manager of the active session is needed to handle an active call.
        val callManager = App.appContext.sessionManager.activeSession?.callManager ?: return

        val onSelectYesListener = DialogInterface.OnClickListener { dialog: DialogInterface, _: Int ->
            dialog.dismiss()
            // If the conversation has an active call on this device, disconnect from call.
            if (callManager.isOnCall() && callManager.getActiveCallInfo()?.vGroupID == vGroupID) {
                // Disconnects only when the active call belongs to this room, and does so before
                // presenter.deleteRoom runs.
                callManager.disconnectFromActiveCall()
            }
            presenter.deleteRoom()
        }

        // Build the message text, noting the disconnect when on a call.
        var messageText = getString(R.string.room_are_you_sure_you_want_to_delete)

        // The disconnect note is added for any active call, whichever room that call belongs to.
        if (callManager.isOnCall()) {
            // A generic message when the current user is on a call.
            messageText += " ${getString(R.string.call_message_disconnect)}"
        }

        showAlertDialog(getString(R.string.dialog_title_warning),
                messageText,
                false,
                getString(R.string.dialog_button_ok),
                onSelectYesListener,
                getString(R.string.dialog_button_cancel),
                DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() }
        )
    }

    /**
     * Same flow as askToDeleteRoom. The warning text is chosen by isGroupConvo, and
     * presenter.leaveRoom is the confirmed action.
     */
    override fun askToLeaveRoom(vGroupID: String, isGroupConvo: Boolean) {
        // The call manager of the active session is needed to handle an active call.
        val callManager = App.appContext.sessionManager.activeSession?.callManager ?: return

        val onSelectYesListener = DialogInterface.OnClickListener { dialog: DialogInterface, _: Int ->
            dialog.dismiss()
            // If the conversation has an active call on this device, disconnect from call.
            if (callManager.isOnCall() && callManager.getActiveCallInfo()?.vGroupID == vGroupID) {
                callManager.disconnectFromActiveCall()
            }
            presenter.leaveRoom()
        }

        val leaveWarningText = if (isGroupConvo) {
            getString(R.string.conversation_are_you_sure_you_want_to_leave)
        } else {
            getString(R.string.room_are_you_sure_you_want_to_leave)
        }
        // Build the message text, noting the disconnect when on a call.
        var messageText = leaveWarningText

        if (callManager.isOnCall()) {
            // A generic message when the current user is on a call.
            messageText += " ${getString(R.string.call_message_disconnect)}"
        }

        showAlertDialog(getString(R.string.dialog_title_warning),
                messageText,
                false,
                getString(R.string.dialog_button_ok),
                onSelectYesListener,
                getString(R.string.dialog_button_cancel),
                DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() }
        )
    }

    /**
     * Opens the full list in view-all mode. goToSubScreen adds it on top, so this fragment stays
     * underneath.
     */
    override fun viewAllMembers(vGroupID: String) {
        Timber.i("view all members")

        val fragment = SecureRoomMembersListFragment()
        fragment.arguments = bundleOf(
                Pair("viewAllMode", true),
                Pair("moderatorsMode", false),
                Pair("vGroupID", vGroupID)
        )

        goToSubScreen(fragment)
    }

    /**
     * Adds viewBotsMode to the same view-all arguments so the list shows bots.
     */
    override fun viewAllBots(vGroupID: String) {
        val fragment = SecureRoomMembersListFragment()
        fragment.arguments = bundleOf(
                Pair("viewAllMode", true),
                Pair("moderatorsMode", false),
                Pair("viewBotsMode", true),
                Pair("vGroupID", vGroupID)
        )

        goToSubScreen(fragment)
    }

    override fun showViewAllMembersButton(vGroupID: String) {
        requireView().findViewById<ConstraintLayout?>(R.id.viewAllMembersLayout)?.visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout?>(R.id.viewAllMembersLayout)?.setOnClickListener { presenter.viewAllMembers() }
    }

    override fun hideViewAllMembersButton() {
        requireView().findViewById<ConstraintLayout?>(R.id.viewAllMembersLayout)?.visibility = View.GONE
        requireView().findViewById<ConstraintLayout?>(R.id.viewAllMembersLayout)?.setOnClickListener(null)
    }

    override fun showViewAllModeratorsButton(vGroupID: String) {
        // The moderators view-all row exists only in edit mode. Outside edit mode this call hides
        // the row, so it is correct to call it in either mode.
        if (inEditMode) {
            requireView().findViewById<ConstraintLayout?>(R.id.viewAllModeratorsLayout)?.visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout?>(R.id.viewAllModeratorsLayout)?.setOnClickListener {
                val fragment = SecureRoomMembersListFragment()
                fragment.arguments = bundleOf(
                        Pair("viewAllMode", true),
                        Pair("moderatorsMode", true),
                        Pair("vGroupID", vGroupID)
                )
                goToSubScreen(fragment)
            }
        } else {
            hideViewAllModeratorsButton()
        }
    }

    override fun hideViewAllModeratorsButton() {
        requireView().findViewById<ConstraintLayout?>(R.id.viewAllModeratorsLayout)?.visibility = View.GONE
        requireView().findViewById<ConstraintLayout?>(R.id.viewAllModeratorsLayout)?.setOnClickListener(null)
    }

    override fun showViewAllBotsButton(vGroupID: String) {
        requireView().findViewById<ConstraintLayout?>(R.id.viewAllBotsLayout)?.visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout?>(R.id.viewAllBotsLayout)?.setOnClickListener {
            presenter.viewAllBots()
        }
    }

    override fun hideViewAllBotsButton() {
        requireView().findViewById<ConstraintLayout?>(R.id.viewAllBotsLayout)?.visibility = View.GONE
        requireView().findViewById<ConstraintLayout?>(R.id.viewAllBotsLayout)?.setOnClickListener(null)
    }

    /**
     * The globe icon and its 4-unit padding are set on every call; only the visibility depends on
     * show.
     */
    override fun showOutOfNetworkUserDescription(show: Boolean) {
        val drawable = ViewUtil.getDrawable(requireContext(), R.drawable.globe_new_icon)
        requireView().findViewById<TextView>(R.id.roomMembersDescription).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        requireView().findViewById<TextView>(R.id.roomMembersDescription).compoundDrawablePadding = ContextUtils.toDp(requireContext(), 4)
        requireView().findViewById<TextView>(R.id.roomMembersDescription).setVisible(show)
    }

    override fun setMembersSize(size: Int) {
        // size fills the count placeholder of the view-all label.
        requireView().findViewById<TextView?>(R.id.allMembersTextview)?.text = getString(R.string.room_info_view_all_members, size)
    }

    override fun setModeratorsSize(size: Int) {
        requireView().findViewById<TextView?>(R.id.allModeratorsTextview)?.text = getString(R.string.room_info_view_all_moderators, size)
    }

    override fun setBotSize(size: Int) {
        requireView().findViewById<TextView?>(R.id.botMembersTextview)?.text = getString(R.string.room_info_view_all_bots, size)
        // The contentDescription is copied from the text just set, so screen readers announce the
        // same count.
        requireView().findViewById<TextView?>(R.id.botMembersTextview)?.contentDescription = requireView().findViewById<TextView?>(R.id.botMembersTextview)?.text
    }

    override fun addRoomMembers(vGroupID: String, userIds: ArrayList<String>, shouldPopBackstack: Boolean) {
        // popBackStack with a null name and POP_BACK_STACK_INCLUSIVE pops every entry on this
        // fragment manager's back stack, not only the most recent sub-screen.
        if (shouldPopBackstack) {
            // Pop this fragment from the backstack
            fragmentManager?.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }

        Timber.i("add room members")
        val fragment = AddRoomMembersFragment.addRoomMembersInstance(requireContext(), vGroupID, userIds)
        // This screen is set as the target and implements
        // AddRoomMembersFragment.OnContactsSelectedListener to receive the result; addModerators
        // below does the same.
        fragment.setTargetFragment(this, 0)

        goToSubScreen(fragment)
    }

    override fun addModerators(vGroupID: String, userIds: ArrayList<String>) {
        Timber.i("add moderators")
        val fragment = AddRoomMembersFragment.addRoomModeratorsInstance(requireContext(), vGroupID, userIds)
        fragment.setTargetFragment(this, 0)

        goToSubScreen(fragment)
    }

    override fun showCRSRoomErrorModal(vGroupID: String, validUserIds: ArrayList<String>, invalidUserIds: ArrayList<String>) {
        Timber.i("show CRS room error modal")
        // Closes any open progress dialog before the modal that lists the valid and invalid users
        // is shown.
        dismissProgressDialog()

        val fragment = CRSRoomErrorFragment.crsAddMemberErrorInstance(vGroupID, validUserIds, invalidUserIds)
        fragment.setTargetFragment(this, 0)
        goToSubScreen(fragment)
    }

    override fun inviteMembers(vGroupID: String, userIds: ArrayList<String>, roomType: SelrofenConvo.RoomType) {
        Timber.i("invite members")

        val fragBundle = Bundle()
        // ContactsFragment is configured only through its arguments: the preselected userIds, a
        // cap of MAX_ROOM_MEMBERS, multi-select mode, and a custom title and button text.
        fragBundle.putString("selectButtonText", getString(R.string.room_info_update_room))
        fragBundle.putStringArrayList("selectedContacts", userIds)
        fragBundle.putInt("maxSelectedUsers", ContactsFragment.MAX_ROOM_MEMBERS)
        fragBundle.putSerializable("contactSelectMode", ContactsFragment.SelectMode.Multi)
        fragBundle.putString("titleText", getString(R.string.room_info_add_members))

        val fragment = ContactsFragment()
        fragment.arguments = fragBundle
        fragment.setTargetFragment(this, 0)

        goToSubScreen(fragment)
    }

    //----------------------------------------
    //  Notifications Filters
    //----------------------------------------

    private fun showNotificationsOptions() {
        // The popup is anchored to the notifications row and uses that row's context. MENTIONS is
        // shown as selected whenever the mode is anything but ALL.
        requireView().findViewById<ConstraintLayout>(R.id.notificationsLayout).context?.run {
            val optionsDialog = SmartOptionDialogBuilder().apply {
                setPopupListener { _, _ -> }
                addTitle(R.string.title_notifications)

                val notificationMode = presenter.getCurrentNotificationMode()
                val allTypeSelected = notificationMode == NotificationMode.ALL
                addSimpleOption(0, R.string.notifications_option_all, allTypeSelected) {
                    // Each option updates the presenter and writes the label directly, without
                    // waiting for setNotificationSelection.
                    presenter.setNotificationMode(NotificationMode.ALL)
                    requireView().findViewById<TextView>(R.id.notificationsCurrentMode).text = getString(R.string.notifications_option_all)
                }

                addSimpleOption(0, R.string.notifications_option_at_me, allTypeSelected.not()) {
                    presenter.setNotificationMode(NotificationMode.MENTIONS)
                    requireView().findViewById<TextView>(R.id.notificationsCurrentMode).text = getString(R.string.notifications_option_at_me)
                }
            }.show(this, requireView().findViewById<ConstraintLayout>(R.id.notificationsLayout))
        }
    }

    private fun showExpirationOptions() {
        // The presets are rebuilt each time the menu opens, so they reflect the current BOR.
        updateDefaultExpirationOptions()

        requireView().findViewById<ConstraintLayout>(R.id.expirationEditLayout).context?.run {
            val optionsDialog = SmartOptionDialogBuilder().apply {
                setPopupListener { _, _ -> }
                addTitle(R.string.ttl_label_2)

                val currentTTL = presenter.getCurrentExpiration()
                // When the current TTL is not one of the presets, the Custom row is marked
                // selected instead.
                var isCustom = defaultExpirationValues.contains(currentTTL).not()

                // Preset values come from updateDefaultExpirationOptions()
                for (value in defaultExpirationValues) {
                    val ttl = CoreUtils.formatTTLForLabel(this@run, value, true)
                    addSimpleOption(R.drawable.exp_timer, ttl, currentTTL == value, false) {
                        presenter.ttlMessageTimerselected(value)
                    }
                }

                addSimpleOption(R.drawable.cog, R.string.message_timer_custom, isCustom) {
                    // EXPIRATION_CUSTOM goes through the same presenter call as a preset; entering
                    // a custom value happens in showCustomTTLDialog.
                    presenter.ttlMessageTimerselected(EXPIRATION_CUSTOM)
                }
            }.show(this, requireView().findViewById<ConstraintLayout>(R.id.expirationEditLayout))
        }
    }

    private fun showBorOptions() {
        updateDefaultBorOptions()

        requireView().findViewById<ConstraintLayout>(R.id.borEditLayout).context?.run {
            val optionsDialog = SmartOptionDialogBuilder().apply {
                setPopupListener { _, _ -> }
                addTitle(R.string.bor_label_2)

                val currentBor = presenter.getCurrentBor()
                var isCustom = defaultBorValues.contains(currentBor).not()

                for (value in defaultBorValues) {
                    val bor = CoreUtils.formatTTLForLabel(this@run, value, true)
                    val selected = currentBor == value
                    // A 0 preset can appear only when the configured maximum BOR is 0, as
                    // updateDefaultBorOptions shows, and it is drawn with the disabled icon.
                    val icon = if (value == 0L) R.drawable.disabled else R.drawable.bor
                    addSimpleOption(icon, bor, selected, false) {
                        presenter.borMessageTimerselected(value)
                    }
                }

                addSimpleOption(R.drawable.cog, R.string.message_timer_custom, isCustom) {
                    presenter.borMessageTimerselected(EXPIRATION_CUSTOM)
                }
            }.show(this, requireView().findViewById<ConstraintLayout>(R.id.borEditLayout))
        }
    }

    /**
     * The presenter supplies the bounds, and the dialog reads them through the callback; the
     * seconds entered are passed to editRoomExpiration. showCustomBORDialog mirrors this with
     * TimerType.BOR and editRoomBor.
     */
    override fun showCustomTTLDialog(minimumTTLValue: Long, maximumTTLValue: Long) {
        val exp = ExpirationDialog.newInstance()
        exp.setCallback(object : ExpirationDialog.Callback {
            override fun onValueEntered(secondsValue: Long) {
                presenter.editRoomExpiration(secondsValue)
            }

            override fun getMinimumValueSeconds(): Long {
                return minimumTTLValue
            }

            override fun getMaximumValueSeconds(): Long {
                return maximumTTLValue
            }

            override fun getTimerType(): TimerType {
                return TimerType.TTL
            }
        })

        // Shown through requireFragmentManager with the tag ExpirationDialog; the BOR variant uses
        // the same tag.
        exp.show(requireFragmentManager(), "ExpirationDialog")
    }

    /**
     * The title format gets the TTL label. The content format gets the TTL label, the "larger"
     * word and the BOR label, in that order. showInvalidBORDialog mirrors this with the BOR label,
     * "smaller" and the TTL label.
     */
    override fun showInvalidTTLDialog() {
        val titleString = getString(R.string.error_message_timer_title)
        val ttlString = getString(R.string.error_message_timer_ttl)
        val formattedTTLString = String.format(titleString, ttlString)

        val contentString = getString(R.string.error_message_timer_content)
        val formattedBorString = String.format(contentString, ttlString,
                getString(R.string.error_message_timer_larger),
                getString(R.string.error_message_timer_bor))
        showAlert(formattedTTLString, formattedBorString)
    }

    override fun showCustomBORDialog(minimumBORValue: Long, maximumBORValue: Long) {
        val exp = ExpirationDialog.newInstance()
        exp.setCallback(object : ExpirationDialog.Callback {
            override fun onValueEntered(secondsValue: Long) {
                presenter.editRoomBor(secondsValue)
            }

            override fun getMinimumValueSeconds(): Long {
                return minimumBORValue
            }

            override fun getMaximumValueSeconds(): Long {
                return maximumBORValue
            }

            override fun getTimerType(): TimerType {
                return TimerType.BOR
            }
        })

        exp.show(requireFragmentManager(), "ExpirationDialog")
    }

    override fun showInvalidBORDialog() {
        val titleString = getString(R.string.error_message_timer_title)
        val borString = getString(R.string.error_message_timer_bor)
        val formattedBORString = String.format(titleString, borString)

        val contentString = getString(R.string.error_message_timer_content)
        val formattedTTLString = String.format(contentString, borString,
                getString(R.string.error_message_timer_smaller),
                getString(R.string.error_message_timer_ttl))
        showAlert(formattedBORString, formattedTTLString)
    }

    //----------------------------------------
    // ContactsFragment.OnContactsSelectedListener
    //----------------------------------------
    override fun onContactsSelected(selectedUsers: List<SelrofenUserInterface>) {

        // Pop the Select Contacts off the backstack
        fragmentManager?.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)

        // An empty selection only pops the back stack. Otherwise the presenter work runs on a new
        // plain Thread, off the main thread, behind a progress dialog; onModeratorsSelected
        // follows the same pattern.
        if (selectedUsers.isNotEmpty()) {
            showProgressDialog()

            object : Thread() {
                override fun run() {
                    presenter.onSelectedContactList(selectedUsers)
                }
            }.start()
        }
    }

    override fun onModeratorsSelected(selectedModerators: ArrayList<SelrofenConvoUser>) {
        // Pop the Select Contacts off the backstack
        fragmentManager?.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)

        if (selectedModerators.isNotEmpty()) {
            showProgressDialog()

            object : Thread() {
                override fun run() {
                    presenter.onSelectedModeratorList(selectedModerators)
                }
            }.start()
        }
    }

    /**
     * Unlike the two handlers above, this one calls the presenter on the calling thread.
     */
    override fun onValidMembersSelected(validUsers: List<SelrofenUserInterface>) {
        fragmentManager?.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)

        if (validUsers.isNotEmpty()) {
            showProgressDialog()
            presenter.addValidRoomMembers(validUsers)
        }
    }

    override fun showContactSelectedErrorDialog(result: SelrofenUserValidator.UserValidatorResult, roomType: SelrofenConvo.RoomType) {
        // The work is posted to the UI thread, so it can be called from the worker threads started
        // above. It does nothing while the fragment has no activity.
        activity?.runOnUiThread {
            dismissProgressDialog()
            result.showErrorAlert(requireContext(), this@SecureRoomInfoFragment, roomType, true)
        }
    }

    //----------------------------------------
    //  Room name/description length errors
    //----------------------------------------

    private fun showRoomNameTooLong() {
        // The error goes on the title field of the page, regardless of which dialog rejected the
        // entry.
        requireView().findViewById<AppCompatEditText>(R.id.roomTitleEditText).error = getString(R.string.room_name_must_be_less_than_54_characters)
    }

    private fun showRoomDescriptionTooLong() {
        requireView().findViewById<AppCompatEditText>(R.id.roomDescriptionEditText).error =
                getString(R.string.room_description_must_be_less_than_140_characters)
    }

    /**
     * Holds the dialog and its edit text, and does nothing before or during a change. getButton
     * can return null while the dialog is not yet shown, which is why the button is accessed with
     * ?.
     */
    private inner class EditNameTextWatcher(private val dialog: AlertDialog, private val editText: EditText) : TextWatcher {

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(editable: Editable?) {
            val btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            btn?.isEnabled = !editText.text.toString().trim().isEmpty()
        }
    }

    /**
     * Implemented by the member preview fragment assigned in setupMemberListPreview; it receives
     * each edit-mode switch.
     */
    interface SecureRoomInfoListener {
        fun setEditMode(editModeEnabled: Boolean)
    }

    //----------------------------------------
    // UserProfileDialogFragment.UserProfileHandler
    //----------------------------------------
    override fun onProfileDialogDismissed(changeMade: Boolean, serverIDHash: String) {
        // Reloads only when the profile dialog reports that something changed.
        if (changeMade) {
            refresh()
        }
    }

    //----------------------------------------
    // Misc
    //----------------------------------------
    override fun onConfigChanged() {
        // runOnUiThread runs the block at once when already on the main thread and posts it
        // otherwise; nothing happens without an activity.
        activity?.runOnUiThread {
            requireView().findViewById<ConstraintLayout?>(R.id.savedItemsLayout)?.setVisible(SelrofenConfig.areFilesEnabled())
        }
    }

    override fun setOutOfNetworkLabel(convo: SelrofenConvoInterface, hideExternalInfo: Boolean) {
        requireView().findViewById<Toolbar?>(R.id.toolbar)?.let { toolbar ->
            ViewUtil.setupConvoNetworkStatus(toolbar, convo, false, null, hideExternalInfo)
        }
    }

    override fun finish() {
        // On a tablet, when this screen sits inside a parent fragment, that parent is asked to
        // close it, and nothing happens if the parent is not a ConversationView. In every other
        // case the whole activity finishes.
        if (isTablet && parentFragment != null) {
            (parentFragment as? ConversationPresenter.ConversationView)?.exitScreen()
        } else {
            activity?.finish()
        }
    }

    //----------------------------------------
    // Room History
    //----------------------------------------
    private fun showRoomHistory(vGroupID: String) {
        Timber.i("view room history")

        // Room history and saved items replace this screen in its container instead of stacking
        // over it.
        goToSubScreen(RoomHistoryFragment.newInstance(vGroupID), true)
    }

    private fun showRoomSavedItems(vGroupID: String) {
        Timber.i("view room saved items")

        goToSubScreen(SavedItemsFragment.newInstance(vGroupID), true)
    }
    //------------------------------------------------------
    //  Sub Screen Navigation
    //------------------------------------------------------
    private fun goToSubScreen(fragment: Fragment, useReplace: Boolean = false) {
        // The container is the view that holds this fragment's view, so sub-screens appear in the
        // same place. If the view or its parent is gone, the navigation is logged and dropped.
        val rootViewId = (view?.getParent() as? View)?.id ?: run {
            // The fragment is no longer attached to a parent view.
            Timber.i("Failed to go to ${fragment.javaClass.simpleName}")
            return
        }

        // Disable screen reader output when fragment is loaded.
        rootView?.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS)

        // Accessibility for this screen is restored only when the back stack is completely empty,
        // for example after the last sub-screen is popped.
        fragmentManager?.addOnBackStackChangedListener {
            if (fragmentManager?.backStackEntryCount == 0) {
                // Enable screen reader output when fragment is unloaded.
                rootView?.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES)
            }
        }

        fragmentManager?.beginTransaction()?.run {
            setDefaultAnimation(isTablet)

            when (useReplace) {
                // replace removes this fragment from the container, while add keeps it underneath.
                // Both use the class's simple name as tag and back stack name, so back returns
                // here.
                true -> replace(rootViewId, fragment, fragment.javaClass.simpleName)
                else -> add(rootViewId, fragment, fragment.javaClass.simpleName)
            }
            addToBackStack(fragment.javaClass.simpleName)
            commit()
        }
    }

    //----------------------------------------
    // UserProfileClickHelper
    //----------------------------------------
    override fun openUserProfile(userIdHash: String) {
        Timber.i("view user profile")

        // Opens the profile with replace, the same way as room history and saved items.
        goToSubScreen(UserProfileDialogFragment.newInstance(userIdHash, true), true)
    }

    companion object {
        const val ROOM_MEMBERS_PREVIEW_SIZE = 10
    }
}
