/*
 * Builds the support settings screen from the support preferences XML. It shows or hides each
 * entry by product flavor, device config, guest or SSO session state and whether storage keys are
 * cached, then wires click handlers that open web pages, dialogs or activities. Terminate account
 * and leave network both go through a warning dialog, then a password dialog checked locally. A
 * correct password shows a progress dialog and starts a service request; a wrong one feeds the
 * lockout counter. Results come back as EventBus events, received only between onStart and onStop,
 * which dismiss the progress dialog and then show the outcome or reset the app.
 */
package com.selrofen.enterprise.settings

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.preference.Preference
import com.lanbetro.SelrofenCore
import com.lanbetro.networking.requests.NetworkManagementService
import com.lanbetro.networking.requests.RegistrationService
import com.lanbetro.registration.RegistrationDetails
import com.lanbetro.util.LockoutUtil
import com.lanbetro.selrofen.SelrofenFileCache
import com.lanbetro.selrofen.SelrofenSession
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.analytics.SelrofenAnalytics
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BaseActivity
import com.selrofen.enterprise.base.dialog.AlertDialogFragment
import com.selrofen.enterprise.closeAccount.CloseAccountActivity
import com.selrofen.enterprise.dialog.OpenSourceLicensesDialog
import com.selrofen.enterprise.dialog.PasswordInputDialogFragment
import com.selrofen.enterprise.logs.LogManagementActivity
import com.selrofen.enterprise.util.AppResetReason
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.util.SelrofenEnterpriseUtil
import com.selrofen.enterprise.util.isGuestMode
import com.selrofen.session.PasswordAuth
import com.selrofen.session.SessionManager
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber

/**
 * Preference screen for support, legal and account-removal actions; newInstance creates it with no
 * arguments, and all setup happens in onCreatePreferences.
 */
