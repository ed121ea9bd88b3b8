/*
 * Shared helpers for the messaging client: logging and bug reports for network and key-pair
 * failures, structural checks on received protobuf message bodies, mention detection, zlib
 * compression, reaction-list updates, identity building from stored keys, certificate
 * reformatting, compliance-bot lookup and small map utilities. Most are stateless extension
 * functions. The ones that touch global state read it from SelrofenCore (active session, device
 * config, product mode) or from SelrofenUser.getSelfUser at call time, so they assume core
 * initialisation has already run. Several turn failures into false, null or a log line instead of
 * throwing.
 */
package com.selrofen.util

import com.lanbetro.SelrofenCore
import com.lanbetro.interfaces.SelrofenMessageInterface
import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.selrofen.SelrofenAPICode
import com.lanbetro.selrofen.SelrofenApp
import com.lanbetro.selrofen.SelrofenConvo
import com.lanbetro.selrofen.SelrofenConvo.RoomType
import com.lanbetro.selrofen.SelrofenKeyPair
import com.lanbetro.selrofen.SelrofenMsgClass
import com.lanbetro.selrofen.SelrofenUser
import com.lanbetro.selrofen.SelrofenUserValidatorResult
import com.selrofen.bugreporter.SelrofenBugReporter
import com.selrofen.crypto.Context
import com.selrofen.crypto.CryptoEngine
import com.selrofen.crypto.ECKey
import com.selrofen.crypto.Identity
import com.selrofen.crypto.IdentityChain
import com.selrofen.crypto.IdentityType
import com.selrofen.crypto.KDFAlgo
import com.selrofen.crypto.KDFMeta
import com.selrofen.networking.model.SelrofenResponse
import com.selrofen.proto.MessageProto
import com.selrofen.proto.MessageProto.MessageBody
import com.selrofen.proto.MessageProto.MessageBody.Reaction
import com.selrofen.sdk.decipherLocal
import com.selrofen.sdk.identityFromValues
import com.selrofen.session.Session

import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

import java.io.ByteArrayOutputStream
import java.util.zip.Deflater
import java.util.zip.DeflaterOutputStream
import java.util.zip.Inflater
import java.util.zip.InflaterOutputStream

import timber.log.Timber

/**
 * Logs only the exception's class name at error level and the full throwable, with stack trace, at
 * debug level, so the message text appears only in debug output.
 */
fun logNetworkError(e: Throwable) {
    Timber.e("Received network error: ${e.javaClass.simpleName}")
    Timber.d(e)
}

/**
 * This extension and the top-level function above would both compile to a static method taking one
 * Throwable, so the JVM name must differ to avoid a signature clash; this one just forwards.
 */
@JvmName("logNetworkErrorOf")
fun Throwable.logNetworkError() = logNetworkError(this)

/**
 * Builds one diagnostic line, logs it at debug level, sends it to the bug reporter and returns it.
 * The prefix uses the first true flag in the order missing, expired, failed, but report routing
 * checks failed first. So with both keyPairMissing and keyPairFailed set, the text says the key
 * was missing while it is reported as a decryption error. With no flag set there is no prefix and
 * the report goes to reportKeyPairError, the same route as an expired key.
 */
