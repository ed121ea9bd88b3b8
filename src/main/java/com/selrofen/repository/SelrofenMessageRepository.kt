/*
 * Reads and updates stored messages for the MessageRepository interface, backed by the database
 * from SelrofenDBAdapter, and decrypts incoming message payloads. Each lookup builds a WHERE
 * clause and a matching argument array and hands both to queryDatabase. That query selects only
 * _id and messageClass, loads each row as a SelrofenInbox or SelrofenOutbox, and emits only
 * messages with a non-empty payload; countQueryDatabase counts matching rows without loading them.
 * The mark-read methods build on one another: markAllConvosRead asks getLatestMessage per
 * conversation and calls markMessageRead, which runs markAllMessagesRead and
 * getMentionMessagesCount and then saves the conversation through ConvoRepository. unlockMessage
 * turns an inbox's unlock payload into a DecodeContext, using either a cached key or a local key
 * pair chosen by the key ID in the packet.
 */
package com.selrofen.repository

import com.lanbetro.SelrofenCore
import com.lanbetro.config.SelrofenConfig
import com.lanbetro.interfaces.SelrofenMessageInterface
import com.lanbetro.repository.ConvoRepository
import com.lanbetro.selrofen.SelrofenDBAdapter
import com.lanbetro.selrofen.SelrofenInbox
import com.lanbetro.selrofen.SelrofenMessage
import com.lanbetro.selrofen.SelrofenMessage.ReadReceiptStatus
import com.lanbetro.selrofen.SelrofenMessage.ReadState
import com.lanbetro.selrofen.SelrofenMessage.SentState
import com.lanbetro.selrofen.SelrofenMsgClass
import com.lanbetro.selrofen.SelrofenMsgType
import com.lanbetro.selrofen.SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_MESSAGEATTRIBUTEMESSAGE
import com.lanbetro.selrofen.SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_ROOMTITF
import com.lanbetro.selrofen.SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_ROOMWTF
import com.lanbetro.selrofen.SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_ROOM_KEY_RECOVERY_REQUEST
import com.lanbetro.selrofen.SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_ROOM_KEY_RECOVERY_RESPONSE
import com.lanbetro.selrofen.SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_SYNCDELETEMESSAGE
import com.lanbetro.selrofen.SelrofenMsgType.SELROFEN_MSGTYPE_EDIT_MESSAGE
import com.lanbetro.selrofen.SelrofenMsgType.SELROFEN_MSGTYPE_REACTION_MESSAGE
import com.lanbetro.selrofen.SelrofenOutbox
import com.selrofen.crypto.CipherKey
import com.selrofen.crypto.DecodeError
import com.selrofen.crypto.PacketSignatureStatus
import com.selrofen.crypto.Payload
import com.selrofen.proto.MessageProto
import com.selrofen.sdk.decipherLocal
import com.selrofen.sdk.ecKeyFromValues
import com.selrofen.session.Session
import com.selrofen.util.generateIdentities
import com.selrofen.util.logKeyPairError
import com.selrofen.util.Optional

import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single

import java.util.concurrent.TimeUnit

import net.zetetic.database.sqlcipher.SQLiteDatabase

import timber.log.Timber

/**
 * Holds no state besides the ConvoRepository, which markMessageRead, markErrorMessageRead and
 * markAllConvosRead use to fetch, change and store conversations.
 */
class SelrofenMessageRepository(private val convoRepository: ConvoRepository) : MessageRepository {

    /**
     * Fetched from SelrofenDBAdapter on every access rather than kept, so each query runs against
     * whatever database the adapter returns at that moment.
     */
    private val database: SQLiteDatabase
        get() = SelrofenDBAdapter.getDatabase()

