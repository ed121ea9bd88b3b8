/*
 * Shows one contact's profile card, either as a dialog or embedded as a subscreen, for the user
 * whose server ID hash arrives in the arguments. onCreate loads that user and starts a status
 * refresh. The view is then painted by a set of setter methods that read the user and update the
 * views, and those setters run again whenever a refresh result, a profile event or a local edit
 * arrives. Favorite, block and rename actions change the user, save or back it up, and set
 * hasChanged. hasChanged is reported to the host's ProfileDialogCallback when the screen is left.
 * Profile events are observed only between onStart and onStop, and contact backup events only
 * while the fragment is subscribed to App's event bus.
 */
package com.selrofen.enterprise.dialog

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Paint
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager

import com.lanbetro.config.VerificationMode
import com.lanbetro.config.SelrofenConfig
import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.selrofen.SelrofenContactMan
import com.lanbetro.selrofen.SelrofenSession
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.analytics.SelrofenAnalytics
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BaseActivity
import com.selrofen.enterprise.base.BaseDialogFragment
import com.selrofen.enterprise.chat.ConversationActivity
import com.selrofen.enterprise.coachmarks.CoachmarksHelper
import com.selrofen.enterprise.customviews.SelrofenUserImageView
import com.selrofen.enterprise.dashboard.DashboardListActivity
import com.selrofen.enterprise.dashboard.DashboardPresenter
import com.selrofen.enterprise.settings.PreferenceUtil
import com.selrofen.enterprise.status.UserStatusManagementActivity
import com.selrofen.enterprise.util.BuildUtils
import com.selrofen.enterprise.util.ContextUtils
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.util.SelrofenEnterpriseUtil
import com.selrofen.enterprise.util.SelrofenUtil
import com.selrofen.enterprise.util.applyPresence
import com.selrofen.enterprise.util.getShownName
import com.selrofen.enterprise.util.isGuestMode
import com.selrofen.enterprise.util.setDefaultAnimation
import com.selrofen.enterprise.verification.VerificationActivity
import com.selrofen.enterprise.verification.VerificationFragment
import com.selrofen.enterprise.views.SecureTextInputLayout
import com.selrofen.enterprise.wickrcoachmark.SelrofenCoachmarkDialog
import com.selrofen.enterprise.wickrcoachmark.SelrofenCoachmarkItem
import com.selrofen.enterprise.wickrcoachmark.SelrofenCoachmarkListener
import com.selrofen.networking.requests.RefreshUserProfileService
import com.selrofen.session.Session
import com.selrofen.session.SessionManager
import com.selrofen.status.UserPresence

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable

import java.lang.ref.WeakReference

import org.greenrobot.eventbus.Subscribe

import timber.log.Timber

class UserProfileDialogFragment : BaseDialogFragment(), CoachmarksHelper {

    companion object {
        /**
         * Argument keys; newInstance writes them and onCreate reads them back.
         */
        private const val EXTRA_SERVERIDHASH = "serverIDHash"
        private const val ARGS_IS_SUBSCREEN = "isSubScreen"
        private const val ENABLE_VERIFICATION_STATUS_TEXT = false

        /**
         * Arguments are attached only for a non-empty hash. An empty hash leaves the fragment with
         * no bundle, so onCreate then reads an empty hash and throws.
         */
        fun newInstance(serverIDHash: String, isSubScreen: Boolean = false): UserProfileDialogFragment {
            val instance = UserProfileDialogFragment()

            if (!TextUtils.isEmpty(serverIDHash)) {
                val bundle = Bundle()
                bundle.putString(EXTRA_SERVERIDHASH, serverIDHash)
                bundle.putBoolean(ARGS_IS_SUBSCREEN, isSubScreen)
                instance.arguments = bundle
            }

            return instance
        }

        /**
         * Returns false only when there is no fragment manager. It returns true even when a
         * profile dialog is already showing, in which case nothing new is shown. The lookup tag
         * (the class's simple name) and the show tag are the same string, so repeated calls cannot
         * stack dialogs.
         */
        fun showDialog(serverIdHash: String, fragmentManager: FragmentManager?): Boolean {
            if (fragmentManager == null) {
                return false
            }

            val existingDialog = fragmentManager.findFragmentByTag(UserProfileDialogFragment::class.simpleName)
            if (existingDialog == null) {
                val dialog = newInstance(serverIdHash)
                dialog.show(fragmentManager, "UserProfileDialogFragment")
            }
            return true
        }
    }