@Suppress("LongParameterList")
fun logKeyPairError(
    session: Session,
    messageID: String,
    sender: SelrofenUserInterface,
    app: SelrofenApp,
    isInbox: Boolean,
    eccID: Long,
    keyPair: SelrofenKeyPair? = null,
    keyPairMissing: Boolean = false,
    keyPairExpired: Boolean = false,
    keyPairFailed: Boolean = false
): String {
    val msg = StringBuilder().apply {
        if (keyPairMissing) {
            append("KeyPair was missing from the database. ")
        } else if (keyPairExpired) {
            append("Previously expired key was used. ")
        } else if (keyPairFailed) {
            append("Failed to decrypt message. ")
        }
    }.apply {
        append("Inbox: $isInbox, ")
        append("Message ID: $messageID, ")
        // Users are identified by server ID hashes: the sender's serverIdHash and the receiver's
        // usernameHash from the session.
        append("Sender userID: ${sender.serverIdHash}, ")
        append("Sender appID: ${app.serverAppID}, ")
        append("Receiver userID: ${session.usernameHash}, ")
        append("Receiver appID: ${session.appID}, ")
        append("KeyPair ID: $eccID, ")
        // keyPair defaults to null, in which case these two fields print the literal text null.
        append("KeyPair isFallback: ${keyPair?.fallback}, ")
        append("KeyPair expiration: ${keyPair?.expiration}")
    }.toString()

    Timber.d(msg)

    when {
        keyPairFailed ->
            reportDecryptionError(msg)
        keyPairMissing ->
            reportKeyPairMissingError(msg)
        else -> reportKeyPairError(msg)
    }

    return msg
}

/**
 * Each of the three reporters wraps the text in a new Exception. A JVM exception records its stack
 * where it is constructed, so the report's top frame names which of these functions produced it.
 */
private fun reportKeyPairError(logMessage: String) =
    SelrofenBugReporter.report(Exception(logMessage))

private fun reportKeyPairMissingError(logMessage: String) =
    SelrofenBugReporter.report(Exception(logMessage))

private fun reportDecryptionError(logMessage: String) =
    SelrofenBugReporter.report(Exception(logMessage))

/**
 * Wraps the response's raw apiCode in a SelrofenAPICode; works for any SelrofenResponse subtype.
 */
fun <T : SelrofenResponse> T.toSelrofenAPICode(): SelrofenAPICode {
    return SelrofenAPICode(this.apiCode)
}

/**
 * Confirm that a received message has all non-null properties a message we receive from the
 * server should have
 */