    /**
     * Failures before any key lookup return a MessageUnlockResult with no fields set. Later
     * failures set missingKey, decryptionError, keyID, keyIsFallback or debugMessage so a caller
     * can tell a missing key from an undecodable payload. Success sets only context.
     */
    override fun unlockMessage(
        session: Session,
        inbox: SelrofenInbox,
    ): MessageRepository.MessageUnlockResult {
        Timber.d("Attempting to unlock message: ${inbox.srvMsgID}")
        // Start time for the duration logged on either success path.
        val start = System.currentTimeMillis()
        val payload = inbox.unlockPayload
        // A null or empty payload ends here with a bare result and no error flags.
        if (payload == null || payload.size == 0) {
            Timber.e("Unable to decrypt message, missing unlock payload")
            return MessageRepository.MessageUnlockResult()
        }

        if (inbox.sender == null || inbox.senderApp == null) {
            Timber.e("Unable to decrypt message, missing sender data")
            return MessageRepository.MessageUnlockResult()
        }

        // The identity chain built from sender and sender app is passed to both parse calls below;
        // without it nothing is parsed.
        val chain = session.cryptoContext.generateIdentities(inbox.sender, inbox.senderApp!!)
        if (chain == null) {
            Timber.e("Unable to decrypt message, could not generate identity chain")
            return MessageRepository.MessageUnlockResult()
        }

        // True when the inbox has no cached key. The full parse is then used, and the key ID in
        // the packet's key exchange picks a local key pair. Otherwise the packet is parsed without
        // decoding and the cached key decrypts it.
        val identifierPacket = inbox.cachedKey == null
        // Pull the key ID from the packet when needed and try to fetch the local private key data
        val result = if (identifierPacket) {
            session.cryptoContext.parsePacket(payload, chain)
        } else {
            session.cryptoContext.parsePacketNoDecode(payload, chain)
        }
        // A packet goes on only with E_SUCCESS and a valid signature. Any other status, or a
        // missing parse result, returns an empty result, so nothing below runs on a packet whose
        // signature did not check out.
        if (result == null || result.parseResult == null || result.parseResult!!.err != DecodeError.E_SUCCESS || result.parseResult!!.signatureStatus != PacketSignatureStatus.PACKET_SIGNATURE_VALID) {
            Timber.e("Unable to parse message payload: Err: ${result?.parseResult?.err}")
            return MessageRepository.MessageUnlockResult()
        }

        // If using a cached key, fallback to that to avoid trying to recover the original decryption key
        if (!identifierPacket) {
            // Rebuilds the key from the inbox's cached bytes; a failure here is reported as
            // missingKey, not as decryptionError.
            val payloadKey = CipherKey.fromBuffer(inbox.cachedKey)
            if (payloadKey == null) {
                Timber.e("Unable to decrypt message, could not generate outbox key data")
                return MessageRepository.MessageUnlockResult(missingKey = true)
            }

            // Decrypts the packet's encrypted payload directly with the cached key. A failure is
            // reported only as decryptionError, and no key pair is consumed on this path.
            val decodedPayload = Payload.fromCiphertext(result.parseResult!!.encPayload, payloadKey)
            if (decodedPayload == null) {
                Timber.e("Unable to decrypt message, could not decrypt payload")
                return MessageRepository.MessageUnlockResult(decryptionError = true)
            }

            // Built from the decrypted payload's meta: the channel tag bytes become vGroupID as
            // UTF-8, and ttl and bor are widened to Long. The !! assertions throw if any of these
            // meta fields is absent, instead of returning a result.
            val decodeContext = MessageRepository.DecodeContext(
                key = payloadKey!!.serialize(),
                vGroupID = decodedPayload.meta.channelTag!!.toString(Charsets.UTF_8),
                type = decodedPayload.meta.contentType!!,
                ttl = decodedPayload.meta.ephemeralitySettings!!.ttl.toLong(),
                bor = decodedPayload.meta.ephemeralitySettings!!.bor.toLong(),
                payload = decodedPayload.body!!,
            )

            val end = System.currentTimeMillis()
            Timber.d("Unlocked message in ${end - start}ms")
            return MessageRepository.MessageUnlockResult(context = decodeContext)
        }

        // Reached only without a cached key. The key ID comes from the parsed packet's key
        // exchange and picks which stored key pair decrypts it.
        var localKeyID = result.parseResult!!.keyExchange.keyId.toLong()

        // A negative ID can match no key pair, so both flags are set and the ID is returned for
        // the caller to report.
        if (localKeyID < 0) {
            Timber.e("Unable to decrypt message, invalid key ID: $localKeyID")
            return MessageRepository.MessageUnlockResult(missingKey = true, decryptionError = true, keyID = localKeyID)
        }

        // A missing key pair is logged through logKeyPairError with only the first of its three
        // trailing flags set, and that text is returned as debugMessage.
        val localKey = session.keyPairRepository.getKeyPairWithIdentifier(localKeyID)
        if (localKey == null) {
            val error =
                logKeyPairError(session, inbox.srvMsgID, inbox.sender, inbox.senderApp!!, identifierPacket, localKeyID, localKey, true, false, false)
            return MessageRepository.MessageUnlockResult(missingKey = true, decryptionError = true, keyID = localKeyID, debugMessage = error)
        }
        var decodeError: String? = null
        // An expired key that is not a fallback is only logged and decryption goes on with it. The
        // logged text becomes debugMessage if decodePacket later fails, and is dropped on success.
        if (localKey.isExpired && !localKey.fallback) {
            decodeError = logKeyPairError(
                session,
                inbox.srvMsgID,
                inbox.sender,
                inbox.senderApp!!,
                identifierPacket,
                localKeyID,
                localKey,
                false,
                true,
                false,
            )
        }

        // The private key is stored encrypted and is deciphered locally before use. On failure the
        // key pair is consumed with true and the third logKeyPairError flag is set.
        val privateKeyData = session.cryptoContext.decipherLocal(localKey.privateKeyEncrypted!!)
        if (privateKeyData == null) {
            Timber.e("Unable to decrypt message, could not decrypt key data")
            session.keyPairFactory.consumeKeyPair(localKey, true)
            decodeError =
                logKeyPairError(
                    session,
                    inbox.srvMsgID,
                    inbox.sender,
                    inbox.senderApp!!,
                    identifierPacket,
                    localKeyID,
                    localKey,
                    false,
                    false,
                    true,
                )
            return MessageRepository.MessageUnlockResult(missingKey = true, decryptionError = true, keyID = localKeyID, debugMessage = decodeError)
        }

        // Builds the EC private key from the deciphered values; a failure is handled the same way
        // as a failed decipher.
        val key = ecKeyFromValues(privateKeyData, true)
        if (key == null) {
            Timber.e("Unable to decrypt message, could not generate key data")
            session.keyPairFactory.consumeKeyPair(localKey, true)
            decodeError =
                logKeyPairError(
                    session,
                    inbox.srvMsgID,
                    inbox.sender,
                    inbox.senderApp!!,
                    identifierPacket,
                    localKeyID,
                    localKey,
                    false,
                    false,
                    true,
                )
            return MessageRepository.MessageUnlockResult(missingKey = true, decryptionError = true, keyID = localKeyID, debugMessage = decodeError)
        }

        // Decodes the already parsed packet with the local key. Any failure consumes the key pair
        // with true, and nothing retries with another key.
        val decodedResult = session.cryptoContext.decodePacket(result, key)
        if (decodedResult == null || decodedResult.err != DecodeError.E_SUCCESS) {
            // Discard the key as it cannot be used
            session.keyPairFactory.consumeKeyPair(localKey, true)
            // Kept so the caller learns whether the key that failed was a fallback key.
            val fallbackKey = localKey.fallback
            // Only a null result logs a new message. A non-null error code keeps the expiry
            // message from above as debugMessage, or null when the key had not expired.
            if (decodedResult == null) {
                decodeError =
                    logKeyPairError(
                        session,
                        inbox.srvMsgID,
                        inbox.sender,
                        inbox.senderApp!!,
                        identifierPacket,
                        localKeyID,
                        localKey,
                        false,
                        false,
                        true,
                    )
            }

            Timber.e("Unable to decrypt payload. Err: ${decodedResult?.err?.swigValue()}")
            return MessageRepository.MessageUnlockResult(decryptionError = true, keyID = localKeyID, keyIsFallback = fallbackKey, debugMessage = decodeError)
        }

        // On success the key pair is consumed with false, while every failure after the lookup
        // passes true.
        session.keyPairFactory.consumeKeyPair(localKey, false)

        // Same shape as the cached-key path, but the key is the payload key taken from the decoded
        // result rather than one stored on the inbox.
        val decodeContext = MessageRepository.DecodeContext(
            key = decodedResult.payloadKey.serialize(),
            vGroupID = decodedResult.decryptedPayload.meta.channelTag.toString(Charsets.UTF_8),
            type = decodedResult.decryptedPayload.meta?.contentType!!,
            ttl = decodedResult.decryptedPayload.meta?.ephemeralitySettings?.ttl?.toLong()!!,
            bor = decodedResult.decryptedPayload.meta?.ephemeralitySettings?.bor?.toLong()!!,
            payload = decodedResult.decryptedPayload.body!!,
        )

        val end = System.currentTimeMillis()
        Timber.d("Unlocked message in ${end - start}ms")
        return MessageRepository.MessageUnlockResult(context = decodeContext)
    }

