/*
 * Drives the onboarding registration and login work from one state holder. Action events go into
 * an unlimited channel that a single coroutine drains on the background dispatcher, so handlers
 * run one at a time and can block on Rx calls with blockingGet. Each handler reads currentState,
 * calls the registration, login, SSO or device-transfer services, and writes every step through
 * updateState as a copy transform. Navigation is a list kept in the state: it grows from screen
 * events and from the SSO start, and consumeActivityEvents prunes it. Email users go through
 * registerLegacy and then login. SSO users authenticate, are provisioned by provisionSSOUser, and
 * then either enter or reset a master recovery key, or receive keys from another device through a
 * QR listener whose Rx callbacks are bridged back with runBlocking.
 */
package com.selrofen.enterprise.newonboarding

import android.app.Application
import android.content.Intent
import androidx.lifecycle.viewModelScope
import com.lanbetro.SelrofenCore
import com.lanbetro.helpers.SharedPreferencesHelper
import com.lanbetro.networking.requests.RegistrationService
import com.lanbetro.registration.RegistrationDetails
import com.lanbetro.selrofen.SelrofenAPICode
import com.lanbetro.selrofen.SelrofenRegistrationCtx
import com.selrofen.enterprise.R
import com.selrofen.enterprise.util.SelrofenEnterpriseUtil
import com.selrofen.networking.NetworkClient
import com.selrofen.networking.SelrofenHttpException
import com.selrofen.networking.model.AtoUpdateRequest
import com.selrofen.networking.model.UserState
import com.selrofen.networking.requests.ReceiveDeviceDataEvent
import com.selrofen.networking.requests.ReceiveNewDeviceService
import com.selrofen.registration.LoginDetails
import com.selrofen.registration.LoginManager
import com.selrofen.registration.LoginResult
import com.selrofen.registration.RegistrationManager
import com.selrofen.registration.SSOAuthorizationRequest
import com.selrofen.registration.SSOManager
import com.selrofen.session.SessionManager
import com.selrofen.util.logNetworkError
import com.selrofen.utils.HexUtils
import io.reactivex.rxjava3.disposables.Disposable
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import timber.log.Timber

/**
 * Shared view model of the onboarding activity. Child screens send their action events here
 * (onNewChildEvent); the work runs on the background dispatcher and its outcome lands in the
 * shared NewOnboardingState, which every screen observes. Navigation events are queued in
 * activityEvents for the activity to carry out.
 */
