package com.selrofen.enterprise.messages.info

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.messaging.SecureRoomManager
import com.lanbetro.messaging.upload.UploadMessageService
import com.lanbetro.repository.ConvoRepository
import com.lanbetro.repository.Repository
import com.lanbetro.selrofen.SelrofenConvo
import com.lanbetro.selrofen.SelrofenMessage
import com.lanbetro.selrofen.SelrofenMsgClass
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BasePresenter
import com.selrofen.enterprise.base.BaseView
import com.selrofen.enterprise.emoji.EmojiList
import com.selrofen.enterprise.messages.model.DateHeader
import com.selrofen.enterprise.messages.model.DecryptionErrorMessageModel
import com.selrofen.enterprise.messages.model.FailState
import com.selrofen.enterprise.messages.model.MessageModel
import com.selrofen.enterprise.messages.model.SendState
import com.selrofen.enterprise.messages.model.isDelayed
import com.selrofen.enterprise.messages.model.toModels
import com.selrofen.enterprise.util.asSentErrorFields
import com.selrofen.enterprise.util.asUserErrorFields
import com.selrofen.enterprise.util.disposeBy
import com.selrofen.enterprise.util.getFormattedDate
import com.selrofen.enterprise.util.isGuestMode
import com.selrofen.enterprise.util.isReportable
import com.selrofen.enterprise.util.message
import com.selrofen.enterprise.util.PackageManagerUtil
import com.selrofen.markdown.MarkdownRenderer
import com.selrofen.proto.MessageProto
import com.selrofen.repository.MessageRepository
import com.selrofen.session.SessionManager
import com.selrofen.util.SelrofenAppClock
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import timber.log.Timber
import java.util.Locale