    /**
     * Looks up by row _id. first(Optional()) yields an empty Optional when no row matches or the
     * row was skipped for having no payload.
     */
    override fun getMessage(id: Int): Single<Optional<SelrofenMessageInterface>> {
        return queryDatabase(
            whereClaus = "_id = ?",
            whereArgs = arrayOf(id.toString()),
        ).map { message -> Optional(message) }
            .first(Optional())
    }

    /**
     * Same as the Int overload but matches the messageID column.
     */
    override fun getMessage(id: String): Single<Optional<SelrofenMessageInterface>> {
        return queryDatabase(
            whereClaus = "messageID = ?",
            whereArgs = arrayOf(id),
        ).map { message -> Optional(message) }
            .first(Optional())
    }

    /**
     * Returns matches newest first, limited to text and location messages, plus file-share
     * messages when includeFiles is set. An empty vGroupID or query drops that condition instead
     * of matching empty text.
     */
    override fun searchMessages(
        vGroupID: String?,
        query: String,
        starredOnly: Boolean,
        includeFiles: Boolean,
    ): Flowable<SelrofenMessageInterface> {
        val expression = StringBuilder()
        if (!vGroupID.isNullOrEmpty()) {
            expression.append("vGroupID = ? AND ")
        }
        if (query.isNotEmpty()) {
            expression.append("cachedText LIKE ? AND ")
        }
        // Only rows with a stored payload are searched. queryDatabase drops empty payloads as
        // well, because IS NOT NULL still lets an empty one through.
        expression.append("messagePayload IS NOT NULL AND ")
        expression.append("(messageType = ?")
        if (includeFiles) {
            expression.append("OR messageType = ?")
        }
        expression.append("OR messageType = ?)")
        if (starredOnly) {
            expression.append(" AND isStarred = ?")
        }

        // Arguments are appended under the same conditions and in the same order as their
        // placeholders. Adding a condition in only one of the two places would bind values to the
        // wrong columns.
        val args = mutableListOf<String>()
        if (!vGroupID.isNullOrEmpty()) {
            args.add(vGroupID)
        }
        if (query.isNotEmpty()) {
            // Wrapped in % for a substring match. Any % or _ in the user's text still acts as a
            // LIKE wildcard.
            args.add("%$query%")
        }
        args.add(SelrofenMsgType.SELROFEN_MSGTYPE_TXT.msgTypeString)
        if (includeFiles) {
            args.add(SelrofenMsgType.SELROFEN_MSGTYPE_FILESHAREMESSAGE.msgTypeString)
        }
        args.add(SelrofenMsgType.SELROFEN_MSGTYPE_LOCATION_MESSAGE.msgTypeString)
        if (starredOnly) {
            // isStarred is compared with "1".
            args.add("1")
        }

        return queryDatabase(
            whereClaus = expression.toString(),
            whereArgs = args.toTypedArray(),
        )
    }

