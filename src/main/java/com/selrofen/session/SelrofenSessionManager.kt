/*
 * Keeps at most one logged-in session for the running app and drives its life cycle.
 * createSession, restoreCachedSession and login open the encrypted database, log in through a
 * SelrofenJNISession, store the result in activeSession and then run
 * performPostLoginInitialization, which caches the session keys, seeds user data and starts the
 * message cleanup service and the background shredder. As activity lifecycle callbacks it counts
 * visible activities to track foreground and background, which gates the shredder, decrypted-file
 * cleanup and re-authentication through userAuthRequired. SSO expiration state lives in the "sso"
 * shared preferences: markSSOSessionExpired writes it, and a main-thread runnable posted after a
 * server login clears it.
 */
package com.selrofen.session

import android.app.Activity
import android.app.Application
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.lanbetro.SelrofenCore
import com.lanbetro.config.SelrofenConfig
import com.lanbetro.db.MigrationHelper
import com.lanbetro.helpers.SharedPreferencesHelper
import com.lanbetro.util.LoginUtil
import com.lanbetro.selrofen.SelrofenAccount
import com.lanbetro.selrofen.SelrofenDBAdapter
import com.lanbetro.selrofen.SelrofenDBKey
import com.lanbetro.selrofen.SelrofenFileCache
import com.lanbetro.selrofen.SelrofenKeyPair
import com.lanbetro.selrofen.SelrofenStatus
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.bugreporter.SelrofenBugReporter
import com.selrofen.crypto.sharedpreferences.CryptoPreferenceManager
import com.selrofen.files.FileShredderService
import com.selrofen.files.IFileManager
import com.selrofen.networking.SelrofenProxyConfig
import com.selrofen.repository.SelrofenKeyPairRepositoryImpl
import com.selrofen.sdk.SelrofenContextFactory
import com.selrofen.sdk.SelrofenDevice
import com.selrofen.sdk.SelrofenProduct
import com.selrofen.util.AndroidKeyStore
import com.selrofen.util.SessionCacheHelper
import com.selrofen.util.SelrofenAppClock
import timber.log.Timber
import java.util.concurrent.TimeUnit

/**
 * Responsible for managing life cycle of a user session while the app is running.
 * Tracks the app's background state and the current session.
 */
