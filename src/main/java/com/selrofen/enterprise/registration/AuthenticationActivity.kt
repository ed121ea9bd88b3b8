/*
 * Runs the screen where an existing account unlocks the app or signs back in, using a password,
 * biometrics, the device lock screen, or an SSO (OIDC) flow, including a one-time move of a
 * password account to SSO. onCreate reads the intent flags and stored preferences into a set of
 * shared fields, builds the UI from them, and may start a prompt or a fast login straight away.
 * The login button, lock-screen results and biometric callbacks start RxJava work that ends in
 * handleLoginResult, handleSSOResult or handleRegistrationResult. Those handlers either call
 * routeToApp, which finishes the screen, or show an error or dialog. The SSO subscription only
 * exists between onStart and onStop, and the dependency graph survives configuration changes
 * through the non-configuration instance.
 */
package com.selrofen.enterprise.registration

import android.app.KeyguardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ShortcutManager
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.biometric.BiometricPrompt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.lanbetro.SelrofenCore
import com.lanbetro.config.UsernameMode
import com.lanbetro.helpers.SharedPreferencesHelper
import com.lanbetro.networking.requests.RegistrationService
import com.lanbetro.registration.RegistrationDetails
import com.lanbetro.util.LockoutUtil
import com.lanbetro.selrofen.SelrofenAPICode
import com.lanbetro.selrofen.SelrofenFileCache
import com.lanbetro.selrofen.SelrofenSession
import com.selrofen.bugreporter.Severity
import com.selrofen.bugreporter.SelrofenBugReporter
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.InvalidSessionActivity
import com.selrofen.enterprise.base.ValidSessionActivity
import com.selrofen.enterprise.customviews.SelrofenTextButton
import com.selrofen.enterprise.dashboard.DashboardListActivity
import com.selrofen.enterprise.newonboarding.NewOnboardingActivity
import com.selrofen.enterprise.registration.di.RegistrationContext
import com.selrofen.enterprise.registration.di.RegistrationModule
import com.selrofen.enterprise.registration.dialog.SSOMigrationExplanationDialog
import com.selrofen.enterprise.registration.refactor.ui.sso.ExportMasterKeyFragment
import com.selrofen.enterprise.registration.sso.SSOLoginFragment
import com.selrofen.enterprise.settings.PreferenceUtil
import com.selrofen.enterprise.settings.ServerConnectionActivity
import com.selrofen.enterprise.settings.Theme
import com.selrofen.enterprise.util.AppResetReason
import com.selrofen.enterprise.util.BrowserInfoListAdapter
import com.selrofen.enterprise.util.BuildUtils
import com.selrofen.enterprise.util.ContextUtils
import com.selrofen.enterprise.util.EventObservable
import com.selrofen.enterprise.util.KTextWatcher
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.util.SelrofenAccessibilityHelper
import com.selrofen.enterprise.util.SelrofenEnterpriseUtil
import com.selrofen.enterprise.web.WebViewActivity
import com.selrofen.registration.LoginDetails
import com.selrofen.registration.LoginManager
import com.selrofen.registration.LoginResult
import com.selrofen.registration.RegistrationManager
import com.selrofen.registration.model.SSOMigrationData
import com.selrofen.registration.oidc.OIDCResult
import com.selrofen.registration.oidc.SelrofenOIDCProvider
import com.selrofen.session.FingerprintAuth
import com.selrofen.session.PasswordAuth
import com.selrofen.session.SSOAuth
import com.selrofen.session.SessionManager
import com.selrofen.utils.Base64Utils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import org.json.JSONObject
import timber.log.Timber

/**
 * Screen that runs local and server re-authentication and SSO login. It also implements callbacks
 * for the migration explanation dialog, the recovery-key export fragment and the SSO login
 * fragment.
 */
