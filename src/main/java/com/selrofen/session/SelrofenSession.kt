/*
 * Holds everything tied to one logged-in account. It owns the native session, crypto context,
 * database and account given to the constructor. Names such as context, appClock, networkClient,
 * switchboard, convoRepository, messageRepository, cipher and device are not declared here; they
 * come from the delegated core context. Each lazy manager is built by the first read that needs
 * it, and reading one can build others: userActivityManager pulls in the subscription manager, the
 * feature manager, messageDownloadManager and through it roomStateManager. logout disposes the
 * session's Rx subscriptions before the native logout.
 */
package com.selrofen.session

import com.lanbetro.SelrofenCore
import com.lanbetro.config.SelrofenConfig
import com.lanbetro.helpers.SharedPreferencesHelper
import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.messaging.MessageDownloadManager
import com.lanbetro.messaging.SelrofenMessageDownloadManager
import com.lanbetro.selrofen.NewSelrofenDeviceMan
import com.lanbetro.selrofen.SelrofenAccount
import com.lanbetro.selrofen.SelrofenApp
import com.lanbetro.selrofen.SelrofenContactMan
import com.lanbetro.selrofen.SelrofenDeviceManager
import com.lanbetro.selrofen.SelrofenFileCache
import com.lanbetro.selrofen.SelrofenKeyPairFactory
import com.lanbetro.selrofen.SelrofenKeyPairFactoryImpl
import com.lanbetro.selrofen.SelrofenS3AccessInfo
import com.lanbetro.selrofen.SelrofenSettings
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.activity.SelrofenUserActivityFeatureManager
import com.selrofen.activity.SelrofenUserActivityManager
import com.selrofen.activity.UserActivityManager
import com.selrofen.attestation.DataRetentionAttestationManager
import com.selrofen.calling.SelrofenCallManager
import com.selrofen.calling.SelrofenCallManagerImpl
import com.selrofen.crypto.Context
import com.selrofen.di.SelrofenCoreContext
import com.selrofen.meetings.ChimeMeetingsManager
import com.selrofen.meetings.ChimeMeetingsManagerImpl
import com.selrofen.meetings.ChimeSessionManager
import com.selrofen.meetings.ChimeSessionManagerImpl
import com.selrofen.messaging.MessageUploadManager
import com.selrofen.messaging.ReadReceiptManager
import com.selrofen.messaging.SelrofenMessageUploadManager
import com.selrofen.messaging.TranslationInterface
import com.selrofen.messaging.TranslationManager
import com.selrofen.networking.meetings.ChimeNetworkClient
import com.selrofen.networking.subscription.SelrofenUserActivitySubscriptionManager
import com.selrofen.networking.subscription.UserActivitySubscriptionManager
import com.selrofen.repository.SelrofenKeyPairRepository
import com.selrofen.repository.SelrofenKeyPairRepositoryImpl
import com.selrofen.status.SelrofenUserStatusApplier
import com.selrofen.status.UserStatusManager
import com.selrofen.util.CRSEncryptionUtil
import com.selrofen.util.CentralizedRoomStateManager
import com.selrofen.util.DataRetentionUtil
import io.reactivex.rxjava3.disposables.CompositeDisposable
import net.zetetic.database.sqlcipher.SQLiteDatabase
import timber.log.Timber
import java.security.SecureRandom

/**
 * The logged-in session: the native session, its crypto context and database, and the managers
 * that work for this account. The process-wide services come from SelrofenCore.coreContext.
 * Managers are built on first use, since several of them take this session.
 */