class NewOnboardingViewModel(
    app: Application,
    val ssoManager: SSOManager,
    val registrationManager: RegistrationManager,
    private val receiveNewDeviceService: ReceiveNewDeviceService,
    private val sessionManager: SessionManager,
    private val loginManager: LoginManager,
    private val networkClient: () -> NetworkClient
) : BaseNewOnboardingViewModel<NewOnboardingState>(app, NewOnboardingState()) {

    /**
     * Which status slots an ActionClearXxx event resets (see clearStatusUpdate).
     */
    enum class ClearType {
        CLEAR_ACCOUNT,
        CLEAR_SSO,
        CLEAR_SYNC,
        CLEAR_REGISTER,
        CLEAR_EMAIL_STATUS,
        CLEAR_PROVISION_LEGACY,
        CLEAR_RECOVERY,
        CLEAR_ATO_SEND_STATUS
    }

    /**
     * Renames the JVM getter so that this property does not clash with the inherited
     * getApplication() it delegates to. The class uses it to resolve its string resources.
     */
    val application: Application
        @JvmName("applicationProperty") get() = getApplication()

    /**
     * Live subscription to the new-device data stream. It is non-null from startQRListening until
     * stopQRListening or onCleared, and it serves as the already-listening guard.
     */
    private var qrDisposable: Disposable? = null

    //region events
    /**
     * Entry point for the events the child screens emit.
     */
    fun onNewChildEvent(event: NewOnboardingEvent) {
        Timber.d("Onboarding child event: ${event.javaClass.simpleName}")
        // Navigation events go straight into activityEvents, while actions wait behind any action
        // still running. Because the action channel is unlimited, trySend fails only if the
        // channel is closed. The draining coroutine lives in viewModelScope, so actions sent after
        // the view model is cleared are accepted but never handled.
        when (event) {
            // queued on the caller's (main) thread, so a screen's navigation events keep their order
            is NewOnboardingNavigationEvent -> viewModelScope.launch { addActivityEvent(event) }
            is NewOnboardingActionEvent -> actions.trySend(event)
        }
    }

    /** Actions run one after another on the background dispatcher, in the order the screens sent them. */
    private val actions = Channel<NewOnboardingActionEvent>(Channel.UNLIMITED).also { queue ->
        viewModelScope.launch(backgroundDispatcher) { for (action in queue) handleAction(action) }
    }

    /**
     * Called by the activity once it has carried out the queued navigation events.
     */
    suspend fun consumeActivityEvents(handled: List<NewOnboardingEvent>) {
        // Removal goes by equality. An event added after the activity read the list stays queued
        // unless it equals one of the handled events, and an empty list removes nothing.
        updateState { state -> state.copy(activityEvents = state.activityEvents.filter { it !in handled }) }
    }

    private suspend fun addActivityEvent(event: NewOnboardingEvent) {
        // Appends at the end, so the activity sees events in the order they were queued;
        // duplicates are kept.
        updateState { it.copy(activityEvents = it.activityEvents + event) }
    }

    private suspend fun handleAction(event: NewOnboardingActionEvent) {
        // Each handler runs to completion, blocking network calls included, before the next action
        // starts. Each clear branch builds its transform from a single ClearType, so resetting two
        // status slots takes two events.
        when (event) {
            is ActionCheckAccountStatus -> checkAccountStatus(event.email)
            // a new session starts from a fresh state, but keeps the navigation the activity has not carried out yet
            // (the screen's next screen, queued on the main thread while this action waited its turn)
            is ActionStartEmailSession -> updateState {
                NewOnboardingState(info = EmailInfo(email = event.email, userState = event.userState), activityEvents = it.activityEvents)
            }
            is ActionStartSSOSession -> updateState {
                NewOnboardingState(info = SSOInfo(email = event.email, userState = event.userState, companyId = event.companyId),
                    activityEvents = it.activityEvents)
            }
            is ActionAuthenticateSSOUser -> authenticateSSO(event.email, event.companyId, event.userState, false)
            is ActionAuthenticateSSOSignup -> authenticateSSO("", event.companyId, UserState.NOT_REGISTERED, true)
            is ActionProvisionLegacy -> runProvisionLegacy(event.details)
            is ActionCheckEmailStatus -> runCheckEmailStatus(event.transactions, event.email)
            is ActionRegisterNewUserLegacy -> startRegisterNewUserLegacy(event.password, event.isForgotPassword)
            is ActionRegisterNewDevice -> startRegisterNewDeviceLegacy(event.email, event.password)
            is ActionRegisterAtoUserLegacy -> startRegisterAtoDeviceLegacy(event.email, event.password, event.ato)
            is ActionRegisterUser -> startRegisterLogin(event.firstGuestLogin)
            is ActionSendATOCode -> sendAtoCode(event.emailMode, event.generateNewCode)
            is ActionResendEmail -> resendEmail()
            is ActionProcessMasterKey -> processMasterKey(event.key)
            is ActionResetMasterKey -> resetMasterKey()
            is ActionStartQRListening -> startQRListening(event.restart)
            is ActionStopQRListening -> stopQRListening()
            is ActionClearAccountStatus -> updateState(clearStatusUpdate(arrayOf(ClearType.CLEAR_ACCOUNT)))
            is ActionClearSSOStatus -> updateState(clearStatusUpdate(arrayOf(ClearType.CLEAR_SSO)))
            is ActionClearSyncStatus -> updateState(clearStatusUpdate(arrayOf(ClearType.CLEAR_SYNC)))
            is ActionClearRegisterStatus -> updateState(clearStatusUpdate(arrayOf(ClearType.CLEAR_REGISTER)))
            is ActionClearCheckEmailStatus -> updateState(clearStatusUpdate(arrayOf(ClearType.CLEAR_EMAIL_STATUS)))
            is ActionClearProvisionLegacyStatus -> updateState(clearStatusUpdate(arrayOf(ClearType.CLEAR_PROVISION_LEGACY)))
            is ActionClearRecoveryStatus -> updateState(clearStatusUpdate(arrayOf(ClearType.CLEAR_RECOVERY)))
            is ActionClearATOSendStatus -> updateState(clearStatusUpdate(arrayOf(ClearType.CLEAR_ATO_SEND_STATUS)))
        }
    }
    //endregion

    //region account status
    private suspend fun checkAccountStatus(email: String) {
        // Setting ssoStatus back to idle keeps an earlier SSO failure from showing during this
        // lookup. The email goes into every account status (loading, fetched, failed), so each one
        // stays tied to the lookup that made it.
        updateState { it.copy(accountStatus = AccountStatusLoading(email), ssoStatus = SSOStatusIdle()) }
        try {
            // Blocks the action loop until the server answers; later actions wait.
            val response = registrationManager.checkUserStatus(email).blockingGet()
            // A missing companyID becomes an empty string, so AccountStatusFetched never holds
            // null there.
            updateState {
                it.copy(
                    accountStatus = AccountStatusFetched(
                        email = email,
                        userState = response.userState,
                        companyId = response.companyID ?: "",
                        isUserInvited = response.isUserInvited
                    )
                )
            }
        } catch (e: Exception) {
            Timber.e("Failed to check the account status")
            e.logNetworkError()
            // A blocking Rx call can hand back the original error wrapped in another exception, so
            // one level of cause is unwrapped. With no cause, the exception itself is used.
            val cause = e.cause ?: e
            // Only HTTP errors are graded: a 404 counts as not a server error, and any other code,
            // for example 500 or 401, counts as a server error. Other failures keep
            // AccountStatusFailed's own default for isServerError.
            val failed = if (cause is SelrofenHttpException) {
                AccountStatusFailed(email, getExceptionErrorMessage(cause), isServerError = cause.httpCode != 404)
            } else {
                AccountStatusFailed(email, getExceptionErrorMessage(cause))
            }
            updateState { it.copy(accountStatus = failed) }
        }
    }
    //endregion

    //region check email
    internal val checkingEmailUpdate: (NewOnboardingState) -> NewOnboardingState =
        { it.copy(checkEmailStatus = CheckEmailStatusLoading()) }

    /**
     * Transform that ends the email check with the generic error string. The string is resolved
     * from the Application passed in when the transform is built.
     */
    internal fun emptyTransactionsUpdate(app: Application): (NewOnboardingState) -> NewOnboardingState =
        { it.copy(checkEmailStatus = CheckEmailStatusDone(errorMessage = app.getString(R.string.error_generic))) }

    /**
     * Failure transform for the email check. The message is used as given, so a null stays null.
     * Unlike emailVerifiedUpdate, it leaves info untouched, so the session's earlier transaction
     * and invite code remain.
     */
    internal fun emailErrorUpdate(errorMessage: String?): (NewOnboardingState) -> NewOnboardingState =
        { it.copy(checkEmailStatus = CheckEmailStatusDone(errorMessage = errorMessage)) }

    /**
     * The verified transaction and invite code are kept in the current info for the next steps.
     */
    internal fun emailVerifiedUpdate(email: String, transactionId: String, inviteCode: String?): (NewOnboardingState) -> NewOnboardingState =
        { state ->
            val info = when (val old = state.info) {
                is SSOInfo -> old.copy(email = email, transactionId = transactionId)
                is EmailInfo -> old.copy(email = email, transactionId = transactionId, inviteCode = inviteCode ?: old.inviteCode)
                else -> old
            }
            state.copy(
                info = info,
                checkEmailStatus = CheckEmailStatusDone(true, transactionId, inviteCode)
            )
        }
    //endregion

    //region registration and login
    /**
     * New user (or forgot password) on the email flow: registers with the password chosen on the
     * create password screen and the transaction the email check verified, then logs in.
     */
    private suspend fun startRegisterNewUserLegacy(password: String, isForgotPassword: Boolean) {
        // Only an email session carries the transaction that the email check verified. Without
        // EmailInfo, the generic error is set and nothing is sent to the server.
        val info = currentState.info as? EmailInfo
        if (info == null) {
            updateState(registerNewUserLegacyDoneState(RegisterUserDone(errorMessage = application.getString(R.string.error_generic))))
            return
        }
        updateState(registerLegacyLoadingState)
        // Forgot password flips the new-user flag: isForgotPassword true builds the request with
        // setNewUser(false), otherwise true. Either way the username is the session email and the
        // transaction id comes from the verified email check.
        val details = RegistrationDetails.Builder()
            .setNewUser(!isForgotPassword)
            .setOnPrem(true)
            .setUsername(info.email)
            .setPassword(password)
            .setTransactionID(info.transactionId)
            .useDebugTag(false)
            .build()
        registerLegacyAndLogin(details, info.email, password)
    }

    /**
     * A registered email user signs in on this device with the account password.
     */
    private suspend fun startRegisterNewDeviceLegacy(email: String, password: String) {
        // The session is replaced when it is not an email session or when it names another
        // address. For example, EmailInfo for email A receiving email B starts a clean EmailInfo
        // marked REGISTERED_EMAIL. For the same address, the existing info, with its transaction
        // and invite code, is kept.
        if ((currentState.info as? EmailInfo)?.email != email) {
            updateState { it.copy(info = EmailInfo(email = email, userState = UserState.REGISTERED_EMAIL)) }
        }
        updateState(registerLegacyLoadingState)
        // Unlike the new-user path, this request sets the sync flag and carries no transaction id.
        val details = RegistrationDetails.Builder()
            .setSync(true)
            .setOnPrem(true)
            .setUsername(email)
            .setPassword(password)
            .useDebugTag(false)
            .build()
        registerLegacyAndLogin(details, email, password)
    }

    /**
     * Same as a new device sign in, with the account takeover code the user received.
     */
    private suspend fun startRegisterAtoDeviceLegacy(email: String, password: String, ato: String) {
        // Leaves the session info as it is, unlike startRegisterNewDeviceLegacy. The request is
        // otherwise the same sync request, with the code added.
        updateState(registerLegacyLoadingState)
        val details = RegistrationDetails.Builder()
            .setSync(true)
            .setOnPrem(true)
            .setUsername(email)
            .setPassword(password)
            .setAtoCode(ato)
            .useDebugTag(false)
            .build()
        registerLegacyAndLogin(details, email, password)
    }

    /**
     * Runs two ordered steps: the legacy registration must report success before login is tried,
     * and the state passes through registeredUserInfoState in between. An unsuccessful
     * registration response goes to the provision error state along with the email. A failed login
     * goes to the done state with its message. Any exception from either blocking call lands in
     * the error state with the unwrapped message.
     */
    private suspend fun registerLegacyAndLogin(details: RegistrationDetails, email: String, password: String) {
        try {
            val response = registrationManager.registerLegacy(details).blockingGet()
            if (!response.success) {
                Timber.e("Legacy registration failed: ${response.apiCode?.value}")
                updateState(registerLegacyProvisionErrorState(response, email))
                return
            }
            updateState(registeredUserInfoState)
            // The login details carry only the password and the first-login flag; the email
            // parameter feeds the provision error state alone.
            val loginResult = loginManager.login(LoginDetails(password = password, firstLogin = true)).blockingGet()
            if (loginResult.success) {
                updateState(registerLegacyResultState(loginResult))
            } else {
                updateState(registerLegacyDoneState(RegisterUserDone(errorMessage = getLoginResultError(loginResult))))
            }
        } catch (e: Exception) {
            Timber.e("Error occurred while registering")
            e.logNetworkError()
            updateState(registerLegacyErrorState(RegisterUserDone(errorMessage = getExceptionErrorMessage(e.cause ?: e))))
        }
    }

    /**
     * SSO user (or guest) after the master recovery key screen: registers the user with the
     * provisioned transaction, then logs in with the SSO tokens.
     */
    private suspend fun startRegisterLogin(firstGuestLogin: Boolean) {
        // Needs an SSO session holding the provisioned transaction and the tokens. Without one,
        // the generic error is set and no request is sent.
        val info = currentState.info as? SSOInfo
        if (info == null) {
            updateState(registerLoginFailedState(application.getString(R.string.error_generic)))
            return
        }
        updateState(registerLoginLoadingState)
        val result = registerUserRequest(info.email, info.transactionId, false, info.companyId)
        // A null result and an unsuccessful one are handled alike. An empty or absent server
        // message falls back to the generic string.
        if (result == null || !result.success) {
            updateState(registerLoginFailedState(result?.errorMessage?.takeIf { it.isNotEmpty() }
                ?: application.getString(R.string.error_generic)))
            return
        }
        updateState(registeredUserInfoState)
        try {
            // Logs in with the SSO access, refresh and ID tokens kept in the session instead of a
            // password.
            val loginResult = loginManager.login(
                LoginDetails(
                    firstLogin = true,
                    ssoAccessToken = info.accessToken,
                    ssoRefreshToken = info.refreshToken,
                    ssoIDToken = info.idToken
                )
            ).blockingGet()
            if (loginResult.success) {
                updateState(registerLoginResultState(loginResult))
            } else {
                updateState(registerLoginDoneState(RegisterUserDone(errorMessage = getLoginResultError(loginResult))))
            }
        } catch (e: Exception) {
            e.logNetworkError()
            updateState(registerLoginFailedState(getExceptionErrorMessage(e.cause ?: e)))
        }
    }

    /**
     * Keeps what the network creation flow needs after registration: as the older RegistrationPresenter does, a
     * user who created a network is shown the invite screen once (DashboardListActivity reads the flag,
     * InviteNewUsersActivity clears it).
     */
    internal fun saveRegisterInfo(saveInfo: Boolean, companyId: String) {
        // commit() writes synchronously, and the flag is written on every call, so a false
        // replaces an earlier true.
        SharedPreferencesHelper.getDefaultSharedPreferences(application).edit().putBoolean("showInviteScreen", saveInfo).commit()
        if (!saveInfo) return
        SelrofenCore.getDeviceConfig()?.let { Timber.d("Registered into company $companyId") }
    }

    /**
     * Maps a failed legacy registration to the status the sign in screens show.
     */
    fun getProvisionLegacyError(response: RegistrationService.Event, email: String): RegisterUserDone {
        // An absent API code is treated as UNKNOWN_ERROR, which falls through to the last branch
        // below.
        val code = response.apiCode?.value ?: SelrofenAPICode.UNKNOWN_ERROR
        // Message priority: the API code's own text first, then the server's message, then the
        // generic string.
        val message = when {
            response.apiCode != null -> response.apiCode.toString(application)
            !response.errorMessage.isNullOrEmpty() -> response.errorMessage
            else -> application.getString(R.string.error_generic)
        }
        Timber.d("Registration of $email failed with code $code")
        return when (code) {
            // ATO verification carries no message, only the flag that sends the user into the ATO
            // flow.
            SelrofenAPICode.REQUIRES_ATO_VERIFICATION -> RegisterUserDone(showAtoFlow = true)
            SelrofenAPICode.REGISTRATION_TIMED_OUT -> RegisterUserDone(errorMessage = message, registrationTimedOut = true)
            SelrofenAPICode.USER_REGISTERED_IN_OTHER_NETWORK ->
                RegisterUserDone(errorMessage = message, showRegisteredOtherNetworkDialog = true)
            SelrofenAPICode.MAX_REGISTRATION_ATTEMPTS ->
                RegisterUserDone(errorMessage = message, showMaxPasswordAttemptsReachedDialog = true)
            // A bad password shows the lockout dialog only when the server gave a non-negative
            // count. For example, attemptsRemaining 2 yields lockoutAttempts 2, while -1 yields
            // the plain message.
            SelrofenAPICode.BAD_USERNAME_PASSWORD, SelrofenAPICode.BAD_USERNAME_PASSWORD2 ->
                if (response.attemptsRemaining >= 0) {
                    RegisterUserDone(
                        errorMessage = message,
                        showInvalidAttemptsBeforeLockoutDialog = true,
                        lockoutAttempts = response.attemptsRemaining
                    )
                } else {
                    RegisterUserDone(errorMessage = message)
                }
            else -> RegisterUserDone(errorMessage = message)
        }
    }

    /**
     * Null when the login went through, else the message to show.
     */
    fun getLoginResultError(loginResult: LoginResult): String? = when {
        // Branch order matters: invalidPassword wins over any server message, and an API code
        // other than NO_ERROR is used only when there is no message. The null returned on success
        // goes straight into the Done statuses as "no error".
        loginResult.success -> null
        loginResult.invalidPassword -> application.getString(R.string.error_invalid_password)
        loginResult.errorMessage.isNotEmpty() -> loginResult.errorMessage
        loginResult.apiCode.value != SelrofenAPICode.NO_ERROR -> loginResult.apiCode.toString(application)
        else -> application.getString(R.string.error_generic)
    }

    /**
     * Message for a failed request: the server's own message when it sent one, else the given
     * fallback string.
     */
    fun getExceptionErrorMessage(
        ex: Throwable,
        fromProvision: Boolean = false,
        defaultRes: Int = R.string.error_generic
    ): String {
        // fromProvision is only logged; the result depends on the exception alone.
        Timber.d("Error message for ${ex.javaClass.simpleName} (provision: $fromProvision)")
        return when {
            // An HTTP error with an empty message falls through to the checks below. An
            // IOException becomes the network error string, and anything else becomes the
            // defaultRes string.
            ex is SelrofenHttpException && ex.errorMessage.isNotEmpty() -> ex.errorMessage
            ex is java.io.IOException -> application.getString(R.string.event_string_network_error_occurred)
            else -> application.getString(defaultRes)
        }
    }
    //endregion

    //region account takeover
    private suspend fun sendAtoCode(emailMode: Boolean, generateNewCode: Boolean) {
        // The sending status is set first. ATOSendDone with no argument marks success; with a
        // message it marks failure.
        updateState { it.copy(atoSendStatus = ATOSending()) }
        try {
            val username = SelrofenRegistrationCtx.selrofenGetRegistrationUserIDHash()
            // The device id is sent as the hex string of the raw bytes from the registration
            // context.
            val devId1 = HexUtils.toHexString(SelrofenRegistrationCtx.selrofenGetRegistrationDevId1())
            // The two flags are passed as 1 or 0. For example, emailMode true with generateNewCode
            // false puts 0 in the fourth position and 1 in the sixth.
            val request = AtoUpdateRequest(username, "", devId1, if (generateNewCode) 1 else 0, 0, if (emailMode) 1 else 0)
            // The response is discarded; only whether the call completes decides the status.
            networkClient().selrofenRestAPI.atoUpdate(request).blockingGet()
            updateState { it.copy(atoSendStatus = ATOSendDone()) }
        } catch (e: Exception) {
            e.logNetworkError()
            updateState { it.copy(atoSendStatus = ATOSendDone(getExceptionErrorMessage(e.cause ?: e))) }
        }
    }
    //endregion

    //region SSO
    private suspend fun authenticateSSO(email: String, companyId: String, userState: UserState, signupMode: Boolean) {
        // The Authorizing status records every argument. On success it stays Authorizing and only
        // the navigation event is added; the outcome comes back through onSSOAuthenticationResult.
        updateState { it.copy(ssoStatus = SSOStatusAuthorizing(email, companyId, userState, signupMode)) }
        try {
            val request = SSOAuthorizationRequest(companyId, SelrofenEnterpriseUtil.generateSSOAppRedirectURI())
            // A blank email, as in sign-up where the handler passes an empty string, is sent to
            // ssoManager as null.
            val response = ssoManager.authenticateUser(request, email.takeIf { it.isNotBlank() }).blockingGet()
            // The navigation event is appended here on the background dispatcher rather than
            // through addActivityEvent. It carries the intent, the browser list and the auth data
            // from the SSO response.
            updateState {
                it.copy(
                    activityEvents = it.activityEvents + NavigateToSSOAuthentication(
                        response.authorizationIntent, response.availableBrowsers, response.authData
                    )
                )
            }
        } catch (e: Exception) {
            e.logNetworkError()
            // Failure also drops the session to EmptyInfo, so any later step that needs SSOInfo
            // finds none.
            updateState { it.copy(info = EmptyInfo(), ssoStatus = SSOStatusFailed(getExceptionErrorMessage(e.cause ?: e))) }
        }
    }

    /**
     * Result of the identity provider screen the activity opened for NavigateToSSOAuthentication.
     */
    fun onSSOAuthenticationResult(resultCode: Int, data: Intent?) {
        // Runs outside the action channel, so it is not ordered with queued actions. A null result
        // intent is replaced by an empty Intent, so the processor always receives one.
        viewModelScope.launch(backgroundDispatcher) {
            ProcessSsoAuthenticationResult(resultCode, this@NewOnboardingViewModel, data ?: Intent()).process()
        }
    }

    suspend fun provisionSSOUser(info: SSOInfo) {
        try {
            // Provisioning uses the company id and the tokens stored in the SSO session.
            val response = registrationManager.provisionSSOUser(info.companyId, info.accessToken, info.refreshToken, info.idToken).blockingGet()
            // A missing transactionID keeps the old one. The recovery data and the
            // show-recovery-key flag are taken from the response as sent.
            val newInfo = info.copy(
                transactionId = response.transactionID ?: info.transactionId,
                recoveryData = response.recoveryData,
                showRecoveryKey = response.showMasterRecoveryKey
            )
            updateState(ProvisionSsoAuthorizedState(newInfo, response))
        } catch (e: Exception) {
            e.logNetworkError()
            updateState(ProvisionSsoFailedState(this, e))
        }
    }

    private suspend fun resendEmail() {
        // Requires an SSO session; otherwise the SSO status fails with a fixed text and nothing is
        // sent.
        val info = currentState.info as? SSOInfo
        if (info == null) {
            updateState { it.copy(ssoStatus = SSOStatusFailed("Not SSO mode!")) }
            return
        }
        // Re-enters Authorizing in non-signup mode before provisioning again with the stored
        // tokens.
        updateState { it.copy(ssoStatus = SSOStatusAuthorizing(info.email, info.companyId, info.userState, false)) }
        provisionSSOUser(info)
    }
    //endregion

    //region master recovery key
    private suspend fun processMasterKey(key: String) {
        val info = currentState.info as? SSOInfo
        // The processing state is set before the checks, so every outcome, even a missing session,
        // ends in a RecoveryDone. On this path its first argument is false; resetMasterKey passes
        // true.
        updateState(RecoverWithResetKeyProcessingState)
        // A session without recovery data has nothing to check the key against.
        if (info == null || info.recoveryData == null) {
            updateState { it.copy(recoveryStatus = RecoveryDone(false, errorMessage = application.getString(R.string.error_generic))) }
            return
        }
        // A key that fails to initialize the registration context is reported as an incorrect
        // master recovery key, with no network call.
        if (!registrationManager.initialize(info.email, key, info.recoveryData)) {
            updateState {
                it.copy(recoveryStatus = RecoveryDone(false, errorMessage = application.getString(R.string.dialog_message_incorrect_mrk)))
            }
            return
        }
        // The accepted key is stored before the network steps, so it stays in the session even if
        // they fail. The local info used below is the copy read earlier, without the key.
        updateState { it.copy(info = info.copy(masterRecoveryKey = key)) }
        try {
            // Device registration must succeed before login; its error message is shown as sent.
            val result = registrationManager.registerNewDevice(info.transactionId, info.email).blockingGet()
            if (!result.success) {
                updateState { it.copy(recoveryStatus = RecoveryDone(false, errorMessage = result.errorMessage)) }
                return
            }
            val loginResult = loginManager.login(
                LoginDetails(firstLogin = true, ssoAccessToken = info.accessToken, ssoRefreshToken = info.refreshToken, ssoIDToken = info.idToken)
            ).blockingGet()
            // RecoveryDone takes whether the login reported a changed password, plus the error
            // from getLoginResultError, which is null on success.
            updateState {
                it.copy(recoveryStatus = RecoveryDone(false, loginResult.passwordChanged, getLoginResultError(loginResult)))
            }
        } catch (e: Exception) {
            e.logNetworkError()
            updateState { it.copy(recoveryStatus = RecoveryDone(false, errorMessage = getExceptionErrorMessage(e.cause ?: e))) }
        }
    }

    /**
     * Continue without transferring: the account is reset with a new key on this device.
     */
    private suspend fun resetMasterKey() {
        val info = currentState.info as? SSOInfo
        updateState(RecoverWithResetKeyProcessingState)
        // Here initialize takes only the email. A false result or a missing SSO session ends with
        // the generic error and no request.
        if (info == null || !registrationManager.initialize(info.email)) {
            updateState { it.copy(recoveryStatus = RecoveryDone(true, errorMessage = application.getString(R.string.error_generic))) }
            return
        }
        try {
            // The account reset must succeed before a recovery key is generated; this path has no
            // login.
            val result = registrationManager.resetAccount(info.transactionId, info.email).blockingGet()
            if (!result.success) {
                updateState { it.copy(recoveryStatus = RecoveryDone(true, errorMessage = result.errorMessage)) }
                return
            }
            val recoveryKey = registrationManager.generateRecoveryKey()
            // The new key, the showRecoveryKey flag and the done status land in one update, so no
            // observer sees one without the others.
            updateState { it.copy(info = info.copy(masterRecoveryKey = recoveryKey, showRecoveryKey = true), recoveryStatus = RecoveryDone(true)) }
        } catch (e: Exception) {
            e.logNetworkError()
            updateState { it.copy(recoveryStatus = RecoveryDone(true, errorMessage = getExceptionErrorMessage(e.cause ?: e))) }
        }
    }
    //endregion

    //region QR code
    private suspend fun startQRListening(restart: Boolean) {
        // Without an SSO session the call returns silently and leaves the QR status as it is.
        val info = currentState.info as? SSOInfo ?: return
        // Already listening without restart is a no-op. restart true disposes the old subscription
        // before subscribing again, so at most one listener is live.
        if (qrDisposable != null && !restart) return
        qrDisposable?.dispose()
        updateState { it.copy(qrStatus = QRLoading(), syncStatus = SyncIdle()) }
        // The callbacks run on whatever thread the stream emits on, outside the action channel.
        qrDisposable = receiveNewDeviceService
            .receiveNewDeviceData(info.email, info.transactionId, true, true)
            .subscribe({ handleNewDeviceDataEvent(it) }, { handleNewDeviceDataError(it) })
    }

    /**
     * Passing a status also sets qrStatus; with null, only the subscription ends. Because the
     * disposable is cleared, a later startQRListening subscribes afresh.
     */
    suspend fun stopQRListening(status: OnboardingQRStatus? = null) {
        qrDisposable?.dispose()
        qrDisposable = null
        status?.let { newStatus -> updateState { it.copy(qrStatus = newStatus) } }
    }

    fun handleNewDeviceDataEvent(event: ReceiveDeviceDataEvent) {
        // runBlocking holds the emitting thread until the suspend handler returns, so events are
        // handled one at a time, in emission order.
        runBlocking { runNewDeviceDataEvent(event) }
    }

    fun handleNewDeviceDataError(error: Throwable) {
        runBlocking { runNewDeviceDataError(error) }
    }

    /**
     * Logs in with the root keys received from the other device.
     */
    suspend fun startSyncLogin(email: String, rootKeys: ByteArray) {
        // Each stage writes its own state before it starts: loading, registering the device,
        // device backup, account login, and finally SyncDone.
        updateState(syncLoginLoadingState)
        try {
            // The root keys from the other device initialize the registration context; a false
            // result stops with the not-initialized message.
            if (!registrationManager.initialize(email, rootKeys)) {
                updateState { it.copy(syncStatus = SyncDone(errorMessage = application.getString(R.string.api_registration_context_not_initialized))) }
                return
            }
            updateState(syncLoginRegisteringDeviceState)
            val info = currentState.info as? SSOInfo
            // Outside an SSO session, the transaction id is empty and the tokens below are null.
            val result = registrationManager.registerNewDevice(info?.transactionId ?: "", email).blockingGet()
            if (!result.success) {
                updateState { it.copy(syncStatus = SyncDone(errorMessage = result.errorMessage)) }
                return
            }
            updateState(syncLoginDeviceBackupState)
            // onErrorComplete turns a failed backup restore into completion, so the login still
            // runs.
            receiveNewDeviceService.applyPendingDeviceBackup().onErrorComplete().blockingGet()
            updateState(syncLoginAccountLoginState)
            // Both backup flags are always true on this login.
            val loginResult = loginManager.login(
                LoginDetails(
                    firstLogin = true,
                    didSyncContactBackup = true,
                    didSyncConvoBackup = true,
                    ssoAccessToken = info?.accessToken,
                    ssoRefreshToken = info?.refreshToken,
                    ssoIDToken = info?.idToken
                )
            ).blockingGet()
            // SyncDone takes passwordChanged and the login error, which is null on success.
            updateState { it.copy(syncStatus = SyncDone(loginResult.passwordChanged, getLoginResultError(loginResult))) }
        } catch (e: Exception) {
            e.logNetworkError()
            updateState { it.copy(syncStatus = SyncDone(errorMessage = getExceptionErrorMessage(e.cause ?: e))) }
        }
    }
    //endregion

    override fun onCleared() {
        // Ends the QR subscription, which lives outside viewModelScope and so is not cancelled
        // with it.
        qrDisposable?.dispose()
        super.onCleared()
    }
}
