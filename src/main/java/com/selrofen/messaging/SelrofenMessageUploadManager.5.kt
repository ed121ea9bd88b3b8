package com.selrofen.messaging

import android.content.Context
import com.lanbetro.R
import com.lanbetro.SelrofenCore
import com.lanbetro.interfaces.SelrofenMessageInterface
import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.messaging.upload.UploadMessageService
import com.lanbetro.messaging.upload.UploadState
import com.lanbetro.selrofen.SelrofenConvoUser
import com.lanbetro.selrofen.SelrofenMessage
import com.lanbetro.selrofen.SelrofenMsgClass
import com.lanbetro.selrofen.SelrofenUserValidatorResult
import com.selrofen.bugreporter.Severity
import com.selrofen.bugreporter.SelrofenBugReporter
import com.selrofen.networking.interceptors.UserSuspensionMonitor
import com.selrofen.proto.MessageProto.MessageBody
import com.selrofen.proto.MessageProto.MessageBody.UploadError
import com.selrofen.proto.MessageProto.MessageBody.UploadError.ErrorCode
import com.selrofen.repository.MessageRepository
import com.selrofen.session.Session
import com.selrofen.util.CentralizedRoomStateManager
import com.selrofen.utils.HexUtils
import java.util.HashMap
import java.util.Locale
import org.json.JSONObject
import timber.log.Timber

