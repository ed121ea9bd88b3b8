/*
 * Declares how outgoing messages are sent, edited, resent and confirmed, each call taking upload
 * params plus content for that message kind. uploadState exposes the latest params paired with a
 * boolean flag as a StateFlow. Switchboard logon and send-confirmation packets come in through the
 * two onReceive methods, and the confirmation handler may throw InvalidProtocolBufferException.
 * The companion holds shared link and bot-command patterns and the set of message classes that can
 * be retried.
 */
package com.selrofen.messaging

import com.google.protobuf.InvalidProtocolBufferException
import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.messaging.SecureRoomManager.RoomOperation
import com.lanbetro.messaging.upload.UploadMessageParams
import com.lanbetro.selrofen.SelrofenMsgClass
import com.lanbetro.selrofen.enterprise.control.VideoVerificationMessage
import com.selrofen.proto.MessageProto.MessageBody.CallMessage
import com.selrofen.proto.MessageProto.MessageBody.Control
import com.selrofen.proto.MessageProto.MessageBody.Location
import com.selrofen.proto.MessageProto.MessageBody.Text
import com.selrofen.proto.SwitchboardProto.SwitchboardMessage
import kotlinx.coroutines.flow.StateFlow
import java.util.regex.Pattern

interface MessageUploadManager {
    val uploadState: StateFlow<Pair<Boolean, MessageUploadParams>>

    fun resendMessage(vGroupID: String, messageID: Int, roomOperation: RoomOperation? = null)
    fun sendTextMessage(
        params: UploadMessageParams,
        message: String,
        userMentions: List<Text.MentionMsg> = emptyList(),
        markdownVersion: Long
    )
    fun sendControlMessage(params: UploadMessageParams, controlMessage: Control)
    fun sendDeletePrivateChatMessage(vGroupID: String, apiTag: String? = null)
    fun sendLinkPreviewMessage(
        params: UploadMessageParams,
        messageID: String,
        text: Text,
        isContentEdited: Boolean
    )
    fun sendEditTextMessage(params: UploadMessageParams, messageID: String, text: Text)
    fun sendEditLocationMessage(params: UploadMessageParams, messageID: String, location: Location)
    fun sendReactionMessage(
        params: UploadMessageParams,
        messageID: String,
        identifier: String,
        add: Boolean
    )
    fun sendLocationMessage(
        params: UploadMessageParams, latitude: Double, longitude: Double, expiration: Long
    )
    fun sendVerificationMessage(
        params: UploadMessageParams, verificationMessage: VideoVerificationMessage
    )
    fun sendCallMessage(
        params: UploadMessageParams, callMessage: CallMessage, convo: SelrofenConvoInterface
    )
    fun sendFileMessage(params: UploadMessageParams)
    fun onReceiveLogonPacket(logon: SwitchboardMessage.Logon)
    @Throws(InvalidProtocolBufferException::class)
    fun onReceiveSendConfirmationPacket(
        sendConfirmation: SwitchboardMessage.SendMessageConfirmation)

    companion object {
        // Matches a whole string of the form "/name@name". Each part is a letter or mark followed
        // by 2 to 126 letters, marks, digits, hyphens, underscores or dots. For example,
        // "/help@bot" matches, but "/hi@bot" fails because "hi" has only one character after its
        // first.
        internal val BOT_COMMAND_REGEX =
            Pattern.compile("^/[\\p{L}\\p{M}][\\p{L}\\p{M}\\p{N}\\-_.]{2,126}@[\\p{L}\\p{M}][\\p{L}\\p{M}\\p{N}\\-_.]{2,126}$")
        // The lookbehind skips a link that comes straight after "{". The last character must be
        // alphanumeric or a slash, so a trailing period is left out of the match.
        internal val ESCAPE_SECURE_LINK_REGEX =
            Pattern.compile("(?<!\\{)https://[a-zA-Z0-9+=!,?&%#@:\\._/()-\\u2713]*[a-zA-Z0-9/]")
        // Same link shape as above, matched even after "{".
        internal val SECURE_LINK_REGEX =
            Pattern.compile("https://[a-zA-Z0-9+=!,?&%#@:\\._/()-\\u2713]*[a-zA-Z0-9/]")
        // Groups: 1 is "[", 2 the label, 3 "](", 4 the URL, and 5 the optional closing ")".
        internal val MARKDOWN_ESCAPE_SECURE_LINK_REGEX =
            Pattern.compile("(\\[)(.+)(\\]\\()(?<!\\{)(https:\\/\\/[a-zA-Z0-9+=!,?&%#@:\\._\\/()-\\u2713]*[a-zA-Z0-9\\/])(\\)?)")
        internal val MARKDOWN_SECURE_LINK_REGEX =
            Pattern.compile("(\\[)(.+)(\\]\\()(https:\\/\\/[a-zA-Z0-9+=!,?&%#@:\\._\\/()-\\u2713]*[a-zA-Z0-9\\/])(\\)?)")
        // Only text and file messages are eligible for retry.
        internal val RETRYABLE_MESSAGE_CLASSES = setOf(
            SelrofenMsgClass.SELROFEN_MSGCLASS_TXT,
            SelrofenMsgClass.SELROFEN_MSGCLASS_FILE
        )
    }
}