class MessageInfoPresenter(
        private val context: Context,
        private val messageID: Int,
        private val sessionManager: SessionManager,
        private val messageRepository: MessageRepository,
        private val convoRepository: ConvoRepository,
        private val appClock: SelrofenAppClock) : BasePresenter<MessageInfoPresenter.View>(), Repository.RepositoryEventListener<SelrofenConvoInterface> {

    private var messageGroupID: String? = null
    private val markdownRenderer: MarkdownRenderer
        get() = App.appContext.markdownRenderer
    private val emojiList = EmojiList(context)

    data class State(val messageModel: MessageModel, val messageAdapterData: List<Any>)
    data class AdvanceError(val uploadError: MessageProto.MessageBody.UploadError.ErrorCode, val title: String, val description: String, val users: ArrayList<SelrofenUserInterface> = ArrayList())

    interface View : BaseView {
        fun updateState(state: State, isGuestMode: Boolean)
        fun finish()
    }

    // Observe the repository
    override fun onItemAdded(convo: SelrofenConvoInterface) {

    }

    override fun onItemUpdated(convo: SelrofenConvoInterface?) {
        if (messageGroupID != null && messageGroupID == convo?.vGroupID && sessionManager.isLoggedIn) {
            refreshUI()
        }
    }

    override fun onItemRemoved(convo: SelrofenConvoInterface) {
    }

    override fun onRefresh() {
        if (sessionManager.isLoggedIn) {
            refreshUI()
        }
    }

    override fun attachView(view: View) {
        super.attachView(view)
        if (sessionManager.isLoggedIn) {
            refreshUI()
        }
        convoRepository.addEventListener(this)
    }

    override fun detachView() {
        super.detachView()
        convoRepository.removeEventListener(this)
    }

    private fun getMessageInfo(convo: SelrofenConvoInterface, messageModel: MessageModel, isBOR: Boolean = false): List<Any> {

        val data = ArrayList<Any>()
        val sentErrors = HashMap<MessageProto.MessageBody.UploadError.ErrorCode, AdvanceError>()
        val userErrors = HashMap<MessageProto.MessageBody.UploadError.ErrorCode, AdvanceError>()

        // Look for all Master users that we can provide for resending to those users.
        val convoUsers = convo.allUsers.filter { it.isMaster }
        val mastersServerIDHash = ArrayList<String>()
        for (convoUser in convoUsers) {
            convoUser.serverIDHash?.let { mastersServerIDHash.add(it) }
        }

        // We need to merge message errors with matching errors
        for (error in messageModel.errors) {
            if (error.usersList.isEmpty()) {
                if (!sentErrors.containsKey(error.errorCode)) {
                    val (title, description) = error.errorCode.asSentErrorFields(context, messageModel.inbox)
                    sentErrors[error.errorCode] = AdvanceError(error.errorCode, title, description)
                }
            } else {
                for (user in error.usersList) {
                    val errorVal = if (user.hasErrorCode()) user.errorCode else error.errorCode
                    val notice = userErrors.getOrPut(errorVal) {
                        val (title, description) = errorVal.asUserErrorFields(context, messageModel.inbox, sessionManager.isGuestMode())
                        AdvanceError(errorVal, title, description)
                    }
                    // SelrofenUsers are shared objects, so look them up by their server ID hash.
                    if (notice.users.firstOrNull { user.idHash == it.serverIdHash } == null) {
                        SelrofenUser.getUserWithServerIDHash(user.idHash)?.let {
                            notice.users.add(it)
                        }
                    }
                }
            }
        }

        val hasDecryptionError = sentErrors.containsKey(MessageProto.MessageBody.UploadError.ErrorCode.DECRYPTION_ERROR) ||
                userErrors.containsKey(MessageProto.MessageBody.UploadError.ErrorCode.DECRYPTION_ERROR)
        val hasCompleteDecryptionError = messageModel is DecryptionErrorMessageModel ||
                messageModel.failState == FailState.DecryptionError ||
                hasDecryptionError

        if (hasCompleteDecryptionError && !hasDecryptionError) {
            val (title, description) = MessageProto.MessageBody.UploadError.ErrorCode.DECRYPTION_ERROR.asSentErrorFields(context, messageModel.inbox)
            data.add(MessageError(messageModel.vGroupID,
                    title,
                    description,
                    emptyList(),
                    mastersServerIDHash,
                    MessageProto.MessageBody.UploadError.ErrorCode.DECRYPTION_ERROR,
                    messageModel.inbox))
        }

        for (error in sentErrors.values) {
            data.add(MessageError(messageModel.vGroupID,
                    error.title,
                    error.description,
                    error.users.sortedWith(SelrofenUser.selrofenUserInterfaceComparator),
                    mastersServerIDHash,
                    error.uploadError,
                    messageModel.inbox))
        }

        for (error in userErrors.values) {
            data.add(MessageError(messageModel.vGroupID,
                    error.title,
                    error.description,
                    error.users.sortedWith(SelrofenUser.selrofenUserInterfaceComparator),
                    mastersServerIDHash,
                    error.uploadError,
                    messageModel.inbox))
        }

        if (data.isEmpty() && messageModel.sendState == SendState.FAILED) {
            data.add(MessageError(messageModel.vGroupID,
                    context.getString(R.string.message_info_title_failed_to_send),
                    lastAttemptTime = messageModel.timestamp))
        }

        // Errors with users come first, then sorted by title.
        if (data.size > 1) {
            data.sortBy {
                if (it is MessageError) {
                    if (it.users.isNotEmpty()) {
                        "0_" + it.title.lowercase(Locale.getDefault())
                    } else {
                        "1_" + it.title.lowercase(Locale.getDefault())
                    }
                } else {
                    "0"
                }
            }
        }

        // Add Date Header
        val dateString = messageModel.timestamp.getFormattedDate(context, "MM/dd/yy", false)
        data.add(0, DateHeader(dateString, forMessageInfo = true))
        data.add(1, messageModel)

        // Add Expiration
        data.add(2, MessageExpirationInfo(messageModel.expirationTimestamp, isBOR, messageModel.inbox))

        if (messageModel.sendState == SendState.SENT || messageModel.sendState == SendState.RETRYING || messageModel.sendState == SendState.SENDING) {
            val users = if (convo.roomType == SelrofenConvo.RoomType.PRIVATE_CHAT) listOf(convo.oneToOneUser.user) else listOf()
            data.add(3, MessageStateInfo(
                    messageModel.vGroupID,
                    messageModel.readReceiptStatus,
                    messageModel.sendState,
                    users,
                    messageModel.timestamp,
                    messageModel.sentTimestamp,
                    messageModel.readReceiptReadTimestamp,
                    messageModel.isDelayed(),
                    messageModel.inbox))
        }

        if (!hasCompleteDecryptionError) {
            if (messageModel.errors.any { it.isReportable() }) {
                data.add(MessageErrorActionType.REPORT_ERROR)
            }
        } else {
            data.add(MessageErrorActionType.REPORT_ERROR)
        }

        // Allow resending if the message failed, was sent by us and isn't a decryption error
        val canResend: Boolean = !messageModel.inbox && !hasCompleteDecryptionError &&
                messageModel.sendState == SendState.FAILED

        if (canResend) {
            data.add(MessageErrorActionType.RESEND_MESSAGE)
        }

        // Allow deleting
        val allowDelete = data.any { it is MessageError }
        if (allowDelete) {
            data.add(MessageErrorActionType.DELETE_MESSAGE)
        }

        return data
    }

    private fun refreshUI() {
        Single.just(messageID).subscribeOn(Schedulers.computation()).flatMap {
            messageRepository.getMessage(it)
        }.map {
            val value = it.value ?: throw Exception("Unable to find message")
            messageGroupID = value.vGroupId
            val convo = convoRepository.get(value.vGroupId)!!
            val dataModel = toModels(context, convoRepository, messageRepository, appClock, listOf(value), markdownRenderer, alwaysShowDate = true, numbersOnly = false, alwaysShowSender = true, sessionManager = sessionManager, emojiList = emojiList).first()
            State(dataModel, getMessageInfo(convo, dataModel, value.burnOnReadTTL > 0L))
        }.observeOn(AndroidSchedulers.mainThread()).subscribe({
            this.view?.updateState(it, sessionManager.isGuestMode())
        }, {
            Timber.e(it)
            view?.finish()
        }).disposeBy(activeUIBag)
    }

    fun reportErrors() {
        Single.just(messageID).subscribeOn(Schedulers.computation()).flatMap {
            messageRepository.getMessage(it)
        }.map {
            val message = it.value ?: throw Exception("Unable to find message")
            val session = sessionManager.activeSession ?: throw Exception("User is not logged in")

            val appName = context.getString(R.string.app_name)

            val deviceType: String =
                if (PackageManagerUtil.checkIfRunningOnChromium(context)) {
                    "ChromeBook"
                } else {
                    if (context.resources.getBoolean(R.bool.isTablet)) {
                        "Android Tablet"
                    } else {
                        "Android Phone"
                    }
                }
            val subject = "$appName Message Error Report (Android)"
            val body = buildString {
                append('\n')
                append('\n')
                append('\n')
                append("Do not edit below this line")
                append('\n')
                append("================================")
                append('\n')
                append("User ID: ${session.usernameHash}")
                append('\n')
                append("Device: $deviceType")
                append('\n')
                append("App ID: ${session.appID}")
                append('\n')
                append("App: $appName")
                append('\n')
                append("App Version: 6.46.7")
                append('\n')
                append("Message ID: ${message.srvMsgID}")
                append('\n')
                append("Message type: ${message.messageType}")
                append('\n')

                if (message.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_DECRYPTION_ERROR) {
                    append("Decryption Error: ")
                    append('\n')
                    append(message.message.decryptionError.debugMessage)
                    append('\n')
                } else {
                    val errors = message.message.uploadErrorsList.filter { e -> e.isReportable() }
                    if (errors.isNotEmpty()) {
                        append("Upload Errors: ")
                        append('\n')
                        for (error in errors) {
                            val text = error.debugMessage
                            if (text.isNullOrBlank()) {
                                append("* ${error.errorCode.name}")
                            } else {
                                append("* ${error.errorCode.name} - ${error.debugMessage}")
                            }
                            append('\n')
                        }
                    }
                }
            }

            val intent = Intent(Intent.ACTION_SENDTO).apply {
                data = Uri.parse("mailto:")
                putExtra(Intent.EXTRA_EMAIL, arrayOf(context.getString(R.string.selrofen_support_email)))
                putExtra(Intent.EXTRA_SUBJECT, subject)
                putExtra(Intent.EXTRA_TEXT, body)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            Intent.createChooser(intent, context.getString(R.string.button_report_message_error))

        }.observeOn(AndroidSchedulers.mainThread()).subscribe({
            if (it.resolveActivity(context.packageManager) != null) {
                context.startActivity(it)
            } else {
                view?.showToast(context.getString(R.string.no_application_available))
            }
        }, {
            Timber.e(it)
            view?.showToast(context.getString(R.string.message_error_unable_to_generate_report))
        }).disposeBy(activeUIBag)
    }

    fun deleteMessage() {
        Single.just(messageID).subscribeOn(Schedulers.computation()).flatMap {
            messageRepository.getMessage(it)
        }.map {
            val message = it.value ?: throw Exception("Unable to find message")
            if (message.sender.isSelf && message.sentState == SelrofenMessage.SentState.SENT) {
                Timber.i("Recalling from other devices: ${message.id}")
                view?.showProgressDialog(context.getString(R.string.dialog_message_deleting_message))
                sessionManager.activeSession?.roomStateManager?.processRoomOperationEvent(SecureRoomManager.RoomOperation.Builder()
                        .setMessageServerID(message.srvMsgID)
                        .setvGroupID(message.vGroupId)
                        .setOperation(SecureRoomManager.Operation.RECALL_MESSAGE)
                        .build())
            } else if (message.sentState == SelrofenMessage.SentState.SENT) {
                Timber.i("Deleting from other devices: ${message.id}")
                view?.showProgressDialog(context.getString(R.string.dialog_message_deleting_message))
                sessionManager.activeSession?.roomStateManager?.processRoomOperationEvent(SecureRoomManager.RoomOperation.Builder()
                        .setMessageServerID(message.srvMsgID)
                        .setvGroupID(message.vGroupId)
                        .setOperation(SecureRoomManager.Operation.DELETE_MESSAGE)
                        .build())
            } else {
                Timber.i("Deleting local message: ${message.id}")
                message.delete()
            }
        }.observeOn(AndroidSchedulers.mainThread()).subscribe({
            view?.finish()
        }, {
            Timber.e(it)
            view?.showToast(context.getString(R.string.message_error_message_default))
        })
    }

    fun resendMessage() {
        Single.just(messageID).subscribeOn(Schedulers.computation()).flatMap {
            messageRepository.getMessage(it)
        }.map {
            val message = it.value ?: throw Exception("Unable to find message")
            if (message.sentState == SelrofenMessage.SentState.UNSENT) {
                Timber.i("Resending message with ID ${message.id} for vGroupID ${message.vGroupId}")
                UploadMessageService.resendMessage(context, message.vGroupId, message.id)
            }
        }.observeOn(AndroidSchedulers.mainThread()).subscribe({
            view?.finish()
        }, {
            Timber.e(it)
            view?.showToast(context.getString(R.string.message_error_message_default))
        })
    }
}