    /**
     * The host activity implements this, and onAttach picks it up. It learns whether anything
     * changed and for which user.
     */
    interface ProfileDialogCallback {
        fun onProfileDialogDismissed(changeMade: Boolean, serverIdHash: String)
    }

    /**
     * Lazy, so the application-wide session manager is read only on first use (guest mode checks).
     */
    private val sessionManager: SessionManager by lazy {
        App.appContext.sessionManager
    }

    /**
     * Set in onAttach only when the host implements ProfileDialogCallback; otherwise leaving the
     * screen reports nothing.
     */
    private var callback: ProfileDialogCallback? = null
    private var user: SelrofenUserInterface? = null
    /**
     * Turned true by any edit, a refresh that returned users, or a matching profile event. It is
     * never reset, and onLeavingScreen passes it to the callback.
     */
    private var hasChanged = false
    /**
     * Non-null only when hosted by DashboardListActivity; launchChat then opens the conversation
     * inside the dashboard instead of starting it separately.
     */
    private var dashboardListPresenter: DashboardPresenter? = null
    /**
     * Replaced in every onStart, because a disposed CompositeDisposable immediately disposes
     * anything added to it afterwards.
     */
    private var bag = CompositeDisposable()
    /**
     * Chooses whether verification opens as an in-place fragment or as a separate activity.
     */
    private var isSubScreen = false

    interface UserProfileHandler {
        fun openUserProfile(userIdHash: String)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val arguments = arguments
        // getBoolean falls back to false when the key is missing, and a missing bundle also yields
        // false.
        val serverIdHash: String = arguments?.getString(EXTRA_SERVERIDHASH).orEmpty()
        isSubScreen = arguments?.getBoolean(ARGS_IS_SUBSCREEN) ?: false

        if (TextUtils.isEmpty(serverIdHash)) {
            throw IllegalArgumentException("Must provide valid EXTRA_SERVERIDHASH")
        }

        // Every later method reads this user. refreshUser then starts an asynchronous status
        // refresh whose result may arrive before the view exists, which its visibility check
        // handles.
        user = SelrofenUser.getUserWithServerIDHash(serverIdHash)
        refreshUser()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The view is inflated without attaching it; the dialog or container attaches it.
        return inflater.inflate(R.layout.dialog_user_profile_new, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val userDetailsList = requireView().findViewById<LinearLayout>(R.id.userDetailsList)
        // The details list (email and phone rows) appears only with the rich profile card. The
        // same expression is repeated in every repaint path.
        userDetailsList.visibility = if (SelrofenConfig.isRichProfileCardEnabled()) View.VISIBLE else View.GONE

        // The menu must be inflated before refreshUserOptions runs, because it calls
        // updateToolbarMenu, which looks up the favorite item.
        setupToolbarMenu()
        setUserProfileImage()
        setUserProfileName()
        setUserEmail()
        setUserPhoneNumber()
        setUserNetworkTag()
        refreshUserOptions()

        requireView().findViewById<Toolbar>(R.id.toolbar).setTitle(R.string.profile_card_toolbar_title)
        ViewUtil.addTitleAccessibilityHeading(requireView().findViewById<Toolbar>(R.id.toolbar))
        // As a dialog, dismissing triggers onDismiss, which runs onLeavingScreen. Embedded, there
        // is no dialog, so onLeavingScreen is called directly before going back.
        ViewUtil.setupToolbarBack(requireView().findViewById<Toolbar>(R.id.toolbar)) {
            if (dialog != null) {
                dialog?.dismiss()
            } else {
                onLeavingScreen()
                activity?.onBackPressed()
            }
        }

        // The safe calls let layouts without these views skip the listener instead of failing.
        requireView().findViewById<RelativeLayout>(R.id.editUsernameButton)?.setOnClickListener { onEditNameClicked() }
        requireView().findViewById<Button>(R.id.manageUserButton).setOnClickListener { onStatusAlertButtonClicked() }
        requireView().findViewById<ConstraintLayout>(R.id.startConvoLayout)?.setOnClickListener { onMessageIconClicked() }
        requireView().findViewById<ConstraintLayout>(R.id.securityVerificationLayout)?.setOnClickListener { onKeyVerificationIconClicked() }
        requireView().findViewById<RelativeLayout>(R.id.reportLayout).setOnClickListener { onReportClicked() }
        requireView().findViewById<RelativeLayout>(R.id.blockLayout).setOnClickListener { onBlockIconClicked() }
        if (SelrofenConfig.isRichProfileCardEnabled()) {
            // The phone row is clickable only with the rich card, matching the details list's
            // visibility.
            requireView().findViewById<ConstraintLayout>(R.id.userPhoneNumberLayout)?.setOnClickListener { onPhoneNumberClicked() }
        }

        // Bots never get the verified badge here and show the bot marker instead.
        // refreshVerifiedText re-evaluates the badge on every resume.
        if (user!!.isVerified() && !user!!.isBot()) {
            requireView().findViewById<TextView>(R.id.verifiedText).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.verifiedCheckmark).visibility = View.VISIBLE
        }
        if (user!!.isBot()) {
            requireView().findViewById<TextView>(R.id.botText).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.botIcon).visibility = View.VISIBLE
        }

