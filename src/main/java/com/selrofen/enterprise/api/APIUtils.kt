/*
 * Converts the app's internal users, conversations, messages and state enums into builder-made
 * SelrofenAPIObjects values. toSelrofenAPIConvo turns each member into an API user and its last
 * visible message into an API message. toSelrofenAPIMessage in turn converts the sender, the
 * reactions (getReactionList), the mentions (toMentions) and the file state through the enum
 * mappers at the bottom. Optional fields are set only when the source has a non-blank or positive
 * value, so they otherwise keep the builder defaults. A message's body is filled only when the
 * message is read and not deleted; otherwise an empty locked message goes in its place.
 */
package com.selrofen.enterprise.api

import android.content.Context
import com.lanbetro.SelrofenCore
import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.interfaces.SelrofenMessageInterface
import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.selrofen.SelrofenConvo
import com.lanbetro.selrofen.SelrofenConvoUser
import com.lanbetro.selrofen.SelrofenDBObject
import com.lanbetro.selrofen.SelrofenMessage
import com.lanbetro.selrofen.SelrofenMsgClass
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.android.api.SelrofenAPIObjects
import com.selrofen.calling.SelrofenCallManager
import com.selrofen.enterprise.R
import com.selrofen.enterprise.api.modules.GetMessagesModule
import com.selrofen.enterprise.util.audioMeta
import com.selrofen.enterprise.util.call
import com.selrofen.enterprise.util.getCallEventId
import com.selrofen.enterprise.util.fileMeta
import com.selrofen.enterprise.util.hasAudioMeta
import com.selrofen.enterprise.util.hasImageMeta
import com.selrofen.enterprise.util.imageMeta
import com.selrofen.enterprise.util.message
import com.selrofen.enterprise.util.text
import com.selrofen.files.FileManager
import com.selrofen.files.FileState
import com.selrofen.networking.model.DirectoryUser
import com.selrofen.proto.MessageProto
import com.selrofen.search.SearchResult
import com.selrofen.status.UserPresence
import com.selrofen.util.getDecryptedFile
import com.selrofen.util.SelrofenAppClock
import java.util.Locale
import java.util.concurrent.TimeUnit
import timber.log.Timber

/**
 * Uses the runtime class, not the declared type: a String held in a variable typed Any still
 * yields "String".
 */
val Any.className: String
    get() = this::class.java.simpleName

/**
 * Tries the custom name, then the full name, then the username, and takes the first one whose
 * has-check passes, so a custom name always wins over the others. If none is set, it returns a
 * fixed placeholder rather than failing.
 */
fun SelrofenAPIObjects.SelrofenUser.primaryName(): String {
    return when {
        hasCustomName() -> customName
        hasFullName() -> fullName
        hasUsername() -> username
        else -> "Invalid Name"
    }
}

/**
 * Presence is computed against appClock's current time, so converting the same user twice can give
 * different presences. Inside apply, the builder's own isSelf, isBot and customName would shadow
 * the source's members, hence the qualified this@ references. Full and custom names are copied
 * only when non-blank, which lets primaryName fall through to the next name.
 */
fun SelrofenUserInterface.toSelrofenAPIUser(appClock: SelrofenAppClock): SelrofenAPIObjects.SelrofenUser {
    return SelrofenAPIObjects.SelrofenUser.newBuilder().apply {
        id = getServerIdHash()
        username = getUserAlias()
        isSelf = this@toSelrofenAPIUser.isSelf()
        isBot = this@toSelrofenAPIUser.isBot()
        presence = this@toSelrofenAPIUser.getPresenceStatus(appClock.currentTime).toAPIPresence()
        if (!userName.isNullOrBlank()) {
            fullName = userName
        }
        if (!this@toSelrofenAPIUser.customName.isNullOrBlank()) {
            customName = this@toSelrofenAPIUser.customName
        }
    }.build()
}

/**
 * A search result carries no live status, so presence is fixed at OFFLINE and isSelf at false; the
 * result's username fills the API fullName and its alias fills the API username.
 */
