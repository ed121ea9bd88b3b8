package com.selrofen.enterprise.messages.errors

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.messaging.SecureRoomManager
import com.lanbetro.messaging.upload.UploadMessageService
import com.lanbetro.selrofen.SelrofenMessage
import com.lanbetro.selrofen.SelrofenMsgClass
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BasePresenter
import com.selrofen.enterprise.base.BaseView
import com.selrofen.enterprise.emoji.EmojiList
import com.selrofen.enterprise.messages.model.DecryptionErrorMessageModel
import com.selrofen.enterprise.messages.model.FailState
import com.selrofen.enterprise.messages.model.MessageModel
import com.selrofen.enterprise.messages.model.SendState
import com.selrofen.enterprise.messages.model.toModels
import com.selrofen.enterprise.util.PackageManagerUtil
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.util.asSentErrorFields
import com.selrofen.enterprise.util.asUserErrorFields
import com.selrofen.enterprise.util.disposeBy
import com.selrofen.enterprise.util.getMessage
import com.selrofen.enterprise.util.isReportable
import com.selrofen.markdown.MarkdownConfiguration
import com.selrofen.markdown.MarkdownRenderer
import com.selrofen.proto.MessageProto
import com.selrofen.repository.ConvoRepository
import com.selrofen.repository.MessageRepository
import com.selrofen.session.SessionManager
import com.selrofen.util.SelrofenAppClock
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import timber.log.Timber
import java.util.Locale

