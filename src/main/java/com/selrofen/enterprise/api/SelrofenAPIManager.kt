/*
 * Receives the intents that paired apps send, checks the sender against the auth handler and the
 * active session, and then records a pairing request, completes one, or decodes an API request and
 * runs it on the module registered for its request case. prepareSession must succeed before any of
 * that. When the session changes, it reinitializes the connection manager and rebuilds the
 * modules, and on the first session it subscribes this object to the event bus so that onEvent can
 * pass bus events on to modules. Pairing takes three steps: a pending connection is stored and a
 * notification is shown, approveConnection sends a fresh key in the clear, and the app's
 * acknowledgement sealed with that key turns the pending connection into an approved one. Module
 * work runs on the thread executor, and failures are reported back through sendError.
 */
package com.selrofen.enterprise.api

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.core.app.NotificationManagerCompat
import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.interfaces.SelrofenMessageInterface
import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.search.CacheSearchResultRepository
import com.lanbetro.search.ServerSearchResultRepository
import com.lanbetro.selrofen.SelrofenConvo
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.android.api.SelrofenAPI
import com.selrofen.android.api.SelrofenAPIObjects
import com.selrofen.android.api.SelrofenAPIRequests
import com.selrofen.android.api.SelrofenAPIResponses
import com.selrofen.enterprise.api.connections.ApprovedAPIConnection
import com.selrofen.enterprise.api.connections.DatabaseConnectionManager
import com.selrofen.enterprise.api.connections.PendingAPIConnection
import com.selrofen.enterprise.api.connections.SelrofenAPIConnection
import com.selrofen.enterprise.api.connections.SelrofenAPIConnectionManager
import com.selrofen.enterprise.api.modules.SelrofenAPIFeatureModuleManager
import com.selrofen.enterprise.api.modules.SelrofenAPIModuleManager
import com.selrofen.enterprise.api.notifications.APIRegistrationRequestNotification
import com.selrofen.enterprise.api.receivers.SelrofenAPIBroadcastHandler
import com.selrofen.enterprise.di.SelrofenAppContext
import com.selrofen.enterprise.util.EventBusManager
import com.selrofen.session.Session
import java.io.ByteArrayOutputStream
import java.security.SecureRandom
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

/**
 * The app side of the external API: takes the intents of paired apps (pairing, requests, calls),
 * hands requests to the feature modules of the active session, and sends their responses back
 * sealed with the app's pairing key.
 */