fun SearchResult.toSelrofenAPIUser(): SelrofenAPIObjects.SelrofenUser {
    return SelrofenAPIObjects.SelrofenUser.newBuilder().apply {
        id = serverIDHash
        username = alias
        isSelf = false
        isBot = this@toSelrofenAPIUser.isBot
        presence = SelrofenAPIObjects.SelrofenUser.Presence.OFFLINE
        if (!this@toSelrofenAPIUser.username.isNullOrBlank()) {
            fullName = this@toSelrofenAPIUser.username
        }
    }.build()
}

/**
 * Same shape as the search-result conversion: OFFLINE presence, never self, and the directory
 * fullName copied only when non-blank.
 */
fun DirectoryUser.toSelrofenAPIUser(): SelrofenAPIObjects.SelrofenUser {
    return SelrofenAPIObjects.SelrofenUser.newBuilder().apply {
        id = idHash
        username = alias
        isSelf = false
        isBot = this@toSelrofenAPIUser.isBot
        presence = SelrofenAPIObjects.SelrofenUser.Presence.OFFLINE
        if (!this@toSelrofenAPIUser.fullName.isNullOrBlank()) {
            fullName = this@toSelrofenAPIUser.fullName
        }
    }.build()
}


/**
 * Delegates to the wrapped user, so the member's presence follows the same clock-based rule.
 */
fun SelrofenConvoUser.toSelrofenAPIUser(appClock: SelrofenAppClock): SelrofenAPIObjects.SelrofenUser =
    user.toSelrofenAPIUser(appClock)

/**
 * The when is exhaustive with no else, so adding a RoomType stops compilation until it is mapped
 * here.
 */
fun SelrofenConvo.RoomType.toSelrofenAPIConvoType(): SelrofenAPIObjects.SelrofenConvo.ConvoType {
    return when (this) {
        SelrofenConvo.RoomType.SECURE_ROOM -> SelrofenAPIObjects.SelrofenConvo.ConvoType.ROOM
        SelrofenConvo.RoomType.GROUP_CONVERSATION -> SelrofenAPIObjects.SelrofenConvo.ConvoType.GROUP
        SelrofenConvo.RoomType.PRIVATE_CHAT -> SelrofenAPIObjects.SelrofenConvo.ConvoType.DM
    }
}

fun SelrofenConvoInterface.toSelrofenAPIConvo(
    context: Context,
    appClock: SelrofenAppClock,
    callManager: SelrofenCallManager,
    fileManager: FileManager
): SelrofenAPIObjects.SelrofenConvo {
    // Private chats have no meaningful room name, so the title becomes the other participant's
    // primary name; every other room type uses its own name.
    val title = if (roomType == SelrofenConvo.RoomType.PRIVATE_CHAT) {
        oneToOneUser.user.primaryName
    } else {
        name
    }

    // The call manager is asked only when the convo reports an ongoing call, and its second
    // argument is true for every room type except private chats. A missing call message or event
    // ID leaves activeCallID null, and then the field is never set.
    val activeCallID: String? = if (hasOngoingCall()) {
        callManager.getNewestActiveCallMessage(vGroupID, !isPrivateChat())
            ?.getCallEventId()
    } else {
        null
    }

    return SelrofenAPIObjects.SelrofenConvo.newBuilder().apply {
        id = vGroupID
        type = roomType.toSelrofenAPIConvoType()
        this.title = title
        // A null description becomes an empty string, because the builder field is not nullable
        // here.
        this.description = this@toSelrofenAPIConvo.description ?: ""
        this.expiration = ttl
        this.burnOnRead = this@toSelrofenAPIConvo.burnOnRead
        this.addAllUsers(allUsers.map { it.toSelrofenAPIUser(appClock) })
        // Moderators are the server ID hashes of members flagged isMaster, so each moderator also
        // appears in the full users list.
        this.addAllModerators(allUsers.filter { it.isMaster }.map { it.serverIDHash })
        this.updateTimestamp = this@toSelrofenAPIConvo.lastUpdateTimestamp
        this.unreadMessageCount = this@toSelrofenAPIConvo.unreadMessageCount
        this.unreadMentionCount = this@toSelrofenAPIConvo.unreadMentionMessageCount
        // This cast assumes every convo interface passed in is also a SelrofenDBObject; any other
        // implementation throws ClassCastException.
        this.deleted = (this@toSelrofenAPIConvo as SelrofenDBObject).isDeleted
        // The preview message goes through the same conversion as any other message, so an unread
        // last message shows up locked in the convo.
        lastUserVisibleMessage?.let {
            this.lastVisibleMessage = it.toSelrofenAPIMessage(context, appClock, fileManager)
        }
        if (!activeCallID.isNullOrBlank()) {
            this.activeCallID = activeCallID
        }
    }.build()
}

