package com.selrofen.messaging

import android.content.Context
import com.lanbetro.SelrofenCore
import com.lanbetro.config.SelrofenServerConfiguration
import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.interfaces.SelrofenMessageInterface
import com.lanbetro.selrofen.FileParams
import com.lanbetro.selrofen.SelrofenMessage
import com.lanbetro.selrofen.SelrofenMsgClass
import com.lanbetro.selrofen.SelrofenMsgType
import com.selrofen.files.FileDecryptionRequest
import com.selrofen.files.FileEncryptionRequest
import com.selrofen.files.FileManager
import com.selrofen.proto.MessageProto
import com.selrofen.repository.MessageRepository
import com.selrofen.session.Session
import com.selrofen.util.copy
import com.selrofen.util.getDecryptedFile
import com.selrofen.util.getDecryptedFileDirectory
import com.selrofen.util.getEncryptedFile
import com.selrofen.util.isEmpty
import com.selrofen.util.toFile
import timber.log.Timber

class SelrofenMessageUploadManager(
    private val context: Context,
    private val messageRepository: MessageRepository,
    private val fileManager: FileManager,
    private val session: Session,
    private val serverConfig: SelrofenServerConfiguration?
) : MessageUploadManager {

    private fun validateIncomingMessageUploadParams(params: MessageUploadParams): Boolean {
        if (params.vGroupID.isEmpty()) {
            Timber.e("Message upload is missing vGroupID")
            return false
        }
        return true
    }

    private fun validateOutgoingMessageUploadParams(params: MessageUploadParams, convo: SelrofenConvoInterface): Boolean {
        val vGroupID = params.vGroupID
        if (vGroupID.isEmpty()) {
            Timber.e("Message upload is missing vGroupID")
            return false
        }

        val messageType = params.messageType
        if (messageType == SelrofenMsgType.SELROFEN_MSGTYPE_UNSUPPORTED) {
            Timber.e("Message upload is missing messageType")
            return false
        }

        val recipients = params.recipients
        if (recipients.isEmpty()) {
            Timber.e("Message upload is missing recipients")
            return false
        }

        val ttl = params.ttl
        // A ttl of 0 passes, while burnOnRead may go as low as -1.
        if (ttl < 0) {
            Timber.e("Message upload is missing ttl value")
            return false
        }

        val burnOnRead = params.burnOnRead
        if (burnOnRead < -1) {
            Timber.e("Message upload is missing burn on read value")
            return false
        }

        val messagePayload = params.messagePayload
        if (!messagePayload.hasSenderUserName()) {
            Timber.e("Message upload is missing sender user name")
            return false
        }

        // A payload passes only if its required fields are initialized and one content case is
        // set.
        if (!messagePayload.isInitialized || messagePayload.contentCase == MessageProto.MessageBody.ContentCase.CONTENT_NOT_SET) {
            Timber.e("Message upload is missing content")
            return false
        }

        // Compliance-bot types need the bot among the recipients. In enterprise builds the bot
        // hash comes from serverConfig, which must be non-null here or "!!" throws. In pro builds
        // it comes from the session settings. Any other build never matches, so it always fails
        // when the bot is required.
        val requiresComplianceBot = requiresComplianceBot(messageType)
        val complianceBotUser = if (requiresComplianceBot) {
            recipients.find {
                if (SelrofenCore.isEnterprise()) {
                    it.serverIDHash == serverConfig!!.complianceBotServerIDHash
                } else if (SelrofenCore.isPro()) {
                    it.serverIDHash == session.settings.complianceBotServerIDHash
                } else {
                    false
                }
            }
        } else {
            null
        }
        if (requiresComplianceBot && complianceBotUser == null) {
            Timber.e("Compliance bot is missing from recipients")
            return false
        }

        // A recipient other than the compliance bot that is not a member of the conversation is invalid
        var hasInvalidRecipients = false
        // The bot is excluded before the membership check because it need not be a member of the
        // conversation.
        val extraRecipients = recipients.filter {
            if (complianceBotUser == null) {
                true
            } else {
                it.serverIDHash != complianceBotUser.serverIDHash
            }
        }
        if (extraRecipients.isNotEmpty()) {
            hasInvalidRecipients = extraRecipients.any { recipient ->
                convo.allUsers.none { it.serverIDHash == recipient.serverIDHash }
            }
        }

        val createMessageTypes = listOf(
            SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_CREATEROOM,
            SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_MODIFYROOMMEMBERS,
            SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_ROOMWTF,
            SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_ROOM_KEY_RECOVERY_REQUEST,
            SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_ROOMTITF,
            SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_ROOM_KEY_RECOVERY_RESPONSE
        )
        // Room create, membership and key-recovery control messages may address users not yet in
        // convo.allUsers, so extra recipients are allowed for those types only.
        if (hasInvalidRecipients && messageType !in createMessageTypes) {
            Timber.e("Message $messageType had extra recipients in $vGroupID. Recipients: ${recipients.joinToString(", ")}, ConvoUsers: ${convo.allUsers.joinToString(", ") { "${it.serverIDHash}, ${it.username}" }}")
            return false
        }

        return true
    }

    /**
     * Copy parameters from old message to new params if this is a resend.
     * Keep the original sent timestamp if unsent-retryable, otherwise clear it.
     * Build file params from the secure file transfer message for a resent file.
     * The old message is deleted afterwards.
     */
    private fun copyExistingMessageData(params: MessageUploadParams, convo: SelrofenConvoInterface): Boolean {
        if (params.resendMessageID <= 0) {
            return true
        }

        // This blocks the calling thread until the repository returns. It must not be called on
        // the main thread.
        val message = messageRepository.getMessage(params.resendMessageID).blockingGet().value as? SelrofenMessageInterface
        if (message == null) {
            Timber.e("Unable to find existing message to resend")
            return false
        }

        if (message.isInbox) {
            Timber.e("Unable to resend inbox message")
            return false
        }

        if (message.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_FILE) {
            val fileTransferMessage = message.getSecureFileTransferMessage()
            val fileParamsBuilder = FileParams.Builder()
                .setGuid(fileTransferMessage.fileMetadata.guid)
                .setFileName(fileTransferMessage.fileMetadata.name)
                .setEncryptedFileHash(fileTransferMessage.fileMetadata.fileHash)
                .setMimeType(fileTransferMessage.fileMetadata.mimetype)
                .setDecryptionKey(fileTransferMessage.fileMetadata.key.toByteArray())
                .setAudioDuration(fileTransferMessage.audioMetadata?.duration ?: 0)
            params.fileUploadParams = fileParamsBuilder.setIsScreenshot(fileTransferMessage.imageMetadata?.hasScreenshotMeta() == true)
                .setDomain(fileTransferMessage.fileMetadata.domain)
                .build()
        }

        // Type, TTLs and recipients come from the old message, overwriting whatever the caller
        // set. Recipients become every current member of the conversation.
        params.messageType = message.messageType
        params.ttl = message.plaintextTTL
        params.burnOnRead = message.burnOnReadTTL
        params.recipients = convo.allUsers

        // File messages keep the payload already in params. Their file section is rebuilt from
        // fileUploadParams later in ensureFilesExist.
        if (message.msgClass != SelrofenMsgClass.SELROFEN_MSGCLASS_FILE) {
            try {
                val payloadBytes = message.messagePayload
                val payload = MessageProto.MessageBody.parseFrom(payloadBytes).toBuilder()
                // Remove upload errors from previous attempt.
                payload.clearUploadErrors()
                params.messagePayload = payload
            } catch (ex: java.lang.Exception) {
                Timber.e("Unable to parse existing message payload")
                Timber.e(ex)
                return false
            }
        }

        // Only an unsent-retryable message keeps its original send time. Any other resend gets a
        // fresh timestamp.
        if (message.sentState == SelrofenMessage.SentState.UNSENT_RETRYABLE) {
            params.messagePayload.sentTimestamp = message.msgSentTimestamp
        } else {
            params.messagePayload.clearSentTimestamp()
        }

        params.pendingActionsPayload = message.pendingActions
        // The old message is deleted before the new upload is attempted. If a later step fails,
        // the original message is gone.
        message.deleteMessageOnly()

        return true
    }

    /**
     * Ensure the decrypted and encrypted file and preview file for this file upload exist.
     * On a resend, the files are re-encrypted under new keys.
     */
    private fun ensureFilesExist(uploadParams: MessageUploadParams): Boolean {
        val fileUploadParams = uploadParams.fileUploadParams
        if (fileUploadParams == null) {
            return true
        }

        var decryptedFile = context.getDecryptedFile(fileUploadParams)
        var encryptedFile = context.getEncryptedFile(fileUploadParams.guid)
        Timber.d("Processing file params for guid: ${fileUploadParams.guid}. Decrypted exists: ${decryptedFile.exists()}, encrypted exists: ${encryptedFile.exists()}")
        // The decrypted preview is looked up under its guid with a ".jpg" suffix. The encrypted
        // preview uses the bare guid.
        var decryptedPreviewFile = context.getDecryptedFile(fileUploadParams.previewGuid + ".jpg")
        var encryptedPreviewFile = context.getEncryptedFile(fileUploadParams.previewGuid)
        Timber.d("Processing file params for preview guid: ${fileUploadParams.previewGuid}. Decrypted exists: ${decryptedPreviewFile.exists()}, encrypted exists: ${encryptedPreviewFile.exists()}")

        if (!decryptedFile.exists()) {
            Timber.d("Attempting to decrypt file ${fileUploadParams.guid} to ${decryptedFile.absolutePath}")
            val decryptionRequest = FileDecryptionRequest(
                fileUploadParams.guid, fileUploadParams.decryptionKey, context.getDecryptedFileDirectory().absolutePath, decryptedFile.name, true
            )
            if (!fileManager.decryptFile(decryptionRequest).success) {
                Timber.e("Unable to decrypt file")
                return false
            }
        }

        if (!decryptedPreviewFile.exists()) {
            Timber.d("Attempting to decrypt preview file ${fileUploadParams.previewGuid} to ${decryptedPreviewFile.absolutePath}")
            val decryptionRequest = FileDecryptionRequest(
                fileUploadParams.previewGuid, fileUploadParams.previewDecryptionKey, context.getDecryptedFileDirectory().absolutePath, decryptedPreviewFile.name, true
            )
            // Preview decryption failure is not fatal. The preview is treated as optional
            // throughout this method.
            if (!fileManager.decryptFile(decryptionRequest).success) {
                Timber.e("Unable to decrypt preview file")
            }
        }

        if (!encryptedFile.exists()) {
            Timber.d("Attempting to encrypt file ${decryptedFile.absolutePath} to ${encryptedFile.absolutePath}")
            val encryptionRequest = FileEncryptionRequest(decryptedFile.absolutePath, fileUploadParams.guid)
            val result = fileManager.encryptFile(encryptionRequest)
            if (result.success) {
                // Encryption may return a different guid than the one requested. Guid, key and
                // hash are all taken from the result so the upload matches the bytes on disk.
                encryptedFile = context.getEncryptedFile(result.guid)
                Timber.d("Successfully encrypted file to ${encryptedFile.absolutePath}")
                fileUploadParams.guid = result.guid
                fileUploadParams.decryptionKey = result.decryptionKey
                fileUploadParams.encryptedFileHash = result.fileHash
            } else {
                Timber.e("Unable to encrypt file")
                return false
            }
        }

        if (!encryptedPreviewFile.exists()) {
            Timber.d("Attempting to encrypt preview file ${decryptedPreviewFile.absolutePath} to ${encryptedPreviewFile.absolutePath}")
            val encryptionRequest = FileEncryptionRequest(decryptedPreviewFile.absolutePath, fileUploadParams.previewGuid)
            val result = fileManager.encryptFile(encryptionRequest)
            if (result.success) {
                encryptedPreviewFile = context.getEncryptedFile(result.guid)
                Timber.d("Successfully encrypted preview file to ${encryptedPreviewFile.absolutePath}")
                fileUploadParams.previewGuid = result.guid
                fileUploadParams.previewDecryptionKey = result.decryptionKey
            } else {
                Timber.e("Unable to encrypt preview file")
            }
        }

        // If this is a resend, make new copies of all files.
        if (uploadParams.resendMessageID > -1) {
            Timber.d("Attempting to copy existing files")
            // The old encrypted blob is deleted before re-encryption. If encryption then fails,
            // the method returns false and that encrypted copy is gone; the decrypted file
            // remains.
            encryptedFile.delete()
            // No guid is passed, so the file manager picks a new guid and key. The resent file
            // therefore gets its own guid, key and hash rather than reusing the original's.
            var encryptionRequest = FileEncryptionRequest(decryptedFile.absolutePath)
            var result = fileManager.encryptFile(encryptionRequest)
            if (result.success) {
                fileUploadParams.guid = result.guid
                fileUploadParams.decryptionKey = result.decryptionKey
                fileUploadParams.encryptedFileHash = result.fileHash
                val newDecryptedFile = context.getDecryptedFile(result.guid, result.guid, fileUploadParams.mimeType)
                encryptedFile = context.getEncryptedFile(result.guid)
                // The plaintext is copied to the path derived from the new guid and the old one
                // removed, so the decrypted file stays named after the guid it now belongs to.
                decryptedFile.copy(newDecryptedFile, true)
                decryptedFile.delete()
                decryptedFile = newDecryptedFile
            } else {
                Timber.e("Unable to re-encrypt resent file")
                return false
            }

            Timber.d("Attempting to copy existing preview files")
            // The preview is re-encrypted the same way, but a failure here is only logged. The
            // upload continues with whatever preview guid and key are still set.
            encryptedPreviewFile.delete()
            encryptionRequest = FileEncryptionRequest(decryptedPreviewFile.absolutePath)
            result = fileManager.encryptFile(encryptionRequest)
            if (result.success) {
                fileUploadParams.previewGuid = result.guid
                fileUploadParams.previewDecryptionKey = result.decryptionKey
                val newDecryptedFile = context.getDecryptedFile(result.guid, result.guid, "image/jpeg")
                encryptedPreviewFile = context.getEncryptedFile(result.guid)
                decryptedPreviewFile.copy(newDecryptedFile, true)
                decryptedPreviewFile.delete()
                decryptedPreviewFile = newDecryptedFile
            } else {
                Timber.e("Unable to re-encrypt resent preview file")
            }
        }

        // Only the main file pair is required. A missing preview pair is logged below but does not
        // stop the upload.
        if (!(decryptedFile.exists() && encryptedFile.exists())) {
            Timber.e("Missing final files")
            return false
        }

        if (!(decryptedPreviewFile.exists() && encryptedPreviewFile.exists())) {
            Timber.e("Missing final preview files")
        }

        // The payload's file section is rebuilt last, so it carries any guid, key and hash
        // replaced by the encrypt steps above.
        uploadParams.messagePayload.file = fileUploadParams.toFile(context)
        return true
    }

    /**
     * An existing sender name is left untouched. Only an absent one is filled from the session.
     */
    private fun addSenderName(messageBody: MessageProto.MessageBody.Builder) {
        if (!messageBody.hasSenderUserName()) {
            messageBody.senderUserName = session.username
        }
    }

}