class AuthenticationActivity :
    InvalidSessionActivity(),
    SSOMigrationExplanationDialog.Listener,
    ExportMasterKeyFragment.Callback,
    SSOLoginFragment.Listener {

    /**
     * Each of these four getters reads through registrationContext with !!, so any use after
     * onDestroy has cleared it throws a NullPointerException.
     */
    private val ssoManager: SelrofenOIDCProvider
        get() = registrationContext!!.ssoManager

    private val registrationManager: RegistrationManager
        get() = registrationContext!!.registrationManager

    private val loginManager: LoginManager
        get() = registrationContext!!.loginManager

    private val sessionManager: SessionManager
        get() = registrationContext!!.sessionManager

    /**
     * Built in onCreate, or taken back from lastCustomNonConfigurationInstance after a
     * configuration change. onRetainCustomNonConfigurationInstance hands it over to the next
     * instance.
     */
    private var registrationContext: RegistrationContext? = null

    /**
     * When true, a successful local unlock runs fastLogin instead of going straight to routeToApp,
     * and the back button is ignored.
     */
    private var needsServerAuthentication = false
    /**
     * Set when the user must unlock locally. It gates both the biometric and lock-screen options
     * and switches the button label to unlock.
     */
    private var needsUserAuthentication = false
    /**
     * Set from the intent, or later by handleLoginResult when the server reports an expired SSO
     * token. While it is set, the SSO-mode button starts a new network configuration lookup with
     * the stored company ID.
     */
    private var needsSSOAuthentication = false
    /**
     * Set by fastLogin when the activity cannot safely show a dialog yet. onStart clears it and
     * runs fastLogin again.
     */
    private var needsPendingFastLogin = false

    /**
     * Non-null while a password account is being moved to SSO. It comes from the intent or from a
     * failed LoginResult, and it is set back to null when the data is incomplete or has no company
     * ID. While set, a password entry is checked through registrationManager.initialize instead of
     * a normal login.
     */
    private var ssoMigrationData: SSOMigrationData? = null

    /**
     * True when sessionManager has no cached session. This removes dynamic shortcuts in onStart
     * and makes routeToApp start the return activity instead of only finishing.
     */
    private var isUserLoggedOut: Boolean = true
    private var username: String = ""
    /**
     * Only true when a stored SSO company ID exists and a session is cached. In this mode the
     * password field is disabled and the button is enabled from the start.
     */
    private var isSSOMode = false
    private var ssoCompanyID: String = ""
    /**
     * Subscription to ssoManager results, created in onStart and disposed in onStop.
     */
    private var ssoSubscriber: Disposable? = null
    /**
     * The three SSO tokens are kept from handleSSOResult until the recovery-key fragment's
     * continue callback uses them for ssoLogin.
     */
    private var ssoRefreshToken: String? = null
    private var ssoAccessToken: String = ""
    private var ssoIDToken: String? = null

    /**
     * Requires user authentication to be needed, a usable biometric prompt, and the biometric
     * preference to be on.
     */
    private var useBiometricIfAvailable = false
    private var useSystemLockScreen = false
    /**
     * Only created when useBiometricIfAvailable is true. Without it, showBiometricPromptDialog
     * does nothing.
     */
    private var biometricPromptInstance: BiometricPrompt? = null

    /**
     * Attached to the root layout in onStart and detached in onStop.
     */
    private val accessibilityHelper = SelrofenAccessibilityHelper()

    /**
     * Order matters here: the flags and preferences must be read before initializeUI and the
     * automatic prompt, because both branch on them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Reuse the registration dependency graph on configuration changes
        registrationContext = (lastCustomNonConfigurationInstance as? RegistrationContext)
            ?: App.appContext.plus(RegistrationModule.create(App.appContext))

        // Resizing for the keyboard keeps the password field and button visible while typing.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        setContentView(R.layout.activity_newonboarding)

        if (BuildUtils.isEnterpriseBuild()) {
            findViewById<ImageView>(R.id.logo).setImageResource(R.drawable.ic_logo)
        }

        if (BuildUtils.isGovBuild()) {
            findViewById<ImageView>(R.id.selrofenLogo)?.imageTintList = null
        }

        // Inflates the authentication form into fragmentContainer. All later lookups go through
        // the authenticationScreen view that this layout provides.
        LayoutInflater.from(this).inflate(
            R.layout.fragment_onboarding_authentication,
            findViewById<FrameLayout>(R.id.fragmentContainer),
            true
        )

        // Each flag uses its field's initial false as the default, so a missing extra means that
        // check is not required.
        needsServerAuthentication = intent.getBooleanExtra(EXTRA_SERVER_AUTHENTICATION, needsServerAuthentication)
        needsUserAuthentication = intent.getBooleanExtra(EXTRA_USER_AUTHENTICATION, needsUserAuthentication)
        needsSSOAuthentication = intent.getBooleanExtra(EXTRA_SSO_AUTHENTICATION, needsSSOAuthentication)
        ssoMigrationData = intent.getParcelableExtra(EXTRA_SSO_MIGRATION_DATA)

        isUserLoggedOut = !sessionManager.isSessionCached
        // Both reads fall back to an empty string when the key is absent. An empty company ID
        // makes isSSOMode false.
        username = SharedPreferencesHelper.getDefaultSharedPreferences(this).getString("accountUsername", null) ?: ""
        ssoCompanyID = SharedPreferencesHelper.getSharedPreferences(this, "sso").getString("networkIdentifier", null) ?: ""
        // Example: a stored company ID with a cached session gives SSO mode, but the same ID with
        // no cached session gives password mode.
        isSSOMode = ssoCompanyID.isNotEmpty() && !isUserLoggedOut

        // The biometric setting and the lock-screen setting are worked out separately, so both can
        // be true. The automatic prompt and the login button then try biometrics first.
        useBiometricIfAvailable = needsUserAuthentication &&
            ContextUtils.canUseBiometricPrompt(this) &&
            PreferenceUtil.isBiometricAuthEnabled(this)

        useSystemLockScreen = needsUserAuthentication &&
            PreferenceUtil.shouldUseSystemLockScreen(this) &&
            ContextUtils.canUseSystemLockScreen(this)

        Timber.d("Session status: username: %s", username)
        Timber.i("Session status: isUserLoggedOut: %b, ssoCompanyID: %s, isSSOMode: %b", isUserLoggedOut, ssoCompanyID, isSSOMode)
        Timber.i("Authentication status: needsServerAuthentication: %b, needsUserAuthentication: %b, needsSSOAuthentication: %b", needsServerAuthentication, needsUserAuthentication, needsSSOAuthentication)
        Timber.i("System lock screen status: enabled: %b, available: %b", PreferenceUtil.shouldUseSystemLockScreen(this), ContextUtils.canUseSystemLockScreen(this))

        if (ssoMigrationData != null) {
            Timber.i("User is migrating to SSO")
            Timber.d("SSO migration data: %s", ssoMigrationData?.toString())
        }

        // The prompt is built here in onCreate because BiometricPrompt registers with the activity
        // and has to be created during setup.
        if (useBiometricIfAvailable) {
            // Create our fingerprint dialog handler
            biometricPromptInstance = createBiometricPrompt()
        }

        initializeUI()

        // After a configuration change savedInstanceState is non-null, so the automatic prompt or
        // fast login is not repeated.
        if (savedInstanceState == null) {
            // Branches are checked top-down. With migration data, nothing is shown automatically.
            // With user authentication needed, biometrics win over the lock screen. Example: SSO
            // mode with a cached session and no other flags reaches the last branch and runs
            // fastLogin. If no branch matches, the screen waits for the button.
            when {
                // Doing SSO migration, let them enter their password then do SSO
                ssoMigrationData != null -> {
                    // Do not show fingerprint when doing SSO migration
                }
                // Doing biometric reauth if enabled, otherwise system reauth.
                needsUserAuthentication -> {
                    Timber.i("Showing user authentication state")
                    if (useBiometricIfAvailable) {
                        showBiometricPromptDialog()
                    } else if (useSystemLockScreen) {
                        showSystemLockScreen()
                    }
                }
                // Fast login when user is logged in to the app, but needs to log back in to server
                (isSSOMode || needsServerAuthentication) && !isUserLoggedOut && !needsUserAuthentication && !needsSSOAuthentication && ssoMigrationData == null -> {
                    Timber.i("Performing fast login")
                    fastLogin()
                }
            }
        }
    }

    /**
     * Any requested theme is swapped for the light or dark onboarding theme, depending on whether
     * the requested one is light.
     */
    override fun setTheme(resid: Int) {
        val theme = Theme.fromThemeRes(resid)

        super.setTheme(if (theme.isLight) R.style.AppTheme_NewOnboarding_Light else R.style.AppTheme_NewOnboarding_Dark)
    }

    override fun onBackPressed() {
        // Back does nothing while migration or any authentication is pending, so the screen stays
        // until one of the login paths finishes it.
        if (ssoMigrationData == null && !needsServerAuthentication && !needsUserAuthentication && !needsSSOAuthentication) {
            // Normal back press behavior.
            super.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // The OIDC redirect result is handed to ssoManager, which emits it to handleSSOResult
            // through the subscription made in onStart.
            REQUEST_OIDC_LOGIN -> if (data == null) {
                Timber.e("OIDC Result returned null data")
            } else {
                ssoManager.processLoginResults(data)
            }
            // Only RESULT_OK is acted on. A cancelled lock screen leaves the user on this screen
            // to try again. The success path follows the same steps as onSecureLoginSuccess.
            REQUEST_SYSTEM_LOCK_SCREEN -> if (resultCode == RESULT_OK) {
                Timber.i("Successfully validated using system lock screen")
                sessionManager.authenticateUserLocal(FingerprintAuth())
                if (needsServerAuthentication) {
                    Timber.i("Performing fast login")
                    fastLogin()
                } else {
                    Timber.i("Routing user back to the app")
                    routeToApp()
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onStart() {
        super.onStart()

        // Registers this activity with the app, paired with App.unsubscribe in onStop.
        App.subscribe(this)

        // Cancel login notifications when starting login activity.
        App.appContext.notificationManager.cancelLoginNotifications()

        findViewById<ConstraintLayout>(R.id.root)?.let {
            accessibilityHelper.onAttachRoot(it)
        }

        if (isUserLoggedOut) {
            // Remove all dynamic shortcuts
            Timber.i("Removing dynamic app shortcuts")
            // ShortcutManager may be unavailable, so the safe call skips removal when the service
            // is null.
            getSystemService(ShortcutManager::class.java)?.removeAllDynamicShortcuts()
        }

        // SSO results are delivered on the main thread to handleSSOResult, and stream errors go to
        // handleError. The subscription only exists while the activity is started.
        ssoSubscriber = ssoManager.subscribe()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::handleSSOResult, this::handleError)

        // Resumes a fast login that fastLogin deferred while the state was saved. The flag is
        // cleared first so it runs only once.
        if (needsPendingFastLogin) {
            needsPendingFastLogin = false
            fastLogin()
        }
    }

    override fun onStop() {
        super.onStop()

        App.unsubscribe(this)

        accessibilityHelper.onDetachRoot()

        // Disposing here stops SSO results from reaching this activity while it is stopped.
        ssoSubscriber?.dispose()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Dereference to avoid leaking memory
        registrationContext = null
    }

    /**
     * Returns the live context so the next instance after a configuration change reuses the same
     * managers.
     */
    override fun onRetainCustomNonConfigurationInstance(): Any? {
        return registrationContext
    }

    /**
     * All error messages, including SSO and lockout messages, are shown in the password input's
     * error slot.
     */
    override fun showError(errorMessage: String) {
        findViewById<TextInputLayout>(R.id.passwordInputLayout).error = errorMessage
    }

    override fun clearError() {
        // Turning error display off hides any message that showError set.
        findViewById<TextInputLayout>(R.id.passwordInputLayout).isErrorEnabled = false
    }

    /**
     * Called from onCreate, and again whenever the migration or SSO-expired state changes, to
     * rebuild the form from the current fields.
     */
    private fun initializeUI() {
        initializeNewOnboardingAuthUI()
    }

    private fun initializeNewOnboardingAuthUI() {
        // Simplified migration needs migration data with a company ID, key data and recovery data
        // all non-empty, and must not already be in SSO mode. Example: migration data with empty
        // recovery data is not simplified, so it is dropped further down.
        val isSimplifiedSSOMode = ssoMigrationData != null && !isSSOMode &&
            !ssoMigrationData?.companyID.isNullOrEmpty() && !ssoMigrationData?.keyData.isNullOrEmpty() && !ssoMigrationData?.recoveryData.isNullOrEmpty()

        // Title priority is simplified migration, then SSO mode, then the ordinary
        // existing-account title.
        val titleLabel: String = when {
            isSimplifiedSSOMode -> {
                getString(R.string.registration_title_sso_migration)
            }
            isSSOMode -> {
                getString(R.string.newonboarding_sso_email_title)
            }
            else -> {
                getString(R.string.newonboarding_existing_email_title)
            }
        }

        findViewById<ConstraintLayout>(R.id.authenticationScreen).findViewById<MaterialToolbar>(R.id.toolbar).apply {
            // On tablets the title shows in the toolbar and titleTextView is hidden. On phones the
            // toolbar title is empty and the text view shows it.
            title = if (isTablet) titleLabel else ""
            // The toolbar's navigation button offers an app reset instead of going back.
            setNavigationOnClickListener {
                handleResetButtonClicked()
            }
        }

        findViewById<ConstraintLayout>(R.id.authenticationScreen).findViewById<TextView>(R.id.titleTextView).apply {
            text = titleLabel
            visibility = if (isTablet) View.GONE else View.VISIBLE
        }

        findViewById<ConstraintLayout>(R.id.authenticationScreen).findViewById<TextView>(R.id.welcomeMessage).apply {
            // The welcome message includes the stored username and is hidden in SSO mode.
            text = getString(R.string.newonboarding_authentication_message, username)
            visibility = if (isSSOMode) View.GONE else View.VISIBLE
        }

        findViewById<ConstraintLayout>(R.id.authenticationScreen).findViewById<TextView>(R.id.passwordTitleLabel).apply {
            text = if (isSSOMode) getString(R.string.newonboarding_work_email_title) else getString(R.string.newonboarding_existing_email_input_title)
            visibility = View.VISIBLE
        }

        findViewById<ConstraintLayout>(R.id.authenticationScreen).findViewById<TextInputLayout>(R.id.passwordInputLayout).apply {
            // In SSO mode the field shows the username as a placeholder. In simplified migration
            // it shows the password hint formatted with the app name. Otherwise there is no
            // placeholder.
            placeholderText = if (isSSOMode) username else if (isSimplifiedSSOMode) String.format(getString(R.string.registration_hint_selrofen_password), getString(R.string.app_name)) else null
            endIconMode = if (!isSSOMode) TextInputLayout.END_ICON_PASSWORD_TOGGLE else TextInputLayout.END_ICON_NONE
        }

        findViewById<ConstraintLayout>(R.id.authenticationScreen).findViewById<TextInputEditText>(R.id.passwordEditText).apply {
            // In SSO mode the field is disabled and validateInput is skipped, so the button's
            // enabled state comes only from the initial setting further down.
            isEnabled = !isSSOMode
            addTextChangedListener(KTextWatcher().apply {
                afterTextChanged {
                    if (!isSSOMode) {
                        validateInput(it?.toString())
                    }
                }
            })
            // IME Done clicks the button only while it is enabled. Returning false otherwise lets
            // the keyboard handle the action as usual.
            setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (this@AuthenticationActivity.findViewById<Button>(R.id.authenticationButton).isEnabled) {
                        this@AuthenticationActivity.findViewById<Button>(R.id.authenticationButton).performClick()
                        true
                    } else {
                        false
                    }
                } else {
                    false
                }
            }
        }

        findViewById<ConstraintLayout>(R.id.authenticationScreen).findViewById<ImageView>(R.id.authenticationFingerprintIcon).apply {
            // The fingerprint icon is shown only outside SSO mode when biometrics are usable, and
            // it is announced to accessibility services as a button.
            visibility = if (isSSOMode || !useBiometricIfAvailable) View.GONE else View.VISIBLE
            ViewUtil.addAccessibilityClass(this, Button::class)
            setOnClickListener {
                if (useBiometricIfAvailable) {
                    showBiometricPromptDialog()
                }
            }
        }

        findViewById<ConstraintLayout>(R.id.authenticationScreen).findViewById<SelrofenTextButton>(R.id.forgotPasswordSelrofenButton).apply {
            visibility = if (isSSOMode) View.GONE else View.VISIBLE
            setOnClickListener {
                // Opens the forgot-password flow, reading the stored username again at click time.
                startActivity(NewOnboardingActivity.intentForForgotPassword(this@AuthenticationActivity, SharedPreferencesHelper.getDefaultSharedPreferences(this@AuthenticationActivity).getString("accountUsername", null) ?: ""))
            }
        }

        findViewById<ConstraintLayout>(R.id.authenticationScreen).findViewById<TextView>(R.id.agreementTextView).apply {
            // The link movement method makes the links in the formatted terms text clickable.
            text = SelrofenEnterpriseUtil.formatAWSTermsOfUse(context)
            movementMethod = LinkMovementMethod.getInstance()
            visibility = if (isSSOMode) View.GONE else View.VISIBLE
        }

        findViewById<ConstraintLayout>(R.id.authenticationScreen).findViewById<Button>(R.id.authenticationButton).apply {
            // The unlock label is used when a local unlock or an SSO re-login is required.
            // Otherwise the label is continue.
            if (needsUserAuthentication || needsSSOAuthentication) {
                setText(R.string.registration_button_unlock)
            } else {
                setText(R.string.dialog_button_continue)
            }
            // Outside SSO mode the button starts disabled and validateInput enables it once the
            // field has text.
            isEnabled = isSSOMode
            setOnClickListener {
                handleLoginButtonClicked()
            }
        }

        // An expired SSO session is explained up front in the error slot before the user presses
        // the button.
        if (needsSSOAuthentication) {
            showError(getString(R.string.newonboarding_generic_error_sso_token_expired))
        }

        // Incomplete migration data is discarded with an error. The explanation dialog is shown
        // either way, and its continue button calls handleLoginButtonClicked.
        if (ssoMigrationData != null && !isSSOMode) {
            if (!isSimplifiedSSOMode) {
                ssoMigrationData = null
                showError(getString(R.string.sso_migration_error))
            }

            SSOMigrationExplanationDialog.newInstance()
                .show(supportFragmentManager, SSOMigrationExplanationDialog::class.java.simpleName)
        }
    }

    /**
     * Runs after every text change outside SSO mode. Example: empty text disables the button and
     * removes the end drawable, while "a" enables the button and shows a check mark.
     */
    internal fun validateInput(password: String?) {
        clearError()
        // Can only continue if the password is valid
        val isEnabled = !password.isNullOrEmpty()

        // Show a check mark when the field is valid
        val cloudDrawable = if (isEnabled) {
            ViewUtil.getDrawable(this, R.drawable.ic_check_mark, R.color.registration_s1)
        } else {
            null
        }

        findViewById<ConstraintLayout>(R.id.authenticationScreen).findViewById<Button>(R.id.authenticationButton).isEnabled = isEnabled

        val passwordEditText = findViewById<ConstraintLayout>(R.id.authenticationScreen).findViewById<TextInputEditText>(R.id.passwordEditText)
        if (cloudDrawable != null) {
            passwordEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, cloudDrawable, null)
        } else {
            // Passing resource ids of 0 clears all compound drawables.
            passwordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
    }

    /**
     * Asks the device to confirm the user's screen lock. The result comes back in onActivityResult
     * under REQUEST_SYSTEM_LOCK_SCREEN.
     */
    private fun showSystemLockScreen() {
        val intent = (getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).createConfirmDeviceCredentialIntent(
            getString(R.string.app_name),
            getString(R.string.authentication_message)
        )
        // KeyguardManager returns a null intent when no secure lock is set up. The screen then
        // stays as it is with only a log entry.
        if (intent != null) {
            Timber.i("Showing system lockscreen")
            startActivityForResult(intent, REQUEST_SYSTEM_LOCK_SCREEN)
        } else {
            Timber.e("Unable to show system lock screen, it is not set up properly")
        }
    }

    /**
     * Does nothing when the prompt was never created. Device credentials are allowed as a
     * fallback, and explicit confirmation after a passive biometric is turned off.
     */
    private fun showBiometricPromptDialog() {
        // Generate the prompt info for the fingerprint dialog
        biometricPromptInstance?.apply {
            this.authenticate(BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.biometric_prompt_title))
                .setSubtitle(getString(R.string.biometric_prompt_subtitle))
                .setConfirmationRequired(false)
                .setDeviceCredentialAllowed(true)
                .build()
            )
        }
    }

    /**
     * Callbacks run on the main executor, so the success path can update the session and start
     * activities directly.
     */
    private fun createBiometricPrompt(): BiometricPrompt {
        val executor = ContextCompat.getMainExecutor(this)

        val callback: BiometricPrompt.AuthenticationCallback = object : BiometricPrompt.AuthenticationCallback() {
            // Errors include user cancellation and missing hardware. Both are only logged by
            // onSecureLoginError, so the user stays on the screen.
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                // Generic Fatal Error
                onSecureLoginError(errString.toString())
            }

            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                onSecureLoginSuccess()
            }

            override fun onAuthenticationFailed() {
                onSecureLoginFail()
            }
        }

        return BiometricPrompt(this, executor, callback)
    }

    /**
     * Asks for confirmation, then resets the app with USER_RESET. The message text depends on
     * whether the account is in SSO mode.
     */
    private fun handleResetButtonClicked() {
        showAlert(
            getString(R.string.pref_title_reset_device),
            getString(if (isSSOMode) R.string.dialog_message_restore_application_signed_in_sso else R.string.dialog_message_restore_application_signed_in),
            modal = true,
            positiveText = getString(R.string.dialog_button_reset),
            positiveClickListener = { dialog, button ->
                dialog.dismiss()
                if (button == DialogInterface.BUTTON_POSITIVE) {
                    (application as App).resetApp(AppResetReason.USER_RESET, true, true)
                }
            },
            negativeText = getString(R.string.dialog_button_cancel),
            negativeClickListener = { dialog, button ->
                dialog.dismiss()
                if (button == DialogInterface.BUTTON_POSITIVE) {
                    (application as App).resetApp(AppResetReason.USER_RESET, true, true)
                }
            })
    }

    private fun handleForgotPasswordClicked() {
        if (!BuildUtils.isMessengerBuild()) {
            return
        }

        showAlert(
            getString(R.string.registration_me_forgot_password_title),
            getString(R.string.registration_me_forgot_password_message, getString(R.string.app_name)),
            modal = true,
            positiveText = getString(R.string.dialog_button_reset),
            positiveClickListener = { dialog, button ->
                dialog.dismiss()
                if (button == DialogInterface.BUTTON_POSITIVE) {
                    (application as App).resetApp(AppResetReason.FORGOT_PASSWORD, true, true)
                }
            },
            negativeText = getString(R.string.button_cancel),
            negativeClickListener = { dialog, button ->
                dialog.dismiss()
                if (button == DialogInterface.BUTTON_POSITIVE) {
                    (application as App).resetApp(AppResetReason.FORGOT_PASSWORD, true, true)
                }
            })
    }

    /**
     * Central dispatcher for the button. It applies the offline lockout guard, then handles SSO
     * mode, then migration, then local unlock, then a full password login, returning after the
     * first path that applies.
     */
    private fun handleLoginButtonClicked() {
        clearError()

        dismissKeyboard()

        // Block the last offline attempt before the account gets suspended
        if (!App.appContext.networkMonitor.isConnected &&
            LockoutUtil.getRemainingFailedAttemptsBeforeSuspension(username) <= 1) {
            showError(getString(R.string.error_last_attempt_offline_suspend))
            return
        }

        // SSO-mode branches are checked in order: migration, forced SSO, biometric unlock,
        // lock-screen unlock, and finally a local SSO unlock followed by fastLogin.
        if (isSSOMode) {
            when {
                // User is doing SSO migration
                ssoMigrationData != null -> {
                    showProgressDialog()
                    val redirectUri = SelrofenEnterpriseUtil.generateSSOInternalAppRedirectURI()
                    // The network configuration lookup finishes through the ssoManager
                    // subscription in handleSSOResult, which dismisses or keeps the progress
                    // dialog.
                    ssoManager.retrieveNetworkConfiguration(ssoMigrationData?.companyID!!, redirectUri, username)
                }
                // User is being forced to sign in via SSO
                needsSSOAuthentication -> {
                    showProgressDialog()
                    val redirectUri = SelrofenEnterpriseUtil.generateSSOInternalAppRedirectURI()
                    ssoManager.retrieveNetworkConfiguration(ssoCompanyID, redirectUri, username)
                }
                // User is locked with biometrics
                needsUserAuthentication && useBiometricIfAvailable -> {
                    showBiometricPromptDialog()
                }
                // User is locked with system lockscreen
                needsUserAuthentication && useSystemLockScreen -> {
                    showSystemLockScreen()
                }
                // User is already logged into the app but needs to log in to the server
                else -> {
                    // fastLogin runs only if the local SSO unlock succeeds. On false nothing
                    // visible happens.
                    if (sessionManager.authenticateUserLocal(SSOAuth())) {
                        fastLogin()
                    }
                }
            }

            return
        }

        // Reads the field text at click time through the passwordEnter getter.
        val enteredPassword = passwordEnter

        // Make sure the password is not blank
        if (enteredPassword.isEmpty()) {
            showError(getString(R.string.error_invalid_password))
            return
        }

        // Migrating to SSO: verify the password locally before starting the SSO login
        if (ssoMigrationData != null) {
            showProgressDialog(getString(R.string.dialog_message_logging_in))
            // The key setup and login run on an I/O thread. The boolean result comes back on the
            // main thread.
            Observable
                .just(enteredPassword)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map { password ->
                    // Initialize the storage keys with the entered password, then log in with it
                    val data = ssoMigrationData!!
                    // A thrown exception during key setup counts as a failed setup, so the stream
                    // still emits false instead of an error.
                    val initialized = try {
                        registrationManager.initialize(username, password, data.keyData!!, data.recoveryData!!)
                    } catch (e: Exception) {
                        Timber.e(e)
                        false
                    }
                    // Login is only tried when initialization succeeded, so a false from either
                    // step gives false.
                    initialized && sessionManager.login(password)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    when (result) {
                        // Keeps the progress dialog up while the SSO network configuration lookup
                        // runs. An empty company ID is passed if the migration data was cleared
                        // meanwhile.
                        true -> {
                            val redirectUri = SelrofenEnterpriseUtil.generateSSOInternalAppRedirectURI()
                            ssoManager.retrieveNetworkConfiguration(ssoMigrationData?.companyID ?: "", redirectUri, username)
                        }
                        // A wrong password counts toward lockout. Example: three or fewer attempts
                        // left shows the attempts-left dialog, four or more shows nothing extra,
                        // and reaching the maximum shows the locked dialog instead.
                        false -> {
                            dismissProgressDialog()
                            showError(getString(R.string.error_invalid_password))
                            LockoutUtil.incrementFailedLoginAttempt(username)
                            // Check if we can still login or if the password is locked
                            if (LockoutUtil.isMaxFailedLoginAttemptsReached(username)) {
                                SelrofenEnterpriseUtil.showAccountLockedDialog(this)
                            } else {
                                val numFailedAttemptsLeft = LockoutUtil.getRemainingFailedAttempts(username)
                                if (numFailedAttemptsLeft <= 3) {
                                    SelrofenEnterpriseUtil.showLockoutAttemptsLeftDialog(this, numFailedAttemptsLeft.toInt())
                                }
                            }
                        }
                    }
                }, this::handleError)

            return
        }

        // With a local unlock required, the password is checked against the cached session.
        // Otherwise a full server login is made with it.
        when (needsUserAuthentication) {
            true -> {
                showProgressDialog(getString(R.string.dialog_message_logging_in))
                Observable
                    .just(enteredPassword)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .map {
                        sessionManager.authenticateUserLocal(PasswordAuth(enteredPassword))
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ result ->
                        dismissProgressDialog()
                        when (result) {
                            // After a successful local unlock, server re-login still runs when it
                            // was requested. Otherwise the user returns to the app.
                            true -> if (needsServerAuthentication) {
                                fastLogin()
                            } else {
                                routeToApp()
                            }
                            false -> {
                                // Local authentication has failed, so check the password against the server as well
                                showError(getString(R.string.error_invalid_password))
                                LockoutUtil.incrementFailedLoginAttempt(username)
                                // The registration request resends the entered password with sync
                                // and change-password set. handleRegistrationResult logs in again
                                // if the server accepts it.
                                val registrationDetails = RegistrationDetails.Builder()
                                    .setUsername(username)
                                    .setPassword(passwordEnter)
                                    .setSync(true)
                                    .setChangePassword(true)
                                    .setAppVersion(60460721L)
                                    .useDebugTag(false)
                                    .build()
                                EventObservable(RegistrationService.Event::class.java).execute({ RegistrationService.registerUser(this, registrationDetails) })
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(this::handleRegistrationResult, this::handleError)
                                // Check if we can still login or if the password is locked
                                if (LockoutUtil.isMaxFailedLoginAttemptsReached(username)) {
                                    SelrofenEnterpriseUtil.showAccountLockedDialog(this)
                                } else {
                                    val numFailedAttemptsLeft = LockoutUtil.getRemainingFailedAttempts(username)
                                    if (numFailedAttemptsLeft <= 3) {
                                        SelrofenEnterpriseUtil.showLockoutAttemptsLeftDialog(this, numFailedAttemptsLeft.toInt())
                                    }
                                }
                            }
                        }
                    }, this::handleError)
            }
            false -> {
                showProgressDialog(getString(R.string.dialog_message_logging_in))
                // Full login with the typed password. The result is handled by handleLoginResult
                // on the main thread.
                loginManager.login(LoginDetails(enteredPassword))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::handleLoginResult, this::handleError)
            }
        }
    }

    private fun handleNetworkSettingsButtonClicked() {
        startActivity(Intent(this, ServerConnectionActivity::class.java))
    }

    /**
     * Logs in with LoginDetails carrying no password, using whatever credentials the login manager
     * already holds.
     */
    private fun fastLogin() {
        val fastLoginFunc = {
            Timber.i("Performing fast login function")
            showProgressDialog(getString(R.string.dialog_message_logging_in))
            loginManager.login(LoginDetails())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleLoginResult, this::handleError)
        }

        when {
            // If the activity is finishing, destroyed or has saved its state, showing the progress
            // dialog could fail, so the call is deferred to the next onStart.
            isFinishing || isDestroyed || supportFragmentManager.isStateSaved -> {
                Timber.i("Delaying fast login")
                needsPendingFastLogin = true
            }
            else -> fastLoginFunc()
        }
    }

    /**
     * Logs in with the SSO tokens. The refresh and ID tokens may be null.
     */
    private fun ssoLogin(accessToken: String, refreshToken: String?, idToken: String?) {
        showProgressDialog(getString(R.string.dialog_message_logging_in))
        loginManager.login(LoginDetails(ssoAccessToken = accessToken, ssoRefreshToken = refreshToken, ssoIDToken = idToken))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::handleLoginResult, this::handleError)
    }

    private fun routeToApp() {
        // Skip reauthentication on the screen we return to
        ValidSessionActivity.bypassReauthentication = true

        // Unlocked and authenticated locally, so route back to previous screen
        if (isUserLoggedOut || ssoMigrationData != null || needsSSOAuthentication) {
            val returnClass = intent?.getSerializableExtra("returnClass") as? Class<*> ?: DashboardListActivity::class.java
            val returnBundle = intent?.getBundleExtra("returnBundle") ?: Bundle()
            Timber.i("Starting return class ${returnClass.simpleName} before closing auth screen")
            startActivity(Intent(this, returnClass).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                putExtras(returnBundle)
            })
        }
        finish()
    }

    /**
     * Biometric success marks the user locally authenticated, then follows the same
     * server-or-return choice as the lock-screen result.
     */
    private fun onSecureLoginSuccess() {
        Timber.i("Successfully validated using fingerprint")
        sessionManager.authenticateUserLocal(FingerprintAuth())
        if (needsServerAuthentication) {
            Timber.i("Performing fast login")
            fastLogin()
        } else {
            Timber.i("Routing user back to the app")
            routeToApp()
        }
    }

    /**
     * Called for a single unrecognised biometric attempt. The prompt stays open, so nothing else
     * is needed here.
     */
    private fun onSecureLoginFail() {
        Timber.e("Failed to validate using fingerprint")
        // Single fail has no impact on the UI
    }

    private fun onSecureLoginError(errorMessage: String? = null) {
        // Fatal error like fingerprint not enrolled or secure hardware not available
        Timber.e("Fatal error while handling fingerprint: $errorMessage")
    }

    /**
     * Posted to the UI thread because it shows dialogs. Accepted change-password registrations
     * trigger a password login with the second LoginDetails argument set to true. Successes
     * without change-password fall through to the empty branch.
     */
    internal fun handleRegistrationResult(registrationEvent: RegistrationService.Event) {
        runOnUiThread {
            when {
                registrationEvent.success && registrationEvent.details.isChangePassword() -> {
                    showProgressDialog(getString(R.string.dialog_message_logging_in))
                    loginManager.login(LoginDetails(passwordEnter, true))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::handleLoginResult, this::handleError)
                }
                !registrationEvent.success -> {
                    dismissProgressDialog()
                    // Message priority: the raw error message when there is no API code, a fixed
                    // text for too many registration attempts, otherwise the code's own text.
                    when {
                        registrationEvent.apiCode == null -> {
                            showError(registrationEvent.errorMessage)
                        }
                        registrationEvent.apiCode.isError && registrationEvent.apiCode.value == SelrofenAPICode.MAX_REGISTRATION_ATTEMPTS -> {
                            showError(getString(R.string.authentication_apicode_14))
                        }
                        else -> {
                            showError(registrationEvent.apiCode.toString(this))
                        }
                    }
                    if (registrationEvent.apiCode != null) {
                        when (registrationEvent.apiCode.value) {
                            SelrofenAPICode.BAD_USERNAME_PASSWORD -> {
                                // Check if we can still login or if the password is locked
                                if (LockoutUtil.isMaxFailedLoginAttemptsReached(username)) {
                                    SelrofenEnterpriseUtil.showAccountLockedDialog(this)
                                } else {
                                    registrationEvent.attemptsRemaining.let {
                                        // The server's remaining-attempts count only shows a
                                        // dialog when it is 0 to 3. Example: 2 shows the suspend
                                        // dialog, 7 shows nothing. The local lockout dialog below
                                        // can appear as well.
                                        if (it in 0L..3L) {
                                            SelrofenEnterpriseUtil.showSuspendAttemptsLeftDialog(this, it)
                                        }
                                    }
                                    val numFailedAttemptsLeft = LockoutUtil.getRemainingFailedAttempts(username)
                                    if (numFailedAttemptsLeft <= 3) {
                                        SelrofenEnterpriseUtil.showLockoutAttemptsLeftDialog(this, numFailedAttemptsLeft.toInt())
                                    }
                                }
                            }
                            // Hitting the registration attempt limit additionally shows a warning
                            // alert that the account is locked.
                            SelrofenAPICode.MAX_REGISTRATION_ATTEMPTS -> {
                                showAlert(title = getString(R.string.dialog_title_warning), message = getString(R.string.error_account_locked))
                            }
                        }
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * Checks the failure cases in a fixed order and returns after the first match: external
     * password change, SSO migration required, WOA configuration, expired SSO token, invalid or
     * changed password. Anything left is shown as success or a generic failure.
     */
    internal fun handleLoginResult(loginResult: LoginResult) {
        Timber.d("Received login result: $loginResult")

        // The password was changed elsewhere and a reset is needed. The connection is closed, and
        // OK resets the app with SERVER_RESET.
        if (!loginResult.success && loginResult.passwordChanged && loginResult.needsReset) {
            runOnUiThread {
                // Disconnect before showing the dialog
                App.appContext.switchboard.disconnect()

                showAlertDialog(
                    title = "",
                    message = getString(R.string.msg_password_changed_externally),
                    modal = false,
                    positiveText = getString(R.string.dialog_button_ok),
                    positiveClickListener = { _, _ ->
                        (application as App).resetApp(AppResetReason.SERVER_RESET, true)
                    }
                )
            }
            return
        }

        // The server asked for SSO migration. If migration is already in progress, the button
        // handler runs again and takes the migration path. Otherwise the data is stored and the
        // form rebuilt for it.
        if (!loginResult.success && loginResult.ssoMigrationData != null) {
            dismissProgressDialog()

            if (ssoMigrationData != null) {
                handleLoginButtonClicked()
            } else {
                Timber.i("User needs to migrate to SSO")
                ssoMigrationData = loginResult.ssoMigrationData
                initializeUI()
            }
            return
        }

        // Any WOA flag cancels requests and disconnects before informing the user. OK restarts the
        // app.
        if (!loginResult.success && (loginResult.woaUnsupported || loginResult.woaForceEnabled || loginResult.woaUpdated || loginResult.woaDisabled)) {
            // Disconnect before showing the dialog
            App.appContext.networkClient.cancelRequests()
            App.appContext.switchboard.disconnect()
            runOnUiThread {
                // Message priority is unsupported, then disabled, then updated, then
                // force-enabled.
                val message = when {
                    loginResult.woaUnsupported -> getString(R.string.dialog_message_woa_unsupported)
                    loginResult.woaDisabled -> getString(R.string.dialog_message_woa_disabled)
                    loginResult.woaUpdated -> getString(R.string.dialog_message_woa_config_changed)
                    else -> getString(R.string.dialog_message_woa_force_enabled)
                }
                showAlert(title = getString(R.string.dialog_title_network_error),
                    message = message,
                    modal = false,
                    positiveText = getString(R.string.dialog_button_ok),
                    positiveClickListener = { _, _ ->
                        (application as App).restartApp()
                    })
            }
            return
        }

        if (!loginResult.success && (loginResult.apiCode.value == SelrofenAPICode.SSO_TOKEN_EXPIRED || loginResult.apiCode.value == SelrofenAPICode.SSO_TOKEN_EXPIRED)) {
            // Marks SSO re-login as required and rebuilds the form so the expired-token message is
            // shown.
            needsSSOAuthentication = true
            initializeUI()
            findViewById<Button>(R.id.signInButton).performClick()
            return
        }

        // A wrong or changed password counts toward lockout, and offline failures are also counted
        // separately. The password is then resent through registration, and
        // handleRegistrationResult decides the outcome.
        if (!loginResult.success && (loginResult.invalidPassword || loginResult.passwordChanged)) {
            if (loginResult.invalidPassword) {
                LockoutUtil.incrementFailedLoginAttempt(username)
                if (!App.appContext.networkMonitor.isConnected) {
                    LockoutUtil.incrementFailedOfflineLoginAttempt()
                }
            }
            val registrationDetails = RegistrationDetails.Builder()
                .setUsername(username)
                .setPassword(passwordEnter)
                .setSync(true)
                .setChangePassword(true)
                .useDebugTag(false)
                .setAppVersion(60460721L)
                .build()
            EventObservable(RegistrationService.Event::class.java).execute({ RegistrationService.registerUser(this, registrationDetails) })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleRegistrationResult, this::handleError)
            return
        }

        // Posted to the UI thread because this handler can also be reached from background work.
        runOnUiThread {
            if (loginResult.success)  {
                Timber.i("Routing back into app after login completed")
                // Login was successful so route back into the app
                routeToApp()
            } else {
                // Login was unsuccessful
                dismissProgressDialog()
                // Message priority: the fixed too-many-attempts text, then any API error text,
                // then the result's own message, then a generic unknown error.
                when {
                    loginResult.apiCode.isError && loginResult.apiCode.value == SelrofenAPICode.MAX_REGISTRATION_ATTEMPTS -> {
                        showError(getString(R.string.authentication_apicode_14))
                    }
                    loginResult.apiCode.isError -> {
                        showError(loginResult.apiCode.toString(this))
                    }
                    loginResult.errorMessage.isNotEmpty() -> {
                        showError(loginResult.errorMessage)
                    }
                    else -> {
                        showError(getString(R.string.api_error_unknown))
                    }
                }
            }
        }
    }

    /**
     * A successful OIDC result has one of two shapes: an auth intent to launch, or finished tokens
     * to log in with. A result with neither shows an unknown error. Failures are shown with the
     * same message priority as handleLoginResult.
     */
    internal fun handleSSOResult(loginResult: OIDCResult) {
        if (loginResult.success) {
            if (loginResult.authIntent != null && loginResult.authData != null) {
                // With several browsers available the user picks one. The package is then set on
                // both the outer intent and the nested authIntent extra, so both open in the
                // chosen browser.
                if (loginResult.availableBrowsers.size > 1) {
                    Timber.i("Prompting user which browser to use for SSO login")
                    dismissProgressDialog()
                    AlertDialog.Builder(this)
                        .setTitle(getString(R.string.dialog_title_select_browser))
                        .setAdapter(BrowserInfoListAdapter(this, loginResult.availableBrowsers)) { dialog, which ->
                            dialog.dismiss()
                            val packageName = loginResult.availableBrowsers[which].packageName
                            Timber.i("Redirecting to authentication screen using $packageName")
                            loginResult.authIntent!!.setPackage(packageName)
                            loginResult.authIntent!!.getParcelableExtra<Intent>("authIntent")?.setPackage(packageName)
                            startActivityForResult(loginResult.authIntent!!, REQUEST_OIDC_LOGIN)
                            showProgressDialog()
                        }.show()
                } else {
                    Timber.i("Redirecting to authentication screen")
                    // When the app itself handles the login, configure the allowed web view redirects
                    if (loginResult.availableBrowsers.firstOrNull()?.packageName == packageName) {
                        loginResult.authIntent?.getParcelableExtra<Intent>("authIntent")?.let {
                            WebViewActivity.configure(applicationContext, it, SelrofenEnterpriseUtil.getSSOExternalAppRedirectUris(), listOf(loginResult.authData!!.domain()), listOf(loginResult.authData!!.redirectUri()))
                        }
                    }

                    startActivityForResult(loginResult.authIntent!!, REQUEST_OIDC_LOGIN)
                }
            } else if (!loginResult.accessToken.isNullOrEmpty() && !loginResult.idToken.isNullOrEmpty()) {
                // If the ID token has no such field, decoding returns null and the username check
                // is skipped.
                decodeEmailFromIDToken(loginResult.idToken, loginResult.usernameField)?.let { providedEmail ->
                    // The account name has to match the one in the ID token
                    val isUsernameEnterprise = SelrofenCore.isEnterprise() && SelrofenCore.getDeviceConfig().usernameMode == UsernameMode.USERNAME
                    // Example: username jdoe and a token email whose local part is JDoe match,
                    // because only the part before @ is compared, ignoring case. A username
                    // containing @ outside username-mode enterprise must equal the whole email,
                    // ignoring case.
                    val isMatchingUser = if (isUsernameEnterprise || !username.contains("@")) {
                        providedEmail.substringBefore("@").equals(username, ignoreCase = true)
                    } else {
                        providedEmail.equals(username, ignoreCase = true)
                    }
                    if (!isMatchingUser) {
                        dismissProgressDialog()
                        val organizationName = getString(R.string.app_name)
                        showError(getString(R.string.error_sso_email_not_provisioned, if (isUsernameEnterprise || !username.contains("@")) providedEmail.substringBefore("@") else providedEmail, organizationName, username))
                        return
                    }
                }

                // Finishing a migration for an account not yet in SSO mode means storing the
                // company ID, rebuilding the cached keys, giving the session new root keys, and
                // keeping the tokens for the login that follows.
                if (!isSSOMode && ssoMigrationData != null) {
                    Timber.i("Converting user cached data to SSO")

                    // Without a company ID the migration cannot be stored, so it is reported,
                    // dropped, and the form rebuilt for a normal login.
                    if (ssoMigrationData!!.companyID.isNullOrEmpty()) {
                        SelrofenBugReporter.report(Exception("CompanyID was missing during migration"), Severity.ERROR)
                        ssoMigrationData = null
                        initializeUI()
                        return
                    }

                    // Store the new company ID
                    Timber.i("Updating companyID to ${ssoMigrationData!!.companyID}")
                    // commit writes synchronously, so the new company ID is stored before the key
                    // caches are rebuilt.
                    SharedPreferencesHelper
                        .getSharedPreferences(this, "sso")
                        .edit()
                        .putString("networkIdentifier", ssoMigrationData!!.companyID)
                        .commit()

                    // Clear and recreate the cached key files
                    SelrofenFileCache.clearStorageKeys(this)
                    SelrofenFileCache.clearCachedKeys(this)
                    SelrofenFileCache.saveCachedKeys(this)

                    // Give the active session newly generated root storage keys for the SSO login
                    SelrofenSession.getActiveSession()!!.account.setRootStorageKeys(registrationManager.generateRootKeys())

                    // Keep the tokens for logging in after the recovery key screen
                    ssoAccessToken = loginResult.accessToken!!
                    ssoRefreshToken = loginResult.refreshToken
                    ssoIDToken = loginResult.idToken

                    // When a recovery key must be shown, the form is replaced by the export
                    // fragment. Its continue callback then logs in with the saved tokens.
                    if (ssoMigrationData?.showRecoveryKey == true) {
                        dismissProgressDialog()
                        findViewById<ConstraintLayout>(R.id.container).let {
                            it.removeAllViews()
                            supportFragmentManager.beginTransaction()
                                .replace(com.selrofen.pro.R.id.container, ExportMasterKeyFragment.create(registrationManager.generateRecoveryKey()), ExportMasterKeyFragment::class.java.simpleName)
                                .commit()
                        }
                    } else {
                        ssoLogin(loginResult.accessToken!!, loginResult.refreshToken, loginResult.idToken)
                    }
                } else {
                    // An account already in SSO mode that still carries migration data gets its
                    // stored company ID replaced before logging in.
                    if (isSSOMode && ssoMigrationData != null) {
                        Timber.i("Updating companyID to ${ssoMigrationData!!.companyID}")
                        SharedPreferencesHelper
                            .getSharedPreferences(this, "sso")
                            .edit()
                            .putString("networkIdentifier", ssoMigrationData!!.companyID)
                            .commit()
                    }

                    Timber.i("Logging in with new SSO tokens")
                    // User is logging into the app using SSO
                    ssoLogin(loginResult.accessToken!!, loginResult.refreshToken, loginResult.idToken)
                }
            } else {
                showError(getString(R.string.event_string_an_unknown_error_occurred))
            }
        } else {
            dismissProgressDialog()
            when {
                loginResult.apiCode?.isError == true && loginResult.apiCode?.value == SelrofenAPICode.MAX_REGISTRATION_ATTEMPTS -> {
                    showError(getString(R.string.authentication_apicode_14))
                }
                loginResult.apiCode != null -> {
                    showError(loginResult.apiCode!!.toString(this))
                }
                loginResult.errorMessage.isNullOrEmpty() -> {
                    showError(getString(R.string.event_string_an_unknown_error_occurred))
                }
                else -> {
                    showError(loginResult.errorMessage!!)
                }
            }
        }
    }

    /**
     * Errors from the Rx streams are logged and the progress dialog is closed.
     * IllegalStateException is never reported, and nothing is reported in production variants.
     */
    internal fun handleError(throwable: Throwable) {
        Timber.e(throwable)

        dismissProgressDialog()
        // Report unexpected errors outside production builds
        if (throwable !is IllegalStateException && !BuildUtils.isProductionVariant()) {
            SelrofenBugReporter.report(throwable)
        }
    }

    /**
     * Continuing from the migration explanation runs the button handler, which takes the SSO or
     * password migration path depending on the mode.
     */
    override fun onSSOMigrationExplanationContinueClicked(ssoMigrationExplanationDialog: SSOMigrationExplanationDialog) {
        ssoMigrationExplanationDialog.dismiss()
        handleLoginButtonClicked()
    }

    /**
     * Completes the migration login with the tokens saved in handleSSOResult.
     */
    override fun onExportRecoveryKeyContinueClicked() {
        ssoLogin(ssoAccessToken, ssoRefreshToken, ssoIDToken)
    }

    /**
     * Returns the value of the given claim from the ID token's payload. It returns null for a null
     * token, a token with fewer than two dot-separated parts, or a missing claim. Example: a token
     * split into three parts decodes only the second.
     */
    private fun decodeEmailFromIDToken(idToken: String?, fieldName: String?): String? {
        // The JWT token is split into 3 parts, and we care about the middle part which has the user info
        val idTokenComponents = idToken?.split('.') ?: return null
        if (idTokenComponents.size < 2) {
            return null
        }

        val encodedIDToken = idTokenComponents[1]
        val decodedIDToken = String(Base64Utils.fromBase64(encodedIDToken), Charsets.UTF_8)
        Timber.d("Decoded json: $decodedIDToken")
        // JSONObject throws JSONException when the decoded payload is not valid JSON, and it is
        // not caught here.
        val jsonIDToken = JSONObject(decodedIDToken)
        return if (jsonIDToken.has(fieldName)) {
            jsonIDToken.getString(fieldName)
        } else {
            null
        }
    }

    /**
     * Reads the live text of the password field on every access, so callers get whatever is typed
     * at that moment.
     */
    private val passwordEnter: String
        get() = findViewById<ConstraintLayout>(R.id.authenticationScreen).findViewById<TextInputEditText>(R.id.passwordEditText).text.toString()

    companion object {
        // Request codes that onActivityResult uses to tell the OIDC redirect apart from the
        // lock-screen confirmation.
        private const val REQUEST_OIDC_LOGIN = 1000
        private const val REQUEST_SYSTEM_LOCK_SCREEN = 1100

        // Extra keys read once in onCreate.
        private const val EXTRA_USER_AUTHENTICATION = "userAuthentication"
        private const val EXTRA_SERVER_AUTHENTICATION = "serverAuthentication"
        private const val EXTRA_SSO_AUTHENTICATION = "ssoAuthentication"
        private const val EXTRA_SSO_MIGRATION_DATA = "ssoMigrationData"

        // Builds the intent for a local unlock and/or server re-login, returning to returnClass
        // afterwards.
        @JvmStatic
        fun <T> getIntentForAuthentication(
            context: Context,
            returnClass: Class<T>,
            returnBundle: Bundle?,
            needsUserAuthentication: Boolean,
            needsServerAuthentication: Boolean
        ): Intent {
            return getLoginIntent(context, returnClass, returnBundle).apply {
                putExtra(EXTRA_USER_AUTHENTICATION, needsUserAuthentication)
                putExtra(EXTRA_SERVER_AUTHENTICATION, needsServerAuthentication)
            }
        }

        // Builds an intent that forces SSO re-login. The other authentication flags stay false.
        @JvmStatic
        fun <T> getIntentForSSOAuthentication(
            context: Context,
            returnClass: Class<T>,
            returnBundle: Bundle?
        ): Intent {
            return getLoginIntent(context, returnClass, returnBundle).apply {
                putExtra(EXTRA_SSO_AUTHENTICATION, true)
            }
        }

        // Builds an intent that starts the SSO migration with the given data. It is parcelled, and
        // onCreate reads it back with getParcelableExtra.
        @JvmStatic
        fun <T> getIntentForSSOMigration(
            context: Context,
            returnClass: Class<T>,
            returnBundle: Bundle?,
            ssoMigrationData: SSOMigrationData
        ): Intent {
            return getLoginIntent(context, returnClass, returnBundle).apply {
                putExtra(EXTRA_SSO_MIGRATION_DATA, ssoMigrationData)
            }
        }

        // Base intent holding the return class (a Class is Serializable) and bundle. routeToApp
        // reads them back under the same keys.
        @JvmStatic
        fun <T> getLoginIntent(
            context: Context,
            returnClass: Class<T>,
            returnBundle: Bundle?
        ) = Intent(context, AuthenticationActivity::class.java).apply {
            // Store the return params to restore properly
            putExtra("returnClass", returnClass)
            putExtra("returnBundle", returnBundle)
        }
    }
}