/**
 * Only five message classes have API counterparts; any other class maps to UNSUPPORTED, and such a
 * message then gets no body.
 */
fun SelrofenMsgClass.toSelrofenAPIMessageType(): SelrofenAPIObjects.SelrofenMessage.MessageType {
    return when(this) {
        SelrofenMsgClass.SELROFEN_MSGCLASS_TXT -> SelrofenAPIObjects.SelrofenMessage.MessageType.TEXT
        SelrofenMsgClass.SELROFEN_MSGCLASS_FILE -> SelrofenAPIObjects.SelrofenMessage.MessageType.FILE
        SelrofenMsgClass.SELROFEN_MSGCLASS_CALL -> SelrofenAPIObjects.SelrofenMessage.MessageType.CALL
        SelrofenMsgClass.SELROFEN_MSGCLASS_LOCATION -> SelrofenAPIObjects.SelrofenMessage.MessageType.LOCATION
        SelrofenMsgClass.SELROFEN_MSGCLASS_CONTROL -> SelrofenAPIObjects.SelrofenMessage.MessageType.CONTROL
        else -> SelrofenAPIObjects.SelrofenMessage.MessageType.UNSUPPORTED
    }
}

/**
 * Fills the metadata first and the body afterwards. The body's branch is picked by the message
 * class, and a message that is deleted or unread gets a locked message instead of any body.
 */
