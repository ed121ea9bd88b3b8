/*
 * Drives account checks, provisioning, SSO sign-in, registration, account reset, device adding and
 * login for a RegistrationView. Each public entry method runs one manager or service call on the
 * io scheduler, observes it on the main thread and reports to matching open onXRequest,
 * onXResponse and onXError hooks that subclasses can override. Results are written into the shared
 * RegistrationViewModel in doOnSuccess or doOnComplete before the response hook runs, so later
 * steps read the username, transaction ID, SSO tokens, company ID and recovery data from it.
 * Response hooks chain the steps, and most successful paths end in login.
 */
package com.selrofen.enterprise.registration.refactor

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import com.lanbetro.SelrofenCore
import com.lanbetro.config.UsernameMode
import com.lanbetro.config.SelrofenConfig
import com.lanbetro.helpers.SharedPreferencesHelper
import com.lanbetro.networking.requests.ProvisionUserService
import com.lanbetro.networking.requests.RegistrationService
import com.lanbetro.registration.ProvisionUserDetails
import com.lanbetro.registration.RegistrationDetails
import com.lanbetro.util.LockoutUtil
import com.lanbetro.selrofen.SelrofenAPICode
import com.lanbetro.selrofen.SelrofenRegistrationCtx
import com.selrofen.analytics.SelrofenAnalytics
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BasePresenter
import com.selrofen.enterprise.base.ValidSessionActivity
import com.selrofen.enterprise.notifications.SelrofenFcmMessagingService
import com.selrofen.enterprise.util.AppResetReason
import com.selrofen.enterprise.util.ProgressAware
import com.selrofen.enterprise.util.SelrofenEnterpriseUtil
import com.selrofen.networking.NetworkClient
import com.selrofen.networking.SelrofenAPIException
import com.selrofen.networking.model.AtoUpdateRequest
import com.selrofen.networking.model.AtoUpdateResponse
import com.selrofen.networking.model.CheckAccountResponse
import com.selrofen.networking.model.CreateProNetworkResponse
import com.selrofen.networking.model.IsEmailVerifiedResponse
import com.selrofen.networking.model.ProvisionSSOUserResponse
import com.selrofen.networking.requests.ConnectedEvent
import com.selrofen.networking.requests.DeviceBackupResult
import com.selrofen.networking.requests.FinishedSyncingEvent
import com.selrofen.networking.requests.ReceiveDeviceDataEvent
import com.selrofen.networking.requests.ReceiveNewDeviceService
import com.selrofen.networking.requests.RootKeysDataEvent
import com.selrofen.registration.LoginDetails
import com.selrofen.registration.LoginManager
import com.selrofen.registration.LoginResult
import com.selrofen.registration.RegistrationException
import com.selrofen.registration.RegistrationManager
import com.selrofen.registration.SSOAuthorizationRequest
import com.selrofen.registration.SSOAuthorizationResponse
import com.selrofen.registration.SSOException
import com.selrofen.registration.SSOLoginResponse
import com.selrofen.registration.SSOManager
import com.selrofen.session.SessionManager
import com.selrofen.util.logNetworkError
import com.selrofen.utils.Base32Utils
import com.selrofen.utils.HexUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableEmitter
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLException
import retrofit2.HttpException
import timber.log.Timber

/**
 * Open, generic over the view type so screens with a narrower RegistrationView can reuse these
 * flows; every hook touches the view through a safe call, so a detached view makes UI updates
 * no-ops while viewModel writes still happen.
 */
