/*
 * Receives an account's keys and an optional content backup on a newly added device over a
 * WebSocket, then restores the cached backup into contacts, conversations and messages when asked.
 * receiveNewDeviceData opens the socket with identifying headers and creates an ECDH context when
 * the socket opens. It turns each incoming DeviceToDevice frame into an event: a verification
 * fingerprint, decrypted root keys, or a decrypted backup that is held in memory.
 * applyPendingDeviceBackup only has work to do after a backup frame has been cached. It
 * decompresses and parses that backup, restores contacts and then one-to-one and room
 * conversations with their messages, and clears the cache.
 */
package com.selrofen.networking.requests

import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.interfaces.SelrofenMessageInterface
import com.lanbetro.repository.ConvoRepository
import com.lanbetro.selrofen.SelrofenContactMan
import com.lanbetro.selrofen.SelrofenConvo
import com.lanbetro.selrofen.SelrofenConvoBackup
import com.lanbetro.selrofen.SelrofenConvoMember
import com.lanbetro.selrofen.SelrofenInbox
import com.lanbetro.selrofen.SelrofenMessage
import com.lanbetro.selrofen.SelrofenMsgClass
import com.lanbetro.selrofen.SelrofenMsgType
import com.lanbetro.selrofen.SelrofenOutbox
import com.selrofen.bugreporter.SelrofenBugReporter
import com.selrofen.crypto.Cipher
import com.selrofen.crypto.CipherResult
import com.selrofen.crypto.CryptoEngine
import com.selrofen.crypto.DeviceInfo
import com.selrofen.crypto.ECCurve
import com.selrofen.crypto.ECDHCipherContext
import com.selrofen.crypto.ECKey
import com.selrofen.crypto.KDFAlgo
import com.selrofen.crypto.KDFMeta
import com.selrofen.networking.NetworkClient
import com.selrofen.networking.SelrofenRestService
import com.selrofen.proto.ContactBackupProto
import com.selrofen.proto.ConvoBackupProto
import com.selrofen.proto.DeviceSyncProto
import com.selrofen.proto.DeviceToDeviceProto
import com.selrofen.sdk.SelrofenCipher
import com.selrofen.sdk.SelrofenDevice
import com.selrofen.sdk.SelrofenKeyGenerator
import com.selrofen.session.Session
import com.selrofen.session.SessionManager
import com.selrofen.util.decompress
import com.selrofen.util.generateDeviceSyncFingerprint
import com.selrofen.utils.Base32Utils
import com.selrofen.utils.HexUtils
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import okhttp3.Headers
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import timber.log.Timber
import kotlin.Pair

/**
 * State lives in three mutable fields with no synchronization. The socket listener writes them and
 * applyPendingDeviceBackup reads the cached backup, so a backup can only be applied after the
 * socket has delivered it.
 */