fun SelrofenMessageInterface.toSelrofenAPIMessage(
    context: Context,
    appClock: SelrofenAppClock,
    fileManager: FileManager
): SelrofenAPIObjects.SelrofenMessage {
    return SelrofenAPIObjects.SelrofenMessage.newBuilder().apply {
        id = getID().toString()
        convoID = vGroupId
        sender = this@toSelrofenAPIMessage.sender.toSelrofenAPIUser(appClock)
        type = msgClass.toSelrofenAPIMessageType()
        timestamp = fullTimestampMillis()
        addAllReactions(getReactionList(context, appClock))
        isInbox = this@toSelrofenAPIMessage.isInbox
        // Deletable only when both the class and the sent state are in GetMessagesModule's allowed
        // sets; either check failing gives false.
        canDelete = GetMessagesModule.DELETABLE_MESSAGE_CLASSES.contains(msgClass) &&
            GetMessagesModule.DELETABLE_SENT_STATES.contains(sentState)
        isDeleted = this@toSelrofenAPIMessage.isDeleted
        this.sendState = this@toSelrofenAPIMessage.sentState.toAPISendState()
        if (msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_CONTROL) {
            // Expiration is always zero for control messages
            expirationTime = 0
        } else {
            // Stored expiration is in seconds and the API expects milliseconds: 3600 becomes
            // 3,600,000.
            expirationTime = TimeUnit.SECONDS.toMillis(this@toSelrofenAPIMessage.expirationTime)
        }
        // Unedited messages have a zero or negative edit time, and then the field stays unset.
        if (this@toSelrofenAPIMessage.lastEditTimestamp > 0) {
            lastEditTimestamp = this@toSelrofenAPIMessage.lastEditTimestamp
        }
        // Uses the deleted flag set just above. Anything not in the READ state, or deleted,
        // carries no text, file URI, call data or location, only the metadata already set.
        if (isDeleted || readState != SelrofenMessage.ReadState.READ) {
            lockedMessage = SelrofenAPIObjects.SelrofenMessage.LockedMessage.newBuilder().build()
        } else {
            when (msgClass) {
                SelrofenMsgClass.SELROFEN_MSGCLASS_TXT -> {
                    val builder = SelrofenAPIObjects.SelrofenMessage.TextMessage.newBuilder()
                        .setText(cachedText)

                    // The convo is looked up only when mentions exist. If the lookup finds
                    // nothing, toMentions returns an empty list, but isMentioned is still set.
                    val mentionListList = text.mentionListList
                    if (mentionListList.isNotEmpty()) {
                        val selrofenConvo = SelrofenConvo.getSelrofenConvoWithVGroupID(vGroupId)
                        builder.isMentioned = isUserMentioned()
                        builder.addAllMentions(mentionListList.toMentions(appClock, selrofenConvo))
                    }

                    this.textMessage = builder.build()
                }
                SelrofenMsgClass.SELROFEN_MSGCLASS_FILE -> {
                    val fileMeta = this@toSelrofenAPIMessage.fileMeta
                    // The file manager's state, keyed by the file's guid, decides below whether
                    // the message gets a share URI, a progress value or neither.
                    val fileState = fileManager.getFileState(fileMeta.guid).toAPIFileState()

                    val fileMessageBuilder = SelrofenAPIObjects.SelrofenMessage.FileMessage
                        .newBuilder()
                        .setFileName(fileMeta.name)
                        .setFileSize(fileMeta.size)
                        .setMimeType(fileMeta.mimetype)
                        .setState(fileState)

                    // A voice memo is added only when audio metadata is present, and the
                    // screenshot flag only when image metadata is present.
                    if (hasAudioMeta) {
                        fileMessageBuilder.voiceMemo =
                            SelrofenAPIObjects.SelrofenMessage.FileMessage.VoiceMemo
                                .newBuilder()
                                .setDuration(audioMeta.duration)
                                .build()
                    }

                    if (hasImageMeta) {
                        fileMessageBuilder.setIsScreenshot(imageMeta.hasScreenshotMeta())
                    }

                    // Only AVAILABLE files expose a share URI for the decrypted copy. IN_PROGRESS
                    // gets a truncated percentage, for example 250 of 1000 bytes gives 25. Every
                    // other state sets neither field and is just logged.
                    when (fileState) {
                        SelrofenAPIObjects.SelrofenMessage.FileMessage.FileState.AVAILABLE -> {
                            val decrypt = context.getDecryptedFile(fileMeta)
                            val uri = fileManager.getFileShareUri(decrypt)
                            fileMessageBuilder.uri = uri.toString()
                        }
                        SelrofenAPIObjects.SelrofenMessage.FileMessage.FileState.IN_PROGRESS -> {
                            fileMessageBuilder.progress =
                                ((fileManager.getFileProgress(fileMeta.guid).toDouble() /
                                    fileMeta.size.toDouble()) * 100).toLong()
                        }
                        else -> null.also {
                            Timber.d("Invalid file state detected: ${fileState.name}")
                        }
                    }

                    this.fileMessage = fileMessageBuilder.build()
                }
                SelrofenMsgClass.SELROFEN_MSGCLASS_CALL -> {
                    // Exhaustive over the proto call statuses; a new proto status stops
                    // compilation until it is mapped.
                    val status = when (this@toSelrofenAPIMessage.call.summary.status) {
                        MessageProto.MessageBody.CallMessage.CallStatus.START ->
                            SelrofenAPIObjects.SelrofenMessage.CallMessage.CallStatus.STARTED
                        MessageProto.MessageBody.CallMessage.CallStatus.COMPLETED ->
                            SelrofenAPIObjects.SelrofenMessage.CallMessage.CallStatus.COMPLETED
                        MessageProto.MessageBody.CallMessage.CallStatus.MISSED ->
                            SelrofenAPIObjects.SelrofenMessage.CallMessage.CallStatus.MISSED
                        MessageProto.MessageBody.CallMessage.CallStatus.CANCELED ->
                            SelrofenAPIObjects.SelrofenMessage.CallMessage.CallStatus.CANCELED
                    }

                    // Only a COMPLETED call reports its duration; started, missed and canceled
                    // calls report 0.
                    this.callMessage = SelrofenAPIObjects.SelrofenMessage.CallMessage.newBuilder()
                        .setCallID(this@toSelrofenAPIMessage.call.summary.eventID)
                        .setStatus(status)
                        .setDuration(
                            if (status == SelrofenAPIObjects.SelrofenMessage.CallMessage.CallStatus.COMPLETED)
                                this@toSelrofenAPIMessage.call.summary.callDuration
                            else
                                0)
                        .build()
                }
                // The map link comes from a formatted string resource filled with the coordinates
                // as text, while the numeric fields fall back to 0.0 when no location is attached.
                SelrofenMsgClass.SELROFEN_MSGCLASS_LOCATION -> {
                    val mapsQuery = context.getString(
                        R.string.google_maps_search_api,
                        location?.latitude.toString(),
                        location?.longitude.toString())
                    this.locationMessage = SelrofenAPIObjects.SelrofenMessage.LocationMessage.newBuilder()
                        .setLongitude(location?.longitude ?: 0.0)
                        .setLatitude(location?.latitude ?: 0.0)
                        .setMapLink(mapsQuery)
                        .build()
                }
                SelrofenMsgClass.SELROFEN_MSGCLASS_CONTROL -> {
                    this.controlMessage = SelrofenAPIObjects.SelrofenMessage.ControlMessage.newBuilder()
                        .setText(this@toSelrofenAPIMessage.controlMessageText)
                        .build()
                }
                else -> null.also { Timber.d("Invalid message type detected: ${msgClass.name}") }
            }
        }
    }.build()
}

