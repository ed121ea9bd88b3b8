/*
 * Drives the onboarding screen that waits for an emailed confirmation, branching on the mode: SSO
 * verification, forgotten password or invite-code email verification. Arguments from the Bundle
 * seed the state. Once attached, the view model either starts one guarded background email-check
 * job or provisions with the invite code, switching to a regional server first when multi-region
 * is enabled. Work in the shared onboarding flow is requested by emitting action events. The
 * outcomes come back through onParentViewStateChange, which handles one finished status per call,
 * clears it, and then navigates, restarts the check or writes an error into state.
 */
package com.selrofen.enterprise.newonboarding.checkemail

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.viewModelScope
import com.lanbetro.SelrofenCore
import com.lanbetro.registration.ProvisionUserDetails
import com.selrofen.bugreporter.SelrofenBugReporter
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.newonboarding.ActionClearCheckEmailStatus
import com.selrofen.enterprise.newonboarding.ActionClearProvisionLegacyStatus
import com.selrofen.enterprise.newonboarding.ActionClearRegisterStatus
import com.selrofen.enterprise.newonboarding.ActionClearSSOStatus
import com.selrofen.enterprise.newonboarding.ActionProvisionLegacy
import com.selrofen.enterprise.newonboarding.ActionRegisterUser
import com.selrofen.enterprise.newonboarding.ActionResendEmail
import com.selrofen.enterprise.newonboarding.BaseNewOnboardingViewModel
import com.selrofen.enterprise.newonboarding.CheckEmailStatusDone
import com.selrofen.enterprise.newonboarding.EmailInfo
import com.selrofen.enterprise.newonboarding.NavigateBack
import com.selrofen.enterprise.newonboarding.NavigateToCreatePassword
import com.selrofen.enterprise.newonboarding.NavigateToDashboard
import com.selrofen.enterprise.newonboarding.NavigateToInviteCode
import com.selrofen.enterprise.newonboarding.NavigateToMRK
import com.selrofen.enterprise.newonboarding.NavigateToScanQRCode
import com.selrofen.enterprise.newonboarding.NavigateToWelcome
import com.selrofen.enterprise.newonboarding.NewOnboardingState
import com.selrofen.enterprise.newonboarding.ProvisionLegacyStatusDone
import com.selrofen.enterprise.newonboarding.RegisterUserDone
import com.selrofen.enterprise.newonboarding.SSOInfo
import com.selrofen.enterprise.newonboarding.SSOStatusAuthorized
import com.selrofen.enterprise.newonboarding.SSOStatusFailed
import com.selrofen.enterprise.util.AppResetReason
import com.selrofen.enterprise.util.BuildConfigUtils
import com.selrofen.enterprise.util.SelrofenEnterpriseUtil
import com.selrofen.enterprise.util.SelrofenUtil
import com.selrofen.networking.SelrofenHttpException
import com.selrofen.registration.model.ProvisionUserResponse
import com.selrofen.util.logNetworkError
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import timber.log.Timber