class MessageErrorPresenter(
    private val context: Context,
    private val messageID: Int,
    private val sessionManager: SessionManager,
    private val secureRoomManager: SecureRoomManager,
    private val messageRepository: MessageRepository,
    private val convoRepository: ConvoRepository,
    private val appClock: SelrofenAppClock
) : BasePresenter<MessageErrorPresenter.View>() {

    /** The list of emojis */
    private val emojiList = EmojiList(context)

    private val markdownRenderer: MarkdownRenderer by lazy {
        MarkdownRenderer(
            MarkdownConfiguration(
                linkColor = ViewUtil.getAttributeColor(context, R.attr.primary_7),
                backgroundBlockCodeColor = ViewUtil.getAttributeColor(context, R.attr.utility_1)
            )
        )
    }

    override fun attachView(view: View) {
        super.attachView(view)
        if (sessionManager.isLoggedIn) {
            refreshUI()
        }
    }

    @SuppressLint("CheckResult")
    private fun refreshUI() {
        Single.just(messageID)
            .subscribeOn(Schedulers.computation())
            .flatMap {
                messageRepository.getMessage(it)
            }
            .map { optionalMessage ->
                optionalMessage.value ?: throw Exception("Unable to find message")
            }
            .map { selrofenMessage ->
                val convo = convoRepository.get(selrofenMessage.vGroupId)!!
                val messageModel = toModels(
                    context = context,
                    convoRepository = convoRepository,
                    messageRepository = messageRepository,
                    appClock = appClock,
                    messages = listOf(selrofenMessage),
                    markdownRenderer = markdownRenderer,
                    singleMessage = true,
                    showTime = false,
                    showSmallDate = true,
                    sessionManager = sessionManager,
                    emojiList = emojiList
                )[0] as MessageModel
                val data = computeErrorData(convo, messageModel)
                State(messageModel, data)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                view?.updateState(it)
            }, {
                Timber.e(it)
                view?.finish()
            })
            .disposeBy(activeUIBag)
    }

    private fun computeErrorData(convo: SelrofenConvoInterface, messageModel: MessageModel): List<Any> {
        val errorItems = ArrayList<Any>()
        val sentErrors = HashMap<MessageProto.MessageBody.UploadError.ErrorCode, AdvanceError>()
        val userErrors = HashMap<MessageProto.MessageBody.UploadError.ErrorCode, AdvanceError>()
        val masters = convo.allUsers.filter { it.isMaster }.mapNotNull { it.serverIDHash }
        messageModel.errors.forEach {
            if (it.usersList.isEmpty()) {
                if (!sentErrors.containsKey(it.errorCode)) {
                    val error = it.errorCode.asSentErrorFields(context = context, inbox = messageModel.inbox)
                    sentErrors[it.errorCode] = AdvanceError(
                        uploadError = it.errorCode,
                        title = error.first,
                        description = error.second
                    )
                }
            } else {
                it.usersList.forEach { sentError ->
                    val uploadError = if (sentError.hasErrorCode()) sentError.errorCode else it.errorCode
                    val advanceError = userErrors.getOrPut(uploadError) {
                        val (title, description) = uploadError.asUserErrorFields(
                            context = context,
                            inbox = messageModel.inbox
                        )
                        AdvanceError(
                            uploadError = uploadError,
                            title = title,
                            description = description
                        )
                    }

                    if (advanceError.users.none { user -> user.serverIdHash == sentError.idHash }) {
                        SelrofenUser.getUserWithServerIDHash(sentError.idHash)?.let {
                            advanceError.users.add(it)
                        }
                    }
                }
            }
        }

        val hasDecryptionError = sentErrors.containsKey(MessageProto.MessageBody.UploadError.ErrorCode.DECRYPTION_ERROR)
            || userErrors.containsKey(MessageProto.MessageBody.UploadError.ErrorCode.DECRYPTION_ERROR)

        if ((messageModel is DecryptionErrorMessageModel || messageModel.failState == FailState.DecryptionError || hasDecryptionError) && !hasDecryptionError) {
            val error = MessageProto.MessageBody.UploadError.ErrorCode.DECRYPTION_ERROR.asSentErrorFields(
                context = context,
                inbox = messageModel.inbox
            )

            errorItems.add(
                MessageError(
                    messageVGroupId = messageModel.vGroupID,
                    title = error.first,
                    description = error.second,
                    users = emptyList(),
                    masters = masters,
                    uploadError = MessageProto.MessageBody.UploadError.ErrorCode.DECRYPTION_ERROR,
                    inbox = messageModel.inbox
                )
            )
        }

        errorItems.addAll(sentErrors.values.map {
            MessageError(
                messageVGroupId = messageModel.vGroupID,
                title = it.title,
                description = it.description,
                users = it.users.sortedWith(SelrofenUser.selrofenUserInterfaceComparator),
                masters = masters,
                uploadError = it.uploadError,
                inbox = messageModel.inbox
            )
        })

        errorItems.addAll(userErrors.values.map {
            MessageError(
                messageVGroupId = messageModel.vGroupID,
                title = it.title,
                description = it.description,
                users = it.users.sortedWith(SelrofenUser.selrofenUserInterfaceComparator),
                masters = masters,
                uploadError = it.uploadError,
                inbox = messageModel.inbox
            )
        })

        if (errorItems.isEmpty()) {
            errorItems.add(
                MessageError(
                    messageVGroupId = messageModel.vGroupID,
                    title = context.getString(R.string.message_info_title_connection_error),
                    description = context.getString(R.string.api_error_network)
                )
            )
        }

        if (errorItems.size > 1) {
            errorItems.sortBy {
                if (it is MessageError) {
                    if (it.users.isNotEmpty()) {
                        "0_${it.title.lowercase(Locale.getDefault())}"
                    } else {
                        "1_${it.title.lowercase(Locale.getDefault())}"
                    }
                } else {
                    "0"
                }
            }
        }

        errorItems.add(0, messageModel)

        if (!(messageModel is DecryptionErrorMessageModel || messageModel.failState == FailState.DecryptionError || hasDecryptionError)) {
            if (messageModel.errors.any { it.isReportable() }) {
                errorItems.add(MessageErrorActionType.REPORT_ERROR)
            }
        } else {
            errorItems.add(MessageErrorActionType.REPORT_ERROR)
        }

        if (!messageModel.inbox && !(messageModel is DecryptionErrorMessageModel || messageModel.failState == FailState.DecryptionError || hasDecryptionError) && messageModel.sendState != SendState.SENT) {
            errorItems.add(MessageErrorActionType.RESEND_MESSAGE)
        }

        errorItems.add(MessageErrorActionType.DELETE_MESSAGE)
        return errorItems
    }

    @SuppressLint("CheckResult")
    fun reportErrors() {
        Single.just(messageID)
            .subscribeOn(Schedulers.computation())
            .flatMap { messageRepository.getMessage(it) }
            .map { optionalMessage ->
                val message = optionalMessage.value ?: throw Exception("Unable to find message")
                val activeSession = sessionManager.activeSession ?: throw Exception("User is not logged in")
                val appName = context.getString(R.string.app_name)

                val device = when {
                    PackageManagerUtil.checkIfRunningOnChromium(context) -> "ChromeBook"
                    context.resources.getBoolean(R.bool.isTablet) -> "Android Tablet"
                    else -> "Android Phone"
                }

                val (subject, body) = Pair(
                    "$appName Message Error Report (Android)",
                    StringBuilder().apply {
                        appendLine()
                        appendLine()
                        appendLine()
                        appendLine("Do not edit below this line")
                        appendLine("================================")
                        appendLine("User ID: ${activeSession.usernameHash}")
                        appendLine("Device: $device")
                        appendLine("App ID: ${activeSession.appID}")
                        appendLine("App: $appName")
                        appendLine("App Version: 6.0.9")
                        appendLine("Message ID: ${message.srvMsgID}")
                        appendLine("Message type: ${message.messageType}")
                    }.apply {
                        if (message.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_DECRYPTION_ERROR) {
                            appendLine("Decryption Error: ")
                            appendLine(message.getMessage().decryptionError.debugMessage)
                        } else {
                            val errors = message.getMessage().uploadErrorsList.filter { it.isReportable() }
                            if (errors.isNotEmpty()) {
                                appendLine("Upload Errors: ")
                                errors.forEach { error ->
                                    if (error.debugMessage.isNullOrBlank()) {
                                        appendLine("* ${error.errorCode.name}")
                                    } else {
                                        appendLine("* ${error.errorCode.name} - ${error.debugMessage}")
                                    }
                                }
                            }
                        }
                    }.toString()
                )

                val intent = Intent(Intent.ACTION_SENDTO).apply {
                    data = Uri.parse("mailto:")
                    putExtra(Intent.EXTRA_EMAIL, arrayOf(context.getString(R.string.selrofen_support_email)))
                    putExtra(Intent.EXTRA_SUBJECT, subject)
                    putExtra(Intent.EXTRA_TEXT, body)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                Intent.createChooser(intent, context.getString(R.string.button_report_message_error))
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ intent ->
                if (intent.resolveActivity(context.packageManager) != null) {
                    context.startActivity(intent)
                } else {
                    view?.showToast(context.getString(R.string.file_no_app_to_handle_request))
                }
            }, {
                Timber.e(it)
                view?.showToast(context.getString(R.string.message_error_unable_to_generate_report))
            })
            .disposeBy(activeUIBag)
    }

    @SuppressLint("CheckResult")
    fun deleteMessage() {
        Single.just(messageID)
            .subscribeOn(Schedulers.computation())
            .flatMap {
                messageRepository.getMessage(it)
            }
            .map { optionalMessage ->
                val message = optionalMessage.value ?: throw Exception("Unable to find message")
                if (message.sender.isSelf
                    && message.sentState == SelrofenMessage.SentState.SENT) {
                    Timber.i("Recalling from other devices: ${message.id}")
                    view?.showProgressDialog(context.getString(R.string.dialog_message_deleting_message))
                    val roomOperation = SecureRoomManager.RoomOperation.Builder()
                        .setMessageServerID(message.srvMsgID)
                        .setvGroupID(message.vGroupId)
                        .setOperation(SecureRoomManager.Operation.RECALL_MESSAGE)
                        .build()

                    secureRoomManager.processRoomOperationEvent(roomOperation)
                } else if (message.sentState == SelrofenMessage.SentState.SENT) {
                    Timber.i("Deleting from other devices: ${message.id}")
                    view?.showProgressDialog(context.getString(R.string.dialog_message_deleting_message))
                    val roomOperation = SecureRoomManager.RoomOperation.Builder()
                        .setMessageServerID(message.srvMsgID)
                        .setvGroupID(message.vGroupId)
                        .setOperation(SecureRoomManager.Operation.DELETE_MESSAGE)
                        .build()

                    secureRoomManager.processRoomOperationEvent(roomOperation)
                } else {
                    Timber.i("Deleting local message: ${message.id}")
                    message.delete()
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                view?.finish()
            }, {
                Timber.e(it)
                view?.showToast(context.getString(R.string.message_error_message_default))
            })
    }

    @SuppressLint("CheckResult")
    fun resendMessage() {
        Single.just(messageID)
            .subscribeOn(Schedulers.computation())
            .flatMap {
                messageRepository.getMessage(it)
            }
            .map { optionalMessage ->
                val message = optionalMessage.value ?: throw Exception("Unable to find message")
                if (message.sentState == SelrofenMessage.SentState.UNSENT) {
                    Timber.i("Resending message with ID ${message.id} for vGroupID ${message.vGroupId}")
                    UploadMessageService.resendMessage(context, message.vGroupId, message.id)
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                view?.finish()
            }, {
                Timber.e(it)
                view?.showToast(context.getString(R.string.message_error_message_default))
            })
    }

    data class State(val messageModel: MessageModel, val messageAdapterData: List<Any>)

    interface View : BaseView {
        fun updateState(state: State)
        fun finish()
    }

    data class AdvanceError(
        val uploadError: MessageProto.MessageBody.UploadError.ErrorCode,
        val title: String,
        val description: String,
        val users: ArrayList<SelrofenUserInterface> = ArrayList(),
    )
}