class SelrofenSessionManager(
    private val context: Application,
    private val appClock: SelrofenAppClock,
    private val product: SelrofenProduct,
    private val device: SelrofenDevice,
    private val contextFactory: SelrofenContextFactory,
    private val databaseAdapter: SelrofenDBAdapter,
    private val fileShredderService: FileShredderService,
    private val fileManager: IFileManager,
    private val androidKeyStore: AndroidKeyStore,
    private val sessionCacheHelper: SessionCacheHelper,
) : SessionManager, Application.ActivityLifecycleCallbacks {

    /**
     * Non-null from a successful login until logout. isLoggedIn, the contact backup in
     * setBackground and the post-login steps all read it, and cacheSessionUsingKeystore assumes it
     * is already set.
     */
    override var activeSession: Session? = null
        private set
    /**
     * Created by performPostLoginInitialization and stopped in logout. Its background flag is kept
     * in step with setBackground.
     */
    private var messageCleanupService: MessageCleanupService? = null

    /**
     * Starts true because no activity is visible when the manager is created. Only
     * onActivityStarted and onActivityStopped change it, through setBackground.
     */
    private var background = true
    /**
     * Cleared only by a successful authenticateUserLocal and set again whenever the last visible
     * activity stops, so needsUserAuthentication asks again after each trip to background.
     */
    private var userAuthRequired = true
    /**
     * Started minus stopped activities: going from 0 to 1 means foreground and going from 1 to 0
     * means background. With two activities visible, stopping one leaves 1 and nothing changes.
     */
    private var visibleActivityCount = 0

    init {
        Timber.i("Creating SelrofenSessionManager")
        // From here on the platform calls the lifecycle overrides below on the main thread for
        // every activity of the app.
        context.registerActivityLifecycleCallbacks(this)
    }

    override val isBackground: Boolean
        get() = background

    private fun setBackground(background: Boolean) {
        this.background = background
        // Forwarded so the running cleanup service knows the app state. Nothing is forwarded while
        // no session has started the service.
        messageCleanupService?.isBackground = background

        // Back up contacts when the app goes to background
        if (this.background) {
            // The backup happens only on the move to background, and it is skipped silently when
            // there is no session or no contact manager.
            val session = activeSession ?: return
            val contactManager = session.contactManager ?: return
            contactManager.postBackupIfNeeded()
        }
    }

    override fun createSession(
        databaseKey: String,
        storageKeys: ByteArray,
        account: SelrofenAccount,
        initialKeyPair: SelrofenKeyPair,
    ): Boolean {
        Timber.i("Creating new session")

        // The steps run in order, and the first failure returns false before activeSession is
        // touched.
        if (databaseKey.isEmpty()) {
            Timber.e("Database key is empty")
            return false
        }

        if (!databaseAdapter.initializeDB(databaseKey)) {
            Timber.e("Database could not be initialized")
            return false
        }

        if (!account.save()) {
            Timber.e("Account count not be saved")
            return false
        }

        // Read after initializeDB and account.save, so the key pair goes into the database that
        // was just initialized.
        val db = SelrofenDBAdapter.getDatabase()

        val keyPairRepo = SelrofenKeyPairRepositoryImpl(db)
        if (!keyPairRepo.saveKeyPair(initialKeyPair)) {
            Timber.i("Initial keypair could not be saved")
            return false
        }

        // The new account logs in with the storageKeys passed in, using the same cached-keys call
        // that the cached-keys branch of loginInternal makes.
        val session = SelrofenJNISession()
        val status =
            session.attemptLoginCachedKeys(
                account,
                device.uuid,
                device.salt,
                storageKeys,
                product.version,
            )

        if (status.isError) {
            Timber.e("Unable to log in. Error: ${status.value}")
            return false
        }

        val coreContext = contextFactory.getActiveContext(session.contextPointer)

        // activeSession must be set before the correlation ID is read from it and before
        // post-login initialization, which relies on it.
        activeSession = SelrofenSession(session, coreContext, db, account)
        session.setCorrelationID(activeSession!!.sessionID)

        // activeSession stays set even when this returns false, so isLoggedIn reflects the login
        // rather than the caching result.
        return performPostLoginInitialization()
    }

    override val isLoggedIn: Boolean
        get() = activeSession != null

    override val isSessionCached: Boolean
        get() = sessionCacheHelper.areKeysCached() || SelrofenFileCache.areKeysCached(context) ||
                SelrofenFileCache.isPasswordCached(context)

    /**
     * getCachedKeys may return null, in which case loginInternal falls back to the cached password
     * together with the stored storage keys.
     */
    override fun restoreCachedSession(): Boolean {
        if (!isSessionCached) {
            return false
        }

        // Attempt to log in with the cached keys, falling back to the cached password
        return loginInternal(
            cachedKeys = getCachedKeys(),
            storageKeys = SelrofenFileCache.retrieveStorageKeys(context),
            cachedPassword = SelrofenFileCache.retrieveCachedPassword(context)
        )
    }

    override fun login(password: String?): Boolean {
        // No cached keys are passed, so this always takes the password branch. It fails if the
        // password is null or empty, or if no storage keys are stored.
        return loginInternal(storageKeys = SelrofenFileCache.retrieveStorageKeys(context), cachedPassword = password)
    }

    private fun loginInternal(
        cachedKeys: ByteArray? = null,
        storageKeys: ByteArray? = null,
        cachedPassword: String? = null
    ): Boolean {
        if (isLoggedIn) {
            // Only one session can be active at a time
            Timber.i("Logging out before logging in again")
            // The arguments were evaluated before this call, so keys read by restoreCachedSession
            // are already in hand even if logout clears the caches.
            logout()
        }

        // Cached keys take priority over a password. With neither usable the key is null, and the
        // check below returns false.
        val databaseKey: String? = when {
            cachedKeys != null -> SelrofenDBKey.getKeyUsingCache(cachedKeys)
            !cachedPassword.isNullOrEmpty() && storageKeys != null -> SelrofenDBKey.getKeyUsingPassword(
                cachedPassword,
                storageKeys
            )
            else -> null
        }

        if (databaseKey.isNullOrEmpty()) {
            Timber.e("Database key is empty")
            return false
        }

        if (!databaseAdapter.initializeDB(databaseKey)) {
            Timber.e("Database could not be initialized")
            return false
        }

        val account: SelrofenAccount
        try {
            // Built inside try so a construction failure is reported and turns into a false result
            // instead of an exception.
            account = SelrofenAccount(1)
        } catch (e: Exception) {
            Timber.e("Unable to create account during login")
            SelrofenBugReporter.report(e)
            return false
        }

        val session = SelrofenJNISession()
        // The branch choice matches the one used for databaseKey, so the password branch receives
        // the key derived from the same password and storage keys.
        val status: SelrofenStatus = when {
            cachedKeys != null -> {
                // Cached keys login
                session.attemptLoginCachedKeys(
                    account,
                    device.uuid,
                    device.salt,
                    cachedKeys,
                    product.version
                )
            }
            !cachedPassword.isNullOrEmpty() && storageKeys != null -> {
                // Password login
                session.attemptLogin(
                    account,
                    cachedPassword,
                    databaseKey,
                    device.uuid,
                    device.salt,
                    storageKeys,
                    product.version
                )
            }
            else -> {
                SelrofenStatus(-1)
            }
        }

        if (status.isError) {
            Timber.e("Unable to log in. Error: ${status.value}")
            return false
        }

        val coreContext = contextFactory.getActiveContext(session.contextPointer)
        val db = SelrofenDBAdapter.getDatabase()

        // Same order as createSession: activeSession is set first because post-login
        // initialization reads it.
        activeSession = SelrofenSession(session, coreContext, db, account)

        return performPostLoginInitialization()
    }

    override fun markServerLoginCompleted(completed: Boolean) {
        Timber.i("Marking server login completed")
        // With no active session only the flag update is skipped; a completed login still
        // schedules the reset.
        activeSession?.completedServerLogin = completed

        if (completed) {
            // Reset the SSO session expiration shortly after the server login
            handler.postDelayed(resetSSOSessionExpirationRunnable, TimeUnit.SECONDS.toMillis(10))
        }
    }

    override fun canClearCachedSession(): Boolean {
        // True only when legacy storage keys are cached. logout clears both key caches only in
        // that case.
        return SelrofenFileCache.areStorageKeysCached(context)
    }

    override fun logout() {
        Timber.i("Logging out of active session")

        // Flag that an SSO session was logged out
        if (activeSession?.isSSO == true) {
            // commit writes synchronously, so the flag is stored before the session is torn down.
            SharedPreferencesHelper.getSharedPreferences(context, "sso").edit()
                .putBoolean("ssoLogout", true).commit()
        }

        // Stop any services that are still running with session references
        messageCleanupService?.stop()

        // The old session logs out before its reference is dropped, and then the user cache is
        // cleared so no cached user outlives the session.
        activeSession?.logout()
        activeSession = null
        SelrofenUser.clearUserCache()

        if (canClearCachedSession()) {
            SelrofenFileCache.clearCachedKeys(context)
            sessionCacheHelper.clearCachedKeys()
        }
    }

    /**
     * All three must hold: a session exists, the setting read from the encrypted UI preferences is
     * on (default false), and userAuthRequired is set.
     */
    override fun needsUserAuthentication(): Boolean {
        // Request user authentication again if enabled and the UI has been in background
        return isLoggedIn &&
                getUISharedPreferences(context).getBoolean(PREF_KEY_USER_AUTH_ENABLED, false) &&
                userAuthRequired
    }

    override fun needsServerAuthentication(): Boolean {
        // Pending migrations or a tampered clock require logging in with the server again
        return isLoggedIn && (MigrationHelper.needsMigration(context) || LoginUtil.clockTampered())
    }

    override fun authenticateUserLocal(auth: SessionAuth?): Boolean {
        if (!isLoggedIn) {
            return false
        }

        // A null auth gives false. userAuthRequired changes only on success, so a failed attempt
        // keeps the prompt required.
        val success = when (auth) {
            is PasswordAuth -> {
                // Only verifies the password is correct
                val session = activeSession ?: return false
                session.validatePassword(auth.password)
            }
            is FingerprintAuth, is SSOAuth -> {
                // Fingerprint and SSO authentication are accepted as they are
                true
            }
            null -> false
        }

        if (success) {
            userAuthRequired = false
        }

        return success
    }

    override fun updateNetworkPermissions(config: String, updateProxyImmediately: Boolean): Boolean {
        // Both values are read before loadConfig so the shredder is restarted only when the new
        // config changes one of them.
        val hasBeenEnabled = SelrofenConfig.isShredderBackgroundEnabled()
        val shredderIntensity = SelrofenConfig.getShredderIntensity()

        // Nothing below runs unless loadConfig reports an update.
        val updated = SelrofenConfig.loadConfig(config, false)

        if (updated) {
            // Store the updated config in the session settings
            activeSession?.settings?.setAppConfiguration(SelrofenConfig.exportConfig())

            if (updateProxyImmediately) {
                // Without updateProxyImmediately the proxy flag keeps its previous value.
                SelrofenProxyConfig.isForceEnabled = SelrofenConfig.isForceOpenAccessEnabled()
            }

            // Restart the shredder if its settings changed
            val backgroundShredderE2eEnabled = SelrofenConfig.isShredderBackgroundEnabled()
            val shredderIntensityE2eEnabled = SelrofenConfig.getShredderIntensity()
            // Example: if background shredding goes from false to true while in foreground, the
            // shredder is stopped then started. The same change in background only stops it, and
            // onActivityStarted starts it when the app returns.
            if (hasBeenEnabled != backgroundShredderE2eEnabled ||
                shredderIntensity != shredderIntensityE2eEnabled
            ) {
                Timber.i("Restarting background shredder because admin updated it")
                fileShredderService.stopBackgroundShredder()
                if (!isBackground && backgroundShredderE2eEnabled) {
                    fileShredderService.startBackgroundShredder()
                }
            }
        }

        return updated
    }

    /**
     * Returns true at once when legacy keys already exist, so repeat logins keep the earlier file.
     */
    private fun cacheSession(): Boolean {
        // Creates the legacy file cache if it doesn't exist yet

        if (SelrofenFileCache.areKeysCached(context)) {
            return true
        }

        Timber.i("Caching session with legacy code")

        val cached = SelrofenFileCache.saveCachedKeys(context)
        if (!cached) {
            Timber.e("Session init failed, unable to cache session")
            return false
        }

        return true
    }

    /**
     * Final steps to take once all session keys and databases are setup
     */
    private fun performPostLoginInitialization(): Boolean {
        Timber.d("Performing post-login initialization")

        Timber.i("Caching session using keystore and legacy method")
        // || short-circuits, so keystore caching is tried only after the legacy cache succeeds.
        // Either failure ends initialization before any service starts.
        if (!this.cacheSession() || !this.cacheSessionUsingKeystore()) {
            Timber.e("Unable to cache session")
            return false
        }

        Timber.i("Clearing old cached password files")
        // With keys now cached, later restores no longer need the password file.
        SelrofenFileCache.clearCachedPassword(context)

        val userExists = SelrofenUser.doesSelfUserExist()
        if (!userExists) {
            // Generated only when missing, so an existing self user is never replaced.
            val selfUser = SelrofenUser.generateSelfUser()
            Timber.i("Saving self user")
            selfUser.changeMade()
            selfUser.save()
        }

        // Ensure the shared preferences contain the user's username
        val sharedPreferences = SharedPreferencesHelper.getDefaultSharedPreferences(context)
        // An existing non-empty username is kept as is. apply writes asynchronously.
        val accountName = sharedPreferences.getString("accountUsername", null)
        if (accountName.isNullOrEmpty()) {
            sharedPreferences.edit().putString(
                "accountUsername",
                activeSession?.username
            ).apply()
        }

        // Load the config stored in the session settings
        SelrofenConfig.loadConfig(
            activeSession?.settings?.appConfiguration,
            true
        )

        // The user activity managers listen from now on: the switchboard's logon carries the network's settings for them
        activeSession?.userActivityManager

        // Start the message cleanup service
        val service = MessageCleanupService(SelrofenCore.coreContext.convoRepository)
        // The service starts with the current background state, and setBackground keeps it updated
        // afterwards.
        service.isBackground = isBackground
        service.start()
        // Kept so logout can stop this service.
        messageCleanupService = service

        // In background the shredder is not started here; onActivityStarted starts it once the
        // first activity becomes visible.
        if (!isBackground && SelrofenConfig.isShredderBackgroundEnabled()) {
            fileShredderService.startBackgroundShredder()
        }

        return true
    }

    // Activity Lifecycle Callbacks
    // ---------------------------------------------------------------------------------------------

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
        // The first visible activity brings the app to foreground
        visibleActivityCount++
        if(visibleActivityCount == 1) {
            setBackground(false)

            // The shredder start and the release of decrypted-file locks need a session, while the
            // foreground flag changes regardless.
            if (isLoggedIn) {
                if (SelrofenConfig.isShredderBackgroundEnabled()) {
                    fileShredderService.startBackgroundShredder()
                }

                fileManager.removeDecryptedFileLocks()
            }
        }
    }

    override fun onActivityResumed(activity: Activity) {

    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {
        // Reaching 0 means no activity is visible. Background is set, re-authentication is
        // required and decrypted files are cleaned up, with or without a session.
        visibleActivityCount--
        if (visibleActivityCount == 0) {
            setBackground(true)
            userAuthRequired = true

            fileShredderService.stopBackgroundShredder()
            fileManager.cleanupDecryptedFiles(false)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {}

    // Keystore Methods
    // ---------------------------------------------------------------------------------------------

    private fun getCachedKeys(): ByteArray? {
        // There are three cases. If the key and the encrypted file both exist, keystore decryption
        // is tried. If the file exists without its key, the stale file is cleared. In every other
        // case the legacy cache is read directly.
        val hasKey = androidKeyStore.hasKey(KEY_LOGIN_ALIAS)
        val areKeysCached = sessionCacheHelper.areKeysCached()

        Timber.i("Checking for keystore cached session keys. hasKey: $hasKey, areKeysCached: $areKeysCached")

        if (hasKey && areKeysCached) {
            // Prefer the keystore encrypted keys when both the key and the encrypted file exist
            Timber.i("Fetching keystore encrypted login token")
            val encryptedKey = sessionCacheHelper.retrieveCachedKeys()

            val key = androidKeyStore.decryptData(KEY_LOGIN_ALIAS, encryptedKey)
            if (key.isNotEmpty()) {
                return key
            } else {
                // Unable to decrypt, so reset the keystore cache and fall back to the legacy keys
                SelrofenBugReporter.report(Exception("Falling back to legacy cached keys, unable to decrypt keystore based data"))
                // Removing both the key and the file lets the next cacheSessionUsingKeystore call
                // create a fresh key and encrypt the keys again.
                androidKeyStore.deleteKey(KEY_LOGIN_ALIAS)
                sessionCacheHelper.clearCachedKeys()
            }
        } else if (!hasKey && areKeysCached) {
            Timber.e("Key is missing but session keys are cached, deleting for migration")
            sessionCacheHelper.clearCachedKeys()
        }

        Timber.i("Retrieving legacy cached keys")
        // May return null when no legacy keys exist, and loginInternal then tries the password
        // instead.
        return SelrofenFileCache.retrieveCachedKeys(context)
    }

    private fun createLoginKeyIfNecessary() {
        val hasKey = androidKeyStore.hasKey(KEY_LOGIN_ALIAS)

        if (!hasKey) {
            Timber.i("Creating new session login key")

            // Delete any leftover key before creating a new one
            androidKeyStore.deleteKey(KEY_LOGIN_ALIAS)

            // A failure is only reported here. cacheSessionUsingKeystore checks hasKey again and
            // returns false in that case.
            val keyCreated = androidKeyStore.createLoginKey(KEY_LOGIN_ALIAS)
            if (!keyCreated) {
                SelrofenBugReporter.report(Exception("Unable to create a new login key"))
            }
        }
    }

    private fun cacheSessionUsingKeystore(): Boolean {
        // This can be called multiple times to cache the session but subsequent calls should
        // return true if the keys still exists

        Timber.i("Attempting to cache session using keystore")

        // Returns early without checking the key; getCachedKeys deals with a file whose key is
        // gone.
        if (sessionCacheHelper.areKeysCached()) {
            Timber.i("Session keys are already cached")
            return true
        }

        createLoginKeyIfNecessary()

        if (!androidKeyStore.hasKey(KEY_LOGIN_ALIAS)) {
            SelrofenBugReporter.report(Exception("Unable to cache session, key does not exist"))
            return false
        }

        Timber.i("Caching session using keystore")
        // Requires activeSession to be set. The serialized storage keys are what getCachedKeys
        // later decrypts and passes to loginInternal as cachedKeys.
        val storageKeys = activeSession!!.cryptoContext.getStorageKeys()
        val storageBytes = storageKeys.serialize()

        val encryptedData = androidKeyStore.encryptData(KEY_LOGIN_ALIAS, storageBytes)
        // An empty result means encryption failed. Nothing is written, so areKeysCached stays
        // false.
        if (encryptedData.isEmpty()) {
            SelrofenBugReporter.report(Exception("Unable to encrypt cached keys"))
            return false
        }

        Timber.i("Writing encrypted cached session to disc")
        sessionCacheHelper.saveCachedKeys(encryptedData)
        return true
    }

    override fun markSSOSessionExpired() {
        // Cancel the pending reset so it doesn't clear the expiration time stored here
        Timber.d("Cancelling SSO expiration timer reset callback")
        handler.removeCallbacks(resetSSOSessionExpirationRunnable)

        val sharedPrefs = SharedPreferencesHelper.getSharedPreferences(context, "sso")
        // -1 means no expiration has been stored.
        val lastExpiredTimestamp = sharedPrefs.getLong(PREF_SSO_SESSION_EXPIRATION_TIME, -1)

        Timber.d("Stored timestamp: $lastExpiredTimestamp, current time: ${appClock.currentTime}, diff: ${appClock.currentTime > lastExpiredTimestamp + SSO_EXPIRATION_TIME_ARTIFICIAL_RESET}")
        // Only the first expiry in a window is recorded. With stored time T, a call before T +
        // 1800 changes nothing. A later call, or a call with nothing stored, writes the current
        // time and requests a notice. The 1800 is added to appClock.currentTime values as they
        // are.
        if (lastExpiredTimestamp == -1L ||
            (appClock.currentTime > lastExpiredTimestamp + SSO_EXPIRATION_TIME_ARTIFICIAL_RESET)
        ) {
            val newTime = appClock.currentTime
            Timber.i("Updating SSO session expiration time to $newTime")

            sharedPrefs.edit()
                .putLong(PREF_SSO_SESSION_EXPIRATION_TIME, newTime)
                .putBoolean(PREF_NEEDS_SSO_EXPIRATION_NOTICE, true)
                .commit()
        }
    }

    override val isSSOSessionExpired: Boolean get() {
        val lastExpiredTimestamp = SharedPreferencesHelper.getSharedPreferences(context, "sso")
            .getLong(PREF_SSO_SESSION_EXPIRATION_TIME, -1L)

        Timber.d("Stored timestamp: $lastExpiredTimestamp, current time: ${appClock.currentTime}, diff: ${appClock.currentTime <= lastExpiredTimestamp + SSO_EXPIRATION_TIME_ARTIFICIAL_RESET}")
        // True only inside the window, where a time T is stored and the current time is at most T
        // + 1800. No timestamp, or any later time, gives false.
        if (lastExpiredTimestamp == -1L) {
            return false
        } else if (appClock.currentTime > lastExpiredTimestamp + SSO_EXPIRATION_TIME_ARTIFICIAL_RESET) {
            return false
        }

        return true
    }

    override fun needsSSOSessionExpirationNotification(): Boolean {
        // Clear this flag because the caller will most likely immediately show the dialog. If this
        // turns out to not be true we might miss the opportunity to notify the user.
        val sharedPrefs = SharedPreferencesHelper.getSharedPreferences(context, "sso")
        val notificationRequired = sharedPrefs.getBoolean(PREF_NEEDS_SSO_EXPIRATION_NOTICE, false)

        if (notificationRequired) {
            // Removing the flag makes this return true at most once per recorded expiry.
            sharedPrefs.edit().remove(PREF_NEEDS_SSO_EXPIRATION_NOTICE).commit()
        }

        return notificationRequired
    }

    /**
     * Lazy, so the handler is created on the first post or removal. Because it uses the main
     * looper, the reset runnable always runs on the main thread.
     */
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Clears the stored SSO session expiration; posted shortly after a server login completes.
     */
    private val resetSSOSessionExpirationRunnable = Runnable {
        val sharedPrefs = SharedPreferencesHelper.getSharedPreferences(context, "sso")
        // Removing both keys makes isSSOSessionExpired false and drops any pending notice.
        if (sharedPrefs.contains(PREF_SSO_SESSION_EXPIRATION_TIME)) {
            Timber.i("Resetting SSO session expiration")

            sharedPrefs.edit()
                .remove(PREF_SSO_SESSION_EXPIRATION_TIME)
                .remove(PREF_NEEDS_SSO_EXPIRATION_NOTICE)
                .commit()
        }
    }

    companion object {
        /**
         * The one alias used by every keystore call here: creation, encryption, decryption and
         * deletion.
         */
        private const val KEY_LOGIN_ALIAS = "AutoLoginKey"

        /**
         * Formatted with the package name, so a package a.b reads the preferences file
         * a.b_preferences.
         */
        private const val PREF_FILE_PATTERN = "%s_preferences"
        /**
         * Stored in the encrypted UI preferences and read with default false by
         * needsUserAuthentication.
         */
        private const val PREF_KEY_USER_AUTH_ENABLED = "pref_authentication"

        /**
         * Both SSO keys live in the "sso" preferences file, which is also where logout sets
         * ssoLogout.
         */
        private const val PREF_SSO_SESSION_EXPIRATION_TIME = "ssoSessionExpirationTimestamp"
        private const val PREF_NEEDS_SSO_EXPIRATION_NOTICE = "ssoSessionExpirationNoticeRequired"

        // 30 minutes, in seconds
        private val SSO_EXPIRATION_TIME_ARTIFICIAL_RESET = TimeUnit.MINUTES.toSeconds(30)

        private fun getUISharedPreferences(context: android.content.Context): SharedPreferences {
            return CryptoPreferenceManager.getSharedPreferences(
                context,
                String.format(PREF_FILE_PATTERN, context.packageName)
            )
        }
    }
}
