package com.selrofen.messaging

import com.lanbetro.SelrofenCore
import com.lanbetro.config.SelrofenConfig
import com.lanbetro.config.SelrofenServerConfiguration
import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.messaging.upload.UploadMessageService
import com.lanbetro.messaging.upload.UploadState
import com.lanbetro.util.CoreUtils
import com.lanbetro.selrofen.SelrofenComposeCtx
import com.lanbetro.selrofen.SelrofenConvo
import com.lanbetro.selrofen.SelrofenConvoUser
import com.lanbetro.selrofen.SelrofenMessage
import com.lanbetro.selrofen.SelrofenMsgClass
import com.lanbetro.selrofen.SelrofenMsgType
import com.lanbetro.selrofen.SelrofenOutbox
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.bugreporter.Severity
import com.selrofen.bugreporter.SelrofenBugReporter
import com.selrofen.proto.MessageProto
import com.selrofen.session.Session

import timber.log.Timber

// Prepares messages for upload: recipient lists, bot and compliance-bot rules, compose
// context creation, save-failure events and the check for hiding call upload messages.
internal class SelrofenMessageUploadManager(
    private val session: Session,
    private val serverConfig: SelrofenServerConfiguration?
) : MessageUploadManager {

    private fun addTargetUsers(messageBody: MessageProto.MessageBody.Builder, convo: SelrofenConvoInterface) {
        // The sender's own hash is excluded, so targets hold only the other participants.
        val users = convo.allUsers
            .filter { it.serverIDHash != session.usernameHash }
            .map {
                MessageProto.MessageBody.User.newBuilder()
                    .setUserid(it.serverIDHash)
                    .setUsername(it.user.userAlias)
                    .build()
            }
        val usernames = users.map { it.username }

        // The same users are written twice: as plain aliases in the old field and as id/alias
        // pairs in the v2 field, in the same order.
        messageBody.addAllTargetUsers(usernames)
        messageBody.addAllTargetUsersv2(users)
    }

    /**
     * Removes bots from the list of intended [MessageUploadParams.recipients] when the message
     * type isn't supported for bots, or when a text message doesn't mention them.
     * Private conversations are left unchanged.
     */
    private fun removeUnsupportedBotRecipients(uploadParams: MessageUploadParams, convo: SelrofenConvoInterface) {
        try {
            val convoType = convo.roomType
            if (convoType == SelrofenConvo.RoomType.PRIVATE_CHAT) {
                // Always allow sending any type of messages for Private conversations
                return
            }
            // Computed once for the whole message, because the type and payload are the same for
            // every recipient.
            val isTextMessage = isSupportedBotMessage(convo.roomType, uploadParams.messageType.msgClass, uploadParams.messagePayload)

            // Removal goes through the iterator's remove() so the recipients list can shrink while
            // it is being walked; removing from the list directly inside this loop would throw a
            // concurrent modification error.
            uploadParams.recipients.iterator().run {
                while (hasNext()) {
                    val convoUser = next()
                    val user: SelrofenUserInterface = convoUser.user
                    // A bot is filtered in any group conversation, but in other room types only
                    // when it is a member; in a group conversation a bot entry that is not a
                    // member is filtered too.
                    if (user.isBot && (convoType == SelrofenConvo.RoomType.GROUP_CONVERSATION || convoUser.isMember)) {
                        if (!isTextMessage) {
                            Timber.d("Removing bot user %s from recipients list because %s message isn't supported",
                                user.userAlias, uploadParams.messageType.name)
                            remove()
                        } else if (uploadParams.messagePayload.hasText()) {
                            // Filter bots if they aren't tagged/mentioned
                            var isTagged = false
                            uploadParams.messagePayload.text.mentionListList.forEach {
                                if (user.serverIdHash == it.userid) {
                                    isTagged = true
                                }
                            }
                            if (!isTagged) {
                                Timber.d("Removing bot user %s from recipients list because it wasn't mentioned", user.userAlias)
                                remove()
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
            SelrofenBugReporter.report(e, Severity.ERROR)
        }
    }

    /**
     * Returns true if the current server configuration requires that the compliance bot
     * should be added to messages in all conversations for the given [messageType].
     */
    private fun requiresComplianceBot(messageType: SelrofenMsgType): Boolean {
        // Checked before compliance mode, so recovery types never get the bot, even when
        // compliance is on.
        if (SelrofenMsgType.isRecoveryType(messageType)) {
            // Don't add compliance bot to recovery-related message types
            return false
        }
        if (!SelrofenCore.isInComplianceMode()) {
            return false
        }
        // Enterprise takes the flag from the server configuration and falls back to false when
        // none was passed in; Pro takes it from the session settings.
        if (SelrofenCore.isEnterprise()) {
            return serverConfig?.isComplianceBotEnabled ?: false
        } else if (SelrofenCore.isPro()) {
            return session.settings.isComplianceBotEnabled
        }
        return false
    }

    /**
     * If necessary, adds the compliance bot to recipients of a message.
     * Returns false if the compliance bot is required but missing.
     */
    private fun addComplianceBotIfNecessary(uploadParams: MessageUploadParams): Boolean {
        if (!requiresComplianceBot(uploadParams.messageType)) {
            // No compliance bot added
            return true
        }
        val complianceBotServerIDHash = when {
            SelrofenCore.isEnterprise() -> {
                SelrofenCore.getDeviceConfig().run {
                    if (exists()) {
                        complianceBotServerIDHash
                    } else {
                        ""
                    }
                }
            }
            SelrofenCore.isPro() -> session.settings.complianceBotServerIDHash
            else -> ""
        }

        // An empty hash from the branches above is looked up as is; a null result makes the caller
        // treat the bot as required but missing.
        val botUser = SelrofenUser.getUserWithServerIDHash(complianceBotServerIDHash)
        if (botUser == null) {
            Timber.e("Compliance bot is missing")
            return false
        }
        Timber.d("Adding Compliance Bot to message")
        // The bot is added as a plain member of the message's vGroupID, so it receives this
        // message without joining the stored conversation.
        uploadParams.recipients.add(SelrofenConvoUser(
                botUser.serverIdHash,
                uploadParams.vGroupID,
                SelrofenConvoUser.Role.MEMBER,
                botUser.userSigningKey,
        ))
        return true
    }

    /**
     * Returns true if bots support messages of [messageClass] with the given [payload] in the given [roomType].
     */
    private fun isSupportedBotMessage(
        roomType: SelrofenConvo.RoomType,
        messageClass: SelrofenMsgClass,
        payload: MessageProto.MessageBodyOrBuilder
    ): Boolean {
        if (roomType == SelrofenConvo.RoomType.PRIVATE_CHAT) {
            return true
        }
        // Control messages always reach bots, whatever the room type.
        if (messageClass == SelrofenMsgClass.SELROFEN_MSGCLASS_CONTROL) {
            return true
        }
        if (messageClass == SelrofenMsgClass.SELROFEN_MSGCLASS_TXT && payload.hasText()) {
            val text = payload.text.text.trim().split(" ")
            // Only the first space-separated word is tested, so "/help me" matches on "/help";
            // leading spaces are trimmed first. split always returns at least one element, so
            // text[0] exists even for empty text.
            return MessageUploadManager.BOT_COMMAND_REGEX.matcher(text[0]).matches()
        }
        return false
    }

    // Compose and post messages
    private fun generateComposeContext(uploadParams: MessageUploadParams, convo: SelrofenConvoInterface): SelrofenComposeCtx {
        // TTL and burn-on-read are capped to the configured maximums for these types
        val onlyTTLTypes = listOf(
            SelrofenMsgType.SELROFEN_MSGTYPE_TXT,
            SelrofenMsgType.SELROFEN_MSGTYPE_FILESHAREMESSAGE,
            SelrofenMsgType.SELROFEN_MSGTYPE_CALL_MESSAGE,
            SelrofenMsgType.SELROFEN_MSGTYPE_LOCATION_MESSAGE
        )
        // Example: for a text message, a requested TTL above SelrofenConfig.maxEnvelopeTTL is
        // adjusted against that maximum; other types pass their TTL through unchanged.
        val ttl = if (uploadParams.messageType in onlyTTLTypes) {
            CoreUtils.getAdjustedTTL(uploadParams.ttl, SelrofenConfig.maxEnvelopeTTL)
        } else {
            uploadParams.ttl
        }

        val bor = if (uploadParams.messageType in onlyTTLTypes) {
            CoreUtils.getAdjustedTTL(uploadParams.burnOnRead, SelrofenConfig.maxBurnOnReadTTL)
        } else {
            uploadParams.burnOnRead
        }
        val composeContext =
            SelrofenComposeCtx(uploadParams.messageType, convo as SelrofenConvo, ttl)
        composeContext.setBOR(bor)
        // The payload is serialized at this point, so later edits to the builder do not reach this
        // context.
        composeContext.setPayload(uploadParams.messagePayload.build().toByteArray())

        // Don't continue checking if a create room fails
        if (uploadParams.messageType == SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_CREATEROOM) {
            composeContext.setContinueOnFailure(false)
        }
        if (uploadParams.pendingActionsPayload != null) {
            composeContext.outboxMessage.setPendingActions(uploadParams.pendingActionsPayload)
        }
        if (!uploadParams.tagID.isNullOrEmpty()) {
            composeContext.outboxMessage.tagID = uploadParams.tagID!!
        }
        return composeContext
    }

    private fun postSaveFailureEvent(uploadParams: MessageUploadParams, outbox: SelrofenOutbox?, errorMessage: String) {
        Timber.e("Message failed to save. Error: %s", errorMessage)
        // Mark the message as unsent and read
        outbox?.let {
            it.sentState = SelrofenMessage.SentState.UNSENT
            // The message is marked read as well as unsent, so the failed message is not counted
            // as unread.
            it.readState = SelrofenMessage.ReadState.READ
            it.save()
        }
        SelrofenCore.postEvent(UploadMessageService.Event(
                UploadState.SAVE,
                uploadParams.tagID,
                false,
                errorMessage,
                outbox
        ))
    }

    /**
     * Checks whether the upload message of a call message should be hidden.
     * @param uploadParams Object to hold the upload params of a message
     * @return true if the upload message should be hidden
     */
    private fun shouldHideUploadMessage(uploadParams: MessageUploadParams): Boolean {
        if(uploadParams.messageType == SelrofenMsgType.SELROFEN_MSGTYPE_CALL_MESSAGE && uploadParams.messagePayload.hasCallmessage()) {
            val callMsg = uploadParams.messagePayload.callmessage
            return when {
                // A call start is hidden only when it refers to a non-blank invite message id; a
                // start without one stays visible.
                callMsg.hasStartInfo() -> callMsg.startInfo.hasInviteMsgId() && callMsg.startInfo.inviteMsgId.isNotBlank()
                // Call summaries and sync-call messages are always hidden.
                callMsg.hasSummary() -> true
                callMsg.hasSyncCall() -> true
                else -> false
            }
        }
        return false
    }}
