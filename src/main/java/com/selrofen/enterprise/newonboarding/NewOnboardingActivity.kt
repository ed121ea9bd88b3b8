/*
 * Hosts the onboarding screens in one container. It turns NewOnboardingViewModel's queued
 * navigation events into fragment transactions, dialogs, browser or SSO launches, or the jump to
 * the dashboard. The first screen comes from the launch intent's extras; later ones come from
 * events read off the view model state while the activity is started. Each batch is passed back
 * for consuming after it is handled. Screens are tagged and stacked by class name, which
 * navigateBack relies on to find a target, and the SSO result returns to the view model through
 * onActivityResult.
 */
package com.selrofen.enterprise.newonboarding

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.InvalidSessionActivity
import com.selrofen.enterprise.dashboard.DashboardActivity
import com.selrofen.enterprise.newonboarding.ato.OnboardingATOFragment
import com.selrofen.enterprise.newonboarding.checkemail.OnboardingCheckEmailFragment
import com.selrofen.enterprise.newonboarding.createpassword.OnboardingCreatePasswordFragment
import com.selrofen.enterprise.newonboarding.existingemail.OnboardingExistingEmailFragment
import com.selrofen.enterprise.newonboarding.forgotpassword.OnboardingForgotPasswordFragment
import com.selrofen.enterprise.newonboarding.getwickr.OnboardingGetSelrofenFragment
import com.selrofen.enterprise.newonboarding.invitecode.OnboardingInviteCodeFragment
import com.selrofen.enterprise.newonboarding.joinnetwork.OnboardingJoinNetworkFragment
import com.selrofen.enterprise.newonboarding.mrk.OnboardingMRKFragment
import com.selrofen.enterprise.newonboarding.qrcode.OnboardingQRCodeFragment
import com.selrofen.enterprise.newonboarding.recovercode.OnboardingRecoverCodeFragment
import com.selrofen.enterprise.newonboarding.resetmrk.ContinueWithoutTransferringFragment
import com.selrofen.enterprise.newonboarding.ssocompany.OnboardingSSOCompanyFragment
import com.selrofen.enterprise.newonboarding.ssoemail.OnboardingSSOEmailFragment
import com.selrofen.enterprise.newonboarding.syncing.OnboardingSyncingFragment
import com.selrofen.enterprise.newonboarding.welcome.OnboardingWelcomeFragment
import com.selrofen.enterprise.util.SelrofenEnterpriseUtil
import com.selrofen.registration.model.PasswordRequirements
import kotlinx.coroutines.launch
import timber.log.Timber
import com.selrofen.enterprise.newonboarding.guestuserinfo.OnboardingGuestUserInfoFragment

/**
 * Host of the new onboarding screens. The screens share NewOnboardingViewModel; the navigation
 * events they raise are queued in its state, carried out here and then consumed.
 */
class NewOnboardingActivity : InvalidSessionActivity() {

    companion object {
        /**
         * Intent extra keys, read once in onCreate to choose and fill in the first screen.
         */
        private const val EXTRA_START_SCREEN = "NewOnboardingStartScreen"
        private const val EXTRA_EMAIL = "NewOnboardingEmail"
        private const val EXTRA_NETWORK_ID = "NewOnboardingNetworkID"
        private const val EXTRA_NETWORK_NAME = "NewOnboardingNetworkName"

        /**
         * Start-screen codes. Any other value, including a missing extra, opens the welcome
         * screen.
         */
        private const val START_WELCOME = 0
        private const val START_JOIN_NETWORK = 1
        private const val START_FORGOT_PASSWORD = 2

        /**
         * Request code that routes the SSO activity's result back to the view model.
         */
        private const val REQUEST_SSO_AUTHENTICATION = 4100

        /**
         * Opens onboarding on the welcome screen.
         */
        fun getIntent(context: Context): Intent = Intent(context, NewOnboardingActivity::class.java)

        /**
         * A signed in user with a pending network invite picks the network to join.
         */
        fun intentForJoinNetwork(context: Context, email: String, currentNetworkID: String?, currentNetwork: String?): Intent =
            getIntent(context).apply {
                // The network ID and name may be null; onCreate turns missing values into empty
                // strings.
                putExtra(EXTRA_START_SCREEN, START_JOIN_NETWORK)
                putExtra(EXTRA_EMAIL, email)
                putExtra(EXTRA_NETWORK_ID, currentNetworkID)
                putExtra(EXTRA_NETWORK_NAME, currentNetwork)
            }

        /**
         * Starts the reset of a forgotten password for the given email.
         */
        fun intentForForgotPassword(context: Context, email: String): Intent =
            getIntent(context).apply {
                putExtra(EXTRA_START_SCREEN, START_FORGOT_PASSWORD)
                putExtra(EXTRA_EMAIL, email)
            }
    }