    /**
     * Unlike searchMessages, the LIKE test is always applied. An empty query becomes "%%", which
     * matches any non-null cachedText but still excludes rows whose cachedText is NULL.
     */
    override fun searchFileMessages(
        vGroupID: String?,
        query: String,
        starredOnly: Boolean,
    ): Flowable<SelrofenMessageInterface> {
        val expression = StringBuilder()
        if (!vGroupID.isNullOrEmpty()) {
            expression.append("vGroupID = ? AND ")
        }
        expression.append("cachedText LIKE ? ")
        expression.append("AND messagePayload IS NOT NULL ")
        expression.append("AND messageType = ?")
        if (starredOnly) {
            expression.append(" AND isStarred = ?")
        }

        val args = mutableListOf<String>()
        if (!vGroupID.isNullOrEmpty()) {
            args.add(vGroupID)
        }
        args.add("%$query%")
        args.add(SelrofenMsgType.SELROFEN_MSGTYPE_FILESHAREMESSAGE.msgTypeString)
        if (starredOnly) {
            args.add("1")
        }

        return queryDatabase(
            whereClaus = expression.toString(),
            whereArgs = args.toTypedArray(),
        )
    }

    override fun getMessages(vGroupID: String?): Flowable<SelrofenMessageInterface> {
        // Null returns every message in the table. An empty string, unlike in the other overloads,
        // filters on vGroupID = "" and matches only rows stored with that value.
        if (vGroupID == null) {
            return queryDatabase()
        }

        return queryDatabase(
            whereClaus = "vGroupID = ?",
            whereArgs = arrayOf(vGroupID),
        )
    }

    /**
     * Returns all messages of one type with a payload, newest first; an empty vGroupID searches
     * every conversation.
     */
    override fun getMessages(
        vGroupID: String?,
        type: SelrofenMsgType,
    ): Flowable<SelrofenMessageInterface> {
        val expression = StringBuilder()
        if (!vGroupID.isNullOrEmpty()) {
            expression.append("vGroupID = ? AND ")
        }
        expression.append("messageType = ? ")
        expression.append("AND messagePayload IS NOT NULL")

        val args = mutableListOf<String>()
        if (!vGroupID.isNullOrEmpty()) {
            args.add(vGroupID)
        }
        args.add(type.msgTypeString)

        return queryDatabase(
            whereClaus = expression.toString(),
            whereArgs = args.toTypedArray(),
        )
    }

    /**
     * count and offset are appended to the sort string because the query places it after ORDER BY.
     * For example, count 20 and offset 40 return the 41st to 60th rows, newest first. The limit
     * applies in SQL before the payload check, so a page can hold fewer than count messages.
     */
    override fun getMessages(
        vGroupID: String?,
        type: SelrofenMsgType,
        count: Int,
        offset: Int,
    ): Flowable<SelrofenMessageInterface> {
        val expression = StringBuilder()
        if (!vGroupID.isNullOrEmpty()) {
            expression.append("vGroupID = ? AND ")
        }
        expression.append("messageType = ? ")
        expression.append("AND messagePayload IS NOT NULL")

        val args = mutableListOf<String>()
        if (!vGroupID.isNullOrEmpty()) {
            args.add(vGroupID)
        }
        args.add(type.msgTypeString)

        return queryDatabase(
            whereClaus = expression.toString(),
            whereArgs = args.toTypedArray(),
            sort = "timestamp DESC, timestampUsec DESC LIMIT $count OFFSET $offset",
        )
    }

    /**
     * Pages through user-visible messages by excluding the eight control, edit and reaction types
     * listed below. Paging works as in the typed overload.
     */
    override fun getMessages(
        vGroupID: String?,
        count: Int,
        offset: Int,
    ): Flowable<SelrofenMessageInterface> {
        val expression = StringBuilder()
        if (!vGroupID.isNullOrEmpty()) {
            expression.append("vGroupID = ? AND ")
        }
        expression.append("messageType != ? ")
        expression.append("AND messageType != ? ")
        expression.append("AND messageType != ? ")
        expression.append("AND messageType != ? ")
        expression.append("AND messageType != ? ")
        expression.append("AND messageType != ? ")
        expression.append("AND messageType != ? ")
        expression.append("AND messageType != ? ")
        expression.append("AND messagePayload IS NOT NULL")

        val args = mutableListOf<String>()
        if (!vGroupID.isNullOrEmpty()) {
            args.add(vGroupID)
        }
        // One argument for each of the eight != placeholders, in any order, since all eight are
        // joined by AND.
        args.add(SELROFEN_MSGTYPE_CTRL_ROOMWTF.msgTypeString)
        args.add(SELROFEN_MSGTYPE_CTRL_ROOM_KEY_RECOVERY_REQUEST.msgTypeString)
        args.add(SELROFEN_MSGTYPE_CTRL_ROOMTITF.msgTypeString)
        args.add(SELROFEN_MSGTYPE_CTRL_ROOM_KEY_RECOVERY_RESPONSE.msgTypeString)
        args.add(SELROFEN_MSGTYPE_CTRL_SYNCDELETEMESSAGE.msgTypeString)
        args.add(SELROFEN_MSGTYPE_CTRL_MESSAGEATTRIBUTEMESSAGE.msgTypeString)
        args.add(SELROFEN_MSGTYPE_EDIT_MESSAGE.msgTypeString)
        args.add(SELROFEN_MSGTYPE_REACTION_MESSAGE.msgTypeString)

        return queryDatabase(
            whereClaus = expression.toString(),
            whereArgs = args.toTypedArray(),
            sort = "timestamp DESC, timestampUsec DESC LIMIT $count OFFSET $offset",
        )
    }