fun SelrofenMessageInterface.isValid(): Boolean {
    // The same pattern runs throughout. A Timber.e followed by return false marks a field the
    // message cannot be used without. Timber.w, and a few Timber.e calls with no return, only
    // record that a field is absent and let validation continue. A null payload is rejected
    // outright.
    val messagePayload = this.messagePayload
    if (null == messagePayload) {
        Timber.e("Missing message payload")
        return false
    }

    // Any parse failure, such as truncated or non-protobuf bytes, is logged and the message is
    // rejected instead of the exception propagating.
    val body = try {
        MessageBody.parseFrom(messagePayload)
    } catch (ex: Exception) {
        Timber.e(ex)
        return false
    }

    // A missing sender username only warns and never by itself makes the message invalid.
    if (!body.hasSenderUserName()) {
        Timber.w("Message with type %s is missing its sender username: %s", messageType.msgTypeString, srvMsgID)
    }
    // Targets may arrive in targetUsers or targetUsersv2; the warning fires only when both lists
    // are empty.
    if (body.targetUsersCount == 0 && body.targetUsersv2Count == 0) {
        Timber.w("Message with type %s is missing its target users: %s", messageType.msgTypeString, srvMsgID)
    }

    // Only the populated oneof case is inspected. Cases not listed here fall into the empty else
    // branch and pass, as long as the payload parsed.
    when (body.contentCase) {
        (MessageBody.ContentCase.TEXT) -> {
            if (!body.hasText()) {
                Timber.e("Text message is missing its content: %s", srvMsgID)
                return false
            }
            // A text body that is present but has no text string is still rejected.
            if (!body.text.hasText()) {
                Timber.e("Text message is missing its content text: %s", srvMsgID)
                return false
            }
        }
        (MessageBody.ContentCase.LOCATION) -> {
            if (!body.hasLocation()) {
                Timber.e("Location message is missing its content: %s", srvMsgID)
                return false
            }
            if (!body.location.hasLongitude()) {
                Timber.e("Location message is missing its longitude: %s", srvMsgID)
                return false
            }
            if (!body.location.hasLatitude()) {
                Timber.e("Location message is missing its latitude: %s", srvMsgID)
                return false
            }
        }
        (MessageBody.ContentCase.FILE) -> {
            // A file message needs metadata carrying guid, hash, mimetype and key. Name, comment,
            // image size and audio duration only warn.
            if (!body.hasFile()) {
                Timber.e("File message is missing its content: %s", srvMsgID)
                return false
            }
            if (!body.file.hasFileMetadata()) {
                Timber.e("File message is missing its file metadata: %s", srvMsgID)
                return false
            }
            if (!body.file.fileMetadata.hasGuid()) {
                Timber.e("File message is missing its file guid: %s", srvMsgID)
                return false
            }
            if (!body.file.fileMetadata.hasFileHash()) {
                Timber.e("File message is missing its file hash: %s", srvMsgID)
                return false
            }
            if (!body.file.fileMetadata.hasMimetype()) {
                Timber.e("File message is missing its file mimetype: %s", srvMsgID)
                return false
            }
            if (!body.file.fileMetadata.hasKey()) {
                Timber.e("File message is missing its file key: %s", srvMsgID)
                return false
            }
            if (!body.file.fileMetadata.hasName()) {
                Timber.w("File message is missing its file name: %s", srvMsgID)
            }
            if (!body.file.fileMetadata.hasComment()) {
                Timber.w("File message is missing its file comment: %s", srvMsgID)
            }
            if (body.file.hasImageMetadata()) {
                if (!body.file.imageMetadata.hasWidth()) {
                    Timber.w("File message is missing its image width: %s", srvMsgID)
                }
                if (!body.file.imageMetadata.hasHeight()) {
                    Timber.w("File message is missing its image height: %s", srvMsgID)
                }
                if (body.file.imageMetadata.hasScreenshotMeta()) {
                    // not sure what to expect here
                }
            }
            if (body.file.hasAudioMetadata()) {
                if (!body.file.audioMetadata.hasDuration()) {
                    Timber.w("File message is missing its audio duration: %s", srvMsgID)
                }
            }
        }
        (MessageBody.ContentCase.KEYVERIFY) -> {
            if (!body.hasKeyVerify()) {
                Timber.e("KeyVerify message is missing its content: %s", srvMsgID)
                return false
            }
            // Absent KeyVerify fields are logged at error level here, yet they do not fail
            // validation; only a wholly missing keyVerify is rejected.
            if (!body.keyVerify.hasAccept()) {
                Timber.e("KeyVerify message is missing its accept: %s", srvMsgID)
            }
            if (!body.keyVerify.hasReply()) {
                Timber.e("KeyVerify message is missing its reply: %s", srvMsgID)
            }
            if (!body.keyVerify.hasKey()) {
                Timber.e("KeyVerify message is missing its key: %s", srvMsgID)
            }
            if (!body.keyVerify.hasVerifiedKey()) {
                Timber.e("KeyVerify message is missing its verified key: %s", srvMsgID)
            }
            if (!body.keyVerify.hasVideoHash()) {
                Timber.e("KeyVerify message is missing its video hash: %s", srvMsgID)
            }
            if (!body.keyVerify.hasPostponedIDHash()) {
                Timber.e("KeyVerify message is missing its postponed ID hash: %s", srvMsgID)
            }
        }
        (MessageBody.ContentCase.CONTROL) -> {
            if (!body.hasControl()) {
                Timber.e("Control message is missing its content: %s", srvMsgID)
                return false
            }
            // Only the first populated control kind in this if-else chain is checked, in the order
            // update, delete request, recovery request, recovery response, attributes. A body with
            // none of the listed kinds is rejected at the final else.
            if (body.control.hasUpdate()) {
                if (!body.control.update.hasJustCreated()) {
                    Timber.w("Control message is missing its update just created flag: %s", srvMsgID)
                }
                if (body.control.update.addedMembersCount == 0) {
                    Timber.w("Control message is missing its update added members: %s", srvMsgID)
                }
                if (body.control.update.deletedMembersCount == 0) {
                    Timber.w("Control message is missing its update deleted members: %s", srvMsgID)
                }
                if (body.control.update.changesCount == 0) {
                    Timber.w("Control message is missing its changes")
                }
                // An update must list at least one active member. Empty added, deleted or changes
                // lists are treated as normal and only warn.
                if (body.control.update.activeMembersCount == 0) {
                    Timber.e("Control message is missing its update active members: %s", srvMsgID)
                    return false
                }
                // Each active member must carry an id hash. The index is logged instead because
                // there is no hash to print. Example: members [complete, no idhash] fail at index
                // 1.
                for ((index, member) in body.control.update.activeMembersList.withIndex()) {
                    if (!member.hasIdhash()) {
                        Timber.e("Control message active member %d is missing its id hash: %s", index, srvMsgID)
                        return false
                    }
                    if (!member.hasName()) {
                        Timber.w("Control message active member %s is missing its name: %s", member.idhash, srvMsgID)
                    }
                    if (!member.hasPubkey()) {
                        Timber.w("Control message active member %s is missing its pub key: %s", member.idhash, srvMsgID)
                    }
                    if (!member.hasMaster()) {
                        Timber.w("Control message active member %s is missing its master flag: %s", member.idhash, srvMsgID)
                    }
                }
                // Settings are required, with a title and a ttl; description and bor are optional.
                if (!body.control.update.hasSettings()) {
                    Timber.e("Control message is missing its settings: %s", srvMsgID)
                    return false
                }
                if (!body.control.update.settings.hasTitle()) {
                    Timber.e("Control message is missing its settings name: %s", srvMsgID)
                    return false
                }
                if (!body.control.update.settings.hasDesc()) {
                    Timber.w("Control message is missing its settings description: %s", srvMsgID)
                }
                if (!body.control.update.settings.hasTtl()) {
                    Timber.e("Control message is missing its settings ttl: %s", srvMsgID)
                    return false
                }
                if (!body.control.update.settings.hasBor()) {
                    Timber.w("Control message is missing its settings bor: %s", srvMsgID)
                }
            } else if (body.control.hasDeleteMsgRequest()) {
                if (!body.control.deleteMsgRequest.hasMsgID()) {
                    Timber.e("Control message is missing its delete request msg ID: %s", srvMsgID)
                    return false
                }
                if (!body.control.deleteMsgRequest.hasIsRecallMsg()) {
                    Timber.w("Control message is missing its delete request recall msg flag: %s", srvMsgID)
                }
            } else if (body.control.hasRecoveryRequest()) {
                if (!body.control.recoveryRequest.hasRefid()) {
                    Timber.w("Control message is missing its recovery request ref ID: %s", srvMsgID)
                }
            } else if (body.control.hasRecoveryResponse()) {
                // An empty responses list is logged as an error, but the loop below then runs zero
                // times, so the message still passes.
                if (body.control.recoveryResponse.responsesCount == 0) {
                    Timber.e("Control message is missing its recovery request responses: %s", srvMsgID)
                }
                if (!body.control.recoveryResponse.hasRefResponse()) {
                    Timber.w("Control message is missing its recovery response ref response: %s", srvMsgID)
                }
                // Every response entry needs message ID, sender user, sender app, timestamp, type
                // and key. One incomplete entry rejects the whole message.
                for (info in body.control.recoveryResponse.responsesList) {
                    if (!info.hasMsgid()) {
                        Timber.e("Control message is missing its recovery response msginfo msg id: %s", srvMsgID)
                        return false
                    }
                    if (!info.hasSenderUser()) {
                        Timber.e("Control message is missing its recovery response msginfo sender user: %s", srvMsgID)
                        return false
                    }
                    if (!info.hasSenderApp()) {
                        Timber.e("Control message is missing its recovery response msginfo sender app: %s", srvMsgID)
                        return false
                    }
                    if (!info.hasTimestamp()) {
                        Timber.e("Control message is missing its recovery response msginfo timestamp: %s", srvMsgID)
                        return false
                    }
                    if (!info.hasType()) {
                        Timber.e("Control message is missing its recovery response msginfo type: %s", srvMsgID)
                        return false
                    }
                    if (!info.hasKey()) {
                        Timber.e("Control message is missing its recovery response key: %s", srvMsgID)
                        return false
                    }
                }
            } else if (body.control.hasMessageAttributesMsg()) {
                if (body.control.messageAttributesMsg.attributesCount == 0) {
                    Timber.w("Control message is missing its message attributes")
                }
            } else if (body.control.hasMessageAttributesSyncRequest() ||
                body.control.hasLeave() ||
                body.control.hasDestroy() ||
                body.control.hasPrivateProperties()
            ) {
                // Doesn't seem like these will have any properties worth validating
            } else {
                Timber.e("Control message is missing its control content")
                return false
            }
        }
        (MessageBody.ContentCase.CALLMESSAGE) -> {
            if (!body.hasCallmessage()) {
                Timber.e("Call message is missing its content: %s", srvMsgID)
                return false
            }
            // A call message must hold one of start info, summary or sync call. Fields inside
            // whichever one is present only warn.
            if (body.callmessage.hasStartInfo()) {
                if (!body.callmessage.startInfo.hasEventID()) {
                    Timber.w("Call message is missing its start event ID: %s", srvMsgID)
                }
                if (!body.callmessage.startInfo.hasHostIP()) {
                    Timber.w("Call message is missing its start host IP: %s", srvMsgID)
                }
                if (!body.callmessage.startInfo.hasHostipvSix()) {
                    Timber.w("Call message is missing its start host IPv6: %s", srvMsgID)
                }
                if (!body.callmessage.startInfo.hasCallDuration()) {
                    Timber.w("Call message is missing its start call duration: %s", srvMsgID)
                }
                if (!body.callmessage.startInfo.hasInviteMsgId()) {
                    Timber.w("Call message is missing its start invite msg ID: %s", srvMsgID)
                }
                if (!body.callmessage.startInfo.hasMeetingKey()) {
                    Timber.w("Call message is missing its start meeting key: %s", srvMsgID)
                }
                if (!body.callmessage.startInfo.hasStatus()) {
                    Timber.w("Call message is missing its start status: %s", srvMsgID)
                }
                if (!body.callmessage.startInfo.hasVersion()) {
                    Timber.w("Call message is missing its start version: %s", srvMsgID)
                }
            } else if (body.callmessage.hasSummary()) {
                if (!body.callmessage.summary.hasMsgID()) {
                    Timber.w("Call message is missing its summary msg ID: %s", srvMsgID)
                }
                if (!body.callmessage.summary.hasCallDuration()) {
                    Timber.w("Call message is missing its summary duration: %s", srvMsgID)
                }
                if (!body.callmessage.summary.hasStatus()) {
                    Timber.w("Call message is missing its status: %s", srvMsgID)
                }
            } else if (body.callmessage.hasSyncCall()) {
                if (!body.callmessage.syncCall.hasMsgID()) {
                    Timber.w("Call message is missing its sync msg ID: %s", srvMsgID)
                }
            } else {
                Timber.e("Call message is missing its call content")
                return false
            }
        }
        (MessageBody.ContentCase.CONTENT_NOT_SET), null -> {
            Timber.e("Invalid contentCase on message protobuf for message %s", srvMsgID)
            return false
        }
        else -> {}
    }

    return true
}

