/*
 * Builds and uploads encrypted device-to-device sync messages so a newly added device can receive
 * the account's root storage keys and, optionally, a compressed backup of contacts, conversations,
 * rooms and messages. pushVerificationData runs first in the usual flow: it stores the new
 * device's EC key, creates a fresh P-521 verification key pair, sends that key's public half and
 * emits a Base32 fingerprint of the two keys. pushNewDeviceData then calls
 * generatePushDeviceRequest, which encrypts the keys and the optional backup with encryptPayload.
 * Each payload is encrypted with the lazily created cryptoContext toward the stored remote key, or
 * toward the Base32 key passed in. The remote key and both crypto contexts live in instance
 * fields, so only calls on the same instance share them.
 */
package com.selrofen.networking.requests

import com.google.protobuf.ByteString
import com.lanbetro.SelrofenCore
import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.repository.ConvoRepository
import com.lanbetro.selrofen.SelrofenContactMan
import com.lanbetro.selrofen.SelrofenConvo
import com.lanbetro.selrofen.SelrofenMessage
import com.lanbetro.selrofen.SelrofenMsgClass
import com.lanbetro.selrofen.SelrofenMsgType
import com.selrofen.crypto.Cipher
import com.selrofen.crypto.CryptoEngine
import com.selrofen.crypto.ECCurve
import com.selrofen.crypto.ECDHCipherContext
import com.selrofen.crypto.ECKey
import com.selrofen.crypto.KDFAlgo
import com.selrofen.crypto.KDFMeta
import com.selrofen.networking.NetworkClient
import com.selrofen.networking.model.PushNewDeviceRequest
import com.selrofen.proto.ContactBackupProto
import com.selrofen.proto.ConvoBackupProto
import com.selrofen.proto.ConvoPrivatePropertiesProto
import com.selrofen.proto.DeviceSyncProto
import com.selrofen.proto.DeviceToDeviceProto
import com.selrofen.proto.MessageProto
import com.selrofen.repository.MessageRepository
import com.selrofen.sdk.SelrofenKeyGenerator
import com.selrofen.session.Session
import com.selrofen.session.SessionManager
import com.selrofen.util.SelrofenAppClock
import com.selrofen.util.compress
import com.selrofen.util.generateDeviceSyncFingerprint
import com.selrofen.util.logNetworkError
import com.selrofen.utils.Base32Utils
import com.selrofen.utils.Base64Utils
import com.selrofen.utils.HexUtils

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

import timber.log.Timber

/**
 * The instance keeps the imported remote key between calls, so the verification step and the data
 * push must use the same object for the stored key to take effect.
 */
