/*
 * Turns stored conversation messages into the view models a chat list shows, choosing one model
 * type per message class and file kind. toModels is the public entry and hands the list to
 * toMessageModels. That function drops unsupported, hidden, sender-less and conversation-less
 * messages. For each message it keeps, it works out date and sender visibility from the neighbour
 * at the next index, parses the proto body, and resolves the reply preview, reactions,
 * translation, bot buttons and table data before building the model. getFailState and the mention,
 * text-cut and table converters are called from inside that loop, while isDelayed and
 * getUploadErrorDeviceType read finished models.
 */
package com.selrofen.enterprise.messages.model

import android.content.Context
import android.text.SpannableString
import com.lanbetro.config.SelrofenConfig
import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.interfaces.SelrofenMessageInterface
import com.lanbetro.messaging.pending.PendingAction
import com.lanbetro.repository.ConvoRepository
import com.lanbetro.selrofen.SelrofenMessage
import com.lanbetro.selrofen.SelrofenMsgClass
import com.lanbetro.selrofen.SelrofenMsgType
import com.lanbetro.selrofen.SelrofenUser
import com.lanbetro.selrofen.enterprise.control.ControlMessageUtil
import com.selrofen.enterprise.R
import com.selrofen.enterprise.chat.ChatAdapter
import com.selrofen.enterprise.emoji.EmojiList
import com.selrofen.enterprise.messageTranslation.TranslationData
import com.selrofen.enterprise.settings.MapRenderStyle
import com.selrofen.enterprise.settings.PreferenceUtil
import com.selrofen.enterprise.util.BuildUtils
import com.selrofen.enterprise.util.asText
import com.selrofen.enterprise.util.isValidButton
import com.selrofen.enterprise.util.getShownName
import com.selrofen.enterprise.util.message
import com.selrofen.enterprise.util.getSendState
import com.selrofen.enterprise.util.getReadState
import com.selrofen.enterprise.util.getReadReceiptStatus
import com.selrofen.enterprise.util.hasScreenshotMeta
import com.selrofen.enterprise.util.hasAudioMeta
import com.selrofen.enterprise.util.hasImageMeta
import com.selrofen.enterprise.util.fileMeta
import com.selrofen.enterprise.util.audioMeta
import com.selrofen.enterprise.util.imageMeta
import com.selrofen.enterprise.util.file
import com.selrofen.enterprise.util.text
import com.selrofen.enterprise.util.textButtons
import com.selrofen.enterprise.util.decryptionError
import com.selrofen.enterprise.util.getCall
import com.selrofen.enterprise.util.getCallEventId
import com.selrofen.enterprise.util.getControl
import com.selrofen.enterprise.util.getVerificationMessage
import com.selrofen.enterprise.util.toDebugString
import com.selrofen.markdown.MarkdownRenderer
import com.selrofen.proto.MessageProto.MessageBody
import com.selrofen.registration.model.DeviceData
import com.selrofen.repository.MessageRepository
import com.selrofen.session.SessionManager
import com.selrofen.util.SelrofenAppClock
import java.util.Locale
import java.util.concurrent.TimeUnit
import timber.log.Timber

/**
 * Upper bound on ATTEMPTED_UPLOAD pending actions for which getFailState still reports RetryError.
 * With 0, 1 or 2 such actions, a server error or an offline failure is shown as retryable. With 3
 * or more, it falls through to the later fail states.
 */
const val MAX_RETRY_ON_ERROR = 2

/**
 * Forwards every argument unchanged to the private toMessageModels extension. The nullable
 * renderer and emojiList default to null. A null renderer leaves reply preview text as its cached
 * form, and a null emojiList drops every reaction, because none can be resolved to an emoji.
 */
fun toModels(
    context: Context,
    convoRepository: ConvoRepository,
    messageRepository: MessageRepository,
    appClock: SelrofenAppClock,
    messages: List<SelrofenMessageInterface>,
    renderer: MarkdownRenderer? = null,
    alwaysShowDate: Boolean = false,
    numbersOnly: Boolean = false,
    alwaysShowSender: Boolean = false,
    sessionManager: SessionManager? = null,
    emojiList: EmojiList? = null
): List<MessageModel> = messages.toMessageModels(
    context,
    convoRepository,
    messageRepository,
    appClock,
    renderer,
    alwaysShowDate,
    numbersOnly,
    alwaysShowSender,
    sessionManager,
    emojiList
)


fun List<MessageBody.Text.MentionMsg>.toMentions(convo: SelrofenConvoInterface? = null): List<Mention> {
    return convo?.let {
        this.map {
            // Each raw entry maps to a Mention or to null in a single pass, and both "all" forms
            // store the raw id as serverIDHash as well as name.
            when (it.userid) {
                "@all" -> Mention(
                    serverIDHash = it.userid,
                    startIndex = it.startIndex.toInt(),
                    endIndex = it.endIndex.toInt(),
                    name = it.userid
                )
                "all" -> Mention(
                    serverIDHash = it.userid,
                    startIndex = it.startIndex.toInt(),
                    endIndex = it.endIndex.toInt(),
                    name = it.userid
                )
                else -> convo.allUsers.find { user -> it.userid == user.serverIDHash }?.let { user ->
                    Mention(
                        serverIDHash = user.serverIDHash,
                        startIndex = it.startIndex.toInt(),
                        endIndex = it.endIndex.toInt(),
                        name = user.user.primaryName
                    )
                }
            }
        }
    }?.filterNotNull() ?: listOf()
}

/**
 * Copies each proto text cut into a TextCut one for one and in the same order, converting both
 * indexes with toInt.
 */
private fun List<MessageBody.Text.TextCut>.toTextCuts(): List<TextCut> {
    return this.map {
        TextCut(
            startIndex = it.startIndex.toInt(),
            endIndex = it.endIndex.toInt()
        )
    }
}

/**
 * Maps table items to rows by position: first column value, second column value, then response.
 */
private fun List<MessageBody.Text.TableItem>.toTableRows(): List<TableRow> {
    return this.map {
        TableRow(
            it.firstColumnValue,
            it.secondColumnValue,
            it.response
        )
    }
}

/**
 * Builds a TableMeta from the proto, passing the name, the converted rows and the three column
 * names in constructor order. The only caller reaches this after checking that a name exists and
 * the item list is not empty.
 */
private fun MessageBody.Text.TableMeta.toTableMeta(): TableMeta {
    return TableMeta(
        this.name,
        this.itemsList.toTableRows(),
        this.firstColumnName,
        this.secondColumnName,
        this.actionColumnName
    )
}

/**
 * Derives which failure, if any, a message should show. It scans the upload error list once to set
 * flags. Inbox messages can only yield DecryptionError, and outgoing messages pass through a fixed
 * priority order in which the first matching case wins.
 */