fun SelrofenMessageInterface.hasAllMention(): Boolean {
    if (this.msgClass != SelrofenMsgClass.SELROFEN_MSGCLASS_TXT) {
        return false
    }
    messagePayload?.let {
        if (it.size == 0) {
            return false
        }
        try {
            val msg = MessageProto.MessageBody.parseFrom(it)
            // msg.text is read without checking hasText. For a body without text, protobuf returns
            // the default instance, whose mention count is zero, so the result is false.
            val mentions = msg.text
            if (mentions.mentionListCount > 0) {
                mentions.mentionListList.forEach {
                    if (it.userid == "@all" || it.userid == "@All" || it.userid == "all") {
                        return true
                    }
                }
            }
        } catch (e: Exception) { }
    }
    return false
}

/**
 * Same gating as hasAllMention, but a mention counts only when its userid equals the local user's
 * serverIdHash.
 */
fun SelrofenMessageInterface.hasUserMention(): Boolean {
    if (this.msgClass != SelrofenMsgClass.SELROFEN_MSGCLASS_TXT) {
        return false
    }
    messagePayload?.let {
        if (it.size == 0) {
            return false
        }
        try {
            val msg = MessageProto.MessageBody.parseFrom(it)
            val mentions = msg.text
            if (mentions.mentionListCount > 0) {
                // The self user is fetched only once mentions exist, and once per call rather than
                // once per mention.
                val selfUser = SelrofenUser.getSelfUser()
                mentions.mentionListList.forEach {
                    if (it.userid == selfUser.serverIdHash) {
                        return true
                    }
                }
            }
        } catch (e: Exception) { }
    }
    return false
}