    /**
     * With three types the clause reads vGroupID = ? AND (messageType = ? OR messageType = ? OR
     * messageType = ?) AND messagePayload IS NOT NULL. An empty array would leave the parenthesis
     * unopened, so it returns an empty Flowable first.
     */
    override fun getMessagesByType(
        vGroupID: String,
        types: Array<SelrofenMsgType>,
        count: Int,
        offset: Int,
    ): Flowable<SelrofenMessageInterface> {
        if (types.isEmpty()) {
            return Flowable.empty()
        }

        val query = StringBuilder()
        query.append("vGroupID = ?")
        for (c in types.indices) {
            if (c == 0) {
                query.append(" AND (messageType = ?")
            } else {
                query.append(" OR messageType = ?")
            }
        }
        query.append(") AND messagePayload IS NOT NULL")

        val args = mutableListOf<String>()
        args.add(vGroupID)
        args.addAll(types.map { it.msgTypeString })

        var sort = "timestamp DESC, timestampUsec DESC"
        // A negative count or offset leaves out LIMIT entirely and returns the whole group.
        if (count >= 0 && offset >= 0) {
            sort += " LIMIT $count OFFSET $offset"
        }

        return queryDatabase(
            whereClaus = query.toString(),
            whereArgs = args.toTypedArray(),
            sort = sort,
        )
    }

    /**
     * Returns text messages flagged isUserMentioned, paged newest first. readState is stored as
     * the ReadState ordinal, so UNREAD is matched by its ordinal string.
     */
    override fun getMentionMessages(
        vGroupID: String?,
        count: Int,
        offset: Int,
        unreadOnly: Boolean,
    ): Flowable<SelrofenMessageInterface> {
        val expression = StringBuilder()
        if (!vGroupID.isNullOrEmpty()) {
            expression.append("vGroupID = ? AND ")
        }
        if (unreadOnly) {
            expression.append("readState == ? AND ")
        }
        expression.append("messageType == ? AND ")
        expression.append("isUserMentioned = 1")

        val args = mutableListOf<String>()
        if (!vGroupID.isNullOrEmpty()) {
            args.add(vGroupID)
        }
        if (unreadOnly) {
            args.add(ReadState.UNREAD.ordinal.toString())
        }
        args.add(SelrofenMsgType.SELROFEN_MSGTYPE_TXT.msgTypeString)

        return queryDatabase(
            whereClaus = expression.toString(),
            whereArgs = args.toTypedArray(),
            sort = "timestamp DESC, timestampUsec DESC LIMIT $count OFFSET $offset",
        )
    }

    /**
     * Counts the same rows as getMentionMessages without paging. It goes through
     * countQueryDatabase, which does not skip payload-less rows, so the count can exceed what
     * getMentionMessages would emit.
     */
    override fun getMentionMessagesCount(
        vGroupID: String?,
        unreadOnly: Boolean,
    ): Single<Int> {
        val expression = StringBuilder()
        if (!vGroupID.isNullOrEmpty()) {
            expression.append("vGroupID = ? AND ")
        }
        if (unreadOnly) {
            expression.append("readState == ? AND ")
        }
        expression.append("messageType == ? AND ")
        expression.append("isUserMentioned = 1")

        val args = mutableListOf<String>()
        if (!vGroupID.isNullOrEmpty()) {
            args.add(vGroupID)
        }
        if (unreadOnly) {
            args.add(ReadState.UNREAD.ordinal.toString())
        }
        args.add(SelrofenMsgType.SELROFEN_MSGTYPE_TXT.msgTypeString)

        return countQueryDatabase(
            whereClaus = expression.toString(),
            whereArgs = args.toTypedArray(),
            sort = "timestamp DESC, timestampUsec DESC",
        )
    }

    /**
     * timestamp is inclusive, and the same eight types are excluded as in the paged getMessages.
     * There is no limit, and results come newest first.
     */
    override fun getNewMessages(
        vGroupID: String?,
        timestamp: Long,
    ): Flowable<SelrofenMessageInterface> {
        val expression = StringBuilder()
        if (!vGroupID.isNullOrEmpty()) {
            expression.append("vGroupID = ? AND ")
        }
        expression.append("timestamp >= ? ")
        expression.append("AND messageType != ? ")
        expression.append("AND messageType != ? ")
        expression.append("AND messageType != ? ")
        expression.append("AND messageType != ? ")
        expression.append("AND messageType != ? ")
        expression.append("AND messageType != ? ")
        expression.append("AND messageType != ? ")
        expression.append("AND messageType != ? ")
        expression.append("AND messagePayload IS NOT NULL")

        val args = mutableListOf<String>()
        if (!vGroupID.isNullOrEmpty()) {
            args.add(vGroupID)
        }
        args.add(timestamp.toString())
        args.add(SELROFEN_MSGTYPE_CTRL_ROOMWTF.msgTypeString)
        args.add(SELROFEN_MSGTYPE_CTRL_ROOM_KEY_RECOVERY_REQUEST.msgTypeString)
        args.add(SELROFEN_MSGTYPE_CTRL_ROOMTITF.msgTypeString)
        args.add(SELROFEN_MSGTYPE_CTRL_ROOM_KEY_RECOVERY_RESPONSE.msgTypeString)
        args.add(SELROFEN_MSGTYPE_CTRL_SYNCDELETEMESSAGE.msgTypeString)
        args.add(SELROFEN_MSGTYPE_CTRL_MESSAGEATTRIBUTEMESSAGE.msgTypeString)
        args.add(SELROFEN_MSGTYPE_EDIT_MESSAGE.msgTypeString)
        args.add(SELROFEN_MSGTYPE_REACTION_MESSAGE.msgTypeString)

        return queryDatabase(
            whereClaus = expression.toString(),
            whereArgs = args.toTypedArray(),
        )
    }