    /**
     * Scoped to this activity, so the screens hosted here and a recreated activity get the same
     * view model instance.
     */
    private val viewModel: NewOnboardingViewModel by viewModels {
        NewOnboardingViewModelFactory(application, App.appContext)
    }

    /**
     * Analytics metadata telling new users from existing ones.
     */
    val userType: HashMap<String, String>
        /**
         * Read from the view model on every access. The JvmName keeps this getter from clashing
         * with the getUserType function on the JVM, since both would otherwise compile to the same
         * name.
         */
        @JvmName("userTypeInfo") get() = viewModel.getUserTypeInfo()

    /**
     * Returns the same map as userType, under the getter-style name.
     */
    fun getUserType(): HashMap<String, String> = userType

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_newonboarding)

        // On recreation the fragment manager restores the shown screen and its back stack, so the
        // first screen is added only on a fresh start.
        if (savedInstanceState == null) {
            // A missing email becomes an empty string for whichever screen opens first.
            val email = intent.getStringExtra(EXTRA_EMAIL) ?: ""
            val first: Fragment = when (intent.getIntExtra(EXTRA_START_SCREEN, START_WELCOME)) {
                START_JOIN_NETWORK -> OnboardingJoinNetworkFragment.newInstance(
                    email,
                    intent.getStringExtra(EXTRA_NETWORK_ID) ?: "",
                    intent.getStringExtra(EXTRA_NETWORK_NAME) ?: "",
                    true
                )
                START_FORGOT_PASSWORD -> OnboardingForgotPasswordFragment.newInstance(email)
                else -> OnboardingWelcomeFragment.newInstance()
            }
            // The first screen gets no back stack entry, so one step back from it finishes the
            // activity.
            showScreen(first, false)
        }

        // Collection runs only while the activity is STARTED, so events queued while it is stopped
        // are handled when it returns.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect { state ->
                    if (state.activityEvents.isNotEmpty()) {
                        // The same list that was just handled is passed to consumeActivityEvents.
                        val events = state.activityEvents
                        events.forEach { handleEvent(it) }
                        viewModel.consumeActivityEvents(events)
                    }
                }
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the SSO request is forwarded; its result code and data reach the view model
        // unchanged.
        if (requestCode == REQUEST_SSO_AUTHENTICATION) {
            viewModel.onSSOAuthenticationResult(resultCode, data)
        }
    }

    private fun handleEvent(event: NewOnboardingEvent) {
        // Logs only the event's class name, not its fields.
        Timber.i("Onboarding navigation: ${event.javaClass.simpleName}")
        // Events that show a dialog, leave the activity or launch another activity are handled
        // here. Every other event goes through screenFor, and an event with no screen is dropped.
        when (event) {
            is NavigateBack -> navigateBack(event.popToScreen)
            is NavigateToDashboard -> openDashboard()
            is NavigateToSite -> openSite(event.site)
            is NavigateToSSOAuthentication ->
                @Suppress("DEPRECATION")
                startActivityForResult(event.authorizationIntent, REQUEST_SSO_AUTHENTICATION)
            is NavigateToInvalidAttemptsBeforeLockoutDialog ->
                SelrofenEnterpriseUtil.showSuspendAttemptsLeftDialog(this, event.attemptsRemaining)
            is NavigateToInvalidAttemptsBeforeResetDialog ->
                SelrofenEnterpriseUtil.showLockoutAttemptsLeftDialog(this, event.remainingAttempts)
            is NavigateToShowResetAttemptDialogAfterShowingSuspendAttemptDialog -> {
                // Both attempt-count dialogs are shown, the suspend count first and then the reset
                // count.
                SelrofenEnterpriseUtil.showSuspendAttemptsLeftDialog(this, event.suspendAttemptsRemaining)
                SelrofenEnterpriseUtil.showLockoutAttemptsLeftDialog(this, event.resetAttemptsRemaining)
            }
            is NavigateToMaxPasswordAttemptsReachedDialog -> showMessage(getString(R.string.error_invalid_password))
            else -> screenFor(event)?.let { showScreen(it) }
        }
    }

    /**
     * The screen a navigation event opens, or null for events that open no screen.
     */
    private fun screenFor(event: NewOnboardingEvent): Fragment? = when (event) {
        is NavigateToWelcome -> OnboardingWelcomeFragment.newInstance(event.email, event.showTerminationDialog)
        is NavigateToExistingEmail -> OnboardingExistingEmailFragment.newInstance(event.email)
        is NavigateToSSOEmail -> OnboardingSSOEmailFragment.newInstance(event.email)
        is NavigateToSSOCompany -> OnboardingSSOCompanyFragment.newInstance(event.email, event.companyId)
        is NavigateToCheckEmail -> when {
            // SSO is checked before forgot password, so an event with both flags opens the SSO
            // variant.
            event.isSSO -> OnboardingCheckEmailFragment.newSSOInstance(event.email, event.companyId, event.transactionId)
            event.isForgotPassword -> OnboardingCheckEmailFragment.newForgotPasswordInstance(event.email, event.transactionId)
            else -> OnboardingCheckEmailFragment.newEmailInstance(event.email, event.inviteCode)
        }
        is NavigateToCreatePassword -> OnboardingCreatePasswordFragment.newInstance(
            event.email, event.forgotPassword, event.passwordRequirements ?: PasswordRequirements()
        )
        is NavigateToForgotPassword -> OnboardingForgotPasswordFragment.newInstance(event.email)
        is NavigateToInviteCode -> OnboardingInviteCodeFragment.newInstance(event.email)
        is NavigateToJoinNetwork -> OnboardingJoinNetworkFragment.newInstance(
            event.email, event.currentNetworkID, event.currentNetwork, event.showDashboardFlow
        )
        is NavigateToATO -> OnboardingATOFragment.newInstance(event.email, event.password, event.isEmailMode)
        is NavigateToMRK -> OnboardingMRKFragment.newInstance(event.code, event.isGuest)
        is NavigateToScanQRCode -> OnboardingQRCodeFragment.newInstance(event.email)
        is NavigateToRecoverCode -> OnboardingRecoverCodeFragment.newInstance(event.email)
        is NavigateToContinueWithoutTransferring -> ContinueWithoutTransferringFragment.newInstance(event.email)
        is NavigateToSyncing -> OnboardingSyncingFragment.newInstance()
        is NavigateToGetSelrofen -> OnboardingGetSelrofenFragment.newInstance()
        is NavigateToGuestUserInfo -> OnboardingGuestUserInfoFragment.newInstance()
        else -> null
    }

    /**
     * Each screen is tagged and stacked by its class name, so NavigateBack can pop to it.
     */
    private fun showScreen(fragment: Fragment, addToBackStack: Boolean = true) {
        // The class simple name serves as both the fragment tag and the back stack entry name.
        // Only one screen of each class can be told apart this way.
        val name = fragment::class.java.simpleName
        val transaction = supportFragmentManager.beginTransaction()
            .replace(R.id.fragmentContainer, fragment, name)
        // With false, the new screen replaces the current one without a stack entry, so back skips
        // past it.
        if (addToBackStack) {
            transaction.addToBackStack(name)
        }
        transaction.commit()
    }

    /**
     * Without a target this is one step back (leaving when nothing is left to go back to); with
     * one, the stack is popped to that screen, which is opened anew when it is not on the stack.
     */
    private fun navigateBack(popToScreen: NewOnboardingEvent?) {
        val manager = supportFragmentManager
        if (popToScreen == null) {
            // If entries remain, the top transaction is popped. On a screen shown without an
            // entry, such as the first one, the activity closes instead.
            if (manager.backStackEntryCount > 0) manager.popBackStack() else finish()
            return
        }
        // An event that maps to no screen leaves the stack unchanged. The fragment built here is
        // used only for its class name unless the last branch shows it.
        val target = screenFor(popToScreen) ?: return
        val name = target::class.java.simpleName
        // Entries are matched by name, which showScreen set to the class simple name.
        val onStack = (0 until manager.backStackEntryCount).any { manager.getBackStackEntryAt(it).name == name }
        when {
            // Flag 0 pops down to that entry but keeps it, so the target screen comes back as it
            // was left.
            onStack -> manager.popBackStack(name, 0)
            // The target is on screen only as an unstacked root (found by tag), so clearing the
            // whole stack reveals it. For example, going back to Welcome from a screen stacked
            // above the welcome root takes this branch.
            manager.findFragmentByTag(name) != null -> manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            else -> {
                // The target is nowhere: the stack is cleared and a new instance becomes the root,
                // without an entry.
                manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                showScreen(target, false)
            }
        }
    }

    /**
     * The launcher routes a signed in user to the main screen.
     */
    private fun openDashboard() {
        startActivity(Intent(this, DashboardActivity::class.java).apply {
            // NEW_TASK with CLEAR_TASK empties the task before the dashboard starts, so back from
            // the dashboard cannot return to onboarding.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        })
        finish()
    }

    private fun openSite(site: String) {
        try {
            // The site string is parsed as given. If no app can open it, the
            // ActivityNotFoundException is caught and only logged.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(site)))
        } catch (e: ActivityNotFoundException) {
            Timber.e("No browser for $site")
        }
    }

    /**
     * Shows a plain OK dialog. onDismiss runs on any dismissal, whether by the OK button, back or
     * an outside tap.
     */
    private fun showMessage(message: String, onDismiss: (() -> Unit)? = null) {
        AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener { onDismiss?.invoke() }
            .show()
    }
}