open class RegistrationPresenter<View : RegistrationView>(
    protected val context: Context,
    protected val viewModel: RegistrationViewModel
) : BasePresenter<View>() {

    /**
     * The five managers are read from the view model once, at construction, so presenter and view
     * model share the same instances; replacing them on the view model later does not affect this
     * presenter.
     */
    protected val ssoManager: SSOManager = viewModel.ssoManager
    protected val registrationManager: RegistrationManager = viewModel.registrationManager
    protected val receiveDeviceService: ReceiveNewDeviceService = viewModel.receiveDeviceService
    protected val sessionManager: SessionManager = viewModel.sessionManager
    protected val loginManager: LoginManager = viewModel.loginManager

    /**
     * Holds only the subscription made by beginListeningForNewDeviceData, the one stream here that
     * stays open for several events; stopListeningForNewDeviceData disposes it.
     */
    private var receiveDeviceDisposable: Disposable? = null

    /**
     * Resolved on first use, which in this class is only resendAtoCode or verifyUsingEmail.
     */
    private val networkClient: NetworkClient by lazy { App.appContext.networkClient }

    // region Check Account / Email Verification

    fun setIsCreateNewAccountFlow(isCreateNewAccountFlow: Boolean) {
        // Stored both in memory and in default preferences; commit writes synchronously, so the
        // flag is on disk before this returns. registerNewUser and registerNewUserLegacy later
        // write the in-memory value to the same key.
        viewModel.isCreatingNetwork = isCreateNewAccountFlow
        SharedPreferencesHelper.getDefaultSharedPreferences(context)
            .edit()
            .putBoolean("showInviteScreen", isCreateNewAccountFlow)
            .commit()
    }

    /**
     * On success the view model gets the email as current username plus the returned user state
     * and company ID; a null company ID becomes an empty string, which later SSO-saving steps
     * treat as no company.
     */
    fun checkAccount(email: String, isSSOFlow: Boolean) {
        // doOnSubscribe fires as soon as subscribe is called, before the request runs on io;
        // doOnSuccess runs on the main thread before the subscriber, so onCheckAccountResponse
        // already sees the updated view model.
        registrationManager.checkUserStatus(email)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onCheckAccountRequest(email) }
            .doOnSuccess { response ->
                viewModel.currentUsername = email
                viewModel.userState = response.userState
                viewModel.ssoCompanyID = response.companyID.orEmpty()
            }
            .subscribe({ response ->
                onCheckAccountResponse(response, isSSOFlow)
            }, this::onCheckAccountError)
    }

    /**
     * Base behaviour only clears the old error and shows a progress dialog when the view
     * implements ProgressAware; overriding subclasses should keep the dialog pairing with the
     * response and error hooks.
     */
    open fun onCheckAccountRequest(email: String) {
        Timber.d("Checking account status for $email")

        view?.clearError()
        (view as? ProgressAware)?.showProgressDialog()
    }

    /**
     * Subclasses route on the response; the base only ends the progress dialog and drops SSO
     * tokens.
     */
    open fun onCheckAccountResponse(response: CheckAccountResponse, isSSOFlow: Boolean) {
        Timber.d("Received check account response: $response")

        view?.dismissProgressDialog()
        // Clearing all three tokens on each new account check keeps authenticateSSOUser from
        // taking its bypass branch with tokens obtained for a previously checked account.
        viewModel.ssoAccessToken = null
        viewModel.ssoRefreshToken = null
        viewModel.ssoIdToken = null
    }

    open fun onCheckAccountError(error: Throwable) {
        Timber.e("Error occurred while checking account status")
        error.logNetworkError()
        view?.dismissProgressDialog()

        showErrorMessage(error)
    }

    /**
     * Same shape as checkAccount, but also stores the transaction ID, which isEmailVerified,
     * provisionUser and the register calls read later. A null transaction ID is stored as empty.
     */
    fun createProNetwork(email: String) {
        registrationManager.createNewNetwork(email)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onCreateProNetworkRequest(email) }
            .doOnSuccess { response ->
                viewModel.currentUsername = email
                viewModel.userState = response.userState
                viewModel.ssoCompanyID = response.companyID.orEmpty()
                viewModel.transactionID = response.transactionID.orEmpty()
            }
            .subscribe(this::onCreateProNetworkResponse, this::onCreateProNetworkError)
    }

    open fun onCreateProNetworkRequest(email: String) {
        Timber.d("Creating new pro network for $email")

        view?.clearError()
        (view as? ProgressAware)?.showProgressDialog()
    }

    open fun onCreateProNetworkResponse(response: CreateProNetworkResponse) {
        Timber.d("Received create pro network response: $response")

        view?.dismissProgressDialog()
    }

    open fun onCreateProNetworkError(error: Throwable) {
        Timber.e("Error occurred while creating new pro network")
        error.logNetworkError()
        view?.dismissProgressDialog()

        showErrorMessage(error)
    }

    /**
     * Needs a transaction ID from createProNetwork or provisioning; with an empty one it only logs
     * and returns, with no progress dialog and no error on the view.
     */
    fun isEmailVerified() {
        if (viewModel.transactionID.isEmpty()) {
            Timber.e("Missing transactionId")
            return
        }

        // The invite code from the response is stored (empty when null) before
        // onIsEmailVerifiedResponse runs.
        registrationManager.isEmailVerified(viewModel.currentUsername, viewModel.transactionID)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onIsEmailVerifiedRequest(viewModel.currentUsername, viewModel.transactionID) }
            .doOnSuccess { response -> viewModel.inviteCode = response.inviteCode.orEmpty() }
            .subscribe(this::onIsEmailVerifiedResponse, this::onIsEmailVerifiedError)
    }

    open fun onIsEmailVerifiedRequest(username: String, transactionID: String) {
        Timber.d("Checking if email is verified for $username. transactionID: $transactionID")

        view?.clearError()
        (view as? ProgressAware)?.showProgressDialog()
    }

    open fun onIsEmailVerifiedResponse(response: IsEmailVerifiedResponse) {
        Timber.d("Received check email verification response: $response")

        view?.dismissProgressDialog()
    }

    open fun onIsEmailVerifiedError(error: Throwable) {
        Timber.e("Error occurred while checking if email is verified")
        error.logNetworkError()
        view?.dismissProgressDialog()

        showErrorMessage(error)
    }

    // endregion Check Account / Email Verification

    // region Provision User

    fun provisionUser(details: ProvisionUserDetails): Completable {
        // Blank fields are filled from the view model, mutating the caller's details object.
        // Example: email null, username "bob", currentUsername "alice" gives email "alice" and
        // username "bob".
        if (details.email.isNullOrEmpty()) details.email = viewModel.currentUsername
        if (details.username.isNullOrEmpty()) details.username = viewModel.currentUsername
        if (details.transactionId.isNullOrEmpty()) details.transactionId = viewModel.transactionID

        // The returned Completable completes once provisioning finishes, whether it succeeded or
        // failed; failures are not passed through it and are reported only by
        // onProvisionUserError. The emitter is captured when a caller subscribes.
        var completableEmitter: CompletableEmitter? = null
        val completable = Completable.create { emitter -> completableEmitter = emitter }

        registrationManager.provisionLegacy(details)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onProvisionUserRequest(details) }
            .doOnSuccess { event ->
                event.response?.let {
                    // Routing uses the step carried on the returned event, not the argument. Only
                    // the listed steps update the view model; other steps leave it untouched.
                    when (event.details.currentStep) {
                        ProvisionUserDetails.PROVISION_STEP_INVITE, ProvisionUserDetails.PROVISION_STEP_FORGOT_PASSWORD_EMAIL -> {
                            // Because email and username were filled from currentUsername above,
                            // the email branch wins whenever currentUsername was non-empty, so a
                            // custom username alone does not change currentUsername. Continuing
                            // the example above, currentUsername stays "alice".
                            viewModel.currentUsername = when {
                                !details.email.isNullOrEmpty() -> details.email
                                !details.username.isNullOrEmpty() -> details.username
                                else -> viewModel.currentUsername
                            }
                            // Each value falls back to what the view model already holds when the
                            // response leaves it null, so a step never blanks data from an earlier
                            // step.
                            viewModel.inviteCode = details.inviteCode ?: viewModel.inviteCode
                            viewModel.transactionID = it.transaction_id ?: viewModel.transactionID
                            viewModel.phoneNumber = it.cell ?: viewModel.phoneNumber
                            viewModel.passwordRequirements = event.passwordRequirements ?: viewModel.passwordRequirements
                        }
                        ProvisionUserDetails.PROVISION_STEP_FORGOT_PASSWORD_EMAIL_CONFIRM -> {
                            // Only an integer value of 1 marks the account for SSO migration; any
                            // other value clears the flag, and onProvisionSSOUserResponse and
                            // onProcessSSOLoginResponse then send migrating users to resetAccount.
                            viewModel.isSSOMigration = it.need_migration == 1
                            viewModel.ssoCompanyID = it.company_id ?: viewModel.ssoCompanyID
                            viewModel.passwordRequirements = event.passwordRequirements ?: viewModel.passwordRequirements
                        }
                    }
                }

                // Completion is signalled here, before the one-second delay below, so whoever
                // waits on the returned Completable is notified about a second before
                // onProvisionUserResponse runs.
                completableEmitter?.onComplete()
            }
            .doOnError { completableEmitter?.onComplete() }
            .delay(1L, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .subscribe({ event -> onProvisionUserResponse(event) }, this::onProvisionUserError)

        return completable
    }

    /**
     * Unlike the check-account hooks, this always shows a progress dialog with a provisioning
     * message, not only for ProgressAware views.
     */
    open fun onProvisionUserRequest(details: ProvisionUserDetails) {
        Timber.d(
            "Provisioning new user: ${details.username}: step: ${details.currentStep}" +
            ", txId: ${details.transactionId}, isRekey: ${details.isForgotPassword}"
        )

        view?.clearError()
        view?.showProgressDialog(context.getString(R.string.dialog_message_provisioning_user))
    }

    /**
     * A delivered event can still be a failure: success false is handled by
     * processLegacyProvisionErrorResponse, which prefers an API code, then the raw response text.
     */
    open fun onProvisionUserResponse(response: ProvisionUserService.Event) {
        Timber.d("Received provision user response: $response")

        view?.dismissProgressDialog()

        if (!response.success) {
            processLegacyProvisionErrorResponse(response)
        }
    }

    /**
     * Stream errors (network or thrown) always get the generic message here, not the typed
     * messages of showErrorMessage.
     */
    open fun onProvisionUserError(error: Throwable) {
        Timber.e("Error occurred while provisioning user")
        error.logNetworkError()
        view?.dismissProgressDialog()
        view?.showError(context.getString(R.string.error_generic))
    }

    // endregion Provision User

    // region SSO Flow

    fun provisionSSOUser() {
        // The analytics event is logged on every call, before and regardless of the request
        // outcome.
        SelrofenAnalytics.logEvent(context.getString(R.string.countly_registration_v2_sso_registration))

        // A missing access token is sent as an empty string, while refresh and ID tokens are
        // passed as they are, possibly null.
        registrationManager.provisionSSOUser(
            viewModel.ssoCompanyID, viewModel.ssoAccessToken.orEmpty(),
            viewModel.ssoRefreshToken, viewModel.ssoIdToken
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // Only the company ID and whether each token is present are logged by the default
                // hook, never the token values.
                onProvisionSSOUserRequest(
                    viewModel.ssoCompanyID,
                    viewModel.ssoAccessToken.orEmpty(),
                    viewModel.ssoRefreshToken,
                    viewModel.ssoIdToken
                )
            }
            .doOnSuccess { response ->
                viewModel.transactionID = response.transactionID ?: viewModel.transactionID
                // Recovery data and the recovery-key flag are overwritten with whatever the
                // response holds, including null or false, unlike the transaction ID which keeps
                // its old value when the response has none.
                viewModel.ssoRecoveryData = response.recoveryData
                viewModel.canShowSSORecoveryKey = response.showMasterRecoveryKey
            }
            .subscribe(this::onProvisionSSOUserResponse, this::onProvisionSSOUserError)
    }

    open fun onProvisionSSOUserRequest(companyID: String, accessToken: String, refreshToken: String?, idToken: String?) {
        Timber.d("Provisioning SSO user with companyID: $companyID,")
        Timber.d("Provisioning SSO user with companyID: accessToken set: ${accessToken.isNotEmpty()}")
        Timber.d("Provisioning SSO user with companyID: refreshToken set: ${refreshToken != null}")
        Timber.d("Provisioning SSO user with companyID: idToken set: ${idToken != null}")

        view?.clearError()
        (view as? ProgressAware)?.showProgressDialog()
    }

    /**
     * Branches are checked in order and the first match wins. Example: migration flag false,
     * recoveryData present and emailSent true routes to the existing-account flow and the email
     * popup is not shown.
     */
    open fun onProvisionSSOUserResponse(response: ProvisionSSOUserResponse) {
        Timber.d("Received provision SSO response: $response")

        view?.dismissProgressDialog()

        when {
            // resetAccount itself ends in either the recovery-key screen or login, depending on
            // canShowSSORecoveryKey.
            viewModel.isSSOMigration -> resetAccount()
            response.recoveryData != null -> view?.routeToExistingSSOAccountFlow()
            response.emailSent -> view?.showSSOEmailConfirmationPopup()
            viewModel.canShowSSORecoveryKey -> view?.routeToSaveRecoveryKeyFlow()
            else -> registerNewUser()
        }
    }

    open fun onProvisionSSOUserError(error: Throwable) {
        Timber.e("Error occurred while provisioning SSO user")
        error.logNetworkError()
        view?.dismissProgressDialog()

        showErrorMessage(error)
    }

    // endregion SSO Flow

    // region New User Registration

    fun registerNewUser() {
        // Completable call: doOnComplete writes the new-user flags before
        // onRegisterNewUserResponse runs, which immediately starts login.
        registrationManager.registerNewUser(viewModel.transactionID)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onRegisterNewUserRequest(viewModel.currentUsername, viewModel.transactionID) }
            .doOnComplete {
                // showInviteScreen is rewritten from the in-memory flow flag, and isNewUser and
                // needsGDPRConsent are always set true for a new user; commit makes these
                // synchronous.
                SharedPreferencesHelper.getDefaultSharedPreferences(context)
                    .edit()
                    .putBoolean("showInviteScreen", viewModel.isCreatingNetwork)
                    .putBoolean("isNewUser", true)
                    .putBoolean("needsGDPRConsent", true)
                    .commit()

                // The company ID is persisted only for SSO users, since non-SSO paths leave it
                // empty after the orEmpty conversions above.
                if (viewModel.ssoCompanyID.isNotEmpty()) {
                    Timber.i("Saving SSO companyID: ${viewModel.ssoCompanyID}")
                    SharedPreferencesHelper.getSharedPreferences(context.applicationContext, "sso")
                        .edit()
                        .putString("networkIdentifier", viewModel.ssoCompanyID)
                        .commit()
                }
            }
            .subscribe(this::onRegisterNewUserResponse, this::onRegisterNewUserError)
    }

    open fun onRegisterNewUserRequest(username: String, transactionID: String) {
        Timber.d("Registering new user $username with transactionID $transactionID")

        view?.clearError()
        view?.showProgressDialog(context.getString(R.string.dialog_message_registering_user))
    }

    /**
     * Takes no arguments because the request is a Completable; login is called with no password,
     * so it relies on SSO tokens and state set up by the registration manager.
     */
    open fun onRegisterNewUserResponse() {
        Timber.d("Successfully registered new user")

        view?.dismissProgressDialog()

        login()
    }

    open fun onRegisterNewUserError(error: Throwable) {
        Timber.e("Error occurred while registering new user")
        error.logNetworkError()
        view?.dismissProgressDialog()

        showErrorMessage(error)
    }

    /**
     * Password-based registration through registerLegacy; isForgotPassword marks the request as a
     * re-key, and the built details are reused for the request hook and returned on the event.
     */
    fun registerNewUserLegacy(password: String) {
        val details = RegistrationDetails.Builder()
            .setUsername(viewModel.currentUsername)
            .setTransactionID(viewModel.transactionID)
            .setPassword(password)
            .setNewUser(true)
            .setReKey(viewModel.isForgotPassword)
            .useDebugTag(false)
            .build()

        registrationManager.registerLegacy(details)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onRegisterNewUserLegacyRequest(details) }
            .doOnSuccess { event ->
                if (event.success && !event.details.isReKey) {
                    // Flags are written only for a successful first registration; a successful
                    // re-key leaves onboarding preferences untouched.
                    SharedPreferencesHelper.getDefaultSharedPreferences(context)
                        .edit()
                        .putBoolean("showInviteScreen", viewModel.isCreatingNetwork)
                        .putBoolean("isNewUser", true)
                        .putBoolean("needsGDPRConsent", true)
                        .commit()
                }
            }
            .subscribe(this::onRegisterNewUserLegacyResponse, this::onRegisterNewUserLegacyError)
    }

    /**
     * The FCM ignore flag set here is turned back off in this class only by onLoginResponse.
     */
    open fun onRegisterNewUserLegacyRequest(details: RegistrationDetails) {
        Timber.d("Registering new user: ${details.username}")

        view?.clearError()
        view?.showProgressDialog(context.getString(R.string.dialog_message_registering_user))

        // Temporarily ignore FCM notifications
        SelrofenFcmMessagingService.temporarilyIgnoreNotifications(true)
    }

    open fun onRegisterNewUserLegacyResponse(response: RegistrationService.Event) {
        Timber.d("Received register new user response: $response")

        view?.dismissProgressDialog()

        // On success the password travels back on the event and is passed to login, so the user is
        // signed in with the password just registered.
        when {
            response.success -> login(response.details.password)
            !response.success -> processLegacyRegistrationErrorResponse(response)
        }
    }

    open fun onRegisterNewUserLegacyError(error: Throwable) {
        Timber.e("Error occurred while registering new user")
        error.logNetworkError()
        view?.dismissProgressDialog()
        view?.showError(context.getString(R.string.error_generic))
    }

    // endregion New User Registration

    // region New Device Registration

    fun registerNewDevice() {
        // Same Completable pattern as registerNewUser, but the completion step marks the device as
        // new instead of setting new-user flags.
        registrationManager.registerNewDevice(viewModel.transactionID)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onRegisterNewDeviceRequest(viewModel.currentUsername, viewModel.transactionID) }
            .doOnComplete {
                Timber.i("Marking app as a new device")
                // Written with commit so the flag is on disk before onRegisterNewDeviceResponse
                // starts restoring the backup.
                SharedPreferencesHelper.getDefaultSharedPreferences(context).edit().putBoolean("device_is_new", true).commit()

                if (viewModel.ssoCompanyID.isNotEmpty()) {
                    Timber.i("Saving SSO companyID: ${viewModel.ssoCompanyID}")
                    SharedPreferencesHelper.getSharedPreferences(context.applicationContext, "sso")
                        .edit()
                        .putString("networkIdentifier", viewModel.ssoCompanyID)
                        .commit()
                }
            }
            .subscribe(this::onRegisterNewDeviceResponse, this::onRegisterNewDeviceError)
    }

    open fun onRegisterNewDeviceRequest(username: String, transactionID: String) {
        Timber.d("Registering new device for user $username with transactionID $transactionID")

        view?.clearError()
        view?.showProgressDialog(context.getString(R.string.dialog_message_registering_device))

        // Temporarily ignore FCM notifications
        SelrofenFcmMessagingService.temporarilyIgnoreNotifications(true)
    }

    /**
     * Registration success is not final here: the pending backup is applied first, and only its
     * result leads to login; a backup failure goes to onRegisterNewDeviceError like a registration
     * failure.
     */
    open fun onRegisterNewDeviceResponse() {
        Timber.d("Successfully registered new device")

        receiveDeviceService.applyPendingDeviceBackup()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // The registering dialog is not dismissed before this; it is replaced by the
                // syncing message and dismissed after the backup result arrives.
                view?.showProgressDialog(context.getString(R.string.dialog_message_syncing_backup))
            }
            .subscribe({ result ->
                if (result.restoredMessages) {
                    // didSyncDB is set only when messages were restored; contact and conversation
                    // backup results are instead carried into login through restoreResult.
                    SharedPreferencesHelper.getDefaultSharedPreferences(context)
                        .edit()
                        .putBoolean("didSyncDB", true)
                        .commit()
                }

                view?.dismissProgressDialog()
                login(restoreResult = result)
            }, this::onRegisterNewDeviceError)
    }

    open fun onRegisterNewDeviceError(error: Throwable) {
        Timber.e("Error occurred while registering new device")
        error.logNetworkError()
        view?.dismissProgressDialog()

        showErrorMessage(error)
    }

    /**
     * Existing-user registration on a new device with a password; setSync(true) is what
     * distinguishes it from registerNewUserLegacy, and no transaction ID is set.
     */
    fun registerNewDeviceLegacy(password: String) {
        val details = RegistrationDetails.Builder()
            .setUsername(viewModel.currentUsername)
            .setPassword(password)
            .setSync(true)
            .useDebugTag(false)
            .build()

        registrationManager.registerLegacy(details)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onRegisterNewDeviceLegacyRequest(details) }
            .doOnSuccess { event ->
                if (event.success) {
                    Timber.i("Marking app as a new device")
                    // Only a successful event marks the device as new; failures reach
                    // processLegacyRegistrationErrorResponse through the response hook.
                    SharedPreferencesHelper.getDefaultSharedPreferences(context).edit().putBoolean("device_is_new", true).commit()
                }
            }
            .subscribe(this::onRegisterNewDeviceLegacyResponse, this::onRegisterNewDeviceLegacyError)
    }

    /**
     * Identical to registerNewDeviceLegacy except that the ATO code is attached; it reuses the
     * same request, response and error hooks, so its results are routed the same way.
     */
    fun registerAtoDeviceLegacy(password: String, atoCode: String) {
        val details = RegistrationDetails.Builder()
            .setUsername(viewModel.currentUsername)
            .setPassword(password)
            .setSync(true)
            .useDebugTag(false)
            .setAtoCode(atoCode)
            .build()

        registrationManager.registerLegacy(details)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onRegisterNewDeviceLegacyRequest(details) }
            .doOnSuccess { event ->
                if (event.success) {
                    Timber.i("Marking app as a new device")
                    SharedPreferencesHelper.getDefaultSharedPreferences(context).edit().putBoolean("device_is_new", true).commit()
                }
            }
            .subscribe(this::onRegisterNewDeviceLegacyResponse, this::onRegisterNewDeviceLegacyError)
    }

    fun resendAtoCode() {
        // Both the user ID hash and devId1 come from the native registration context, so that
        // context must already be set up by an earlier registration attempt; devId1 is sent as a
        // hex string.
        val username = SelrofenRegistrationCtx.selrofenGetRegistrationUserIDHash()
        val devId1 = SelrofenRegistrationCtx.selrofenGetRegistrationDevId1()
        val devId1Str = HexUtils.toHexString(devId1)
        // The second argument is an empty string; this request differs from the one in
        // verifyUsingEmail only in which of the last three integers is 1.
        val request = AtoUpdateRequest(username, "", devId1Str, 1, 0, 0)

        networkClient.selrofenRestAPI.atoUpdate(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response -> handleAtoResponse(response) },
                { error -> handleAtoError(error) }
            )
    }

    /**
     * Sends the same kind of ATO update as resendAtoCode with a different integer pattern, then
     * shows the email verification view at once, without waiting for the request's outcome.
     */
    fun verifyUsingEmail() {
        val username = SelrofenRegistrationCtx.selrofenGetRegistrationUserIDHash()
        val devId1 = SelrofenRegistrationCtx.selrofenGetRegistrationDevId1()
        val devId1Str = HexUtils.toHexString(devId1)
        val request = AtoUpdateRequest(username, "", devId1Str, 0, 0, 1)

        networkClient.selrofenRestAPI.atoUpdate(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response -> handleAtoResponse(response) },
                { error -> handleAtoError(error) }
            )

        view?.showEmailAtoVerification()
    }

    /**
     * The response body is ignored; success only clears any visible error, and no progress dialog
     * is involved in either ATO call.
     */
    private fun handleAtoResponse(atoUpdateResponse: AtoUpdateResponse) {
        view?.clearError()
    }

    private fun handleAtoError(throwable: Throwable) {
        showErrorMessage(throwable)
    }

    open fun onRegisterNewDeviceLegacyRequest(details: RegistrationDetails) {
        Timber.d("Registering existing user: ${details.username}")

        view?.clearError()
        view?.showProgressDialog(context.getString(R.string.dialog_message_registering_device))

        // Temporarily ignore FCM notifications
        SelrofenFcmMessagingService.temporarilyIgnoreNotifications(true)
    }

    /**
     * Shared by registerNewDeviceLegacy and registerAtoDeviceLegacy; a REQUIRES_ATO_VERIFICATION
     * failure is what sends the user to the ATO screen with the password they typed.
     */
    open fun onRegisterNewDeviceLegacyResponse(response: RegistrationService.Event) {
        Timber.d("Received register existing user response: $response")

        view?.dismissProgressDialog()

        when {
            response.success -> login(response.details.password)
            !response.success -> processLegacyRegistrationErrorResponse(response)
        }
    }

    open fun onRegisterNewDeviceLegacyError(error: Throwable) {
        Timber.e("Error occurred while registering existing user")
        error.logNetworkError()
        view?.dismissProgressDialog()
        view?.showError(context.getString(R.string.error_generic))
    }

    // endregion New Device Registration

    // region Reset Account

    fun resetAccount() {
        // On completion isNewUser is set and, for SSO users, the company ID is saved, mirroring
        // registerNewUser but without the invite or GDPR flags.
        registrationManager.resetAccount(viewModel.transactionID)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onResetAccountRequest(viewModel.currentUsername, viewModel.transactionID) }
            .doOnComplete {
                SharedPreferencesHelper.getDefaultSharedPreferences(context.applicationContext).edit().putBoolean("isNewUser", true).commit()

                if (viewModel.ssoCompanyID.isNotEmpty()) {
                    Timber.i("Saving SSO companyID: ${viewModel.ssoCompanyID}")
                    SharedPreferencesHelper.getSharedPreferences(context.applicationContext, "sso")
                        .edit()
                        .putString("networkIdentifier", viewModel.ssoCompanyID)
                        .commit()
                }
            }
            .subscribe(this::onResetAccountResponse, this::onResetAccountError)
    }

    open fun onResetAccountRequest(username: String, transactionID: String) {
        Timber.d("Resetting account for user $username with transactionID $transactionID")

        view?.clearError()
        view?.showProgressDialog(context.getString(R.string.dialog_message_resetting_user))

        // Temporarily ignore FCM notifications
        SelrofenFcmMessagingService.temporarilyIgnoreNotifications(true)
    }

    /**
     * Both branches of the when are covered, so exactly one of the recovery-key screen or login
     * runs after a reset.
     */
    open fun onResetAccountResponse() {
        Timber.d("Successfully reset account")
        view?.dismissProgressDialog()

        when {
            viewModel.canShowSSORecoveryKey -> view?.routeToSaveRecoveryKeyFlow()
            !viewModel.canShowSSORecoveryKey -> login()
        }
    }

    /**
     * Uses its own mapping instead of showErrorMessage: SSOException and plain IO errors fall to
     * the generic message here, and only HttpException gets the network text.
     */
    open fun onResetAccountError(error: Throwable) {
        Timber.e("Error occurred while resetting the user's account")
        error.logNetworkError()
        view?.dismissProgressDialog()

        when (error) {
            is SelrofenAPIException -> view?.showError(SelrofenAPICode(error).toString(context))
            is RegistrationException -> view?.showError(error.message)
            is HttpException -> view?.showError(context.getString(R.string.event_string_network_error_occurred))
            else -> view?.showError(context.getString(R.string.error_generic))
        }
    }

    // endregion Reset Account

    // region Log In

    fun login(
        password: String? = null,
        restoreResult: DeviceBackupResult? = null
    ) {
        // firstLogin is always true for logins started here. Without a restore result both backup
        // flags are false, and SSO tokens are whatever the view model holds, null on password
        // flows unless an earlier SSO step set them.
        val details = LoginDetails(
            password, firstLogin = true,
            didSyncContactBackup = restoreResult?.restoredContactBackup ?: false,
            didSyncConvoBackup = restoreResult?.restoredConvoBackup ?: false,
            ssoAccessToken = viewModel.ssoAccessToken,
            ssoRefreshToken = viewModel.ssoRefreshToken,
            ssoIDToken = viewModel.ssoIdToken
        )

        loginManager.login(details)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onLoginRequest(details) }
            .subscribe(this::onLoginResponse, this::onLoginError)
    }

    /**
     * Logs the current username only; the details, which may contain a password, are not logged by
     * the default hook.
     */
    open fun onLoginRequest(details: LoginDetails) {
        Timber.d("Logging into user: ${viewModel.currentUsername}")

        view?.clearError()
        view?.showProgressDialog(context.getString(R.string.dialog_message_logging_in))
    }

    open fun onLoginResponse(response: LoginResult) {
        Timber.d("Received login response: $response")

        view?.dismissProgressDialog()

        // Reset temporary notification ignore to false
        SelrofenFcmMessagingService.temporarilyIgnoreNotifications(false)

        when {
            response.success -> {
                // The bypass flag is set only when the configuration demands reauthentication
                // every time; otherwise it is left at its existing value.
                if (SelrofenConfig.shouldAlwaysReauthenticate()) {
                    ValidSessionActivity.bypassReauthentication = true
                }

                view?.routeToOnboardingFlow()
            }
            !response.success -> {
                when {
                    // Checked in order: an externally changed password wins over any API code or
                    // message. The dialog's OK handler resets the app only when needsReset is set,
                    // then logs out in both cases.
                    response.passwordChanged -> {
                        view?.showError(response.errorMessage)
                        view?.showAlertDialog(
                            context.getString(R.string.dialog_title_error),
                            context.getString(R.string.msg_password_changed_externally),
                            true,
                            context.getString(R.string.dialog_button_ok),
                            DialogInterface.OnClickListener { _: DialogInterface, _: Int ->
                                if (response.needsReset) {
                                    (context.applicationContext as App).resetApp(AppResetReason.SERVER_RESET)
                                }
                                SelrofenEnterpriseUtil.logout(context)
                            }
                        )
                    }
                    // An API code marked as error is shown with its localized text before the raw
                    // error message; the generic text is shown only when both are absent.
                    response.apiCode.isError -> view?.showError(response.apiCode.toString(context))
                    response.errorMessage.isNotEmpty() -> view?.showError(response.errorMessage)
                    else -> view?.showError(context.getString(R.string.error_generic))
                }
            }
        }
    }

    /**
     * Thrown errors always show the generic message, and the FCM ignore flag set by earlier
     * request hooks remains on.
     */
    open fun onLoginError(error: Throwable) {
        Timber.e("Error occurred while logging in")
        error.logNetworkError()
        view?.dismissProgressDialog()
        view?.showError(context.getString(R.string.error_generic))
    }

    // endregion Log In

    // region SSO - Sign-in Flow

    fun isSSOEmailVerified() {
        // Unlike isEmailVerified there is no guard for an empty transaction ID, and the invite
        // code in the response is not stored.
        registrationManager.isEmailVerified(viewModel.currentUsername, viewModel.transactionID)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onIsSSOEmailVerifiedRequest(viewModel.currentUsername, viewModel.transactionID) }
            .subscribe(this::onIsSSOEmailVerifiedResponse, this::onIsSSOEmailVerifiedError)
    }

    open fun onIsSSOEmailVerifiedRequest(username: String, transactionID: String) {
        Timber.d("Checking if SSO email is verified for $username. transactionID: $transactionID")

        view?.clearError()
        (view as? ProgressAware)?.showProgressDialog()
    }

    open fun onIsSSOEmailVerifiedResponse(response: IsEmailVerifiedResponse) {
        Timber.d("Received check SSO email verification response: $response")
        view?.dismissProgressDialog()

        // When the server reports the email as not yet verified, the progress dialog is dismissed
        // and nothing else happens, leaving the user on the current screen.
        if (response.success) {
            when {
                viewModel.canShowSSORecoveryKey -> view?.routeToSaveRecoveryKeyFlow()
                !viewModel.canShowSSORecoveryKey -> registerNewUser()
            }
        }
    }

    open fun onIsSSOEmailVerifiedError(error: Throwable) {
        Timber.e("Error occurred while checking if SSO email is verified")
        error.logNetworkError()
        view?.dismissProgressDialog()

        showErrorMessage(error)
    }

    /**
     * When an access token already exists, the browser step is skipped and a login response is
     * built from the stored username and tokens, so the username check and routing in
     * onProcessSSOLoginResponse still run; ssoCompanyID is then not updated from the argument.
     */
    fun authenticateSSOUser(companyID: String) {
        val existingAccessToken = viewModel.ssoAccessToken
        if (!existingAccessToken.isNullOrEmpty()) {
            Timber.i("Bypassing SSO auth because tokens are already set")
            onProcessSSOLoginResponse(
                SSOLoginResponse(
                    viewModel.currentUsername, existingAccessToken,
                    viewModel.ssoRefreshToken, viewModel.ssoIdToken
                )
            )

            return
        }

        // The redirect URI is generated each call and sent with the company ID; the manager's
        // response carries the intent the view launches.
        val authRequest = SSOAuthorizationRequest(companyID, SelrofenEnterpriseUtil.generateSSOAppRedirectURI())

        ssoManager.authenticateUser(authRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onAuthenticateSSOUserRequest(companyID) }
            .doOnSuccess { viewModel.ssoCompanyID = companyID }
            .subscribe(this::onAuthenticateSSOUserResponse, this::onAuthenticateSSOUserError)
    }

    open fun onAuthenticateSSOUserRequest(companyID: String) {
        Timber.d("Generating authentication data for user ${viewModel.currentUsername} and companyID $companyID")

        view?.clearError()
        (view as? ProgressAware)?.showProgressDialog()
    }

    open fun onAuthenticateSSOUserResponse(response: SSOAuthorizationResponse) {
        Timber.d("Received authenticate SSO user response: $response")

        view?.dismissProgressDialog()
        // The view launches the intent; its result is expected back through
        // processSSOLoginResponse, which accepts a null intent and leaves handling of that to the
        // SSO manager.
        view?.launchSSOAuthentication(response.authorizationIntent)
    }

    open fun onAuthenticateSSOUserError(error: Throwable) {
        Timber.e("Error occurred while authenticating SSO user")
        error.logNetworkError()
        view?.dismissProgressDialog()

        when (error) {
            is SelrofenAPIException -> view?.showError(SelrofenAPICode(error).toString(context))
            is SSOException -> view?.showError(error.message)
            is HttpException -> view?.showError(context.getString(R.string.event_string_network_error_occurred))
            else -> view?.showError(context.getString(R.string.error_generic))
        }
    }

    /**
     * Tokens from the authentication result are stored before onProcessSSOLoginResponse runs; if
     * that hook then rejects the user, it clears them again.
     */
    fun processSSOLoginResponse(response: Intent?) {
        ssoManager.submitAuthenticationResult(response)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onProcessSSOLoginRequest() }
            .doOnSuccess { loginResponse ->
                viewModel.ssoAccessToken = loginResponse.accessToken
                viewModel.ssoRefreshToken = loginResponse.refreshToken
                viewModel.ssoIdToken = loginResponse.idToken
            }
            .subscribe(this::onProcessSSOLoginResponse, this::onProcessSSOLoginError)
    }

    open fun onProcessSSOLoginRequest() {
        Timber.d("Processing SSO login request")

        view?.clearError()
        (view as? ProgressAware)?.showProgressDialog()
    }

    open fun onProcessSSOLoginResponse(response: SSOLoginResponse) {
        Timber.d("Received SSO login response: $response")

        view?.dismissProgressDialog()

        // An empty username from the identity provider skips the identity check entirely and
        // continues with initialization.
        if (response.username.isNotEmpty()) {
            // Compare only the part before "@" unless the current username is a full email outside username mode
            val usePrefix = if (SelrofenCore.isEnterprise() && SelrofenCore.getDeviceConfig().usernameMode == UsernameMode.USERNAME) {
                true
            } else {
                !viewModel.currentUsername.contains("@")
            }

            val mismatchedEmail = if (usePrefix) {
                !response.username.substringBefore("@").equals(viewModel.currentUsername, ignoreCase = true)
            } else {
                !response.username.equals(viewModel.currentUsername, ignoreCase = true)
            }

            if (mismatchedEmail) {
                // Tokens are cleared so a retry through authenticateSSOUser cannot take the bypass
                // with the wrong account's tokens.
                viewModel.ssoAccessToken = null
                viewModel.ssoRefreshToken = null
                viewModel.ssoIdToken = null

                var responseUsername = response.username
                // The message shows the same form of the provider username that was compared, the
                // prefix in prefix mode.
                if (usePrefix) {
                    responseUsername = responseUsername.substringBefore("@")
                }

                val message = context.getString(
                    R.string.error_sso_email_not_provisioned, responseUsername,
                    context.getString(R.string.app_name), viewModel.currentUsername
                )

                view?.showError(message)
                return
            }
        }

        // Runs synchronously on the main thread; on failure the tokens are cleared for the same
        // reason as a mismatch and no request is made.
        val initSuccess = registrationManager.initialize(viewModel.currentUsername)
        if (!initSuccess) {
            viewModel.ssoAccessToken = null
            viewModel.ssoRefreshToken = null
            viewModel.ssoIdToken = null
            view?.showError(context.getString(R.string.api_registration_context_not_initialized))
            return
        }

        // A fresh recovery key is generated and kept on the view model for each successful SSO
        // login that gets past initialization, before routing.
        viewModel.masterRecoveryKey = registrationManager.generateRecoveryKey()

        // First match wins: without a transaction ID the user is provisioned first, whose response
        // hook then repeats similar routing; migration is checked before the recovery-key flag.
        // The last two branches cover every remaining case.
        when {
            viewModel.transactionID.isEmpty() -> provisionSSOUser()
            viewModel.isSSOMigration -> resetAccount()
            viewModel.canShowSSORecoveryKey -> view?.routeToSaveRecoveryKeyFlow()
            !viewModel.canShowSSORecoveryKey -> registerNewUser()
        }
    }

    open fun onProcessSSOLoginError(error: Throwable) {
        Timber.e("Error occurred while processing SSO login response")
        error.logNetworkError()
        view?.dismissProgressDialog()

        when (error) {
            is SelrofenAPIException -> view?.showError(SelrofenAPICode(error).toString(context))
            is SSOException -> view?.showError(error.message)
            is HttpException -> view?.showError(context.getString(R.string.event_string_network_error_occurred))
            else -> view?.showError(context.getString(R.string.error_generic))
        }
    }

    // endregion SSO - Sign-in Flow

    // region Multi-Device Add New Device

    fun beginListeningForNewDeviceData(
        onConnect: (token: String) -> Unit,
        onSyncing: () -> Unit,
        onFinished: () -> Unit
    ) {
        // Root keys from an earlier attempt are dropped, so FinishedSyncingEvent only proceeds
        // with keys received on this stream.
        viewModel.rootKeys = null
        // The three callbacks are passed into each event's handling rather than stored, so only
        // this subscription's events reach them.
        receiveDeviceDisposable = receiveDeviceService.receiveNewDeviceData(
            viewModel.currentUsername, viewModel.transactionID, true, false
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onListenForNewDeviceDataRequest(viewModel.currentUsername, viewModel.transactionID) }
            .subscribe({ event ->
                onListenForNewDeviceDataResponse(
                    event,
                    onConnect,
                    onSyncing,
                    onFinished
                )
            }, this::onListenForNewDeviceDataError)
    }

    open fun onListenForNewDeviceDataRequest(username: String, transactionID: String) {
        Timber.d("Listening for new device data from another device")
    }

    /**
     * Events arrive in sequence on one stream: the connection gives a token for the other device,
     * the root keys follow, and the finish event starts key processing. Unknown event types are
     * ignored.
     */
    open fun onListenForNewDeviceDataResponse(
        event: ReceiveDeviceDataEvent,
        onConnect: (token: String) -> Unit,
        onSyncing: () -> Unit,
        onFinished: () -> Unit
    ) {
        Timber.d("Received event from new device service: $event")

        when (event) {
            is ConnectedEvent -> onConnect(Base32Utils.toBase32String(event.localKeyData))
            is RootKeysDataEvent -> {
                viewModel.rootKeys = event.rootKeys
                // onSyncing is called only when the other device reports a content backup; without
                // one, the next expected callback is onFinished.
                if (event.hasContentBackup) onSyncing()
            }
            is FinishedSyncingEvent -> {
                // A finish event without earlier root keys is treated as an error, which also
                // stops listening.
                if (viewModel.rootKeys != null) {
                    onFinished()
                    processUserRootKeys(viewModel.rootKeys!!)
                } else {
                    onListenForNewDeviceDataError(Exception("Missing root keys"))
                }
            }
            else -> {}
        }
    }

    /**
     * Clears the root keys and disposes the listening subscription, so any failure ends the
     * session; beginListeningForNewDeviceData must be called again to retry.
     */
    open fun onListenForNewDeviceDataError(error: Throwable) {
        Timber.e("Error occurred while listening for new device data: ${error.message}")
        viewModel.rootKeys = null
        error.logNetworkError()
        view?.showError(context.getString(R.string.event_string_network_error_occurred))

        stopListeningForNewDeviceData()
    }

    /**
     * Safe to call when listening never started, since the disposable may be null.
     */
    fun stopListeningForNewDeviceData() {
        receiveDeviceDisposable?.dispose()
    }

    /**
     * Initialization runs on the io scheduler inside map, and its Boolean result picks the next
     * step; a thrown exception goes to onProcessRootKeysError instead.
     */
    private fun processUserRootKeys(rootKeys: ByteArray) {
        Single.just(rootKeys)
            .subscribeOn(Schedulers.io())
            .map { registrationManager.initialize(viewModel.currentUsername, rootKeys) }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onProcessRootKeysRequest(rootKeys) }
            .subscribe(this::onProcessRootKeysResponse, this::onProcessRootKeysError)
    }

    open fun onProcessRootKeysRequest(rootKeys: ByteArray) {
        Timber.d("Initializing with root keys")
        (view as? ProgressAware)?.showProgressDialog()
    }

    /**
     * true continues to registerNewDevice, which uses the transaction ID from the view model;
     * false shows the network error text rather than a key-specific message.
     */
    open fun onProcessRootKeysResponse(success: Boolean) {
        Timber.d("Finished processing root keys. Initialized: $success")
        view?.dismissProgressDialog()

        when {
            success -> registerNewDevice()
            !success -> view?.showError(context.getString(R.string.event_string_network_error_occurred))
        }
    }

    open fun onProcessRootKeysError(error: Throwable) {
        Timber.e("Error occurred while processing root keys")
        Timber.e(error)

        view?.dismissProgressDialog()
        view?.showError(context.getString(R.string.event_string_network_error_occurred))
    }

    /**
     * Requires recovery data from a provision SSO response; without it the error hook runs
     * directly and shows the add-device error.
     */
    fun processMasterRecoveryKey(recoveryKey: String) {
        if (viewModel.ssoRecoveryData == null) {
            onProcessMasterRecoveryKeyError(IllegalStateException())
            return
        }

        // The recovery key and stored recovery data are used to initialize on io; false means the
        // key was rejected, while an exception means the process failed, and the two show
        // different messages.
        Single.just(recoveryKey)
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { onProcessMasterRecoveryKeyRequest(recoveryKey) }
            .map {
                registrationManager.initialize(
                    viewModel.currentUsername, recoveryKey, viewModel.ssoRecoveryData!!
                )
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onProcessMasterRecoveryKeyResponse, this::onProcessMasterRecoveryKeyError)
    }

    open fun onProcessMasterRecoveryKeyRequest(recoveryKey: String) {
        Timber.d("Initializing with master recovery key")
        (view as? ProgressAware)?.showProgressDialog()
    }

    /**
     * On success the same registerNewDevice path as the root-key flow continues, so both
     * device-adding routes end in backup restore and login.
     */
    open fun onProcessMasterRecoveryKeyResponse(success: Boolean) {
        Timber.d("Finished processing master recovery key. Initialized: $success")
        view?.dismissProgressDialog()

        when {
            success -> registerNewDevice()
            !success -> view?.showError(context.getString(R.string.dialog_message_incorrect_mrk))
        }
    }

    /**
     * Reached both from the missing recovery-data guard and from exceptions during initialization;
     * the message includes the app name.
     */
    open fun onProcessMasterRecoveryKeyError(error: Throwable) {
        Timber.e("Error occurred while processing master recovery key")
        Timber.e(error)

        view?.dismissProgressDialog()
        view?.showError(context.getString(R.string.dialog_message_add_device_error, context.getString(R.string.app_name)))
    }

    // endregion Multi-Device Add New Device

    // region Private Helpers

    private fun showErrorMessage(error: Throwable) {
        // SSLException, SocketTimeoutException and UnknownHostException are subclasses of
        // IOException, so the IOException check alone already covers them; HttpException is the
        // only separate case here.
        val isNetworkError =
            error is HttpException ||
            error is SSLException ||
            error is SocketTimeoutException ||
            error is UnknownHostException ||
            error is IOException

        // Order matters: typed app errors show their own message before the generic network check.
        // A SelrofenAPIException that also extended IOException would still get its API text.
        when {
            error is SelrofenAPIException -> view?.showError(SelrofenAPICode(error).toString(context))
            error is RegistrationException -> view?.showError(error.message)
            error is SSOException -> view?.showError(error.message)
            isNetworkError -> view?.showError(context.getString(R.string.event_string_network_error_occurred))
            else -> view?.showError(context.getString(R.string.error_generic))
        }
    }

    /**
     * Reached only for delivered provision events with success false. An error API code takes
     * priority, then the raw response text, then the generic message.
     */
    private fun processLegacyProvisionErrorResponse(response: ProvisionUserService.Event) {
        val apiCode = response.apiCode
        when {
            apiCode != null && apiCode.isError -> {
                // Only a registration timeout restarts the flow; every other error code is just
                // shown on the view.
                when (apiCode.value) {
                    // 28: show the message and restart registration
                    SelrofenAPICode.REGISTRATION_TIMED_OUT -> {
                        view?.showToast(apiCode.toString(context))
                        view?.resetRegistration()
                    }
                    else -> view?.showError(apiCode.toString(context))
                }
            }
            !response.rawResponse.isNullOrEmpty() -> {
                view?.showError(response.rawResponse)
            }
            else -> view?.showError(context.getString(R.string.error_generic))
        }
    }

    /**
     * Shared by all three legacy registration responses. Without an error API code it falls back
     * to the event's error message, then to the generic text.
     */
    private fun processLegacyRegistrationErrorResponse(response: RegistrationService.Event) {
        val apiCode = response.apiCode
        if (apiCode != null && apiCode.isError) {
            when (apiCode.value) {
                SelrofenAPICode.BAD_USERNAME_PASSWORD -> {
                    // Failed login: show the error and track failed attempts
                    view?.showError(apiCode.toString(context))

                    // The failure count is kept locally per username, so it is incremented before
                    // the lockout check below and the max-attempts dialog wins over both warnings.
                    LockoutUtil.incrementFailedLoginAttempt(viewModel.currentUsername)
                    if (LockoutUtil.isMaxFailedLoginAttemptsReached(viewModel.currentUsername)) {
                        view?.showMaxPasswordAttemptsReachedDialog()
                    } else {
                        // Both warnings can appear for one failure. Example: server
                        // attemptsRemaining 2 and local remaining 3 shows the lockout warning with
                        // 2 and the reset warning with 3; a negative server value skips the first.
                        if (response.attemptsRemaining in 0..3) {
                            // alert user they have attempts remaining.
                            view?.showInvalidAttemptsBeforeLockoutDialog(response.attemptsRemaining)
                        }

                        val remainingFailureAttempts = LockoutUtil.getRemainingFailedAttempts(viewModel.currentUsername).toInt()
                        if (remainingFailureAttempts <= 3) {
                            // alert user about reset dialog
                            view?.showInvalidAttemptsBeforeResetDialog(remainingFailureAttempts)
                        }
                    }
                }
                // Unlike a timeout, the restart waits for the user to press OK in the dialog.
                SelrofenAPICode.USER_REGISTERED_IN_OTHER_NETWORK -> {
                    // Show the error, then restart registration once dismissed
                    view?.showAlertDialog(
                        context.getString(R.string.dialog_title_error),
                        apiCode.toString(context),
                        false,
                        context.getString(R.string.dialog_button_ok),
                        DialogInterface.OnClickListener { _: DialogInterface, _: Int ->
                            view?.resetRegistration()
                        }
                    )
                }
                // A timeout restarts registration at once after a toast, matching the provisioning
                // error path.
                SelrofenAPICode.REGISTRATION_TIMED_OUT -> {
                    view?.showToast(apiCode.toString(context))
                    view?.resetRegistration()
                }
                SelrofenAPICode.REQUIRES_ATO_VERIFICATION -> { // ato needed
                    // The device strings and the typed password are handed to the ATO screen,
                    // which is expected to call registerAtoDeviceLegacy with them.
                    view?.routeToAtoVerification(response.deviceStrings, response.details.password)
                }
                else -> view?.showError(apiCode.toString(context))
            }
        } else {
            // Events without an error code still failed, so some message is always shown.
            when {
                !response.errorMessage.isNullOrEmpty() -> {
                    view?.showError(response.errorMessage)
                }
                else -> view?.showError(context.getString(R.string.error_generic))
            }
        }
    }

    // endregion Private Helpers
}