class SelrofenPushNewDeviceService(
    private val appClock: SelrofenAppClock,
    private val networkClient: NetworkClient,
    private val sessionManager: SessionManager,
    private val convoRepository: ConvoRepository,
    private val messageRepository: MessageRepository,
    private val keyGenerator: SelrofenKeyGenerator
) : PushNewDeviceService {
    /**
     * Written by pushVerificationData on every call. A failed import sets it back to null, which
     * clears any key stored by an earlier call.
     */
    private var remoteVerificationKey: ECKey? = null
    /**
     * Only its public key leaves the device, and it is used for the fingerprint. Payload
     * encryption uses cryptoContext, not this context.
     */
    private var verificationContext: ECDHCipherContext? = null

    /**
     * It is created once on first access and then reused. Both the device message and the backup
     * message carry this same local public key beside their ciphertext.
     */
    private val cryptoContext: ECDHCipherContext by lazy {
        ECDHCipherContext.gen(ECCurve.p521(), Cipher.aes256Gcm())
    }

    /**
     * This never throws. Every failure (no session, a missing key, an encryption failure or an
     * exception) comes back as null, which pushNewDeviceData reports as false.
     */
    private fun generatePushDeviceRequest(
        newDeviceKey: String?,
        supportsContentSync: Boolean,
        syncMessages: Boolean
    ): PushNewDeviceRequest? {
        try {
            Timber.d("Generating push device request")
            val session = sessionManager.activeSession ?: run {
                Timber.d("User is not logged in")
                return null
            }

            // The key from the verification step takes precedence, and newDeviceKey is decoded
            // from Base32 only when none is stored. If both are absent, the
            // IllegalArgumentException is caught below and the result becomes null.
            val keyData = remoteVerificationKey?.pubData
                ?: Base32Utils.fromBase32(
                    newDeviceKey ?: throw IllegalArgumentException("Missing encryption key")
                )

            // The first ciphertext holds the account's root storage keys.
            val payload =
                encryptPayload(session, keyData, session.account.rootStorageKeys) ?: run {
                    Timber.d("Unable to encrypt new device payload")
                    return null
                }
            // hasMore mirrors supportsContentSync, which tells the receiver whether a second,
            // backup message is part of the request.
            val deviceData = DeviceToDeviceProto.DeviceToDevice.newBuilder()
                .setSendTimestamp(appClock.currentTime)
                .setNewDevice(
                    DeviceToDeviceProto.DeviceToDevice.CipherMessage.newBuilder()
                        .setPubkey(ByteString.copyFrom(cryptoContext.localKey.pubData))
                        .setCiphertext(ByteString.copyFrom(payload)).build()
                )
                .setHasMore(supportsContentSync)

            // The backup goes in its own Base64 DeviceToDevice message with only messageBackup
            // set. If the backup cannot be encrypted, the whole request is dropped instead of
            // sending the keys alone.
            val backupData = if (supportsContentSync) {
                Timber.d("Adding content backup to new device payload")
                val backupPayload = encryptPayload(
                    session,
                    keyData,
                    generateDeviceBackupPayload(session, syncMessages)
                ) ?: run {
                    Timber.d("Unable to encrypt device backup payload")
                    return null
                }

                Base64Utils.toBase64String(
                    DeviceToDeviceProto.DeviceToDevice.newBuilder()
                        .setMessageBackup(
                            DeviceToDeviceProto.DeviceToDevice.CipherMessage.newBuilder()
                                .setPubkey(ByteString.copyFrom(cryptoContext.localKey.pubData))
                                .setCiphertext(ByteString.copyFrom(backupPayload))
                                .build()
                        )
                        .build().toByteArray()
                )
            } else {
                null
            }

            // Both parts are Base64 strings of serialized protobuf bytes. The second part is null
            // when content sync is off.
            return PushNewDeviceRequest(Base64Utils.toBase64String(deviceData.build().toByteArray()), backupData)
        } catch (verifyError: Exception) {
            // This catch also covers protobuf parse errors and blocking-call failures raised while
            // the backup is generated.
            Timber.d("Error generating push device request: ${verifyError.message}")
            return null
        }
    }

    private fun generateDeviceBackupPayload(session: Session, syncMessages: Boolean): ByteArray {
        Timber.d("Generating device backup payload")
        // One timestamp serves as the version of the contact backup, the convo backup and the
        // outer DeviceBackup, so all three carry the same value.
        val backupVersion = appClock.currentTime
        val contactBackup =
            generateContactBackup(session.contactManager, backupVersion)
        val convoBackup = generateConvoBackup(convoRepository, backupVersion, syncMessages)
        val backup = DeviceSyncProto.DeviceBackup.newBuilder()
            .setPlatformName("Android")
            .setPlatformVersion(SelrofenCore.getApplicationVersion().toString())
            .setVersion(backupVersion)
            .setContactBackup(contactBackup)
            .setConvoBackup(convoBackup)
            .build()

        // The bytes are compressed before encryption, so the receiver has to decrypt and then
        // decompress.
        return backup.toByteArray().compress()
    }

    /**
     * The key is imported and checked first. The KDF metadata uses HKDF-SHA512, a null second
     * component and the hex-decoded username hash, so the other side must derive with the same
     * components to decrypt. Any null step returns null.
     */
    private fun encryptPayload(session: Session, key: ByteArray, payload: ByteArray): ByteArray? {
        // Verify other device's ecdh key
        val otherEcKey = CryptoEngine.importEcKey(key, false) ?: return null

        // Create context data
        val metaData = KDFMeta.fromComponents(
            KDFAlgo.hkdfSha512(),
            null,
            HexUtils.fromHex(session.usernameHash)
        ) ?: run {
            Timber.d("Unable to generate kdf meta")
            return null
        }

        // Encrypt payload
        val ciphertext = cryptoContext.encrypt(payload, otherEcKey, metaData) ?: run {
            Timber.d("Unable to generate cipher result")
            return null
        }

        return ciphertext.serialize()
    }

    private fun generateContactBackup(
        contactManager: SelrofenContactMan,
        version: Long
    ): ContactBackupProto.ContactBackup {
        // Delegates to the contact manager, passing its own backupUsers list and the shared
        // version.
        return contactManager.generateContactBackup(contactManager.backupUsers, version)
    }

    private fun generateConvoBackup(
        convoRepository: ConvoRepository,
        version: Long,
        syncMessages: Boolean
    ): ConvoBackupProto.ConvoBackup {
        val convoBackup = ConvoBackupProto.ConvoBackup.newBuilder()
            .setPlatformName("Android")
            .setPlatformVersion(SelrofenCore.getApplicationVersion().toString())
            .setVersion(version)

        convoRepository.cache.forEach {
            // A convo is included only if it has a vGroupID. A private chat also needs a
            // one-to-one user who is not self. A room must also not be syncing. For example, a
            // chat with oneself is skipped and a room still syncing is skipped, but a private chat
            // that is syncing is kept.
            if (!it.vGroupID.isNullOrEmpty() && (!it.isPrivateChat || it.oneToOneUser != null && !it.oneToOneUser.user.isSelf) && (it.isPrivateChat || !it.isSyncing)) {
                if (it.isPrivateChat) {
                    Timber.d("Adding 1:1 ${it.vGroupID} to convo backup")
                    convoBackup.addConvos(generateConvoInfo(it, syncMessages))
                } else {
                    Timber.d("Adding room/convo ${it.vGroupID} to convo backup")
                    convoBackup.addRooms(generateRoomInfo(it, syncMessages))
                }
            }
        }

        return convoBackup.build()
    }

    /**
     * Relies on oneToOneUser being non-null, which the filter in generateConvoBackup ensures for
     * private chats.
     */
    private fun generateConvoInfo(
        convo: SelrofenConvoInterface,
        syncMessages: Boolean
    ): ConvoBackupProto.ConvoBackup.ConvoInfo {
        val participant = MessageProto.MessageBody.Control.RoomMember.newBuilder()
            .setIdhash(convo.oneToOneUser.user.serverIdHash)
            .setName(convo.oneToOneUser.user.userAlias)
            .build()

        val settings = MessageProto.MessageBody.Control.Settings.newBuilder()
            .setTitle(convo.name)
            .setDesc(convo.description)
            .setTtl(convo.ttl)
            .setBor(convo.burnOnRead)
            .build()

        val messages = generateMessageBackup(convo, syncMessages)

        return ConvoBackupProto.ConvoBackup.ConvoInfo.newBuilder()
            .setVGroupID(convo.vGroupID)
            .addParticipants(participant)
            .setSettings(settings)
            .addAllMessages(messages)
            .setLastReadTimeStamp(convo.lastMessageReadTimestamp)
            .setLastUpdateTimestamp(convo.lastUpdateTimestamp)
            .apply {
                // A malformed payload makes parseFrom throw. Nothing catches that here, so it
                // reaches generatePushDeviceRequest and the whole request becomes null.
                if (convo.privatePropertiesPayload != null) {
                    setPrivateProperties(
                        ConvoPrivatePropertiesProto.ConvoPrivateProperties.parseFrom(
                            convo.privatePropertiesPayload
                        )
                    )
                }
            }
            .build()
    }

    private fun generateRoomInfo(
        convo: SelrofenConvoInterface,
        syncMessages: Boolean
    ): ConvoBackupProto.ConvoBackup.RoomInfo {
        // Each recovery info for the room becomes one MsgInfo holding its message ID, key, sender
        // hashes, type and timestamp.
        val controlInfo = SelrofenConvo.getRecoveryInfos(convo.vGroupID).let { recoveryInfo ->
            MessageProto.MessageBody.Control.StateRecoveryResponse.newBuilder().apply {
                recoveryInfo.forEach { info ->
                    Timber.d("Adding ${convo.vGroupID} recovery message ${info.messageID} to backup")
                    addResponses(
                        MessageProto.MessageBody.Control.StateRecoveryResponse.MsgInfo.newBuilder()
                            .setMsgid(info.messageID)
                            .setKey(ByteString.copyFrom(info.messageKey))
                            .setSenderUser(info.senderUserIDHash)
                            .setSenderApp(info.senderAppIDHash)
                            .setType(info.msgType)
                            .setTimestamp(info.timestamp)
                            .build()
                    )
                }
            }
        }.build()

        // Every user in the convo is listed with their master flag. A public key is added only
        // when the user has a transitiveKey.
        val activeMembers = mutableListOf<MessageProto.MessageBody.Control.RoomMember>().apply {
            convo.allUsers.forEach {
                it.user.also { u ->
                    Timber.d("Adding ${convo.vGroupID} user ${u.userAlias} to backup")
                    add(
                        MessageProto.MessageBody.Control.RoomMember.newBuilder()
                            .setIdhash(u.serverIdHash)
                            .setName(u.userAlias)
                            .setMaster(it.isMaster)
                            .apply {
                                if (it.transitiveKey != null) {
                                    setPubkey(ByteString.copyFrom(it.transitiveKey))
                                }
                            }
                            .build()
                    )
                }
            }
        }

        val settings = MessageProto.MessageBody.Control.Settings.newBuilder()
            .setTitle(convo.name)
            .setDesc(convo.description)
            .setTtl(convo.ttl)
            .setBor(convo.burnOnRead)
            .build()

        // blockingGet blocks the calling thread. Any error is turned into null, so the room is
        // still backed up, just without file vault info.
        val fileVaultPair = try {
            SelrofenCore.coreContext.fileVaultManager.getFileVault(convo.vGroupID)
                .blockingGet()
        } catch (e: Exception) {
            null
        }

        val state = MessageProto.MessageBody.Control.State.newBuilder()
            .addAllActiveMembers(activeMembers)
            .setSettings(settings)
            .apply {
                // Vault info is written only when both the info and the vault itself are present.
                if (fileVaultPair?.fileVaultInfo != null && fileVaultPair.fileVault != null) {
                    setFileVaultInfo(fileVaultPair.fileVaultInfo)
                }
            }
            .build()

        val messages = generateMessageBackup(convo, syncMessages)

        return ConvoBackupProto.ConvoBackup.RoomInfo.newBuilder()
            .setVGroupID(convo.vGroupID)
            .setState(state)
            .setControlInfo(controlInfo)
            .addAllMessages(messages)
            .setLastReadTimeStamp(convo.lastMessageReadTimestamp)
            .setLastUpdateTimestamp(convo.lastUpdateTimestamp)
            .apply {
                if (convo.privatePropertiesPayload != null) {
                    setPrivateProperties(
                        ConvoPrivatePropertiesProto.ConvoPrivateProperties.parseFrom(
                            convo.privatePropertiesPayload
                        )
                    )
                }
            }
            .build()
    }

    /**
     * Returns the messages that pass the filter, in their processed order. A message that fails to
     * serialize is logged and left out, without stopping the rest.
     */
    private fun generateMessageBackup(
        convo: SelrofenConvoInterface,
        syncMessages: Boolean
    ): MutableList<ConvoBackupProto.ConvoBackup.Message> {
        val messageBackup =
            mutableListOf<ConvoBackupProto.ConvoBackup.Message>()

        // This info is used both to pick the single message when syncMessages is false and to
        // attach key data to control messages below.
        val controlRecoveryInfo =
            SelrofenConvo.getLastControlMessageInfo(convo.vGroupID)

        // When syncMessages is set, retrieve all messages
        // otherwise just grab the control message.
        val messages = if (syncMessages) {
            // The repository's order is reversed before filtering.
            val allMessages =
                messageRepository.getMessages(convo.vGroupID).toList().blockingGet()
            allMessages.reversed()
        } else if (controlRecoveryInfo != null) {
            // The lookup yields an empty list when the stored value is null, so a missing control
            // message adds nothing.
            listOfNotNull(
                messageRepository.getMessage(controlRecoveryInfo.messageID)
                    .blockingGet().value?.run {
                        this
                    }
            )
        } else {
            emptyList()
        }

        messages.forEach {
            // True only when the message has a server ID equal to the last control message's ID. A
            // null srvMsgID never matches.
            val isCurrentRecoveryControl =
                it.srvMsgID != null && controlRecoveryInfo?.messageID == it.srvMsgID
            // A message is kept only if it was sent, has a non-empty payload and a sender, and is
            // not one of the four excluded room control types. The current recovery control
            // message is also dropped when it has no cached key.
            if (it.sentState == SelrofenMessage.SentState.SENT &&
                it.messagePayload != null && it.messagePayload.isNotEmpty() && it.sender != null &&
                it.messageType != SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_ROOMWTF &&
                it.messageType != SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_ROOM_KEY_RECOVERY_REQUEST &&
                it.messageType != SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_ROOMTITF &&
                it.messageType != SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_ROOM_KEY_RECOVERY_RESPONSE &&
                !(isCurrentRecoveryControl && it.cachedKey == null)
            ) {
                // The try is per message, so one failure skips only that message.
                try {
                    Timber.d("Adding ${it.messageType.value} message ${it.srvMsgID} to convo backup")
                    val message = ConvoBackupProto.ConvoBackup.Message.newBuilder()
                        .setIdentifier(it.srvMsgID)
                        .setUserSender(ByteString.copyFrom(it.sender.serverIdHash.toByteArray()))
                        .setMessageType(it.messageType.value)
                        .setTimestamp(it.fullTimestampMicros())
                        .setContent(ByteString.copyFrom(it.messagePayload))
                        .setExpiration(it.expirationTime)
                        .setBor(it.burnOnReadTTL)
                        .setIsStarred(it.isStarred)
                        .apply {
                            if (it.readReceiptStatus == SelrofenMessage.ReadReceiptStatus.READ) {
                                setReadReceiptStatus(MessageProto.MessageBody.ReadReceiptStatusMessage.ReadReceiptStatus.READ.ordinal)
                            }
                            // Only non-negative read timestamps are written; any negative value
                            // leaves the field unset.
                            if (it.readReceiptReadTimestamp >= 0) {
                                setReadTimestamp(it.readReceiptReadTimestamp)
                            }
                            // Every control-class message gets the key and app sender of the last
                            // control message, and currentControl tells the current one apart. If
                            // controlRecoveryInfo is null, the !! throws, and the catch skips just
                            // that message.
                            if (it.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_CONTROL) {
                                setControlInfo(
                                    ConvoBackupProto.ConvoBackup.Message.ControlInfo.newBuilder()
                                        .setMessageKey(ByteString.copyFrom(controlRecoveryInfo!!.messageKey))
                                        .setAppSenderId(
                                            ByteString.copyFrom(
                                                controlRecoveryInfo.senderAppIDHash.toByteArray()
                                            )
                                        )
                                        .setCurrentControl(isCurrentRecoveryControl)
                                        .build()
                                ).also {
                                    if (isCurrentRecoveryControl) {
                                        Timber.d("Added recovery control message info to backup")
                                    }
                                }
                            }
                        }
                        .build()

                    messageBackup.add(message)
                } catch (e: Exception) {
                    Timber.e("Unable to add message to backup")
                    Timber.e(e)
                }
            } else {
                // The skip log uses msgTypeString, while the add log above uses value.
                Timber.d("Ignoring ${it.messageType.msgTypeString} message")
            }
        }

        return messageBackup
    }

    /**
     * The Single fails with an exception when there is no session, the key import fails, key
     * generation fails, the context cannot be built or the fingerprint is empty. Otherwise it
     * emits the fingerprint once the server accepts the upload.
     */
    override fun pushVerificationData(newDeviceVerificationKey: ByteArray): Single<String> =
        Single.create { emitter ->
            Timber.i("Generating device verification data")
            // Check if we're logged in
            sessionManager.activeSession ?: run {
                emitter.onError(Exception("User is not logged in"))
                return@create
            }

            // Import new device verification key
            remoteVerificationKey = CryptoEngine.importEcKey(newDeviceVerificationKey, false)
            if (remoteVerificationKey == null) {
                emitter.onError(Exception("Unable to import new device key"))
                return@create
            }

            val localKey = keyGenerator.generateRandomECKey(ECCurve.p521())
                ?: run {
                    emitter.onError(Exception("Unable to generate verification key"))
                    return@create
                }

            // The fresh key pair is wrapped with AES-256-GCM and stored for the fingerprint and
            // the outgoing public key.
            verificationContext = ECDHCipherContext.fromComponents(localKey, Cipher.aes256Gcm())
            if (verificationContext == null) {
                emitter.onError(Exception("Unable to generate verification context"))
                return@create
            }

            // The fingerprint is derived from the local verification key and the remote key. A
            // null or empty result counts as failure.
            val verificationFingerprint = generateDeviceSyncFingerprint(
                verificationContext!!.localKey,
                remoteVerificationKey!!
            )?.takeIf {
                it.isNotEmpty()
            } ?: run {
                emitter.onError(Exception("Unable to generate fingerprint"))
                return@create
            }

            Timber.d("Generating push device request")
            // The public key is Base32 encoded, and the bytes of that text are sent, not the raw
            // key bytes.
            val deviceData =
                DeviceToDeviceProto.DeviceToDevice.PushDeviceSyncVerify.newBuilder()
                    .setPrimaryDevicePubkey(ByteString.copyFrom(Base32Utils.toBase32String(verificationContext!!.localKey.pubData).toByteArray()))
                    .build()

            // hasMore is false because this verify message is sent alone, with no backup part.
            val deviceToDevice = DeviceToDeviceProto.DeviceToDevice.newBuilder()
                .setSendTimestamp(appClock.currentTime)
                .setVerify(deviceData)
                .setHasMore(false)
                .build()

            val request = PushNewDeviceRequest(Base64Utils.toBase64String(deviceToDevice.toByteArray()), null)

            Timber.i("Sending new device data to the server")
            // The network call is subscribed inside create, and its callbacks are moved to the IO
            // scheduler before they complete the emitter.
            networkClient.selrofenRestAPI.pushNewDevice(request)
                .observeOn(Schedulers.io())
                .subscribe(
                    {
                        Timber.i("Finished sending verification data to the server")
                        // The fingerprint is emitted as Base32 text only after the upload
                        // succeeds. Network errors go to onError instead.
                        emitter.onSuccess(Base32Utils.toBase32String(verificationFingerprint))
                    },
                    {
                        logNetworkError(it)
                        emitter.onError(it)
                    }
                )
        }

    /**
     * The result never errors. Request-building failures and network failures both emit false, and
     * only a completed upload emits true.
     */
    override fun pushNewDeviceData(
        newDeviceKey: String?,
        supportsContentSync: Boolean,
        syncMessages: Boolean
    ): Single<Boolean> = Single.create { emitter ->
        Timber.d("Sending new device data to the server")
        val request =
            generatePushDeviceRequest(newDeviceKey, supportsContentSync, syncMessages)
                ?: run {
                    Timber.d("Unable to generate push device request")
                    emitter.onSuccess(false)
                    return@create
                }

        networkClient.selrofenRestAPI.pushNewDevice(request)
            .observeOn(Schedulers.io())
            .subscribe(
                {
                    Timber.i("Finished sending new device data to the server")
                    emitter.onSuccess(true)
                },
                {
                    logNetworkError(it)
                    // The network error is logged, then reported as false instead of through
                    // onError, unlike in pushVerificationData.
                    emitter.onSuccess(false)
                }
            )
    }
}
