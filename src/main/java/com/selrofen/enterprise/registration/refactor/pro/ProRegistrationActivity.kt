/*
 * Runs the professional registration flow as one activity that swaps screens in a single container
 * and opens dialogs over them. Screen and dialog callbacks land here and are mostly forwarded to a
 * ProRegistrationPresenter built around the shared RegistrationViewModel; the presenter answers
 * through the routeTo and show methods, which choose the next screen. The view model and presenter
 * are created in onCreate and dropped in onDestroy, and the presenter holds the view only between
 * onStart and onStop. Screens change through setFragment, which posts to the container; when
 * stepping back is not allowed, it first clears the back stack down to the launch screen once the
 * activity is started.
 */
package com.selrofen.enterprise.registration.refactor.pro

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Guideline
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProviders

import com.selrofen.analytics.SelrofenAnalytics
import com.selrofen.bugreporter.SelrofenBugReporter
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BaseFragment
import com.selrofen.enterprise.base.InvalidSessionActivity
import com.selrofen.enterprise.dashboard.DashboardListActivity
import com.selrofen.enterprise.registration.AtoVerifyFragment
import com.selrofen.enterprise.registration.refactor.RegistrationView
import com.selrofen.enterprise.registration.refactor.RegistrationViewModel
import com.selrofen.enterprise.registration.refactor.RegistrationViewModelProvider
import com.selrofen.enterprise.registration.refactor.ui.AccountAlreadyExistsDialog
import com.selrofen.enterprise.registration.refactor.ui.CheckEmailDialog
import com.selrofen.enterprise.registration.refactor.ui.EmailInputFragment
import com.selrofen.enterprise.registration.refactor.ui.PasswordCreationFragment
import com.selrofen.enterprise.registration.refactor.ui.PasswordInputFragment
import com.selrofen.enterprise.registration.refactor.ui.pro.ClaimFreeProNetworkDialog
import com.selrofen.enterprise.registration.refactor.ui.pro.Email2FAFragment
import com.selrofen.enterprise.registration.refactor.ui.pro.InviteCodeInputFragment
import com.selrofen.enterprise.registration.refactor.ui.pro.Phone2FAFragment
import com.selrofen.enterprise.registration.refactor.ui.pro.PreviewNetworkDialog
import com.selrofen.enterprise.registration.refactor.ui.pro.ProLaunchFragmentV2
import com.selrofen.enterprise.registration.refactor.ui.sso.CompanyIDInputFragment
import com.selrofen.enterprise.registration.refactor.ui.sso.ExportMasterKeyFragment
import com.selrofen.enterprise.registration.refactor.ui.sso.InputMasterKeyFragment
import com.selrofen.enterprise.registration.refactor.ui.sso.RegisterDeviceFragment
import com.selrofen.enterprise.registration.refactor.ui.sso.ScanMasterKeyFragment
import com.selrofen.enterprise.settings.Theme
import com.selrofen.enterprise.util.BrowserInfo
import com.selrofen.enterprise.util.BrowserInfoListAdapter
import com.selrofen.enterprise.util.BuildUtils
import com.selrofen.enterprise.util.ProgressAware
import com.selrofen.enterprise.util.disposeBy
import com.selrofen.enterprise.util.showAccountLockedDialog
import com.selrofen.enterprise.util.showLockoutAttemptsLeftDialog
import com.selrofen.enterprise.util.showSuspendAttemptsLeftDialog
import com.selrofen.networking.model.UserState

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

import net.openid.appauth.browser.BrowserSelector

import org.jetbrains.anko.startActivity

import timber.log.Timber

/**
 * Implements the callback interfaces of the screens and dialogs it shows, so each one reaches the
 * presenter through this activity instead of talking to it directly.
 */