class SupportFragment :
    BaseSettingsFragment() {

    /** Private Members **/
    private val sessionManager: SessionManager by lazy { App.appContext.sessionManager }
    /**
     * Set by onLeaveNetworkEvent after it dismisses the progress dialog; the next onStart
     * dismisses the progress dialog once more and clears the flag.
     */
    private var pendingDismiss = false
    /**
     * Filled with the self user's alias inside the password callbacks just before it is used;
     * being lateinit, reading it before any password was entered throws.
     */
    private lateinit var userEmail: String

    /** Private View Objects **/
    private val restartTourPref: Preference by lazy {
        findPreference(getString(R.string.pref_key_restart_guided_tour))!!
    }
    private val faqPref: Preference by lazy {
        findPreference(getString(R.string.pref_key_faq))!!
    }

    private val privacyPolicyPref: Preference by lazy {
        findPreference(getString(R.string.pref_key_privacy_policy))!!
    }

    private val complianceNetworkPref: Preference by lazy {
        findPreference(getString(R.string.pref_key_compliance_network))!!
    }

    private val legalPref: Preference by lazy {
        findPreference(getString(R.string.pref_key_legal))!!
    }

    private val supportSitePref: Preference by lazy {
        findPreference(getString(R.string.pref_key_support_site))!!
    }

    private val logManagementPref: Preference by lazy {
        findPreference(getString(R.string.pref_key_manage_logs))!!
    }

    private val terminateAccountPref: Preference by lazy {
        findPreference(getString(R.string.pref_key_terminate_account))!!
    }

    private val leaveNetworkPref: Preference by lazy {
        findPreference(getString(R.string.pref_key_leave_network))!!
    }

    private val resetDevicePref: Preference by lazy {
        findPreference(getString(R.string.pref_key_reset_device))!!
    }

    private val closeAccountPref: Preference by lazy {
        findPreference(getString(R.string.pref_key_close_account))!!
    }

    companion object {
        @JvmStatic
        fun newInstance(): SupportFragment {
            return SupportFragment()
        }
    }

    /**
     * Inflates the screen, then decides each entry's visibility and listener in turn; every
     * listener returns true so the click counts as handled.
     */
    override fun onCreatePreferences(savedInstance: Bundle?, rootKey: String?) {
        // With no active session the method returns before inflating, leaving an empty screen with
        // no listeners.
        if (SelrofenSession.getActiveSession() == null) return
        setPreferencesFromResource(R.xml.support, rootKey)

        // Guests never see the restart-tour entry.
        restartTourPref.isVisible = !sessionManager.isGuestMode()
        // Turns the data retention modal off and sets every listed coach mark flag back to true,
        // then finishes the host activity.
        restartTourPref.setOnPreferenceClickListener { _ ->
            PreferenceUtil.setShowDataRetentionModal(requireContext(), false)
            PreferenceUtil.setShouldShowCoachMarksTutorial(requireContext(), true)
            PreferenceUtil.setShouldShowContactsScreenCoachMarks(requireContext(), true)
            PreferenceUtil.setShouldShowReactionMessageCoachMarks(requireContext(), true)
            PreferenceUtil.setShouldShowUserProfileCoachMarks(requireContext(), true)
            PreferenceUtil.setShouldShowVerificationCoachMarks(requireContext(), true)
            PreferenceUtil.setShouldShowMyAccountCoachMarks(requireContext(), true)
            PreferenceUtil.setShouldShowPinnedFilesCoachMarks(requireContext(), true)
            PreferenceUtil.setShouldShowTranslationCoachMark(requireContext(), true)
            PreferenceUtil.setShouldShowCoachMarks(requireContext(), R.string.pref_key_call_modes_coachmarks, true)
            PreferenceUtil.setShouldShowCoachMarks(requireContext(), R.string.pref_key_call_audio_mode_coachmarks, true)
            PreferenceUtil.setShouldShowCoachMarks(requireContext(), R.string.pref_key_caller_list_coachmarks, true)
            PreferenceUtil.setShouldShowCoachMarks(requireContext(), R.string.pref_key_bot_mods_coachmarks, true)
            PreferenceUtil.setShouldShowCoachMarks(requireContext(), R.string.pref_key_external_member_coachmarks, true)
            requireActivity().finish()
            true
        }

        // Enterprise builds hide the FAQ entry and attach no listener to it.
        if (SelrofenCore.isEnterprise()) {
            faqPref.isVisible = false
        } else {
            faqPref.setOnPreferenceClickListener { _ ->
                val url = getString(R.string.faq_url)
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                // If no installed app can handle ACTION_VIEW for the URL, the click does nothing
                // instead of throwing ActivityNotFoundException; the same guard is used for every
                // web link here.
                if (intent.resolveActivity(requireActivity().packageManager) != null) {
                    startActivity(intent)
                }
                true
            }
        }

        if (SelrofenCore.isEnterprise()) {
            privacyPolicyPref.isVisible = false
        } else {
            privacyPolicyPref.setOnPreferenceClickListener { _ ->
                val url = getString(R.string.aws_selrofen_privacy_policy_url)
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                if (intent.resolveActivity(requireActivity().packageManager) != null) {
                    startActivity(intent)
                    // The analytics event is logged only when a browser was found and the page was
                    // actually started.
                    val clickedEvent = getString(R.string.countly_privacy_policy_clicked)
                    SelrofenAnalytics.logEvent(clickedEvent)
                }
                true
            }
        }

        val config = SelrofenCore.getDeviceConfig()
        // Shown only when a device config exists and it enables the compliance bot; otherwise the
        // entry is hidden.
        if (config.exists() && config.isComplianceBotEnabled()) {
            complianceNetworkPref.setOnPreferenceClickListener { _ ->
                val url = getString(R.string.registration_enterprise_config_compliance_url)
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                if (intent.resolveActivity(requireActivity().packageManager) != null) {
                    startActivity(intent)
                }
                true
            }
        } else {
            complianceNetworkPref.isVisible = false
        }

        legalPref.setOnPreferenceClickListener { _ ->
            val dialog = OpenSourceLicensesDialog.newInstance()
            // Shown on the child fragment manager, so the dialog is tied to this fragment's
            // lifecycle.
            dialog.show(childFragmentManager, "OpenSourceLicensesDialog")
            true
        }

        if (SelrofenCore.isEnterprise()) {
            supportSitePref.isVisible = false
        } else {
            supportSitePref.setOnPreferenceClickListener { _ ->
                val url = getString(R.string.support_url)
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                if (intent.resolveActivity(requireActivity().packageManager) != null) {
                    startActivity(intent)
                }
                true
            }
        }

        logManagementPref.setOnPreferenceClickListener { _ ->
            val activity = requireActivity()
            val target = Intent(requireContext(), LogManagementActivity::class.java)
            // Replaces this fragment's arguments with an empty bundle before the log screen
            // starts.
            arguments = bundleOf()
            activity.startActivity(target)
            true
        }

        // Shown only in the messenger flavor with cached storage keys. The leave-network entry
        // below requires a non-messenger flavor, so at most one of the two is ever visible.
        if (SelrofenCore.isMessenger() &&
            SelrofenFileCache.areStorageKeysCached(requireActivity())
        ) {
            val terminateTitle = terminateAccountPref.title.toString()
            val spannableText = SpannableString(terminateTitle)
            // The span runs from index 0 to the full length with flags 0, so the whole title is
            // tinted with the theme's utility_1 color; the same pattern is used for each
            // destructive entry below.
            spannableText.setSpan(
                ForegroundColorSpan(ViewUtil.getAttributeColor(requireContext(), R.attr.utility_1)),
                0,
                spannableText.length,
                0
            )
            terminateAccountPref.title = spannableText
            // Click flow: warning dialog, then on Terminate a password dialog, then a local
            // password check inside its callback.
            terminateAccountPref.setOnPreferenceClickListener { _ ->
                val onTerminateClicked = DialogInterface.OnClickListener { _, _ ->
                    val passwordInputDialogFragment = PasswordInputDialogFragment.newInstance()
                    passwordInputDialogFragment.setCallback(object :
                        PasswordInputDialogFragment.Callback {
                        override fun onPasswordEntered(password: String) {
                            // The check is made locally by the session manager; no network call
                            // happens until the password passes.
                            val isValidPassword = App.appContext.sessionManager.authenticateUserLocal(
                                PasswordAuth(
                                    password
                                )
                            )
                            if (isValidPassword) {
                                showProgress(getString(R.string.dialog_message_terminating_account))
                                // The self alias becomes the username and the entered password is
                                // sent with sync and terminate flags set. The outcome arrives
                                // later as a RegistrationService.Event in onTerminateAccountEvent,
                                // which dismisses the progress dialog shown here.
                                userEmail = SelrofenUser.getSelfUser().userAlias
                                val details = RegistrationDetails.Builder()
                                    .setUsername(userEmail)
                                    .setPassword(password)
                                    .setSync(true)
                                    .setTerminateAccount(true)
                                    .useDebugTag(false)
                                    .build()
                                RegistrationService.registerUser(requireContext(), details)
                            } else {
                                userEmail = SelrofenUser.getSelfUser().userAlias
                                // The counter is raised before the limit check, so the current
                                // wrong attempt already counts toward the lockout.
                                LockoutUtil.incrementFailedLoginAttempt(userEmail)
                                if (LockoutUtil.isMaxFailedLoginAttemptsReached(userEmail)) {
                                    SelrofenEnterpriseUtil.showAccountLockedDialog(activity as BaseActivity)
                                } else {
                                    val remainingAttempts =
                                        LockoutUtil.getRemainingFailedAttempts(userEmail)
                                    // Example: with 2 attempts left, the attempts-left dialog
                                    // shows 2; with 5 left, only the generic invalid-password
                                    // error appears.
                                    if (remainingAttempts <= 3L) {
                                        SelrofenEnterpriseUtil.showLockoutAttemptsLeftDialog(
                                            activity as AppCompatActivity,
                                            remainingAttempts.toInt()
                                        )
                                    } else {
                                        val errorDialog = AlertDialogFragment.newInstance(
                                            getString(R.string.dialog_title_error),
                                            getString(R.string.error_invalid_password)
                                        )
                                        errorDialog.show(requireActivity().supportFragmentManager, "AlertDialogFragment")
                                    }
                                }
                            }
                        }
                    })
                    passwordInputDialogFragment.show(requireActivity().supportFragmentManager, "PasswordInputDialogFragment")
                }

                // Cancel only closes the warning dialog; nothing else changes.
                val onCancel = DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                }

                val prompt = AlertDialogFragment.newInstance(
                    getString(R.string.dialog_title_warning),
                    getString(R.string.msg_terminate_account)
                )
                prompt.setPositiveButtonText(getString(R.string.dialog_button_terminate))
                prompt.setPositiveButtonListener(onTerminateClicked)
                prompt.setNegativeButtonText(getString(R.string.dialog_button_cancel))
                prompt.setNegativeButtonListener(onCancel)
                prompt.show(requireActivity().supportFragmentManager, "AlertDialogFragment")
                true
            }
        } else {
            terminateAccountPref.isVisible = false
        }

        // Shown only outside the enterprise and messenger flavors, and only when storage keys are
        // cached.
        if (!SelrofenCore.isEnterprise() &&
            !SelrofenCore.isMessenger() &&
            SelrofenFileCache.areStorageKeysCached(requireActivity())
        ) {
            val leaveNetworkTitle = leaveNetworkPref.title.toString()
            val spannableText = SpannableString(leaveNetworkTitle)
            spannableText.setSpan(
                ForegroundColorSpan(ViewUtil.getAttributeColor(requireContext(), R.attr.utility_1)),
                0,
                spannableText.length,
                0
            )
            leaveNetworkPref.title = spannableText
            leaveNetworkPref.setOnPreferenceClickListener { _ ->
                val onLeaveNetworkClicked = DialogInterface.OnClickListener { _, _ ->
                    val passwordInputDialogFragment = PasswordInputDialogFragment.newInstance()
                    passwordInputDialogFragment.setCallback(object :
                        PasswordInputDialogFragment.Callback {
                        override fun onPasswordEntered(password: String) {
                            val isValidPassword = sessionManager.authenticateUserLocal(
                                PasswordAuth(
                                    password
                                )
                            )
                            if (isValidPassword) {
                                showProgress(getString(R.string.dialog_message_leaving_network))
                                // The result comes back as a NetworkManagementService.Event
                                // handled by onLeaveNetworkEvent; the nullable context is passed
                                // as is.
                                NetworkManagementService.leaveNetwork(context)
                            } else {
                                // Wrong passwords take the same lockout path as terminate account:
                                // count the attempt, then show the locked, attempts-left or
                                // generic error dialog.
                                userEmail = SelrofenUser.getSelfUser().userAlias
                                LockoutUtil.incrementFailedLoginAttempt(userEmail)
                                if (LockoutUtil.isMaxFailedLoginAttemptsReached(userEmail)) {
                                    SelrofenEnterpriseUtil.showAccountLockedDialog(activity as BaseActivity)
                                } else {
                                    val remainingAttempts =
                                        LockoutUtil.getRemainingFailedAttempts(userEmail)
                                    if (remainingAttempts <= 3L) {
                                        SelrofenEnterpriseUtil.showLockoutAttemptsLeftDialog(
                                            activity as AppCompatActivity,
                                            remainingAttempts.toInt()
                                        )
                                    } else {
                                        val errorDialog = AlertDialogFragment.newInstance(
                                            getString(R.string.dialog_title_error),
                                            getString(R.string.error_invalid_password)
                                        )
                                        errorDialog.show(requireActivity().supportFragmentManager, "AlertDialogFragment")
                                    }
                                }
                            }
                        }
                    })
                    passwordInputDialogFragment.show(requireActivity().supportFragmentManager, "PasswordInputDialogFragment")
                }

                val onCancel = DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                }

                val prompt = AlertDialogFragment.newInstance(
                    getString(R.string.dialog_title_warning),
                    getString(R.string.msg_leave_network)
                )
                prompt.setPositiveButtonText(getString(R.string.dialog_button_leave))
                prompt.setPositiveButtonListener(onLeaveNetworkClicked)
                prompt.setNegativeButtonText(getString(R.string.dialog_button_cancel))
                prompt.setNegativeButtonListener(onCancel)
                prompt.show(requireActivity().supportFragmentManager, "AlertDialogFragment")
                true
            }
        } else {
            leaveNetworkPref.isVisible = false
        }

        // The reset entry has no visibility condition and is tinted the same way as the other
        // destructive entries.
        val resetDeviceTitle = resetDevicePref.title.toString()
        val spannableText = SpannableString(resetDeviceTitle)
        spannableText.setSpan(
            ForegroundColorSpan(ViewUtil.getAttributeColor(requireContext(), R.attr.utility_1)),
            0,
            spannableText.length,
            0
        )
        resetDevicePref.title = spannableText
        resetDevicePref.setOnPreferenceClickListener { _ ->
            val onResetClicked = DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
                (requireContext().applicationContext as App).resetApp(AppResetReason.USER_RESET, true, true)
            }

            val session = sessionManager.activeSession
            // Example: an active SSO session picks the SSO restore message; a null session or a
            // non-SSO session picks the plain signed-in message.
            val message =
                if (session != null && session.isSSO) {
                    R.string.dialog_message_restore_application_signed_in_sso
                } else {
                    R.string.dialog_message_restore_application_signed_in
                }
            val prompt = AlertDialogFragment.newInstance(
                getString(R.string.pref_title_reset_device),
                getString(message),
                false
            )
            prompt.setPositiveButtonText(getString(R.string.dialog_button_reset))
            prompt.setPositiveButtonListener(onResetClicked)
            prompt.setNegativeButtonText(getString(R.string.dialog_button_cancel))
            prompt.setNegativeButtonListener { dialog, _ -> dialog.dismiss() }
            // Unlike the account dialogs, this prompt uses the child fragment manager.
            prompt.show(childFragmentManager, "AlertDialogFragment")
            true
        }

        // shown for signed-in non-SSO users and for guests
        closeAccountPref.isVisible = sessionManager.activeSession?.isSSO == false ||
                sessionManager.isGuestMode()
        // For the visibility above, a null session gives null == false, which is false, so without
        // a session the entry shows only in guest mode; an SSO session hides it unless guest mode
        // holds.
        val closeAccountTitle = closeAccountPref.title.toString()
        val spannableCloseAccountText = SpannableString(closeAccountTitle)
        spannableCloseAccountText.setSpan(
            ForegroundColorSpan(ViewUtil.getAttributeColor(requireContext(), R.attr.utility_1)),
            0,
            spannableCloseAccountText.length,
            0
        )
        closeAccountPref.title = spannableCloseAccountText
        // Opens the close-account screen after clearing this fragment's arguments, the same way
        // the log entry does.
        closeAccountPref.setOnPreferenceClickListener { _ ->
            val activity = requireActivity()
            val target = Intent(requireContext(), CloseAccountActivity::class.java)
            arguments = bundleOf()
            activity.startActivity(target)
            true
        }
    }

    /**
     * Registers for bus events, sets the action bar title and, when a network event set
     * pendingDismiss, dismisses the progress dialog again.
     */
    override fun onStart() {
        super.onStart()
        // Paired with unsubscribe in onStop, so both event handlers run only while the fragment is
        // started.
        App.subscribe(this)
        (activity as BaseActivity?)?.supportActionBar?.setTitle(
            getString(R.string.settings_title_support))
        if (pendingDismiss) {
            dismissProgress()
            pendingDismiss = false
        }
    }

    override fun onStop() {
        super.onStop()
        App.unsubscribe(this)
    }

    /**
     * We should receive this event if the user terminates their account
     */
    @Subscribe
    fun onTerminateAccountEvent(event: RegistrationService.Event) {
        // Registration events without the terminate flag are ignored, so other registration
        // results never touch this screen.
        if (event.details.isTerminateAccount) {
            dismissProgress()
            // Dialog work is posted to the UI thread, since the bus handler can run on whichever
            // thread posted the event.
            requireActivity().runOnUiThread {
                val onDismissed: DialogInterface.OnClickListener
                val message: String
                val title: String
                if (event.success) {
                    // On success, pressing OK resets the app with USER_TERMINATED_ACCOUNT and then
                    // logs out.
                    onDismissed = DialogInterface.OnClickListener { dialog, _ ->
                        dialog.dismiss()
                        (requireContext().applicationContext as App).resetApp(AppResetReason.USER_TERMINATED_ACCOUNT)
                        SelrofenEnterpriseUtil.logout(context)
                    }
                    title = getString(R.string.dialog_title_success)
                    // Both branches show event.errorMessage as the dialog body; only the title and
                    // the OK action differ.
                    message = event.errorMessage
                } else {
                    onDismissed = DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
                    title = getString(R.string.dialog_title_error)
                    message = event.errorMessage
                }
                val prompt = AlertDialogFragment.newInstance(
                    title,
                    message
                )
                prompt.setPositiveButtonText(getString(R.string.dialog_button_ok))
                prompt.setPositiveButtonListener(onDismissed)
                prompt.show(requireActivity().supportFragmentManager, "AlertDialogFragment")
            }
        }
    }

    /**
     * We should receive this event if the user leaves the network
     */
    @Subscribe
    fun onLeaveNetworkEvent(event: NetworkManagementService.Event) {
        // Dismisses progress at once and marks pendingDismiss so the next onStart dismisses again.
        dismissProgress()
        pendingDismiss = true
        if (event.opType == NetworkManagementService.OpTypes.JOIN_NETWORK) {
            // On success the app is reset with USER_LEFT_NETWORK and then restarted.
            if (event.success) {
                (requireContext().applicationContext as App).resetApp(AppResetReason.USER_LEFT_NETWORK)
                (requireContext().applicationContext as App).restartApp()
            } else {
                // The API code's text is logged, or the literal "null" when the event has no code.
                Timber.e("Failed to leave network: %s", event.apiCode?.toString(App.appContext.context) ?: "null")
                activity?.runOnUiThread {
                    // The dialog shows only while the fragment still has an activity; with no API
                    // code its message falls back to the generic network error string.
                    if (activity != null) {
                        AlertDialog.Builder(requireActivity())
                            .setTitle(getString(R.string.dialog_title_network_error))
                            .setMessage(event.apiCode?.toString(requireActivity())
                                ?: getString(R.string.api_error_network))
                            .setPositiveButton(R.string.dialog_button_ok) { dialog, _ ->
                                dialog.dismiss() }
                            .show()
                    }
                }
            }
        }
    }
}