/**
 * Produces zlib-format output at the default level, since this Deflater constructor keeps the zlib
 * wrapper; decompress expects that format. finish writes the remaining compressed bytes and the
 * trailer, so the buffer must be read only after it. Input and output sizes are logged with the
 * elapsed milliseconds.
 */
fun ByteArray.compress(): ByteArray {
    val start = System.currentTimeMillis()
    val out = ByteArrayOutputStream()
    val deflater = Deflater(Deflater.DEFAULT_COMPRESSION)
    val dout = DeflaterOutputStream(out, deflater)
    dout.write(this, 0, this.size)
    dout.flush()
    dout.finish()

    val end = System.currentTimeMillis()
    val dt = end - start
    val result = out.toByteArray()
    Timber.d("Compressed ${this.size} bytes into ${result.size} bytes in ${dt}ms")
    return result
}

/**
 * Inverse of compress: inflates zlib data into memory in one pass and logs sizes and elapsed
 * milliseconds. Input that is not valid zlib data makes write throw, and the exception reaches the
 * caller.
 */
fun ByteArray.decompress(): ByteArray {
    val start = System.currentTimeMillis()
    val out = ByteArrayOutputStream()
    val inflater = Inflater()
    val dout = InflaterOutputStream(out, inflater)
    dout.write(this, 0, this.size)
    dout.flush()
    dout.finish()

    val end = System.currentTimeMillis()
    val dt = end - start
    val result = out.toByteArray()
    Timber.d("Decompressed ${this.size} bytes into ${result.size} bytes in ${dt}ms")
    return result
}