class SelrofenMessageUploadManager(
        private var enableSwitchboardUploads: Boolean,
        private val context: Context,
        private val messageRepository: MessageRepository,
        private val session: Session,
        private val roomStateManager: CentralizedRoomStateManager
) : MessageUploadManager {

    private fun validateAndUploadMessage(uploadParams: MessageUploadParams): Boolean {
        val composeContext = uploadParams.composeContext ?: return false
        val convo = composeContext.convo
        val outbox = composeContext.outboxMessage
        outbox.sentState = SelrofenMessage.SentState.SENDING
        val hideMessage = shouldHideUploadMessage(uploadParams)
        if (hideMessage) {
            Timber.d("Hiding outbox message<${outbox.id}> of type: ${uploadParams.messageType.name}")
        }
        outbox.isHidden = hideMessage

        // Saved the outboxMessage with SENDING state
        outbox.save()
        SelrofenCore.postEvent(UploadMessageService.Event(UploadState.SAVE, uploadParams.tagID, true, outbox.vGroupId, outbox))
        var transitiveTrust = false
        var unverifiedUsers: List<SelrofenConvoUser> = emptyList()
        // Unverified users are removed from the recipients before validation, so they are never
        // validated or sent to, but are still listed as failed in the upload error.
        if (requiresTransitiveTrustValidation(convo, outbox)) {
            transitiveTrust = true
            unverifiedUsers = removeUnverifiedUsers(uploadParams.recipients)
        }
        val (errorCode, validationResults) = validateUsers(uploadParams.recipients, transitiveTrust)
        // A nonzero code means validation as a whole failed: 3 and 4 map to suspension codes,
        // anything else to SERVER_ERROR. The message is still failed in the else branch below.
        if (errorCode != 0) {
            try {
                val code = when(errorCode) {
                    3 ->  ErrorCode.USER_SUSPENDED 
                    4 ->  ErrorCode.DEVICE_SUSPENDED 
                    else -> ErrorCode.SERVER_ERROR
                }
                // The stored payload is parsed again instead of using uploadParams.messagePayload,
                // so the error is appended to what was actually saved; the result also replaces
                // composeContext.payload so later steps carry the error.
                val updatedPayload = MessageBody.parseFrom(outbox.messagePayload).toBuilder()
                        .addUploadErrors(UploadError.newBuilder()
                                .setErrorCode(code)
                                .setDebugMessage("Server error code: $errorCode")
                                .setSourceDevice(1L)
                                .build())
                        .build()
                        .toByteArray()
                // We update the stored outbox message with the upload error
                outbox.messagePayload = updatedPayload
                outbox.save()
                composeContext.payload = updatedPayload
            } catch (e: Exception) {
                Timber.e("Unable to add error to message")
                Timber.e(e)
            }
        }
        if (errorCode == 0 && validationResults != null) {
            var complianceHash: String? = null
            // Enterprise takes the compliance hash from the device config; other Pro builds take
            // it from session settings. Otherwise it stays null and no bot is treated as
            // compliance.
            if (SelrofenCore.isEnterprise()) {
                complianceHash = SelrofenCore.getDeviceConfig().complianceBotServerIDHash
            } else if (SelrofenCore.isPro() && !SelrofenCore.isEnterprise()) {
                complianceHash = session.settings.complianceBotServerIDHash
            }
            val databotList = ArrayList<SelrofenUserValidatorResult>()
            for (data in validationResults) {
                // A data-retention bot whose server id hash equals the compliance hash is treated
                // as the compliance bot and is not required to pass attestation, so it stays out
                // of databotList.
                val databot = ((complianceHash != null) && (data.user.serverIdHash == complianceHash))
                if (data.isDataRetentionBot && !databot) {
                    databotList.add(data)
                }
            }

            val attestationList = ArrayList<SelrofenUserValidatorResult>()
            for (data in validationResults) {
                // Data-retention bots are excluded here so a bot cannot supply the attestation
                // that vouches for itself or another bot.
                if (data.hasAttestation() && data.attestationPayload != null && !data.isDataRetentionBot) {
                    attestationList.add(data)
                }
            }
            // Check if the message is an edit message before proceeding.
            // Only the original sender of the message can directly edit the message.
            if (outbox.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_EDIT) {
                try {
                    val messageBody = MessageBody.parseFrom(outbox.messagePayload)
                    var originalMessage: SelrofenMessageInterface? = null
                    if (messageBody.hasEdit()) {
                        val edit = messageBody.edit
                        val msgId = edit.messageID
                        messageRepository.getMessage(msgId).blockingGet().value?.let {
                            originalMessage = it
                        }
                    } else if (messageBody.hasEditContent()) {
                        val editContent = messageBody.editContent
                        val msgId = editContent.messageID
                        messageRepository.getMessage(msgId).blockingGet().value?.let {
                            originalMessage = it
                        }
                    }

                    if (originalMessage != null) {
                        // Only the original sender may edit; a mismatch deletes the outbox message
                        // and reports it. If the original cannot be found, the edit is let
                        // through.
                        if (outbox.sender != originalMessage?.sender) {
                            Timber.e("Edit Message is not from original sender")
                            outbox.delete()
                            SelrofenBugReporter.report(Exception("Edit Message is not from original sender"), Severity.ERROR)
                            return false
                        }
                    }
                } catch (e: Exception) {
                    Timber.e("Unable to validate edit message")
                    outbox.delete()
                    SelrofenBugReporter.report(e, Severity.ERROR)
                    return false
                }
            }

            val failedValidationUsers = HashMap<String, SelrofenUserInterface>()
            val errorCodes = HashMap<String, ErrorCode>()
            val benchmark = System.currentTimeMillis()
            Timber.d("Benchmark Encode Message started: $benchmark")
            var failedUser = false
            for (result in validationResults) {
                val recipient = result.user
                val code = result.apiCode
                if (!processValidatedUser(composeContext, uploadParams, convo, recipient, code, failedValidationUsers, errorCodes)) {
                    Timber.e("Unable to validate user: ${result.user.serverIdHash}")
                    failedUser = true
                }
            }
            // For control messages any validation failure is mandatory, even if
            // processValidatedUser reported success.
            val failedMandatoryUsers = failedValidationUsers.isNotEmpty() && (outbox.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_CONTROL)

            // Any data-retention bot needs at least one attestation to be checked against; with
            // bots present and no attestations the send fails before any bot is examined.
            if (databotList.isNotEmpty() && attestationList.isEmpty()) {
                Timber.e("Message failed to send, not a valid number of attestation")
                postSendFailureEvent(uploadParams, outbox, null)
                return false
            }
            val invalidDataBots = HashMap<String, SelrofenUserInterface>()
            // A bot counts as validated once any single attestation matches it; every bot that
            // matches none is collected, and one such bot is enough to fail the whole send.
            for (dataBotResult in databotList) {
                var dataBotValidated = false
                for (attestationResult in attestationList) {
                    val user = dataBotResult.user
                    val payload = attestationResult.attestationPayload
                    val userServerIdHash = attestationResult.user.serverIdHash
                    if (validateBot(user, payload, userServerIdHash)) {
                        dataBotValidated = true
                        break
                    }
                }
                if (!dataBotValidated) {
                    invalidDataBots[dataBotResult.user.userIDHash] = dataBotResult.user
                }
            }
            if (invalidDataBots.isNotEmpty()) {
                Timber.e("Message failed to send. Failed bot validation")
                postSendFailureEvent(uploadParams, outbox, null)
            } else {
                val uploadErrorBuilder = UploadError.newBuilder()
                for ((key, value) in errorCodes) {
                    // If user is compliance bot we do not include it in the upload errors
                    if (complianceHash.isNullOrEmpty() || key != complianceHash) {
                        uploadErrorBuilder.addUsers(UploadError.User.newBuilder().setIdHash(key).setErrorCode(value).build())
                    }
                }
                if (failedValidationUsers.isNotEmpty() || unverifiedUsers.isNotEmpty()) {
                    // We append the users that was not transitive verified
                    val failedUsers = listOf(failedValidationUsers.keys, unverifiedUsers.map { it.serverIDHash }).flatten().distinct()
                    for (key in failedUsers) {
                        // If user is compliance bot we do not include it in the upload errors
                        if (complianceHash.isNullOrEmpty() || key != complianceHash) {
                            uploadErrorBuilder.addUsers(UploadError.User.newBuilder().setIdHash(key).setErrorCode(ErrorCode.USER_VALIDATION_ERROR).build())
                        }
                    }
                }
                // The upload error is attached only when at least one user remains after the
                // compliance bot is filtered out.
                if (uploadErrorBuilder.usersList.isNotEmpty()) {
                    uploadErrorBuilder.errorCode = ErrorCode.USER_VALIDATION_ERROR
                    uploadErrorBuilder.sourceDevice = 1L
                    val messageBody = uploadParams.messagePayload.addUploadErrors(uploadErrorBuilder.build()).build().toByteArray()
                    // We update the outbox message with the upload error
                    outbox.messagePayload = messageBody
                    composeContext.payload = messageBody
                }

                // A failed recipient or a failed control-message recipient stops the send unless
                // the compose context allows continuing on failure; in that case the upload
                // proceeds and the per-user upload errors built above travel with the message.
                if ((!failedUser && !failedMandatoryUsers) || composeContext.continueOnFailure) {
                    if (uploadParams.messagePayload.hasControl()) {
                        val control = uploadParams.messagePayload.control
                        if (!roomStateManager.validateOutgoingControlMessage(control)) {
                            SelrofenBugReporter.report(Exception("Unable to validate control message for CRS"), Severity.WARNING)
                            postSendFailureEvent(uploadParams, outbox, context.getString(R.string.event_string_an_unknown_error_occurred))
                            return false
                        }
                    }

                    // Switchboard is the only upload path; with it disabled the exception is
                    // caught below and reported as an unknown send failure, returning false.
                    val id = try {
                        if (enableSwitchboardUploads) {
                            uploadMessageSwitchboard(composeContext, uploadParams, convo, outbox, validationResults, benchmark)
                        } else {
                            throw IllegalStateException("Legacy uploads through postMessage are not supported anymore, check with server admin")
                        }
                    } catch (e: Exception) {
                        Timber.e(e)
                        SelrofenBugReporter.report(e)
                        postSendFailureEvent(uploadParams, outbox, context.getString(R.string.event_string_an_unknown_error_occurred))
                        false
                    }

                    // Validation results and the compose context are closed after every upload
                    // attempt, successful or not, but only on this path; early returns above skip
                    // them.
                    for (result in validationResults) {
                        result.close()
                    }
                    try {
                        composeContext.close()
                    } catch (e: Exception) {
                        Timber.e(e)
                        SelrofenBugReporter.report(Exception("Unable to close message context", e))
                    }

                    return id
                } else {
                    Timber.e("An error occurred while sending the message. Error occurred: " +
                        "$failedUser, unverified users: $failedMandatoryUsers, failed users: ${failedValidationUsers.isNotEmpty()}")

                    val errorMsg = StringBuilder()
                    if (failedValidationUsers.isNotEmpty()) {
                        failedValidationUsers.values.forEach { failedUser ->
                            Timber.e("Failed to validate ${failedUser.serverIdHash}")
                            errorMsg.append("${failedUser.primaryName}, ")
                        }
                        // Drops the trailing comma; the trailing space stays, so two names give
                        // "A, B ".
                        errorMsg.deleteCharAt(errorMsg.lastIndexOf(","))
                    } else {
                        // Error due to time validation or other kind of error
                        errorMsg.append(context.getString(R.string.event_string_validation_error_occurred))
                    }
                    postSendFailureEvent(uploadParams, UploadState.UPLOAD, outbox, failedValidationUsers.values.toList(), errorMsg.toString())
                }
            }
        } else {
            Timber.e("Message failed to send. Missing user validation results")
            postSendFailureEvent(uploadParams, outbox, null)

            // If the user or device is suspended, post a suspension event
            if (errorCode == 3 || errorCode == 4) {
                Timber.i("User was suspended, posting event")
                SelrofenCore.postEvent(UserSuspensionMonitor.Event(UserSuspensionMonitor.Reason.USER_SUSPENDED))
            }
        }
        return false
    }

    /**
     * All four fields must match: the attestation's compliance hash and network id against the
     * bot, its subject against the attesting user, and its lowercased hex public key against the
     * bot's hex signing key. A missing field throws and counts as a failure.
     */
    private fun validateBot(bot: SelrofenUserInterface, attestation: String, userServerHash: String): Boolean {
        try {
            // Attestation is expected to get back
            // {
            //      "sub": "<String>", user_server_hash
            //      "compliance_username_hash": "<String>", compliance_bot_server_hash
            //      "network_id": "<U64String>"
            //      "compliance_public_key": "<HexString>"
            //      "domain":"<String>"
            // }
            val json = JSONObject(attestation)
            val subHash = json.get("sub")
            val downBotHash = json.get("compliance_username_hash")
            val networkId = json.get("network_id")
            val downBotPublicKey = json.get("compliance_public_key")
            val domain = json.get("domain")
            val downBotPublicKeyString = downBotPublicKey.toString().lowercase(Locale.ROOT)
            val botKeyHex = HexUtils.toHexString(bot.userSigningKey)
            val validate = (downBotHash == bot.serverIdHash) &&
                    (networkId == bot.networkID) &&
                    (subHash == userServerHash) &&
                    (downBotPublicKeyString == botKeyHex)
            if (validate) {
                // If validation success we set the domain to the bot
                bot.domain = domain.toString()
            }
            return validate
        } catch (e: Exception) {
            Timber.e(e)
            SelrofenBugReporter.report(Exception("Unable to validate Bot information", e))
        }
        return false
    }
}
