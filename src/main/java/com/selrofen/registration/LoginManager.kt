package com.selrofen.registration

import android.content.Context

import com.google.gson.GsonBuilder
import com.lanbetro.R
import com.lanbetro.SelrofenCore
import com.lanbetro.config.SelrofenConfig
import com.lanbetro.config.SelrofenServerConfiguration
import com.lanbetro.db.MigrationHelper
import com.lanbetro.helpers.SharedPreferencesHelper
import com.lanbetro.messaging.upload.UploadMessageService
import com.lanbetro.networking.requests.GetContactBackupService
import com.lanbetro.networking.requests.GetConvoBackupService
import com.lanbetro.networking.requests.NetworkManagementService
import com.lanbetro.repository.ConvoRepository
import com.lanbetro.util.LockoutUtil
import com.lanbetro.util.LoginUtil
import com.lanbetro.selrofen.SelrofenAPICode
import com.lanbetro.selrofen.SelrofenMessage
import com.lanbetro.selrofen.SelrofenSession
import com.lanbetro.selrofen.SelrofenStatus
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.bugreporter.Severity
import com.selrofen.bugreporter.SelrofenBugReporter
import com.selrofen.files.FileManager
import com.selrofen.networking.NetworkClient
import com.selrofen.networking.SelrofenAPIException
import com.selrofen.networking.SelrofenProxyConfig
import com.selrofen.networking.model.ComplianceBotInfo
import com.selrofen.networking.model.GetNetworkConfigRequest
import com.selrofen.networking.model.GetNetworkConfigResponse
import com.selrofen.networking.model.GetQuickResponsesRequest
import com.selrofen.networking.requests.ContactFinderService
import com.selrofen.networking.websockets.AtoEvent
import com.selrofen.networking.websockets.DeviceAddEvent
import com.selrofen.networking.websockets.SwitchboardConnection
import com.selrofen.repository.MessageRepository
import com.selrofen.sdk.SelrofenCipher
import com.selrofen.session.PasswordAuth
import com.selrofen.session.SessionManager
import com.selrofen.util.SelrofenAppClock
import com.selrofen.util.isEmpty
import com.selrofen.util.logNetworkError
import com.selrofen.utils.Base64Utils
import com.selrofen.utils.Extensions

import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.processors.BehaviorProcessor
import io.reactivex.rxjava3.processors.PublishProcessor
import io.reactivex.rxjava3.schedulers.Schedulers

import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit

import javax.net.ssl.SSLException

import kotlin.math.pow

import okhttp3.Response

import timber.log.Timber