private fun SelrofenMessageInterface.getFailState(): FailState? {
    val sendStateFailed = getSendState(sentState) == SendState.FAILED
    // A message whose class is already DECRYPTION_ERROR starts with the decryption flag set,
    // whatever its upload errors say.
    var hadDecryptionErrors =
        msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_DECRYPTION_ERROR
    var hadServerError = false
    var hadUserSuspendedError = false
    var hadSkippedUserError = false
    var didHandleAllErrors = false
    // The fold ignores its accumulator and returns true for every element, so hasUploadError is
    // true exactly when the list has at least one entry. An empty list stays false, and a null
    // list falls back to false through the elvis. The flags are set as side effects during the
    // same pass.
    val hasUploadError = this.message.uploadErrorsList?.fold(false) { _, uploadError ->
        when {
            // An error that names users only marks skipped users and never sets
            // didHandleAllErrors. Each error with a user count of zero sets didHandleAllErrors
            // whatever its code, so one such error anywhere in the list is enough to rule out
            // SkippedUserError later.
            uploadError.usersCount > 0 -> {
                hadSkippedUserError = true
            }
            else -> {
                when (uploadError.errorCode) {
                    MessageBody.UploadError.ErrorCode.DECRYPTION_ERROR -> {
                        hadDecryptionErrors = true
                        didHandleAllErrors = true
                    }
                    MessageBody.UploadError.ErrorCode.DEVICE_SUSPENDED -> {
                        hadUserSuspendedError = true
                        didHandleAllErrors = true
                    }
                    MessageBody.UploadError.ErrorCode.USER_SUSPENDED -> {
                        hadUserSuspendedError = true
                        didHandleAllErrors = true
                    }
                    MessageBody.UploadError.ErrorCode.SERVER_ERROR -> {
                        hadServerError = true
                        didHandleAllErrors = true
                    }
                    else -> {
                        // Unknown codes are logged but still set didHandleAllErrors and still make
                        // hasUploadError true, so they end in UploadError unless an earlier case
                        // matches.
                        Timber.d("Ignoring error code: ${uploadError.errorCode.name}")
                        didHandleAllErrors = true
                    }
                }
            }
        }
        true
    } ?: false

    // For received messages, upload, suspension and retry states are not reported. Only the
    // decryption flag produces a result, whether it came from the class or from an upload error
    // code.
    if (this.isInbox) {
        // This message is from someone else
        if (hadDecryptionErrors) return FailState.DecryptionError
        return null
    }


    // Pending upload attempts are only counted when a retry could apply
    val isRetryErrorState = (hadServerError || !hasUploadError && sendStateFailed) &&
            (pendingActions.count { it.type == PendingAction.ActionType.ATTEMPTED_UPLOAD } <= MAX_RETRY_ON_ERROR)
    // In isRetryErrorState, && binds tighter than ||, so it reads as (a server error, or a failed
    // send with no upload errors) together with at most MAX_RETRY_ON_ERROR attempted uploads.
    // Example: a server error with 2 attempted uploads gives RetryError. With 3 attempts the retry
    // case fails and no suspension flag is set, so hadServerError yields DeliveryError. A failed
    // send with no upload errors and 3 attempts becomes OfflineError.
    return when {
        // Decryption is checked first, so it wins even when suspension or server errors are also
        // present.
        hadDecryptionErrors -> FailState.DecryptionError
        isRetryErrorState -> FailState.RetryError
        // Catches a failed send with no upload errors once the retry limit is passed; below the
        // limit, the retry case above has already matched.
        !hasUploadError && sendStateFailed -> FailState.OfflineError
        // Device suspension and user suspension share one flag and one state.
        hadUserSuspendedError -> FailState.SuspendedError
        // A server error only lands here after the retry limit, because the retry case catches it
        // first.
        hadServerError -> FailState.DeliveryError
        // Reached only when every upload error had a non-zero user count, since any other error
        // sets didHandleAllErrors. Two errors that both name users give SkippedUserError. Adding
        // one DEVICE_SUSPENDED error gives SuspendedError instead, because that case is checked
        // earlier.
        hadSkippedUserError && !didHandleAllErrors -> FailState.SkippedUserError
        // Catches upload errors whose codes set no other flag, such as the logged unknown codes,
        // and errors that named users alongside an error that set didHandleAllErrors without
        // setting any other flag.
        hasUploadError -> FailState.UploadError
        else -> null
    }
}

/**
 * Produces one model per kept message, in the order of the filtered list. The whole call throws if
 * a kept message has a class outside the branches at the end. All work runs on the calling thread,
 * including a blocking repository lookup for each reply.
 */