    /**
     * Emits retryable unsent messages oldest first, with timestampUsec breaking ties between
     * messages in the same second.
     */
    override fun getUnsentRetryableMessages(): Flowable<SelrofenMessageInterface> {
        val expression = StringBuilder()
        expression.append("sentState == ?")

        val args = mutableListOf<String>()
        args.add(SelrofenMessage.SentState.UNSENT_RETRYABLE.id.toString())

        return queryDatabase(
            whereClaus = expression.toString(),
            whereArgs = args.toTypedArray(),
            sort = "timestamp ASC, timestampUsec",
        )
    }

    /**
     * Selects unsent file-share messages in SQL, then keeps only those whose parsed body carries
     * screenshot metadata in its image metadata.
     */
    override fun getUnsentScreenshotMessages(): Flowable<SelrofenMessageInterface> {
        return queryDatabase(
            whereClaus = "messageType = ? AND sentState == ? AND messagePayload IS NOT NULL",
            whereArgs = arrayOf(
                SelrofenMsgType.SELROFEN_MSGTYPE_FILESHAREMESSAGE.msgTypeString,
                SelrofenMessage.SentState.UNSENT.id.toString(),
            ),
            sort = "timestamp ASC, timestampUsec",
        ).filter {
            // A payload that fails to parse leaves this null, and the message is dropped rather
            // than failing the stream.
            var messagePayload: MessageProto.MessageBody? = null
            try {
                messagePayload = MessageProto.MessageBody.parseFrom(it.messagePayload)
            } catch (_: Exception) {
            }
            if (messagePayload?.file == null) {
                return@filter false
            }

            messagePayload.file.hasImageMetadata() && messagePayload.file.hasImageMetadata() && messagePayload.file.imageMetadata.hasScreenshotMeta()
        }
    }

    /**
     * Matches call messages that have a callEventID. The group and event filters are appended
     * after the base clause, so arguments go type, then group, then event.
     */
    override fun getActiveCallMessages(
        vGroupID: String?,
        eventID: String?,
        allMessages: Boolean,
    ): Flowable<SelrofenMessageInterface> {
        val expression = StringBuilder()
        expression.append("messageType = ? ")
        expression.append("AND callEventID IS NOT NULL ")
        expression.append("AND messagePayload IS NOT NULL")
        if (!vGroupID.isNullOrEmpty()) {
            expression.append(" AND vGroupID == ?")
        }
        if (!eventID.isNullOrEmpty()) {
            expression.append(" AND callEventID == ?")
        }

        val args = mutableListOf<String>()
        args.add(SelrofenMsgType.SELROFEN_MSGTYPE_CALL_MESSAGE.msgTypeString)
        if (!vGroupID.isNullOrEmpty()) {
            args.add(vGroupID)
        }
        if (!eventID.isNullOrEmpty()) {
            args.add(eventID)
        }

        return queryDatabase(
            whereClaus = expression.toString(),
            whereArgs = args.toTypedArray(),
        )
    }

    /**
     * Returns how many messages were newly marked read. It returns 0 when the conversation is not
     * found or when there is nothing to do. Blocks the calling thread on two database queries.
     */
    override fun markMessageRead(
        message: SelrofenMessageInterface,
        readTime: Long,
        isLatest: Boolean,
        sendSyncEvent: Boolean,
    ): Int {
        val convo = convoRepository.get(message.vGroupId) ?: return 0

        // Skips only when this message is already read and the conversation shows no unread
        // messages. An already-read message still triggers a pass if the count is non-zero.
        if (message.readState == ReadState.READ && convo.getUnreadMessageCount() == 0) {
            // Nothing to do here!
            return 0
        }

        Timber.d("Marking message ${message.srvMsgID} as read with readTime $readTime and isLatest $isLatest")

        // Marks every unread received message in the conversation up to this message's second and
        // microsecond, and waits for all of them to be saved.
        val readCount = markAllMessagesRead(
            convo.vGroupID,
            readTime,
            message.msgTimestamp,
            message.usec,
        ).blockingGet()

        // Queried after marking, so it counts only the mentions still unread.
        val unreadMentionCount = getMentionMessagesCount(convo.vGroupID, true).blockingGet()

        Timber.d("Marked $readCount messages as read")
        // readTime is in seconds and the conversation stores microseconds, so 5 becomes 5,000,000.
        convo.setLastConvoReadTimestamp(TimeUnit.SECONDS.toMicros(readTime))
        convo.setLastMessageReadTimestamp(message.fullTimestampMicros())
        convo.setUnreadMentionMessageCount(unreadMentionCount)
        // Lowered by the number actually marked; when isLatest is set, the next step clears it
        // anyway.
        convo.setUnreadMessageCount(convo.getUnreadMessageCount() - readCount)
        convo.refreshLastUserVisibleMessage()

        if (isLatest) {
            Timber.d("Clearing unread message count because we read the latest message")
            convo.clearUnreadMessageCount()
        }

        // Updates unread count and updates read timestamp
        convoRepository.add(convo)

        // A sync event goes out only when at least one message changed.
        if (sendSyncEvent && readCount > 0) {
            Timber.i("Sending switchboard message read event")
            var recipients: ArrayList<String>? = null
            var ttl: Long? = null
            // A read receipt goes only to the sender, and only in a private chat with receipts
            // enabled and a non-bot partner. Otherwise recipients and ttl stay null and only the
            // read event is sent.
            if (convo.isPrivateChat && SelrofenConfig.areReadReceiptsEnabled() && !convo.oneToOneUser.user.isBot) {
                recipients = ArrayList()
                recipients.add(message.sender.serverIdHash)
                ttl = message.plaintextTTL
            }
            SelrofenCore.coreContext.switchboard.sendReadEvent(
                message.vGroupId,
                readTime,
                message.msgTimestamp,
                message.usec,
                recipients,
                ttl,
            )
        }
        return readCount
    }

