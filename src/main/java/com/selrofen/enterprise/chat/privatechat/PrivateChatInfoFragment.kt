/*
 * Shows and edits the details of a one-to-one conversation, identified by the "vGroupID" fragment
 * argument, and serves as the view half of a presenter pair. onViewCreated builds a
 * PrivateChatInfoPresenter through the app's dependency graph and wires each button to a presenter
 * call. The presenter answers through the View interface methods (refreshUserInfo, refreshTTLInfo,
 * the dialog methods and the call-routing methods) to update the screen. Lifecycle events are
 * forwarded to the presenter. Expiration and burn-on-read timers are picked from bottom sheets
 * whose choices come from config limits and the presenter's current values; the custom entry leads
 * the presenter back to showCustomTTLDialog or showCustomBORDialog.
 */
package com.selrofen.enterprise.chat.privatechat

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lanbetro.SelrofenCore
import com.lanbetro.config.SelrofenConfig
import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.messaging.upload.UploadMessageService
import com.lanbetro.util.CoreUtils
import com.lanbetro.selrofen.SelrofenSession
import com.selrofen.analytics.SelrofenAnalytics
import com.selrofen.bugreporter.Severity
import com.selrofen.bugreporter.SelrofenBugReporter
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BaseActivity
import com.selrofen.enterprise.base.BaseFragment
import com.selrofen.enterprise.calling.CallActivity
import com.selrofen.enterprise.coachmarks.CoachmarksHelper
import com.selrofen.enterprise.convo.helpers.ExpirationDialog
import com.selrofen.enterprise.convo.helpers.TimerType
import com.selrofen.enterprise.di.PrivateChatInfoModule
import com.selrofen.enterprise.dialog.SmartOptionDialogBuilder
import com.selrofen.enterprise.dialog.UserProfileDialogFragment
import com.selrofen.enterprise.settings.PreferenceUtil
import com.selrofen.enterprise.util.BuildUtils
import com.selrofen.enterprise.util.ContextUtils
import com.selrofen.enterprise.util.EXPIRATION_CUSTOM
import com.selrofen.enterprise.util.applyPresence
import com.selrofen.enterprise.util.getShownName
import com.selrofen.enterprise.util.runOnUiThread
import com.selrofen.enterprise.util.setTextEllipse
import com.selrofen.enterprise.util.updateColor
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.util.ViewUtil.addAccessibilityClass
import com.selrofen.enterprise.util.ViewUtil.addTitleAccessibilityHeading
import com.selrofen.enterprise.util.SelrofenEnterpriseUtil
import com.selrofen.enterprise.util.SelrofenUtil
import com.selrofen.enterprise.verification.VerificationActivity
import com.selrofen.enterprise.verification.VerificationFragment
import com.selrofen.enterprise.views.SecureTextInputLayout
import com.selrofen.enterprise.wickrcoachmark.SelrofenCoachmarkDialog
import com.selrofen.enterprise.wickrcoachmark.SelrofenCoachmarkItem
import com.selrofen.enterprise.wickrcoachmark.SelrofenCoachmarkListener
import com.selrofen.status.UserPresence

import kotlinx.android.synthetic.main.bottomsheet_room_info.view.*
import kotlinx.android.synthetic.main.fragment_private_chat_info_new.*
import kotlinx.android.synthetic.main.layout_room_info_bottomsheet_option.view.*

import java.lang.ref.WeakReference
import java.util.ArrayList

import timber.log.Timber

/**
 * Implements three contracts: the presenter's View callbacks, the profile dialog's dismissal
 * handler and the coachmark start and skip hooks. Every presenter call here assumes onViewCreated
 * has already run with the vGroupID argument present.
 */