        // startCoachMarks clears this preference before showing the marks, so they appear once per
        // install of the preference.
        if (PreferenceUtil.shouldShowUserProfileCoachMarks(requireContext())) {
            startCoachMarks()
        }
    }

    private fun setupToolbarMenu() {
        Timber.d("Creating user profile menu")
        requireView().findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.menu_profile_dialog)
        requireView().findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener(::onMenuItemSelected)
    }

    /**
     * Favorite toggles the star and returns false; home goes back and returns true. Any other item
     * is left unhandled.
     */
    private fun onMenuItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_favorite -> {
                onFavoriteIconClicked()
                false
            }
            android.R.id.home -> {
                activity?.onBackPressed()
                true
            }
            else -> false
        }
    }

    /**
     * The star icon follows the starred state, and a null user counts as not starred. The favorite
     * item is visible only when isHidden() is exactly false, so it is also hidden for a null user.
     */
    private fun updateToolbarMenu() {
        val menu = requireView().findViewById<Toolbar>(R.id.toolbar).menu ?: return
        val menuItem = menu.findItem(R.id.menu_favorite)

        if (user?.getIsStarred() == true) {
            menuItem?.icon = context?.getDrawable(R.drawable.star_filled)
        } else {
            menuItem?.icon = context?.getDrawable(R.drawable.star_unfilled)
        }
        menuItem?.icon?.let {
            // mutate() gives this icon its own drawable state, so the tint does not spread to
            // other uses of the same star resource.
            it.mutate()
            it.setColorFilter(ViewUtil.getAttributeColor(requireContext(), R.attr.header_p2), PorterDuff.Mode.SRC_ATOP)
        }
        menuItem?.isVisible = user?.isHidden() == false
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Both links are optional and taken from the hosting context's type.
        if (context is ProfileDialogCallback) {
            callback = context
        }

        if (context is DashboardListActivity) {
            dashboardListPresenter = context.presenter
        }
        // This is paired with App.unsubscribe in onLeavingScreen and in onDetach.
        App.subscribe(this)
    }

    override fun onDetach() {
        App.unsubscribe(this)
        super.onDetach()
    }

    /**
     * Dismissal covers back, outside touches and explicit dismiss() calls, so all of them report
     * through onLeavingScreen.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onLeavingScreen()
    }

    /**
     * Posts any pending contact backup and reports hasChanged for this user to the host. It can
     * run from onDismiss or from the embedded back path.
     */
    private fun onLeavingScreen() {
        val selrofenSession: Session? = SelrofenSession.getActiveSession()
        selrofenSession?.contactManager?.postBackupIfNeeded()
        callback?.onProfileDialogDismissed(hasChanged, user!!.serverIdHash)
        App.unsubscribe(this)
    }

    override fun onStart() {
        super.onStart()
        bag = CompositeDisposable()
        // Events carry a server ID hash, and only those matching this user repaint. They are
        // observed on the main thread because the handler touches views.
        val userImageDisposable = RefreshUserProfileService.userProfileEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (user!!.serverIdHash == it) {
                    hasChanged = true
                    setUserProfileImage()
                    setUserProfileName()
                    setUserNetworkTag()
                    refreshUserOptions()
                    requireView().findViewById<LinearLayout>(R.id.userDetailsList).visibility = if (SelrofenConfig.isRichProfileCardEnabled()) View.VISIBLE else View.GONE
                    setUserEmail()
                    setUserPhoneNumber()
                }
            }
        bag.add(userImageDisposable)
    }

    override fun onStop() {
        super.onStop()
        // Stops profile events while the fragment is not visible; onStart creates a fresh bag.
        bag.dispose()
    }

    private fun setUserProfileImage() {
        val userImageView = requireView().findViewById<SelrofenUserImageView>(R.id.userImageView)
        userImageView.bindUserProfile(user, null, true)
        // Outside production builds, tapping the avatar forces a profile refresh, and the
        // resulting event repaints the card through onStart's subscription.
        if (!BuildUtils.isProductionVariant()) {
            requireView().findViewById<SelrofenUserImageView>(R.id.userImageView)
                .setOnClickListener {
                    RefreshUserProfileService.refreshUserProfile(requireContext(), user!!, true)
                }
        }
    }

    private fun setUserProfileName() {
        user?.let {
            requireView().findViewById<TextView>(R.id.userProfileName).text = it.getShownName(requireContext())
            requireView().findViewById<TextView>(R.id.userProfileAlias).text = it.userAlias
            // The alias line shows only when the rich card is off and the primary name differs
            // from the alias ignoring case. For example, primary "Ann" with alias "ann" hides it,
            // while primary "Ann" with alias "ann.lee" shows it.
            requireView().findViewById<TextView>(R.id.userProfileAlias).visibility =
                    if (SelrofenConfig.isRichProfileCardEnabled() || it.primaryName.equals(
                            it.userAlias,
                            true
                        )
                    ) View.GONE else View.VISIBLE
            // Out-of-network users get a globe before their name, except in guest mode. The else
            // branch clears any globe left from an earlier repaint.
            if (!it.isInNetwork && !sessionManager.isGuestMode()) {
                val selrofenGlobeDrawable = ViewUtil.getDrawable(
                    requireContext(),
                    R.drawable.globe
                )
                requireView().findViewById<TextView>(R.id.userProfileName).setCompoundDrawablesWithIntrinsicBounds(
                    selrofenGlobeDrawable,
                    null,
                    null,
                    null
                )
                // 4 dp gap between the globe and the name text.
                requireView().findViewById<TextView>(R.id.userProfileName).compoundDrawablePadding =
                    ContextUtils.toDp(requireContext(), 4)
            } else {
                requireView().findViewById<TextView>(R.id.userProfileName)
                    .setCompoundDrawables(null, null, null, null)
            }
        }
    }

    private fun setUserEmail() {
        user?.let {
            // The alias is shown as the email text. The row becomes clickable only when it parses
            // as a valid email.
            requireView().findViewById<TextView>(R.id.userEmailAlias).text = it.userAlias
            val userEmail = it.userAlias
            if (SelrofenEnterpriseUtil.isValidEmail(userEmail)) {
                requireView().findViewById<ConstraintLayout>(R.id.userEmailLayout).setOnClickListener { onEmailClicked() }
            }
        }
    }

    private fun setUserPhoneNumber() {
        user?.let {
            val phoneNumberValue = it.getPhoneNumber()
            val countryCodeValue = it.getCountryCode()
            // The row hides when either part is null or empty. Otherwise it reads "+<code>
            // <number>"; for example, code "44" and number "123" give "+44 123".
            if (phoneNumberValue.isNullOrEmpty() || countryCodeValue.isNullOrEmpty()) {
                requireView().findViewById<ConstraintLayout>(R.id.userPhoneNumberLayout).visibility = View.GONE
            } else {
                val phoneNumber = "+${it.getCountryCode()} ${it.getPhoneNumber()}"
                requireView().findViewById<TextView>(R.id.userPhoneNumberTextView).text = phoneNumber
                requireView().findViewById<ConstraintLayout>(R.id.userPhoneNumberLayout).visibility = View.VISIBLE
            }
        }
    }

    private fun setUserNetworkTag() {
        user?.let {
            // The order of the branches decides the tag. A hidden (deleted) user wins over
            // everything, then an out-of-network user in a messenger build, then guest mode (no
            // tag), then a plain out-of-network user. An in-network user gets "name + is + in your
            // network".
            if (it.isHidden()) {
                requireView().findViewById<TextView>(R.id.userProfileNetworkTag).text =
                    getString(R.string.user_profile_deleted, getString(R.string.selrofen_app_name))
                requireView().findViewById<TextView>(R.id.userProfileNetworkTag).visibility = View.VISIBLE
            } else if (BuildUtils.isMessengerBuild() && !it.isInNetwork()) {
                requireView().findViewById<TextView>(R.id.userProfileNetworkTag).text =
                    it.primaryName + getString(R.string.user_profile_is_selrofen_pro_user)
                val whatIsSelrofenText = requireView().findViewById<TextView>(R.id.whatIsSelrofenProText)
                // OR-ing in the underline flag keeps the view's existing paint flags.
                whatIsSelrofenText.paintFlags = whatIsSelrofenText.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                requireView().findViewById<TextView>(R.id.userProfileNetworkTag).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.whatIsSelrofenProText).setOnClickListener {
                    val url = getString(R.string.selrofen_pro_learn_url)
                    val i = Intent(Intent.ACTION_VIEW)
                    i.data = Uri.parse(url)
                    activity?.let {
                        // Starting only when some activity resolves the intent avoids
                        // ActivityNotFoundException when no browser is installed.
                        if (i.resolveActivity(requireActivity().packageManager) != null) {
                            startActivity(i)
                        }
                    }
                }
                requireView().findViewById<TextView>(R.id.whatIsSelrofenProText).visibility = View.VISIBLE
            } else if (sessionManager.isGuestMode()) {
                requireView().findViewById<TextView>(R.id.userProfileNetworkTag).visibility = View.GONE
            } else if (!it.isInNetwork()) {
                requireView().findViewById<TextView>(R.id.userProfileNetworkTag).text = getString(
                    R.string.contacts_out_of_network
                )
                requireView().findViewById<TextView>(R.id.userProfileNetworkTag).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.userProfileNetworkTag).text =
                    it.primaryName + getString(R.string.user_profile_is) + getString(R.string.user_profile_in_your_network)
                requireView().findViewById<TextView>(R.id.userProfileNetworkTag).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Prompts for a display name prefilled with the primary name. Confirming sets or clears the
     * custom name and then repaints every section of the card.
     */
    private fun onEditNameClicked() {
        val dialog = AlertDialog.Builder(requireActivity())
        val inflater = requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.dialog_text_input, null)
        val editText = view.findViewById<EditText>(com.selrofen.pro.R.id.text_input)
        val textInputLayout = view.findViewById<SecureTextInputLayout>(com.selrofen.pro.R.id.text_input_layout)
        editText.setSingleLine()
        textInputLayout.hint = getString(R.string.user_profile_name_hint)
        editText.setText(user!!.getPrimaryName())
        // Places the cursor after the prefilled name.
        editText.setSelection(editText.text.length)
        dialog.setTitle(R.string.dialog_title_edit_user_name)
            .setView(view)
            .setPositiveButton(
                getString(R.string.dialog_button_edit)
            ) { di, _ ->
                val typed = editText.text.toString().trim { it <= ' ' }
                // An empty entry, or one equal to the user name or alias, clears the custom name
                // instead of storing a duplicate. For example, typing the alias exactly stores
                // null.
                if (!TextUtils.isEmpty(typed)) {
                    when (typed) {
                        user!!.getUserName(), user!!.getUserAlias() -> user!!.setCustomName(null)
                        else -> user!!.setCustomName(typed)
                    }
                } else {
                    user!!.setCustomName(null)
                }
                setUserProfileImage()
                setUserNetworkTag()
                setUserProfileName()
                requireView().findViewById<LinearLayout>(R.id.userDetailsList).visibility = if (!SelrofenConfig.isRichProfileCardEnabled()) View.GONE else View.VISIBLE
                setUserEmail()
                setUserPhoneNumber()

                hasChanged = true
                di.dismiss()
            }.setNegativeButton(
                getString(
                    R.string.dialog_button_cancel
                )
            ) { di, _ -> di.dismiss() }

        val alert = dialog.create()
        alert.show()
    }

    private fun onMessageIconClicked() {
        launchChat(user)
    }

    private fun onEmailClicked() {
        user?.let {
            val emailIntent = Intent(Intent.ACTION_SENDTO)
            // A "mailto:" ACTION_SENDTO limits the chooser to email apps. The address goes in
            // EXTRA_EMAIL as a one-element array.
            emailIntent.data = Uri.parse("mailto:")
            emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(it.userAlias))
            if (emailIntent.resolveActivity(requireContext().packageManager) != null) {
                startActivity(
                    Intent.createChooser(
                        emailIntent,
                        getString(R.string.dialog_title_select_app)
                    )
                )
            } else {
                // Without a matching app, an error is shown instead of starting the chooser.
                showError(getString(R.string.no_application_available))
            }
        }
    }

    private fun onPhoneNumberClicked() {
        user?.let {
            // Built the same way as the displayed number. ACTION_DIAL only fills in the dialer; it
            // does not place the call.
            val phoneNumber = "+${it.getCountryCode()} ${it.getPhoneNumber()}"
            val phoneCallIntent = Intent(Intent.ACTION_DIAL)
            phoneCallIntent.data = Uri.parse("tel:$phoneNumber")
            phoneCallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (phoneCallIntent.resolveActivity(requireContext().packageManager) != null) {
                startActivity(
                    Intent.createChooser(
                        phoneCallIntent,
                        getString(R.string.dialog_title_select_app)
                    )
                )
            } else {
                showError(getString(R.string.no_application_available))
            }
        }
    }

    private fun onKeyVerificationIconClicked() {
        launchVerification(user)
    }

    private fun onStatusAlertButtonClicked() {
        // Dismissing first runs onLeavingScreen before the status management screen opens.
        dismiss()
        startActivity(Intent(context, UserStatusManagementActivity::class.java))
    }

    /**
     * Starring a blocked user unblocks them first. The change is saved and backed up, and then the
     * star icon and options are repainted.
     */
    private fun onFavoriteIconClicked() {
        if (user!!.isBlocked) user!!.isBlocked = false
        user!!.setIsStarred(!user!!.getIsStarred())
        user!!.save()
        SelrofenSession.getActiveSession()?.contactManager?.postBackupIfNeeded()
        refreshUserOptions()
        hasChanged = true
    }

    /**
     * Logs the tap and then offers one option per entry in the report_reasons array. Picking a
     * reason logs it and opens the report content screen for this user.
     */
    private fun onReportClicked() {
        val eventReportButtonClicked = getString(R.string.countly_report_button)
        SelrofenAnalytics.logEvent(eventReportButtonClicked)

        val builder = SmartOptionDialogBuilder()
        builder.addTitle(
            R.string.report_user_sheet_title,
            R.attr.primary_1,
            24, false
        )
        // The user's primary name is passed as the description's format argument.
        builder.addDescription(R.string.report_user_description, arrayOf<Any>(user!!.primaryName), false)
        val reasons = resources.getStringArray(R.array.report_reasons)
        for (reason in reasons) {
            builder.addSubMenuOption(reason) {
                val eventReportReason = getString(R.string.countly_report_reason, reason)
                SelrofenAnalytics.logEvent(eventReportReason)

                // New Report Content Screen
                val intent: Intent = SelrofenUtil.createReportContentIntent(requireContext(), reason, user!!)
                if (intent.resolveActivity(requireContext().packageManager) != null) {
                    startActivity(intent)
                } else {
                    showToast(getString(R.string.no_application_available))
                }
            }
        }
        builder.show(requireActivity())
    }

    /**
     * Asks for confirmation with an unblock or block message matching the current state.
     * Confirming also clears any star, so a user is never both blocked and starred.
     */
    private fun onBlockIconClicked() {
        val dialog = AlertDialog.Builder(requireActivity())
        dialog.setTitle(R.string.dialog_title_notice)
        if (user!!.isBlocked) {
            dialog.setMessage(R.string.user_profile_unblock_dialog)
        } else {
            dialog.setMessage(R.string.user_profile_block_dialog)
        }
        dialog.setPositiveButton(
            getString(R.string.button_confirm)
        ) { di, _ ->
            if (user!!.getIsStarred()) user!!.setIsStarred(false)
            // Toggles the block, but a bot always ends unblocked. Unblocked non-bot gives true,
            // blocked gives false, and an unblocked bot gives false.
            user!!.isBlocked = !user!!.isBlocked && !user!!.isBot
            user!!.save()
            SelrofenSession.getActiveSession()?.contactManager?.postBackupIfNeeded()
            refreshUserOptions()
            hasChanged = true
            di.dismiss()
        }.setNegativeButton(
            getString(
                R.string.dialog_button_cancel
            )
        ) { di, _ -> di.dismiss() }

        val alert = dialog.create()
        alert.show()
    }

    /**
     * Shows the action rows, presence and manage button that fit the user's current state. It also
     * refreshes the favorite icon.
     */
    private fun refreshUserOptions() {
        updateToolbarMenu()

        if (user!!.isBlocked()) {
            requireView().findViewById<TextView>(R.id.blockUserTextview).text = getString(R.string.profile_card_unblock_user)
        } else {
            requireView().findViewById<TextView>(R.id.blockUserTextview).text = getString(R.string.profile_card_block_user)
        }

        // A hidden user gets no chat, verification, block, presence or manage controls. Returning
        // early skips the presence work below.
        if (user!!.isHidden) {
            requireView().findViewById<ConstraintLayout>(R.id.startConvoLayout)?.visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.securityVerificationLayout)?.visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.blockLayout).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.presenceLayout).visibility = View.GONE
            requireView().findViewById<Button>(R.id.manageUserButton).visibility = View.GONE
            return
        }

        if (user!!.isBot()) {
            requireView().findViewById<RelativeLayout>(R.id.blockLayout).visibility = View.GONE
        }

        // The verification row disappears when verification is off app-wide or the user is a bot.
        if (SelrofenConfig.getVerificationMode() == VerificationMode.NONE || user!!.isBot()) {
            requireView().findViewById<ConstraintLayout>(R.id.securityVerificationLayout)?.visibility = View.GONE
        }

        // Presence is judged at the app clock's current time. The text also gets the time elapsed
        // since the user's last activity.
        val time = App.appContext.appClock.currentTime
        val presence = user!!.getPresenceStatus(time)
        requireView().findViewById<ImageView>(R.id.presenceStatusIcon).applyPresence(presence)
        requireView().findViewById<TextView>(R.id.presenceStatusText).applyPresence(
            presence,
            time - user!!.lastActivityTime
        )

        // Pending status changes for this user replace the presence line with the manage button.
        if (SelrofenSession.getActiveSession() != null && SelrofenSession.getActiveSession()!!.userStatusManager.hasChanges(user!!.serverIdHash)) {
            requireView().findViewById<LinearLayout>(R.id.presenceLayout).visibility = View.GONE
            requireView().findViewById<Button>(R.id.manageUserButton).visibility = View.VISIBLE
        } else {
            requireView().findViewById<Button>(R.id.manageUserButton).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.presenceLayout).visibility = View.VISIBLE
        }

        // Checked last, so offline hides presence even when the branch above made it visible.
        if (presence == UserPresence.OFFLINE) {
            requireView().findViewById<LinearLayout>(R.id.presenceLayout).visibility = View.GONE
        }
    }

    /**
     * Does nothing for the signed-in user themself. As a subscreen, it replaces this fragment
     * inside its parent container and adds a back stack entry. Otherwise, or when the parent has
     * no usable id, it opens VerificationActivity with the hash under "userHash".
     */
    private fun launchVerification(user: SelrofenUserInterface?) {
        if (user != null && !user.isSelf) {
            if (isSubScreen) {
                val view = getView()?.parent as? View
                val fragmentContainerId = view?.id

                if (fragmentContainerId != null) {
                    val verificationFragment =
                        VerificationFragment.newInstance(user.serverIdHash, true)

                    fragmentManager
                        ?.beginTransaction()
                        ?.setDefaultAnimation(isTablet)
                        ?.replace(
                            fragmentContainerId,
                            verificationFragment,
                            verificationFragment.javaClass.simpleName
                        )
                        ?.addToBackStack(verificationFragment.javaClass.simpleName)
                        ?.commit()
                    // Returning here prevents the activity from also opening.
                    return
                }
            }

            val intent = Intent(context, VerificationActivity::class.java)
            intent.putExtra("userHash", user.serverIdHash)
            startActivity(intent)
            // The slide animation applies to the activity transition just started.
            activity?.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_from_left)
        }
    }

    private fun launchChat(user: SelrofenUserInterface?) {
        if (dashboardListPresenter != null) {
            // Inside the dashboard, the new conversation's id is shown by the presenter and this
            // card closes. Elsewhere, the conversation opens directly.
            ConversationActivity.startConvoCallback(requireContext(), user!!) { convoId ->
                dashboardListPresenter!!.showConversation(convoId)
                dismiss()
            }
        } else {
            ConversationActivity.startConvo(requireContext(), user!!, true)
        }
    }

    /**
     * An EventBus subscriber that receives events only while registered through App.subscribe. A
     * contact backup download may change this user, so it is refreshed.
     */
    @Subscribe
    fun onContactBackupDownloaded(event: SelrofenContactMan.ContactBackupEvent) {
        refreshUser()
    }

    /**
     * Refreshes only this user. The callback is posted to the main looper because it touches
     * views.
     */
    private fun refreshUser() {
        SelrofenSession.getActiveSession()?.userStatusManager?.refreshUsers(
            listOf(user!!),
            false,
            true
        ) { refreshedUsers ->
            Handler(Looper.getMainLooper()).post {
                // Any returned user counts as a change to report, even if the card is not
                // repainted.
                if (refreshedUsers.isNotEmpty()) {
                    hasChanged = true
                }

                // check if dialog is showing
                if (isVisible) {
                    setUserProfileImage()
                    setUserProfileName()
                    requireView().findViewById<LinearLayout>(R.id.userDetailsList).visibility = if (SelrofenConfig.isRichProfileCardEnabled()) View.VISIBLE else View.GONE
                    setUserEmail()
                    setUserPhoneNumber()
                    setUserNetworkTag()
                    refreshUserOptions()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the badge reflects isVerified after returning from another
        // screen such as verification.
        refreshVerifiedText()
    }

    private fun refreshVerifiedText() {
        if (user!!.isVerified()) {
            requireView().findViewById<TextView>(R.id.verifiedText).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.verifiedCheckmark).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.verifiedText).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.verifiedCheckmark).visibility = View.GONE
        }
    }

    /**
     * Builds the coach mark list. The security verification item is added only when that row is
     * visible, so the list can be empty.
     */
    private fun startSelrofenCoachmark() {
        val coachmarkItems = mutableListOf<SelrofenCoachmarkItem>().apply {
            val messageTint = ViewUtil.getAttributeColor(requireContext(), R.attr.primary_7)
            requireView().findViewById<ConstraintLayout>(R.id.securityVerificationLayout)?.let {
                if (it.visibility == View.VISIBLE) {
                    val title = getString(R.string.coachmarks_security_verification_title)
                    val message = getString(R.string.coachmarks_security_verification_message)
                    add(
                        SelrofenCoachmarkItem.ActionItem(
                            title,
                            message,
                            messageTint,
                            false,
                            SelrofenCoachmarkItem.ArrowDirection.UP_OR_DOWN,
                            true
                        ) { setupView ->
                            view?.postDelayed({
                                // The 300 ms delay lets layout settle before the row is handed
                                // over. Without a view, the item gets an empty WeakReference
                                // instead.
                                setupView.invoke(WeakReference<View>(view?.findViewById<ConstraintLayout>(
                                    R.id.securityVerificationLayout)))
                            }, 300) ?: setupView.invoke(WeakReference<View>(null))
                        }
                    )
                }
            }
        }

        // Shown as a child of this fragment, so it follows this fragment's lifecycle. Skipping
        // routes to skipCoachMarks.
        SelrofenCoachmarkDialog(coachmarkItems).apply {
            listener = object : SelrofenCoachmarkListener {
                override fun onSkipPressed() {
                    this@UserProfileDialogFragment.skipCoachMarks()
                }
            }
        }.show(childFragmentManager, SelrofenCoachmarkDialog::class.java.simpleName)
    }

    override fun startCoachMarks() {
        // The preference is cleared before showing, so an interrupted walkthrough does not repeat.
        PreferenceUtil.setShouldShowUserProfileCoachMarks(requireContext(), false)
        startSelrofenCoachmark()
    }

    /**
     * Clears the preference and, when the host is a BaseActivity, tells the user the marks were
     * skipped.
     */
    override fun skipCoachMarks() {
        val context = activity
        context?.let {
            PreferenceUtil.setShouldShowUserProfileCoachMarks(it, false)
            if (it is BaseActivity) {
                it.showAlert(
                    title = getString(R.string.coachmarks_skip_title),
                    message = getString(R.string.coachmarks_skip_message)
                )
            }
        }
    }

    /**
     * On phones the card fills the screen; on tablets it keeps the base class's minimum dialog
     * width.
     */
    override val useFullScreenOnPhone: Boolean
        get() = true

    override val useTabletDialogMinWidth: Boolean
        get() = true
}