/**
 * Keeps the order of the stored reactions and skips any reaction whose identifier is null or
 * blank. Each reacting user ID is resolved through getUserWithServerIDHash and converted with the
 * same clock.
 */
fun SelrofenMessageInterface.getReactionList(context: Context, appClock: SelrofenAppClock): List<SelrofenAPIObjects.SelrofenMessage.ReactionData> {
    return mutableListOf<SelrofenAPIObjects.SelrofenMessage.ReactionData>().apply {
        this@getReactionList.message.reactionsList.forEach { incomingReaction ->
            if (!incomingReaction.identifier.isNullOrBlank()) {
                val userList = incomingReaction.userIDsList.map {
                    SelrofenUser.getUserWithServerIDHash(it).toSelrofenAPIUser(appClock)
                }

                this.add(
                    SelrofenAPIObjects.SelrofenMessage.ReactionData.newBuilder()
                        .setReaction(incomingReaction.identifier)
                        .addAllUsers(userList)
                        .build()
                )
            }
        }
    }
}

private fun List<MessageProto.MessageBody.Text.MentionMsg>.toMentions(
    appClock: SelrofenAppClock,
    convo: SelrofenConvoInterface? = null
): List<SelrofenAPIObjects.SelrofenMessage.TextMessage.MentionData> {
    if (convo == null) return emptyList()

    // Determine which users are in this convo
    val allUsersHash = convo.allUsers.map { it.serverIDHash }

    val mentionListFiltered =
        filter { allUsersHash.contains(it.userid) || it.userid == "@all" || it.userid == "all" }

    if (mentionListFiltered.isEmpty()) return emptyList()

    return mentionListFiltered.map { msg ->
        val isAtAll = msg.userid.replace("@", "").toLowerCase(Locale.ENGLISH) == "all"
        SelrofenAPIObjects.SelrofenMessage.TextMessage.MentionData.newBuilder()
            .setStartIndex(msg.startIndex.toInt())
            .setEndIndex(msg.endIndex.toInt())
            .apply {
                if (!isAtAll) {
                    // A member hash that getUser cannot resolve still produces an entry with its
                    // indices, just without a user.
                    convo.getUser(msg.userid)?.let { user ->
                        this.user = user.toSelrofenAPIUser(appClock)
                    }
                }
            }
            .build()
    }
}