private fun List<SelrofenMessageInterface>.toMessageModels(
    context: Context,
    convoRepository: ConvoRepository,
    messageRepository: MessageRepository,
    appClock: SelrofenAppClock,
    renderer: MarkdownRenderer?,
    alwaysShowDate: Boolean,
    numbersOnly: Boolean,
    alwaysShowSender: Boolean,
    sessionManager: SessionManager?,
    emojiList: EmojiList?
): List<MessageModel> {
    // Only messages kept by this filter are mapped, and the filter guarantees that sender and
    // conversation are present. The `!!` on convoRepository.get below relies on that. Note that
    // position and previousMessage are taken from the filtered list.
    return this.filter {
        /**
         * msg.sender needs to be checked for null and the conversation must exist.
         * Hidden messages must be skipped as well.
         */
        (it.msgClass != SelrofenMsgClass.SELROFEN_MSGCLASS_UNSUPPORTED) && (it.sender != null) && convoRepository.get(it.vGroupId) != null &&
                !it.isHidden && !ControlMessageUtil.isHiddenFileManagementControlMessage(it)
    }.run { map { msg ->
        val selrofenConversation = convoRepository.get(msg.vGroupId)!!
        // indexOf searches the filtered list, which is the receiver that run exposes as this, so
        // the neighbour checks below never see dropped messages. The lookup uses equality and
        // scans the list once per message.
        val position = indexOf(msg)
        // The element at the next higher index is treated as the previous message, and the last
        // element has none. With three kept messages, the one at index 2 gets null here.
        val previousMessage = if (position < this.size - 1) {
            this[position + 1]
        } else {
            null
        }
        // There are three date rules. With alwaysShowDate, every message uses the short
        // month-and-day format and honours numbersOnly. Otherwise, a message with a predecessor
        // gets whatever isDateChanged returns for the pair. The last element has no predecessor
        // and always gets the full month, day and year. dateVisible later is simply whether this
        // string is non-empty.
        val date = if (alwaysShowDate) {
            SelrofenMessage.getDate(context, msg, "MMM d", numbersOnly)
        } else if (previousMessage != null) {
            SelrofenMessage.isDateChanged(context, msg, previousMessage)
        } else {
            SelrofenMessage.getDate(context, msg, "MMMM d, yyyy", false)
        }
        // The sender is shown when forced, for the last element, or when the neighbour at the next
        // index has a different serverIdHash. It is also shown when that neighbour is a control,
        // key-validation or screenshot file message. A run of ordinary messages from one sender
        // therefore shows the name only where one of these conditions breaks the run.
        val showSender = alwaysShowSender || (position == this.size - 1) ||
                (previousMessage != null && (previousMessage.sender.serverIdHash != msg.sender.serverIdHash ||
                        previousMessage.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_CONTROL ||
                        previousMessage.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_KEYVALIDATION ||
                        (previousMessage.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_FILE && previousMessage.hasScreenshotMeta)))

        // Computed once before parsing, so the invalid-model fallback and the regular models get
        // the same flag.
        val canAck = msg.needsErrorMessageAcknowledged()

        val user = msg.sender
        // The display name comes from getShownName with the context. Call titles further down use
        // primaryName instead.
        val senderText = user.getShownName(context)
        val conversationName = selrofenConversation.name
        // Reading msg.message can throw while the stored proto is parsed. The catch logs the class
        // and a debug dump. return@map then makes this message an InvalidMessageModel and skips
        // everything below, so replies, reactions and buttons are never read for an unparsable
        // message.
        val content = try {
            msg.message
        } catch (e: Exception) {
            Timber.e("Failed to parse message proto ${msg.msgClass} $e")
            Timber.e("Debug String: ${msg.toDebugString()}")
            // The fallback carries empty errors, a null fail state, unedited content and an
            // UNKNOWN translation state, so getFailState never runs for it. The positional false
            // and showSender fill the two unnamed constructor slots.
            return@map InvalidMessageModel(
                id = msg.id,
                messageID = msg.srvMsgID,
                vGroupID = msg.vGroupId,
                convoName = conversationName,
                messageType = msg.messageType,
                messageClass = msg.msgClass,
                inbox = msg.isInbox,
                isStarred = msg.isStarred,
                isModerator = selrofenConversation.selfUser.isMaster,
                false,
                showSender,
                senderIDHash = msg.sender.serverIdHash,
                senderName = senderText,
                senderPresenceStatus = msg.sender.getPresenceStatus(appClock.currentTime),
                senderIsVerified = msg.sender.isVerified && !msg.sender.isSelf,
                senderIsBot = msg.sender.isBot,
                dateVisible = date.isNotEmpty(),
                sendDateString = date,
                timestamp = msg.msgTimestamp,
                expirationTimestamp = msg.expirationTime,
                lastEditTimestamp = msg.lastEditTimestamp,
                isContentEdited = false,
                sendState = getSendState(msg.sentState),
                readState = getReadState(msg.readState),
                needsErrorMessageAcknowledged = canAck,
                errors = emptyList(),
                failState = null,
                readReceiptStatus = getReadReceiptStatus(msg.readReceiptStatus),
                readReceiptReadTimestamp = msg.readReceiptReadTimestamp,
                translationState = SelrofenMessage.TranslationState.UNKNOWN
            )
        }

        // Reply preview resolution has three outcomes. It is null when there is no reply id or
        // when anything in the block throws. It is ReplyData with isAvailable false when the id is
        // set but the repository finds nothing. Otherwise it is a filled ReplyData.
        val inReplyToData = try {
            val inReplyTo = content.inReplyTo
            if (!inReplyTo.isNullOrEmpty()) {
                // blockingGet waits on the current thread for the repository result, once per
                // reply, so a list with many replies performs that many synchronous lookups.
                val replyMessage = messageRepository.getMessage(inReplyTo).blockingGet().value
                if (replyMessage != null) {
                    val name = replyMessage.sender.primaryName
                    when (replyMessage.msgClass) {
                        SelrofenMsgClass.SELROFEN_MSGCLASS_FILE -> {
                            // Audio metadata is checked before image metadata, so a reply target
                            // carrying both is previewed as audio. The preview text is the name
                            // taken from the built AttachmentMetaData.
                            val data = if (replyMessage.hasAudioMeta) {
                                AttachmentMetaData(
                                    replyMessage.fileMeta,
                                    replyMessage.audioMeta
                                )
                            } else if (replyMessage.hasImageMeta) {
                                AttachmentMetaData(
                                    replyMessage.fileMeta,
                                    replyMessage.imageMeta
                                )
                            } else {
                                AttachmentMetaData(
                                    replyMessage.fileMeta
                                )
                            }
                            ReplyData(
                                isAvailable = true,
                                messageID = inReplyTo,
                                senderName = name,
                                contentText = data.name,
                                attachmentMetaData = data
                            )
                        }
                        SelrofenMsgClass.SELROFEN_MSGCLASS_LOCATION -> {
                            // When a renderer is present, the cached text goes through markdown
                            // formatting, and a null result falls back to the raw cached text.
                            // Location replies also carry the target's location.
                            val locationText = if(renderer != null){
                                renderer.format(SpannableString.valueOf(replyMessage.cachedText))
                                ?:replyMessage.cachedText
                            } else {
                                replyMessage.cachedText
                            }
                            ReplyData(
                                isAvailable = true,
                                messageID = inReplyTo,
                                senderName = name,
                                contentText = locationText,
                                attachmentMetaData = null,
                                location = replyMessage.location
                            )
                        }
                        else -> {
                            // Uses the same formatting and fallback as the location case, for
                            // every other class of reply target. These replies carry no attachment
                            // data.
                            val replyText =  if(renderer != null){
                                renderer.format(SpannableString.valueOf(replyMessage.cachedText))
                                    ?:replyMessage.cachedText
                            } else {
                                replyMessage.cachedText
                            }
                            ReplyData(
                                isAvailable = true,
                                messageID = inReplyTo,
                                senderName = name,
                                contentText = replyText
                            )
                        }
                    }
                } else {
                    // A reply id that no longer resolves still yields ReplyData, with isAvailable
                    // false and no other data.
                    ReplyData(isAvailable = false)
                }
            } else {
                null
            }
        } catch (e: Exception) {
            // Any exception in the reply block, including one from the lookup or from formatting,
            // is swallowed and leaves the message without reply data.
            null
        }

        // Pending reaction actions
        val reactionsActions = msg.pendingActions.filter {
            // Only add and remove reaction actions count here. Their targetId is the emoji string
            // that is compared with reaction identifiers below.
            it.type == PendingAction.ActionType.ADD_REACTION ||
                    it.type == PendingAction.ActionType.REMOVE_REACTION
        }

        // A stored reaction with a non-blank identifier becomes ReactionData only if emojiList
        // resolves it; with a null emojiList or an unknown emoji, the reaction is dropped. It is
        // marked pending when any add or remove action targets the same identifier. Its users map
        // is keyed by server ID hash.
        val reactions = mutableListOf<ReactionData>()
        content.reactionsList.forEach { reaction ->
            if (!reaction.identifier.isNullOrBlank()) {
                // The list of targets is rebuilt for every reaction. Duplicate targets make no
                // difference, because only membership is tested.
                val isPending = reaction.identifier in reactionsActions.map { it.targetId }
                val emoji = emojiList?.getByEmoji(reaction.identifier)
                // toMap keeps the last pair for a repeated user id, so a user listed twice appears
                // once.
                val userIds = reaction.userIDsList.map { it to SelrofenUser.getUserWithServerIDHash(it) }
                emoji?.let { reactions.add(ReactionData(emoji, userIds.toMap(), isPending)) }
            }
        }

        // Add back any reaction tied to a pending action.
        reactionsActions.forEach { action ->
            if (reactions.any { it.emoji.emoji == action.targetId }) {
                // then this reaction is inflight
            } else {
                // then this reaction is NOT inflight
                emojiList?.getByEmoji(action.targetId)?.apply {
                    // A pending action whose emoji is not already in the list is added with no
                    // users and marked pending. The check reads the growing list, so two actions
                    // for the same new emoji add it only once: the first adds it and the second
                    // then finds it.
                    reactions.add(ReactionData(this, emptyMap(), true))
                }
            }
        }

        // Reactions are ordered by their emoji string using String.compareTo, which compares
        // UTF-16 code units. The order therefore depends only on which emojis are present, not on
        // reaction counts or arrival order.
        val sortedReactions = reactions.sortedWith(object : Comparator<ReactionData> {
            override fun compare(leftReaction: ReactionData, rightReaction: ReactionData): Int {
                return leftReaction.emoji.emoji.compareTo(rightReaction.emoji.emoji)
            }
        })

        // Translation data exists only when a translated payload is stored. The bytes are decoded
        // with Kotlin's String(ByteArray), which uses UTF-8.
        val translationData = msg.translatedMessagePayload?.let {
            TranslationData(
                translationPayload = String(it),
                targetLanguage = msg.translatedTargetLanguage,
                sourceLanguage = msg.translatedSourceLanguage,
                state = msg.translationState
            )
        }

        // If this is a bot text message in a private chat (or in a room, when enabled) try to get its buttons.
        val buttons = mutableListOf<MessageBody.Text.ButtonMsg.Button>()
        // Stays null unless the button block below runs and the message carries a named table with
        // at least one item.
        var tableMeta: TableMeta? = null

        // currentUser is the sender's entry in the conversation, looked up by the sender's hash.
        // The room rule below therefore checks whether the sender is a master.
        val currentUser = selrofenConversation.getUser(msg.sender.serverIdHash)
        val isMsgBot = msg.sender.isBot
        val isTxtMsg = msg.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_TXT
        // In private chats, only a bot text message is needed. In rooms, the sender must also be
        // master and the config switch must be on. Example: a bot text in a room from a non-master
        // sender gets no buttons and no text cuts, even with the switch on.
        val showButtons = (selrofenConversation.isPrivateChat && isTxtMsg && isMsgBot) ||
                (!selrofenConversation.isPrivateChat && isTxtMsg && isMsgBot && currentUser.isMaster && SelrofenConfig.isBotButtonsInRoomsEnabled())
        if (showButtons) {

            // Buttons are only shown when no earlier message in the list is a text, file or location message.
            val noPrecedingMessages = position == 0 || this.subList(0, position)
                .none { it.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_TXT || it.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_FILE || it.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_LOCATION }

            // Example: with kept messages [control, bot text], the bot text sits at position 1 and
            // the sublist holds only the control message, so buttons are built. If a text, file or
            // location message sits at a lower index, neither buttons nor table data are built,
            // although text cuts still are.
            if (noPrecedingMessages) {

                val localUserHash = sessionManager?.activeSession?.usernameHash

                // Skip buttons without any text
                msg.textButtons.mapNotNull { button ->
                    val text = button.asText(context)
                    // Buttons whose localized text is null or blank are removed before the type
                    // check. The text itself is then discarded, and only the proto button is kept.
                    if (text.isNullOrBlank()) null else button to text
                }.forEach { (button, _) ->
                    when (button.contentCase) {
                        // Message buttons are always kept once they have text.
                        MessageBody.Text.ButtonMsg.Button.ContentCase.MSGBUTTON -> {
                            buttons.add(button)
                        }
                        // Direct message buttons that have text are still dropped, without
                        // logging.
                        MessageBody.Text.ButtonMsg.Button.ContentCase.DMBUTTON -> {
                            // Direct message buttons are not shown
                        }
                        // URL buttons must pass isValidButton. Those that fail are logged with the
                        // button and left out.
                        MessageBody.Text.ButtonMsg.Button.ContentCase.URLBUTTON -> {
                            if (button.urlButton.isValidButton()) {
                                buttons.add(button)
                            } else {
                                Timber.e("Bot sent a button with an invalid url: ${button.urlButton}")
                            }
                        }
                        MessageBody.Text.ButtonMsg.Button.ContentCase.LOCATIONBUTTON -> {
                            // Location buttons need both the location feature and the
                            // CURRENT_LOCATION type. Other location types are dropped without
                            // logging.
                            if (SelrofenConfig.isLocationEnabled()
                                && (button.locationButton.type ==
                                        MessageBody.Text.ButtonMsg.ButtonLocationType.CURRENT_LOCATION)
                            ) {
                                buttons.add(button)
                            }
                        }
                        else ->
                            Timber.d("Ignoring button: ${button.contentCase.name}")
                    }
                }
                // Buttons should be sorted so that the ones with `preferred` set to true are at the top
                if (buttons.size > 1) {
                    // compareValues orders false before true, and the key is "not preferred", so
                    // buttons whose preferred flag is set and true come first.
                    // MutableList.sortWith is stable, so each group keeps the bot's original
                    // order. Example: [A, B preferred, C] becomes [B, A, C]. The size check only
                    // skips sorting a list of zero or one buttons.
                    buttons.sortWith(object : Comparator<MessageBody.Text.ButtonMsg.Button> {
                        override fun compare(
                            first: MessageBody.Text.ButtonMsg.Button,
                            second: MessageBody.Text.ButtonMsg.Button
                        ): Int {
                            return compareValues(
                                !first.hasPreferred() || !first.preferred,
                                !second.hasPreferred() || !second.preferred
                            )
                        }
                    })
                }

                // Table meta
                tableMeta = msg.text.tableMeta.takeIf {
                    // A table without a name, or with no items, is dropped and tableMeta stays
                    // null.
                    return@takeIf it.hasName() && it.itemsList.isNotEmpty()
                }?.toTableMeta()
            }
        }

        // Text cuts are only read for bot messages that may show buttons
        val textCuts = if (showButtons) {
            // Computed whenever showButtons holds, even when the preceding-message check above
            // suppressed buttons.
            msg.text.textCutList.toTextCuts()
        } else {
            null
        }

        tableMeta?.let {
            // Logging only; the model receives tableMeta directly.
            Timber.d("Table Meta Added To: " + msg.srvMsgID)
        }

        // Chooses the model class by message class, and any class not listed reaches the throwing
        // else. Each branch calls getFailState again for its own model. Reactions go only to file,
        // location and text models. Read receipts and the acknowledgement flag go to those same
        // models except screenshots. Reply and translation data go only to text models.
        when (msg.msgClass) {
            SelrofenMsgClass.SELROFEN_MSGCLASS_FILE -> {
                // Screenshot notices are checked before any mime type test. They always show the
                // sender by passing true in the showSender slot, and the negated files-enabled
                // flag fills the unnamed slot after isModerator. They carry no read receipt
                // fields.
                if (msg.hasScreenshotMeta) {
                    return@map ScreenshotMessageModel(
                        id = msg.id,
                        messageID = msg.srvMsgID,
                        vGroupID = msg.vGroupId,
                        convoName = conversationName,
                        messageType = msg.messageType,
                        messageClass = msg.msgClass,
                        inbox = msg.isInbox,
                        isStarred = msg.isStarred,
                        isModerator = selrofenConversation.selfUser.isMaster,
                        !SelrofenConfig.areFilesEnabled(),
                        true,
                        senderIDHash = msg.sender.serverIdHash,
                        senderName = senderText,
                        senderPresenceStatus = msg.sender.getPresenceStatus(appClock.currentTime),
                        senderIsVerified = msg.sender.isVerified && !msg.sender.isSelf,
                        senderIsBot = msg.sender.isBot,
                        dateVisible = date.isNotEmpty(),
                        sendDateString = date,
                        timestamp = msg.msgTimestamp,
                        expirationTimestamp = msg.expirationTime,
                        lastEditTimestamp = msg.lastEditTimestamp,
                        isContentEdited = content.isContentEdited,
                        sendState = getSendState(msg.sentState),
                        readState = getReadState(msg.readState),
                        needsErrorMessageAcknowledged = canAck,
                        errors = content.uploadErrorsList,
                        failState = msg.getFailState(),
                        reactionData = sortedReactions,
                        sentTimestamp = content.sentTimestamp,
                        metaData = AttachmentMetaData(
                            msg.fileMeta,
                            msg.imageMeta
                        )
                    )
                } else {
                    // The flags below decide among the photo, preview, voice and plain file
                    // models. filesDisabled and isMaster are passed straight through to whichever
                    // model is built.
                    val mimeType = msg.fileMeta.mimetype

                    val isMaster = selrofenConversation.selfUser.isMaster
                    val filesDisabled = !SelrofenConfig.areFilesEnabled()
                    // The test is strictly greater than, so a file of size 500 with a limit of 500
                    // still counts as within the limit.
                    val exceedsDownloadLimit = msg.fileMeta
                        .size > SelrofenConfig.maxAutoDownloadSize
                    // An image within the auto-download size becomes a photo model, GIFs included.
                    if (mimeType.startsWith("image") && !exceedsDownloadLimit) {
                        PhotoMessageModel(
                            id = msg.id,
                            messageID = msg.srvMsgID,
                            vGroupID = msg.vGroupId,
                            convoName = conversationName,
                            messageType = msg.messageType,
                            messageClass = msg.msgClass,
                            inbox = msg.isInbox,
                            isStarred = msg.isStarred,
                            isModerator = isMaster,
                            filesDisabled,
                            showSender,
                            senderIDHash = msg.sender.serverIdHash,
                            senderName = senderText,
                            senderPresenceStatus = msg.sender.getPresenceStatus(appClock.currentTime),
                            senderIsVerified = msg.sender.isVerified && !msg.sender.isSelf,
                            senderIsBot = msg.sender.isBot,
                            dateVisible = date.isNotEmpty(),
                            sendDateString = date,
                            timestamp = msg.msgTimestamp,
                            expirationTimestamp = msg.expirationTime,
                            lastEditTimestamp = msg.lastEditTimestamp,
                            isContentEdited = content.isContentEdited,
                            sendState = getSendState(msg.sentState),
                            readState = getReadState(msg.readState),
                            needsErrorMessageAcknowledged = canAck,
                            errors = content.uploadErrorsList,
                            failState = msg.getFailState(),
                            reactionData = sortedReactions,
                            readReceiptStatus = getReadReceiptStatus(msg.readReceiptStatus),
                            readReceiptReadTimestamp = msg.readReceiptReadTimestamp,
                            sentTimestamp = content.sentTimestamp,
                            metaData = AttachmentMetaData(
                                msg.fileMeta,
                                msg.imageMeta
                            )
                        )
                    } else if (msg.file.hasPreviewData() &&
                        ((mimeType.startsWith("image") && !mimeType.contains("gif") && exceedsDownloadLimit) ||
                                mimeType.startsWith("video"))
                    ) {
                        // Reached when preview data exists and the file is either a non-GIF image
                        // over the size limit or any video. An oversized image/jpeg with preview
                        // data lands here. An oversized image/gif, or an oversized image without
                        // preview data, falls through to the voice or file branch. The mime tests
                        // are case-sensitive prefix and substring checks.
                        PreviewDataMessageModel(
                            id = msg.id,
                            messageID = msg.srvMsgID,
                            vGroupID = msg.vGroupId,
                            convoName = conversationName,
                            messageType = msg.messageType,
                            messageClass = msg.msgClass,
                            inbox = msg.isInbox,
                            isStarred = msg.isStarred,
                            isModerator = isMaster,
                            filesDisabled,
                            showSender,
                            senderIDHash = msg.sender.serverIdHash,
                            senderName = senderText,
                            senderPresenceStatus = msg.sender.getPresenceStatus(appClock.currentTime),
                            senderIsVerified = msg.sender.isVerified && !msg.sender.isSelf,
                            senderIsBot = msg.sender.isBot,
                            dateVisible = date.isNotEmpty(),
                            sendDateString = date,
                            timestamp = msg.msgTimestamp,
                            expirationTimestamp = msg.expirationTime,
                            lastEditTimestamp = msg.lastEditTimestamp,
                            isContentEdited = content.isContentEdited,
                            sendState = getSendState(msg.sentState),
                            readState = getReadState(msg.readState),
                            needsErrorMessageAcknowledged = canAck,
                            errors = content.uploadErrorsList,
                            failState = msg.getFailState(),
                            reactionData = sortedReactions,
                            readReceiptStatus = getReadReceiptStatus(msg.readReceiptStatus),
                            readReceiptReadTimestamp = msg.readReceiptReadTimestamp,
                            sentTimestamp = content.sentTimestamp,
                            metaData = AttachmentMetaData(
                                msg.fileMeta,
                                msg.imageMeta,
                                msg.file.previewData
                            )
                        )
                    } else {
                        // Anything left that carries audio metadata becomes a voice memo.
                        // Everything else becomes a plain file model.
                        if (msg.hasAudioMeta) {
                            VoiceMemoModel(
                                id = msg.id,
                                messageID = msg.srvMsgID,
                                vGroupID = msg.vGroupId,
                                convoName = conversationName,
                                messageType = msg.messageType,
                                messageClass = msg.msgClass,
                                inbox = msg.isInbox,
                                isStarred = msg.isStarred,
                                isModerator = isMaster,
                                filesDisabled,
                                showSender,
                                senderIDHash = msg.sender.serverIdHash,
                                senderName = senderText,
                                senderPresenceStatus = msg.sender.getPresenceStatus(appClock.currentTime),
                                senderIsVerified = msg.sender.isVerified && !msg.sender.isSelf,
                                senderIsBot = msg.sender.isBot,
                                dateVisible = date.isNotEmpty(),
                                sendDateString = date,
                                timestamp = msg.msgTimestamp,
                                expirationTimestamp = msg.expirationTime,
                                lastEditTimestamp = msg.lastEditTimestamp,
                                isContentEdited = content.isContentEdited,
                                sendState = getSendState(msg.sentState),
                                readState = getReadState(msg.readState),
                                needsErrorMessageAcknowledged = canAck,
                                errors = content.uploadErrorsList,
                                failState = msg.getFailState(),
                                reactionData = sortedReactions,
                                readReceiptStatus = getReadReceiptStatus(msg.readReceiptStatus),
                                readReceiptReadTimestamp = msg.readReceiptReadTimestamp,
                                sentTimestamp = content.sentTimestamp,
                                metaData = AttachmentMetaData(
                                    msg.fileMeta,
                                    msg.audioMeta
                                )
                            )
                        } else {
                            // The plain file model receives only file metadata, so image metadata
                            // is not attached even for an oversized image that has no preview
                            // data.
                            FileMessageModel(
                                id = msg.id,
                                messageID = msg.srvMsgID,
                                vGroupID = msg.vGroupId,
                                convoName = conversationName,
                                messageType = msg.messageType,
                                messageClass = msg.msgClass,
                                inbox = msg.isInbox,
                                isStarred = msg.isStarred,
                                isModerator = isMaster,
                                filesDisabled,
                                showSender,
                                senderIDHash = msg.sender.serverIdHash,
                                senderName = senderText,
                                senderPresenceStatus = msg.sender.getPresenceStatus(appClock.currentTime),
                                senderIsVerified = msg.sender.isVerified && !msg.sender.isSelf,
                                senderIsBot = msg.sender.isBot,
                                dateVisible = date.isNotEmpty(),
                                sendDateString = date,
                                timestamp = msg.msgTimestamp,
                                expirationTimestamp = msg.expirationTime,
                                lastEditTimestamp = msg.lastEditTimestamp,
                                isContentEdited = content.isContentEdited,
                                sendState = getSendState(msg.sentState),
                                readState = getReadState(msg.readState),
                                needsErrorMessageAcknowledged = canAck,
                                errors = content.uploadErrorsList,
                                failState = msg.getFailState(),
                                reactionData = sortedReactions,
                                readReceiptStatus = getReadReceiptStatus(msg.readReceiptStatus),
                                readReceiptReadTimestamp = msg.readReceiptReadTimestamp,
                                sentTimestamp = content.sentTimestamp,
                                metaData = AttachmentMetaData(
                                    msg.fileMeta
                                )
                            )
                        }
                    }
                }
            }
            SelrofenMsgClass.SELROFEN_MSGCLASS_LOCATION -> {
                // Location models pass the negated location feature flag in the unnamed slot. They
                // require msg.location to be non-null, because the !! throws otherwise.
                LocationMessageModel(
                    id = msg.id,
                    messageID = msg.srvMsgID,
                    vGroupID = msg.vGroupId,
                    convoName = conversationName,
                    messageType = msg.messageType,
                    messageClass = msg.msgClass,
                    inbox = msg.isInbox,
                    isStarred = msg.isStarred,
                    isModerator = selrofenConversation.selfUser.isMaster,
                    !SelrofenConfig.isLocationEnabled(),
                    showSender,
                    senderIDHash = msg.sender.serverIdHash,
                    senderName = senderText,
                    senderPresenceStatus = msg.sender.getPresenceStatus(appClock.currentTime),
                    senderIsVerified = msg.sender.isVerified && !msg.sender.isSelf,
                    senderIsBot = msg.sender.isBot,
                    dateVisible = date.isNotEmpty(),
                    sendDateString = date,
                    timestamp = msg.msgTimestamp,
                    expirationTimestamp = msg.expirationTime,
                    lastEditTimestamp = msg.lastEditTimestamp,
                    isContentEdited = content.isContentEdited,
                    sendState = getSendState(msg.sentState),
                    readState = getReadState(msg.readState),
                    needsErrorMessageAcknowledged = canAck,
                    errors = content.uploadErrorsList,
                    failState = msg.getFailState(),
                    reactionData = sortedReactions,
                    readReceiptStatus = getReadReceiptStatus(msg.readReceiptStatus),
                    readReceiptReadTimestamp = msg.readReceiptReadTimestamp,
                    location = msg.location!!,
                    renderStyle = if (SelrofenConfig.areLocationMapsEnabled()) {
                        // Maps use the user's saved render style only when map rendering is
                        // enabled in config. Otherwise links are used whatever the preference
                        // says.
                        PreferenceUtil.getMapRenderStyle(context)
                    } else {
                        MapRenderStyle.LINKS
                    }
                )
            }
            SelrofenMsgClass.SELROFEN_MSGCLASS_DECRYPTION_ERROR -> {
                // The model reports the type recorded inside the decryption error, and its
                // messageClass comes from that type rather than DECRYPTION_ERROR. No reactions,
                // reply, receipts or acknowledgement flag are attached.
                val originalMessageType =
                    SelrofenMsgType.getMsgType(msg.decryptionError.messageType.toInt())
                DecryptionErrorMessageModel(
                    id = msg.id,
                    messageID = msg.srvMsgID,
                    vGroupID = msg.vGroupId,
                    convoName = conversationName,
                    messageType = originalMessageType,
                    messageClass = originalMessageType.msgClass,
                    inbox = msg.isInbox,
                    isStarred = msg.isStarred,
                    isModerator = selrofenConversation.selfUser.isMaster,
                    false,
                    showSender,
                    senderIDHash = msg.sender.serverIdHash,
                    senderName = senderText,
                    senderPresenceStatus = msg.sender.getPresenceStatus(appClock.currentTime),
                    senderIsVerified = msg.sender.isVerified && !msg.sender.isSelf,
                    senderIsBot = msg.sender.isBot,
                    dateVisible = date.isNotEmpty(),
                    sendDateString = date,
                    timestamp = msg.msgTimestamp,
                    expirationTimestamp = msg.expirationTime,
                    lastEditTimestamp = msg.lastEditTimestamp,
                    isContentEdited = content.isContentEdited,
                    sendState = getSendState(msg.sentState),
                    readState = getReadState(msg.readState),
                    failState = msg.getFailState(),
                    decryptionError = msg.decryptionError
                )
            }
            SelrofenMsgClass.SELROFEN_MSGCLASS_TXT -> {
                // Text models are the only ones that receive mentions, links, buttons, table data,
                // text cuts, reply preview and translation. msg.isUserMentioned fills an extra
                // unnamed slot before showSender. textCutList becomes an empty list when text cuts
                // were not read.
                TextMessageModel(
                    id = msg.id,
                    messageID = msg.srvMsgID,
                    vGroupID = msg.vGroupId,
                    convoName = conversationName,
                    messageType = msg.messageType,
                    messageClass = msg.msgClass,
                    inbox = msg.isInbox,
                    isStarred = msg.isStarred,
                    isModerator = selrofenConversation.selfUser.isMaster,
                    false,
                    msg.isUserMentioned,
                    showSender,
                    senderIDHash = msg.sender.serverIdHash,
                    senderName = senderText,
                    senderPresenceStatus = msg.sender.getPresenceStatus(appClock.currentTime),
                    senderIsVerified = msg.sender.isVerified && !msg.sender.isSelf,
                    senderIsBot = msg.sender.isBot,
                    dateVisible = date.isNotEmpty(),
                    sendDateString = date,
                    timestamp = msg.msgTimestamp,
                    expirationTimestamp = msg.expirationTime,
                    lastEditTimestamp = msg.lastEditTimestamp,
                    isContentEdited = content.isContentEdited,
                    sendState = getSendState(msg.sentState),
                    readState = getReadState(msg.readState),
                    needsErrorMessageAcknowledged = canAck,
                    errors = content.uploadErrorsList,
                    failState = msg.getFailState(),
                    text = msg.text.text,
                    mentions = msg.text.mentionListList.toMentions(
                        selrofenConversation
                    ),
                    links = msg.text.linksList,
                    linkImageMeta = msg.text.linkImageMeta,
                    buttons = buttons,
                    tableMeta = tableMeta,
                    textCutList = textCuts ?: listOf(),
                    markdownVersion = msg.text.markdownVersion,
                    replyData = inReplyToData,
                    reactionData = sortedReactions,
                    readReceiptStatus = getReadReceiptStatus(msg.readReceiptStatus),
                    readReceiptReadTimestamp = msg.readReceiptReadTimestamp,
                    translationData = translationData,
                    translationState = msg.translationState,
                    sentTimestamp = content.sentTimestamp
                )
            }
            SelrofenMsgClass.SELROFEN_MSGCLASS_KEYVALIDATION -> {
                // The verification text is produced by getVerificationMessage with the context. No
                // reactions or receipts are attached.
                VerificationMessageModel(
                    id = msg.id,
                    messageID = msg.srvMsgID,
                    vGroupID = msg.vGroupId,
                    convoName = conversationName,
                    messageType = msg.messageType,
                    messageClass = msg.msgClass,
                    inbox = msg.isInbox,
                    isStarred = msg.isStarred,
                    isModerator = selrofenConversation.selfUser.isMaster,
                    false,
                    showSender,
                    senderIDHash = msg.sender.serverIdHash,
                    senderName = senderText,
                    senderPresenceStatus = msg.sender.getPresenceStatus(appClock.currentTime),
                    senderIsVerified = msg.sender.isVerified && !msg.sender.isSelf,
                    senderIsBot = msg.sender.isBot,
                    dateVisible = date.isNotEmpty(),
                    sendDateString = date,
                    timestamp = msg.msgTimestamp,
                    expirationTimestamp = msg.expirationTime,
                    lastEditTimestamp = msg.lastEditTimestamp,
                    isContentEdited = content.isContentEdited,
                    sendState = getSendState(msg.sentState),
                    readState = getReadState(msg.readState),
                    errors = content.uploadErrorsList,
                    failState = msg.getFailState(),
                    verificationMessage = msg.getVerificationMessage(context)
                )
            }
            SelrofenMsgClass.SELROFEN_MSGCLASS_CONTROL -> {
                // Control models carry both the stored control text and the control proto read
                // from the message.
                ControlMessageModel(
                    id = msg.id,
                    messageID = msg.srvMsgID,
                    vGroupID = msg.vGroupId,
                    convoName = conversationName,
                    messageType = msg.messageType,
                    messageClass = msg.msgClass,
                    inbox = msg.isInbox,
                    isStarred = msg.isStarred,
                    isModerator = selrofenConversation.selfUser.isMaster,
                    false,
                    showSender,
                    senderIDHash = msg.sender.serverIdHash,
                    senderName = senderText,
                    senderPresenceStatus = msg.sender.getPresenceStatus(appClock.currentTime),
                    senderIsVerified = msg.sender.isVerified && !msg.sender.isSelf,
                    senderIsBot = msg.sender.isBot,
                    dateVisible = date.isNotEmpty(),
                    sendDateString = date,
                    timestamp = msg.msgTimestamp,
                    expirationTimestamp = msg.expirationTime,
                    lastEditTimestamp = msg.lastEditTimestamp,
                    isContentEdited = content.isContentEdited,
                    sendState = getSendState(msg.sentState),
                    readState = getReadState(msg.readState),
                    errors = content.uploadErrorsList,
                    failState = msg.getFailState(),
                    controlMessage = msg.controlMessageText,
                    controlProto = msg.getControl()
                )
            }
            SelrofenMsgClass.SELROFEN_MSGCLASS_CALL -> {
                // A call counts as started whenever start info is present, even if a summary also
                // exists.
                val callState = if (msg.getCall().hasStartInfo()) {
                    CallState.STARTED
                } else {
                    CallState.ENDED
                }
                // In private chats the title names the other party: the sender for received calls
                // and the one-to-one partner for sent ones. In rooms, the sender's name goes into
                // the call_message_by string.
                val title = if (selrofenConversation.isPrivateChat && msg.isInbox) {
                    context.getString(R.string.call_message_from, msg.sender.primaryName)
                } else if (selrofenConversation.isPrivateChat && !msg.isInbox) {
                    context.getString(
                        R.string.call_message_to,
                        selrofenConversation.oneToOneUser.user.primaryName
                    )
                } else {
                    context.getString(R.string.call_message_by, msg.sender.primaryName)
                }

                // This first branch covers calls that have start info and no summary. Alpha builds
                // append to each description the part of the call event id before the first
                // hyphen. If the id has no hyphen, the whole id is appended.
                val description = if (!msg.getCall().hasSummary() && msg.getCall()
                        .hasStartInfo()
                ) {
                    // An invite id is only read in private chats; in rooms it is forced to empty,
                    // so a room call here always reads as a started meeting.
                    val inviteMsgId =
                        if (selrofenConversation.isPrivateChat && msg.getCall().startInfo.hasInviteMsgId()) {
                            msg.getCall().startInfo.inviteMsgId
                        } else {
                            ""
                        }
                    // A non-blank invite id takes precedence over direction, so an invited private
                    // call shows the invitation text whether it was sent or received.
                    if (!inviteMsgId.isNullOrBlank()) {
                        if (BuildUtils.isAlphaVariant()) {
                            // Every description variant below uses the same alpha-build suffix
                            // rule.
                            context.getString(R.string.call_message_meeting_invitation) + ' ' + msg.getCallEventId()?.substringBefore(
                                "-"
                            )
                        } else {
                            context.getString(R.string.call_message_meeting_invitation)
                        }
                    } else if (selrofenConversation.isPrivateChat && msg.isInbox) {
                        if (BuildUtils.isAlphaVariant()) {
                            context.getString(R.string.call_message_inbox_start) + ' ' + msg.getCallEventId()
                                ?.substringBefore("-")
                        } else {
                            context.getString(R.string.call_message_inbox_start)
                        }
                    } else if (selrofenConversation.isPrivateChat && !msg.isInbox) {
                        if (BuildUtils.isAlphaVariant()) {
                            context.getString(R.string.call_message_outbox_start) + ' ' + msg.getCallEventId()
                                ?.substringBefore("-")
                        } else {
                            context.getString(R.string.call_message_outbox_start)
                        }
                    } else if (!selrofenConversation.isPrivateChat) {
                        if (BuildUtils.isAlphaVariant()) {
                            context.getString(R.string.call_message_meeting_started) + ' ' + msg.getCallEventId()
                                ?.substringBefore("-")
                        } else {
                            context.getString(R.string.call_message_meeting_started)
                        }
                    } else {
                        if (BuildUtils.isAlphaVariant()) {
                            context.getString(R.string.call_message_meeting_ended) + ' ' + msg.getCallEventId()
                                ?.substringBefore("-")
                        } else {
                            context.getString(R.string.call_message_meeting_ended)
                        }
                    }
                } else {
                    // Reached when the call has a summary, or has no start info at all; reading an
                    // absent summary gives protobuf default values. A private COMPLETED call with
                    // duration 0 reads as canceled, and a private CANCELED call as declined. A
                    // private MISSED call reads as missed when received and as not answered when
                    // sent, and any other private status as ended. Every room call reads as
                    // meeting ended.
                    val eventType = if (selrofenConversation.isPrivateChat &&
                        msg.getCall().summary.status ==
                        MessageBody.CallMessage.CallStatus.COMPLETED &&
                        msg.getCall().summary.callDuration <= 0
                    ) {
                        R.string.call_message_canceled
                    } else if (selrofenConversation.isPrivateChat &&
                        msg.getCall().summary.status ==
                        MessageBody.CallMessage.CallStatus.CANCELED
                    ) {
                        R.string.call_message_declined
                    } else if (selrofenConversation.isPrivateChat &&
                        msg.getCall().summary.status ==
                        MessageBody.CallMessage.CallStatus.MISSED
                        && msg.isInbox
                    ) {
                        R.string.call_message_missed
                    } else if (selrofenConversation.isPrivateChat &&
                        msg.getCall().summary.status ==
                        MessageBody.CallMessage.CallStatus.MISSED
                        && !msg.isInbox
                    ) {
                        R.string.call_message_not_answered
                    } else if (selrofenConversation.isPrivateChat) {
                        R.string.call_message_status_call_ended
                    } else {
                        R.string.call_message_meeting_ended
                    }

                    if (BuildUtils.isAlphaVariant()) {
                        context.getString(eventType) + ' ' + msg.getCallEventId()?.substringBefore(
                            "-"
                        )
                    } else {
                        context.getString(eventType)
                    }
                }

                // Join text is offered only while start info is present, worded as a call in
                // private chats and as a meeting in rooms. Ended calls show a duration only when
                // it is positive, and an empty string otherwise.
                val joinText = if (msg.getCall().hasStartInfo()) {
                    if (selrofenConversation.isPrivateChat) {
                        context.getString(R.string.call_message_join)
                    } else {
                        context.getString(R.string.call_message_join_meeting)
                    }
                } else {
                    if (msg.getCall().hasSummary() && msg.getCall().summary.callDuration > 0) {
                        val totalDuration = msg.getCall().summary.callDuration
                        // Formats seconds as hours, minutes and seconds, removing the whole larger
                        // units at each step. Example: 3725 seconds gives 1 hour, then 62 minus 60
                        // gives 2 minutes, then 3725 minus 3720 gives 5 seconds, so the result is
                        // 01:02:05. %02d pads to two digits but does not cap, so 100 hours prints
                        // as 100.
                        val durationText = String.format(
                            Locale.getDefault(),
                            "%02d:%02d:%02d",
                            TimeUnit.SECONDS.toHours(totalDuration),
                            TimeUnit.SECONDS.toMinutes(totalDuration) - TimeUnit.HOURS.toMinutes(
                                TimeUnit.SECONDS.toHours(totalDuration)
                            ),
                            TimeUnit.SECONDS.toSeconds(totalDuration) - TimeUnit.MINUTES.toSeconds(
                                TimeUnit.SECONDS.toMinutes(totalDuration)
                            )
                        )
                        context.getString(
                            R.string.call_message_duration,
                            durationText
                        )
                    } else {
                        ""
                    }
                }

                // Each start info field below is read only when its has-check passes, so a missing
                // field becomes null rather than a protobuf default.
                val eventId = if (msg.getCall().hasStartInfo() &&
                    msg.getCall().startInfo.hasEventID()
                ) {
                    msg.getCall().startInfo.eventID
                } else {
                    null
                }

                val meetingKey = if (msg.getCall().hasStartInfo() &&
                    msg.getCall().startInfo.hasMeetingKey()
                ) {
                    // The meeting key is converted to a byte array for CallMetaData.
                    msg.getCall().startInfo.meetingKey.toByteArray()
                } else {
                    null
                }

                val callRoomHostIPs = if (msg.getCall().hasStartInfo() &&
                    msg.getCall().startInfo.hasHostIP()
                ) {
                    msg.getCall().startInfo.hostIP
                } else {
                    null
                }

                val callRoomHostIPv6s = if (msg.getCall().hasStartInfo() &&
                    msg.getCall().startInfo.hasHostipvSix()
                ) {
                    msg.getCall().startInfo.hostipvSix
                } else {
                    null
                }

                // Call models carry the values above in CallMetaData in constructor order. No
                // reactions, receipts or acknowledgement flag are attached.
                CallMessageModel(
                    id = msg.id,
                    messageID = msg.srvMsgID,
                    vGroupID = msg.vGroupId,
                    convoName = conversationName,
                    messageType = msg.messageType,
                    messageClass = msg.msgClass,
                    inbox = msg.isInbox,
                    isStarred = msg.isStarred,
                    isModerator = selrofenConversation.selfUser.isMaster,
                    false,
                    showSender,
                    senderIDHash = msg.sender.serverIdHash,
                    senderName = senderText,
                    senderPresenceStatus = msg.sender.getPresenceStatus(appClock.currentTime),
                    senderIsVerified = msg.sender.isVerified && !msg.sender.isSelf,
                    senderIsBot = msg.sender.isBot,
                    dateVisible = date.isNotEmpty(),
                    sendDateString = date,
                    timestamp = msg.msgTimestamp,
                    expirationTimestamp = msg.expirationTime,
                    lastEditTimestamp = msg.lastEditTimestamp,
                    isContentEdited = content.isContentEdited,
                    sendState = getSendState(msg.sentState),
                    readState = getReadState(msg.readState),
                    errors = content.uploadErrorsList,
                    failState = msg.getFailState(),
                    metaData = CallMetaData(
                        callState,
                        title,
                        description,
                        joinText,
                        eventId,
                        meetingKey,
                        callRoomHostIPs,
                        callRoomHostIPv6s
                    )
                )
            }
            else -> throw UnsupportedOperationException("Unknown message type: ${msg.msgClass.name}")
        }
    } }
}