class SelrofenAPIManager(
    override val context: Context,
    private val appContext: SelrofenAppContext,
    private val eventBusManager: EventBusManager,
    override val authHandler: SelrofenAPIAuthHandler = SelrofenAPIBuildConfigAuthHandler(),
    override val connectionManager: SelrofenAPIConnectionManager = DatabaseConnectionManager(eventBusManager),
    private val moduleManager: SelrofenAPIModuleManager = SelrofenAPIFeatureModuleManager(),
    private val threadExecutor: APIThreadExecutor =
        APICoroutineThreadExecutor(CoroutineScope(SupervisorJob() + Dispatchers.IO))
) : SelrofenAPIContext, SelrofenAPIBroadcastHandler {

    /**
     * Built on first use from the network client and session manager, and the same instance serves
     * each later contact search.
     */
    override val userServerSearchRepository by lazy {
        ServerSearchResultRepository(appContext.networkClient, appContext.sessionManager)
    }

    /**
     * Created on first use; GetContactsModule queries it before the server repository.
     */
    override val userLocalSearchRepository by lazy { CacheSearchResultRepository() }

    /**
     * The session the modules were built for; they are rebuilt when another session is active.
     */
    private var moduleSession: Session? = null

    /**
     * Returns the active session with the connections and modules set up for it, or null when no
     * user is logged in.
     */
    @Synchronized
    private fun prepareSession(): Session? {
        // With no logged-in user nothing is initialized, and each caller drops its intent.
        val session = appContext.sessionManager.activeSession ?: return null
        // Sessions are compared by identity, so a new Session object triggers a rebuild even for
        // the same user, while a repeated call with the same object does nothing.
        if (moduleSession !== session) {
            // Connections are set up for the new session before the old modules are cleared and
            // new ones built with this manager as their context.
            connectionManager.initialize(session)
            moduleManager.clear()
            moduleManager.initialize(this, session)
            // Subscribing only while moduleSession is still null registers this object with the
            // bus once, however many sessions follow.
            if (moduleSession == null) eventBusManager.subscribe(this)
            // Recorded last, inside the synchronized method, so a second intent arriving meanwhile
            // waits and then finds the session already prepared.
            moduleSession = session
        }
        return session
    }

    override fun handlePairingRequest(intent: Intent) {
        val packageName = intent.getStringExtra(SelrofenAPI.EXTRA_PACKAGE_NAME)
        // A missing or blank package name is refused before any auth check.
        if (packageName.isNullOrBlank()) {
            Timber.e("Pairing intent without a package name")
            return
        }
        // Both the global switch and the per-package check must pass, and a refused app gets no
        // answer here, unlike a paired app in handleAPIRequest, which is sent an error.
        if (!authHandler.isEnabled() || !authHandler.isAllowed(packageName)) {
            Timber.e("API access is not allowed for $packageName")
            return
        }
        if (prepareSession() == null) {
            Timber.e("Ignoring pairing intent from $packageName: no active session")
            return
        }
        // The acknowledgement of an approved pairing carries an encrypted request instead.
        if (intent.hasExtra(SelrofenAPI.EXTRA_API_REQUEST)) {
            handlePairingAck(packageName, intent.getByteArrayExtra(SelrofenAPI.EXTRA_API_REQUEST))
            return
        }
        val request = try {
            // Any exception from parsing, whether from malformed bytes or a missing extra, is
            // logged and the intent is dropped.
            SelrofenAPIRequests.SelrofenAPIRequest.parseFrom(intent.getByteArrayExtra(SelrofenAPI.EXTRA_PAIRING_REQUEST))
        } catch (e: Exception) {
            Timber.e(e, "Invalid pairing request from $packageName")
            return
        }
        // The package inside the request must equal the intent's extra, so a request naming a
        // different package is dropped.
        if (!request.hasPairingRequest() || request.pairingRequest.appInfo.packageName != packageName) {
            Timber.e("Invalid pairing request from $packageName")
            return
        }
        // Stored by package name, so a second request from the same app replaces the earlier
        // pending one along with any key already made for it.
        val pending = PendingAPIConnection(request.pairingRequest.appInfo, System.currentTimeMillis())
        connectionManager.addPendingConnection(pending)
        val event = SelrofenAPIEvent.PairingRequest(pending)
        // The event goes to bus subscribers, this manager's onEvent among them, and then to
        // showEventNotification, which posts the approval notification.
        eventBusManager.postEvent(event)
        showEventNotification(event)
    }

    /**
     * The client decrypted the pairing response and confirms with the key: the connection is
     * stored, which posts [SelrofenAPIEvent.ConnectionApproved].
     */
    private fun handlePairingAck(packageName: String, data: ByteArray?) {
        // A key exists only after approveConnection, so an acknowledgement that arrives before the
        // user approved is refused.
        val pending = connectionManager.getPendingConnection(packageName)
        val key = pending?.pendingEncryptionKey
        if (pending == null || key == null || data == null) {
            Timber.e("Pairing acknowledgement from $packageName without an approved request")
            return
        }
        val request = try {
            // Only data sealed with the pending key parses here; anything else is logged and
            // dropped.
            SelrofenAPIRequests.SelrofenAPIRequest.parseFrom(SelrofenAPI.decryptData(data, key))
        } catch (e: Exception) {
            Timber.e(e, "Invalid pairing acknowledgement from $packageName")
            return
        }
        // A well-formed request of any other kind is ignored without a reply.
        if (!request.hasPairingAckRequest()) return
        // Built from the pending connection, with the current time.
        val connection = ApprovedAPIConnection(pending, System.currentTimeMillis())
        // The success answer goes out only if the save succeeded; a failed save sends nothing
        // back.
        if (connectionManager.saveConnection(connection)) {
            // The connection is approved now, so sendResponse seals this answer with its key.
            sendResponse(connection, SelrofenAPIResponses.SelrofenAPIResponse.newBuilder()
                .setIdentifier(request.identifier)
                .setSuccessResponse(SelrofenAPIResponses.SuccessResponse.getDefaultInstance())
                .build())
        }
    }

    /**
     * The user approved a pairing request: a new key is made and sent to the app, which confirms
     * with a pairing acknowledgement sealed with it.
     */
    fun approveConnection(connection: PendingAPIConnection) {
        // Each approval draws 32 new bytes from a fresh SecureRandom.
        val key = ByteArray(ENCRYPTION_KEY_LENGTH).also { SecureRandom().nextBytes(it) }
        // Kept on the pending object so handlePairingAck can decrypt the app's acknowledgement
        // with it; approving the same request again replaces the key.
        connection.pendingEncryptionKey = key
        // The connection is still pending, so sendResponse puts this response, key included, in
        // the clear under the pairing-response extra.
        sendResponse(connection, SelrofenAPIResponses.SelrofenAPIResponse.newBuilder()
            .setPairingResponse(SelrofenAPIResponses.PairingResponse.newBuilder().setEncryptionKey(com.google.protobuf.ByteString.copyFrom(key)))
            .build())
    }

    /**
     * The user denied a pairing request: it is dropped and the app is told.
     */
    fun denyConnection(connection: PendingAPIConnection) {
        // Removed before answering, so a later acknowledgement from this app finds no pending
        // connection.
        connectionManager.removePendingConnection(connection.appInfo.packageName)
        sendResponse(connection, SelrofenAPIResponses.SelrofenAPIResponse.newBuilder()
            .setPairingDenialResponse(SelrofenAPIResponses.PairingDenialResponse.getDefaultInstance())
            .build())
        // Subscribers learn that the request is gone.
        eventBusManager.postEvent(SelrofenAPIEvent.ConnectionRemoved(connection))
    }

    fun removeConnection(connection: ApprovedAPIConnection): Boolean = connectionManager.deleteConnection(connection)

    override fun handleAPIRequest(intent: Intent) {
        val packageName = intent.getStringExtra(SelrofenAPI.EXTRA_PACKAGE_NAME)
        val data = intent.getByteArrayExtra(SelrofenAPI.EXTRA_API_REQUEST)
        // Both extras are needed: the package to find the connection and key, the data to decrypt.
        if (packageName.isNullOrBlank() || data == null) {
            Timber.e("API request without a package name or data")
            return
        }
        // Runs before the lookup so that the connection manager is initialized for the current
        // session.
        prepareSession() ?: run {
            Timber.e("Ignoring API request from $packageName: no active session")
            return
        }
        // Only approved connections are served; a pending or unknown app is logged and ignored.
        val connection = connectionManager.getConnection(packageName) ?: run {
            Timber.e("API request from unpaired app $packageName")
            return
        }
        // Checked after the lookup, so a paired app that has lost access gets INVALID_REQUEST with
        // an empty identifier.
        if (!authHandler.isEnabled() || !authHandler.isAllowed(packageName)) {
            sendError(connection, "", SelrofenAPIObjects.APIError.INVALID_REQUEST)
            return
        }
        val request = try {
            SelrofenAPIRequests.SelrofenAPIRequest.parseFrom(SelrofenAPI.decryptData(data, connection.encryptionKey))
        } catch (e: Exception) {
            // A request sealed with another key is refused.
            Timber.e(e, "Unable to read API request from $packageName")
            // The identifier is empty because the request could not be read.
            sendError(connection, "", SelrofenAPIObjects.APIError.INVALID_REQUEST)
            return
        }
        // Looked up by the request case's name, the same strings that modules list in requests; a
        // case no module claims is answered with the request's identifier.
        val module = moduleManager.getRequestModule(request.requestCase.name) ?: run {
            sendError(connection, request.identifier, SelrofenAPIObjects.APIError.INVALID_REQUEST)
            return
        }
        // The access time is saved before the work runs, so it is recorded even if the module then
        // fails.
        connection.dateLastAccessed = System.currentTimeMillis()
        connectionManager.saveConnection(connection)
        // Requests of one app are processed in order.
        threadExecutor.launch(packageName) {
            // A module returns null after sending its own response, and an exception it throws
            // becomes INTERNAL_ERROR.
            val error = try {
                module.processRequest(connection, request)
            } catch (e: Exception) {
                Timber.e(e, "Error processing ${request.requestCase.name}")
                SelrofenAPIObjects.APIError.INTERNAL_ERROR
            }
            // Only errors are sent here; success responses come from the module itself.
            if (error != null) sendError(connection, request.identifier, error)
        }
    }

    /**
     * Hands the events the modules listen to (by class name) to them.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: Any) {
        // Keyed by the event's full class name, matching the names that modules list in events.
        val modules = moduleManager.getEventModules(event.javaClass.name)
        if (modules.isEmpty()) return
        // Launched without a key, unlike requests; the modules run one after another in this task,
        // and one that throws does not stop the rest.
        threadExecutor.launch {
            modules.forEach {
                try {
                    it.processEvent(event)
                } catch (e: Exception) {
                    Timber.e(e, "Error processing event ${event.className}")
                }
            }
        }
    }

    override fun showMessageNotification(convo: SelrofenConvoInterface, message: SelrofenMessageInterface): Boolean {
        // Reports true whatever the notification manager does.
        appContext.notificationManager.notifyNewMessage(convo, message)
        return true
    }

    override fun dismissMessageNotification(convoID: String, messageID: String?, timestamp: Long?): Boolean {
        // An unknown conversation ID returns false and touches no notification.
        val convo = SelrofenConvo.getSelrofenConvoWithVGroupID(convoID) ?: return false
        // The repository lookup blocks the calling thread; a null messageID or a missing message
        // falls through to clearing by time.
        val message = messageID?.let { appContext.messageRepository.getMessage(it).blockingGet().value }
        when {
            message != null -> appContext.notificationManager.cancelNewMessage(convo, message)
            else -> appContext.notificationManager.cancelNewMessages(convo, timestamp ?: Long.MAX_VALUE)
        }
        return true
    }

    /**
     * Takes the same path as dismissing a single message.
     */
    override fun cancelPendingMessageNotification(convoID: String, messageID: String): Boolean =
        dismissMessageNotification(convoID, messageID)

    override fun showEventNotification(event: SelrofenAPIEvent) {
        // Only pairing requests produce a notification; other events are ignored here.
        if (event !is SelrofenAPIEvent.PairingRequest) return
        val notification = APIRegistrationRequestNotification(context, event.app.appInfo.appName, event.app.appInfo.packageName)
        try {
            // A SecurityException, raised for example when notification permission is not granted,
            // is logged rather than thrown.
            NotificationManagerCompat.from(context).notify(notification.tag, notification.id, notification.notification)
        } catch (e: SecurityException) {
            Timber.e(e, "Unable to post the pairing notification")
        }
    }

    /**
     * BitmapFactory returns null when the bytes are not a decodable image.
     */
    override fun decodeBitmap(bytes: ByteArray): Bitmap? = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)

    override fun compressBitmap(bitmap: Bitmap, format: Bitmap.CompressFormat, quality: Int, stream: ByteArrayOutputStream): Boolean =
        bitmap.compress(format, quality, stream)

    override fun getUser(userID: String): SelrofenUserInterface = SelrofenUser.getUserWithServerIDHash(userID)

    override fun sendError(app: SelrofenAPIConnection, identifier: String, error: SelrofenAPIObjects.APIError) {
        val response = SelrofenAPIResponses.SelrofenAPIResponse.newBuilder()
            .setIdentifier(identifier)
            .setErrorResponse(SelrofenAPIResponses.ErrorResponse.newBuilder().setError(error))
            .build()
        // Errors always go in the clear under the error extra, whatever the connection's state.
        context.sendBroadcast(responseIntent(app).putExtra(SelrofenAPI.EXTRA_API_ERROR, response.toByteArray()))
    }

    /**
     * Responses to an approved app are sealed with its key; a pending app has no key yet and gets
     * its pairing answer in the clear.
     */
    override fun sendResponse(app: SelrofenAPIConnection, response: SelrofenAPIResponses.SelrofenAPIResponse) {
        // Approved apps get the sealed bytes under the response extra, and pending apps get plain
        // bytes under the pairing-response extra.
        val intent = when (app) {
            is ApprovedAPIConnection ->
                responseIntent(app).putExtra(SelrofenAPI.EXTRA_API_RESPONSE, SelrofenAPI.encryptData(response.toByteArray(), app.encryptionKey))
            is PendingAPIConnection ->
                responseIntent(app).putExtra(SelrofenAPI.EXTRA_PAIRING_RESPONSE, response.toByteArray())
        }
        context.sendBroadcast(intent)
    }

    /**
     * setPackage limits the broadcast to the paired app's package.
     */
    private fun responseIntent(app: SelrofenAPIConnection): Intent =
        Intent(SelrofenAPI.INTENT_ACTION_RESPONSE).setPackage(app.appInfo.packageName)

    companion object {
        // Key length in bytes: 32 bytes, or 256 bits.
        private const val ENCRYPTION_KEY_LENGTH = 32
    }
}