class OnboardingCheckEmailViewModel @JvmOverloads constructor(
    app: Application,
    bgDispatcher: CoroutineDispatcher = Dispatchers.IO
) : BaseNewOnboardingViewModel<OnboardingCheckEmailState>(
    app,
    OnboardingCheckEmailState(),
    bgDispatcher
) {
    /**
     * The single running background email-check job, or null when none runs; it is read and
     * written only inside backgroundJobLock.
     */
    private var emailCheckJob: Job? = null
    /**
     * Serialises starting and stopping of emailCheckJob, so concurrent callers cannot launch two
     * jobs or drop a job that is being launched. A Mutex is not reentrant, so neither guarded
     * block may call the other.
     */
    private val backgroundJobLock: Mutex = Mutex()

    override fun onInitialize(bundle: Bundle?) {
        super.onInitialize(bundle)
        // Bundle.getInt returns 0 for a missing key, so an absent mode maps to whichever MODE has
        // ordinal 0. An int that matches no ordinal, such as 99, falls back to EMAIL_VERIFY_MODE.
        val mode = if (bundle != null) {
            val modeInt = bundle.getInt(MODE_ARG)
            MODE.values().find { it.ordinal == modeInt } ?: MODE.EMAIL_VERIFY_MODE
        } else {
            MODE.EMAIL_VERIFY_MODE
        }
        // Missing string arguments become empty strings rather than null, so later isNullOrEmpty
        // and isNotEmpty checks treat absent and empty the same.
        val emailArg = bundle?.getString(EMAIL_ARG) ?: ""
        val inviteCodeArg = bundle?.getString(INVITE_CODE_ARG) ?: ""
        val companyIdArg = bundle?.getString(COMPANY_ID_ARG) ?: ""
        val transactionIdArg = bundle?.getString(TRANSACTION_ID_ARG) ?: ""
        // The state update runs in a launched coroutine, so it may land after onInitialize has
        // returned.
        viewModelScope.launch {
            updateState {
                // An empty transaction id yields an empty list, so nothing is cached; a non-empty
                // one gives a one-element list.
                it.copy(
                    mode = mode,
                    checkedEmail = emailArg,
                    checkInviteCode = inviteCodeArg,
                    companyId = companyIdArg,
                    transactionIds = listOfNotNull(transactionIdArg?.takeIf { it.isNotEmpty() })
                )
            }
        }
    }

    override fun onEverythingAttached() {
        super.onEverythingAttached()
        // Runs on the background dispatcher because the invite path can make a blocking network
        // call inside initializeMultiRegion.
        viewModelScope.launch(backgroundDispatcher) {
            // make sure there isn't already a job running
            stopBackgroundEmailCheck()
            // stopBackgroundEmailCheck has just cleared transactionIds and set loading to false,
            // and the mode is read only afterwards from that updated state.
            val currState = currentState
            when (currState.mode) {
                // SSO and forgot-password modes go straight to starting the background check job.
                MODE.SSO_VERIFY_MODE,
                MODE.FORGOT_PASSWORD_MODE -> startBackgroundEmailCheck()
                MODE.EMAIL_VERIFY_MODE -> {
                    val inviteCode = currState.checkInviteCode
                    // Email-verify mode without an invite code does nothing further, so the screen
                    // stays idle with loading off.
                    if (inviteCode.isNullOrEmpty()) {
                        return@launch
                    }

                    updateState {
                        it.copy(
                            loading = true,
                        )
                    }

                    // The region switch must finish before provisioning starts. On failure,
                    // initializeMultiRegion has already written an error into state, except when
                    // the invite code could not be parsed.
                    if (BuildConfigUtils.isMultiRegionEnabled()) {
                        val initSuccess = initializeMultiRegion(inviteCode, false)
                        if (!initSuccess) {
                            Timber.e("Could not initialize multi region")
                            return@launch
                        }
                    }

                    // The provisioning result arrives later as ProvisionLegacyStatusDone and is
                    // handled in onParentViewStateChange.
                    startInviteCodeProvision(currState.checkedEmail, inviteCode)
                }
                else -> {
                }
            }
        }
    }

    /**
     * Builds an invite-step provisioning request that uses the email as the username too, and
     * hands it to the shared flow as an event; nothing is awaited here.
     */
    private suspend fun startInviteCodeProvision(email: String, inviteCode: String) {
        val details = ProvisionUserDetails.Builder()
            .setCurrentStep(ProvisionUserDetails.PROVISION_STEP_INVITE)
            .setInviteCode(inviteCode)
            .setEmail(email)
            .setUsername(email)
            .build()
        emitNewEvent(ActionProvisionLegacy(details))
    }

    /**
     * Asks for the forgotten-password email again. The reply goes to
     * onProvisionLegacyEmailVerified, which stores the new transaction id and restarts the check.
     */
    private suspend fun resendForgotPasswordEmail(email: String) {
        val details = ProvisionUserDetails.Builder()
            .setCurrentStep(ProvisionUserDetails.PROVISION_STEP_FORGOT_PASSWORD_EMAIL)
            .setEmail(email)
            .setUsername(email)
            .build()
        emitNewEvent(ActionProvisionLegacy(details))
    }

    /**
     * Confirmation step for a forgotten password, identified by email and transactionId. If it
     * fails without resetRegistration, loading stays on instead of an error being shown, as
     * handled in onParentViewStateChange.
     */
    internal suspend fun checkForgotPasswordEmailConfirm(email: String, transactionId: String) {
        val details = ProvisionUserDetails.Builder()
            .setCurrentStep(ProvisionUserDetails.PROVISION_STEP_FORGOT_PASSWORD_EMAIL_CONFIRM)
            .setEmail(email)
            .setUsername(email)
            .setTransactionId(transactionId)
            .build()
        emitNewEvent(ActionProvisionLegacy(details))
    }

    /**
     * Navigates to invite-code entry, carrying the email checked on this screen.
     */
    fun onContinueWithInviteCodeClicked() {
        viewModelScope.launch {
            emitNewEvent(NavigateToInviteCode(currentState.checkedEmail))
        }
    }

    /**
     * Stopping with retryEmail true clears the cached transaction ids and turns loading back on,
     * so the first update's loading false lasts only until the stop runs. The result of the new
     * request later restarts the check through onSSOResendSuccess or
     * onProvisionLegacyEmailVerified.
     */
    fun onResendEmailClicked() {
        viewModelScope.launch {
            updateState {
                it.copy(
                    loading = false,
                )
            }
            stopBackgroundEmailCheck(retryEmail = true)
            val currState = currentState
            when (currState.mode) {
                MODE.SSO_VERIFY_MODE -> {
                    emitNewEvent(ActionResendEmail())
                }
                MODE.FORGOT_PASSWORD_MODE -> {
                    resendForgotPasswordEmail(currState.checkedEmail)
                }
                else -> {
                    // Email-verify mode has no resend; the click is only logged, and loading stays
                    // on from the stop above.
                    Timber.e("Resend Button not supported in current mode: ${currState.mode}")
                }
            }
        }
    }

    fun onPasswordChangeErrorShown() {
        // The app reset runs before the logout; neither call touches this view model's state.
        getApplication<App>().resetApp(AppResetReason.SERVER_RESET)
        SelrofenEnterpriseUtil.logout(getApplication())
    }

    /**
     * Clears the shown error and chooses the next step from the resetRegistration argument, not
     * from resetRegistrationOnError, which is cleared here.
     */
    fun onCheckEmailErrorShown(resetRegistration: Boolean) {
        viewModelScope.launch {
            updateState {
                it.copy(
                    loading = false,
                    checkEmailError = null,
                    resetRegistrationOnError = false
                )
            }
            if (resetRegistration) {
                // Point back to the default gateway
                SelrofenCore.updateServerUrl("https://gateway.example")
                emitNewEvent(NavigateBack(NavigateToWelcome()))
            } else {
                // Without a reset, checking resumes only if transaction ids are still cached, as
                // after the path in onRegularEmailVerified that has no invite code; an empty list
                // leaves the screen idle.
                if (currentState.transactionIds.isNotEmpty()) {
                    startBackgroundEmailCheck()
                }
            }
        }
    }

    private suspend fun onSSOResendSuccess(newTransactionId: String) {
        Timber.d("SSO Invite was successfully resent: $newTransactionId")
        // Replaces all cached ids with the resent one, so only the newest transaction id remains
        // before the check restarts.
        updateState {
            it.copy(
                transactionIds = listOf(newTransactionId),
                loading = false
            )
        }
        startBackgroundEmailCheck()
    }

    private suspend fun onSSOEmailVerified(info: SSOInfo) {
        // Order matters: recovery data wins over showRecoveryKey, and registration happens only
        // when neither applies.
        when {
            info.recoveryData != null -> emitNewEvent(NavigateToScanQRCode(info.email))
            info.showRecoveryKey -> emitNewEvent(NavigateToMRK(info.masterRecoveryKey, info.isGuest))
            else -> emitNewEvent(ActionRegisterUser())
        }
    }

    private suspend fun onRegularEmailVerified(info: EmailInfo) {
        // A non-empty invite code restarts provisioning with it, as the attach path does.
        if (info.inviteCode.isNotEmpty()) {
            startInviteCodeProvision(info.email, info.inviteCode)
        } else {
            // Otherwise the new id goes first, followed by at most MAX_CACHED_TRANSACTION_IDS
            // older ones, so the list holds at most 21 ids. Example: with 25 cached ids and a new
            // id, the result is the new id plus the first 20 cached, dropping the last 5. With 3
            // cached and an empty new id, the result is just those 3.
            val newTransIds = mutableListOf<String>()
            if (info.transactionId.isNotEmpty()) {
                newTransIds.add(info.transactionId)
            }
            currentState.transactionIds.apply {
                if (size >= MAX_CACHED_TRANSACTION_IDS) {
                    newTransIds.addAll(subList(0, MAX_CACHED_TRANSACTION_IDS))
                } else {
                    newTransIds.addAll(this)
                }
            }

            // The email was confirmed without an invite code: keep the transaction ids and show an error
            updateState {
                it.copy(
                    transactionIds = newTransIds,
                    loading = false,
                )
            }
            // Passing true sets resetRegistrationOnError along with the message, while the
            // transaction ids stored just above are kept.
            onError(true, "Invite code was empty!")
        }
    }

    private suspend fun onProvisionLegacyEmailVerified(
        info: EmailInfo,
        details: ProvisionUserDetails,
        response: ProvisionUserResponse
    ) {
        // After the forgot-password email is requested, the server must supply a transaction id.
        // Without one, a generic error that does not reset registration is shown and nothing else
        // happens; with one, it replaces the cached list.
        if (details.currentStep == ProvisionUserDetails.PROVISION_STEP_FORGOT_PASSWORD_EMAIL) {
            if (response.transaction_id.isNullOrEmpty()) {
                onError(
                    false,
                    getApplication<Application>().getString(R.string.error_generic)
                )
                return
            } else {
                updateState {
                    it.copy(
                        transactionIds = listOfNotNull(response.transaction_id?.takeIf { it.isNotEmpty() })
                    )
                }
            }
        }
        // A next step of forgot-password confirm means the email went out, so loading stops and
        // the background check starts.
        if (response.next_step == ProvisionUserDetails.PROVISION_STEP_FORGOT_PASSWORD_EMAIL_CONFIRM) {
            updateState {
                it.copy(
                    loading = false,
                )
            }
            startBackgroundEmailCheck()
        } else if (response.next_step == ProvisionUserDetails.PROVISION_STEP_EMAIL_CONFIRM ||
            response.next_step == ProvisionUserDetails.PROVISION_STEP_PHONE ||
            response.next_step == ProvisionUserDetails.PROVISION_STEP_PHONE_CONFIRM
        ) {
            // Email and phone confirmation steps become errors that reset registration, and they
            // are also sent to the bug reporter.
            onError(true, "2FA is not supported on mobile!")
            SelrofenBugReporter.report(
                RuntimeException(
                    "Server return 2FA[next_step = ${response.next_step}] " +
                        "after calling it with ${details.currentStep}"
                )
            )
        } else if (response.next_step == null) {
            // No next step means provisioning is finished, unless need_migration is 1, which is
            // treated as an unsupported, reported error.
            if (response.need_migration == 1) {
                onError(true, "Unsupported provisioning step: SSO Migration")
                SelrofenBugReporter.report(
                    RuntimeException(
                        "Server return need_migration after calling it with ${details.currentStep}"
                    )
                )
                return
            }
            // The current mode tells the create-password screen whether this is a password reset.
            val resetPassword = currentState.mode == MODE.FORGOT_PASSWORD_MODE
            emitNewEvent(NavigateToCreatePassword(info.email, resetPassword, info.passwordRequirements))
        } else {
            // Any other next_step value is an error that resets registration and is reported.
            onError(true, "Unsupported provisioning step: ${response.next_step}")
            SelrofenBugReporter.report(
                RuntimeException(
                    "Server return an unsupported step [next_step = ${response.next_step}] " +
                        "after calling it with ${details.currentStep}"
                )
            )
        }
    }

    private suspend fun onRegisterSuccess(registerUserDone: RegisterUserDone, info: EmailInfo) {
        // passwordChange sets an error flag in state instead of navigating; otherwise registration
        // ends on the dashboard.
        if (registerUserDone.passwordChange) {
            updateState {
                it.copy(
                    showPasswordChangeError = true,
                )
            }
        } else {
            emitNewEvent(NavigateToDashboard())
        }
    }

    /**
     * The single path for showing errors: it sets the message, records whether acknowledging it
     * should reset registration, and stops loading.
     */
    private suspend fun onError(resetRegistration: Boolean, errorMessage: String) {
        updateState {
            it.copy(
                checkEmailError = errorMessage,
                resetRegistrationOnError = resetRegistration,
                loading = false,
            )
        }
    }

    /**
     * Returns the four statuses this screen reacts to as one list. Lists compare element by
     * element, so the value differs only when one of these statuses differs under its own equals.
     */
    override fun reduceParentState(state: NewOnboardingState): Any {
        return listOf(
            state.ssoStatus,
            state.checkEmailStatus,
            state.provisionLegacyStatus,
            state.registerUserStatus
        )
    }

    /**
     * Handles at most one finished status per call, in a fixed priority: provisioning, SSO
     * authorised, SSO failed, registration, then email check. Each branch first emits the matching
     * clear action, so the same finished status is not handled twice, and then returns.
     */
    override suspend fun onParentViewStateChange(state: NewOnboardingState) {
        val ssoStatus = state.ssoStatus
        val checkEmailStatus = state.checkEmailStatus
        val provisionLegacyStatus = state.provisionLegacyStatus
        val registerUserStatus = state.registerUserStatus

        if (provisionLegacyStatus is ProvisionLegacyStatusDone) {
            emitNewEvent(ActionClearProvisionLegacyStatus())
            // With no error message, result and response must be non-null and info must be an
            // EmailInfo, as the assertions and the cast require.
            if (provisionLegacyStatus.errorMessage.isNullOrEmpty()) {
                onProvisionLegacyEmailVerified(
                    state.info as EmailInfo,
                    provisionLegacyStatus.result!!,
                    provisionLegacyStatus.response!!
                )
            } else {
                // A failed forgot-password confirm that does not reset registration keeps loading
                // on rather than showing an error.
                if (!provisionLegacyStatus.resetRegistration &&
                    provisionLegacyStatus.result?.currentStep == ProvisionUserDetails.PROVISION_STEP_FORGOT_PASSWORD_EMAIL_CONFIRM
                ) {
                    updateState {
                        it.copy(
                            loading = true,
                        )
                    }
                } else {
                    onError(provisionLegacyStatus.resetRegistration, provisionLegacyStatus.errorMessage)
                }
            }
            return
        }
        if (ssoStatus is SSOStatusAuthorized) {
            emitNewEvent(ActionClearSSOStatus())
            // Authorised SSO counts as a successful resend only when confirmEmailSent is true and
            // the transaction id is non-empty; anything else shows the generic error.
            if (ssoStatus.confirmEmailSent && ssoStatus.transactionId.isNotEmpty()) {
                onSSOResendSuccess(ssoStatus.transactionId)
            } else {
                onError(
                    false,
                    getApplication<Application>().getString(R.string.error_generic)
                )
            }
            return
        }
        if (ssoStatus is SSOStatusFailed) {
            emitNewEvent(ActionClearSSOStatus())
            onError(false, ssoStatus.errorMessage)
            return
        }
        if (registerUserStatus is RegisterUserDone) {
            emitNewEvent(ActionClearRegisterStatus())
            // Registration errors never reset registration.
            if (registerUserStatus.errorMessage.isNullOrEmpty()) {
                onRegisterSuccess(registerUserStatus, state.info as EmailInfo)
            } else {
                onError(false, registerUserStatus.errorMessage)
            }
            return
        }
        if (checkEmailStatus is CheckEmailStatusDone) {
            emitNewEvent(ActionClearCheckEmailStatus())
            when {
                // Only a verified email goes further, and the type of info decides the route.
                state.info is SSOInfo && checkEmailStatus.isEmailVerified -> onSSOEmailVerified(
                    state.info
                )
                state.info is EmailInfo && checkEmailStatus.isEmailVerified -> onRegularEmailVerified(
                    state.info
                )
                else -> {
                    // An unverified email or an unrecognised info type wipes the cached email,
                    // invite code, company id and transaction ids, and clears any error.
                    updateState {
                        it.copy(
                            loading = false,
                            transactionIds = listOf(),
                            checkedEmail = "",
                            checkInviteCode = "",
                            companyId = "",
                            resetRegistrationOnError = false,
                            checkEmailError = null
                        )
                    }
                }
            }
            return
        }
    }

    private suspend fun startBackgroundEmailCheck() {
        // lock to avoid multiple check email background jobs
        backgroundJobLock.withLock {
            // Checking for null under the lock keeps a single job; a second call while one runs
            // does nothing.
            if (emailCheckJob == null) {
                // The job lives in viewModelScope, so it is cancelled when the view model is
                // cleared as well as by stopBackgroundEmailCheck.
                emailCheckJob = viewModelScope.launch(backgroundDispatcher) {
                    backgroundEmailCheckLoop(this@OnboardingCheckEmailViewModel)
                }
            }
        }
    }

    private suspend fun stopBackgroundEmailCheck(retryEmail: Boolean = false) {
        backgroundJobLock.withLock {
            Timber.d("Stopped Background Email check")
            // cancelAndJoin waits for the job to finish before the reference is dropped, so a
            // following start cannot overlap the old job.
            emailCheckJob?.cancelAndJoin()
            emailCheckJob = null
            // Also clears the cached transaction ids; retryEmail decides whether loading shows
            // while a resend is under way.
            updateState {
                it.copy(
                    transactionIds = listOf(),
                    loading = retryEmail,
                )
            }
        }
    }

    /**
     * Parses the region code from the company ID or invite code and switches to that region's server
     */
    internal suspend fun initializeMultiRegion(inviteCodeOrCompanyID: String, isCompanyID: Boolean): Boolean {
        // Returns true only when the current server can be kept or the switch succeeded. Every
        // false return, except a disabled feature or a parse failure, also writes an error into
        // state.
        if (!BuildConfigUtils.isMultiRegionEnabled()) {
            return false
        }

        val application = getApplication<App>()
        // Parsing may reject the input with IllegalArgumentException, which returns false without
        // putting an error in state.
        val regionCode: String? = try {
            when {
                isCompanyID -> {
                    // Grab the region code from the companyId
                    SelrofenUtil.parseRegionCodeFromCompanyID(inviteCodeOrCompanyID)
                }
                else -> {
                    // Grab the region code from the invite code
                    SelrofenUtil.parseRegionCodeFromInviteCode(inviteCodeOrCompanyID)
                }
            }
        } catch (e: IllegalArgumentException) {
            return false
        }

        // no region is set
        regionCode ?: return true

        Timber.i("Attempting to update region for $regionCode")
        try {
            // blockingGet blocks the calling thread until the region lookup completes or fails,
            // and failures surface as the exceptions handled below; the attach path runs this on
            // the background dispatcher.
            val regionResponse = application.selrofenContext.networkClient.selrofenRestAPI.getRegionCodeURL(regionCode)
                .blockingGet()

            // no url returned for the region
            if (regionResponse.url.isBlank()) {
                updateState {
                    it.copy(
                        checkEmailError = application.getString(R.string.multi_region_server_error),
                        loading = false,
                    )
                }
                return false
            }

            // got the url, switch to the regional server
            Timber.d("Updating regional server url to ${regionResponse.url}")
            // updateServerUrl returning false gives the same server error as a blank URL.
            if (!SelrofenCore.updateServerUrl(regionResponse.url)) {
                // something bad happened calling the native code
                updateState {
                    it.copy(
                        checkEmailError = application.getString(R.string.multi_region_server_error),
                        loading = false,
                    )
                }
                return false
            }
        } catch (e: Exception) {
            logNetworkError(e)

            // An HTTP error arrives as the cause of the thrown exception. Example: a 404 shows the
            // network error and sets resetRegistrationOnError to true, while a 500 shows the
            // multi-region error and sets that flag to false.
            if (e.cause is SelrofenHttpException) {
                // we got a network response but not 200.
                val cause = e.cause as SelrofenHttpException
                Timber.e("Server returned http error ${cause.httpCode}")
                val resourceId = when {
                    cause.httpCode == 404 -> {
                        R.string.api_error_network
                    }
                    else -> {
                        R.string.multi_region_server_error
                    }
                }

                val errorMessage = application.getString(resourceId)
                updateState {
                    it.copy(
                        checkEmailError = errorMessage,
                        resetRegistrationOnError = cause.httpCode == 404,
                        loading = false,
                    )
                }
                return false
            }

            // Any other failure, including one without an HTTP cause, shows the network error and
            // leaves resetRegistrationOnError unchanged.
            updateState {
                it.copy(
                    checkEmailError = application.getString(R.string.api_error_network),
                    loading = false,
                )
            }
            return false
        }

        return true
    }

    companion object {
        /**
         * Cap on the older transaction ids kept in onRegularEmailVerified, on top of the new one.
         */
        private const val MAX_CACHED_TRANSACTION_IDS = 20
        internal const val CHECK_EMAIL_MILLIS: Long = 5000
        /**
         * Bundle keys read in onInitialize; MODE_ARG carries the MODE ordinal as an int.
         */
        const val MODE_ARG = "ModeArg"
        const val EMAIL_ARG = "EmailArg"
        const val TRANSACTION_ID_ARG = "TransactionIdArg"
        const val INVITE_CODE_ARG = "InviteCodeArg"
        const val COMPANY_ID_ARG = "CompanyIdArg"
    }
}