/**
 * Adds the disposable to the composite and returns the same instance, so it can end a subscribe
 * chain while the composite owns disposal.
 */
fun Disposable.disposeBy(disposer: CompositeDisposable): Disposable {
    disposer.add(this)
    return this
}

/**
 * Builds a root identity from the user's server ID hash and signing key. Any exception from
 * identityFromValues becomes null.
 */
fun SelrofenUserInterface.identity(): Identity? {
    return try {
        identityFromValues(IdentityType.IDENTITY_TYPE_ROOT, serverIdHash, userSigningKey)
    } catch (e: Exception) {
        null
    }
}

/**
 * Builds a node identity for the app. With no active session the !! throws inside the try, so the
 * result is null instead of a crash. Key decryption failures likewise become null.
 */
fun SelrofenApp.identity(): Identity? {
    return try {
        val session = SelrofenCore.coreContext.sessionManager.activeSession!!
        // The app's public key is stored encrypted with the local session context
        val publicKey = session.cryptoContext.decipherLocal(publicKey2Secure)
        identityFromValues(IdentityType.IDENTITY_TYPE_NODE, serverAppID, publicKey)
    } catch (e: Exception) {
        null
    }
}

/**
 * Chains the user's root identity with the app's node identity. The user identity is built first,
 * and if it fails, null is returned before the app key is decrypted.
 */