    /**
     * Returns the conversation's unacknowledged count after the decrement, not a count of messages
     * marked. So 0 means either nothing was done or the last one was just acknowledged.
     */
    override fun markErrorMessageRead(
        message: SelrofenMessageInterface,
        readTime: Long,
    ): Int {
        val convo = convoRepository.get(message.vGroupId) ?: return 0

        // Returning here requires either that the message no longer needs acknowledgement or that
        // the conversation counter is already zero.
        if (!message.needsErrorMessageAcknowledged() || convo.unacknowledgedMessageCount == 0) {
            // Nothing to do here!
            return 0
        }

        // The message is saved before the conversation counter changes.
        message.setNeedsErrorMessageAcknowledged(false)
        message.save()

        convo.decrementUnacknowledgedMessageCount()

        // Decrements unack count
        convoRepository.add(convo)
        return convo.unacknowledgedMessageCount
    }

    /**
     * SQL narrows rows by whole-second timestamp. The filter then adds the microsecond tie-break
     * and leaves out unsupported and control classes. For timestamp 100 and usec 500, a message at
     * 100 s 400 µs or 99 s 999999 µs is marked; one at 100 s 600 µs is not.
     */
    override fun markAllMessagesRead(
        vGroupID: String,
        readTime: Long,
        timestamp: Long,
        usec: Long,
    ): Single<Int> {
        return queryDatabase(
            whereClaus = "vGroupID = ? AND messageClass = ? AND readState = ? AND timestamp <= ?",
            whereArgs = arrayOf(
                vGroupID,
                "1",
                ReadState.UNREAD.ordinal.toString(),
                timestamp.toString(),
            ),
        ).filter { selrofenMessageInterface ->
            selrofenMessageInterface.msgClass != SelrofenMsgClass.SELROFEN_MSGCLASS_UNSUPPORTED &&
                selrofenMessageInterface.msgClass != SelrofenMsgClass.SELROFEN_MSGCLASS_CONTROL &&
                (
                    selrofenMessageInterface.msgTimestamp < timestamp ||
                        selrofenMessageInterface.msgTimestamp == timestamp &&
                        selrofenMessageInterface.usec <= usec
                    )
        }.doOnEach {
            // doOnEach also sees the completion notification, whose value is null, so the ?. calls
            // skip it. Only real messages are saved, and toList counts them.
            it.value?.setReadState(ReadState.READ, readTime)
            it.value?.save()
        }.toList()
            .map { messages ->
                messages.size
            }
    }

    /**
     * The conversation list is taken from the cache when this method is called, not on subscribe.
     * Single.concat then runs the conversations one after another. Each one calls markMessageRead
     * with isLatest and sendSyncEvent set, and a conversation with no latest message contributes
     * 0.
     */
    override fun markAllConvosRead(readTime: Long): Completable {
        val convos =
            convoRepository.cache.filter { convo -> !convo.isSyncing && !convo.isHidden && (convo.unreadMessageCount > 0 || convo.unreadMentionMessageCount > 0) }
        val singles = convos.map { convo ->
            return@map getLatestMessage(convo.vGroupID).map { message ->
                if (message.value != null) {
                    markMessageRead(message.value!!, readTime, true, true)
                } else {
                    0
                }
            }
        }

        return Single.concat(singles).ignoreElements()
    }

