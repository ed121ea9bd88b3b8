/*
 * Hosts the registration screens in one fragment container and runs the network steps those
 * screens request. Each request can show a progress dialog, runs on the IO scheduler and delivers
 * its outcome on the main thread to handler objects that are given this activity. The handle
 * methods below dismiss the dialog, show an error or pass the result to the current screen.
 * Screens fill the shared registrationData and provisionUserDetails before they call a request. A
 * successful registration leads to a first login, a successful reset leads to exporting a new
 * recovery key, and an entered or scanned recovery key leads to opening the root keys and then
 * registering this device.
 */
package com.selrofen.enterprise.registration

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import com.lanbetro.networking.requests.ProvisionUserService
import com.lanbetro.networking.requests.RegistrationService
import com.lanbetro.registration.ProvisionUserDetails
import com.lanbetro.registration.RegistrationDetails
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.dashboard.DashboardActivity
import com.selrofen.enterprise.registration.refactor.ui.sso.ExportMasterKeyFragment
import com.selrofen.enterprise.registration.refactor.ui.sso.InputMasterKeyFragment
import com.selrofen.enterprise.registration.refactor.ui.sso.ScanMasterKeyFragment
import com.selrofen.enterprise.registration.router.RegistrationRoutingActivity
import com.selrofen.networking.requests.ReceiveNewDeviceService
import com.selrofen.networking.requests.SelrofenReceiveNewDeviceService
import com.selrofen.registration.LoginDetails
import com.selrofen.registration.LoginResult
import com.selrofen.registration.RegistrationManager
import com.selrofen.registration.RegistrationResult
import com.selrofen.registration.SelrofenRegistrationManager
import com.selrofen.registration.oidc.SelrofenOIDCProvider
import com.selrofen.util.logNetworkError
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import timber.log.Timber
import com.selrofen.enterprise.newonboarding.NewOnboardingActivity
import com.selrofen.enterprise.util.BuildUtils

/**
 * Host of the registration screens. Runs the registration, provisioning, reset and login requests
 * the screens ask for (Registration) and hands each answer to the current screen.
 */