fun Context.generateIdentities(user: SelrofenUserInterface, app: SelrofenApp): IdentityChain? {
    val userIdentity = user.identity()
    if (userIdentity == null) {
        Timber.e("Unable to generate user identity")
        return null
    }
    val appIdentity = app.identity()
    if (appIdentity == null) {
        Timber.e("Unable to generate app identity")
        return null
    }
    return IdentityChain.fromIdentities(userIdentity, appIdentity)
}

private const val BEGIN_CERT = "-----BEGIN CERTIFICATE-----"
private const val END_CERT = "-----END CERTIFICATE-----"

/**
 * Reformats a PEM certificate into its base64 body split into 64-character lines: the markers and
 * newlines are removed, then the rest is chunked and rejoined with newlines. Example: a
 * 130-character body becomes lines of 64, 64 and 2 characters, with no trailing newline. Only \n
 * is stripped, so any other whitespace stays in the body.
 */
fun String.toCallingCert(): String =
    this.replace(BEGIN_CERT, "")
        .replace(END_CERT, "")
        .replace("\n", "")
        .chunked(64)
        .joinToString("\n")

/**
 * Applies toCallingCert to each entry, keeping order and count.
 */
fun List<String>.toCallingCerts(): List<String> = this.map { it.toCallingCert() }

/**
 * Returns a new list and leaves the receiver unchanged. Each Reaction groups the users who reacted
 * with one identifier. An entry whose user list becomes empty is dropped instead of being kept
 * empty.
 */
fun List<MessageProto.MessageBody.Reaction>.addOrRemove(
    identifier: String,
    userIDHash: String,
    added: Boolean
): List<MessageProto.MessageBody.Reaction> {
    val mutableList = this.toMutableList()

    // Find the list with this identifier
    val matchedIdentifierList = mutableList.firstOrNull { it.identifier == identifier }
    // Example: [{x: [u1, u2]}] with identifier x, user u1 and added=false becomes [{x: [u2]}].
    // Doing the same for u2 removes the entry, giving [].
    if (matchedIdentifierList != null) {
        val index = mutableList.indexOf(matchedIdentifierList)
        val users = matchedIdentifierList.userIDsList.toMutableList()

        val contains = users.contains(userIDHash)

        // Adding a user already present, or removing one who is absent, leaves the users
        // unchanged, so repeated events are idempotent.
        if (!added and contains) {
            Timber.i("Removing new reaction $identifier by $userIDHash")
            users.remove(userIDHash)
        } else if (added and !contains) {
            Timber.i("Adding new reaction $identifier by $userIDHash")
            users += userIDHash
        } else {
            Timber.i("Ignoring new reaction $identifier by $userIDHash since we are aware of it already")
        }

        val updatedListWithUser = matchedIdentifierList.toBuilder()
            .clearUserIDs()
            .addAllUserIDs(users)
            .build()

        // The entry is rebuilt and put back at the same index, so reaction order stays stable.
        mutableList.removeAt(index)
        if (users.isNotEmpty()) {
            mutableList.add(index, updatedListWithUser)
        } else {
            // no more users = no more reactions
            Timber.d("Removing reaction info for $identifier since it's empty")
        }
    } else {
        // Removal for an unknown identifier does nothing; a new identifier is appended at the end.
        if (added) {
            Timber.i("Adding first new reaction $identifier by $userIDHash")
            val newList: Reaction = Reaction.newBuilder()
                .setIdentifier(identifier)
                .addAllUserIDs(listOf(userIDHash)).build()
            mutableList += newList
        }
    }

    return mutableList.toList()
}

/**
 * The room type is derived from the group ID string by SelrofenConvo.
 */
fun String.toRoomType(): RoomType {
    return SelrofenConvo.getRoomTypeForVGroupID(this)
}

/**
 * Returns the text after the first "@" in userAlias, or an empty string if there is none. Example:
 * alias "a@b@c" yields "b@c".
 */