class PrivateChatInfoFragment : BaseFragment(), PrivateChatInfoPresenter.View,
        UserProfileDialogFragment.UserProfileHandler, CoachmarksHelper {

    /**
     * Assigned only in injectDependencies. In Kotlin, reading a lateinit property before it is
     * assigned throws UninitializedPropertyAccessException, so no listener or lifecycle callback
     * may reach the presenter before onViewCreated.
     */
    private lateinit var presenter: PrivateChatInfoPresenter
    private var toolbarExpanded: Boolean? = null
    /**
     * Rebuilt by updateDefaultExpirationOptions each time the expiration sheet opens, and read
     * only by showExpirationOptions.
     */
    private var defaultExpirationValues = arrayListOf<Long>()
    /**
     * Rebuilt by updateDefaultBorOptions each time the burn-on-read sheet opens, and read only by
     * showBorOptions.
     */
    private var defaultBorValues = arrayListOf<Long>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(
            R.layout.fragment_private_chat_info_new,
            container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        hasToolbarMenu = true

        // The conversation id is mandatory. Without it the let block is skipped and the elvis
        // branch throws, so the screen cannot open. injectDependencies must run first because each
        // later line and listener reaches the presenter.
        arguments?.getString("vGroupID")?.let { vGroupID ->
            injectDependencies(vGroupID)
            presenter.setupSelrofenConvo()
            setupToolbar()

            // The rich profile card setting controls two things: the visibility of the details
            // list and, below, whether the phone row is clickable.
            userDetailsList.visibility = if (SelrofenConfig.isRichProfileCardEnabled()) View.VISIBLE else View.GONE

            if (SelrofenConfig.isRichProfileCardEnabled()) {
                userPhoneNumberLayout?.setOnClickListener {
                    presenter.onPhoneNumberClicked()
                }
                userPhoneNumberLayout?.addAccessibilityClass(Button::class)
            }

            // CompoundButton fires this listener on every change of checked state, including
            // programmatic ones. refreshUserInfo's setChecked(user.isMuted) therefore reaches
            // onUserMuted too whenever it changes the value.
            muteUserSwitch.setOnCheckedChangeListener { _, isChecked ->
                presenter.onUserMuted(isChecked)
            }

            // Tapping anywhere on the row flips the switch, and the flip goes through the switch
            // listener above rather than calling the presenter directly.
            muteUserLayout.setOnClickListener {
                muteUserSwitch.setChecked(!muteUserSwitch.isChecked)
            }

            // Makes accessibility services announce the whole row as a switch bound to
            // muteUserSwitch.
            muteUserLayout.addAccessibilityClass(SwitchCompat::class, muteUserSwitch)

            reportUserButton.setOnClickListener {
                presenter.onReportButtonClicked()
            }

            reportUserButton.addAccessibilityClass(Button::class)

            blockUserButton.setOnClickListener {
                presenter.onBlockButtonClicked()
            }

            blockUserButton.addAccessibilityClass(Button::class)

            securityVerificationLayout.setOnClickListener {
                presenter.onSecurityVerificationButtonClicked()
            }

            securityVerificationLayout.addAccessibilityClass(Button::class)

            editUsernameButton.setOnClickListener {
                onEditNameClicked()
            }

            editUsernameButton.addAccessibilityClass(Button::class)

            // Coach marks are offered on phones only. startCoachMarks also requires the
            // verification row to be visible and the preference flag to be set.
            if (!isTablet) {
                startCoachMarks()
            }

        } ?: throw RuntimeException("vGroupID is missing!!!!")

    }

    /**
     * Builds the expiration choices. It keeps the configured TTLs that are strictly above the
     * current burn-on-read value and no larger than the maximum TTL. It then appends the maximum
     * when the list is non-empty, its last entry is below the maximum and the maximum exceeds the
     * burn-on-read value. Example: available [60, 3600, 86400], maximum 604800, burn-on-read 60.
     * Filtering gives [3600, 86400], and since 86400 < 604800 the result is [3600, 86400, 604800].
     * If filtering leaves nothing, the maximum is not added either.
     */
    private fun updateDefaultExpirationOptions() {
        val defaultTTL = SelrofenConfig.getMaxEnvelopeTTL()
        var ttlValues = SelrofenConfig.getAvailableEnvelopeTTL().toMutableList()
        val currentBor = presenter.currentBor

        //remove the values that are less than or equal bor, or greater than the default TTL
        ttlValues = (ttlValues.filter { it > currentBor  && it <= defaultTTL }).toMutableList()

        // Copies into a fresh list, replacing whatever the previous sheet used.
        defaultExpirationValues = ArrayList(ttlValues)

        if (defaultExpirationValues.isNotEmpty() && defaultExpirationValues.last() < defaultTTL && defaultTTL > currentBor) {
            defaultExpirationValues.add(defaultTTL)
        }
    }

    /**
     * Builds the burn-on-read choices, which must stay below the current expiration. The rule
     * depends on the configured maximum. If it is 0, any value from 0 up to but excluding the
     * expiration is kept. Otherwise only values from 1 up to but excluding the smaller of
     * expiration and maximum are kept, so 0 is dropped. Example: available [0, 10, 60, 3600],
     * expiration 3600, maximum 600. The range 1 until 600 keeps [10, 60], and 600 is appended
     * because 60 < 600 and 600 < 3600.
     */
    private fun updateDefaultBorOptions() {
        val defaultBOR = SelrofenConfig.getMaxBurnOnReadTTL()
        var borValues = SelrofenConfig.getAvailableBurnOnReadTTL().toMutableList()
        val currentExpiration = presenter.currentExpiration

        if (defaultBOR == 0L) {
            // With a maximum of 0, the append check below can never pass, because no kept value is
            // below 0. Example: [0, 10, 60, 3600] with expiration 3600 yields [0, 10, 60] and
            // nothing more.
            borValues = (borValues.filter { defaultBOR <= it && it < currentExpiration }).toMutableList()
        } else {
            // until excludes its upper bound, so a value equal to the expiration or to the maximum
            // is never kept by the filter itself.
            borValues = (borValues.filter { it in 1 until minOf(currentExpiration, defaultBOR) }).toMutableList()
        }

        defaultBorValues = ArrayList(borValues)

        if (defaultBorValues.isNotEmpty() && defaultBorValues.last() < defaultBOR && defaultBOR < currentExpiration) {
            defaultBorValues.add(defaultBOR)
        }
    }

    private fun onMenuItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        android.R.id.home -> {
            activity?.onBackPressed()
            true
        }

        R.id.menu_favorite -> {
            presenter.onFavoriteIconClicked()
            false
        }

        else -> {
            false
        }
    }

    /**
     * Creates a sub-graph from a PrivateChatInfoModule carrying the conversation id and this
     * fragment as the view, and keeps only its presenter.
     */
    private fun injectDependencies(vGroupId: String) {
        presenter = App.appContext.plus(
            PrivateChatInfoModule.create(
                App.appContext,
                vGroupId,
                this
            )
        ).infoPresenter
    }

    /**
     * Starts the screen with the app bar collapsed, without animation, and the call button hidden.
     * Nested scrolling is turned off, and a drag callback refuses touch drags on the bar itself.
     */
    private fun setupToolbar() {
        Timber.d("Creating private chat info menu")
        toolbar.setTitle(R.string.chat_info_contact_details)
        toolbar.addTitleAccessibilityHeading()
        toolbar.setTextEllipse(TextUtils.TruncateAt.MIDDLE)
        ViewUtil.setupToolbarBack(toolbar, activity)
        appbar.setExpanded(false, false)
        callFloatingActionButton.visibility = View.GONE
        scrollView?.isNestedScrollingEnabled = false

        (appbar?.layoutParams as? CoordinatorLayout.LayoutParams)?.run {
            // Reuses the existing behavior when there is one, else creates one. It is assigned
            // back so that a newly created behavior actually takes effect on the layout params.
            val behavior = behavior as? AppBarLayout.Behavior ?: AppBarLayout.Behavior()
            behavior.setDragCallback(ToolbarDragCallback())
            this.behavior = behavior
        }
    }

    /**
     * The view parameter is unused, so this can be bound directly as a click handler.
     */
    private fun onToolbarCallClicked(view: View) {
        onCallStartClicked()
    }

    private fun onAppBarOffsetChanged(appBarLayout: AppBarLayout?, offset: Int) {
        val offsetAlpha = (appBarLayout?.totalScrollRange ?: 0) + offset
        if (offsetAlpha <= 0 && toolbarExpanded != false) {
            toolbarExpanded = false
            toolbar?.updateColor(
                ViewUtil.getAttributeColor(
                    requireContext(),
                    R.attr.header_p2
                ), ViewUtil.getAttributeColor(
                    requireContext(),
                    R.attr.header_p2
                )
            )
            presenter.onToolbarStateChanged(false)
        } else if (offsetAlpha > 0 && toolbarExpanded != true) {
            toolbarExpanded = true
            toolbar.title = null
            toolbar.subtitle = null
            toolbar?.updateColor(Color.WHITE)
            presenter.onToolbarStateChanged(true)
        }
    }

    /**
     * The user argument is ignored. Invalidating the menu makes onPrepareToolbarOptionsMenu
     * re-read presenter.convoUser instead.
     */
    override fun updateToolbarInfo(convoUser: SelrofenUserInterface?) {
        invalidateToolbarMenu()
    }

    override fun onCreateToolbarOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        super.onCreateToolbarOptionsMenu(menu, menuInflater)
        menuInflater.inflate(R.menu.menu_private_chat_info, menu)
    }

    /**
     * Runs on every menu invalidation. The call item is always hidden but still tinted. The
     * favorite star is visible only when a user exists and is not hidden. A null user makes the
     * comparison null == false, which is false, so the star stays hidden.
     */
    override fun onPrepareToolbarOptionsMenu(menu: Menu) {
        super.onPrepareToolbarOptionsMenu(menu)
        val convoUser = presenter.convoUser
        val callItem = menu.findItem(R.id.menu_chat_call)
        val favoriteItem = menu.findItem(R.id.menu_favorite)
        val color = ViewUtil.getAttributeColor(requireContext(), R.attr.header_p2)

        callItem?.run {
            isVisible = false
            icon?.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        }

        val favoriteIcon = if (convoUser?.isStarred == true) R.drawable.star_filled else R.drawable.star_unfilled
        favoriteItem?.isVisible = convoUser?.isHidden == false

        // mutate() gives this item its own drawable state, so the color filter set next does not
        // tint other users of the same drawable resource.
        favoriteItem?.icon = ViewUtil.getDrawable(requireContext(), favoriteIcon).mutate()
        favoriteItem?.icon?.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
    }

    /**
     * Both handled items return true to mark the event consumed; anything else goes to
     * BaseFragment.
     */
    override fun onToolbarOptionsItemSelected(menuItem: MenuItem): Boolean {
        return when (menuItem.itemId) {
            R.id.menu_chat_call -> {
                onCallStartClicked()
                true
            }
            R.id.menu_favorite -> {
                presenter.onFavoriteIconClicked()
                true
            }
            else -> super.onToolbarOptionsItemSelected(menuItem)
        }
    }

    /**
     * Does nothing when config disallows starting calls. Otherwise it checks connectivity before
     * asking the presenter to place the call, and when offline it shows a network error alert with
     * a single OK button that only dismisses.
     */
    private fun onCallStartClicked() {
        if (!SelrofenConfig.canStartCall()) {
            return
        }
        if (App.appContext.networkMonitor.isConnected) {
            presenter.initiateCall()
        } else {
            val title = getString(R.string.dialog_title_network_error)
            val message = getString(R.string.error_meeting_already_ended_or_connectivity_issue)
            showAlert(
                title,
                message,
                false,
                getString(R.string.dialog_button_ok),
                DialogInterface.OnClickListener { dialogInterface, _ ->
                    dialogInterface.dismiss()
                }
            )
        }
    }

    /**
     * onStart, onStop and onResume forward to the presenter after the framework's own handling.
     */
    override fun onStart() {
        super.onStart()
        presenter.onStart()
    }

    override fun onStop() {
        super.onStop()
        presenter.onStop()
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    /**
     * Only the changeMade flag reaches the presenter; serverIDHash is not used.
     */
    override fun onProfileDialogDismissed(
        changeMade: Boolean,
        serverIDHash: String
    ) {
        presenter.onProfileDialogDismissed(changeMade)
    }

    /**
     * Called by the presenter, which decides when deletion is offered. The click goes back to the
     * presenter, which then calls askToDeletePrivateChat.
     */
    override fun setupDeleteButton() {
        deletePrivateChatButton.setOnClickListener {
            presenter.askToDeletePrivateChat()
        }
        deletePrivateChatButton.addAccessibilityClass(Button::class)
    }

    /**
     * isBlocked picks the unblock wording, so the same dialog serves both directions. Only Confirm
     * reaches the presenter's toggleBlockUser; Cancel just dismisses.
     */
    override fun showBlockUserDialog(isBlocked: Boolean) {
        val positiveButtonOnClickListener = DialogInterface.OnClickListener { dialogInterface, _ ->
            presenter.toggleBlockUser()
            dialogInterface.dismiss()
        }

        val negativeButtonOnClickListener = DialogInterface.OnClickListener { dialogInterface, _ ->
            dialogInterface.dismiss()
        }

        var message = getString(R.string.user_profile_block_dialog)
        if (isBlocked) {
            message = getString(R.string.user_profile_unblock_dialog)
        }
        val title = getString(R.string.dialog_title_notice)
        showAlert(
            title,
            message,
            true,
            getString(R.string.button_confirm),
            positiveButtonOnClickListener,
            getString(R.string.button_cancel),
            negativeButtonOnClickListener
        )
    }

    /**
     * Builds one sheet option per entry of the report_reasons string array. Each option logs a
     * reason-specific analytics event and opens the report intent. If no activity can handle the
     * intent, it shows a toast instead.
     */
    override fun showReportSheet(user: SelrofenUserInterface) {
        SelrofenAnalytics.logEvent(getString(R.string.countly_report_button))

        SmartOptionDialogBuilder().apply {
            addTitle(
                R.string.report_user_sheet_title,
                R.attr.primary_1,
                24,
                false
            )
            addDescription(R.string.report_user_description, arrayOf(user.getPrimaryName()), false)
            resources.getStringArray(R.array.report_reasons).forEach { reason ->
                addSubMenuOption(reason) {
                    SelrofenAnalytics.logEvent(getString(R.string.countly_report_reason, reason))
                    val intent = SelrofenUtil.createReportContentIntent(requireContext(), reason, user)
                    if (intent.resolveActivity(requireContext().packageManager) != null) {
                        startActivity(intent)
                    } else {
                        showToast(getString(R.string.no_application_available))
                    }
                }
            }
        }.show(requireActivity())
    }

    /**
     * Does nothing for a null user or for the signed-in user's own entry. Phones open a separate
     * verification activity. Tablets push the fragment with add = false, so it replaces this
     * screen's container content through goToSubScreen.
     */
    override fun launchVerification(convoUser: SelrofenUserInterface?) {
        convoUser?.let { user ->
            if (user.isSelf) return@let

            if (!isTablet) {
                VerificationActivity.startActivity(requireContext(), user.serverIdHash)
            } else {
                goToSubScreen(VerificationFragment.newInstance(user.serverIdHash, true), false)
            }
        }
    }

    /**
     * Posted to the UI thread because the presenter may call it from elsewhere. The click
     * listeners are installed here rather than in onViewCreated, so the timer rows do nothing
     * until the presenter first reports values. Each call replaces the previous listeners.
     */
    override fun refreshTTLInfo(ttl: Long, bor: Long) {
        //set the default ttl and bor labels
        runOnUiThread {
            expirationValue.text = CoreUtils.formatTTLForLabel(context, ttl, true)
            expirationEditLayout.setOnClickListener {
                showExpirationOptions()
            }
            expirationEditLayout.addAccessibilityClass(Button::class)
            borValue.text = CoreUtils.formatTTLForLabel(context, bor, true)
            borEditLayout.setOnClickListener {
                showBorOptions()
            }
            borEditLayout.addAccessibilityClass(Button::class)
        }
    }

    private fun refreshUserCoverHeaderInfo(convoUser: SelrofenUserInterface?) {
        val name = convoUser?.getShownName(requireContext())
        var alias = convoUser?.userAlias
        if (alias == null || alias == convoUser?.primaryName || alias.isBlank()) {
            alias = null
        }

        if (toolbarExpanded == false) {
            toolbar?.title = name
            toolbar?.subtitle = alias
        } else {
            toolbar?.title = null
            toolbar?.subtitle = null
        }

        headerNameTextview?.text = name
        headerAliasTextView?.text = alias

        if (!SelrofenConfig.isRichProfileCardEnabled()) {
            headerAliasTextView?.visibility = if (alias.isNullOrBlank()) View.GONE else View.VISIBLE
        }

        ViewUtil.setupUserCoverImageView(context, userImageViewMain, convoUser)

        if (convoUser?.isBot == true) {
            headerStatus?.visibility = View.VISIBLE
            statusIcon?.setImageResource(R.drawable.ic_bot)
            statusIcon?.imageTintList = null
            statusText?.setText(R.string.bot_profile_card_text)
        } else if (convoUser?.isVerified == true) {
            headerStatus?.visibility = View.VISIBLE
            statusIcon?.setImageResource(R.drawable.ic_security_check)
            statusIcon?.imageTintList = ColorStateList.valueOf(
                ViewUtil.getAttributeColor(
                    requireContext(),
                    R.attr.secondary_1
                )
            )
            statusText?.setText(R.string.verification_verified)
        } else {
            headerStatus?.visibility = View.GONE
        }

        nameTextview?.visibility = View.GONE
        if (!SelrofenConfig.isRichProfileCardEnabled()) {
            aliasTextView?.visibility = View.GONE
        }
        userImageContainer?.visibility = View.GONE
        userNetworkTextview?.apply {
            (layoutParams as? LinearLayout.LayoutParams)?.gravity = Gravity.START
        }

        presenceLayout?.apply {
            (layoutParams as? LinearLayout.LayoutParams)?.gravity = Gravity.START
        }
    }

    /**
     * Fills the section under the profile image. The alias is cleared when it matches the primary
     * name or is blank, so the same text is not shown twice.
     */
    private fun refreshUserSectionHeaderInfo(convoUser: SelrofenUserInterface?, isGuestMode: Boolean) {
        var alias = convoUser?.userAlias
        if (alias == null || alias == convoUser?.primaryName || alias.isBlank()) {
            alias = null
        }

        // Set text views.
        nameTextview?.text = convoUser?.getShownName(requireContext())
        aliasTextView?.text = alias
        if (!SelrofenConfig.isRichProfileCardEnabled()) {
            aliasTextView?.visibility = if (alias.isNullOrBlank()) View.GONE else View.VISIBLE
        }

        // Set OON icon.
        if (convoUser?.isInNetwork == false && !isGuestMode) {
            val icon = ViewUtil.getDrawable(requireContext(), R.drawable.globe)

            nameTextview.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
            nameTextview.compoundDrawablePadding = ContextUtils.toDp(requireContext(), 4)
        } else {
            // Clears any globe left from an earlier refresh of the same view.
            nameTextview.setCompoundDrawables(null, null, null, null)
        }

        // Setup user image.
        userImageContainer?.visibility = View.VISIBLE

        // The verified badge is shown only for a verified non-bot user. Bots get their own badge
        // below.
        if (convoUser?.isVerified == true && convoUser?.isBot == false) {
            verifiedCheckmark.visibility = View.VISIBLE
            verifiedText.visibility = View.VISIBLE
        } else {
            verifiedCheckmark.visibility = View.GONE
            verifiedText.visibility = View.GONE
        }

        if (convoUser?.isBot == true) {
            botIcon.visibility = View.VISIBLE
            botText.visibility = View.VISIBLE
        } else {
            botIcon.visibility = View.GONE
            botText.visibility = View.GONE
        }

        userImageView.bindUserProfile(convoUser, parentFragmentManager, true)

        // Hides the header name and status views and centers the network and presence rows under
        // the image.
        headerNameTextview?.visibility = View.GONE
        if (!SelrofenConfig.isRichProfileCardEnabled()) {
            headerAliasTextView?.visibility = View.GONE
        }
        headerStatus?.visibility = View.GONE

        userNetworkTextview?.apply {
            (layoutParams as? LinearLayout.LayoutParams)?.gravity = Gravity.CENTER
        }
        presenceLayout?.apply {
            (layoutParams as? LinearLayout.LayoutParams)?.gravity = Gravity.CENTER
        }
    }

    /**
     * Returns early when the fragment is not attached, because the getString and requireContext
     * calls below fail without a host. The rest is posted to the UI thread.
     */
    override fun refreshUserInfo(
        convoUser: SelrofenUserInterface?,
        isGuestMode: Boolean
    ) {
        if (!isAdded || isDetached || activity == null) {
            return
        }

        runOnUiThread {
            refreshUserSectionHeaderInfo(convoUser, isGuestMode)

            if (SelrofenConfig.isRichProfileCardEnabled()) {
                setUserEmailID(convoUser)
                setUserPhoneNumber(convoUser)
            }

            // Presence is computed for the current app-clock time. The text also gets the time
            // elapsed since the user's last activity.
            convoUser?.let { user ->
                val now = App.appContext.appClock.currentTime
                val presence = user.getPresenceStatus(now)
                presenceStatusIcon?.applyPresence(presence)
                presenceStatusText?.applyPresence(presence, now - user.lastActivityTime)
                val statusManager =
                    SelrofenSession.getActiveSession()?.userStatusManager
                // The presence row shows only when the user is not offline and the status manager
                // reports no pending changes for this user. A missing session or manager counts as
                // no changes.
                if (presence != UserPresence.OFFLINE &&
                    !(statusManager?.hasChanges(user.serverIdHash) ?: false)
                ) {
                    presenceLayout?.visibility = View.VISIBLE
                } else {
                    presenceLayout?.visibility = View.GONE
                }
                // Because of the switch listener set in onViewCreated, this can call
                // presenter.onUserMuted when the stored value differs from the switch.
                muteUserSwitch?.setChecked(user.isMuted)
                if (user.isBlocked) {
                    blockUserTextview?.text = getString(R.string.profile_card_unblock_user)
                } else {
                    blockUserTextview?.text = getString(R.string.profile_card_block_user)
                }

                // Bots get neither security verification nor blocking.
                if (user.isBot) {
                    securityVerificationLayout?.visibility = View.GONE
                    blockUserButton?.visibility = View.GONE
                } else {
                    securityVerificationLayout?.visibility = View.VISIBLE
                    blockUserButton?.visibility = View.VISIBLE
                }
            } ?: run {
                presenceLayout?.visibility = View.GONE
                securityVerificationLayout?.visibility = View.GONE
            }
            // showNetworkName is always false from here, so setUserNetworkTag's network-name
            // branch is not reached through this call.
            setUserNetworkTag(convoUser, false, isGuestMode)
            invalidateToolbarMenu()
        }
    }

    /**
     * The alias is shown as the email text. The row becomes clickable only when the alias passes
     * isValidEmail, and the click leads the presenter to showEmailApp.
     */
    private fun setUserEmailID(user: SelrofenUserInterface?) {
        user?.let { convoUser ->
            userEmailTextView.text = convoUser.userAlias
            val targetEmail = convoUser.userAlias

            if (SelrofenEnterpriseUtil.isValidEmail(targetEmail)) {
                userEmailLayout.setOnClickListener {
                    presenter.onEmailClicked()
                }
                userEmailLayout.addAccessibilityClass(Button::class)
            }
        }
    }

    /**
     * The row is hidden when either the country code or the number is null or empty. For country
     * code "1" and number "5550100" the text is "+1 5550100". A null user leaves the row
     * untouched.
     */
    private fun setUserPhoneNumber(user: SelrofenUserInterface?) {
        user?.let { convoUser ->
            if (convoUser.phoneNumber.isNullOrEmpty() || convoUser.countryCode.isNullOrEmpty()) {
                userPhoneNumberLayout.visibility = View.GONE
            } else {
                //phone number format is +<country_code> <phone_number>
                val fullPhoneNumber = "+" + convoUser.countryCode + " " + convoUser.phoneNumber
                userPhoneNumberTextView.text = fullPhoneNumber
                userPhoneNumberLayout.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The when takes the first matching branch: a missing or hidden user, a messenger build with
     * an out-of-network user, guest mode, the network name, an in/out-of-network sentence outside
     * enterprise builds, and otherwise hidden.
     */
    private fun setUserNetworkTag(
        convoUser: SelrofenUserInterface?,
        showNetworkName: Boolean,
        isGuestMode: Boolean
    ) {
        when {
            convoUser == null || convoUser.isHidden -> {
                userNetworkTextview?.visibility = View.VISIBLE
                userNetworkTextview?.text = getString(
                    R.string.user_profile_deleted,
                    getString(R.string.selrofen_app_name)
                )
            }

            // convoUser cannot be null here, because the first branch already took the null case.
            BuildUtils.isMessengerBuild() && !convoUser?.isInNetwork!! -> {
                userNetworkTextview?.visibility = View.VISIBLE
                userNetworkTextview?.text =
                    convoUser.getPrimaryName() + getString(R.string.user_profile_is_selrofen_pro_user)
                whatIsSelrofenProTextview.paintFlags =
                    whatIsSelrofenProTextview.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                whatIsSelrofenProTextview.setOnClickListener {
                    val url = getString(R.string.selrofen_pro_learn_url)
                    val i = Intent(Intent.ACTION_VIEW)
                    i.data = Uri.parse(url)
                    // Opens the learn-more link only while attached and when some activity can
                    // handle the view intent.
                    if (null != activity && i.resolveActivity(requireActivity().packageManager) != null) {
                        startActivity(i)
                    }
                }
                whatIsSelrofenProTextview.visibility = View.VISIBLE
            }

            isGuestMode -> {
                userNetworkTextview?.visibility = View.GONE
            }

            !BuildUtils.isEnterpriseBuild() && convoUser?.isInNetwork!! && showNetworkName -> {
                userNetworkTextview?.visibility = View.VISIBLE
                val session = SelrofenSession.getActiveSession()
                // Messenger builds show a fixed network label. Otherwise a blank or missing
                // network name falls back to the app name.
                var networkName = session?.settings?.networkName
                userNetworkTextview?.text =
                    if (SelrofenCore.isMessenger()) {
                        getString(R.string.nav_drawer_header_messenger_network)
                    } else if (networkName.isNullOrBlank()) {
                        getString(R.string.app_name)
                    } else {
                        networkName
                    }
            }

            !BuildUtils.isEnterpriseBuild() -> {
                userNetworkTextview?.visibility = View.VISIBLE
                userNetworkTextview?.text =
                    if (!convoUser?.isInNetwork!!) {
                        getString(R.string.contacts_out_of_network)
                    } else {
                        (convoUser.getPrimaryName() + getString(R.string.user_profile_is) +
                                getString(R.string.user_profile_in_your_network))
                    }
            }

            else -> userNetworkTextview?.visibility = View.GONE
        }
    }

    /**
     * Does nothing without an active session or a call manager.
     */
    override fun askToDeletePrivateChat(vGroupID: String) {
        Timber.i("ask to delete private chat")

        val session = App.appContext.sessionManager.activeSession
        if (session != null) {
            val callManager = session.callManager

            if (callManager != null) {
                // On confirm, the active call is dropped only when it belongs to this same
                // conversation. A progress dialog then covers the wait while UploadMessageService
                // sends the delete message.
                val alertClickListener = DialogInterface.OnClickListener { dialogInterface, _ ->
                    dialogInterface.dismiss()
                    if (callManager.isOnCall() && callManager.getActiveCallInfo()?.vGroupID == vGroupID) {
                        callManager.disconnectFromActiveCall()
                    }
                    Timber.i("delete private chat")
                    showProgressDialog(getString(R.string.dialog_message_deleting))
                    UploadMessageService.sendDeletePrivateChatMessage(requireActivity(), vGroupID, "")
                }

                val negativeButtonOnClickListener = DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() }

                var message = getString(R.string.room_are_you_sure_you_want_to_delete_private_chat)

                // The disconnect warning is added whenever any call is active, even one in another
                // conversation, while the disconnect above applies only to this conversation.
                if (callManager.isOnCall()) {
                    message += " "
                    message += getString(R.string.call_message_disconnect)
                }

                val title = getString(R.string.dialog_title_warning)
                showAlert(
                    title,
                    message,
                    false,
                    getString(R.string.dialog_button_ok),
                    alertClickListener,
                    getString(R.string.dialog_button_cancel),
                    negativeButtonOnClickListener
                )
            }
        }
    }

    /**
     * Shared frame for both timer sheets. updateView fills the inflated container before show. On
     * show, the sheet is forced fully open and its peek height is set to its measured height. Any
     * exception is reported at INFO severity and no sheet appears.
     */
    private fun showBottomSheetDialog(updateView: (View, BottomSheetDialog) -> Unit) {
        try {
            val sheetView = layoutInflater.inflate(R.layout.bottomsheet_room_info, null)
            val mBottomSheetDialog = BottomSheetDialog(requireActivity())
            mBottomSheetDialog.setContentView(sheetView)
            mBottomSheetDialog.setOnShowListener { dialog ->
                val d = dialog as? BottomSheetDialog
                // design_bottom_sheet is the Material library's id for the sheet container inside
                // a BottomSheetDialog.
                d?.findViewById<View>(R.id.design_bottom_sheet)?.let { bottomSheet ->
                    val behavior = BottomSheetBehavior.from(bottomSheet)
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
                    behavior.peekHeight = bottomSheet.measuredHeight
                }
            }
            updateView.invoke(sheetView, mBottomSheetDialog)
            mBottomSheetDialog.show()
        } catch (e: Exception) {
            SelrofenBugReporter.report(e, Severity.INFO)
        }
    }

    /**
     * The choices are recomputed first so they reflect the current burn-on-read value. There is
     * one row per value plus a final custom row with a cog icon. Every row hands its value, or
     * EXPIRATION_CUSTOM, to the presenter and closes the sheet.
     */
    private fun showExpirationOptions() {
        updateDefaultExpirationOptions()
        showBottomSheetDialog { view, dialog ->
            defaultExpirationValues.forEach { value ->
                val itemView = layoutInflater.inflate(R.layout.layout_room_info_bottomsheet_option, null)
                itemView.expirationBorTextView.text = CoreUtils.formatTTLForLabel(view.context, value, true)
                itemView.expirationBorLayout.setOnClickListener {
                    presenter.ttlMessageTimerSelected(value)
                    dialog.dismiss()
                }
                view.root.addView(itemView)
            }
            val itemView = layoutInflater.inflate(R.layout.layout_room_info_bottomsheet_option, null)
            itemView.expirationBorIcon.setImageDrawable(
                ViewUtil.getDrawable(
                    view.context,
                    R.drawable.cog,
                    ViewUtil.getAttributeResID(view.context, R.attr.primary_1)
                )
            )
            itemView.expirationBorTextView.text = getString(R.string.message_timer_custom)
            itemView.expirationBorLayout.setOnClickListener {
                presenter.ttlMessageTimerSelected(EXPIRATION_CUSTOM)
                dialog.dismiss()
            }
            view.root.addView(itemView)
        }
    }

    /**
     * Same layout as the expiration sheet. A value of 0 gets the disabled icon and any other value
     * the burn-on-read icon, followed by the custom row.
     */
    private fun showBorOptions() {
        updateDefaultBorOptions()
        showBottomSheetDialog { view, dialog ->
            defaultBorValues.forEach { value ->
                val itemView = layoutInflater.inflate(R.layout.layout_room_info_bottomsheet_option, null)
                if (value == 0L) {
                    itemView.expirationBorIcon.setImageDrawable(
                        ViewUtil.getDrawable(
                            view.context,
                            R.drawable.disabled,
                            ViewUtil.getAttributeResID(view.context, R.attr.primary_1)
                        )
                    )
                } else {
                    itemView.expirationBorIcon.setImageDrawable(
                        ViewUtil.getDrawable(
                            view.context,
                            R.drawable.bor,
                            ViewUtil.getAttributeResID(view.context, R.attr.primary_1)
                        )
                    )
                }

                itemView.expirationBorTextView.text = CoreUtils.formatTTLForLabel(view.context, value, true)
                itemView.expirationBorLayout.setOnClickListener {
                    presenter.borMessageTimerSelected(value)
                    dialog.dismiss()
                }
                view.root.addView(itemView)
            }
            val itemView = layoutInflater.inflate(R.layout.layout_room_info_bottomsheet_option, null)
            itemView.expirationBorIcon.setImageDrawable(
                ViewUtil.getDrawable(
                    view.context,
                    R.drawable.cog,
                    ViewUtil.getAttributeResID(view.context, R.attr.primary_1)
                )
            )
            itemView.expirationBorTextView.text = getString(R.string.message_timer_custom)
            itemView.expirationBorLayout.setOnClickListener {
                presenter.borMessageTimerSelected(EXPIRATION_CUSTOM)
                dialog.dismiss()
            }
            view.root.addView(itemView)
        }
    }

    /**
     * The dialog asks this callback for its bounds, which come from the presenter's minimum and
     * maximum TTL, and returns the entered seconds to updateConvoTTL. TimerType.TTL tells the
     * dialog which timer it edits.
     */
    override fun showCustomTTLDialog() {
        ExpirationDialog.newInstance().apply {
            setCallback(object: ExpirationDialog.Callback {
                override fun onValueEntered(secondsValue: Long) {
                    presenter.updateConvoTTL(secondsValue)
                }

                override fun getMinimumValueSeconds(): Long {
                    return presenter.getMinimumTTLValue()
                }

                override fun getMaximumValueSeconds(): Long {
                    return presenter.getMaximumTTLValue()
                }

                override fun getTimerType(): TimerType {
                    return TimerType.TTL
                }
            })
            show(parentFragmentManager, "ExpirationDialog")
        }
    }

    /**
     * Mirror of showCustomTTLDialog for burn-on-read: the BOR bounds, updateConvoBOR and
     * TimerType.BOR, under the same fragment tag.
     */
    override fun showCustomBORDialog() {
        ExpirationDialog.newInstance().apply {
            setCallback(object : ExpirationDialog.Callback {
                override fun onValueEntered(secondsValue: Long) {
                    presenter.updateConvoBOR(secondsValue)
                }

                override fun getMinimumValueSeconds(): Long {
                    return presenter.getMinimumBORValue()
                }

                override fun getMaximumValueSeconds(): Long {
                    return presenter.getMaximumBORValue()
                }

                override fun getTimerType(): TimerType {
                    return TimerType.BOR
                }
            })
            show(parentFragmentManager, "ExpirationDialog")
        }
    }

    /**
     * The same title and content format strings serve both invalid-timer messages. Here TTL fills
     * the title, and the content reads TTL, "larger", BOR; showInvalidBORDialog swaps these to
     * BOR, "smaller", TTL.
     */
    override fun showInvalidTTLDialog() {
        var title = getString(R.string.error_message_timer_title)
        title = String.format(title, getString(R.string.error_message_timer_ttl))

        var content = getString(R.string.error_message_timer_content)
        content = String.format(content, getString(R.string.error_message_timer_ttl), getString(R.string.error_message_timer_larger), getString(R.string.error_message_timer_bor))

        showAlert(title, content)
    }

    override fun showInvalidBORDialog() {
        var title = getString(R.string.error_message_timer_title)
        title = String.format(title, getString(R.string.error_message_timer_bor))

        var content = getString(R.string.error_message_timer_content)
        content = String.format(content, getString(R.string.error_message_timer_bor), getString(R.string.error_message_timer_smaller), getString(R.string.error_message_timer_ttl))

        showAlert(title, content)
    }

    /**
     * ACTION_SENDTO with a mailto: URI limits handlers to email apps, and the recipient travels in
     * EXTRA_EMAIL as a one-element array holding the alias. A chooser is shown only when some app
     * resolves the intent.
     */
    override fun showEmailApp(user: SelrofenUserInterface) {
        val intent = Intent(Intent.ACTION_SENDTO)
        intent.data = Uri.parse("mailto:")
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(user.userAlias))

        if (intent.resolveActivity(requireContext().packageManager) != null) {
            startActivity(Intent.createChooser(intent, getString(R.string.dialog_title_select_app)))
        } else {
            showError(getString(R.string.no_application_available))
        }
    }

    /**
     * Builds the number in the same "+<code> <number>" form that setUserPhoneNumber displays.
     * ACTION_DIAL only pre-fills the dialer and does not place the call.
     */
    override fun showDialScreen(user: SelrofenUserInterface) {
        //phone number is in the format +<country_code> <phone_number>
        val fullPhoneNumber = "+" + user.countryCode + " " + user.phoneNumber
        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = Uri.parse("tel:$fullPhoneNumber")
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        if (intent.resolveActivity(requireContext().packageManager) != null) {
            startActivity(Intent.createChooser(intent, getString(R.string.dialog_title_select_app)))
        } else {
            showError(getString(R.string.no_application_available))
        }
    }

    /**
     * Pre-fills the input with the currently shown name and puts the cursor at the end. Edit
     * passes the trimmed text to presenter.setCustomName.
     */
    private fun onEditNameClicked() {
        val alert = AlertDialog.Builder(requireActivity())
        val inflater = requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val alertDialogView = inflater.inflate(R.layout.dialog_text_input, null)

        val text = alertDialogView.findViewById<EditText>(com.selrofen.pro.R.id.text_input)
        val layout = alertDialogView.findViewById<SecureTextInputLayout>(com.selrofen.pro.R.id.text_input_layout)

        text.setSingleLine()
        layout.hint = getString(R.string.user_profile_name_hint)
        text.setText(nameTextview.text.toString())
        text.setSelection(text.text.length)

        alert.setTitle(R.string.dialog_title_edit_user_name)
        alert.setView(alertDialogView)
        alert.setPositiveButton(getString(R.string.dialog_button_edit)) { dialog, which ->
            val newName = text.text.toString().trim()
            presenter.setCustomName(newName)
            dialog.dismiss()
        }
        alert.setNegativeButton(getString(R.string.dialog_button_cancel)) { dialog, which -> dialog.dismiss() }

        val alertDialog = alert.create()
        alertDialog.show()
    }

    /**
     * Ends the whole host activity, not just this fragment.
     */
    override fun finish() {
        requireActivity().finish()
    }

    override fun dismissProgress() {
        dismissProgressDialog()
    }

    override fun openUserProfile(userIdHash: String) {
        Timber.i("view user profile")
    }

    /**
     * Uses the id of this fragment's parent view as the container. When there is no parent view,
     * it only logs. The back stack entry and the fragment tag both use the fragment's class simple
     * name, so Back returns here.
     */
    private fun goToSubScreen(fragment: Fragment, add: Boolean = true) {
        (view?.parent as? View)?.id?.let {
            with(parentFragmentManager.beginTransaction()) {
                setCustomAnimations(
                    R.anim.slide_in_from_right,
                    R.anim.no_animation,
                    R.anim.no_animation,
                    R.anim.slide_out_from_right
                )
                if (add) {
                    add(it, fragment, fragment.javaClass.simpleName)
                } else {
                    replace(it, fragment, fragment.javaClass.simpleName)
                }
                addToBackStack(fragment.javaClass.simpleName)
                commit()
            }
        } ?: Timber.i("Failed to go to ${fragment.javaClass.simpleName}")
    }

    /**
     * Applies the same connectivity guard as onCallStartClicked, then opens the call screen in
     * join mode for the given event.
     */
    override fun routeToOngoingCallScreen(vGroupId: String, eventId: String) {
        if (App.appContext.networkMonitor.isConnected) {
            Timber.i("Routing to ongoing call")
            requireContext().startActivity(
                    CallActivity.intentForJoinCall(
                            requireContext(),
                            vGroupId,
                            eventId
                    )
            )
        } else {
            val title = getString(R.string.dialog_title_network_error)
            val message = getString(R.string.error_meeting_already_ended_or_connectivity_issue)
            showAlert(
                    title,
                    message,
                    false,
                    getString(R.string.dialog_button_ok),
                    DialogInterface.OnClickListener { dialogInterface, _ ->
                        dialogInterface.dismiss()
                    }
            )
        }
    }

    /**
     * Private chats confirm with the other user's name. Rooms with more than one user confirm with
     * the count minus one, so 4 users give 3. A room of one or fewer users starts the call
     * immediately and returns without a dialog.
     */
    override fun routeToNewCallScreen(convo: SelrofenConvoInterface) {
        val title = getString(R.string.dialog_title_are_you_sure)
        val message = if (convo.isPrivateChat) {
            getString(R.string.dialog_message_start_call_warning_private, convo.oneToOneUser.user.primaryName)
        } else {
            if (convo.allUsers.size > 1) {
                getString(R.string.dialog_message_start_call_warning_room, convo.allUsers.size - 1)
            } else {
                Timber.i("Routing user to call screen")
                requireContext().startActivity(
                        CallActivity.intentForNewCall(
                                requireContext(),
                                convo.vGroupID
                        )
                )
                return
            }
        }
        val yesString = getString(R.string.button_yes)
        val positiveButtonOnClickListener = DialogInterface.OnClickListener { dialog, which ->
            Timber.i("Routing user to call screen")
            requireContext().startActivity(
                    CallActivity.intentForNewCall(
                            requireContext(),
                            convo.vGroupID
                    )
            )
        }

        // Cancelling only logs an analytics event.
        val negativeButtonOnClickListener = DialogInterface.OnClickListener { dialog, which ->
            SelrofenAnalytics.logEvent(getString(R.string.countly_start_call_canceled))
        }

        showAlertDialog(title, message, true, yesString, positiveButtonOnClickListener, null, negativeButtonOnClickListener)
    }

    override fun showCallAlertDialog(title: String, message: String) {
        showAlertDialog(title, message)
    }

    override fun showCallProgressDialog(message: String?) {
        showProgressDialog(message)
    }

    override fun hideCallProgressDialog() {
        dismissProgressDialog()
    }

    override fun showJoinActiveCallDialog(vGroupId: String, eventId: String) {
        Timber.i("Showing call select dialog")
        val textView = TextView(context)
        textView.text = getString(R.string.call_message_one_call_per_room_exists)
        textView.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        textView.textSize = 16f
        textView.setTypeface(null, 1) // bold
        textView.setPadding(50, 50, 50, 0)

        // options doubles as the lookup table: setItems reports an index, and options[which] maps
        // it back to the string id, so the two lists must keep the same order.
        val options = listOf(R.string.call_message_join_convo_call, R.string.button_cancel)
        val items = options.map { mOption ->
            context?.getString(mOption)
        }.toTypedArray()
        AlertDialog.Builder(requireContext()).apply {
            setCustomTitle(textView)
            setItems(items) { dialog, which ->
                when (options[which]) {
                    R.string.call_message_join_convo_call -> {
                        Timber.i("User opted to join existing call")
                        routeToOngoingCallScreen(vGroupId, eventId)
                    }
                    else -> {
                    }
                }
                dialog.dismiss()
            }
        }.show()
    }

    override fun showSelrofenUpgradeDialog() {
        alertDialogSelrofenUpgrade()
    }

    /**
     * Shows the verification coach mark once. The preference is cleared before the dialog is
     * shown, and only when the verification row is visible, which refreshUserInfo hides for bots
     * and missing users.
     */
    override fun startCoachMarks() {
        // Coachmarks.
        if (
            PreferenceUtil.shouldShowUserProfileCoachMarks(requireContext()) &&
            securityVerificationLayout?.visibility == View.VISIBLE
        ) {
            PreferenceUtil.setShouldShowUserProfileCoachMarks(requireContext(), false)
            // The WeakReference lets the coachmark item point at the row without keeping the view
            // alive.
            val list = listOf(
                SelrofenCoachmarkItem.DirectItem(
                    WeakReference(securityVerificationLayout),
                    getString(R.string.coachmarks_security_verification_title),
                    getString(R.string.coachmarks_security_verification_message),
                    ViewUtil.getAttributeColor(requireContext(), R.attr.primary_7),
                    false,
                    SelrofenCoachmarkItem.ArrowDirection.UP_OR_DOWN,
                    true
                )
            )
            val coachmarkDialogFragment = SelrofenCoachmarkDialog(list).apply {
                listener = (
                    object : SelrofenCoachmarkListener {
                        override fun onSkipPressed() {
                            super.onSkipPressed()
                            skipCoachMarks()
                        }
                    }
                )
            }
            coachmarkDialogFragment.show(childFragmentManager, "SelrofenCoachmarkDialog")
        }
    }

    /**
     * Clears the preference again, then shows the skip notice only when the host activity is a
     * BaseActivity.
     */
    override fun skipCoachMarks() {
        activity?.run {
            PreferenceUtil.setShouldShowUserProfileCoachMarks(this, false)
            if (this is BaseActivity) {
                showAlert(
                    getString(R.string.coachmarks_skip_title),
                    getString(R.string.coachmarks_skip_message)
                )
            }
        }
    }

    /**
     * Returning false from canDrag stops the user from dragging the collapsed app bar open by
     * touching it.
     */
    private inner class ToolbarDragCallback : AppBarLayout.Behavior.DragCallback() {
        override fun canDrag(appBarLayout: AppBarLayout): Boolean = false
    }

}