class SelrofenSession(
    override val nativeSession: JNISession,
    override val cryptoContext: Context,
    override val database: SQLiteDatabase,
    override val account: SelrofenAccount
) : Session, SelrofenCoreContext by SelrofenCore.coreContext {

    /**
     * Read from the account on every access, so it always matches the account passed in.
     */
    override val id: Int
        get() = account.id

    /**
     * Starts false and is a plain mutable flag of the Session interface.
     */
    override var isAWSUser: Boolean = false

    /**
     * Random per session; sent as the correlation ID of this session's requests.
     */
    override val sessionID: Long = SecureRandom().nextLong() and Long.MAX_VALUE

    /**
     * Built on first read and kept for the rest of the session.
     */
    override val settings: SelrofenSettings by lazy { SelrofenSettings(1) }

    /**
     * Looked up through SelrofenUser on every read; nothing is cached here.
     */
    override val user: SelrofenUserInterface
        get() = SelrofenUser.getSelfUser()

    /**
     * Read from the native session on every access, like username below.
     */
    override val appID: String
        get() = nativeSession.appID

    override val username: String
        get() = nativeSession.username

    /**
     * Computed by the core context's cipher on first read and then kept, so later reads skip the
     * hashing.
     */
    override val usernameHash: String by lazy { cipher.generateUsernameHash(username) }

    /**
     * True only when the "sso" preferences hold a non-empty networkIdentifier. A missing or empty
     * value gives false, and the preferences are read again on every access.
     */
    override val isSSO: Boolean
        get() = !SharedPreferencesHelper.getSharedPreferences(context, "sso")
            .getString("networkIdentifier", null).isNullOrEmpty()

    /**
     * Subscriptions owned by this session; logout clears them.
     */
    override val rxBag = CompositeDisposable()

    /**
     * Stores key pairs in this session's own database.
     */
    override val keyPairRepository: SelrofenKeyPairRepository by lazy { SelrofenKeyPairRepositoryImpl(database) }

    /**
     * Takes this session and keyPairRepository, so the first read also builds the repository.
     */
    override val keyPairFactory: SelrofenKeyPairFactory by lazy {
        SelrofenKeyPairFactoryImpl(this, appClock, networkClient, keyPairRepository)
    }

    /**
     * One instance shared by the upload manager, the download manager and the status applier
     * below. Whichever of them is read first creates it.
     */
    override val roomStateManager: CentralizedRoomStateManager by lazy {
        CentralizedRoomStateManager(
            context, this, networkClient, switchboard, convoRepository, messageRepository,
            fileVaultManager, CRSEncryptionUtil()
        )
    }

    /**
     * Reading this also builds roomStateManager if it does not exist yet. The device config is
     * fetched once, when the manager is created.
     */
    override val messageUploadManager: MessageUploadManager by lazy {
        SelrofenMessageUploadManager(
            context, appClock, convoRepository, messageRepository, fileManager, switchboard, this,
            roomStateManager, SelrofenCore.getDeviceConfig()
        )
    }

    /**
     * The listener is registered once, at creation, so each message event the manager reports is
     * forwarded to SelrofenCore.postEvent.
     */
    override val messageDownloadManager: MessageDownloadManager by lazy {
        SelrofenMessageDownloadManager(
            context, appClock, networkClient, switchboard, convoRepository, messageRepository,
            roomStateManager, this, ReadReceiptManager(messageRepository)
        ).also { it.registerMessageEventListener(SelrofenCore::postEvent) } // the screens subscribe to its events
    }

    override val dataRetentionAttestationManager: DataRetentionAttestationManager by lazy {
        DataRetentionAttestationManager(context, appClock, networkClient, this)
    }

    /**
     * The first read builds the attestation manager as well, and the two share that instance.
     */
    override val dataRetentionUtil: DataRetentionUtil by lazy { DataRetentionUtil(dataRetentionAttestationManager) }

    /**
     * The applier gets roomStateManager through a lambda. Creating the status manager therefore
     * does not build the room state manager; the applier builds it only when it first calls the
     * lambda.
     */
    override val userStatusManager: UserStatusManager by lazy {
        UserStatusManager.create(
            this, appClock, SelrofenUserStatusApplier(convoRepository) { roomStateManager }, networkClient
        )
    }

    override val callManager: SelrofenCallManager by lazy {
        SelrofenCallManagerImpl(context, appClock, networkClient, convoRepository, messageRepository, this)
    }

    /**
     * Uses the HTTP client factory from the core context.
     */
    override val chimeNetworkClient: ChimeNetworkClient by lazy { ChimeNetworkClient(httpClientFactory) }

    override val chimeSessionManager: ChimeSessionManager by lazy {
        ChimeSessionManagerImpl(context, chimeNetworkClient, networkClient, this)
    }

    /**
     * Building this also builds chimeNetworkClient and chimeSessionManager if they are not built
     * yet.
     */
    override val chimeMeetingsManager: ChimeMeetingsManager by lazy {
        ChimeMeetingsManagerImpl(networkClient, chimeNetworkClient, chimeSessionManager, baseUrlProvider, SelrofenConfig)
    }

    /**
     * Takes settings, so the first read also builds them.
     */
    override val contactManager: SelrofenContactMan by lazy {
        SelrofenContactMan(context, settings, appClock, networkClient, this)
    }

    /**
     * A single private instance passed to both user activity managers below, so they work with the
     * same feature manager.
     */
    private val userActivityFeatureManager by lazy { SelrofenUserActivityFeatureManager(switchboard) }

    /**
     * Reading this also computes usernameHash.
     */
    override val userActivitySubscriptionManager: UserActivitySubscriptionManager by lazy {
        SelrofenUserActivitySubscriptionManager(
            appClock, usernameHash, switchboard, convoRepository, userActivityFeatureManager
        )
    }

    /**
     * Reading this builds the subscription manager and messageDownloadManager too, and through the
     * latter roomStateManager.
     */
    override val userActivityManager: UserActivityManager by lazy {
        SelrofenUserActivityManager(
            appClock, userActivitySubscriptionManager, convoRepository, userActivityFeatureManager,
            messageDownloadManager
        )
    }

    override val translationInterface: TranslationInterface by lazy {
        TranslationManager(this, networkClient, messageRepository)
    }

    /**
     * These server-related values start as zero, false or empty strings; this class only declares
     * them as mutable properties of the Session interface.
     */
    override var getUserInfoVersion: Int = 0
    override var fileApiVersion: Int = 0
    override var switchboardAuthToken: String = ""
    override var callApiVersion: Int = 0
    override var isAllowedToInvite: Boolean = false
    override var isServerAdmin: Boolean = false
    override var s3AccessInfo: SelrofenS3AccessInfo = SelrofenS3AccessInfo("", "", "", "")
    override var completedServerLogin: Boolean = false

    /**
     * Looked up through SelrofenApp on every read.
     */
    override val app: SelrofenApp
        get() = SelrofenApp.getSelfApp()

    override val deviceManager: SelrofenDeviceManager by lazy { NewSelrofenDeviceMan(this) }

    /**
     * Read from the native session on each access.
     */
    override val sessionKey: ByteArray
        get() = nativeSession.sessionKey

    /**
     * The uuid of the device from the core context.
     */
    override val deviceID: String
        get() = device.uuid

    /**
     * Clearing the bag disposes every subscription added to it, yet the bag stays usable. Lazy
     * managers that were already built are not reset.
     */
    override fun logout() {
        Timber.i("Ending session")
        rxBag.clear()
        nativeSession.logout()
    }

    /**
     * The password must open the storage keys cached for this account.
     */
    override fun validatePassword(password: String): Boolean {
        // With no storage keys cached, the password is rejected without calling the native
        // session.
        val storageKeys = SelrofenFileCache.retrieveStorageKeys(context) ?: return false
        // True only when unlocking the cached storage keys with this password gives a result that
        // is not an error.
        return !nativeSession.sessionUnlock(password, storageKeys).isError
    }
}