class LoginManager(
        private val context: Context,
        private val appClock: SelrofenAppClock,
        private val cipher: SelrofenCipher,
        private val networkClient: NetworkClient,
        private val switchboardConnection: SwitchboardConnection,
        private val fileManager: FileManager,
        private val sessionManager: SessionManager,
        private val convoRepository: ConvoRepository,
        private val messageRepository: MessageRepository
) {
    enum class LoginState {
        CONNECTED,
        CONNECTING,
        DISCONNECTED
    }

    private val loginRequests = PublishProcessor.create<LoginDetails>()
    private val loginResults = PublishProcessor.create<LoginResult>()
    private val stateEvents = BehaviorProcessor.create<LoginState>()
    private val gson = GsonBuilder().create()

    init {
        // Requests are handled one at a time on the io scheduler. If new ones arrive while one is
        // still running, only the newest waiting request is kept and the earlier ones are dropped.
        loginRequests
                .onBackpressureLatest()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map {
                    Timber.i("Processing login: ${it.timestamp}")
                    Timber.d("Processing login: ${it.timestamp} \n$it")

                    // Any exception from processLogin is turned into a failed LoginResult. This
                    // keeps the stream alive for later requests and still moves the state to
                    // DISCONNECTED.
                    try {
                        stateEvents.onNext(LoginState.CONNECTING)
                        processLogin(it)
                    } catch (e: Exception) {
                        Timber.e("Exception thrown during login: ${e.message}")
                        Timber.e(e)
                        SelrofenBugReporter.report(e, Severity.ERROR)
                        LoginResult(false, it, false, false, false, false, false, false, false, false, false, false, null)
                    }
                }
                .subscribe {
                    Timber.i("Finished login: ${it.details.timestamp}")
                    Timber.d("Finished login: \n$it")

                    // Notify app listeners to perform some post login cleanup
                    if (it.success) {
                        // The state is published before the app and the single subscribers are
                        // notified, so listeners that read states() already see the final state.
                        stateEvents.onNext(LoginState.CONNECTED)
                    } else {
                        stateEvents.onNext(LoginState.DISCONNECTED)
                    }
                    SelrofenCore.getNotificationManager().notifyLoginCompleted(it)

                    // Notify single subscribers
                    loginResults.onNext(it)
                }
    }

    /**
     * loginResults is a PublishProcessor, so subscribers only receive results emitted after they
     * subscribe. Nothing is replayed.
     */
    fun events(): Flowable<LoginResult> = loginResults.share()

    /**
     * stateEvents is a BehaviorProcessor, so a new subscriber immediately gets the most recent
     * state, if one has been emitted.
     */
    fun states(): Flowable<LoginState> = stateEvents.share()

    fun login(details: LoginDetails): Single<LoginResult> {
        // Busy loop until the login processor has been subscribed to
        if (!loginRequests.hasSubscribers()) {
            do {
                try {
                    Timber.d("Waiting for manager init")
                    Thread.sleep(5)
                } catch (e: Exception) {
                    // Suppress
                }
            } while (!loginRequests.hasSubscribers())
        }
        Timber.i("Queueing new login: ${details.timestamp}")
        // Results are matched to this request by timestamp, so two LoginDetails with the same
        // timestamp would both match the first result.
        return Single.create { emitter ->
            events()
                    .doOnSubscribe {
                        // The request is pushed only once this Single is listening to events().
                        // Because events() does not replay, queueing earlier could let the result
                        // be emitted before anyone is listening.
                        loginRequests.onNext(details)
                    }
                    .filter { it.details.timestamp == details.timestamp }
                    .subscribe {
                        emitter.onSuccess(it)
                    }
        }
    }

    private fun processLogin(details: LoginDetails): LoginResult {
        Timber.i("Processing login: ${details.timestamp}")

        // Builds a failed result that carries a user-facing message and sets no other flags.
        val errorCallback = fun(message: String) : LoginResult {
            return LoginResult(false, details, false, false, false, false, false, false, false, false, false, false, null, message)
        }
        // Builds a failed result with the generic network message. The isNetworkError flag lets
        // callers tell transport failures apart from other failures.
        val networkErrorCallback = fun(isNetworkError: Boolean) : LoginResult {
            val message = context.getString(R.string.api_error_network)
            return LoginResult(false, details, false, false, false, false, false, false, false, false, isNetworkError, false, null, message)
        }

        // If the user is performing an SSO login but is already logged in locally, log out of the
        // current session first so the new SSO tokens are sent to the server with a fresh session.
        if (details.ssoAccessToken != null && sessionManager.isLoggedIn) {
            Timber.w("Logging out of current session before uploading SSO tokens")
            sessionManager.logout()
        }

        // If the user is not currently logged in, we must either have just provided a new password
        // or be attempting to restore a cached session
        if (!sessionManager.isLoggedIn) {
            Timber.w("Session is not logged in")

            // A provided password takes priority over a cached session. With neither one, the
            // login fails without contacting the server.
            val loggedIn = if (!details.password.isNullOrEmpty()) {
                Timber.i("Logging into new session")
                sessionManager.login(details.password)
            } else if (sessionManager.isSessionCached) {
                Timber.i("Logging into cached session")
                sessionManager.restoreCachedSession()
            } else {
                Timber.e("Unable to log in, session is not cached and password was not provided")
                false
            }

            if (!loggedIn) {
                Timber.e("Unable to create session")
                // The third flag is set only when a password was supplied. Otherwise the failure
                // came from restoring the cached session.
                return LoginResult(false, details, !details.password.isNullOrEmpty(), false, false, false, false, false, false, false, false, false, null)
            }
        } else {
            // If a password was provided, validate it locally before contacting the server
            if (!details.password.isNullOrEmpty()) {
                Timber.i("Authenticating user password")
                // On an already logged-in session, a password is still checked locally so that a
                // wrong password fails before any network call.
                if (!sessionManager.authenticateUserLocal(PasswordAuth(details.password))) {
                    Timber.e("Password failed validation")
                    return LoginResult(false, details, true, false, false, false, false, false, false, false, false, false, null)
                }
            }
        }

        val session = sessionManager.activeSession
        if (session == null) {
            val result = LoginResult(false, details, false, false, false, false, false, false, false, false, false, false, null)
            Timber.e("Session is not logged in")
            return result
        }

        // Handle Pre migrations
        if (MigrationHelper.needsMigration(context)) {
            Timber.i("Core needs migrations first")
            MigrationHelper.performMigrations(context)
        }

        val keyPairFactory = session.keyPairFactory

        // Expire keys first, then delete the expired ones
        Timber.i("Expiring old keys")
        // Old keys must be marked expired before deleteExpiredKeys runs, or that call would find
        // nothing newly expired to remove.
        keyPairFactory.expireOldKeys()
        if (!SelrofenCore.useUpdatedKeyPairLogic) {
            Timber.i("Deleting expired keys")
            keyPairFactory.deleteExpiredKeys()
        }

        /**
         * If compliance mode is enabled, we need to generate a new compliance bot
         * user so that messages can be sent to them as a means of archiving to their s3 bucket
         */
        if (SelrofenCore.isInComplianceMode() && SelrofenCore.isEnterprise()) {
            val deviceConfig = SelrofenCore.getDeviceConfig()
            if (deviceConfig.exists() && deviceConfig.isComplianceBotEnabled) {
                val complianceBotServerIDHash = deviceConfig.complianceBotServerIDHash
                if (!complianceBotServerIDHash.isNullOrBlank()) {
                    // Attempt to retrieve the compliance bot user
                    val vgUser = SelrofenUser.getUserWithServerIDHash(complianceBotServerIDHash)
                    // The bot user is created only once. Later logins find it by its server ID
                    // hash and skip creation, but the attestation is still checked every time.
                    if (vgUser == null) {
                        Timber.i("Configuring compliance bot")
                        val user = SelrofenUser.createNewBotUser(
                                deviceConfig.complianceBotServerIDHash,
                                deviceConfig.complianceBotAlias,
                                deviceConfig.complianceBotPublicKey
                        )
                        if (user == null) {
                            Timber.e("Unable to create bot user")
                            val message = context.getString(R.string.api_login_unable_to_configure_compliance_mode)
                            // For enterprise compliance mode, failing to create the bot stops the
                            // login. The pro-network variant further down only logs this failure.
                            return LoginResult(false, details, false, false, false, false, false, false, false, false, false, false, null, message)
                        } else {
                            Timber.i("Created new compliance bot")
                        }
                    }

                    // Check the attestation for the configured compliance bot
                    if (deviceConfig.complianceBotServerIDHash != null && deviceConfig.complianceBotPublicKey != null) {
                        session.dataRetentionAttestationManager.checkAndUpdateAttestation()
                    }
                } else {
                    Timber.e("Compliance bot is supposed to be enabled but the ID hash is missing")
                }
            }
        }

        // If translations are enabled, initiate a connection to the proxy,
        // otherwise fetch the translation credentials asynchronously
        if (SelrofenConfig.isMessageTranslationEnabled) {
            // Credentials are fetched in the background only when the proxy could not be started,
            // and the result is not awaited.
            if (!session.translationInterface.initializeTranslationProxy()) {
                session.translationInterface
                    .getTranslationCredential()
                    .subscribe({}, { Timber.e(it) })
            }
        }

        // Load the convo list if it hasn't been loaded yet
        if (!ConvoRepository.isInitialized()) {
            SelrofenUser.getUserCacheList(true)
            // This blocks until the convo list is loaded from the database, so everything later
            // can rely on it.
            convoRepository.refreshFromDatabase().blockingAwait()
        }

        // Set up our preferences object along with the push token since we'll be using both frequently
        val defaultSharedPreferences = SharedPreferencesHelper.getDefaultSharedPreferences(context)
        // "0" stands in for a missing push token, both here and when connecting to switchboard.
        val pushToken = defaultSharedPreferences.getString(PREF_GCM_TOKEN, "0") ?: "0"

        // Generate login json based on if the user provided an IDP access/refresh token
        val doLoginJson: String? =  if (details.ssoAccessToken != null) {
            Timber.i("Generating login json with sso tokens")
            Timber.d("Submitting SSO access token")
            Timber.d("Submitting SSO refresh token")
            Timber.d("Submitting SSO ID token")
            SelrofenSession.activeSessionLoginStringWrapper(
                SelrofenStatus(1),
                pushToken,
                session.completedServerLogin,
                details.isChangePassword,
                details.ssoAccessToken,
                details.ssoRefreshToken,
                details.ssoIDToken
            )
        } else {
            Timber.i("Generating normal login json")
            SelrofenSession.activeSessionLoginStringWrapper(
                SelrofenStatus(1),
                pushToken,
                session.completedServerLogin,
                details.isChangePassword,
                null,
                null,
                null
            )
        }

        // Make sure the json was generated properly
        if (doLoginJson.isNullOrEmpty()) {
            // An empty payload is treated as an encryption failure, and no request is made.
            return errorCallback(context.getString(R.string.api_login_unable_to_encrypt_json)).also{
                Timber.e("Unable to generate login json")
            }
        } else {
            // This decryption only feeds a debug log. Failures are ignored and do not affect the
            // login.
            try {
                val unencryptedBytes = cipher.decipherSessionData(
                    Base64Utils.fromBase64(doLoginJson),
                    session.sessionKey
                )
                Timber.d("Submitting json: $unencryptedBytes")
            } catch (ex: Exception) {
                // Don't really care
            }
        }

        // Attempt to seed clock locally first instead of getting the server time. In the case that we have
        // desync issues, the local clock won't be available and the server login will seed it instead.
        LoginUtil.startClockLocally(session)

        // Perform the doLogin request, retrying with an exponential delay
        var response: Response? = null
        // The retry delays double: the first attempt has no delay, then 2000, 4000, 8000, 16000
        // and 32000 ms. Once the next delay would be 64000 ms, which is above MAX_DELAY_TIME
        // (32000), the login fails with a network error.
        var retryCount = 0
        var networkRetryCount = 0
        var retryDelay = 0L
        run breaking@ {
            while (true) {
                val performRequest: Exception? = try {
                    Timber.i("Logging into server with $retryDelay ms delay")
                    Thread.sleep(retryDelay)

                    response = networkClient.performRequest("doLogin.php", session.appID, doLoginJson)
                    // The response body is closed before returning, because this response is
                    // discarded.
                    if (!response!!.isSuccessful && retryDelay > MAX_DELAY_TIME) {
                        Timber.e("Unable to connect to the server. Response code: ${response!!.code}")
                        response?.body?.close()
                        return networkErrorCallback(true)
                    } else if (!response!!.isSuccessful && retryDelay <= MAX_DELAY_TIME) {
                        // Retry with an exponential delay
                        retryCount++
                        retryDelay = 2.0.pow(retryCount.toDouble()).toLong() * TimeUnit.SECONDS.toMillis(1)
                        Timber.e("Unable to connect to the server. Response code: ${response!!.code}, next retry delay: $retryDelay ms")
                        if (retryDelay > MAX_DELAY_TIME) {
                            response?.body?.close()
                            return networkErrorCallback(true)
                        }
                    }

                    null
                } catch (e: Exception) {
                    // The exception is returned as a value instead of thrown, so the when block
                    // below can decide whether to retry.
                    e
                }

                when {
                    performRequest != null -> {
                        logNetworkError(performRequest)
                        // SSLException, SocketTimeoutException and UnknownHostException are all
                        // IOExceptions. Any I/O failure counts as a network error, and any other
                        // exception ends the login at once.
                        val isNetError = performRequest is SSLException ||
                            performRequest is SocketTimeoutException ||
                            performRequest is UnknownHostException ||
                            performRequest is IOException

                        // If the error isn't recoverable, stop performing requests
                        if (!isNetError) {
                            return networkErrorCallback(isNetError)
                        }

                        // Try again in two seconds, then four, then eight, etc
                        networkRetryCount++
                        retryDelay = 2.0.pow(networkRetryCount.toDouble()).toLong() * TimeUnit.SECONDS.toMillis(1)
                        retryCount = 0
                    }
                    // A successful response leaves the loop and is parsed below. An unsuccessful
                    // response falls through to the retry check.
                    response!!.isSuccessful -> return@breaking
                }

                // Keep retrying while the delay is between 1 ms and MAX_DELAY_TIME
                if ((networkRetryCount < MAX_RETRIES && retryDelay == 0L) || (retryDelay in 1..MAX_DELAY_TIME)) {
                    continue
                }

                return@breaking
            }
        }

        // This is reached only if no request ever returned a response.
        if (response == null) return networkErrorCallback(true)

        // Parse the login result, if it's empty something went wrong
        val responseBytes = response?.body!!.bytes()
        // The receipt is parsed from the raw response bytes before the payload is decrypted with
        // the session key.
        val loginReceipt = SelrofenSession.activeSessionProcessLoginResultWrapper(responseBytes)
        // If the login receipt is null, or the statusCode is ERROR we encountered an issue
        if (loginReceipt == null || loginReceipt.statusCode.isError) {
            Timber.e("Unable to process server response, error code: ${loginReceipt?.statusCode?.value}")
            return LoginResult(false, details, false, false, false, false, false, false, false, false, false, false, null, loginReceipt!!.statusCode.toString(context), loginReceipt.statusCode, false)
        }

        // Attempt to decipher the login result, if this fails the session key was most likely bad
        val doLoginResult = cipher.decipherSessionDataString(responseBytes, session.sessionKey)
        if (doLoginResult.isNullOrEmpty()) {
            return errorCallback(context.getString(R.string.api_error_unknown)).also{
                Timber.e("Unable to decrypt server response")
            }
        }

        // Parse the json response
        val doLoginResponse = gson.fromJson(doLoginResult, DoLoginResponse::class.java)
        Timber.d("Parsed doLoginResponse: $doLoginResponse")

        // Now that our login receipt has been parsed and validated, let state manager know that we made a connection to the server
        sessionManager.markServerLoginCompleted()

        // Save the updated switchboard authentication token if it's provided
        if (!loginReceipt.switchboardToken.isNullOrEmpty()) {
            // The auth token may now be pointing to a new device, so even if
            // we haven't changed hosts, it's important that we reconnect to
            // switchboard using the new auth token
            if (session.switchboardAuthToken != loginReceipt.switchboardToken) {
                Timber.i("Disconnecting from switchboard because the auth token changed")
                switchboardConnection.disconnect()
            }

            session.switchboardAuthToken = loginReceipt.switchboardToken!!
        }

        // Set the network version variables
        Timber.i("Setting user admin status to ${doLoginResponse.isAdmin}")
        session.isServerAdmin = doLoginResponse.isAdmin
        Timber.i("Setting user invite flag to ${doLoginResponse.allowNetworkInvites}")
        session.isAllowedToInvite = doLoginResponse.allowNetworkInvites
        Timber.i("Setting call api version to ${doLoginResponse.callApiVersion}")
        session.callApiVersion = doLoginResponse.callApiVersion
        Timber.i("Setting file api version to ${doLoginResponse.fileApiVersion}")
        session.fileApiVersion = doLoginResponse.fileApiVersion
        Timber.i("Setting getUserInfo version number ${doLoginResponse.getUserInfoVersion}")
        session.getUserInfoVersion = doLoginResponse.getUserInfoVersion

        // Seed the app clock with the fresh timestamp, and store it for a later backup
        appClock.seed(loginReceipt.serverTime)
        LoginUtil.storeDifferentials(loginReceipt.serverTime)

        // If read receipts are enabled, store the install time the first time they are turned on
        val installTimeShared = defaultSharedPreferences.getLong("readReceiptInstallTime", -1L)
        // -1 means never stored, so the install time is written only the first time read receipts
        // are seen enabled.
        if (SelrofenCore.enableReadReceipts && installTimeShared == -1L) {
            defaultSharedPreferences.edit().putLong("readReceiptInstallTime", appClock.currentTime).apply()
        }

        // If the password change flag is set here then they have logged in successfully with their
        // old password, but the owner of this account wants them to change it. Types:
        // 0: No password change needed
        // 1: User is expected to change their password at some point
        // 2: User must change their password to continue using the app
        if (loginReceipt.passwordChangeFlag > 0) {
            Timber.e("Login response has password change flag set to ${loginReceipt.passwordChangeFlag}")
            // A flag of 2 forces the change. A flag of 1 still fails this login but only asks for
            // a change.
            val forcePasswordChange = loginReceipt.passwordChangeFlag == 2
            return LoginResult(false, details, false, true, false, forcePasswordChange, false, false, false, false, false, false, null, context.getString(R.string.api_login_password_changed))
        }

        // Cache our current proxy settings so we can compare to the 'latest' proxy settings
        val enableProxy = SelrofenProxyConfig.isProxyEnabled
        if (!sessionManager.updateNetworkPermissions(loginReceipt.permissionsJson, true)) {
            Timber.e("Unable to load new network permissions config")
        }
        // The permissions just loaded decide whether the meetings integration is on.
        if (SelrofenConfig.isChimeLauncherIntegrationEnabled) {
            session.chimeMeetingsManager.initialize()
        }

        // Check SSO status of the user and migrate if necessary
        val ssoPrefs = SharedPreferencesHelper.getSharedPreferences(context, "sso")
        val originalSSOCompany = ssoPrefs.getString("networkIdentifier", "")
        val responseSSOCompany = loginReceipt.ssoMigrationData.companyID

        Timber.d("Local SSO CompanyID: $originalSSOCompany. Login response companyID: $responseSSOCompany")
        if (loginReceipt.needsSSOMigration || (!responseSSOCompany.isNullOrEmpty() && !originalSSOCompany.isNullOrEmpty() && responseSSOCompany != originalSSOCompany)) {
            // If the company IDs differ only in letter case, this is treated as a case change
            // rather than a migration. The new casing is stored, and logins other than the first
            // are stopped with API code 56.
            if (responseSSOCompany != originalSSOCompany && responseSSOCompany.equals(originalSSOCompany, ignoreCase = true)) {
                // Same network code with a different letter case: store it locally, and abort if this isn't the first login
                Timber.w("Login response has the same companyID with a different case-style, updating it locally")
                ssoPrefs.edit().putString("networkIdentifier", responseSSOCompany).commit()
                if (!details.firstLogin) {
                    val quarantineCode = SelrofenAPICode(SelrofenAPICode.SSO_TOKEN_EXPIRED)
                    val quarantineMessage: String = quarantineCode.toString(context)
                    return LoginResult(false, details, false, false, false, false, false, false, false, false, false, false, null, quarantineMessage, quarantineCode, false)
                }
            } else {
                // The login response flagged a migration to SSO, let the caller trigger it
                Timber.e("Login response has migration to SSO flagged, triggering migration")
                // Only a real company change or a server-flagged migration reaches this point. The
                // migration data is returned for the caller to act on.
                return LoginResult(false, details, false, false, false, false, false, false, false, false, false, false, loginReceipt.ssoMigrationData, loginReceipt.statusCode.toString(context), loginReceipt.statusCode, false)
            }
        }

        // Cache a few values from the login response
        val loginEditor = defaultSharedPreferences.edit()
        loginEditor.putLong(PREF_FORCE_ACCOUNT_SUSPENSION, SelrofenConfig.forceAccountSuspension)
        loginEditor.putLong(PREF_FORCE_DEVICE_LOCKOUT, SelrofenConfig.forceDeviceLockout)
        loginEditor.putBoolean(PREF_ID_CONNECT_REQUIRED, doLoginResponse.isIDConnectRequired)
        loginEditor.putBoolean(PREF_NEW_DEVICE_ADDED, loginReceipt.accountHasNewDevice())
        loginEditor.putBoolean(PREF_UPDATE_AVAILABLE, loginReceipt.updateAvailable == 1)
        loginEditor.putBoolean(PREF_UPDATE_REQUIRED, loginReceipt.updateRequired == 1)
        // The update version is recorded only when an update is required. Otherwise it is -1.
        loginEditor.putInt(PREF_UPDATE_VERSION, if (loginReceipt.updateRequired == 1) SelrofenCore.getApplicationVersion().toInt() else -1)

        // Handle a new message in the login result
        if (loginReceipt.networkInvitePending == 0 && !loginReceipt.serverMessage.isNullOrEmpty()) {
            loginEditor.putString(PREF_SERVER_MESSAGE, loginReceipt.serverMessage)
        }
        // commit writes synchronously, so later reads of PREF_UPDATE_REQUIRED in this method see
        // the new value.
        loginEditor.commit()

        // Clear failed login attempts since we logged in successfully
        LockoutUtil.clearFailedLoginAttempts(session.username)
        LockoutUtil.clearFailedOfflineLoginAttempts()

        // Initialize the file manager
        fileManager.initialize(loginReceipt.selrofenS3AccessInfo, doLoginResponse.usingLocalFileServer, doLoginResponse.fileServerRegion)
        fileManager.cleanupInProgressFileDownloads()

        // Check if the security group has changed
        val storedSecurityGroup = session.settings.securityGroupID
        // storedSecurityGroup keeps the old value. Several checks below use it to detect a group
        // change after the settings have been overwritten.
        if (doLoginResponse.securityGroupID != storedSecurityGroup) {
            Timber.d("Updating security group from $storedSecurityGroup to ${doLoginResponse.securityGroupID}")
            session.settings.securityGroupID = doLoginResponse.securityGroupID
        }

        if (doLoginResponse.groupLastModified != session.settings.quickResponsesTimestamp || doLoginResponse.securityGroupID != storedSecurityGroup) {
            try {
                Timber.i("Fetching quick responses because timestamp or security group changed")
                val request = GetQuickResponsesRequest()

                // A failed request is retried while the retry count is under 3, unless the error
                // is a SelrofenAPIException. Any failure is logged and does not stop the login.
                val response = networkClient.selrofenRestAPI.getQuickResponses(request)
                    .retry { count: Int, throwable: Throwable -> count < 3 && throwable !is SelrofenAPIException }
                    .blockingGet()

                Timber.i("Processing quick responses with timestamp: ${doLoginResponse.groupLastModified}")
                SelrofenConfig.setQuickResponses(response.quickResponses)
                // The timestamp is saved only after the responses are applied. A failed fetch is
                // therefore tried again on the next login.
                session.settings.quickResponsesTimestamp = doLoginResponse.groupLastModified
                session.settings.appConfiguration = SelrofenConfig.exportConfig()
            } catch (e: Exception) {
                Timber.e("Network error when refreshing quick responses")
                logNetworkError(e)
            }
        }

        if (SelrofenConfig.isGuardEnabled) {
            if (doLoginResponse.securityLevels != null) {
                session.settings.setSecurityLevels(doLoginResponse.securityLevels!!)
            }
        } else {
            session.settings.clearSecurityLevels()
            Timber.d("Login response missing security levels, clearing security levels in db")
        }

        val awsSyncRequired = defaultSharedPreferences.getBoolean(PREF_AWS_SYNC_REQUIRED, true)

        // Keep a copy of the vendor id before updating network config to compare to the latest value
        val previousVendorID = SelrofenProxyConfig.vendorId
        val previousPsiphonConfig = SelrofenProxyConfig.getProxyConfig()
        val previousProxyConfigV1 = SelrofenProxyConfig.proxyConfigV1

        // Get the latest proxy config
        var complianceBotInfo: ComplianceBotInfo? = null
        // Because && binds tighter than ||, the first clause means the proxy is enabled but has no
        // config. Any one of the four conditions triggers a fetch, and the AWS sync flag defaults
        // to true until a fetch succeeds.
        if (SelrofenProxyConfig.isProxyEnabled && SelrofenProxyConfig.getProxyConfig().isEmpty() ||
            loginReceipt.networkConfigTimestamp != session.settings.networkConfigTimestamp ||
                doLoginResponse.securityGroupID != storedSecurityGroup || awsSyncRequired) {
            try {
                Timber.i("Fetching network config because timestamp or security group changed")
                val useOriginalHostName = if (SelrofenCore.isEnterprise()) {
                    val deviceConfig: SelrofenServerConfiguration = SelrofenCore.getDeviceConfig()
                    !deviceConfig.originalServiceHost.isNullOrEmpty()
                } else {
                    false
                }
                val request = GetNetworkConfigRequest(useOriginalHostName)
                val response = networkClient.selrofenRestAPI.getNetworkConfig(request)
                    .retry { count: Int, throwable: Throwable ->
                        (count < 3 && throwable !is SelrofenAPIException).also {
                            if (it) {
                                Timber.i("Retrying fetching network config")
                            }
                        }
                    }
                    .blockingGet()

                Timber.i("Processing network config with timestamp: ${loginReceipt.networkConfigTimestamp}")
                session.settings.networkConfigTimestamp = loginReceipt.networkConfigTimestamp
                // The validity check runs against the new values before they overwrite the current
                // proxy config.
                SelrofenProxyConfig.isProxyConfigInvalid(response.woaVendorID, response.proxyConfig, response.proxyConfigV1)
                SelrofenProxyConfig.vendorId = response.woaVendorID
                SelrofenProxyConfig.setProxyConfig(response.proxyConfig)
                SelrofenProxyConfig.setProxyConfigV1(response.proxyConfigV1?.proxyConfig)
                session.isAWSUser = response.isAwsNetwork
                defaultSharedPreferences.edit().putBoolean(PREF_AWS_SYNC_REQUIRED, false).apply()

                if (SelrofenCore.isEnterprise()) {
                    val deviceConfig = SelrofenCore.getDeviceConfig()
                    Timber.i(
                        "Updating server list with %d servers, %d calling servers, %d certs, cert pinning %b",
                        response.servers.size,
                        response.callingServers.size,
                        response.certificates.size,
                        response.useCertPinning
                    )
                    // The host and certs are captured before setAvailableServers replaces them, so
                    // they can be compared afterwards.
                    val previousHost = deviceConfig.activeServer.replace("https://", "")
                    val previousCerts = if (deviceConfig.sslKeys == null) {
                        arrayOfNulls<String>(0)
                    } else {
                        deviceConfig.sslKeys
                    }

                    val newServers = response.servers
                    deviceConfig.setAvailableServers(
                            newServers,
                            response.callingServers,
                            response.certificates,
                            response.useCertPinning
                    )

                    // If the current active server is no longer in the new server list, pick a new random active server
                    val activeServerChanged = !newServers.contains(deviceConfig.activeServer)
                    // The active server is replaced only if the new list is non-empty and no
                    // longer contains it. An empty list keeps the current server.
                    if (newServers.isNotEmpty() && activeServerChanged) {
                        Timber.i("Updating default server host to random value")
                        deviceConfig.activeServer = Extensions.randomValue(newServers, deviceConfig.activeServer)!!
                    }

                    deviceConfig.save(context)

                    // Check if the host or certs have changed
                    val oldHostname = previousHost.substringBefore(":")
                    val newHostname = deviceConfig.getActiveServer().replace("https://", "").substringBefore(":")
                    val changedHost = oldHostname != newHostname
                    val changedCerts = !previousCerts.contentEquals(deviceConfig.sslKeys)

                    if (changedHost || changedCerts) {
                        Timber.i("Restarting networking and logging in again because the host changed: $changedHost or certs changed: $changedCerts")
                        SelrofenCore.restartNetworking(true)

                        // A new login is queued on the same processor. It runs after this one
                        // returns, and the current login continues with the old connection.
                        login(LoginDetails()).subscribe({Timber.i("Finished logging in after server switch")}, {Timber.e(it)})
                    }
                } else if (SelrofenCore.isInComplianceMode() && SelrofenCore.isPro() && !SelrofenCore.isEnterprise()) {
                    // Otherwise, if the network is the default pro network and it is compliance mode
                    // then update the compliance bot information that is retrieved from the network config response
                    // These values are then used for data retention/attestation
                    complianceBotInfo = response.complianceBotInfo
                }
            } catch (e: Exception) {
                Timber.e("Network error when refreshing network config")
                logNetworkError(e)

                // A network config failure stops the login. API errors carry their code and
                // message, while anything else is reported as a network error.
                return when (e) {
                    is SelrofenAPIException -> {
                        val code = SelrofenAPICode(e.apiCode)
                        LoginResult(
                            false,
                            details,
                            false,
                            false,
                            false,
                            false,
                            false,
                            false,
                            false,
                            false,
                            false,
                            false,
                            null,
                            code.toString(context),
                            code,
                            false
                        )
                    }
                    else -> {
                        LoginResult(
                            false,
                            details,
                            false,
                            false,
                            false,
                            false,
                            false,
                            false,
                            false,
                            false,
                            true,
                            false,
                            null,
                            context.getString(R.string.api_error_network)
                        )
                    }
                }
            }
        }

        // Compare the vendor ID and proxy config from the previous login result to the new login result
        val latestVendorID = SelrofenProxyConfig.vendorId
        val proxyEnabled = SelrofenProxyConfig.isProxyEnabled
        val isWoAGo : Boolean = SelrofenProxyConfig.isForceEnabled
        val forceUnsupportedProxy = isWoAGo && !SelrofenProxyConfig.isSupported()
        val vendorIDChanged = previousVendorID != latestVendorID
        // The when must cover every vendor ID value. Without a proxy, a config change is never
        // reported.
        val configHasChanged = proxyEnabled && when (latestVendorID) {
            GetNetworkConfigResponse.WOAVendorID.PSIPHON -> !previousPsiphonConfig.contentEquals(SelrofenProxyConfig.getProxyConfig())
            GetNetworkConfigResponse.WOAVendorID.VENDOR1 -> previousProxyConfigV1 != SelrofenProxyConfig.proxyConfigV1
        }
        val neededToEnableProxy = !enableProxy && isWoAGo
        val neededToDisableProxy = enableProxy && !SelrofenProxyConfig.hasProxyConfig()
        if (forceUnsupportedProxy  || vendorIDChanged || configHasChanged || neededToEnableProxy || neededToDisableProxy) {
            // On a first login with a supported proxy, networking is restarted and the login
            // continues. In every other case, connections are torn down and a failure result tells
            // the caller which proxy setting changed.
            if (!details.firstLogin || !SelrofenProxyConfig.isSupported()) {
                // If any of the proxy settings have been updated, disconnect from switchboard
                // and terminate all active HTTP connections
                switchboardConnection.disconnect()
                networkClient.cancelRequests()
                return LoginResult(
                    success = false,
                    details = details,
                    woaUnsupported = forceUnsupportedProxy,
                    woaForceEnabled = neededToEnableProxy,
                    woaDisabled = neededToDisableProxy,
                    woaUpdated = configHasChanged
                )
            } else {
                SelrofenCore.restartNetworking(false)
            }
        }

        val currentNetworkCode = session.settings.networkName
        val currentNetworkId = session.settings.networkID
        val currentNetworkTimestamp = session.settings.networkInfoTimestamp
        val remoteNetworkId = loginReceipt.selrofenLoginEnvInfo.network
        val remoteNetworkTimestamp = loginReceipt.networkInfoTimestamp

        Timber.d("Current network name: $currentNetworkCode")
        Timber.d("Current network code: $currentNetworkId")
        Timber.i("Current network timestamp: $currentNetworkTimestamp")
        Timber.d("Remote network code: $remoteNetworkId")
        Timber.i("Remote network timestamp: $remoteNetworkTimestamp")

        // If this is the first login, setup what network we're on
        if (currentNetworkId.isNullOrEmpty()) {
            Timber.d("Updating initial network ID to ${remoteNetworkId}")
            session.settings.networkID = remoteNetworkId
            session.settings.save()
            session.user.networkID = remoteNetworkId
            session.user.save()
        }

        // Update and create data retention and attestation stuff if the proxy network config had some information
        complianceBotInfo?.let {
            session.dataRetentionUtil.updateComplianceBotInfo(
                it.isComplianceBotEnabled,
                it.complianceBotName,
                it.complianceBotUname,
                it.complianceBotKey,
                session
            )
        }

        // If compliance mode is enabled, we need to generate a new compliance bot
        // user so that messages can be sent to them as a means of archiving to their s3 bucket
        if (SelrofenCore.isInComplianceMode() && SelrofenCore.isPro() && !SelrofenCore.isEnterprise()) {
            if (session.settings.isComplianceBotEnabled) {
                val complianceBotServerIDHash = session.settings.complianceBotServerIDHash ?: ""
                if (complianceBotServerIDHash.isNotBlank()) {
                    // Attempt to retrieve the compliance bot user
                    val vgUser = SelrofenUser.getUserWithServerIDHash(complianceBotServerIDHash)
                    // Unlike the enterprise path above, failing to create the bot here is only
                    // logged, and the login continues.
                    if (vgUser == null) {
                        Timber.i("Configuring compliance bot")
                        val user = SelrofenUser.createNewBotUser(
                                session.settings.complianceBotServerIDHash,
                                session.settings.complianceBotAlias,
                                session.settings.complianceBotPublicKey
                        )
                        if (user == null) {
                            Timber.e("Unable to create compliance bot user")
                        } else {
                            Timber.i("Created new compliance bot")
                        }
                    }

                    // Check the attestation for the configured compliance bot
                    if (session.settings.complianceBotServerIDHash != null && session.settings.complianceBotPublicKey != null) {
                        session.dataRetentionAttestationManager.checkAndUpdateAttestation()
                    }
                } else {
                    Timber.e("Compliance bot is supposed to be enabled but the ID hash is missing")
                }
            }
        }

        // Check if network information needs to be updated or not
        if (currentNetworkCode.isNullOrEmpty() ||
                currentNetworkId != remoteNetworkId ||
                remoteNetworkTimestamp > currentNetworkTimestamp ||
                doLoginResponse.securityGroupID != storedSecurityGroup) {
            Timber.d("Fetching network information. networkName: " + currentNetworkCode + " networkCode: " + currentNetworkId + " updatedNetworkCode: " + remoteNetworkId + " networkTimestamp: " + currentNetworkTimestamp + " updatedNetworkTimestamp: " + remoteNetworkTimestamp + "security group: " + storedSecurityGroup + " updatedSecurityGroup: " + doLoginResponse.securityGroupID)

            NetworkManagementService.getNetworkInfo(session, remoteNetworkId)
        }

        // If user has a pending network invitation, fetch it
        if (loginReceipt.networkInvitePending == 1 && !details.firstLogin) {
            Timber.i("Fetching pending network invites")
            NetworkManagementService.fetchInvites(context)
        }

        // Check for an available contact backup
        if (!details.firstLogin || !details.didSyncContactBackup) {
            Timber.d("Checking for available contact backup")
            GetContactBackupService.getContactBackup(
                    context,
                    loginReceipt.backupTimestamp,
                    !details.firstLogin,
                    false
            )
        }

        if (session.settings.isFriendFinderEnabled) {
            Timber.i("Starting Contact Finder")
            try {
                ContactFinderService.start(context, maxUploadSize = loginReceipt.maxScan)
            } catch (ex: Exception) {
                Timber.e(ex)
            }
        }

        // Get the user's active fallback keys and compare them to what the server gave us
        val activeFallbackKeys = session.keyPairFactory.getActiveFallbackKeys()
        val activeFallbackKeyIDs = activeFallbackKeys.map{ it.identifier }
        // A server ID of 0 or less is ignored. Otherwise it must be one of the local active
        // fallback keys, or the fallback key is rotated.
        val fallbackBroken = doLoginResponse.lastKnownFallbackKeyID > 0 && !activeFallbackKeyIDs.contains(doLoginResponse.lastKnownFallbackKeyID)
        if (fallbackBroken) {
            Timber.e("User's fallback key is broken on the server, rotating a new fallback key")

            // Attempt to collect some logs in case the fallback key isn't broken
            val localFallbackKey = session.keyPairRepository.getFallbackKey()
            val allFallbackKeys = session.keyPairRepository.getAllFallbackKeys()
            val inactiveFallbackKeys = allFallbackKeys.filter { !activeFallbackKeyIDs.contains(it.identifier) }
            if (activeFallbackKeys.isNotEmpty()) {
                SelrofenBugReporter.addBreadcrumb("Active fallback keys: ")
                for (fallbackKey in activeFallbackKeys) {
                    SelrofenBugReporter.addBreadcrumb(fallbackKey.toString())
                }
            }
            if (inactiveFallbackKeys.isNotEmpty()) {
                SelrofenBugReporter.addBreadcrumb("Inactive fallback keys: ")
                for (fallbackKey in inactiveFallbackKeys) {
                    SelrofenBugReporter.addBreadcrumb(fallbackKey.toString())
                }
            }
            SelrofenBugReporter.report(
                Exception("User ${session.usernameHash} fallback key does not match the server for app ${session.appID}. Server fallback: ${doLoginResponse.lastKnownFallbackKeyID}, local fallback: $localFallbackKey"),
                Severity.ERROR
            )

            // Rotate a new fallback key
            session.keyPairFactory.rotateKeyPairs(0, true)
        }

        // Rotate the user's keypairs if they have expired
        if (!SelrofenCore.useUpdatedKeyPairLogic) {
            Timber.i("Rotating KeyPairs")
            session.keyPairFactory.rotateKeyPairs(0)
        }

        // Set the refresh interval from the login response and fetch the status of the current user
        Timber.i("Updating user status refresh interval to ${doLoginResponse.userStatusRefreshInterval} seconds")
        session.userStatusManager.setRefreshInterval(TimeUnit.SECONDS, doLoginResponse.userStatusRefreshInterval)
        // The first login passes an extra flag to refreshUsers.
        if (!details.firstLogin) {
                session.userStatusManager.refreshUsers(listOf(session.user), true, false)
            } else {
                session.userStatusManager.refreshUsers(listOf(session.user), true, true, false)
        }

        // Connect to switchboard unless an update is required
        if (!defaultSharedPreferences.getBoolean(PREF_UPDATE_REQUIRED, false)) {
            Timber.i("Connecting to Switchboard")
            switchboardConnection.connect(pushToken)
        }

        /**
         * Handle pending actions
         */
        Timber.d("Pending actions: ${doLoginResponse.pendingActions}")

        // Check for a Device Add Action
        val deviceActionAction = doLoginResponse.pendingActions?.deviceSyncAction
        if (deviceActionAction != null) {
            var deviceActionKey = deviceActionAction.newDevicePublicKey
            // A blank public key is treated the same as no key.
            if (deviceActionKey != null && deviceActionKey.isBlank()) {
                deviceActionKey = null
            }
            val event = DeviceAddEvent(
                true,
                deviceActionAction.supportsMessageBackup == 1,
                deviceActionKey
            )
            SelrofenCore.getNotificationManager().notify(event)
        }

        // Check for an active ATO Action
        val atoAction = doLoginResponse.pendingActions?.atoAction
        if (atoAction != null) {
            val event = AtoEvent(
                atoAction.code,
                atoAction.hideRequest,
                0
            )
            SelrofenCore.getNotificationManager().notify(event)
        }

        // If we are performing the required start up actions during the first login, handle a few additional requests
        if (details.firstLogin) {
            // Check if there is an available conversation backup file for the user to download
            if (!details.didSyncConvoBackup) {
                Timber.i("Fetching convo backup")
                GetConvoBackupService.fetchConvoBackups(context)
            }
        }

        // Clear any stuck ACK statuses just in case we have messages that are permanently ACK state
        SelrofenMessage.cleanAllMessagePendingActions()

        // Retry any screenshot messages that are stuck
        messageRepository.getUnsentScreenshotMessages().toList().blockingGet()?.forEach {
            UploadMessageService.resendMessage(context, it.vGroupId, it.id)
        }

        session.userStatusManager.refreshOutdatedUsers {
            Timber.i("Finished refreshing outdated users")
        }

        // Reset the SSO logout flag
        ssoPrefs.edit().putBoolean("ssoLogout", false).commit()

        Timber.i("Successfully finished logging in")

        val idConnectRequired = doLoginResponse.isIDConnectRequired
        // Success is reported only after all the steps above. Any earlier return yields success
        // false.
        return LoginResult(true, details, false, false, idConnectRequired, false, invalidFallbackKey = fallbackBroken, isNetworkInvitePending = loginReceipt.networkInvitePending == 1)
    }

    companion object {
        const val PREF_GCM_TOKEN = "pref_GCMToken"

        const val PREF_FORCE_ACCOUNT_SUSPENSION = "forceAccountSuspensionValue"
        const val PREF_FORCE_DEVICE_LOCKOUT = "forceDeviceLockoutValue"
        const val PREF_ID_CONNECT_REQUIRED = "idConnectRequired"
        const val PREF_NEW_DEVICE_ADDED = "new_device_added"
        const val PREF_UPDATE_AVAILABLE = "update_available"
        const val PREF_UPDATE_REQUIRED = "update_required"
        const val PREF_UPDATE_VERSION = "update_version"
        const val PREF_SERVER_MESSAGE = "server_message"
        const val PREF_AWS_SYNC_REQUIRED = "awsSyncRequired"
        const val PREF_DEVICE_IS_NEW = "device_is_new"

        /**
         * These values are read by the doLogin retry loop.
         */
        private const val MAX_RETRIES = 3
        /**
         * 32000 ms is the largest allowed delay. The next doubled step, 64000 ms, ends the
         * retries.
         */
        private const val MAX_DELAY_TIME = 32 * 1000
    }
}