class SelrofenReceiveNewDeviceService(
    private val cipher: SelrofenCipher,
    private val device: SelrofenDevice,
    private val keyGenerator: SelrofenKeyGenerator,
    private val networkClient: NetworkClient,
    private val sessionManager: SessionManager,
    private val convoRepository: ConvoRepository
) : ReceiveNewDeviceService {

    /**
     * Decrypted but still compressed backup bytes, set by a message-backup frame. It is cleared at
     * the start of every receiveNewDeviceData subscription and after a successful restore in
     * applyPendingDeviceBackup.
     */
    private var pendingDeviceBackup: ByteArray? = null
    /**
     * A fresh context is generated on every socket open; its public key goes to the subscriber in
     * ConnectedEvent, and it is the fallback when the verification context cannot decrypt a frame.
     */
    private var cryptoContext: ECDHCipherContext? = null
    /**
     * Built from the manual verification key once a verify frame arrives; while set, it is tried
     * first for every later decryption.
     */
    private var verificationContext: ECDHCipherContext? = null

    /**
     * Header names sent on the WebSocket upgrade request; the server-side reader must use the same
     * strings.
     */
    companion object {
        private const val SOCKET_HEADER_USER_HASH = "selrofen-user-hash"
        private const val SOCKET_HEADER_TRANSACTION_ID = "selrofen-transaction-id"
        private const val SOCKET_HEADER_DEVICE_ID = "selrofen-device-sha"
        private const val SOCKET_HEADER_NEW_DEVICE_PUBKEY = "selrofen-new-device-pubkey"
        private const val SOCKET_HEADER_ACCEPT_CONTENT_BACKUP = "selrofen-accept-message-backup"
    }

    /**
     * The returned stream can emit ConnectedEvent, ManualVerifyEvent, RootKeysDataEvent and
     * FinishedSyncingEvent. It completes when the socket closes and errors on key-generation,
     * parse, import or decryption failures. Each subscription opens its own socket, and disposing
     * the subscription closes that socket.
     */
    override fun receiveNewDeviceData(
        username: String,
        transactionID: String,
        supportsContentSync: Boolean,
        supportsManualVerification: Boolean
    ): Flowable<ReceiveDeviceDataEvent> {
        // BUFFER keeps every event the socket thread emits until the subscriber requests it, so no
        // frame result is dropped under slow consumption.
        return Flowable.create({ emitter ->
            Timber.i("Connecting to webSocket to receive new device data. supportsContentSync: ${supportsContentSync}")
            var verificationKey: ECKey? = null
            pendingDeviceBackup = null
            // A P-521 verification key is created only when manual verification is supported. Its
            // public half travels in a header so that the primary device can derive the same
            // fingerprint.
            if (supportsManualVerification) {
                Timber.i("Generating manual verification key")
                verificationKey = keyGenerator.generateRandomECKey(ECCurve.p521())
                if (verificationKey == null) {
                    emitter.onError(Exception("Unable to generate verification key"))
                    return@create
                }
            }
            // The same hash is sent as a header and later hex-decoded as KDF input in decryptData,
            // so both uses depend on this one value.
            val userIDHash = cipher.generateUsernameHash(username)
            if (userIDHash == null) {
                emitter.onError(Exception("Unable to generate username hash"))
                return@create
            }
            // srvCommId is derived from the device salt and UUID bytes and is sent hex-encoded as
            // the device identifier.
            val deviceInfo = DeviceInfo.compute(device.salt, device.uuid.toByteArray())
            val headers = Headers.Builder()
                .add(SOCKET_HEADER_USER_HASH, userIDHash)
                .add(SOCKET_HEADER_TRANSACTION_ID, transactionID)
                .add(SOCKET_HEADER_DEVICE_ID, HexUtils.toHexString(deviceInfo.srvCommId))
                .add(SOCKET_HEADER_ACCEPT_CONTENT_BACKUP, if (supportsContentSync) "1" else "0")
            // Without a verification key this header is omitted, and the sender then has only the
            // ConnectedEvent key to encrypt to.
            if (verificationKey != null) {
                headers.add(SOCKET_HEADER_NEW_DEVICE_PUBKEY, Base32Utils.toBase32String(verificationKey.pubData))
            }
            // The endpoint is the configured base URL with the PUSH_DEVICE path appended.
            val request = Request.Builder()
                .url(networkClient.config.server.baseURL + SelrofenRestService.PUSH_DEVICE.path)
                .headers(headers.build())
                .build()
            // newWebSocket connects asynchronously, so every callback below runs on the HTTP
            // client's thread and not on the subscriber's thread.
            val socket = networkClient.httpClient.newWebSocket(request, object: WebSocketListener() {
                override fun onOpen(webSocket: WebSocket, response: Response) {
                    Timber.i("Opened webSocket connection")
                    // Each open replaces any earlier context with a new P-521 key pair used with
                    // AES-256-GCM. The non-null assertion holds because gen was just assigned.
                    cryptoContext = ECDHCipherContext.gen(ECCurve.p521(), Cipher.aes256Gcm())
                    emitter.onNext(ConnectedEvent(cryptoContext!!.localKey.pubData))
                }

                override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                    Timber.i("Received data from webSocket: ${bytes.size}")
                    val data: DeviceToDeviceProto.DeviceToDevice
                    try {
                        // A frame that is not a valid DeviceToDevice proto closes the socket and
                        // errors the stream before any event is sent.
                        data = DeviceToDeviceProto.DeviceToDevice.parseFrom(bytes.toByteArray())
                    }
                    catch (ex: Exception) {
                        return fail(webSocket, Exception("Unable to parse device to device proto"))
                    }
                    try {
                        Timber.d("Received device to device proto. contentType: ${data.contentCase.name}, hasVerify: ${data.hasVerify()}, hasNewDevice: ${data.hasNewDevice()}, hasMore: ${data.hasMore}, hasMessageBackup: ${data.hasMessageBackup()}")
                        // Frame kinds are checked in the order verify, new device, message backup.
                        // A frame carrying none of them produces no event and leaves the socket
                        // open.
                        if (data.hasVerify()) {
                            Timber.i("Parsing verify data")
                            if (!data.verify.hasPrimaryDevicePubkey()) {
                                return fail(webSocket, Exception("Missing primary device verification key"))
                            }
                            // The primary device key arrives as Base32 text inside the bytes
                            // field, so it is decoded from UTF-8 and Base32 before import.
                            val importedKey = CryptoEngine.importEcKey(Base32Utils.fromBase32(data.verify.primaryDevicePubkey.toStringUtf8()), false)
                            if (importedKey == null) {
                                return fail(webSocket, Exception("Unable to import new device key"))
                            }
                            // Once this context exists, every later newDevice or messageBackup
                            // frame tries it before cryptoContext.
                            verificationContext = ECDHCipherContext.fromComponents(verificationKey, Cipher.aes256Gcm())
                            if (verificationContext == null) {
                                return fail(webSocket, Exception("Verification context was not initialized"))
                            }
                            val key = verificationContext!!.localKey
                            // The fingerprint combines the local verification key with the primary
                            // device key and is emitted Base32-encoded. A null or empty result is
                            // treated as failure.
                            val fingerprint = generateDeviceSyncFingerprint(key, importedKey)
                            if (fingerprint == null || fingerprint.isEmpty()) {
                                return fail(webSocket, Exception("Unable to generate fingerprint"))
                            }
                            Timber.d("Sending ManualVerifyEvent")
                            emitter.onNext(ManualVerifyEvent(Base32Utils.toBase32String(fingerprint)))
                        } else if (data.hasNewDevice()) {
                            Timber.i("Parsing new device data")
                            // Prefers the verification context and falls back to the
                            // per-connection context when no verify frame has been seen.
                            val context = verificationContext ?: cryptoContext
                            if (context == null) {
                                return fail(webSocket, Exception("No crypto context is initialized"))
                            }
                            var rootKeys = decryptData(userIDHash, context, data.newDevice.pubkey.toByteArray(), data.newDevice.ciphertext.toByteArray())
                            // Retry path: suppose the sender encrypted to the ConnectedEvent key
                            // although a verify frame arrived. The first decrypt returns null, and
                            // the second one, with cryptoContext, recovers the keys.
                            if (context == verificationContext && rootKeys == null && cryptoContext != null) {
                                // try common crypto context
                                Timber.d("Retrying with crypto context")
                                rootKeys = decryptData(userIDHash, cryptoContext!!, data.newDevice.pubkey.toByteArray(), data.newDevice.ciphertext.toByteArray())
                            }
                            if (rootKeys == null) {
                                return fail(webSocket, Exception("Unable to decrypt root keys"))
                            }
                            Timber.d("Sending RootKeysDataEvent")
                            // hasMore is passed through so the subscriber knows whether more
                            // frames follow. The socket stays open while it is true.
                            emitter.onNext(RootKeysDataEvent(rootKeys, data.hasMore))
                            if (!data.hasMore) {
                                // go ahead and close socket if there's no more data
                                Timber.d("Closing socket because there's no more data")
                                emitter.onNext(FinishedSyncingEvent())
                                // Code 1000 starts a normal close; the onClosed callback then
                                // completes the stream after FinishedSyncingEvent.
                                webSocket.close(1000, null)
                            }
                        } else if (data.hasMessageBackup()) {
                            Timber.i("Parsing content backup data")
                            val context = verificationContext ?: cryptoContext
                            if (context == null) {
                                return fail(webSocket, Exception("No crypto context is initialized"))
                            }
                            // The backup is only decrypted and cached here. Restoring it is left
                            // to a later applyPendingDeviceBackup call.
                            pendingDeviceBackup = decryptData(
                                userIDHash,
                                context,
                                data.messageBackup.pubkey.toByteArray(),
                                data.messageBackup.ciphertext.toByteArray()
                            )
                            // Same two-context retry as for root keys; the cached value ends up
                            // null only if every available context fails.
                            if (context == verificationContext && pendingDeviceBackup == null && cryptoContext != null) {
                                //try cmn crypto context
                                Timber.d("Retrying with crypto context")
                                pendingDeviceBackup = decryptData(
                                    userIDHash,
                                    cryptoContext!!,
                                    data.messageBackup.pubkey.toByteArray(),
                                    data.messageBackup.ciphertext.toByteArray()
                                )
                            }
                            if (pendingDeviceBackup == null) {
                                return fail(webSocket, Exception("Unable to decrypt device backup"))
                            }
                            // We have cached the backup info, restore it later if the user chooses so in applyPendingDeviceBackup()
                            Timber.d("Sending FinishedSyncingEvent")
                            // A backup frame always ends the sync and closes the socket, whatever
                            // hasMore says.
                            emitter.onNext(FinishedSyncingEvent())
                            Timber.i("Closing socket after caching content backup")
                            webSocket.close(1000, null)
                        }
                    }
                    catch (ex: Exception) {
                        Timber.e(ex)
                        fail(webSocket, ex)
                    }
                }

                override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                    super.onClosed(webSocket, code, reason)
                    Timber.d("WebSocket was closed. code: $code reason: $reason")
                    // Completion follows every close, including the ones started by fail. After an
                    // error, RxJava drops this completion because the stream has already
                    // terminated.
                    emitter.onComplete()
                }

                override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                    super.onFailure(webSocket, t, response)
                    Timber.d("WebSocket received an error: ${t.message}")
                    emitter.onError(t)
                    emitter.onComplete()
                }

                // Closes the socket first and then errors the stream, so no later frame on this
                // socket can emit events.
                private fun fail(webSocket: WebSocket, ex: Throwable) {
                    webSocket.close(1000, null)
                    emitter.onError(ex)
                }

            })
            // Disposing the subscription closes the socket with the normal-closure code.
            emitter.setCancellable {
                Timber.d("Closing socket because sub was disposed")
                socket.close(1000, null)
            }
        }, BackpressureStrategy.BUFFER)
    }

    /**
     * Reports false when there is no active session, and true with nothing restored when no backup
     * is cached. Otherwise it restores and reports the contact, conversation and message flags. An
     * exception thrown while decompressing or parsing reaches the Single as an error and leaves
     * the cached bytes in place.
     */
    override fun applyPendingDeviceBackup(): Single<DeviceBackupResult> {
        return Single.create { emitter ->
            val session = sessionManager.activeSession
            if (session == null) {
                emitter.onSuccess(DeviceBackupResult(false))
            }
            else if (pendingDeviceBackup == null) {
                emitter.onSuccess(DeviceBackupResult(true))
            }
            else {
                Timber.d("Processing pending device backup")
                // The cached bytes must be decompressed before parsing because they were stored
                // exactly as decrypted.
                val backup = DeviceSyncProto.DeviceBackup.parseFrom(pendingDeviceBackup!!.decompress())
                val contactsRestored = if (backup.hasContactBackup()) {
                    restoreContactBackup(session, session.contactManager, backup.contactBackup)
                } else false
                // Both flags are false when the backup has no conversation section.
                val convosRestored = if (backup.hasConvoBackup()) {
                    restoreConvoBackup(session, convoRepository, backup.convoBackup)
                } else Pair(false, false)
                // The cache is cleared only after both restores return, so a second call reports
                // success with nothing restored.
                pendingDeviceBackup = null
                emitter.onSuccess(DeviceBackupResult(true, contactsRestored, convosRestored.first, convosRestored.second))
            }
        }
    }

    /**
     * Imports the sender's public key, parses the ciphertext buffer and builds HKDF-SHA512
     * metadata before decrypting. Each failure returns null instead of throwing, which lets
     * callers retry with another context.
     */
    private fun decryptData(userIDHash: String, context: ECDHCipherContext, pubData: ByteArray, cipherTextData: ByteArray): ByteArray? {
        val pubKey = CryptoEngine.importEcKey(pubData, false)
        if (pubKey == null) {
            Timber.d("Unable to import ec key")
            return null
        }
        val cipherText = CipherResult.fromBuffer(cipherTextData)
        if (cipherText == null) {
            Timber.d("Unable to import cipher result")
            return null
        }
        // The hex-decoded user hash goes into the KDF metadata, so the sender must derive its key
        // with the same hash for decryption to succeed.
        val meta = KDFMeta.fromComponents(KDFAlgo.hkdfSha512(), null, HexUtils.fromHex(userIDHash))
        if (meta == null) {
            Timber.d("Unable to generate kdf meta")
            return null
        }
        return context.decrypt(cipherText, pubKey, meta)
    }

    /**
     * Persists the whole contact backup with its own version and returns the manager's result
     * unchanged.
     */
    private fun restoreContactBackup(session: Session, contactManager: SelrofenContactMan, contactBackup: ContactBackupProto.ContactBackup): Boolean {
        Timber.d("Restoring contact backup ${contactBackup.version} from ${contactBackup.platformName} ${contactBackup.platformVersion}")
        val res = contactManager.persistContactBackup(contactBackup, contactBackup.version, true)
        Timber.d("Successfully persisted contact backup: $res")
        return res
    }

    /**
     * Restores one-to-one conversations first and rooms second. It returns a pair of flags:
     * conversations restored and messages restored. A conversation that fails to restore is logged
     * and skipped. An exception stops the remaining work and returns (false, false), but
     * conversations already added stay in the repository.
     */
    private fun restoreConvoBackup(session: Session, convoRepository: ConvoRepository, convoBackup: ConvoBackupProto.ConvoBackup): Pair<Boolean, Boolean> {
        Timber.d("Restoring convo backup ${convoBackup.version} from ${convoBackup.platformName} ${convoBackup.platformVersion}")
        var messagesRestored = false
        try {
            Timber.d("Restoring 1:1 convos")
            for (restore in convoBackup.convosList) {
                val restoredConvo = SelrofenConvo.restoreFromBackup(restore.toSelrofenConvoBackup(), true)
                if (restoredConvo != null) {
                    Timber.d("Successfully restored " + restore.vGroupID)
                    // Read timestamps must be set before restoreMessages, because each inbox
                    // message takes the conversation's last-read timestamp when it is created.
                    restoredConvo.setLastMessageReadTimestamp(restore.lastReadTimeStamp)
                    restoredConvo.setLastConvoReadTimestamp(restore.lastReadTimeStamp)
                    restoredConvo.setLastUpdateTimestamp(restore.lastUpdateTimestamp)
                    restoredConvo.setSyncing(false)
                    // The conversation is added before its messages and added again afterwards, so
                    // the repository holds the counts and timestamps that restoreMessages updated.
                    convoRepository.add(restoredConvo)
                    if (restore.messagesList.isNotEmpty()) {
                        Timber.d("Restoring messages for " + restore.vGroupID)
                        // Any one-to-one conversation with at least one message marks messages as
                        // restored.
                        messagesRestored = true
                        restoreMessages(session, restoredConvo, restore.messagesList, null)
                        convoRepository.add(restoredConvo)
                    }
                }
                else {
                    Timber.e("Unable to restore convo " + restore.vGroupID)
                }
            }
            Timber.d("Restoring rooms and groups convos")
            for (restore in convoBackup.roomsList) {
                val restoredConvo = SelrofenConvo.restoreFromBackup(restore.toSelrofenConvoBackup(), true)
                if (restoredConvo != null) {
                    Timber.d("Successfully restored " + restore.vGroupID)
                    // Each active member's transitive key is copied from the backup, or set to
                    // null when the member has no public key.
                    for (member in restore.state.activeMembersList) {
                        val user = restoredConvo.getUser(member.idhash)
                        user.transitiveKey = if (member.hasPubkey()) member.pubkey.toByteArray() else null
                        restoredConvo.updateUser(user)
                    }
                    restoredConvo.setLastMessageReadTimestamp(restore.lastReadTimeStamp)
                    restoredConvo.setLastConvoReadTimestamp(restore.lastReadTimeStamp)
                    restoredConvo.setLastUpdateTimestamp(restore.lastUpdateTimestamp)
                    restoredConvo.clearUnreadMessageCount()
                    // Ends up holding the message ID of the last non-leave-room response, in list
                    // order.
                    var controlMessageID: String? = null
                    if (restore.hasControlInfo()) {
                        for (controlInfo in restore.controlInfo.responsesList) {
                            if (controlInfo.type != SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_LEAVEROOM.getValue()) {
                                controlMessageID = controlInfo.msgid
                            }
                            Timber.d("Saving room control message info for " + restoredConvo.vGroupID + ": " + controlInfo.type)
                            // Every control response is stored, leave-room responses included;
                            // only the ID selection skips them.
                            SelrofenConvo.addControlMessageInfo(
                                restoredConvo.vGroupID,
                                controlInfo.msgid,
                                controlInfo.key.toByteArray(),
                                controlInfo.senderUser,
                                controlInfo.senderApp,
                                SelrofenMsgType.getMsgType(controlInfo.type),
                                controlInfo.timestamp
                            )
                        }
                        restoredConvo.setSyncing(false)
                    }
                    convoRepository.add(restoredConvo)
                    if (restore.messagesList.isNotEmpty()) {
                        Timber.d("Restoring messages for " + restore.vGroupID)
                        // The flag is assigned from this room alone: a room with 3 messages sets
                        // it true, and a room with 1 message sets it false.
                        messagesRestored = restore.messagesList.size > 1 //check if group convo has restored messages
                        restoreMessages(session, restoredConvo, restore.messagesList, controlMessageID)
                        convoRepository.add(restoredConvo)
                    }
                }
                else {
                    Timber.e("Unable to restore convo " + restore.vGroupID)
                }
            }
            return Pair(true, messagesRestored)
        }
        catch (ex: Exception) {
            SelrofenBugReporter.report(ex)
            Timber.e(ex)
            return Pair(false, false)
        }
    }

    /**
     * Messages are processed oldest first, so the list built here ends with the newest message. A
     * message counts as outbound when its sender bytes, read as UTF-8, equal the session's
     * username hash.
     */
    private fun restoreMessages(session: Session, convo: SelrofenConvoInterface, messages: List<ConvoBackupProto.ConvoBackup.Message>, controlMessageID: String?) {
        val messageList: MutableList<SelrofenMessageInterface> = mutableListOf()
        for (message in messages.sortedBy { it.timestamp }) {
            try {
                val isOutboundMsg = message.userSender.toStringUtf8() == session.usernameHash
                Timber.d("Processing ${if (isOutboundMsg) "outbox" else "inbox"} message ${message.identifier} with timestamp ${message.timestamp} and type ${message.messageType}")
                // Inbox messages get the conversation's last-read timestamp, which is why the
                // callers set it before calling this method.
                val newMsg: SelrofenMessage = if (isOutboundMsg) {
                    SelrofenOutbox(convo.vGroupID, message)
                }
                else {
                    SelrofenInbox(convo.vGroupID, message, convo.lastMessageReadTimestamp)
                }
                if (newMsg.readState == SelrofenMessage.ReadState.UNREAD) {
                    Timber.d("Message was left unread with timestamp: ${newMsg.fullTimestampMicros()} and convo timestamp ${convo.lastMessageReadTimestamp}")
                }
                if (newMsg.isUserMentioned()) {
                    Timber.d("Message mentions the current user: ${message.identifier}")
                }
                // The save result is only logged; the message joins the list used for counts even
                // when save returns false.
                if (newMsg.save()) {
                    Timber.d("Saved message to database")
                }
                messageList.add(newMsg)
            }
            catch (ex: Exception) {
                Timber.e("Unable to process message ${message.identifier}, skipping it. " + ex.message)
                Timber.e(ex)
            }
        }
        // Example: sorted messages create-room control at 5, text at 10 and join control at 20
        // give 10. If only non-create control messages exist, the timestamp becomes 0.
        if (convo.lastUpdateTimestamp <= 0) {
            // use the newest message that isn't a control message, room creation excepted
            val time = messageList.lastOrNull { !(it.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_CONTROL && it.messageType != SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_CREATEROOM)}?.msgTimestamp ?: 0L
            convo.lastUpdateTimestamp = time
        }
        // Unread counts cover only the messages processed here, and mentions count only while they
        // are still unread.
        convo.setUnreadMentionMessageCount(messageList.count { it.isUserMentioned() && it.readState == SelrofenMessage.ReadState.UNREAD })
        convo.setUnreadMessageCount(messageList.count { it.readState == SelrofenMessage.ReadState.UNREAD })
        convo.refreshLastUserVisibleMessage()
    }

    /* Extension function to convert from backup proto to our convo representation */
    private fun ConvoBackupProto.ConvoBackup.ConvoInfo.toSelrofenConvoBackup(): SelrofenConvoBackup {
        // Every participant becomes a member, and the participants flagged master also appear in
        // the admin list by idhash.
        val members = participantsList.map { convoMember ->
            SelrofenConvoMember(
                convoMember.idhash,
                convoMember.name
            )
        }.toTypedArray()
        val adminList = participantsList.filter { convoMember ->
            convoMember.master
        }.map { convoMember ->
            convoMember.idhash
        }.toTypedArray()
        val props = if (hasPrivateProperties()) privateProperties.toByteArray() else null
        // One-to-one conversations have no room key, and generation and version are fixed at 1.
        // The room type is derived from vGroupID.
        return SelrofenConvoBackup(SelrofenConvo.getRoomTypeForVGroupID(vGroupID).value, members, vGroupID, (settings.ttl), settings.bor, settings.title, settings.desc, adminList, props, null, 1L, 1L)
    }

    private fun ConvoBackupProto.ConvoBackup.RoomInfo.toSelrofenConvoBackup(): SelrofenConvoBackup {
        // Members and admins come from the room state's active members, not from a participant
        // list.
        val members = state.activeMembersList.map { convoMember ->
            SelrofenConvoMember(
                convoMember.idhash,
                convoMember.name
            )
        }.toTypedArray()
        val adminList = state.activeMembersList.filter { convoMember ->
            convoMember.master
        }.map { convoMember ->
            convoMember.idhash
        }.toTypedArray()
        val props = if (hasPrivateProperties()) privateProperties.toByteArray() else null
        val roomKey = if (state.hasRoomKey()) state.roomKey.toByteArray() else null
        // A missing generation defaults to 1.
        val generation = if (state.hasGeneration()) state.generation else 1L
        // The room version is read only when a room key is present; otherwise it defaults to 1,
        // even if a version was stored.
        val version = if (state.hasRoomKey()) state.roomVersion else 1L
        return SelrofenConvoBackup(SelrofenConvo.getRoomTypeForVGroupID(vGroupID).value, members, vGroupID, (state.settings.ttl), state.settings.bor, state.settings.title, state.settings.desc, adminList, props, roomKey, generation, version)
    }
}