class ProRegistrationActivity : InvalidSessionActivity(), RegistrationView,
        ProRegistrationView, ProLaunchFragmentV2.Callback, ClaimFreeProNetworkDialog.Callback, EmailInputFragment.Callback,
        CheckEmailDialog.Callback, PasswordInputFragment.Callback, CompanyIDInputFragment.Callback,
        InviteCodeInputFragment.Callback, Email2FAFragment.Callback, Phone2FAFragment.Callback,
        PasswordCreationFragment.Callback, ExportMasterKeyFragment.Callback,
        AccountAlreadyExistsDialog.Callback, RegisterDeviceFragment.RegistrationHelper,
        ScanMasterKeyFragment.Callback, InputMasterKeyFragment.Callback, AtoVerifyFragment.Callback {

    /**
     * Nullable backing fields let onDestroy release both objects; the non-null accessors below
     * throw if they are read before onCreate or after onDestroy.
     */
    private var viewModelInternal: RegistrationViewModel? = null
    private var registrationPresenterInternal: ProRegistrationPresenter? = null

    /**
     * Rotation is allowed only when BuildUtils reports an alpha build.
     */
    override val enableRotation: Boolean = BuildUtils.isAlphaVariant()

    private val viewModel: RegistrationViewModel
        get() = viewModelInternal!!

    private val registrationPresenter: ProRegistrationPresenter
        get() = registrationPresenterInternal!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ViewModelProviders keeps the same view model across recreation, so flow state such as
        // currentUsername survives rotation, while a new presenter is built around it on each
        // onCreate.
        viewModelInternal = ViewModelProviders.of(
                this,
                RegistrationViewModelProvider(App.getAppContext())
        ).get(RegistrationViewModel::class.java)
        registrationPresenterInternal = ProRegistrationPresenter(this, viewModel)

        lockOrientation()

        setContentView(R.layout.activity_pro_registration)

        // Must follow setContentView, because setupAppLogo looks up views in the inflated layout.
        setupAppLogo()

        SelrofenAnalytics.logEvent(getString(R.string.countly_registration_v2_registration_started))

        // After recreation the fragment manager restores the existing stack, so the first screen
        // is chosen only on a fresh launch.
        if (savedInstanceState == null) {
            Timber.i("Launching Pro registration")
            // This runs through reset, which waits until the activity is started, so it always
            // lands after the launch screen. Any setFragment calls in the branches below are
            // posted to the container immediately and can run first, so the plain launch screen
            // is skipped when a branch below shows its own launch screen.
            val currentUsername = intent?.getStringExtra("currentUsername")
            // Example: an intent holding only currentUsername makes this true, so the plain launch
            // screen is skipped and the last branch shows a launch screen prefilled with that
            // name.
            val launchHasData = intent?.getBooleanExtra("setTerminationDialog", false) == true ||
                    !currentUsername.isNullOrEmpty()
            // The plain launch screen is still pushed for forgot-password and deep-link launches,
            // because their later screens reset the stack down to it.
            if (!launchHasData || intent?.getBooleanExtra(EXTRA_IS_FORGOT_PASSWORD, false) == true ||
                    intent?.getBooleanExtra(EXTRA_FROM_PROVISION_DEEP_LINK, false) == true) {
                setFragment(ProLaunchFragmentV2.create(), canStepBack = false)
            }
            // The branches are exclusive in this order, so the forgot-password flag wins over
            // deep-link data when both are present.
            if (intent?.getBooleanExtra(EXTRA_IS_FORGOT_PASSWORD, false) == true) {
                Timber.i("Processing forgot password registration")
                if (!currentUsername.isNullOrEmpty()) {
                    viewModel.currentUsername = currentUsername
                }
                // Stores the name first, so the email screen created after the reset is prefilled
                // with it.
                onForgotPasswordClicked()
            } else if (intent?.getBooleanExtra(EXTRA_FROM_PROVISION_DEEP_LINK, false) == true) {
                Timber.i("Processing deep link data")
                // getBooleanExtra returned true here, so the extras bundle exists for the non-null
                // assertion.
                processDeepLink(intent.extras!!)
            } else if (intent?.getBooleanExtra("setTerminationDialog", false) == true) {
                // With canStepBack at its default, this launch screen is pushed directly, without
                // a reset.
                setFragment(ProLaunchFragmentV2.create(null, true))
            } else if (!currentUsername.isNullOrEmpty()) {
                setFragment(ProLaunchFragmentV2.create(currentUsername))
            }
        }
    }

    /**
     * Because the builders set FLAG_ACTIVITY_SINGLE_TOP, a running instance can receive a deep
     * link here instead of being recreated. Only deep-link intents are acted on; any other intent
     * is logged and dropped.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Timber.i("Received new intent")
        if (intent != null && intent.getBooleanExtra(EXTRA_FROM_PROVISION_DEEP_LINK, false)) {
            Timber.d("Processing deep link data: ${intent.extras}")
            // A missing bundle becomes an empty one, which processDeepLink then ignores because it
            // has no username.
            processDeepLink(intent.extras ?: Bundle())
        } else {
            Timber.e("Ignoring new intent: ${intent?.extras}")
        }
    }

    /**
     * Missing strings default to empty and the recovery-key flag defaults to true. Both targets
     * are set with canStepBack false, so the stack is reset to the launch screen before the new
     * screen appears.
     */
    private fun processDeepLink(extras: Bundle) {
        val transactionID = extras.getString(EXTRA_TRANSACTIONID) ?: ""
        val username = extras.getString(EXTRA_USERNAME) ?: ""
        val code = extras.getString(EXTRA_CODE) ?: ""
        val ssoCompanyID = extras.getString(EXTRA_COMPANYID) ?: ""
        val showMRK = extras.getBoolean(EXTRA_SHOW_MRK, true)

        // Without a username the link is ignored, and the screen already shown stays.
        if (username.isEmpty()) return

        viewModel.currentUsername = username

        // Example: intentForProDeepLink sets no company ID, so this branch opens the invite-code
        // screen with the link's code. An SSO link with a non-empty company ID takes the other
        // branch.
        if (ssoCompanyID.isEmpty()) {
            setFragment(InviteCodeInputFragment.create(viewModel.currentUsername, code), canStepBack = false)
        } else {
            // The transaction ID and recovery-key flag are kept in the view model for later SSO
            // steps; the invite-code path does not set them.
            viewModel.transactionID = transactionID
            viewModel.canShowSSORecoveryKey = showMRK
            setFragment(CompanyIDInputFragment.create(viewModel.currentUsername, ssoCompanyID), canStepBack = false)
        }
    }

    /**
     * Whatever theme is requested, it is replaced by the light or dark registration theme
     * according to Theme.fromThemeRes.
     */
    override fun setTheme(resid: Int) {
        if (Theme.fromThemeRes(resid).isLight) {
            super.setTheme(R.style.AppTheme_Registration_Light)
        } else {
            super.setTheme(R.style.AppTheme_Registration_Dark)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar home button behaves like back; every other item returns false without
        // reaching super.
        if (item?.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The SSO browser result goes to the presenter whatever the result code, and data may be
        // null.
        if (requestCode == REQUEST_SSO_AUTH) {
            registrationPresenter.processSSOLoginResponse(data)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        val list = supportFragmentManager.fragments
        // When the launch screen is at index 0 of the fragment list, back closes the activity
        // instead of popping the launch entry and leaving an empty container.
        if (list.isNotEmpty() && list[0] is ProLaunchFragmentV2) {
            finish()
            return
        } else if (list.isNotEmpty() && list.lastOrNull() is AtoVerifyFragment && (list.lastOrNull() as AtoVerifyFragment).isVerifyByEmailMode()) {
            (list.lastOrNull() as AtoVerifyFragment).showDefaultUI()
            return
        }
        super.onBackPressed()
    }

    override fun onStart() {
        super.onStart()
        // The presenter holds the view only while the activity is started, the same window that
        // reset waits for before it commits.
        registrationPresenter.attachView(this)
    }

    override fun onStop() {
        super.onStop()
        registrationPresenter.detachView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared after super.onDestroy; any later access through the accessors throws.
        viewModelInternal = null
        registrationPresenterInternal = null
    }

    override fun showProgressDialog(message: String?) {
        // Posted to the UI thread, so the presenter may call from any thread. The top fragment
        // shows the progress itself only if it is ProgressAware and not a BaseFragment; otherwise
        // the activity's own dialog is used.
        runOnUiThread {
            if (supportFragmentManager.fragments.isNotEmpty() &&
                    supportFragmentManager.fragments.lastOrNull() is ProgressAware &&
                    supportFragmentManager.fragments.lastOrNull() !is BaseFragment) {
                (supportFragmentManager.fragments.lastOrNull() as ProgressAware).showProgressDialog(message)
            } else {
                super.showProgressDialog(message)
            }
        }
    }

    override fun dismissProgressDialog() {
        // Uses the same test as showProgressDialog, so the dismissal reaches the same owner as
        // long as the top fragment has not changed in between.
        runOnUiThread {
            if (supportFragmentManager.fragments.isNotEmpty() &&
                    supportFragmentManager.fragments.lastOrNull() is ProgressAware &&
                    supportFragmentManager.fragments.lastOrNull() !is BaseFragment) {
                (supportFragmentManager.fragments.lastOrNull() as ProgressAware).dismissProgressDialog()
            } else {
                super.dismissProgressDialog()
            }
        }
    }

    override fun showError(errorMessage: String) {
        // Errors go to the fragment at index 0 of the list. If the list is empty or that fragment
        // is not a BaseFragment, the index or cast throws and the message is dropped.
        try {
            (supportFragmentManager.fragments[0] as BaseFragment).showError(errorMessage)
        } catch (e: Exception) {
            // ignore
        }
    }

    override fun clearError() {
        // Same target and same swallowing as showError.
        try {
            (supportFragmentManager.fragments[0] as BaseFragment).clearError()
        } catch (e: Exception) {
            // ignore
        }
    }

    private fun setupAppLogo() {
        // On tablets a cloned ConstraintSet anchors the logo's bottom to the top of guidelineTop.
        // On phones the top margin is 4% of the screen height, for example 2000 px gives 80 px.
        if (isTablet()) {
            ConstraintSet().run {
                clone(findViewById<ConstraintLayout>(R.id.root))
                connect(findViewById<ImageView>(R.id.appLogo).id, ConstraintSet.BOTTOM, findViewById<Guideline>(R.id.guidelineTop).id, ConstraintSet.TOP)
                applyTo(findViewById<ConstraintLayout>(R.id.root))
            }
        } else {
            val screenHeight = resources.displayMetrics.heightPixels
            val appLogoParams = findViewById<ImageView>(R.id.appLogo).layoutParams as ConstraintLayout.LayoutParams
            appLogoParams.topMargin = (screenHeight * 0.04F).toInt()
        }
    }

    /**
     * Clears the back stack down to the launch screen and then runs onComplete on the main thread.
     * The subscription joins the application-wide bag from App.getAppBag(), not one owned by this
     * activity.
     */
    private fun reset(onComplete: () -> Unit = {}) {
        Timber.i("Scheduling BackStack reset")
        Single.just(true).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .flatMap { Single.create<Boolean> { emitter ->
                    Timber.d("Watching lifecycle state")
                    // Polls the lifecycle every 100 ms on an io thread until the activity is at
                    // least STARTED. FragmentManager throws on commits made after state has been
                    // saved, which happens once the activity is stopped.
                    do {
                        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                            try { Thread.sleep(100L) } catch (e: Exception) { SelrofenBugReporter.report(e) }
                        }
                    } while (!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED))
                    Timber.d("Finished watching lifecycle state")
                    emitter.onSuccess(true)
                }
                }.observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Timber.i("Resetting BackStack")
                    val keepFragment = ProLaunchFragmentV2::class.simpleName
                    // The name matches the back-stack name changeFragment gives the launch screen.
                    // Flag 0 pops everything above the latest entry with that name and keeps the
                    // entry itself.
                    supportFragmentManager.popBackStack(keepFragment, 0)
                    val transaction = supportFragmentManager.beginTransaction()
                    val fragments = supportFragmentManager.fragments
                    // Every fragment whose class differs from the launch screen's is cleared in
                    // one transaction. Dialogs are dismissed rather than removed, because they
                    // were shown with show() and are not in the container.
                    for (fragment in fragments) {
                        if (fragment::class.simpleName != keepFragment) {
                            if (fragment is DialogFragment) {
                                fragment.dismiss()
                            } else {
                                transaction.remove(fragment)
                            }
                        }
                    }
                    transaction.commit()
                    // Runs after the commit is scheduled; callers put the next screen here so it
                    // lands above the launch screen.
                    onComplete()

                }, { SelrofenBugReporter.report(it) }).disposeBy(App.getAppBag())
    }

    /**
     * Example: with Launch, Email and Password on the stack, setFragment(X, false) leaves Launch
     * and X; with the default true, X is pushed on top and back returns to Password.
     */
    private fun setFragment(fragment: Fragment, canStepBack: Boolean = true) {
        Timber.i("Setting current fragment to ${fragment.javaClass}")
        // Posting to the container defers the change until the current main-thread work is done.
        // This lets the onCreate branches run before the reset-driven launch screen, as the note
        // there describes.
        findViewById<FrameLayout>(R.id.container).post {
            if (!canStepBack) {
                reset {
                    changeFragment(fragment)
                }
            } else {
                changeFragment(fragment)
            }
        }
    }

    /**
     * The tag and back-stack name are the class's simple name; reset relies on this to find the
     * launch-screen entry.
     */
    private fun changeFragment(fragment: Fragment) {
        supportFragmentManager
            .beginTransaction()
            .replace(com.selrofen.pro.R.id.container, fragment, fragment::class.simpleName)
            .addToBackStack(fragment::class.simpleName)
            .commit()
    }

    // Navigation Delegate

    override fun resetRegistration() {
        // A bare reset leaves the launch screen showing and adds no new screen.
        reset()
    }

    override fun routeToSSOLoginFlow() {
        // Pushed over the current screen, with any company ID already held in the view model.
        setFragment(CompanyIDInputFragment.create(viewModel.currentUsername, viewModel.ssoCompanyID), canStepBack = true)
    }

    override fun launchSSOAuthentication(authenticationIntent: Intent) {
        // Only browsers that do not use Custom Tabs are offered. With more than one, the user
        // picks; otherwise the intent starts without a package, leaving the choice to the system.
        val browserDescriptors = BrowserSelector.getAllBrowsers(this).filter { !it.useCustomTab }
        if (browserDescriptors.size > 1) {
            Timber.i("Prompting user which browser to use for SSO login")
            // The progress dialog is closed while the picker is open and shown again once the
            // browser is launched.
            dismissProgressDialog()
            val items = browserDescriptors.map {
                val packageInfo = packageManager.getApplicationInfo(it.packageName, 0)
                BrowserInfo(
                        packageManager.getApplicationLabel(packageInfo),
                        packageManager.getApplicationIcon(it.packageName),
                        it.packageName
                )
            }
            AlertDialog.Builder(this)
                    .setTitle(getString(R.string.dialog_title_select_browser))
                    .setAdapter(BrowserInfoListAdapter(this, items)) { dialog, which ->
                        dialog.dismiss()
                        val packageName = items[which].packageName
                        Timber.i("Redirecting to authentication screen using $packageName")
                        // The package is set on the outer intent and on the nested authIntent
                        // extra, so both open in the chosen browser.
                        authenticationIntent.setPackage(packageName)
                        authenticationIntent.getParcelableExtra<Intent>("authIntent")?.setPackage(packageName)
                        startActivityForResult(authenticationIntent, REQUEST_SSO_AUTH)
                        showProgressDialog()
                    }
                    .show()
        } else {
            Timber.i("Redirecting to authentication screen")
            startActivityForResult(authenticationIntent, REQUEST_SSO_AUTH)
        }
    }

    override fun showSSOEmailConfirmationPopup() {
        // Opens the dialog in SSO mode, so its callback leads to the SSO email check in
        // checkIfEmailValidated.
        CheckEmailDialog.create(CheckEmailDialog.Mode.SSO, viewModel.currentUsername).show(supportFragmentManager, null)
    }

    override fun routeToSaveRecoveryKeyFlow() {
        // Resets the stack, so back cannot return to the steps before the recovery-key export.
        setFragment(ExportMasterKeyFragment.create(viewModel.getMasterRecoveryKey()), canStepBack = false)
    }

    override fun routeToExistingSSOAccountFlow() {
        setFragment(RegisterDeviceFragment.create(), canStepBack = false)
    }

    override fun showInvalidAttemptsBeforeResetDialog(remainingAttempts: Int) {
        // The three attempt dialogs below come from util helpers; the remaining count is passed
        // through unchanged.
        showLockoutAttemptsLeftDialog(remainingAttempts)
    }

    override fun showInvalidAttemptsBeforeLockoutDialog(remainingAttempts: Int) {
        showSuspendAttemptsLeftDialog(remainingAttempts)
    }

    override fun showMaxPasswordAttemptsReachedDialog() {
        showAccountLockedDialog()
    }

    override fun routeToOnboardingFlow() {
        // Finishes after starting the dashboard, so back does not return to registration.
        startActivity<DashboardListActivity>()
        finish()
    }

    override fun routeToAtoVerification(deviceStrings: ArrayList<String>, password:String) {
        // An empty device list shows nothing; a list of exactly one sets the single-device flag on
        // the ATO screen.
        if (deviceStrings.isEmpty()) {
            return
        }
        setFragment(AtoVerifyFragment.create(viewModel.currentUsername, password, deviceStrings.size == 1))
    }

    override fun routeToNewUserFlow() {
        setFragment(CompanyIDInputFragment.create(viewModel.currentUsername))
    }

    override fun routeToExistingUserFlow() {
        showAccountAlreadyExistsPopup()
    }

    override fun routeToCreateNewNetworkFlow() {
        // Creating a network starts from a dialog over the current screen, with no screen change.
        PreviewNetworkDialog.create().show(supportFragmentManager, null)
    }

    override fun routeToInviteCodeScreen() {
        // Pushed over the current screen and prefilled with any invite code stored in the view
        // model.
        setFragment(InviteCodeInputFragment.create(viewModel.currentUsername, viewModel.inviteCode))
    }

    override fun routeToEmail2FAScreen() {
        // The 2FA and password-creation screens reset the stack, so back from them goes to the
        // launch screen and not to earlier input.
        setFragment(Email2FAFragment.create(viewModel.currentUsername), canStepBack = false)
    }

    override fun routeToPhone2FAScreen() {
        setFragment(Phone2FAFragment.create(viewModel.phoneNumber), canStepBack = false)
    }

    override fun routeToPasswordCreationScreen() {
        // The password rules stored in the view model are passed to the new screen.
        setFragment(PasswordCreationFragment.create(viewModel.currentUsername, viewModel.passwordRequirements), canStepBack = false)
    }

    override fun showAccountAlreadyExistsPopup() {
        AccountAlreadyExistsDialog.create().show(supportFragmentManager, null)
    }

    override fun showEmailConfirmationPopup() {
        // FPN mode routes the dialog's check to isEmailVerified.
        CheckEmailDialog.create(CheckEmailDialog.Mode.FPN, viewModel.currentUsername).show(supportFragmentManager, null)
    }

    // Email Input Callbacks

    override fun onSignInClicked(email: String, sso: Boolean) {
        // Signing in always clears the create-new-account flag before the account check.
        registrationPresenter.setIsCreateNewAccountFlow(false)
        registrationPresenter.checkAccount(email, sso)
    }

    override fun onSubmitEmailClicked(email: String) {
        registrationPresenter.setIsCreateNewAccountFlow(false)
        // The forgot-password flag wins over network creation; when neither is set, the account is
        // checked without asking for a company ID.
        if (viewModel.isForgotPassword) {
            registrationPresenter.provisionUserStartPasswordReset(email)
        } else if (viewModel.isCreatingNetwork) {
            registrationPresenter.createProNetwork(email)
        } else {
            registrationPresenter.checkAccount(email, showCompanyID = false)
        }
    }

    // Pro Launch Callbacks

    override fun onClaimFreeProNetworkClicked(claimFreeProNetworkDialog: ClaimFreeProNetworkDialog) {
        // Uses the username already in the view model, not one from the dialog.
        registrationPresenter.setIsCreateNewAccountFlow(true)
        registrationPresenter.createProNetwork(viewModel.currentUsername)
    }

    // Check Email Callbacks

    override fun checkIfEmailValidated(mode: CheckEmailDialog.Mode) {
        // The when covers both modes with no fallback.
        when(mode) {
            CheckEmailDialog.Mode.FPN -> {
                registrationPresenter.isEmailVerified()
            }
            CheckEmailDialog.Mode.SSO -> {
                registrationPresenter.isSSOEmailVerified()
            }
        }
    }

    // New Device Password Input Callbacks

    override fun onSubmitNewDevicePasswordClicked(password: String) {
        // The password screen is used for new-device sign-in here, and its callback goes to the
        // legacy device registration.
        registrationPresenter.registerNewDeviceLegacy(password)
    }

    // Password Input Callbacks

    override fun onForgotPasswordClicked() {
        // The flag is set before the reset. The email screen is built in the reset's completion
        // and pushed over the launch screen, which keeps it one back press from that screen.
        registrationPresenter.setIsForgotPasswordFlow(true)
        reset {
            setFragment(EmailInputFragment.create(EmailInputFragment.Mode.SIGN_IN, viewModel.currentUsername, viewModel.isForgotPassword, true))
        }
    }

    // CompanyID Input Callbacks

    override fun onSubmitCompanyIDClicked(companyID: String) {
        // The entered company ID goes straight to SSO authentication.
        registrationPresenter.authenticateSSOUser(companyID)
    }

    // Invite Code Input Callbacks

    override fun onUseInviteCodeClicked() {
        routeToInviteCodeScreen()
    }

    override fun onEnterCodeManuallyClicked() {
        // Opens a fresh invite-code screen without a prefilled code and resets the stack.
        setFragment(InviteCodeInputFragment.create(viewModel.currentUsername), canStepBack = false)
    }

    override fun onSubmitInviteCodeClicked(inviteCode: String?) {
        // A null code is ignored, and the analytics event is logged only when a code is actually
        // submitted.
        if (inviteCode != null) {
            SelrofenAnalytics.logEvent(getString(R.string.countly_registration_v2_joining_network))
            registrationPresenter.provisionUserSubmitInviteCode(inviteCode)
        }
    }

    override fun onGenerateNewInviteCodeClicked() {
        // Same path as claiming a free network from the launch dialog.
        registrationPresenter.setIsCreateNewAccountFlow(true)
        registrationPresenter.createProNetwork(viewModel.currentUsername)
    }

    // Email 2FA Callbacks

    override fun checkEmailConfirmationStatus(): Completable {
        // Returns the presenter's Completable for the caller to subscribe to.
        return registrationPresenter.provisionUserCheckEmailConfirmation()
    }

    override fun onResendEmailConfirmationClicked() {
        // In forgot-password mode, resending restarts the reset for the current user; otherwise
        // the stored invite code is submitted again.
        if (viewModel.isForgotPassword) {
            Timber.d("Email Resend: ${viewModel.currentUsername}")
            registrationPresenter.provisionUserStartPasswordReset(viewModel.currentUsername)
        } else {
            registrationPresenter.provisionUserSubmitInviteCode(viewModel.inviteCode)
        }
    }

    // Phone 2FA Callbacks

    override fun onSubmitPhoneConfirmationClicked(confirmationCode: String) {
        registrationPresenter.provisionUserSubmitPhoneConfirmation(confirmationCode)
    }

    override fun onResendPhoneConfirmationClicked() {
        // Resends to the phone number held in the view model.
        registrationPresenter.provisionUserSendPhoneConfirmation(viewModel.phoneNumber)
    }

    // Password Creation Callbacks

    override fun onSubmitNewUserPasswordClicked(password: String) {
        registrationPresenter.registerNewUserLegacy(password)
    }

    //Export Master Key Callbacks

    override fun onExportRecoveryKeyContinueClicked() {
        // SSO migrations and users in any state other than NOT_REGISTERED log in; only
        // NOT_REGISTERED users are registered first.
        if (viewModel.isSSOMigration) {
            registrationPresenter.login()
        } else if (viewModel.getUserState() == UserState.NOT_REGISTERED) {
            registrationPresenter.registerNewUser()
        } else {
            registrationPresenter.login()
        }
    }

    // Existing Account Callbacks

    override fun onContinueToNewDeviceLoginClicked(accountAlreadyExistsDialog: AccountAlreadyExistsDialog) {
        // Pushed over the current screen with the username from the view model.
        setFragment(PasswordInputFragment.create(viewModel.currentUsername))
        // dismiss the dialog shortly after the fragment change has been posted
        findViewById<FrameLayout>(R.id.container).postDelayed({ accountAlreadyExistsDialog.dismiss() }, 100)
    }

    // New Device Transfer Callbacks

    override fun beginListeningForNewDeviceData(onConnect: (qrCode: String) -> Unit, onSyncing: () -> Unit, onFinished: () -> Unit) {
        // The three callbacks are handed to the presenter, which decides when each one runs.
        registrationPresenter.beginListeningForNewDeviceData(onConnect, onSyncing, onFinished)
    }

    override fun stopListeningForNewDeviceData() {
        registrationPresenter.stopListeningForNewDeviceData()
    }

    // Scan MRK Callbacks

    override fun onUseRecoveryKeyClicked() {
        // The typed and scanned recovery-key screens are pushed over each other, so back returns
        // to the one before.
        setFragment(InputMasterKeyFragment.create())
    }

    override fun onRecoveryKeyScanned(recoveryKey: String) {
        // Scanned and typed keys go through the same presenter call.
        registrationPresenter.processMasterRecoveryKey(recoveryKey)
    }

    override fun onScanRecoveryKeyClicked() {
        setFragment(ScanMasterKeyFragment.create())
    }

    // Wipe Account Callbacks

    override fun onResetAccountClicked() {
        // Account reset is handled entirely by the presenter.
        registrationPresenter.resetAccount()
    }

    override fun onSubmitMasterRecoveryKey(recoveryKey: String) {
        registrationPresenter.processMasterRecoveryKey(recoveryKey)
    }

    override fun onSubmitVerificationCodeClicked(password: String, atoCode:String) {
        // The password and code are submitted together through the legacy ATO registration.
        registrationPresenter.registerAtoDeviceLegacy(password, atoCode)
    }

    override fun onResendCodeClicked() {
        // Resending and switching to email stay inside the presenter; the screen changes only when
        // it calls showEmailAtoVerification.
        registrationPresenter.resendAtoCode()
    }

    override fun onVerifyUsingEmailClicked() {
        registrationPresenter.verifyUsingEmail()
    }

    override fun showEmailAtoVerification() {
        // Does nothing unless the top fragment is the ATO screen.
        if (supportFragmentManager.fragments.isNotEmpty() && supportFragmentManager.fragments.lastOrNull() is AtoVerifyFragment) {
            (supportFragmentManager.fragments.lastOrNull() as AtoVerifyFragment).showVerifyByEmailUI()
        }
    }

    companion object {

        /**
         * Matched in onActivityResult to send the browser's result to the presenter.
         */
        private const val REQUEST_SSO_AUTH = 1000

        /**
         * Intent extra keys shared by the builders below and the readers in onCreate and
         * processDeepLink; the currentUsername and setTerminationDialog extras are read by literal
         * keys instead.
         */
        private const val EXTRA_FROM_PROVISION_DEEP_LINK = "fromProvisionDeepLink"
        private const val EXTRA_USERNAME = "username"
        private const val EXTRA_TRANSACTIONID = "transactionID"
        private const val EXTRA_CODE = "code"
        private const val EXTRA_COMPANYID = "ssoCompanyID"
        private const val EXTRA_SHOW_MRK = "ssoShowMRK"
        private const val EXTRA_IS_FORGOT_PASSWORD = "forgotPassword"

        /**
         * Carries no extras, so onCreate shows only the plain launch screen.
         */
        fun intentForRegistration(context: Context): Intent =
                Intent(context, ProRegistrationActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_CLEAR_TASK
                }

        /**
         * Sets no company ID, so processDeepLink sends this link to the invite-code screen with
         * the given code.
         */
        fun intentForProDeepLink(context: Context, username: String, code: String): Intent =
                Intent(context, ProRegistrationActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    putExtra(EXTRA_FROM_PROVISION_DEEP_LINK, true)
                    putExtra(EXTRA_USERNAME, username)
                    putExtra(EXTRA_CODE, code)
                }

        /**
         * An empty companyID still sends processDeepLink down the invite-code path, with an empty
         * code.
         */
        fun intentForSSODeepLink(context: Context, username: String, transactionID: String, companyID: String, showMRK: Boolean): Intent =
                Intent(context, ProRegistrationActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    putExtra(EXTRA_FROM_PROVISION_DEEP_LINK, true)
                    putExtra(EXTRA_USERNAME, username)
                    putExtra(EXTRA_TRANSACTIONID, transactionID)
                    putExtra(EXTRA_COMPANYID, companyID)
                    putExtra(EXTRA_SHOW_MRK, showMRK)
                }

        /**
         * No username is included, so onCreate pushes the plain launch screen and then resets it
         * under a blank email screen in forgot-password mode.
         */
        fun intentForForgotPassword(context: Context): Intent =
                Intent(context, ProRegistrationActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    putExtra(EXTRA_IS_FORGOT_PASSWORD, true)
                }
    }
}
