/*
 * Defines the contract for one logged-in session. This covers its identity (numeric id, session
 * ID, username and hash, app ID, device ID, account) and its storage and crypto handles (encrypted
 * SQLite database, crypto context, session key, key pairs). It also holds the per-session managers
 * for messaging, calls, meetings, contacts, status and data retention. Server-derived values, such
 * as API versions, the switchboard token, the invite and admin flags and S3 access info, are
 * declared var, so holders can update them after the session exists. completedServerLogin records
 * whether the server login step finished.
 */
package com.selrofen.session

import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.messaging.MessageDownloadManager
import com.lanbetro.selrofen.SelrofenAccount
import com.lanbetro.selrofen.SelrofenApp
import com.lanbetro.selrofen.SelrofenContactMan
import com.lanbetro.selrofen.SelrofenDeviceManager
import com.lanbetro.selrofen.SelrofenKeyPairFactory
import com.lanbetro.selrofen.SelrofenS3AccessInfo
import com.lanbetro.selrofen.SelrofenSettings
import com.selrofen.activity.UserActivityManager
import com.selrofen.attestation.DataRetentionAttestationManager
import com.selrofen.calling.SelrofenCallManager
import com.selrofen.crypto.Context
import com.selrofen.di.SelrofenCoreContext
import com.selrofen.meetings.ChimeMeetingsManager
import com.selrofen.meetings.ChimeSessionManager
import com.selrofen.messaging.MessageUploadManager
import com.selrofen.messaging.TranslationInterface
import com.selrofen.networking.meetings.ChimeNetworkClient
import com.selrofen.networking.subscription.UserActivitySubscriptionManager
import com.selrofen.repository.SelrofenKeyPairRepository
import com.selrofen.status.UserStatusManager
import com.selrofen.util.CentralizedRoomStateManager
import com.selrofen.util.DataRetentionUtil

import io.reactivex.rxjava3.disposables.CompositeDisposable

import net.zetetic.database.sqlcipher.SQLiteDatabase

interface Session : SelrofenCoreContext {
    val id: Int
    var isAWSUser: Boolean
    val sessionID: Long
    val settings: SelrofenSettings
    val user: SelrofenUserInterface
    val appID: String
    val username: String
    val usernameHash: String
    val isSSO: Boolean
    /**
     * A shared RxJava container: disposing it ends every subscription added to it at once, and
     * anything added afterwards is disposed immediately.
     */
    val rxBag: CompositeDisposable
    val keyPairFactory: SelrofenKeyPairFactory
    val messageUploadManager: MessageUploadManager
    val messageDownloadManager: MessageDownloadManager
    val roomStateManager: CentralizedRoomStateManager
    val dataRetentionUtil: DataRetentionUtil
    val userStatusManager: UserStatusManager
    val callManager: SelrofenCallManager
    val chimeMeetingsManager: ChimeMeetingsManager
    val chimeSessionManager: ChimeSessionManager
    val chimeNetworkClient: ChimeNetworkClient
    val contactManager: SelrofenContactMan
    val userActivitySubscriptionManager: UserActivitySubscriptionManager
    val dataRetentionAttestationManager: DataRetentionAttestationManager
    val userActivityManager: UserActivityManager
    val translationInterface: TranslationInterface

    // Version of the API used for getUserInfo
    var getUserInfoVersion: Int
    // Version of the file API
    var fileApiVersion: Int
    // Auth token for Switchboard
    var switchboardAuthToken: String
    // Version of the API used for Calls
    var callApiVersion: Int

    var isAllowedToInvite: Boolean

    var isServerAdmin: Boolean

    var s3AccessInfo: SelrofenS3AccessInfo

    var completedServerLogin: Boolean

    /**
     * When this is a SelrofenJNISession, its calls go to the one native active session, whichever
     * Session holds it.
     */
    val nativeSession: JNISession

    val cryptoContext: Context
    /**
     * This is a SQLCipher database, so its contents are stored encrypted on disk.
     */
    val database: SQLiteDatabase
    val app: SelrofenApp
    val deviceManager: SelrofenDeviceManager
    val keyPairRepository: SelrofenKeyPairRepository
    val sessionKey: ByteArray
    val account: SelrofenAccount
    val deviceID: String

    fun logout()

    /**
     * Only a Boolean comes back, so callers learn pass or fail with no status detail.
     */
    fun validatePassword(password: String): Boolean
}
