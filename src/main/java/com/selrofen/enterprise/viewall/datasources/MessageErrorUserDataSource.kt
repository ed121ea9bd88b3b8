/*
 * Builds the user list and title for a "view all" screen showing who hit one upload error code on
 * one message. loadArguments must run first, since it sets the message id, inbox flag and error
 * code that the other methods read. On the first loadUsers call, loadAllUsers loads the message
 * and its conversation and parses the payload once, then the result is cached and only filtered on
 * later calls. Users are matched by error code, kept once per id hash, sorted, and flagged as
 * moderator from the conversation's member list.
 */
package com.selrofen.enterprise.viewall.datasources

import android.content.Context
import android.os.Bundle

import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.interfaces.SelrofenMessageInterface
import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.repository.ConvoRepository
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.enterprise.util.aliases
import com.selrofen.enterprise.util.asUserErrorFields
import com.selrofen.enterprise.util.isGuestMode
import com.selrofen.proto.MessageProto
import com.selrofen.repository.MessageRepository
import com.selrofen.session.SessionManager

import timber.log.Timber

class MessageErrorUserDataSource(val context: Context,
                                 val messageRepository: MessageRepository,
                                 val convoRepository: ConvoRepository,
                                 val sessionManager: SessionManager) : ViewAllUserDataSource {
    companion object {
        const val ARG_MESSAGE_ID = "MessageId"
        const val ARG_MESSAGE_INBOX = "MessageInbox"
        const val ARG_ERROR_CODE = "ErrorCode"
    }

    /**
     * A value of -1 means no id was supplied in the arguments.
     */
    private var messageId = -1
    private var inboxMessage = false
    private var errorCode : MessageProto.MessageBody.UploadError.ErrorCode? = null
    private var screenTitle : String? = null

    private var allErrorUsers: ArrayList<MessageErrorUserModel>? = null

    override fun loadArguments(arguments: Bundle) {
        messageId = arguments.getInt(ARG_MESSAGE_ID, -1)
        inboxMessage = arguments.getBoolean(ARG_MESSAGE_INBOX, false)

        val i = arguments.getInt(ARG_ERROR_CODE, -1)
        // The code is matched by enum ordinal, not by proto number: i = 2 picks the third
        // constant. A value of -1 or one out of range gives null, and then no user matches.
        errorCode = MessageProto.MessageBody.UploadError.ErrorCode.values().firstOrNull { it.ordinal == i }
    }

    override fun getTitle(context: Context): String {
        if (screenTitle == null) {
            // Computed once and cached, so later calls ignore a different context. It falls back
            // to "UNKNOWN" when the code or its fields are null.
            screenTitle = errorCode?.asUserErrorFields(context, inboxMessage, sessionManager.isGuestMode())?.first ?: "UNKNOWN"
        }

        return screenTitle!!
    }

    override fun loadUsers(query: String?): List<ViewAllUserModel> {
        // loadAllUsers sets the list before any early return, so a failed load is never retried
        // and later calls return an empty list.
        if (allErrorUsers == null) {
            loadAllUsers()
        }

        return if (query.isNullOrBlank()) {
            allErrorUsers!!
        } else {
            // Case-insensitive substring match against any of the user's aliases.
            allErrorUsers!!.filter { it.user.aliases().any { alias -> alias.contains(query, true) } }
        }
    }

    private fun loadAllUsers() {
        allErrorUsers = arrayListOf()

        // blockingGet blocks the calling thread until the repository answers.
        val msg :SelrofenMessageInterface? = messageRepository.getMessage(messageId).blockingGet().value
        if (msg == null) {
            return
        }

        val convo :SelrofenConvoInterface? = convoRepository.get(msg.vGroupId)
        if (convo == null) {
            return
        }

        val payload = msg.messagePayload
        if (payload == null || payload.isEmpty()) {
            Timber.e("Message<ID: $messageId> had empty payload!")
            return
        }

        try {
            val uploadErrorUserList = arrayListOf<SelrofenUserInterface>()
            MessageProto.MessageBody.parseFrom(payload)?.uploadErrorsList?.forEach { uploadError ->
                uploadError.usersList.forEach { uploadErrorUser ->
                    val ec = if (uploadErrorUser.hasErrorCode()) uploadErrorUser.errorCode else uploadError.errorCode
                    if (ec == errorCode) {
                        // A user listed under two error groups with the same code is added only
                        // once.
                        if (!uploadErrorUserList.any { it.serverIdHash == uploadErrorUser.idHash }) {
                            // Id hashes that don't resolve to a user are skipped.
                            SelrofenUser.getUserWithServerIDHash(uploadErrorUser.idHash)?.apply {
                                uploadErrorUserList.add(this)
                            }
                        }
                    }
                }
            }
            uploadErrorUserList.sortWith(SelrofenUser.selrofenUserInterfaceComparator)
            uploadErrorUserList.forEach { wui ->
                val isModerator = convo.allUsers.find { u ->
                    u.serverIDHash == wui.serverIdHash
                }?.isMaster ?: false

                allErrorUsers?.add(MessageErrorUserModel(wui, isModerator))
            }

        } catch (ex: Exception) {
            // A parse failure happens before any user is added, so the cached list stays empty.
            Timber.e("Message<ID: $messageId> had issue pulling the error user list!")
            Timber.e(ex)
        }
    }

    data class MessageErrorUserModel(val user: SelrofenUserInterface,
                                     private val convoMod: Boolean): ViewAllUserModel(
            user.serverIdHash,
            user.primaryName,
            user.userAlias,
            user.isSelf,
            user.isHidden,
            convoMod,
            user.isBot,
            user.userImage)
}