class RegistrationActivity : RegistrationRoutingActivity(), Registration,
    ExportMasterKeyFragment.Callback, InputMasterKeyFragment.Callback, ScanMasterKeyFragment.Callback {

    /**
     * Intent extra keys for a config file. The name and the bytes travel together, and
     * handleConfigIntent opens the config screen only when both are present.
     */
    companion object {
        private const val EXTRA_CONFIG_FILE_NAME = "RegistrationConfigFileName"
        private const val EXTRA_CONFIG_DATA = "RegistrationConfigData"

        @JvmStatic
        fun getIntent(context: Context): Intent = Intent(context, RegistrationActivity::class.java)

        /**
         * Registration that opens on the enterprise config screen with the given file.
         */
        @JvmStatic
        fun getIntentForEnterpriseConfig(context: Context, fileName: String, config: ByteArray): Intent =
            getIntent(context).apply {
                // onCreate checks only the data extra when it decides whether to stay here;
                // handleConfigIntent needs this name extra as well.
                putExtra(EXTRA_CONFIG_FILE_NAME, fileName)
                putExtra(EXTRA_CONFIG_DATA, config)
            }
    }

    /**
     * Every request started here is added, so onDestroy can drop the running ones and no handler
     * reaches a destroyed activity.
     */
    private val disposables = CompositeDisposable()

    /**
     * Starts empty. provisionUserLegacy replaces it with its input, and a provisioning answer
     * replaces it again with the details that answer carries.
     */
    override var provisionUserDetails: ProvisionUserDetails = ProvisionUserDetails.Builder().build()

    /**
     * State the screens fill step by step (username, password, transaction id, SSO tokens,
     * recovery key and data). The requests below read from it.
     */
    override val registrationData = BaseRegistrationFragment.RegistrationData()

    /**
     * Built on first use from the app context's shared device, cipher, key generator, network and
     * session parts.
     */
    override val registrationManager: RegistrationManager by lazy {
        val appContext = App.appContext
        SelrofenRegistrationManager(
            appContext.context, appContext.product, appContext.device,
            appContext.cipher, appContext.keyGenerator, appContext.contextFactory,
            appContext.networkClient, appContext.sessionManager
        )
    }

    /**
     * Built lazily from the same shared parts, plus the conversation repository.
     */
    override val receiveNewDeviceService: ReceiveNewDeviceService by lazy {
        val appContext = App.appContext
        SelrofenReceiveNewDeviceService(
            appContext.cipher, appContext.device, appContext.keyGenerator,
            appContext.networkClient, appContext.sessionManager, appContext.convoRepository
        )
    }

    override val ssoManager: SelrofenOIDCProvider by lazy {
        SelrofenOIDCProvider(this, App.appContext.networkClient, false)
    }

    /**
     * The container is created in code, and currentScreen finds the shown fragment by this same
     * id.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = com.selrofen.pro.R.id.fragmentContainer })
        // The setup below runs only on first creation; after recreation the fragment manager
        // restores the screen that was shown.
        if (savedInstanceState == null) {
            // For example, a messenger build stays here, and so does any build launched with
            // config data. The return keeps reset and config handling from running on an activity
            // that is finishing.
            if (!BuildUtils.isMessengerBuild() && !BuildUtils.isEnterpriseBuild() && !intent.hasExtra(EXTRA_CONFIG_DATA)) {
                // Builds with neither launch screen register on the new onboarding.
                startActivity(NewOnboardingActivity.getIntent(this))
                finish()
                return
            }
            // reset runs before the config is handled, so the enterprise config route comes after
            // the starting state.
            reset()
            handleConfigIntent(intent)
        }
    }

    /**
     * A config file opened while this activity is alive arrives here; an intent without both
     * extras changes nothing.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleConfigIntent(intent)
    }

    /**
     * clear disposes every pending request before the activity goes away.
     */
    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    private fun handleConfigIntent(intent: Intent?) {
        // A missing file name or missing data ends here without routing.
        val fileName = intent?.getStringExtra(EXTRA_CONFIG_FILE_NAME) ?: return
        val config = intent.getByteArrayExtra(EXTRA_CONFIG_DATA) ?: return
        routeToEnterpriseLoadConfig(fileName, config)
    }

    //region Registration
    override fun registerUser(showProgress: Boolean) {
        // A missing transaction id is sent as an empty string.
        if (showProgress) showProgressDialog(null)
        disposables.add(
            registrationManager.registerNewUser(registrationData.transactionID ?: "", registrationData.username)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(RegisterUserResponseHandler(this), RegisterUserErrorHandler(this))
        )
    }

    override fun registerDevice(showProgress: Boolean) {
        if (showProgress) showProgressDialog(null)
        disposables.add(
            registrationManager.registerNewDevice(registrationData.transactionID ?: "", registrationData.username)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(RegisterDeviceResponseHandler(this), RegisterDeviceErrorHandler(this))
        )
    }

    override fun registerUserLegacy(registrationDetails: RegistrationDetails, showProgress: Boolean) {
        if (showProgress) showProgressDialog(null)
        // A null field in the details keeps the stored value. The stored password is the one used
        // for the login after a successful legacy registration.
        registrationData.username = registrationDetails.username ?: registrationData.username
        registrationData.password = registrationDetails.password ?: registrationData.password
        disposables.add(
            registrationManager.registerLegacy(registrationDetails)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(RegisterUserLegacyResponseHandler(this), RegisterUserLegacyErrorHandler(this))
        )
    }

    override fun provisionUserLegacy(provisionUserDetails: ProvisionUserDetails, showProgress: Boolean) {
        if (showProgress) showProgressDialog(null)
        // The details are stored before the request, so screens can read what was entered even
        // when provisioning fails.
        this.provisionUserDetails = provisionUserDetails
        disposables.add(
            registrationManager.provisionLegacy(provisionUserDetails)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ProvisionUserLegacyResponseHandler(this), ProvisionUserLegacyErrorHandler(this))
        )
    }

    override fun resetAccount(showProgress: Boolean) {
        if (showProgress) showProgressDialog(null)
        // Set before the request; handleResetAccountResponse clears it when the answer arrives.
        registrationData.isResetting = true
        disposables.add(
            registrationManager.resetAccount(registrationData.transactionID ?: "", registrationData.username)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ResetAccountResponseHandler(this), ResetAccountErrorHandler(this))
        )
    }

    /**
     * Uses the app-wide login manager, not the registration manager built here.
     */
    override fun login(loginDetails: LoginDetails, showProgress: Boolean) {
        if (showProgress) showProgressDialog(null)
        disposables.add(
            App.appContext.loginManager.login(loginDetails)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(LoginResponseHandler(this), LoginErrorHandler(this))
        )
    }
    //endregion

    //region answers
    private val currentScreen: BaseRegistrationFragment?
        get() = supportFragmentManager.findFragmentById(com.selrofen.pro.R.id.fragmentContainer) as? BaseRegistrationFragment

    /**
     * Logs the failure, closes the progress dialog and shows the message. A null or empty message
     * falls back to the generic error text.
     */
    fun handleError(error: Throwable) {
        Timber.e("Registration request failed: ${error.message}")
        error.logNetworkError()
        dismissProgressDialog()
        showError(error.message?.takeIf { it.isNotEmpty() } ?: getString(R.string.error_generic))
    }

    /**
     * Details from the answer replace the stored ones even when it failed. The error text prefers
     * the API code's text, then the raw response, then the generic text, and the current screen is
     * told either way.
     */
    fun handleProvisionUserLegacyResponse(event: ProvisionUserService.Event) {
        dismissProgressDialog()
        event.details?.let { provisionUserDetails = it }
        if (!event.success) {
            showError(event.apiCode?.toString(this) ?: event.rawResponse ?: getString(R.string.error_generic))
        }
        currentScreen?.handleProvisionUserLegacyResponse(event)
    }

    fun handleRegisterUserLegacyResponse(event: RegistrationService.Event) {
        dismissProgressDialog()
        // The screen is told before the login starts, whatever the outcome.
        currentScreen?.handleRegisterUserLegacyResponse(event)
        if (event.success) {
            // The account and this device are registered: log in with the password used for it.
            login(LoginDetails(password = registrationData.password, firstLogin = true))
        } else {
            // Message order: a non-empty error message, then the API code's text, then the generic
            // text.
            val message = event.errorMessage?.takeIf { it.isNotEmpty() }
                ?: event.apiCode?.toString(this) ?: getString(R.string.error_generic)
            showError(message)
        }
    }

    fun handleRegisterResponse(result: RegistrationResult) {
        dismissProgressDialog()
        if (!result.success) {
            showError(result.errorMessage.takeIf { it.isNotEmpty() } ?: getString(R.string.error_generic))
            return
        }
        // Each token and the password is sent only when non-empty; an empty one becomes null. For
        // example, a password registration with no SSO tokens sends only the password.
        login(
            LoginDetails(
                firstLogin = true,
                ssoAccessToken = registrationData.ssoAccessToken.takeIf { it.isNotEmpty() },
                ssoRefreshToken = registrationData.ssoRefreshToken.takeIf { it.isNotEmpty() },
                ssoIDToken = registrationData.ssoIDToken.takeIf { it.isNotEmpty() },
                password = registrationData.password.takeIf { it.isNotEmpty() }
            )
        )
    }

    /**
     * The reset flag is cleared before the outcome is checked, so it is cleared on failure as
     * well.
     */
    fun handleResetAccountResponse(result: RegistrationResult) {
        dismissProgressDialog()
        registrationData.isResetting = false
        if (!result.success) {
            showError(result.errorMessage.takeIf { it.isNotEmpty() } ?: getString(R.string.error_generic))
            return
        }
        // A new key is generated and stored before the export screen shows it. Continuing from
        // that screen then calls registerUser.
        registrationData.recoveryKey = registrationManager.generateRecoveryKey()
        routeToExportMasterKey(registrationData.recoveryKey)
    }

    fun onProcessRootKeysResponse(registered: Boolean) {
        dismissProgressDialog()
        // A false result shows the generic error and registers nothing.
        if (registered) registerDevice() else showError(getString(R.string.error_generic))
    }

    fun onProcessRootKeysError(error: Throwable) = handleError(error)

    fun onListenForNewDeviceDataError(error: Throwable) = handleError(error)

    fun handleLoginResponse(loginResult: LoginResult) {
        dismissProgressDialog()
        if (loginResult.success) {
            startActivity(Intent(this, DashboardActivity::class.java).apply {
                // NEW_TASK with CLEAR_TASK empties the task, so back from the dashboard cannot
                // return to registration.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            })
            finish()
        } else if (loginResult.invalidPassword) {
            showError(getString(R.string.error_invalid_password))
        } else {
            showError(loginResult.errorMessage.takeIf { it.isNotEmpty() } ?: getString(R.string.error_generic))
        }
    }
    //endregion

    //region master recovery key screens
    override fun onExportRecoveryKeyContinueClicked() {
        // The account was reset with a new key: register it as a new user.
        registerUser()
    }

    /**
     * Typed and scanned keys take the same path.
     */
    override fun onSubmitMasterRecoveryKey(recoveryKey: String) = processMasterRecoveryKey(recoveryKey)

    override fun onRecoveryKeyScanned(recoveryKey: String) = processMasterRecoveryKey(recoveryKey)

    override fun onScanRecoveryKeyClicked() = routeToScanRecoveryKey()

    override fun onUseRecoveryKeyClicked() = routeToImportMasterKeyCode()

    override fun onResetAccountClicked() = resetAccount()

    /**
     * Opens the account's root keys with the master recovery key; the device is registered when
     * they open.
     */
    private fun processMasterRecoveryKey(recoveryKey: String) {
        // The progress dialog is always shown here, unlike the requests above that take a
        // showProgress flag.
        showProgressDialog(null)
        // The key is stored before the check, whether or not it opens the root keys.
        registrationData.recoveryKey = recoveryKey
        disposables.add(
            io.reactivex.rxjava3.core.Single.fromCallable {
                // Runs on the IO thread. The username and recovery data must already be in
                // registrationData, and the returned value goes to the root key handlers.
                registrationManager.initialize(registrationData.username, recoveryKey, registrationData.recoveryData)
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ProcessRootKeysResponseHandler(this), ProcessRootKeysErrorHandler(this))
        )
    }
    //endregion
}