fun SelrofenUserInterface.parseDomain(): String =
    if (userAlias.contains("@")) {
        userAlias.substringAfter("@")
    } else {
        ""
    }

/**
 * Check if a String is null or empty
 */
fun String?.isEmpty(): Boolean = this == null || this.length == 0

/**
 * Get Compliance Bot server ID hash
 *
 * @return Compliance bot server ID hash
 */
fun getComplianceBotID(): String? {
    // Outside compliance mode there is never a bot. Enterprise builds read the device config and
    // pro builds read the active session's settings, with enterprise checked first. Any other
    // mode, or a disabled bot, gives null.
    if (!SelrofenCore.isInComplianceMode()) {
        return null
    }

    if (SelrofenCore.isEnterprise()) {
        val config = SelrofenCore.getDeviceConfig()
        if (config.isComplianceBotEnabled) {
            return config.complianceBotServerIDHash
        }
    } else if (SelrofenCore.isPro()) {
        // A null session or null settings turns the ?. chain into null, which is not equal to
        // true.
        val session = SelrofenCore.coreContext.sessionManager.activeSession
        if (session?.settings?.isComplianceBotEnabled == true) {
            return session.settings.complianceBotServerIDHash
        }
    }

    return null
}

/**
 * Same lookup as getComplianceBotID, but it compares this user's serverIdHash with the configured
 * bot ID instead of returning it. Any case that would give no bot gives false.
 */
fun SelrofenUserInterface.isValidComplianceBot(): Boolean {
    if (!SelrofenCore.isInComplianceMode()) {
        return false
    }

    if (SelrofenCore.isEnterprise()) {
        val config = SelrofenCore.getDeviceConfig()
        if (config.isComplianceBotEnabled) {
            if (this.serverIdHash == config.complianceBotServerIDHash) {
                return true
            }
        }
    } else if (SelrofenCore.isPro()) {
        val session = SelrofenCore.coreContext.sessionManager.activeSession
        if (session != null && session.settings?.isComplianceBotEnabled == true) {
            if (this.serverIdHash == session.settings.complianceBotServerIDHash) {
                return true
            }
        }
    }

    return false
}

/**
 * True when the validator's apiCode is not flagged as an error.
 */
val SelrofenUserValidatorResult.success: Boolean
    get() = !apiCode.isError

/**
 * Derives a device-sync fingerprint. An ECDH shared secret between the local and remote keys goes
 * through HKDF-SHA512, with the bytes of "fingerprint" as one component and 32L as the final
 * argument. ECDH gives both sides the same secret, so two devices calling this with their keys
 * swapped get matching output.
 */
fun generateDeviceSyncFingerprint(localKey: ECKey, remoteKey: ECKey): ByteArray {
    val secret = CryptoEngine.ecdhGenSharedSecret(localKey, remoteKey)
    val kdfPrivMeta = KDFMeta.fromComponents(
        KDFAlgo.hkdfSha512(), null,
        "fingerprint".toByteArray()
    )
    return CryptoEngine.kdfSaltFull(kdfPrivMeta, secret, 32L)
}

/**
 * Example: for {a=1}, update("a", 0) { it + 1 } leaves a=2, and update("b", 0) { it + 1 } stores
 * b=1. For an absent key, put is called twice.
 */
fun <K, V> MutableMap<K, V>.update(k: K, v: V, update: (V) -> V) {
    // If k is absent, v is stored and then passed to update, so the stored value becomes
    // update(v). If k is present, v is ignored. A key mapped to null counts as absent and is
    // overwritten.
    val prev = get(k) ?: put(k, v) ?: v
    put(k, update(prev))
}

/**
 * Applies update only when k maps to a non-null value; an absent or null-mapped key leaves the map
 * untouched.
 */
fun <K, V> MutableMap<K, V>.update(k: K, update: (V) -> V) {
    val prev = get(k)?:return
    put(k, update(prev))
}