/**
 * One minute converted to seconds, which is 60.
 */
private val DELAYED_MESSAGE_THRESHOLD_SECONDS = TimeUnit.MINUTES.toSeconds(1)

/**
 * A model counts as delayed only when all three conditions hold: a positive sentTimestamp, a gap
 * from sentTimestamp to timestamp larger than ChatAdapter's threshold, and send state SENT. A
 * sentTimestamp of 0 is never delayed, whatever the gap. A gap exactly equal to the threshold is
 * not delayed, because the test is strictly greater.
 */
fun MessageModel.isDelayed(): Boolean {
    val sent = sentTimestamp > 0
    val threshold = timestamp - sentTimestamp > ChatAdapter.DELAYED_MESSAGE_THRESHOLD_SECONDS
    val state = sendState == SendState.SENT
    return sent && threshold && state
}

/**
 * Returns a localized platform name for the device reported on an upload error, or null. find
 * takes the first error whose source device is set and non-negative, and only that error is
 * examined. If its code matches no platform, or a platform other than the five handled, the result
 * is null even when a later error would match. No matching error also gives null.
 */
fun MessageModel.getUploadErrorDeviceType(context: Context): String? {
    return errors.find { it.hasSourceDevice() && it.sourceDevice >= 0L }?.let {
        // The platform is found by widening each enum code to Long and comparing it with
        // sourceDevice.
        when (DeviceData.PlatformType.values().find { platformType -> platformType.code.toLong() == it.sourceDevice }) {
            DeviceData.PlatformType.IOS -> context.getString(R.string.device_source_name_ios)
            DeviceData.PlatformType.ANDROID -> context.getString(R.string.device_source_name_Android)
            DeviceData.PlatformType.MAC -> context.getString(R.string.device_source_name_Mac)
            DeviceData.PlatformType.LINUX -> context.getString(R.string.device_source_name_Linux)
            DeviceData.PlatformType.WINDOWS -> context.getString(R.string.device_source_name_Windows)
            else ->
                null
        }
    }
}