/**
 * Only Decrypted maps to AVAILABLE, the one state for which message conversion builds a share URI.
 * Encrypted and NeedsDownload both map to NEEDS_DOWNLOAD, the four active transfer states map to
 * IN_PROGRESS, and the four failure states map to ERROR.
 */
fun com.selrofen.files.FileState.toAPIFileState(): SelrofenAPIObjects.SelrofenMessage.FileMessage.FileState {
    return when (this) {
        FileState.Decrypted -> SelrofenAPIObjects.SelrofenMessage.FileMessage.FileState.AVAILABLE
        FileState.Encrypted -> SelrofenAPIObjects.SelrofenMessage.FileMessage.FileState.NEEDS_DOWNLOAD
        FileState.Downloading, FileState.Encrypting, FileState.Decrypting, FileState.Uploading ->
            SelrofenAPIObjects.SelrofenMessage.FileMessage.FileState.IN_PROGRESS
        FileState.NeedsDownload -> SelrofenAPIObjects.SelrofenMessage.FileMessage.FileState.NEEDS_DOWNLOAD
        FileState.FailedDownload, FileState.FailedEncrypting, FileState.FailedDecrypting, FileState.FailedUpload ->
            SelrofenAPIObjects.SelrofenMessage.FileMessage.FileState.ERROR
    }
}

/**
 * A one-to-one mapping; the when has no else, so a new presence value must be added here.
 */
fun UserPresence.toAPIPresence(): SelrofenAPIObjects.SelrofenUser.Presence {
    return when (this) {
        UserPresence.ONLINE -> SelrofenAPIObjects.SelrofenUser.Presence.ONLINE
        UserPresence.IDLE_15 -> SelrofenAPIObjects.SelrofenUser.Presence.IDLE_15
        UserPresence.IDLE_30 -> SelrofenAPIObjects.SelrofenUser.Presence.IDLE_30
        UserPresence.IDLE_45 -> SelrofenAPIObjects.SelrofenUser.Presence.IDLE_45
        UserPresence.OFFLINE -> SelrofenAPIObjects.SelrofenUser.Presence.OFFLINE
    }
}

/**
 * SAVED is reported as SENDING, since the message is queued but not yet out. UNSENT_RETRYABLE
 * reads the global SelrofenCore.enableBackgroundRetry flag on each call: with retry on it shows
 * SENDING, otherwise FAILED. UNSENT and UNKNOWN always map to FAILED.
 */
fun SelrofenMessage.SentState.toAPISendState(): SelrofenAPIObjects.SelrofenMessage.SendState {
    return when (this) {
        SelrofenMessage.SentState.SAVED -> SelrofenAPIObjects.SelrofenMessage.SendState.SENDING
        SelrofenMessage.SentState.SENDING -> SelrofenAPIObjects.SelrofenMessage.SendState.SENDING
        SelrofenMessage.SentState.UNSENT_RETRYABLE -> if (SelrofenCore.enableBackgroundRetry)
            SelrofenAPIObjects.SelrofenMessage.SendState.SENDING
        else
            SelrofenAPIObjects.SelrofenMessage.SendState.FAILED
        SelrofenMessage.SentState.SENT -> SelrofenAPIObjects.SelrofenMessage.SendState.SENT
        SelrofenMessage.SentState.UNSENT -> SelrofenAPIObjects.SelrofenMessage.SendState.FAILED
        SelrofenMessage.SentState.UNKNOWN -> SelrofenAPIObjects.SelrofenMessage.SendState.FAILED
    }
}