    /**
     * Both timestamp bounds are inclusive. Rows already at READ are skipped, and only text,
     * location and file classes are updated. Returns how many messages were changed.
     */
    override fun markMessageReadReceipts(
        vGroupID: String,
        readReceiptStartTime: Long,
        readReceiptTime: Long,
        timestamp: Long,
    ): Single<Int> {
        val args = mutableListOf<String>()
        args.add(vGroupID)
        // messageClass 2 is not 1, so queryDatabase loads these rows as SelrofenOutbox.
        args.add("2")
        args.add(SentState.SENT.id.toString())
        args.add(readReceiptStartTime.toString())
        args.add(timestamp.toString())
        args.add(ReadReceiptStatus.READ.ordinal.toString())

        return queryDatabase(
            whereClaus = "vGroupID = ? AND messageClass = ? AND sentState = ? " +
                "AND timestamp >= ? AND timestamp <= ? AND readReceiptStatus != ?",
            whereArgs = args.toTypedArray(),
        ).filter { selrofenMessageInterface ->
            selrofenMessageInterface.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_TXT ||
                selrofenMessageInterface.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_LOCATION ||
                selrofenMessageInterface.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_FILE
        }
            .doOnEach { message ->
                message.value?.setReadReceiptStatus(ReadReceiptStatus.READ)
                message.value?.setReadReceiptReadTimestamp(readReceiptTime)
                message.value?.save()
            }
            .toList()
            .map { messages -> messages.size }
    }

    /**
     * limit 1 with the newest-first sort returns the newest message. Because limit counts emitted
     * messages, newer rows without a payload are passed over.
     */
    override fun getLatestMessage(vGroupID: String): Single<Optional<SelrofenMessageInterface>> {
        return queryDatabase(
            whereClaus = "vGroupID = ?",
            whereArgs = arrayOf(vGroupID),
            limit = 1,
        ).map { message -> Optional(message) }
            .first(Optional())
    }

    /**
     * When several rows share an uploadMSN, the newest one is returned.
     */
    override fun getSentMessage(uploadMSN: Long): Single<Optional<SelrofenMessageInterface>> {
        return queryDatabase(
            whereClaus = "uploadMSN = ?",
            whereArgs = arrayOf(uploadMSN.toString()),
        ).map { message -> Optional(message) }
            .first(Optional())
    }

    /**
     * Both ends are inclusive and results come in uploadMSN order. An empty range such as 5..3 has
     * first 5 and last 3 and matches no rows.
     */
    override fun getSentMessages(uploadMSNRange: LongRange): Flowable<SelrofenMessageInterface> {
        return queryDatabase(
            whereClaus = "uploadMSN >= ? AND uploadMSN <= ?",
            whereArgs = arrayOf(uploadMSNRange.first.toString(), uploadMSNRange.last.toString()),
            sort = "uploadMSN ASC",
        )
    }

    /**
     * Nothing runs until subscription, and every subscription reruns the query. BUFFER queues
     * every emitted message if the subscriber is slower. A limit of 0 or less, the default being
     * -1, means no limit.
     */
    private fun queryDatabase(
        whereClaus: String? = null,
        whereArgs: Array<String>? = null,
        sort: String = "timestamp DESC, timestampUsec DESC",
        limit: Int = -1,
    ): Flowable<SelrofenMessageInterface> {
        Timber.d("Querying database with claus: $whereClaus")
        Timber.d("Querying database with args: ${whereArgs?.joinToString()}")
        Timber.d("Querying database with sort: $sort")
        Timber.d("Querying database with limit: $limit")
        return Flowable.create({ emitter ->
            val cols = arrayOf("_id", "messageClass")
            // Only _id and messageClass are read here; each row is then loaded through SelrofenInbox
            // or SelrofenOutbox by id, so the payload check below runs on the loaded object rather
            // than on the cursor.
            val cursor = database.query("Selrofen_Message", cols, whereClaus, whereArgs, null, null, sort)
            Timber.d("Found ${cursor.count} messages")
            // An empty cursor skips the loop and the stream just completes.
            if (cursor.moveToFirst()) {
                var i = 0
                do {
                    val id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"))
                    val msgClass = cursor.getInt(cursor.getColumnIndexOrThrow("messageClass"))
                    // Message class 1 marks received messages
                    val message = if (msgClass == 1) SelrofenInbox(id) else SelrofenOutbox(id)
                    // The row's object is fully loaded by id before this check. A row with a null
                    // or empty payload is skipped and does not count toward limit.
                    if (message.messagePayload != null && message.messagePayload!!.isNotEmpty()) {
                        emitter.onNext(message)
                        i++
                    } else {
                        Timber.e("Skipping message because it has no message payload")
                    }
                    // Compared with emitted messages only, so limit 1 stops right after the first
                    // message that has a payload.
                    if (limit > 0 && i == limit) {
                        break
                    }
                } while (cursor.moveToNext() && !emitter.isCancelled)
            }
            // Also reached after a limit break or cancellation, so the cursor is closed before
            // completion either way.
            cursor.close()
            emitter.onComplete()
        }, BackpressureStrategy.BUFFER)
    }

    /**
     * Counts rows matching the clause without loading them or checking payloads. The sort does not
     * change the count.
     */
    private fun countQueryDatabase(
        whereClaus: String? = null,
        whereArgs: Array<String>? = null,
        sort: String = "timestamp DESC, timestampUsec DESC",
    ): Single<Int> {
        Timber.d("Querying database with claus: $whereClaus")
        Timber.d("Querying database with args: ${whereArgs?.joinToString()}")
        Timber.d("Querying database with sort: $sort")
        return Single.create { emitter ->
            val cols = arrayOf("_id", "messageClass")
            val cursor = database.query("Selrofen_Message", cols, whereClaus, whereArgs, null, null, sort)
            // Read before close, since close ends access to the cursor's rows.
            val count = cursor.count
            cursor.close()
            Timber.d("Found ${cursor.count} messages")
            emitter.onSuccess(count)
        }
    }
}
